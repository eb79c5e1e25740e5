/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): never made here (no remote
 * peer); exists for PeerConnection.Observer.
 */
package org.webrtc;

public class MediaStream {
    private MediaStream() {
    }
}
