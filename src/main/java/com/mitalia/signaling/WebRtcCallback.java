package com.mitalia.signaling;

/**
 * What the call screen needs of the activity that hosts it.
 */
public interface WebRtcCallback
{
   /**
    * Every method here takes no connection argument, so the implementation chooses which
    * connections it acts on.
    */
   void post(Runnable runnable);

   void release();

   void showCallScreen(boolean show);
}
