/*
 * Receives WebRTC's audio-record error callbacks and writes each one as an error-level log line
 * made of the tag, the callback name and the callback's arguments; nothing is rethrown or retried.
 */
package com.mitalia.signaling;

import com.mitalia.webview.Logger;
import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioRecordErrorLogger implements JavaAudioDeviceModule.AudioRecordErrorCallback
{
   /**
    * The tag is joined to the callback name with no separator, so an init error logs
    * "JavaAudioRecordErroronWebRtcAudioRecordInitError: s: " followed by the text.
    */
   private final String tag = "JavaAudioRecordError";

   @Override
   public void onWebRtcAudioRecordInitError(String s)
   {
      Logger.logErrorMessage(tag +"onWebRtcAudioRecordInitError: s: " + s);
   }

   @Override
   public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s)
   {
      Logger.logErrorMessage(tag +"onWebRtcAudioRecordStartError: audioRecordStartErrorCode: " +
                              audioRecordStartErrorCode + " s: " + s);
   }

   @Override
   public void onWebRtcAudioRecordError(String s)
   {
      Logger.logErrorMessage(tag +"onWebRtcAudioRecordError: s: " + s);
   }
}
