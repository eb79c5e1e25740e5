/*
 * Bridges WebRTC call signalling between the page in the WebView and the native call code. Its
 * @JavascriptInterface methods take JSON strings from the page. WebviewToApplication drives the
 * call screen and the call's lifecycle through callView and callController. Both signalling entry
 * points feed handleSignalingMessage, which builds peer connections, applies SDP answers and adds
 * ICE candidates for the view or publish side named by the message's "type". Outgoing JSON,
 * whether fixed or built, is passed through WebViewUtils.base64Encode and handed as a quoted
 * argument to a named page function by callJavascript, which moves onto the call thread and then
 * evaluates it on the WebView thread.
 */
package com.mitalia.signaling;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.mitalia.ui.videocall.VideoCallFragment;
import com.mitalia.ui.videocall.VideoCallState;
import com.mitalia.webview.Logger;
import com.mitalia.webview.WebViewUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Communicates with Javascript in the WebView
 */
@SuppressWarnings("WeakerAccess,unused")
public class WebRtcJsSignaller {
    /**
     * Full class name, concatenated directly before each log message with no separator.
     */
    private final String logTag = WebRtcJsSignaller.class.getName();
    private final VideoCallFragment callView;
    private final WebRtcClient callController;
    private final WebView webView;

    WebRtcJsSignaller(VideoCallFragment callView, WebRtcClient callController, WebView webView){
        this.callView = callView;
        this.callController = callController;
        this.webView = webView;
    }

    // region @JavascriptInterface methods

    @SuppressWarnings("SpellCheckingInspection")
    @JavascriptInterface
    public void WebviewToApplication(String message) {
        Logger.logDebug(logTag + "Comm.signal: Incoming message WebviewToApplication String from Javascript "+ message);

        // The message must be a JSON object with a string "id". Invalid JSON or a missing id is
        // only logged by the outer catch, and an unrecognised id falls through the switch and does
        // nothing.
        try {
            JSONObject object = new JSONObject(message);
            switch (object.getString("id")) {
                case "callWillStart" :
                    // The screen work runs on the call thread, so the captured object's fields are
                    // read inside the lambda rather than here.
                    callView.runOnCallThread(() ->{
                            callView.showCallScreen(true);

                        // Picture, name and price are each optional. A missing or mistyped value
                        // is logged and passed to showOutgoingCall as null, so one bad field
                        // doesn't block the others.
                        String picture;
                        try {
                            picture = object.getString("picture");
                        } catch (JSONException je) {
                            Logger.logThrowable(je);
                            picture = null;
                        }
                        String name;
                        try {
                            name = object.getString("name");
                        } catch (JSONException je) {
                            Logger.logThrowable(je);
                            name = null;
                        }
                        // Boxed Double so that a missing price can be passed on as null rather
                        // than 0.
                        Double price;

                        try {
                            price = object.getDouble("price");
                        } catch (JSONException je) {
                            Logger.logThrowable(je);
                            price = null;
                        }
                        callView.showOutgoingCall(picture,name,price);
                    });
                    break;
                case "callAccepted" :
                   // Unlike callWillStart, this case and the remaining ones call callView or
                   // callController directly on the calling thread.
                   callView.updateCallState(VideoCallState.STREAM);
                    break;
                case "callFinished":
                case "callRejected":
                    // Finish and reject share the same teardown through disconnect.
                    callController.disconnect();
                    break;
                case "callAlreadyHandled":
                    callController.dismissCall();
                    break;
                case "callAcceptedOnAnotherInstance":
                    callController.releaseConnections();
                    break;
                case "showLowCreditsAlert":{
                    int timeLeft;
                    try {
                        timeLeft = object.getInt("timeLeft");
                    } catch (JSONException je) {
                        Logger.logThrowable(je);
                        // With a fallback of 0 the alert is still shown when the page omits
                        // timeLeft or sends a non-integer value.
                        timeLeft = 0;
                    }
                    callView.showLowCredits(timeLeft);
                     break;
                }
                case "hideLowCreditsAlert":
                    callView.hideLowCredits();
                    break;
                case "showCallView":
                    callView.setFragmentVisible(true);
                    break;
            }
        } catch (JSONException je) {
            Logger.logError("WebRtcJsSignaller.WebviewToApplication error");
        }
    }

    @JavascriptInterface
    public void sendSignalingPublishMessage(String message) {
        Logger.logDebug(logTag + "Comm.signal: Incoming message sendSignalingPublishMessage String from Javascript"+ message);

        // Both signalling entry points share one handler. The view or publish side is picked by
        // the message's own "type" field, not by which method the page called.
        handleSignalingMessage(message);
    }

