/*
 * Runs two WebRTC peer connections: a publish connection that only sends the local audio and
 * video, and a view connection that receives remote video into a list of sinks. Offers, answers
 * and ICE candidates travel through a JavaScript bridge object that is registered on a WebView.
 * Callers must run initMedia before creating connections and attachWebView before any candidate or
 * offer is sent. A new connection is stored with setViewConnection or setPublishConnection. The
 * stored connections are shared with WebRTC's observer callbacks, so the setters,
 * releaseConnections and the offer callbacks all lock this instance.
 */
package com.mitalia.signaling;

import android.webkit.WebView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.mitalia.ui.videocall.VideoCallFragment;
import com.mitalia.webview.Logger;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Principal controller of the WebRTC connections, relaying signaling through the WebView bridge
 * and reporting to the UI.
 */
public class WebRtcClient
{

   /**
    * Set only by initMedia and used by both create methods, so initMedia must run first.
    */
   private PeerConnectionFactory peerConnectionFactory;
   /**
    * Replaced through the synchronized setters and set to null by releaseConnections; the offer
    * callbacks check for null to notice that a call has ended.
    */
   private PeerConnection viewConnection, publishConnection;
   private VideoTrack videoTrack;
   private AudioTrack audioTrack;
   private VideoCallFragment uiCallbacks;
   /**
    * Every sink in this list is attached to the view connection's remote video track.
    */
   private List<VideoSink> sinks;
   /**
    * Created by attachWebView; every outgoing message, including ICE candidates raised by the
    * observers, goes through it.
    */
   private WebRtcJsSignaller jsBridge;

   /**
    * Stores only the fragment; media and the bridge are supplied later by initMedia and
    * attachWebView.
    */
   public WebRtcClient(VideoCallFragment uiCallbacks)
   {
      this.uiCallbacks = uiCallbacks;
   }

   /**
    * Only stores the references, so it affects connections created afterwards, not ones that
    * already exist.
    */
   public void initMedia(PeerConnectionFactory peerConnectionFactory, VideoTrack videoTrack, AudioTrack audioTrack, List<VideoSink> sinks)
   {
      this.peerConnectionFactory = peerConnectionFactory;
      this.audioTrack = audioTrack;
      this.videoTrack = videoTrack;
      this.sinks = sinks;
   }

   /**
    * The uiCallbacks argument goes to the bridge, not to the field. The page reaches the bridge
    * under the name "AndroidWebRtc", and a repeated call registers a new bridge under the same
    * name.
    */
   public void attachWebView(WebView webView, VideoCallFragment uiCallbacks)
   {
      this.jsBridge = new WebRtcJsSignaller(uiCallbacks, this, webView);
      webView.addJavascriptInterface(this.jsBridge, "AndroidWebRtc");
   }

   /**
    * Disables TCP candidates, bundles all media onto one transport with RTCP multiplexed, and
    * keeps gathering candidates after the first round. Unified Plan gives each added track its own
    * transceiver, which findRemoteVideoTrack depends on.
    */
   private PeerConnection.RTCConfiguration createConfiguration(List<PeerConnection.IceServer> iceServers)
   {
      PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
      rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
      rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
      rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
      rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
      // Use ECDSA encryption.
      rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
      // Enable DTLS-SRTP.
      rtcConfig.enableDtlsSrtp = true;
      rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
      return rtcConfig;
   }

   /**
    * Returns null if the factory cannot build the connection; the result is not stored, so the
    * caller passes it to setViewConnection.
    */
   public PeerConnection createViewConnection(LinkedList<PeerConnection.IceServer> iceServers)
   {

      PeerConnection.RTCConfiguration rtcConfig = createConfiguration(iceServers);

      PeerConnectionLogger observer = new PeerConnectionLogger()
      {
         @Override
         public void onIceCandidate(IceCandidate iceCandidate)
         {
            super.onIceCandidate(iceCandidate);
            // Forward the candidate to the page's view signaling handler
            jsBridge.sendIceCandidate(iceCandidate, "receiveSignalingViewMessage");
         }
      };

      PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, observer);
      // Both local tracks carry the same stream id, so the remote side groups them into one
      // stream.
      List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");

