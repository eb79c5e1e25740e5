/*
 * Receives WebRTC's audio-track (playout) error callbacks and writes each one as an error-level
 * log line of the tag, the callback name and its arguments; nothing else is done with the error.
 */
package com.mitalia.signaling;

import com.mitalia.webview.Logger;
import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioTrackErrorLogger implements JavaAudioDeviceModule.AudioTrackErrorCallback
{

   /**
    * The tag is joined to the callback name with no separator, so a start error logs
    * "JavaAudioTrackErroronWebRtcAudioTrackStartError: audioTrackStartErrorCode: " followed by the
    * code and text.
    */
   private final String tag = "JavaAudioTrackError";

   @Override
   public void onWebRtcAudioTrackInitError(String s)
   {
      Logger.logErrorMessage(tag +"onWebRtcAudioTrackInitError: s: " + s);

   }

   @Override
   public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s)
   {
      Logger.logErrorMessage(
              tag +"onWebRtcAudioTrackStartError: audioTrackStartErrorCode: " + audioTrackStartErrorCode +
                      " s: " + s);
   }

   @Override
   public void onWebRtcAudioTrackError(String s)
   {
      Logger.logErrorMessage(
              tag +"onWebRtcAudioTrackError: s: " + s);
   }
}
