/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): reports exactly one camera,
 * facing front, without asking the device.
 */
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT_CAMERA = "Camera 0, Facing front";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[] {FRONT_CAMERA};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return FRONT_CAMERA.equals(deviceName) ? new Camera1Capturer() : null;
    }
}
