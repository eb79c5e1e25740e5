/* Stand-in for the org.webrtc Android library (not on Maven Central): a video codec, by name. */
package org.webrtc;

public class VideoCodecInfo {
    public final String name;

    public VideoCodecInfo(String name) {
        this.name = name;
    }
}
