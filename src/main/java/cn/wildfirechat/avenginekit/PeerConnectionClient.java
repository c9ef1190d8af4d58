/*
 * Manages one WebRTC PeerConnection to a single remote participant of a call session: it runs
 * offer/answer negotiation, buffers incoming signaling JSON until it is allowed to act on it, and
 * arms timers that end or fail the connection when it stalls. Signaling enters through
 * handleSignalingMessage; while state is neither Connected nor Connecting, messages are queued,
 * and connect() or a finished SDP step replays them. SDP results come back through SdpObserverImpl
 * and ICE and stream events through PeerObserver. Most of these hop onto the shared executor
 * before touching peerConnection, errorReported and events, and report outward through
 * PeerConnectionEvents. setPeerConnection must come before any negotiation call, and close() nulls
 * both the connection and the listener.
 */
package cn.wildfirechat.avenginekit;

import android.util.Log;
import android.view.ViewGroup;

import cn.wildfirechat.remote.ChatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * Peer connection client implementation.
 */
public class PeerConnectionClient {
    public static final String VIDEO_TRACK_TYPE = "video";

    /**
     * Codec names handed to AVEngineKit.preferCodec and setStartBitrate when local and remote SDP
     * text is rewritten.
     */
    private static final String ISAC_CODEC = "ISAC";
    private static final String H264_CODEC = "H264";

    private static final String H264_BASELINE = "H264 Baseline";
    private static final String H264_HIGH = "H264 High";

    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;

    private static final String MAX_AVERAGE_BITRATE = "maxaveragebitrate";
    public static final String MEDIA_STREAM_ID_V0 = "ARDAMSv0";
    public static final String MEDIA_STREAM_ID_A0 = "ARDAMSa0";
    private static final String VP8_CODEC = "VP8";
    private static final String VP9_CODEC = "VP9";
    private static final String OPUS_CODEC = "opus";

    private static final String GOOG_ECHO_CANCELLATION = "googEchoCancellation";
    private static final String GOOG_HIGHPASS_FILTER = "googHighpassFilter";
    private static final String GOOG_AUTO_GAIN_CONTROL = "googAutoGainControl";
    private static final String GOOG_NOISE_SUPPRESSION = "googNoiseSuppression";
    private static final String LEVEL_CONTROL = "levelControl";

    private static final String INTEL_VP8_FIELD_TRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String FLEXFEC_FIELD_TRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String H264_HIGH_PROFILE_FIELD_TRIAL = "WebRTC-H264HighProfile/Enabled/";
    private static final String VIDEO_FRAME_EMIT_FIELD_TRIAL = "VideoFrameEmit/Enabled/";
    private static final String DTLS_SRTP_KEY_AGREEMENT = "DtlsSrtpKeyAgreement";

    private static final String MINIMIZE_RESAMPLING_FIELD_TRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final String TAG = "PCRTCClient";

    /**
     * Set to true by createOffer and to false by createAnswer. It decides whether an incoming
     * "answer" or "offer" is accepted, which branch onSetSuccess takes, and whether the connect
     * check ends the session or only reports an error.
     */
    public boolean initiator;
    public String remoteId;
    public long lastEventTime;
    public boolean audience;
    public boolean videoMuted;
    public AVEngineKit.CallSession callSession;
    RendererCommon.ScalingType scalingType;
    SurfaceViewRenderer renderer;
    ViewGroup renderContainer;

    private ExecutorService executor;
    private PeerConnection peerConnection;
    private final SdpObserverImpl sdpObserver = new SdpObserverImpl();
    private final PeerObserver peerObserver = new PeerObserver();
    private PeerConnectionEvents events;
    private boolean errorReported;

    /**
     * Volatile because setState and connect write it from callers' threads, while executor tasks
     * and timer checks read it. Only Connected or Connecting lets handleSignalingMessage apply
     * messages instead of queuing them.
     */
    public volatile AVEngineKit.CallState state;
    /**
     * Join timestamp in milliseconds, used to work out how much of the 60 second window is left.
     * Zero means setJoinTime arms no timer.
     */
    public volatile long joinTime;

