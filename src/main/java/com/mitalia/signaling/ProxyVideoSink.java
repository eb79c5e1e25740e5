package com.mitalia.signaling;

import com.mitalia.webview.Logger;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Forwards frames to a replaceable target sink; frames are dropped while no target is set.
 */
public class ProxyVideoSink implements VideoSink
{

   /**
    * Read and written only inside synchronized methods.
    */
   private VideoSink target;
   private final String tag = "CustomVideoSink";

   @Override
   synchronized public void onFrame(VideoFrame frame)
   {
      if (target == null)
      {
         // Logged at error level once for every dropped frame.
         Logger.logErrorMessage(tag + "Dropping frame in proxy because target is null.");
         return;
      }

      target.onFrame(frame);
   }

   /**
    * Shares the lock with onFrame. Once this returns, no frame reaches the previous target.
    */
   synchronized public void setTarget(VideoSink target)
   {
      this.target = target;
   }
}
