/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): an audio track; no audio is
 * recorded or played.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "audio";
    }
}