    /**
     * The first locally created SDP after H264 preference is applied. Once it is set, any further
     * onCreateSuccess is reported as an error.
     */
    private SessionDescription localDescription;
    /**
     * Holds signaling messages of every type, not only candidates, that arrive before connecting.
     * Offers and answers are inserted at index 0 so they are replayed before any candidates.
     */
    private List<JSONObject> queuedRemoteCandidates = new ArrayList<>();
    /**
     * There is only one timer at a time: connect, scheduleTimeout and setJoinTime each cancel the
     * previous one, and reaching Connected or releasing resources cancels it.
     */
    private Timer timeoutTimer;

    VideoTrack remoteVideoTrack;

    /**
     * peerConnection starts out null, so every negotiation method is a no-op until
     * setPeerConnection is called.
     */
    public PeerConnectionClient(String remoteId, PeerConnectionEvents events, ExecutorService executor, AVEngineKit.CallSession callSession) {
        this.remoteId = remoteId;
        this.events = events;
        this.executor = executor;
        this.callSession = callSession;
    }

    /**
     * Replays queued messages through handleSignalingMessage. When it reaches an offer or answer,
     * it removes that message and returns at once, so the iterator is never advanced after the
     * removal. The remaining candidates wait for a later drain, which comes after the description
     * is set. Example: a queue of [offer, c1, c2] first handles the offer and leaves [c1, c2]; a
     * later drain applies c1 and c2 and then clears the list.
     */
    private void drainRemoteCandidates() {
        if (queuedRemoteCandidates != null) {
            Log.d(TAG, "Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (JSONObject jsonObject : queuedRemoteCandidates) {
                String type = jsonObject.optString("type");
                handleSignalingMessage(jsonObject);
                if (type.equals("answer") || type.equals("offer")) {
                    queuedRemoteCandidates.remove(jsonObject);
                    return;
                }
            }
            // Reached only when no offer or answer was in the queue, so every queued message has
            // already been handed on.
            queuedRemoteCandidates.clear();
        }
    }

