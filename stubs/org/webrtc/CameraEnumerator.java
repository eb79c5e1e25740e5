/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): lists cameras and makes
 * capturers for them.
 */
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    /** Null when no capturer can be made for the name. */
    CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
