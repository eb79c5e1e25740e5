/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): a real SurfaceView, so
 * layouts can inflate it, that takes frames as a VideoSink and draws nothing.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called again, with or without release in between. */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
            RendererCommon.ScalingType scalingTypeMismatchOrientation) {
    }

    public void setMirror(boolean mirror) {
    }

    public void clearImage() {
    }

    /** May be called again. */
    public void release() {
    }

    /** Drops the frame: nothing is drawn. */
    @Override
    public void onFrame(VideoFrame frame) {
    }
}
