/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): results of creating and
 * applying descriptions.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
