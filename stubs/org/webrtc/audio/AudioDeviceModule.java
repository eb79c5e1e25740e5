/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): the audio device module type.
 */
package org.webrtc.audio;

public interface AudioDeviceModule {
    /** May be called again. */
    void release();
}
