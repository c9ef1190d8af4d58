/*
 * Exercises PeerConnectionClient against a StandInPeerConnection, with both of its listeners, the
 * per-peer events and the session callback, built by recorder so that every call lands as a string
 * in one shared events list. The client does its work on a single-thread executor, so tests call
 * settle to drain that queue before they assert. The join and connecting timers report from
 * outside that queue, so their tests use awaitEvent, which polls first. setUp builds a fresh
 * session, client and connection for each test, and tearDown closes the client and stops the
 * executor.
 */
package cn.wildfirechat.avenginekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StandInMediaStream;
import org.webrtc.StandInPeerConnection;
import org.webrtc.StandInVideoTrack;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

@RunWith(RobolectricTestRunner.class)
public class PeerConnectionClientTest {
    /**
     * Audio lists 103 before 111 and video lists 96 before 100, so a rewrite that moves the
     * preferred codec first changes the order. For example, preferring opus turns the audio line
     * into "111 103".
     */
    private static final String SDP = "v=0\r\nm=audio 9 RTP/SAVPF 103 111\r\na=rtpmap:103 ISAC/16000\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 RTP/SAVPF 96 100\r\na=rtpmap:96 VP8/90000\r\na=rtpmap:100 H264/90000\r\n";

    /**
     * Synchronized because the executor thread, timer threads and the test thread can all touch
     * the list at once.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * One thread runs queued tasks in submission order, and settle depends on that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private AVEngineKit.CallSession session;
    private PeerConnectionClient client;
    private StandInPeerConnection connection;

    /** Each call on the interface is kept as "name arg1 arg2 ...", leaving out connections. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Each handler returns null, so this proxy serves only interfaces whose recorded methods
        // need no value back.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // A method with no arguments arrives with null args and is recorded by its name alone,
            // as in "onPeerConnectionClosed".
            for (Object arg : args == null ? new Object[0] : args) {
                if (!(arg instanceof PeerConnection)) {
                    // A SessionDescription is reduced to its type, so an event reads
                    // "onLocalDescription OFFER" and not the whole SDP text.
                    call.append(' ').append(arg instanceof SessionDescription ? ((SessionDescription) arg).type : arg);
                }
            }
            events.add(call.toString());
            return null;
        });
    }

    @Before
    public void setUp() {
        PeerConnectionClient.PeerConnectionParameters parameters = new PeerConnectionClient.PeerConnectionParameters(true, false, 1280, 720, 30, 1700, "H264",
                false, true, 32, "opus", false, false, false, false, false, false, false, false);
        // The session gets a recorder as well, so session-level calls such as didCallEndWithReason
        // land in the same events list as the client's.
        session = new AVEngineKit.CallSession(recorder(AVEngineKit.CallSessionCallback.class), parameters, new MediaConstraints());
        // "bob" is the peer id that leads per-peer events, as in "onError bob Timeout, ...".
        client = new PeerConnectionClient("bob", recorder(PeerConnectionClient.PeerConnectionEvents.class), executor, session);
        connection = new StandInPeerConnection(null);
        // The client is handed this connection, so tests can read the descriptions and candidates
        // that the client applies to it.
        client.setPeerConnection(connection);
    }

    @After
    public void tearDown() {
        // Closing here runs even when a test has already closed the client; the close test shows
        // that a repeat close reports nothing more.
        client.close();
        executor.shutdownNow();
    }

    /** Waits until the executor has run what was queued, and what that queued. */
    private void settle() throws Exception {
        // An empty task finishes only after everything queued ahead of it. Five rounds also cover
        // work that queued tasks queue in turn, up to that depth.
        for (int i = 0; i < 5; i++) {
            executor.submit(() -> { }).get();
        }
    }

