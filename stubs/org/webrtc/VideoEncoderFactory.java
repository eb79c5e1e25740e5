/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): lists the video codecs
 * offered.
 */
package org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
