/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): the capturer
 * Camera1Enumerator makes. No camera is opened and no frame is produced; it records the capture
 * format and whether it is capturing, and reports start and stop to its observer.
 */
package org.webrtc;

import android.content.Context;

public class Camera1Capturer implements CameraVideoCapturer {
    private CapturerObserver capturerObserver;
    private boolean capturing;
    private int width;
    private int height;
    private int framerate;

    Camera1Capturer() {
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper,
            Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
        capturing = true;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
    }

    /** Does nothing when not capturing. */
    @Override
    public synchronized void stopCapture() {
        if (capturing && capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
        capturing = false;
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    /** Stops capturing; may be called again. */
    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    public synchronized boolean isCapturing() {
        return capturing;
    }

    public synchronized int getCaptureWidth() {
        return width;
    }

    public synchronized int getCaptureHeight() {
        return height;
    }

    public synchronized int getCaptureFramerate() {
        return framerate;
    }
}
