/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): nothing is decoded, so it has
 * no methods.
 */
package org.webrtc;

public interface VideoDecoderFactory {
}
