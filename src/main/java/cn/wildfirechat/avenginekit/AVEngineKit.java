package cn.wildfirechat.avenginekit;

import org.webrtc.MediaConstraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The call engine: the call under way, its states and end reasons, and the SDP rewriting that
 * peer connections use.
 */
public class AVEngineKit {
    private static final AVEngineKit INSTANCE = new AVEngineKit();

    /**
     * Written by each CallSession constructor, possibly from another thread, so reads see the
     * latest session.
     */
    private volatile CallSession currentSession;

    public static AVEngineKit Instance() {
        return INSTANCE;
    }

    public CallSession getCurrentSession() {
        return currentSession;
    }

    public enum CallState {
        Idle,
        Outgoing,
        Connecting,
        Connected
    }

    /**
     * Sent as its ordinal, so new reasons go at the end.
     */
    public enum CallEndReason {
        UnKnown,
        MediaError;

        public static CallEndReason reason(int reason) {
            CallEndReason[] reasons = values();
            // An out-of-range ordinal gives UnKnown rather than throwing: for example reason(-1)
            // and reason(5) both give UnKnown.
            return reason >= 0 && reason < reasons.length ? reasons[reason] : UnKnown;
        }
    }

    public interface CallSessionCallback {
        void didCallEndWithReason(CallEndReason reason);

        void didParticipantLeft(String userId, CallEndReason reason);

        void didReportAudioVolume(String userId, int volume);
    }

    /**
     * One call; the session made last is the call under way.
     */
    public static class CallSession {
        public volatile CallState state = CallState.Idle;
        public CallSessionCallback callback;
        public PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
        public MediaConstraints sdpMediaConstraints;

        public CallSession(CallSessionCallback callback, PeerConnectionClient.PeerConnectionParameters peerConnectionParameters, MediaConstraints sdpMediaConstraints) {
            this.callback = callback;
            this.peerConnectionParameters = peerConnectionParameters;
            this.sdpMediaConstraints = sdpMediaConstraints;
            // A new session replaces the current one whether or not the previous call has ended.
            INSTANCE.currentSession = this;
        }

        public void endCall(CallEndReason reason) {
            // The state is reset before the callback runs, so didCallEndWithReason already sees
            // Idle.
            state = CallState.Idle;
            callback.didCallEndWithReason(reason);
        }

        public void endCall(String userId, CallEndReason reason) {
            // A participant leaving does not change the session's state.
            callback.didParticipantLeft(userId, reason);
        }

        /**
         * Asks the client's connection for stats; its audio level reaches didReportAudioVolume.
         */
        public void getStats(PeerConnectionClient client) {
            client.getPeerConnection().getStats(client.statsObserver, null);
        }
    }

    /** Matches the codec's a=rtpmap lines; group 1 is the payload type. */
    private static Pattern rtpmap(String codec) {
        // The codec name is used as a regex fragment as given. For "opus", "a=rtpmap:111
        // opus/48000/2" matches with group 1 "111".
        return Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+$");
    }

    /**
     * Moves the codec's payload types to the front of the audio or video m-line.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        List<String> codecTypes = new ArrayList<>();
        Pattern rtpmap = rtpmap(codec);
        for (int i = 0; i < lines.length; i++) {
            // Only the first m-line of the requested kind is used, but rtpmap lines are matched in
            // every section of the SDP.
            if (mLineIndex < 0 && lines[i].startsWith(isAudio ? "m=audio " : "m=video ")) {
                mLineIndex = i;
            }
            Matcher matcher = rtpmap.matcher(lines[i]);
            if (matcher.matches()) {
                codecTypes.add(matcher.group(1));
            }
        }
        // With no such m-line or no matching rtpmap, the input comes back unchanged, with no
        // trailing CRLF added.
        if (mLineIndex < 0 || codecTypes.isEmpty()) {
            return sdp;
        }
        // "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98": the payload types follow the first three parts.
        List<String> parts = new ArrayList<>(Arrays.asList(lines[mLineIndex].split(" ")));
        // subList is a view, so removing and adding here rewrites parts. With codec types [98],
        // "96 97 98" becomes "98 96 97".
        List<String> payloadTypes = parts.subList(3, parts.size());
        // Codec types keep their SDP order and are put first even if they were missing from the
        // m-line.
        payloadTypes.removeAll(codecTypes);
        payloadTypes.addAll(0, codecTypes);
        lines[mLineIndex] = String.join(" ", parts);
        // The result always ends in CRLF, even if the input did not.
        return String.join("\r\n", lines) + "\r\n";
    }

    /**
     * Adds the start bitrate to the codec's a=fmtp line, or writes that line after its rtpmap:
     * x-google-start-bitrate in kbps for video, maxaveragebitrate in bps for audio.
     */
    public static String setStartBitrate(String codec, boolean isVideoCodec, String sdp, int bitrateKbps) {
        String[] lines = sdp.split("\r\n");
        int rtpmapIndex = -1;
        String codecType = null;
        Pattern rtpmap = rtpmap(codec);
        // Only the first matching rtpmap is used.
        for (int i = 0; i < lines.length && codecType == null; i++) {
            Matcher matcher = rtpmap.matcher(lines[i]);
            if (matcher.matches()) {
                rtpmapIndex = i;
                codecType = matcher.group(1);
            }
        }
        if (codecType == null) {
            return sdp;
        }
        // Audio takes bits per second: 32 kbps gives maxaveragebitrate=32000. The int product
        // overflows above 2,147,483 kbps.
        String param = isVideoCodec ? "x-google-start-bitrate=" + bitrateKbps : "maxaveragebitrate=" + (bitrateKbps * 1000);
        boolean updated = false;
        for (int i = 0; i < lines.length && !updated; i++) {
            if (lines[i].startsWith("a=fmtp:" + codecType + " ")) {
                // Only the first a=fmtp line for this payload type is extended.
                lines[i] += "; " + param;
                updated = true;
            }
        }
        if (!updated) {
            // The new line goes into the rtpmap's element, so the join places it straight after
            // that rtpmap.
            lines[rtpmapIndex] += "\r\na=fmtp:" + codecType + " " + param;
        }
        return String.join("\r\n", lines) + "\r\n";
    }
}