    @JavascriptInterface
    public void sendSignalingViewMessage(String message) {
        Logger.logDebug(logTag + "Comm.signal: Incoming message sendSignalingViewMessage String from Javascript "+ message);

        handleSignalingMessage(message);
    }

    public void navigateToHome() {
        // callJavascript moves onto the call thread again before posting. location.replace swaps
        // the current history entry, so the current page is not kept in history.
        callView.runOnCallThread(() -> callJavascript("document.location.replace('/');"));
    }

    public void sendEndCall() {
        // The fixed-id commands to the page's ApplicationToWebview all follow this shape: a JSON
        // literal, encoded with WebViewUtils.base64Encode and wrapped in single quotes as the
        // call's only argument.
        String jsonMessage = "{\"id\":\"endCall\"}";
        String base64Message = WebViewUtils.base64Encode(jsonMessage);
        String javascriptString = "ApplicationToWebview('" + base64Message + "');";
        callJavascript(javascriptString);
    }

    public void sendAccept() {
        String jsonMessage = "{\"id\":\"accept\"}";
        String base64Message = WebViewUtils.base64Encode(jsonMessage);
        String javascriptString = "ApplicationToWebview('" + base64Message + "');";
        callJavascript(javascriptString);
    }

    public void sendReject() {
        String jsonMessage = "{\"id\":\"reject\"}";
        String base64Message = WebViewUtils.base64Encode(jsonMessage);
        String javascriptString = "ApplicationToWebview('" + base64Message + "');";
        callJavascript(javascriptString);
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void  sendViewSdpOffer(SessionDescription sdp) {
        // The JSON is built by concatenation, so the SDP's line breaks are turned into a backslash
        // followed by n to keep it a JSON string; an SDP such as "v=0\r\no=..." is sent as
        // "v=0\no=..." with a literal backslash. The session field is always empty.
        String jsonMessage = "{\"id\":\"sdpOffer\",\"session\":\"\",\"sdpOffer\":\"" + escapeNewlines(sdp.description) + "\"}";
        String base64Message = WebViewUtils.base64Encode(jsonMessage);
        // Same payload as sendPublishSdpOffer; only the receiving page function differs.
        String javascriptString = "receiveSignalingViewMessage('" + base64Message + "');";
        callJavascript(javascriptString);
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void  sendPublishSdpOffer(SessionDescription sdp) {
        String jsonMessage = "{\"id\":\"sdpOffer\",\"session\":\"\",\"sdpOffer\":\"" + escapeNewlines(sdp.description) + "\"}";
        String base64Message = WebViewUtils.base64Encode(jsonMessage);
        String javascriptString = "receiveSignalingPublishMessage('" + base64Message + "');";
        callJavascript(javascriptString);
    }

    /**
     * callMethodName is used twice: as the message's "type" field and as the page function that
     * receives the encoded JSON.
     */
    public void sendIceCandidate(IceCandidate iceCandidate,String callMethodName){
        Logger.logDebug( logTag + "Sending Ice Candidate: iceCandidate: Sdp>>" + iceCandidate.sdp + "<<  ServerUrl>>" + iceCandidate.serverUrl + "<<  SdpMid>>" + iceCandidate.sdpMid + "<<  SdpMLineIndex>>" + iceCandidate.sdpMLineIndex + "<<");

        // Built with JSONObject rather than by concatenation, so the candidate text is escaped
        // when toString serialises it.
        JSONObject json = new JSONObject();
        try {
            json.put("id", "clientICECandidate");
            json.put("type", callMethodName);
            JSONObject candidateJson = new JSONObject();
            candidateJson.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            candidateJson.put("sdpMid", iceCandidate.sdpMid);
            candidateJson.put("candidate", iceCandidate.sdp);
            json.put("iceCandidate", candidateJson);
        } catch (JSONException je) {
            Logger.logError("WebRtcJsSignaller.sendIceCandidate error");
        }

        // The catch above only logs, so the object is serialised and sent with whatever fields
        // were put before any failure.
        String javascriptString = callMethodName + "('" + WebViewUtils.base64Encode(json.toString()) + "');";
        callJavascript(javascriptString);
    }

    // endregion

    // region handle signaling messages from js

    private void handleSignalingMessage(String message) {
        Logger.logDebug( logTag + "handleSignalingMessage: "+ message);
        try {
            JSONObject json = new JSONObject(message);
            // Unknown ids, and "connected", are accepted with no action. Invalid JSON or a missing
            // id is only logged.
            switch (json.getString("id")) {
                case "connected":
                    break;
                case "serverPresenceAnnouncement":
                    this.handleServerPresenceAnnouncement(json);
                    break;
                case "sdpAnswer" :
                    handleSdpAnswer(json);
                    break;
                case "serverICECandidate":
                    handleServerIceCandidate(json);
                    break;
                case "defaults":
                    handleDefaults(json);
                    break;
            }
        } catch (JSONException je) {
            Logger.logError("WebRtcJsSignaller.handleSignalingMessage error");
        }
    }

    private void handleDefaults(JSONObject json) {
        Logger.logDebug(logTag + "handleDefaults: "+ json.toString());

        // optString yields "" for a missing type, which matches neither branch, so nothing is
        // sent.
        String type = json.optString("type");
        if ("view".equals(type)) {
            // Answers the server's defaults with a presence announcement to the same side's page
            // function; the publish branch differs only in its target.
            String jsonMessage = "{\"id\":\"clientPresenceAnnouncement\"}";
            String base64Message = WebViewUtils.base64Encode(jsonMessage);
            String javascriptString = "receiveSignalingViewMessage('" + base64Message + "');";
            callJavascript(javascriptString);
        } else if ("publish".equals(type)) {
            String jsonMessage = "{\"id\":\"clientPresenceAnnouncement\"}";
            String base64Message = WebViewUtils.base64Encode(jsonMessage);
            String javascriptString = "receiveSignalingPublishMessage('" + base64Message + "');";
            callJavascript(javascriptString);
        }
    }

    private void handleServerPresenceAnnouncement(JSONObject json) {
        Logger.logDebug( logTag + "handleServerPresenceAnnouncement: "+ json.toString());

        // Only STUN entries from the announcement are collected. The list may be empty and is
        // still used to build the connection.
        LinkedList<PeerConnection.IceServer> stunServers = new LinkedList<>();
        // stays null only if the server list is missing; a later parse error keeps the type
        String type = null;
        try {
            JSONArray servers = json.getJSONArray("iceServers");
            type = json.optString("type");
            // Each server's "urls" is either an array or a single string. For example,
            // {"urls":["stun:a","turn:b"]} yields one server, stun:a.
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                JSONArray urls = server.optJSONArray("urls");
                if (urls != null) {
                    for (int j = 0; j < urls.length(); j++) {
                        String stunUrl = urls.getString(j);
                        Logger.logDebug( logTag + "stunUrl>"+ stunUrl +"<");
                        addStunServer(stunUrl, stunServers);
                    }
                } else {
                    // This entry is not an array, so "urls" is read as a string. getString throws
                    // when the key is absent, which ends the loop with the servers collected so
                    // far.
                    String stunUrl = server.getString("urls");
                    Logger.logDebug( logTag + "stunUrl>"+ stunUrl +"<");
                    addStunServer(stunUrl, stunServers);
                }
            }
        } catch (JSONException je) {
            Logger.logError("WebRtcJsSignaller.handleServerPresenceAnnouncement error");
        }
        // The new connection is set on callController before the offer is requested. Any other
        // type, including "" or null, creates nothing.
        if ("view".equals(type)) {
            callController.setViewConnection(callController.createViewConnection(stunServers));
            callController.createViewOffer();
        } else if ("publish".equals(type)) {
            callController.setPublishConnection(callController.createPublishConnection(stunServers));
            callController.createPublishOffer();
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void handleSdpAnswer(JSONObject json) {
        Logger.logDebug( logTag + "handleSdpAnswer: "+ json.toString());

        try {
            // sdpAnswer is required; if it is missing, the exception is logged and no description
            // is applied.
            String descriptionString = json.getString("sdpAnswer");
            String type = json.optString("type");
            // The description is always typed ANSWER. A type other than view or publish drops it.
            SessionDescription description = new SessionDescription(SessionDescription.Type.ANSWER, descriptionString);
            SdpLogger observer = new SdpLogger("AnswerSdpObserver");
            if("view".equals(type)) {
                callController.setViewRemoteDescription(observer,  description);
            } else if("publish".equals(type)) {
                callController.setPublishRemoteDescription(observer,  description);
            }

        } catch (JSONException je) {
            Logger.logError("WebRtcJsSignaller.handleSdpAnswer error");
        }
    }

    private void handleServerIceCandidate(JSONObject json) {
        Logger.logDebug( logTag + "handleServerIceCandidate: "+ json.toString());

        try {
            String type = json.optString("type");
            JSONObject iceCandidateJson = json.getJSONObject("iceCandidate");
            // All three candidate fields are required; if any is missing, the JSONException skips
            // adding the candidate.
            String sdpMid = iceCandidateJson.getString("sdpMid");
            int sdpMLineIndex = iceCandidateJson.getInt("sdpMLineIndex");
            String candidate = iceCandidateJson.getString("candidate");
            IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, candidate);
            if("view".equals(type)) {
                callController.addViewIceCandidate(iceCandidate);
            } else if("publish".equals(type)) {
                callController.addPublishIceCandidate( iceCandidate);
            }
        } catch (JSONException je) {
            Logger.logError("WebRtcJsSignaller.handleServerIceCandidate error");
        }
    }

    // endregion

    // region common utils

    private void callJavascript(String s){
        Logger.logDebug(logTag +  "Comm.signal: Outgoing JS call: input: "+ s);
        // Results that are null, empty or the text "null", the usual result of a script that
        // returns nothing, are not logged.
        @SuppressLint("NewApi") ValueCallback<String> callback = result -> {
            if (result==null || result.isEmpty() || result.equalsIgnoreCase("null")) {

            } else {
                Logger.logDebug(logTag +  "Value received from Javascript call: " + result);
            }
        };

        // Moves to the call thread and then posts to the WebView, since evaluateJavascript has to
        // run on the WebView's thread.
        callView.runOnCallThread(() -> {
            webView.post(() -> {
                webView.evaluateJavascript(s,callback);
            });
        });
    }

    private void addStunServer( String stunUrl, LinkedList<PeerConnection.IceServer> stunServers) {
        // Case-sensitive prefix test: "stun:" and "stuns:" URLs pass, while "turn:" and "TURN:"
        // URLs are dropped.
        if (stunUrl.startsWith("stun")) {
            PeerConnection.IceServer stunServer = PeerConnection.IceServer.builder(stunUrl).createIceServer();
            stunServers.add(stunServer);
        }
    }

    private String escapeNewlines(String string) {
        // Each run of CR or LF characters becomes one backslash followed by n. For example,
        // "a\r\n\r\nb" gives "a\nb" with a literal backslash, so blank lines collapse.
        return string.replaceAll("(\\r|\\n|\\r\\n)+", "\\\\n");
    }

    // endregion

    @SuppressWarnings("SpellCheckingInspection")
    public void sendOpenCreditPurchaseDialog() {
        // Another fixed ApplicationToWebview command, shaped like sendEndCall.
        String jsonMessage = "{\"id\":\"openCreditPurchaseDialog\"}";
        String base64Message = WebViewUtils.base64Encode(jsonMessage);
        String javascriptString = "ApplicationToWebview('" + base64Message + "');";
        callJavascript(javascriptString);
    }

    @JavascriptInterface
    public void getSdpOffer(String message) {
        Logger.logDebug( logTag + "Comm.signal: Incoming message getSdpOffer() from Javascript");

        // The message argument is ignored; every call starts a new offer on a fresh view
        // connection.
        createSdpOffer();
    }

    private void sendSetSdpOffer(SessionDescription sdp) {
        // Same payload shape as sendViewSdpOffer, but with the id setSdpOffer, and it is delivered
        // to the page's setSdpOffer function.
        String jsonMessage = "{\"id\":\"setSdpOffer\",\"session\":\"\",\"sdpOffer\":\"" + escapeNewlines(sdp.description) + "\"}";
        String base64Message = WebViewUtils.base64Encode(jsonMessage);
        String javascriptString = "setSdpOffer('" + base64Message + "');";
        callJavascript(javascriptString);
    }

    private void createSdpOffer() {
        // Subclassed so that a successful offer is also forwarded to the page through
        // sendSetSdpOffer, after the base class's own handling.
        SdpLogger observer = new SdpLogger("ViewSdpObserver") {


            @Override
            public void onCreateSuccess(SessionDescription sdp) {
                super.onCreateSuccess(sdp);

                sendSetSdpOffer(sdp);
            }

        };
        // Requests that both audio and video be received on this offer.
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        // the offer is created on a fresh view connection without ice servers; it becomes the
        // view connection, so the page's answer to this offer reaches it
        PeerConnection connection = callController.createViewConnection(new LinkedList<>());
        callController.setViewConnection(connection);
        // createOffer reports through the observer rather than returning the offer, so
        // sendSetSdpOffer runs from the observer's onCreateSuccess, not here.
        connection.createOffer(observer, constraints);
    }
}
