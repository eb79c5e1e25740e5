/*
 * Logs the outcome of each SDP create or set operation at debug level, including the full SDP text
 * on creation. WebRtcClient uses it as is for local descriptions and subclasses it to apply and
 * send offers.
 */
package com.mitalia.signaling;

import com.mitalia.webview.Logger;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class SdpLogger implements SdpObserver
{
   /**
    * Prefixed to the constructor argument after a space, so new SdpLogger("LocalViewSdpObserver")
    * logs under "com.mitalia.signaling.SdpLogger LocalViewSdpObserver".
    */
   private String tag = this.getClass().getCanonicalName();

   public SdpLogger(String tag)
   {
      this.tag += " " + tag;
   }

   @Override
   public void onCreateSuccess(SessionDescription sessionDescription)
   {

      Logger.logDebug(tag + " onCreateSuccess: sessionDescription: " + sessionDescription.description);
   }

   @Override
   public void onSetSuccess()
   {
      Logger.logDebug(tag + " onSetSuccess");
   }

   @Override
   public void onCreateFailure(String s)
   {

      Logger.logDebug(tag + "onCreateFailure: s: " + s);
   }

   @Override
   public void onSetFailure(String s)
   {
      Logger.logDebug(tag + "onSetFailure: s: " + s);

   }
}
