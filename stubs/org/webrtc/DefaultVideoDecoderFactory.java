/* Stand-in for the org.webrtc Android library (not on Maven Central): nothing is decoded. */
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
