/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): a video frame, reduced to its
 * size (no pixels).
 */
package org.webrtc;

public class VideoFrame {
    private final int width;
    private final int height;

    public VideoFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
