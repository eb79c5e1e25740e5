/* Stand-in for the org.webrtc Android library (not on Maven Central): takes video frames. */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
