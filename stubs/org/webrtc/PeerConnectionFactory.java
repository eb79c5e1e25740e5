/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): makes sources, tracks and
 * peer connections. No native engine is loaded; initialize() only has to come first.
 */
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    private static volatile boolean initialized;

    private final VideoEncoderFactory encoderFactory;
    private volatile boolean disposed;

    public static class InitializationOptions {
        private InitializationOptions() {
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private Builder() {
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    /** Carries no settings here. */
    public static class Options {
    }

    /** Only the encoder factory is used (its codecs go into offers); the rest is accepted. */
    public static class Builder {
        private VideoEncoderFactory encoderFactory;

        private Builder() {
        }

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory decoderFactory) {
            return this;
        }

        /** Throws IllegalStateException if initialize has not been called. */
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory(encoderFactory);
        }
    }

    private PeerConnectionFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        if (source != null) {
            source.addTrack(track);
        }
        return track;
    }

    /** Null once disposed. Without an encoder factory, video is offered as VP8 only. */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            PeerConnection.Observer observer) {
        if (disposed) {
            return null;
        }
        VideoCodecInfo[] codecs = encoderFactory != null ? encoderFactory.getSupportedCodecs()
                : new VideoCodecInfo[] {new VideoCodecInfo("VP8")};
        return new PeerConnection(observer, codecs);
    }

    /** Later createPeerConnection calls return null; may be called again. */
    public void dispose() {
        disposed = true;
    }

    /** There is no tracer here; does nothing. */
    public static void stopInternalTracingCapture() {
    }

    /** There is no tracer here; does nothing. */
    public static void shutdownInternalTracer() {
    }
}
