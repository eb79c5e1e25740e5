/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): holds the remote track (a
 * track of its own, not the local one).
 */
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
