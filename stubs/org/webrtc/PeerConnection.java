/*
 * Stand-in for the org.webrtc Android library (not on Maven Central): builds SDP offers from its
 * transceivers and, on the first local description, reports one loopback host candidate per media
 * section. No socket, ICE server or media. Callbacks run on the calling thread, queued so that none
 * runs inside another (an offer handler that sets the local description and then sends the offer
 * sees the candidates afterwards).
 */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Every result goes into the callbacks queue, which runCallbacks drains after the lock is
 * released, and dispose empties both that queue and the transceiver list that buildOffer turns
 * into SDP; the library instead delivers these callbacks on its own signaling thread.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final List<String> urls;

        private IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;

            private Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(url));
            }
        }
    }

    /** Kept as set; none of the fields changes what this stand-in does (Unified Plan only). */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy =
                ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public Boolean enableDtlsSrtp;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** Only onIceCandidate is ever called by this stand-in. */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CRLF = "\r\n";

    private final Observer observer;
    private final VideoCodecInfo[] videoCodecs;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final ArrayDeque<Runnable> callbacks = new ArrayDeque<>();
    private boolean runningCallbacks;
    private boolean candidatesReported;
    private boolean disposed;
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private int sessionVersion = 1;
    private final String iceUfrag = randomHex(4, "");
    private final String icePwd = randomHex(24, "");
    private final String fingerprint = randomHex(32, ":");
    /** Nothing listens on it. */
    private final int hostPort = 49152 + RANDOM.nextInt(16384);

    PeerConnection(Observer observer, VideoCodecInfo[] videoCodecs) {
        this.observer = observer;
        this.videoCodecs = videoCodecs;
    }

    public RtpTransceiver addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.<String>emptyList());
    }

    /** Its receiver gets a new remote track of that kind. Null for a null track or if disposed. */
    public synchronized RtpTransceiver addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (disposed || track == null) {
            return null;
        }
        String mid = String.valueOf(transceivers.size());
        String remoteId = "remote-" + track.kind() + "-" + mid;
        MediaStreamTrack remote = track instanceof VideoTrack
                ? new VideoTrack(remoteId) : new AudioTrack(remoteId);
        RtpTransceiver transceiver = new RtpTransceiver(mid, track, new ArrayList<>(streamIds),
                new RtpReceiver(remote));
        transceivers.add(transceiver);
        return transceiver;
    }

    public synchronized List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /** OfferToReceiveAudio/Video "false" makes sections of that kind sendonly, else sendrecv. */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        synchronized (this) {
            if (disposed) {
                callbacks.add(() -> sdpObserver.onCreateFailure("PeerConnection is disposed"));
            } else {
                SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER,
                        buildOffer(constraints));
                callbacks.add(() -> sdpObserver.onCreateSuccess(offer));
            }
        }
        runCallbacks();
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            if (accepted(sdpObserver, sdp) && !candidatesReported) {
                candidatesReported = true;
                reportHostCandidates(sdp.description);
            }
        }
        runCallbacks();
    }

    /** The description's content is not read. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            accepted(sdpObserver, sdp);
        }
        runCallbacks();
    }

    /** Accepts any candidate while not disposed; with no network there is nothing to check. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        return !disposed && candidate != null;
    }

    /** Drops the transceivers and pending callbacks; calling it again does nothing. */
    public synchronized void dispose() {
        disposed = true;
        transceivers.clear();
        callbacks.clear();
    }

    private String buildOffer(MediaConstraints constraints) {
        boolean receiveAudio = !"false".equalsIgnoreCase(
                constraint(constraints, "OfferToReceiveAudio"));
        boolean receiveVideo = !"false".equalsIgnoreCase(
                constraint(constraints, "OfferToReceiveVideo"));
        Set<String> streamIds = new LinkedHashSet<>();
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(CRLF)
                .append("o=- ").append(sessionId).append(' ').append(sessionVersion++)
                .append(" IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF)
                .append("a=group:BUNDLE");
        for (RtpTransceiver transceiver : transceivers) {
            sdp.append(' ').append(transceiver.mid);
            streamIds.addAll(transceiver.streamIds);
        }
        sdp.append(CRLF).append("a=msid-semantic: WMS");
        for (String streamId : streamIds) {
            sdp.append(' ').append(streamId);
        }
        sdp.append(CRLF);
        for (RtpTransceiver transceiver : transceivers) {
            boolean video = transceiver.track instanceof VideoTrack;
            boolean receive = video ? receiveVideo : receiveAudio;
            StringBuilder payloadTypes = new StringBuilder();
            StringBuilder rtpmaps = new StringBuilder();
            // Each video codec gets one rtpmap line, with payload types counting up from 96 in
            // list order (VP8 96, VP9 97, H264 98 with DefaultVideoEncoderFactory). Unlike
            // libwebrtc offers, no fmtp, rtcp-fb, rtx or extmap lines are written.
            for (int i = 0; video && i < videoCodecs.length; i++) {
                payloadTypes.append(' ').append(96 + i);
                rtpmaps.append("a=rtpmap:").append(96 + i).append(' ')
                        .append(videoCodecs[i].name).append("/90000").append(CRLF);
            }
            if (!video) {
                payloadTypes.append(" 111");
                rtpmaps.append("a=rtpmap:111 opus/48000/2").append(CRLF);
            }
            sdp.append("m=").append(transceiver.track.kind()).append(" 9 UDP/TLS/RTP/SAVPF")
                    .append(payloadTypes).append(CRLF)
                    .append("c=IN IP4 0.0.0.0").append(CRLF)
                    .append("a=ice-ufrag:").append(iceUfrag).append(CRLF)
                    .append("a=ice-pwd:").append(icePwd).append(CRLF)
                    .append("a=fingerprint:sha-256 ").append(fingerprint).append(CRLF)
                    .append("a=setup:actpass").append(CRLF)
                    .append("a=mid:").append(transceiver.mid).append(CRLF)
                    .append(receive ? "a=sendrecv" : "a=sendonly").append(CRLF);
            for (String streamId : transceiver.streamIds.isEmpty()
                    ? Collections.singletonList("-") : transceiver.streamIds) {
                sdp.append("a=msid:").append(streamId).append(' ')
                        .append(transceiver.track.id()).append(CRLF);
            }
            sdp.append("a=rtcp-mux").append(CRLF).append(rtpmaps);
        }
        return sdp.toString();
    }

    /** One host candidate per media section (m= line) that has an a=mid line. */
    private void reportHostCandidates(String sdp) {
        int index = -1;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                index++;
            } else if (index >= 0 && line.startsWith("a=mid:") && observer != null) {
                // Libwebrtc gathers candidates from the device's network interfaces and configured
                // ICE servers. This stub gives every section the same loopback address and port,
                // and does so only for the first local description.
                IceCandidate candidate = new IceCandidate(line.substring(6), index,
                        "candidate:1 1 udp 2130706431 127.0.0.1 " + hostPort
                                + " typ host generation 0 ufrag " + iceUfrag);
                callbacks.add(() -> observer.onIceCandidate(candidate));
            }
        }
    }

    /** Queues onSetSuccess, or onSetFailure when disposed or the description is missing. */
    private boolean accepted(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = disposed ? "PeerConnection is disposed"
                : sdp == null || sdp.description == null ? "SessionDescription is missing" : null;
        callbacks.add(error == null
                ? sdpObserver::onSetSuccess : () -> sdpObserver.onSetFailure(error));
        return error == null;
    }

    private static String constraint(MediaConstraints constraints, String key) {
        if (constraints != null) {
            for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                if (key.equals(pair.getKey())) {
                    return pair.getValue();
                }
            }
        }
        return null;
    }

    private static String randomHex(int bytes, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(i == 0 ? "" : separator).append(String.format("%02X", RANDOM.nextInt(256)));
        }
        return text.toString();
    }

    /** Runs queued callbacks outside the lock, unless some thread already does. */
    private void runCallbacks() {
        synchronized (this) {
            if (runningCallbacks) {
                return;
            }
            runningCallbacks = true;
        }
        Runnable next = null;
        try {
            while ((next = nextCallback()) != null) {
                next.run();
            }
        } finally {
            if (next != null) {
                synchronized (this) {
                    runningCallbacks = false;
                }
            }
        }
    }

    private synchronized Runnable nextCallback() {
        Runnable next = callbacks.poll();
        runningCallbacks = next != null;
        return next;
    }
}