      if (peerConnection != null)
      {
         peerConnection.addTrack(audioTrack, mediaStreamLabels);
         peerConnection.addTrack(videoTrack, mediaStreamLabels);

         // Under Unified Plan, addTrack creates a transceiver whose receiver already has a track,
         // so the remote video track can be wired to the sinks before any negotiation; frames flow
         // once the call is negotiated.
         VideoTrack remoteVideoTrack = findRemoteVideoTrack(peerConnection);
         if (remoteVideoTrack != null)
         {
            remoteVideoTrack.setEnabled(true);


            // An empty sink list leaves the track enabled but rendered nowhere.
            for (VideoSink sink : sinks)
            {
               remoteVideoTrack.addSink(sink);
            }
         }
         else
         {
            Logger.logError("WebRtcClient.createViewConnection remoteVideoTrack was null");
         }
      }
      else
      {
         Logger.logError("WebRtcClient.createViewConnection peerConnection was null");
      }

      return peerConnection;
   }

   /**
    * Same configuration as the view connection, but the tracks are added without stream ids and
    * candidates are sent to "receiveSignalingPublishMessage".
    */
   public PeerConnection createPublishConnection(LinkedList<PeerConnection.IceServer> iceServers)
   {
      PeerConnection.RTCConfiguration rtcConfig = createConfiguration(iceServers);

      PeerConnectionLogger observer = new PeerConnectionLogger()
      {
         @Override
         public void onIceCandidate(IceCandidate iceCandidate)
         {
            super.onIceCandidate(iceCandidate);
            jsBridge.sendIceCandidate(iceCandidate, "receiveSignalingPublishMessage");
         }
      };

      PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, observer);
      if (peerConnection != null)
      {
         peerConnection.addTrack(audioTrack);
         peerConnection.addTrack(videoTrack);
      }
      else
      {
         Logger.logError("WebRtcClient.createPublishConnection peerConnection was null");
      }

      return peerConnection;
   }

   /**
    * The connection that a new one replaces is disposed, so a repeated announcement or offer
    * request leaks none.
    */
   synchronized public void setViewConnection(PeerConnection viewConnection)
   {
      if (this.viewConnection != null)
      {
         this.viewConnection.dispose();
      }
      this.viewConnection = viewConnection;
   }

   /**
    * Follows the same replacement rule as setViewConnection; passing null disposes the current
    * connection without running the UI steps of releaseConnections.
    */
   synchronized public void setPublishConnection(PeerConnection publishConnection)
   {
      if (this.publishConnection != null)
      {
         this.publishConnection.dispose();
      }
      this.publishConnection = publishConnection;
   }

   /**
    * Not synchronized and without a null check, so it needs a stored view connection. The same
    * holds for the other three remote-description and ICE methods.
    */
   public void setViewRemoteDescription(SdpObserver sdpObserver, SessionDescription sessionDescription)
   {
      viewConnection.setRemoteDescription(sdpObserver, sessionDescription);
   }

   public void setPublishRemoteDescription(SdpObserver sdpObserver, SessionDescription sessionDescription)
   {
      publishConnection.setRemoteDescription(sdpObserver, sessionDescription);
   }

   public void addViewIceCandidate(IceCandidate iceCandidate)
   {
      viewConnection.addIceCandidate(iceCandidate);
   }

   public void addPublishIceCandidate(IceCandidate iceCandidate)
   {
      publishConnection.addIceCandidate(iceCandidate);
   }

   /**
    * Returns the receiver track of the first transceiver that carries video, or null if none does.
    */
   private VideoTrack findRemoteVideoTrack(PeerConnection peerConnection)
   {
      for (RtpTransceiver transceiver : peerConnection.getTransceivers())
      {
         MediaStreamTrack track = transceiver.getReceiver().track();
         if (track instanceof VideoTrack)
         {
            return (VideoTrack) track;
         }
      }
      return null;
   }

   /**
    * Needs a stored publish connection. The answer to this offer comes back through
    * setPublishRemoteDescription.
    */
   public void createPublishOffer()
   {
      SdpObserver sdpObserver = new SdpLogger("PublishSdpObserver")
      {
         @Override
         public void onCreateSuccess(SessionDescription sessionDescription)
         {
            super.onCreateSuccess(sessionDescription);
            // The offer is applied locally before it is sent to the page. The page's answer
            // returns through setPublishRemoteDescription. Under the lock that releaseConnections
            // takes, so a call ended meanwhile leaves nothing to apply and nothing is sent.
            synchronized (WebRtcClient.this)
            {
               if (publishConnection == null)
               {
                  return;
               }
               publishConnection.setLocalDescription(new SdpLogger("LocalPublishSdpObserver"),
                                                     sessionDescription);
            }
            jsBridge.sendPublishSdpOffer(sessionDescription);
         }
      };

      // Both receive options are false because this connection only sends.
      MediaConstraints mediaConstraints = new MediaConstraints();
      mediaConstraints.mandatory.add(
              new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
      mediaConstraints.mandatory.add(
              new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));

      publishConnection.createOffer(sdpObserver, mediaConstraints);
   }

   public void createViewOffer()
   {
      SdpObserver sdpObserver = new SdpLogger("ViewSdpObserver")
      {
         @Override
         public void onCreateSuccess(SessionDescription sessionDescription)
         {

            super.onCreateSuccess(sessionDescription);
            // As for the publish offer: skipped once releaseConnections has ended the call.
            synchronized (WebRtcClient.this)
            {
               if (viewConnection == null)
               {
                  return;
               }
               viewConnection.setLocalDescription(new SdpLogger("LocalViewSdpObserver"),
                                                  sessionDescription);
            }
            jsBridge.sendViewSdpOffer(sessionDescription);
         }
      };

      // Both receive options are true because this connection is used to receive the remote side's
      // media.
      MediaConstraints mediaConstraints = new MediaConstraints();
      mediaConstraints.mandatory.add(
              new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
      mediaConstraints.mandatory.add(
              new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

      viewConnection.createOffer(sdpObserver, mediaConstraints);
   }

   /**
    * Tells the page before releasing; releaseConnections alone ends the call locally without
    * telling the page.
    */
   public void disconnect()
   {
      jsBridge.sendEndCall();
      releaseConnections();
   }

   /**
    * Safe to repeat for the connections, because each is set to null after dispose, but the three
    * UI calls run on every call. Setting the fields to null here is what makes pending offer
    * callbacks stop.
    */
   synchronized public void releaseConnections()
   {
      if (publishConnection != null)
      {
         publishConnection.dispose();
         publishConnection = null;
      }

      if (viewConnection != null)
      {
         viewConnection.dispose();
         viewConnection = null;
      }

      uiCallbacks.releaseMedia();
      uiCallbacks.showCallScreen(false);
      uiCallbacks.endCall();
   }

   /**
    * Sends the accept message to the page through the bridge; the connections are not changed
    * here.
    */
   public void sendAccept()
   {
      jsBridge.sendAccept();
   }

   public void sendReject()
   {
      jsBridge.sendReject();
   }

   public void sendOpenCreditPurchaseDialog()
   {
      jsBridge.sendOpenCreditPurchaseDialog();
   }

   public void navigateToHome()
   {
      jsBridge.navigateToHome();
   }

   /**
    * Unlike the send methods, this goes to the fragment and sends nothing to the page.
    */
   public void dismissCall()
   {
      uiCallbacks.dismissCall();
   }
}
