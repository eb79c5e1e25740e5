/*
 * WebRtcJsSignaller carries WebRTC signalling between the page and the app's connections. The
 * first two tests run a call through CallTestBase. Page messages go in through the bridge on the
 * view or publish channel. The scripts the app sends back are read with sent() and parsed by
 * message(). The other tests put a Recorder in place of the WebRTC client, so the signaller's
 * effect on it shows as a list of strings, with no connection made.
 */
package com.mitalia.signaling;

import android.content.Intent;

import com.mitalia.CallTestBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WebRtcJsSignallerTest extends CallTestBase {

    /** Checks which page function a script called; returns its message. */
    private static JSONObject message(String script, String function) throws JSONException {
        // The script must be the function name and a space, then JSON: for "setSdpOffer {...}",
        // setSdpOffer has 11 characters, so parsing starts at index 12.
        assertTrue(script, script.startsWith(function + " "));
        return new JSONObject(script.substring(function.length() + 1));
    }

    /** The page's signalling message on the channel of its type. */
    private void signal(String type, String message) {
        // The type "view" goes to the view channel; any other type goes to the publish channel.
        if (type.equals("view")) bridge().sendSignalingViewMessage(json(message));
        else bridge().sendSignalingPublishMessage(json(message));
    }

    /** Job 9: both connections negotiate with the page through the app's bridge. */
    @Test
    public void signallingWithThePage() throws JSONException {
        grantCamera();
        start(new Intent(Intent.ACTION_MAIN));
        page("{'id':'callWillStart','name':'Anna','price':1}");
        // An offer the page asks for first: its answer reaches that offer's connection.
        bridge().getSdpOffer("");
        // The page gets setSdpOffer with a video section; the view answer that follows is for that
        // offer's connection.
        assertTrue(message(sent().get(0), "setSdpOffer").getString("sdpOffer").contains("\nm=video"));
        signal("view", "{'id':'sdpAnswer','type':'view','sdpAnswer':'v=0'}");

        for (String type : asList("view", "publish")) {
            String function = type.equals("view") ? "receiveSignalingViewMessage" : "receiveSignalingPublishMessage";
            // A presence announcement with one STUN server makes the app create that type's offer
            // and send it to the page.
            signal(type, "{'id':'serverPresenceAnnouncement','type':'" + type
                    + "','iceServers':[{'urls':['stun:stun.example:3478']}]}");
            List<String> scripts = sent(); // the offer, then a local candidate per media section
            assertEquals(3, scripts.size());
            JSONObject offer = message(scripts.get(0), function);
            String sdp = offer.getString("sdpOffer");
            // Both offers have audio and video sections; the view offer is sendrecv and the
            // publish offer sendonly.
            assertTrue(sdp, offer.getString("id").equals("sdpOffer") && sdp.contains("\nm=audio")
                    && sdp.contains("\nm=video") && sdp.contains(type.equals("view") ? "a=sendrecv" : "a=sendonly"));
            for (int section = 0; section < 2; section++) {
                JSONObject local = message(scripts.get(section + 1), function);
                JSONObject candidate = local.getJSONObject("iceCandidate");
                // Each local candidate carries id clientICECandidate, a type equal to the page
                // function's name, an sdpMLineIndex equal to its section (0, then 1), and a
                // candidate on the loopback address 127.0.0.1.
                assertEquals(asList("clientICECandidate", function, section, true), asList(local.get("id"),
                        local.get("type"), candidate.get("sdpMLineIndex"), candidate.getString("candidate").contains(" 127.0.0.1 ")));
            }
            // After the answer, a server candidate and a message with the id 'defaults', the only
            // script sent is one clientPresenceAnnouncement to the same function.
            signal(type, "{'id':'sdpAnswer','type':'" + type + "','sdpAnswer':'v=0'}");
            signal(type, "{'id':'serverICECandidate','type':'" + type
                    + "','iceCandidate':{'sdpMid':'0','sdpMLineIndex':0,'candidate':'candidate:2'}}");
            signal(type, "{'id':'defaults','type':'" + type + "'}");
            assertEquals(singletonList(function + " {\"id\":\"clientPresenceAnnouncement\"}"), sent());
        }
    }

    /** Each run of CR and LF in the SDP becomes one escaped newline in the message's JSON. */
    @Test
    public void sdpLineBreaksAreEscaped() {
        start(new Intent(Intent.ACTION_MAIN));
        // After v=0 comes a run of two CR LF pairs, which becomes one \n; the lone \n and the
        // trailing \r\n each become one \n too. The message also carries an empty session field.
        bridge().sendViewSdpOffer(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\n\r\no=- 1 2 IN IP4 127.0.0.1\ns=-\r\n"));
        assertEquals(singletonList("receiveSignalingViewMessage {\"id\":\"sdpOffer\",\"session\":\"\","
                + "\"sdpOffer\":\"v=0\\no=- 1 2 IN IP4 127.0.0.1\\ns=-\\n\"}"), sent());
    }

    /** The client's side of the signaller, recorded; no connection is made. */
    private static class Recorder extends WebRtcClient {
        /**
         * Each intercepted call, in order, as a string the tests compare.
         */
        final List<String> calls = new ArrayList<>();

        Recorder() {
            super(null);
        }

        /**
         * Records the type and the URLs it was given, and returns null, so no PeerConnection
         * exists.
         */
        @Override
        public PeerConnection createViewConnection(LinkedList<PeerConnection.IceServer> servers) {
            return record("view", servers);
        }

        @Override
        public PeerConnection createPublishConnection(LinkedList<PeerConnection.IceServer> servers) {
            return record("publish", servers);
        }

        /**
         * Flattens every server's urls into one list, so an entry reads like "view
         * [stun:a.example:3478, stun:b.example:19302]".
         */
        private PeerConnection record(String type, List<PeerConnection.IceServer> servers) {
            List<String> urls = new ArrayList<>();
            servers.forEach(server -> urls.addAll(server.urls));
            calls.add(type + " " + urls);
            return null;
        }

        /**
         * Offers are no-ops, so no SDP is created or sent.
         */
        @Override
        public void createViewOffer() {}

        @Override
        public void createPublishOffer() {}

        @Override
        public void setViewRemoteDescription(SdpObserver observer, SessionDescription answer) {
            // Records only the answer's SDP text.
            calls.add("view answer " + answer.description);
        }

        @Override
        public void addPublishIceCandidate(IceCandidate candidate) {
            calls.add("publish candidate " + candidate);
        }
    }

    /**
     * Fresh per test; the signaller gets the Recorder as its client and null for its other two
     * arguments.
     */
    private final Recorder client = new Recorder();
    private final WebRtcJsSignaller signaller = new WebRtcJsSignaller(null, client, null);

    /** Only stun: URLs become ICE servers, whether "urls" is a list or a single string. */
    @Test
    public void onlyStunServersAreUsed() {
        // The first server mixes stun: and turn: addresses, the second has a single stun: string
        // and the third only turn:, so view gets two URLs. Publish, offered only a turns: address,
        // still creates its connection, with an empty list.
        signaller.sendSignalingViewMessage(json("{'id':'serverPresenceAnnouncement','type':'view','iceServers':["
                + "{'urls':['stun:a.example:3478','turn:a.example:3478']},{'urls':'stun:b.example:19302'},"
                + "{'urls':'turn:c.example:3478'}]}"));
        signaller.sendSignalingPublishMessage(json("{'id':'serverPresenceAnnouncement','type':'publish',"
                + "'iceServers':[{'urls':'turns:c.example:443'}]}"));
        assertEquals(asList("view [stun:a.example:3478, stun:b.example:19302]", "publish []"), client.calls);
    }

    /** Malformed messages are logged and dropped: nothing thrown, nothing applied. */
    @Test
    public void malformedMessagesAreDropped() {
        // The three bad candidate variants below each leave out one of sdpMid, sdpMLineIndex and
        // candidate.
        String candidate = "{'id':'serverICECandidate','type':'publish','iceCandidate':{%s}}";
        for (String bad : asList("not json", "{'type':'view'}", "{'id':'serverPresenceAnnouncement','type':'view'}",
                "{'id':'sdpAnswer','type':'view'}", String.format(candidate, "'sdpMLineIndex':0,'candidate':'c'"),
                String.format(candidate, "'sdpMid':'0','candidate':'c'"),
                String.format(candidate, "'sdpMid':'0','sdpMLineIndex':0"))) {
            // Every bad message goes through both signalling channels and WebviewToApplication,
            // and none reaches the Recorder.
            signaller.sendSignalingViewMessage(json(bad));
            signaller.sendSignalingPublishMessage(json(bad));
            signaller.WebviewToApplication(json(bad));
        }
        assertEquals(emptyList(), client.calls);
        // The same messages, complete, are applied.
        signaller.sendSignalingViewMessage(json("{'id':'sdpAnswer','type':'view','sdpAnswer':'v=0'}"));
        signaller.sendSignalingPublishMessage(json(String.format(candidate, "'sdpMid':'0','sdpMLineIndex':0,'candidate':'c'")));
        // The candidate is recorded in its string form, which starts with mid 0, index 0 and sdp
        // c.
        assertEquals(asList("view answer v=0", "publish candidate 0:0:c:"), client.calls);
    }
}