    /** Waits, 5 s at the most, for a timer to report, then for what it queued. */
    private void awaitEvent() throws Exception {
        // At most 500 polls of 10 ms each, which is the 5 s bound. The loop stops as soon as any
        // event appears.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
        }
        settle();
    }

    private static JSONObject message(String type, String sdp) throws Exception {
        return new JSONObject().put("type", type).put("sdp", sdp);
    }

    private static JSONObject candidate(String sdp) throws Exception {
        return new JSONObject().put("type", "candidate").put("id", "0").put("label", 0).put("candidate", sdp);
    }

    @Test
    public void offererQueuesUntilConnectThenAppliesAnswerAndCandidates() throws Exception {
        client.createOffer(new MediaConstraints());
        settle();
        assertEquals(Collections.singletonList("onLocalDescription OFFER"), events);
        // The connection itself generated this local offer; the check is that H264's 100 now comes
        // first on the video line.
        assertTrue(connection.getLocalDescription().description.contains("m=video 9 UDP/TLS/RTP/SAVPF 100 96 98"));

        // Both messages arrive before connect and are held: the remote description is still null
        // just below.
        client.handleSignalingMessage(candidate("c1"));
        client.handleSignalingMessage(message("answer", SDP));
        assertNull(connection.getRemoteDescription());
        // Once connect has run on the executor, the held answer and candidate are applied.
        client.connect();
        settle();
        // An offer reaching the side that made the offer is ignored, so the remote description
        // stays the earlier answer.
        client.handleSignalingMessage(message("offer", "ignored"));
        settle();
        SessionDescription remote = connection.getRemoteDescription();
        assertEquals(SessionDescription.Type.ANSWER, remote.type);
        // The applied answer is rewritten as well: H264's 100 is moved ahead of VP8's 96, and the
        // opus line gains an fmtp line. The expected 32000 is 32 × 1000, where 32 is the value
        // passed in setUp.
        assertTrue(remote.description.contains("m=video 9 RTP/SAVPF 100 96\r\n"));
        assertTrue(remote.description.contains("a=rtpmap:111 opus/48000/2\r\na=fmtp:111 maxaveragebitrate=32000\r\n"));
        assertEquals(1, connection.candidates.size());
        assertEquals("c1", connection.candidates.get(0).sdp);

        // Removal takes a JSON array of candidate objects in the same form that adds one.
        client.handleSignalingMessage(new JSONObject().put("type", "remove-candidates").put("candidates", new org.json.JSONArray().put(candidate("c1"))));
        client.handleSignalingMessage(new JSONObject().put("type", "candidate").put("id", "0").put("candidate", "no label"));
        settle();
        assertEquals("c1", connection.removedCandidates.get(0).sdp);
        // The candidate without "label" was dropped, so the count stays at 1.
        assertEquals(1, connection.candidates.size());

        // A second createOffer on the same client is refused and reported through onError, not
        // applied.
        client.createOffer(new MediaConstraints());
        settle();
        assertEquals("onError bob Multiple SDP create.", events.get(events.size() - 1));
    }

    @Test
    public void sdpRewritesLeaveAbsentCodecsAndExtendAnExistingFmtpLine() {
        // assertSame shows that when the codec is absent, the very same String comes back and no
        // rebuilt copy is made.
        assertSame(SDP, AVEngineKit.preferCodec(SDP, "AV1", false));
        assertSame(SDP, AVEngineKit.setStartBitrate("AV1", true, SDP, 500));
        assertTrue(AVEngineKit.preferCodec(SDP, "opus", true).contains("m=audio 9 RTP/SAVPF 111 103\r\n"));
        // Payload 100 already has an fmtp line, so the start bitrate is appended to it after "; "
        // and no second line is added.
        String video = AVEngineKit.setStartBitrate("H264", true, SDP + "a=fmtp:100 level=31\r\n", 500);
        assertTrue(video.endsWith("a=rtpmap:100 H264/90000\r\na=fmtp:100 level=31; x-google-start-bitrate=500\r\n"));
    }

    @Test
    public void answererAppliesOfferThenAnswersAndIgnoresAnswers() throws Exception {
        // The answerer connects first. An answer that arrives before any offer is ignored, and the
        // offer that follows is applied and answered.
        client.connect();
        client.handleSignalingMessage(message("answer", SDP));
        settle();
        assertNull(connection.getRemoteDescription());
        client.handleSignalingMessage(message("offer", SDP));
        settle();
        assertEquals(SessionDescription.Type.OFFER, connection.getRemoteDescription().type);
        assertEquals(SessionDescription.Type.ANSWER, connection.getLocalDescription().type);
        assertEquals(Collections.singletonList("onLocalDescription ANSWER"), events);
    }

    @Test
    public void iceStateSetsConnectedOrEndsTheParticipant() throws Exception {
        // A join time of now keeps the join timeout far off, so only the ICE events are reported.
        client.setJoinTime(System.currentTimeMillis());
        client.getPeerObserver().onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED);
        // FAILED after CONNECTED reports the participant as left with MediaError; the asserted
        // state remains Connected.
        client.getPeerObserver().onIceConnectionChange(PeerConnection.IceConnectionState.FAILED);
        settle();
        assertEquals(AVEngineKit.CallState.Connected, client.state);
        assertEquals(List.of("onConnected bob", "didParticipantLeft bob MediaError"), events);
    }

    @Test
    public void joinWindowAndOutgoingStateReportOneTimeout() throws Exception {
        // Setting the join time 59,990 ms in the past makes the join timer due soon, within the 5
        // s that awaitEvent waits.
        client.setJoinTime(System.currentTimeMillis() - 59_990);
        client.setState(AVEngineKit.CallState.Outgoing);
        awaitEvent();
        // Only one timeout is reported, and its text carries the state set on the line before.
        assertEquals(Collections.singletonList("onError bob Timeout, current pcc state is: Outgoing"), events);
    }

    @Test
    public void connectingCheckEndsTheCallOnTheOffererAndReportsOnTheAnswerer() throws Exception {
        // State is set to Outgoing after connect, so the connecting check finds the peer not
        // connected. On the offerer this ends the whole call: the session goes Idle and its
        // callback gets MediaError.
        client.initiator = true;
        client.connect();
        client.state = AVEngineKit.CallState.Outgoing;
        awaitEvent();
        assertEquals(Collections.singletonList("didCallEndWithReason MediaError"), events);
        assertEquals(AVEngineKit.CallState.Idle, session.state);

        events.clear();
        // On the answerer the same check only reports ConnectingTimeout through onError and leaves
        // the call running.
        client.initiator = false;
        client.connect();
        client.state = AVEngineKit.CallState.Outgoing;
        awaitEvent();
        assertEquals(Collections.singletonList("onError bob ConnectingTimeout"), events);
    }

    @Test
    public void remoteVideoTrackIsReportedAndRendererFillsContainer() throws Exception {
        StandInMediaStream stream = new StandInMediaStream("s");
        StandInVideoTrack track = new StandInVideoTrack("v");
        stream.videoTracks.add(track);
        // Adding a stream with one video track enables that track and reports it; removing the
        // stream reports the removal and clears remoteVideoTrack.
        client.getPeerObserver().onAddStream(stream);
        client.getPeerObserver().onRemoveStream(stream);
        settle();
        assertTrue(track.enabled());
        assertEquals(List.of("onAddRemoteVideoTrack " + track, "onRemoveRemoteVideoTrack " + track), events);
        assertNull(client.remoteVideoTrack);

        // The stream now holds two video tracks. It is rejected as "A=0:V=2" and the error is the
        // third event, index 2, after the two above.
        stream.videoTracks.add(new StandInVideoTrack("w"));
        client.getPeerObserver().onAddStream(stream);
        settle();
        assertEquals("onError bob Weird-looking stream: [s:A=0:V=2]", events.get(2));

        FrameLayout first = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout second = new FrameLayout(RuntimeEnvironment.getApplication());
        client.renderer = new SurfaceViewRenderer(RuntimeEnvironment.getApplication());
        // Moving the renderer to a second container takes it out of the first, and it fills the
        // new parent with MATCH_PARENT.
        client.setRenderContainer(first, RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        client.setRenderContainer(second, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        assertEquals(0, first.getChildCount());
        assertSame(second, client.renderer.getParent());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, client.renderer.getLayoutParams().width);
    }

    @Test
    public void statsReportTheLastAudioLevelWhileConnected() {
        // Level 7 is read from the connection. The first getStats, made while the session is not
        // Connected, records nothing.
        connection.audioOutputLevel = 7;
        session.getStats(client);
        assertTrue(events.isEmpty());
        session.state = AVEngineKit.CallState.Connected;
        session.getStats(client);
        StatsReport video = new StatsReport("v", "ssrc", 0, new StatsReport.Value[]{new StatsReport.Value("mediaType", "video"), new StatsReport.Value("audioOutputLevel", "9")});
        StatsReport audio = new StatsReport("a", "ssrc", 0, new StatsReport.Value[]{new StatsReport.Value("audioOutputLevel", "5")});
        // The report marked mediaType video is skipped, so the audio report's 5 is used. A batch
        // holding only that video report gives 0.
        client.statsObserver.onComplete(new StatsReport[]{audio, video});
        client.statsObserver.onComplete(new StatsReport[]{video});
        assertEquals(List.of("didReportAudioVolume bob 7", "didReportAudioVolume bob 5", "didReportAudioVolume bob 0"), events);
    }

    @Test
    public void closeTellsTheListenerOnceAndLaterCallbacksDoNothing() throws Exception {
        // A second close adds no event, and observer callbacks after close neither record a
        // candidate nor set Connected.
        client.close();
        client.close();
        client.getPeerObserver().onIceCandidate(new IceCandidate("0", 0, "c"));
        client.getPeerObserver().onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED);
        settle();
        assertTrue(connection.closed);
        assertEquals(Collections.singletonList("onPeerConnectionClosed"), events);
        assertFalse(client.state == AVEngineKit.CallState.Connected);
    }
}