    /**
     * A failure in close() is printed and release carries on, so the timer is still cancelled and
     * the listener still dropped.
     */
    private void releaseResources() {
        if (peerConnection != null) {
            try {
                peerConnection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Closing peer connection done.");
            // The listener is told about the closed connection before both references are nulled.
            // After this, callbacks that test events for null stop reporting.
            events.onPeerConnectionClosed(peerConnection);
            peerConnection = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        events = null;
    }

    public SdpObserverImpl getSdpObserver() {
        return sdpObserver;
    }

    /**
     * Switching to Connecting first means the drain below, and any later messages, are applied
     * directly instead of being queued again.
     */
    public void connect() {
        state = AVEngineKit.CallState.Connecting;
        drainRemoteCandidates();

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // This replaces any timeout armed by setState(Outgoing) or setJoinTime with a check that
        // fires 10 ms later.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check runs on the executor so it sees state in the same order as the other
                // negotiation tasks. It acts only if state has moved away from Connected,
                // Connecting and Idle within those 10 ms.
                executor.submit(() -> {
                    if (peerConnection == null) {
                        return;
                    }

                    if (state == AVEngineKit.CallState.Idle) {
                        return;
                    }

                    if (state != AVEngineKit.CallState.Connected && state != AVEngineKit.CallState.Connecting) {
                        if (initiator) {
                            // The initiator ends the engine's current session as a whole with
                            // MediaError, while an answerer only raises ConnectingTimeout through
                            // reportError.
                            AVEngineKit.Instance().getCurrentSession().endCall(AVEngineKit.CallEndReason.MediaError);
                        } else {
                            reportError("ConnectingTimeout");
                        }
                    }
                });
            }
        }, 10);

    }


    public PeerObserver getPeerObserver() {
        return peerObserver;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    /**
     * Must be called before createOffer, createAnswer or setRemoteDescription, since each of them
     * does nothing while the connection is null.
     */
    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public void close() {
        releaseResources();
    }

    /**
     * Runs on the caller's thread, not the executor. The generated answer arrives later in
     * sdpObserver.onCreateSuccess.
     */
    public void createAnswer(MediaConstraints sdpMediaConstraints) {
        if (peerConnection != null && !errorReported) {
            Log.d(TAG, "PC create ANSWER");
            initiator = false;
            peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
        }
    }

    /**
     * Deferred to the executor. The candidate is dropped if the connection has been released or an
     * error has already been reported.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && !errorReported) {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    /**
     * Rewrites the remote SDP before applying it: ISAC can be preferred on audio, H264 on video,
     * and the opus start bitrate is set only when the value is above zero. The result comes back
     * through sdpObserver. handleSignalingMessage always passes useISAC=false and preferH264=true.
     */
    public void setRemoteDescription(SessionDescription sdp, boolean useISAC, boolean preferH264, int audioStartBitrate) {
        if (peerConnection != null && !errorReported) {
            String sdpDescription = sdp.description;
            if (useISAC) {
                sdpDescription = AVEngineKit.preferCodec(sdpDescription, ISAC_CODEC, true);
            }
            if (preferH264) {
                sdpDescription = AVEngineKit.preferCodec(sdpDescription, H264_CODEC, false);
            }
            if (audioStartBitrate > 0) {
                sdpDescription = AVEngineKit.setStartBitrate(OPUS_CODEC, false, sdpDescription, audioStartBitrate);
            }
            Log.d(TAG, "Set remote SDP.");
            SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
            peerConnection.setRemoteDescription(sdpObserver, sdpRemote);
        }
    }

    public void createOffer(MediaConstraints sdpMediaConstraints) {
        if (peerConnection != null && !errorReported) {
            Log.d(TAG, "PC Create OFFER");
            initiator = true;
            peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
        }
    }

    /**
     * Queued messages are applied first so that earlier additions land before these removals.
     */
    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(() -> {
            if (peerConnection == null || errorReported) {
                return;
            }
            // Drain the queued remote candidates if there is any so that
            // they are processed in the proper order.
            drainRemoteCandidates();
            peerConnection.removeIceCandidates(candidates);
        });
    }

    /**
     * Logs at once but delivers on the executor, and only once. If events is already null after
     * close, nothing is delivered and errorReported stays false. Once it is true, negotiation
     * methods and most callbacks turn into no-ops.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + remoteId + " " + errorMessage);
        executor.execute(() -> {
            if (!errorReported) {
                if (events != null) {
                    events.onError(remoteId, errorMessage);
                    errorReported = true;
                }
            }
        });
    }


    /**
     * Maps the JSON keys id, label and candidate to WebRTC's sdpMid, sdpMLineIndex and sdp. A
     * missing key throws JSONException, which handleSignalingMessage catches and prints.
     */
    IceCandidate toIceCandidate(JSONObject candidateObject) throws JSONException {
        return new IceCandidate(candidateObject.getString("id"), candidateObject.getInt("label"), candidateObject.getString("candidate"));
    }


    /**
     * A one-shot timer that fires after timeout milliseconds. When it fires, it reports an error
     * only if state is not Idle, Connected or Connecting.
     */
    private void scheduleTimeout(long timeout) {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        this.timeoutTimer = new Timer();
        Log.d(TAG, "setTimeout: " + timeout);
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.submit(() -> {
                    Log.d(TAG, "check timeout " + state);

                    if (state == AVEngineKit.CallState.Idle) {
                        return;
                    }

                    if (state != AVEngineKit.CallState.Connected && state != AVEngineKit.CallState.Connecting) {
                        reportError("Timeout, current pcc state is: " + state);
                    }
                });
            }
        }, timeout);
    }

    /**
     * Listener for this client's results. Most calls from this class come from executor tasks, but
     * onPeerConnectionClosed runs on whichever thread calls close().
     */
    public interface PeerConnectionEvents {
        void onReady();

        void onLocalDescription(PeerConnection pcs, final SessionDescription sdp);

        void onIceCandidate2(PeerConnection pcs, IceCandidate candidate);

        void onIceCandidatesRemoved2(PeerConnection pcs, IceCandidate[] candidates);

        void onPeerConnectionCreated(PeerConnection pcs);

        void onPeerConnectionClosed(PeerConnection pcs);

        void onStatsReport(PeerConnection pcs, StatsReport[] reports);

        void onConnected(PeerConnection pcs, String remoteId);

        void onAddRemoteVideoTrack(PeerConnection conn, VideoTrack track);

        void onRemoteVideoTrackEnded(VideoTrack track);

        void onVideoMuteChanged(boolean muted);

        void onRemoveRemoteVideoTrack(PeerConnection conn, VideoTrack track);

        // Callback fired once error happened.
        void onError(String remoteId, final String description);
    }

    /**
     * Immutable call settings. In this class, only audioStartBitrate is read, and it is used when
     * remote SDP is applied.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;

        public final int videoWidth, videoHeight, videoFps, maxVideoBitrate;
        public final String videoCodec;

        public final boolean videoCodecHwAcceleration;
        public final boolean captureToTexture;

        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAec;
        public final boolean disableBuiltInAgc;
        public final boolean disableBuiltInNs;
        public final boolean enableLevelControl;
        public final boolean disableWebRtcAgcAndHpf;
        private final DataChannelParameters dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean captureToTexture, boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                        boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean enableLevelControl, boolean disableWebRtcAGCAndHPF) {
            // This overload leaves the data channel parameters null.
            this(videoCallEnabled, loopback, videoWidth, videoHeight, videoFps, videoMaxBitrate, videoCodec, captureToTexture, videoCodecHwAcceleration,
                    audioStartBitrate, audioCodec, noAudioProcessing, aecDump, useOpenSLES, disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, enableLevelControl, disableWebRtcAGCAndHPF, null);
        }

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean captureToTexture, boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                        boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean enableLevelControl, boolean disableWebRtcAGCAndHPF, DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.maxVideoBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.captureToTexture = captureToTexture;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            // built-in AEC/AGC/NS and WebRTC AGC/HPF are always disabled, whatever is passed
            this.disableBuiltInAec = true;
            this.disableBuiltInAgc = true;
            this.disableBuiltInNs = true;
            this.enableLevelControl = enableLevelControl;
            this.disableWebRtcAgcAndHpf = true;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    /**
     * Immutable holder for data channel settings.
     */
    static class DataChannelParameters {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /**
     * The renderer is first taken off its current parent, because an Android View can have only
     * one parent and addView would otherwise throw. It then fills the new container. The container
     * and scaling type are stored even when the renderer or container is null.
     */
    public void setRenderContainer(ViewGroup container, RendererCommon.ScalingType scalingType) {
        if (renderer != null && renderer.getParent() != null) {
            ViewGroup viewParent = (ViewGroup) renderer.getParent();
            viewParent.removeView(renderer);
        }

        if (container != null && renderer != null) {
            renderer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(renderer);
        }

        renderContainer = container;
        this.scalingType = scalingType;
    }

    /**
     * Example: before connect, a candidate c1 and then an offer arrive, giving the queue [offer,
     * c1]. Once connected, the offer is applied and the candidate follows on the next drain. Each
     * message is dispatched by its "type"; unknown types are ignored and JSON errors are printed,
     * and the message is then dropped.
     */
    public void handleSignalingMessage(JSONObject message) {
        String type = message.optString("type");
        if (this.state != AVEngineKit.CallState.Connected && this.state != AVEngineKit.CallState.Connecting) {
            if (type.equals("answer") || type.equals("offer")) {
                // Offers and answers must be applied before candidates, so they jump ahead of
                // everything already queued.
                queuedRemoteCandidates.add(0, message);
            } else {
                queuedRemoteCandidates.add(message);
            }
            return;
        }

        try {
            if (type.equals("candidate")) {
                addRemoteIceCandidate(toIceCandidate(message));
            } else if (type.equals("remove-candidates")) {
                JSONArray candidateArray = message.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[candidateArray.length()];
                for (int i = 0; i < candidateArray.length(); ++i) {
                    candidates[i] = toIceCandidate(candidateArray.getJSONObject(i));
                }
                removeRemoteIceCandidates(candidates);
            } else if (type.equals("answer")) {
                // An answer is applied only by the side that made the offer, and an offer only by
                // the answering side.
                if (initiator) {
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), message.getString("sdp"));
                    setRemoteDescription(sdp, false, true, callSession.peerConnectionParameters.audioStartBitrate);
                }
            } else if (type.equals("offer")) {
                if (!initiator) {
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), message.getString("sdp"));
                    setRemoteDescription(sdp, false, true, callSession.peerConnectionParameters.audioStartBitrate);
                    // The answer is requested right after the remote description is submitted.
                    // onSetSuccess then sends it once the local description is set.
                    createAnswer(callSession.sdpMediaConstraints);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by onIceConnectionChange with Connected, which cancels the pending timeout.
     */
    public void setState(AVEngineKit.CallState newState) {
        this.state = newState;
        Log.d(TAG, "set state: " + this.state);
        if (newState == AVEngineKit.CallState.Outgoing) {
            long now = System.currentTimeMillis();
            // Remaining time is 60 s minus the time since joining, corrected by the server clock
            // delta. Example: joinTime 100000, now 120000 and a delta of 5000 give 60000 − 25000 =
            // 35000 ms.
            long timeout = 60000L - (now - this.joinTime + ChatManager.Instance().getServerDeltaTime());
            // An already expired window falls back to a full 60000 ms instead of firing at once.
            if (timeout <= 0) {
                timeout = 60000L;
            }
            Log.d(TAG, "setState outgoing: " + now + " " + this.joinTime + " " + ChatManager.Instance().getServerDeltaTime());
            scheduleTimeout(timeout);
        } else if (newState == AVEngineKit.CallState.Connected) {
            Log.d(TAG, "setState connected, cancel waitTimer");
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
        }
    }

    /**
     * A value of 0 is stored but arms no timer. Any other value replaces the current timer with
     * the remaining part of the 60 s window, worked out as in setState.
     */
    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;

        if (joinTime == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long timeout = 60000L - (now - this.joinTime + ChatManager.Instance().getServerDeltaTime());
        if (timeout <= 0) {
            timeout = 60000L;
        }
        Log.d(TAG, "setJoinTime: " + now + " " + this.joinTime + " " + ChatManager.Instance().getServerDeltaTime());
        scheduleTimeout(timeout);

    }

    /**
     * One observer serves both the create and set results, for the local description as well as
     * the remote one.
     */
    private class SdpObserverImpl implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Only one local description may be created for each client.
            if (localDescription != null) {
                reportError("Multiple SDP create.");
                return;
            }
            String sdpDescription = origSdp.description;
            // Local SDP always prefers H264 for video before it is stored and applied.
            sdpDescription = AVEngineKit.preferCodec(sdpDescription, H264_CODEC, false);

            final SessionDescription sdp = new SessionDescription(origSdp.type, sdpDescription);
            localDescription = sdp;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null && !errorReported) {
                        Log.d(TAG, "Set local SDP from " + sdp.type);
                        peerConnection.setLocalDescription(sdpObserver, sdp);
                    }
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null || errorReported) {
                        return;
                    }
                    if (initiator) {
                        // For offering peer connection we first create offer and set
                        // local SDP, then after receiving answer set remote SDP.
                        if (peerConnection.getRemoteDescription() == null) {
                            // We've just set our local SDP so time to send it.
                            Log.d(TAG, "Local SDP set succesfully");
                            events.onLocalDescription(peerConnection, localDescription);
                        } else {
                            // We've just set remote description, so drain remote
                            // and send local ICE candidates.
                            Log.d(TAG, "Remote SDP set succesfully");
                            drainRemoteCandidates();
                        }
                    } else {
                        // For answering peer connection we set remote SDP and then
                        // create answer and set local SDP.
                        if (peerConnection.getLocalDescription() != null) {
                            // We've just set our local SDP so time to send it, drain
                            // remote and send local ICE candidates.
                            Log.d(TAG, "Local SDP set succesfully");
                            events.onLocalDescription(peerConnection, localDescription);

                            drainRemoteCandidates();
                        } else {
                            // We've just set remote SDP - do nothing for now -
                            // answer will be created soon.
                            Log.d(TAG, "Remote SDP set succesfully");
                        }
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Both failure paths go through reportError, which stops further negotiation once the
            // error has been delivered.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }


    /**
     * WebRTC connection callbacks. Those that change state or report outward are posted to the
     * executor, and the log-only ones run inline.
     */
    class PeerObserver implements PeerConnection.Observer {
        private PeerObserver() {
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            executor.execute(() -> {
                if (peerConnection == null || errorReported) {
                    return;
                }
                if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                    reportError("Weird-looking stream: " + stream);
                    return;
                }
                if (stream.videoTracks.size() == 1) {
                    remoteVideoTrack = stream.videoTracks.get(0);
                    remoteVideoTrack.setEnabled(true);
                    events.onAddRemoteVideoTrack(peerConnection, remoteVideoTrack);
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(() -> {
                if (events != null) {
                    events.onRemoveRemoteVideoTrack(peerConnection, remoteVideoTrack);
                }
                remoteVideoTrack = null;
            });
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            Log.d(TAG, "New Data channel " + dc.label());
        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                if (events == null) {
                    return;
                }
                Log.d(TAG, "IceConnectionState: " + newState);
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    setState(AVEngineKit.CallState.Connected);
                    events.onConnected(peerConnection, remoteId);

                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    Log.e(TAG, "ICE connection disconnect.");
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    Log.e(TAG, "ICE connection failed.");
                    callSession.endCall(remoteId, AVEngineKit.CallEndReason.MediaError);
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Log.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(() -> {
                if (events != null) {
                    events.onIceCandidate2(peerConnection, candidate);
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> {
                if (events != null) {
                    events.onIceCandidatesRemoved2(peerConnection, candidates);
                }
            });
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

        }
    }

    /**
     * Reports the remote audio level only while the session is Connected and has a callback. If no
     * level is found, it reports 0.
     */
    final StatsObserver statsObserver = new StatsObserver() {
        @Override
        public void onComplete(StatsReport[] statsReports) {
            AVEngineKit.CallSession session = callSession;
            if (session != null && session.state == AVEngineKit.CallState.Connected && session.callback != null
                    && statsReports != null && statsReports.length > 0) {
                int audioLevel = 0;
                boolean found = false;
                // Scans from the last report to the first and stops at the first ssrc report that
                // carries audioOutputLevel.
                for (int i = statsReports.length - 1; i >= 0; i--) {
                    StatsReport report = statsReports[i];
                    if (!"ssrc".equals(report.type)) {
                        continue;
                    }
                    for (StatsReport.Value value : report.values) {
                        if ("audioOutputLevel".equals(value.name)) {
                            //yes, audioOutputLevel is the audio level for remote
                            audioLevel = Integer.parseInt(value.value);
                            found = true;
                            break;
                        } else if ("mediaType".equals(value.name) && "video".equals(value.value)) {
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                callSession.callback.didReportAudioVolume(remoteId, audioLevel);
            }
        }
    };
}
