/*
 * Runs a call between two in-process devices under Robolectric. Each Device owns a
 * PeerConnectionClient on its own single-thread executor, a StandInPeerConnection built from that
 * client's observer, and a CallSession. Every local description and ICE candidate is sent as JSON
 * straight into the other device's handleSignalingMessage. The run then drives the clients by hand
 * through an offer, connects, bad candidates, renderer containers, stats, ICE failure, timed
 * states and close, and prints what the callbacks and connections report. settle() follows each
 * step so that the client executors have drained before anything is read.
 */
package cn.wildfirechat.avenginekit;

import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StandInPeerConnection;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * Plays the app on two devices: alice offers and bob answers, each client on a stand-in peer
 * connection, and the example carries their signalling JSON between them.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerConnectionExample {
    /**
     * Every Device's CallSession is built with this one parameter set, so all devices run with
     * identical settings.
     */
    private static final PeerConnectionClient.PeerConnectionParameters PARAMETERS = new PeerConnectionClient.PeerConnectionParameters(true, false, 1280, 720, 30, 1700, "H264",
            false, true, 32, "opus", false, false, false, false, false, false, false, false);

    /** The app's part on one device: it prints what the client reports and sends its signalling to the peer. */
    private static class Device implements PeerConnectionClient.PeerConnectionEvents, AVEngineKit.CallSessionCallback {
        final String name;
        /**
         * There is one thread per device, so each client's queued work for that device runs in
         * submission order, and settle() relies on that order to wait for it.
         */
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Field initialisers run before the constructor body, so the session already exists when
         * the client is built with it. The CallSession constructor also makes itself the engine's
         * current session, so whichever Device was built last holds AVEngineKit's current session.
         */
        final AVEngineKit.CallSession session = new AVEngineKit.CallSession(this, PARAMETERS, new MediaConstraints());
        final PeerConnectionClient client;
        final StandInPeerConnection connection;
        /**
         * This is set only after both devices exist. send() dereferences it, so it must be wired
         * before any signalling starts.
         */
        Device peer;

        Device(String name, String remoteId) {
            this.name = name;
            // The client is built first because the connection needs the client's observer.
            // setPeerConnection then hands that connection to the client, so events the connection
            // raises come back into this client.
            client = new PeerConnectionClient(remoteId, this, executor, session);
            connection = new StandInPeerConnection(client.getPeerObserver());
            client.setPeerConnection(connection);
        }

        void say(String what) {
            System.out.println(name + ": " + what);
        }

        /**
         * The message is logged in a short form and then handed directly to the peer's client. The
         * hand-off runs on whichever thread raised the callback.
         */
        void send(JSONObject message) {
            String sdp = message.optString("sdp");
            // When the message has no sdp key, optString yields nothing and the message prints in
            // full. A description instead prints as its type plus a line count: "v=0\r\no=-
            // 1\r\ns=-\r\n" counts 3 lines, because split drops the trailing empty piece.
            say("sends " + (sdp.isEmpty() ? message : "{\"type\":\"" + message.optString("type") + "\",\"sdp\":(" + sdp.split("\r\n").length + " lines)}"));
            peer.client.handleSignalingMessage(message);
        }

        @Override
        public void onLocalDescription(PeerConnection pcs, SessionDescription sdp) {
            // JSONObject.put declares a checked JSONException, so it is rethrown unchecked.
            // canonicalForm gives the lower-case type, such as offer or answer.
            try {
                send(new JSONObject().put("type", sdp.type.canonicalForm()).put("sdp", sdp.description));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onIceCandidate2(PeerConnection pcs, IceCandidate candidate) {
            try {
                // The keys id, label and candidate carry sdpMid, sdpMLineIndex and the candidate
                // line; the hand-built candidates in run() use the same keys.
                send(new JSONObject().put("type", "candidate").put("id", candidate.sdpMid).put("label", candidate.sdpMLineIndex).put("candidate", candidate.sdp));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onConnected(PeerConnection pcs, String remoteId) {
            say("connected to " + remoteId + ", state " + client.state);
        }

        @Override
        public void onAddRemoteVideoTrack(PeerConnection conn, VideoTrack track) {
            say("remote video track " + track.id() + ", enabled " + track.enabled());
        }

        @Override
        public void onRemoveRemoteVideoTrack(PeerConnection conn, VideoTrack track) {
            say("remote video track removed: " + (track == null ? null : track.id()));
        }

        @Override
        public void onPeerConnectionClosed(PeerConnection pcs) {
            say("peer connection closed");
        }

        @Override
        public void onError(String remoteId, String description) {
            say("error with " + remoteId + ": " + description);
        }

        @Override
        public void didCallEndWithReason(AVEngineKit.CallEndReason reason) {
            // When the end comes through CallSession.endCall, the state read here is already Idle,
            // because endCall sets it before calling back.
            say("call ended: " + reason + ", session " + session.state);
        }

        @Override
        public void didParticipantLeft(String userId, AVEngineKit.CallEndReason reason) {
            say(userId + " left: " + reason);
        }

        @Override
        public void didReportAudioVolume(String userId, int volume) {
            say("audio level of " + userId + ": " + volume);
        }

        /**
         * These callbacks are left empty, so their events print nothing in this run.
         */
        @Override
        public void onReady() {
        }

        @Override
        public void onIceCandidatesRemoved2(PeerConnection pcs, IceCandidate[] candidates) {
        }

        @Override
        public void onPeerConnectionCreated(PeerConnection pcs) {
        }

        @Override
        public void onStatsReport(PeerConnection pcs, StatsReport[] reports) {
        }

        @Override
        public void onRemoteVideoTrackEnded(VideoTrack track) {
        }

        @Override
        public void onVideoMuteChanged(boolean muted) {
        }

        /** Waits until this device's client has done what it was given. */
        void settle() throws Exception {
            // Each get() blocks until every task queued on this device's executor before it has
            // run. Ten rounds with 20 ms sleeps, at least 200 ms in all, let tasks that queue
            // further work, or callbacks arriving from other threads, drain as well.
            for (int i = 0; i < 10; i++) {
                executor.submit(() -> { }).get();
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void run() throws Exception {
        // Each device names the other as its remote id and holds it as peer, so whatever one sends
        // reaches the other's client.
        Device alice = new Device("alice", "bob");
        Device bob = new Device("bob", "alice");
        alice.peer = bob;
        bob.peer = alice;

        System.out.println("\n-- signalling: alice offers before bob has connected");
        // The offer is created before either client has connected, and the next line prints the
        // answerer's remote description at that point.
        alice.client.createOffer(new MediaConstraints());
        alice.settle();
        bob.say("remote description before connect: " + bob.connection.getRemoteDescription());
        alice.client.connect();
        bob.client.connect();
        // Settling the answerer, then the offerer, then the answerer again drains each round of
        // messages that one client passes to the other.
        bob.settle();
        alice.settle();
        bob.settle();
        alice.say("local video m-line: " + mLine(alice.connection.getLocalDescription()));
        alice.say("remote opus line: " + fmtp(alice.connection.getRemoteDescription()));
        bob.say("candidates applied: " + bob.connection.candidates.size());

        System.out.println("\n-- A mistake the code checks: a candidate without \"label\" is dropped");
        // This candidate has id and candidate but no label. The remove-candidates message next
        // wraps one fully keyed candidate in a JSONArray under candidates.
        alice.client.handleSignalingMessage(new JSONObject().put("type", "candidate").put("id", "0").put("candidate", "candidate:2 1 udp 1 127.0.0.1 10 typ host"));
        alice.client.handleSignalingMessage(new JSONObject().put("type", "remove-candidates").put("candidates",
                new org.json.JSONArray().put(new JSONObject().put("id", "0").put("label", 0).put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"))));
        alice.settle();
        alice.say("candidates applied: " + alice.connection.candidates.size() + ", removed: " + alice.connection.removedCandidates.size());

        System.out.println("\n-- remote video: bob's renderer moves into a container");
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(RuntimeEnvironment.getApplication());
        bob.client.renderer = renderer;
        FrameLayout small = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout large = new FrameLayout(RuntimeEnvironment.getApplication());
        // The renderer is attached to the small container first and the large one second. The
        // print then checks that it ends up under large, counts small's children and checks the
        // width parameter.
        bob.client.setRenderContainer(small, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        bob.client.setRenderContainer(large, RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        bob.say("renderer in the large container: " + (renderer.getParent() == large) + ", small has " + small.getChildCount()
                + " children, width MATCH_PARENT: " + (renderer.getLayoutParams().width == FrameLayout.LayoutParams.MATCH_PARENT));

        System.out.println("\n-- remote audio level");
        // The state is set by hand before the stats request, and the connection's audio output
        // level is given 42. getStats asks the client's connection for stats through the client's
        // statsObserver, and the audio level reaches didReportAudioVolume.
        alice.session.state = AVEngineKit.CallState.Connected;
        alice.connection.audioOutputLevel = 42;
        alice.session.getStats(alice.client);

        System.out.println("\n-- connection state: the network fails under bob");
        // ICE FAILED is raised through the client's own observer, just as the connection would
        // raise it, with no network involved.
        bob.client.getPeerObserver().onIceConnectionChange(PeerConnection.IceConnectionState.FAILED);
        bob.settle();
        // Building this device makes its session the engine's current one, replacing the
        // answerer's.
        Device carol = new Device("carol", "dave");
        // The join time is placed 59,950 ms in the past. After the 200 ms sleep below, more than
        // 60,000 ms have passed since it, and settle() then waits for whatever the client queued.
        carol.client.setJoinTime(System.currentTimeMillis() - 59_950);
        carol.client.setState(AVEngineKit.CallState.Outgoing);
        Thread.sleep(200);
        carol.settle();
        Device erin = new Device("erin", "frank");
        // This client is marked as initiator before connect. Its state is written directly after
        // connect, rather than through setState as the third device's is.
        erin.client.initiator = true;
        erin.client.connect();
        erin.client.state = AVEngineKit.CallState.Outgoing;
        Thread.sleep(200);
        erin.settle();

        System.out.println("\n-- close: alice hangs up");
        // close is called twice in a row, and then an ICE CONNECTED event is raised on the closed
        // client. The print that follows reports whether the connection was closed.
        alice.client.close();
        alice.client.close();
        alice.client.getPeerObserver().onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED);
        alice.settle();
        alice.say("engine closed: " + alice.connection.closed + ", later callbacks ignored");
        bob.client.close();
        bob.settle();
    }

    /**
     * The split happens before the video m-line, which the lookahead keeps at the start of the
     * second piece, and then the first line of that piece is taken. For example, "m=audio 9 X
     * 111\r\nm=video 9 X 96 97\r\na=mid:1" gives "m=video 9 X 96 97". With no video m-line, index
     * [1] throws.
     */
    private static String mLine(SessionDescription sdp) {
        return sdp.description.split("\r\n(?=m=video)")[1].split("\r\n")[0];
    }

    /**
     * This returns the line that begins at the first "a=fmtp:111". If there is none, indexOf gives
     * -1 and substring throws.
     */
    private static String fmtp(SessionDescription sdp) {
        return sdp.description.substring(sdp.description.indexOf("a=fmtp:111")).split("\r\n")[0];
    }
}
