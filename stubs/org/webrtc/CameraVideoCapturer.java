/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): a camera capturer and its
 * events handler type.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** Camera events; no capturer here reports any, so it has no methods. */
    interface CameraEventsHandler {
    }
}
