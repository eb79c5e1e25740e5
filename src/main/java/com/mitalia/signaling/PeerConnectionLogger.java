/*
 * Implements every PeerConnection.Observer callback by writing one debug log line and doing
 * nothing else. This lets it serve as a base class whose subclasses override single callbacks.
 * WebRtcClient extends it anonymously for both of its connections and forwards each new ICE
 * candidate to the page after this class has logged it. The callbacks share no state beyond the
 * tag, so they can be called in any order.
 */
package com.mitalia.signaling;

import java.util.Arrays;

import com.mitalia.webview.Logger;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

public class PeerConnectionLogger implements PeerConnection.Observer
{
   /**
    * Prefixed to each message with no separator, so a renegotiation request logs
    * "CustomPeerConnectionObserveronRenegotiationNeeded".
    */
   private String tag = "CustomPeerConnectionObserver";

   @Override
   public void onIceCandidate(IceCandidate iceCandidate)
   {
      // Subclasses that call super first keep this log line ahead of their own handling.
      Logger.logDebug(tag + "onIceCandidate: iceCandidate: " + iceCandidate.toString());
   }

   @Override
   public void onSignalingChange(PeerConnection.SignalingState signalingState)
   {
      Logger.logDebug(tag + "onSignalingChange: signalingState: " + signalingState.toString());
   }

   @Override
   public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState)
   {
      // toString is called directly on the argument here and in the other single-object callbacks,
      // so these callbacks expect WebRTC to pass a non-null value.
      Logger.logDebug(tag + "onIceConnectionChange: iceConnectionState: " + iceConnectionState.toString());
   }

   @Override
   public void onIceConnectionReceivingChange(boolean b)
   {
      Logger.logDebug(tag + "onIceConnectionReceivingChange: b: " + b);
   }

   @Override
   public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState)
   {
      Logger.logDebug(tag + "onIceGatheringChange: iceGatheringState: " + iceGatheringState.toString());
   }

   @Override
   public void onIceCandidatesRemoved(IceCandidate[] iceCandidates)
   {
      // Arrays.toString prints the candidates in brackets and yields "null" for a null array, so
      // this line does not fail on a missing array.
      Logger.logDebug(tag + "onIceCandidatesRemoved: iceCandidates: " + Arrays.toString(iceCandidates));
   }

   @Override
   public void onAddStream(MediaStream mediaStream)
   {
      Logger.logDebug(tag + "onAddStream: mediaStream: " + mediaStream.toString());
   }

   @Override
   public void onRemoveStream(MediaStream mediaStream)
   {
      Logger.logDebug(tag + "onRemoveStream: mediaStream: " + mediaStream.toString());
   }

   @Override
   public void onDataChannel(DataChannel dataChannel)
   {
      Logger.logDebug(tag + "onDataChannel: dataChannel: " + dataChannel.toString());
   }

   @Override
   public void onRenegotiationNeeded()
   {
      Logger.logDebug(tag + "onRenegotiationNeeded");
   }

   @Override
   public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams)
   {
      // Only the stream array is logged; the receiver argument is not used.
      Logger.logDebug(tag + "onAddTrack: mediaStreams: " + Arrays.toString(mediaStreams));
   }

   @Override
   public void onTrack(RtpTransceiver transceiver)
   {
      Logger.logDebug(tag + "onTrack: transceiver: " + transceiver.toString());
   }
}
