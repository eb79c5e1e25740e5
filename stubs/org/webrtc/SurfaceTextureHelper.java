/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): no thread or texture is made.
 */
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    /** Nothing to free; may be called again. */
    public void dispose() {
    }
}
