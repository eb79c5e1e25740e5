/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): an audio source; nothing is
 * recorded.
 */
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }
}
