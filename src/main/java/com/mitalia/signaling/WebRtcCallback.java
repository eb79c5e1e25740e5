package com.mitalia.signaling;

/**
 * Gives other packages access to a few WebRTC operations.
 */
public interface WebRtcCallback
{
   /**
    * Every method here takes no connection argument, so the implementation chooses which
    * connections it acts on.
    */
   void post(Runnable runnable);

   void release();

   void setMuted(boolean muted);
}
