/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): never made here (no data
 * channels); exists for PeerConnection.Observer.
 */
package org.webrtc;

public class DataChannel {
    private DataChannel() {
    }
}
