/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): types shared by the video
 * renderers.
 */
package org.webrtc;

public class RendererCommon {
    private RendererCommon() {
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /** Renderer callbacks; no renderer here calls any, so it has no methods. */
    public interface RendererEvents {
    }
}
