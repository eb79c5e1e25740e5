/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): what a capturer reports to
 * its video source.
 */
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
