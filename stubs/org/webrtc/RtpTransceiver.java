/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): one media section: mid, local
 * track, stream ids and receiver.
 */
package org.webrtc;

import java.util.List;

public class RtpTransceiver {
    final String mid;
    final MediaStreamTrack track;
    final List<String> streamIds;
    private final RtpReceiver receiver;

    RtpTransceiver(String mid, MediaStreamTrack track, List<String> streamIds,
            RtpReceiver receiver) {
        this.mid = mid;
        this.track = track;
        this.streamIds = streamIds;
        this.receiver = receiver;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    @Override
    public String toString() {
        return "RtpTransceiver{mid=" + mid + ", sends " + track + "}";
    }
}
