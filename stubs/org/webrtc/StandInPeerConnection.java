/*
 * Stand-in for the native WebRTC engine behind org.webrtc.PeerConnection. The engine in the
 * WebRTC AAR is an Android build that cannot load on the JVM; this answers the calls that a peer
 * connection client makes from what it was given, and plays the engine's events on loopback.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInPeerConnection extends PeerConnection {
    /**
     * What this engine offers and answers: its own audio (opus, ISAC) and video (VP8, VP9, H264)
     * codecs.
     */
    static final String SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\na=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10\r\na=rtpmap:103 ISAC/16000\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\na=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:100 H264/90000\r\n";

    private final Observer observer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;
    public final List<IceCandidate> candidates = new ArrayList<>();
    public final List<IceCandidate> removedCandidates = new ArrayList<>();
    /** The remote audio level that stats report. */
    public volatile int audioOutputLevel;
    public volatile boolean closed;

    /**
     * @param observer hears the engine's events (its candidate, the connection, the remote
     *                 stream); null for none
     */
    public StandInPeerConnection(Observer observer) {
        super(() -> 0L);
        this.observer = observer;
    }

    @Override
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Constraints are ignored and the SDP never changes; the real engine builds it from the
        // added tracks.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, SDP));
    }

    @Override
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, SDP));
    }

    @Override
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Any description is accepted, and success is reported before this returns; the real
        // engine checks it and reports later on its own thread.
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        gatherCandidate();
    }

    @Override
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        gatherCandidate();
    }

    /** Once both descriptions are set, this engine's one host candidate on loopback is found. */
    private void gatherCandidate() {
        if (observer != null && localDescription != null && remoteDescription != null) {
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
        }
    }

    @Override
    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    @Override
    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * The first remote candidate after both descriptions connects, and the remote side's video,
     * if its description has any, arrives as a stream.
     */
    @Override
    public boolean addIceCandidate(IceCandidate candidate) {
        candidates.add(candidate);
        if (observer != null && !connected && localDescription != null && remoteDescription != null) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            if (remoteDescription.description.contains("m=video")) {
                StandInMediaStream stream = new StandInMediaStream("remote");
                stream.videoTracks.add(new StandInVideoTrack("remote-video"));
                observer.onAddStream(stream);
            }
        }
        return true;
    }

    @Override
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        removedCandidates.addAll(Arrays.asList(candidates));
        return true;
    }

    /** One ssrc report of the received audio, with the level it was given. */
    @Override
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        StatsReport.Value[] values = {new StatsReport.Value("mediaType", "audio"), new StatsReport.Value("audioOutputLevel", String.valueOf(audioOutputLevel))};
        statsObserver.onComplete(new StatsReport[]{new StatsReport("ssrc_1_recv", "ssrc", System.currentTimeMillis(), values)});
        return true;
    }

    @Override
    public void close() {
        closed = true;
    }
}
