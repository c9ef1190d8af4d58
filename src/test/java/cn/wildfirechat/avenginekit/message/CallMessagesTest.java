/*
 * Checks each call-message content class in three steps: encode stamps the type and persist flag
 * from the class's ContentTag, decode reads the payload back into a new instance, and parcel
 * copies that instance through an Android Parcel. Other tests feed hand-built payloads with bad or
 * missing bodies and check the defaults that decoding falls back to.
 */
package cn.wildfirechat.avenginekit.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import cn.wildfirechat.avenginekit.AVEngineKit;
import cn.wildfirechat.message.AddParticipantsMessageContent.ParticipantStatus;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallMessagesTest {
    /**
     * The parcel is written, then rewound to position 0, because reading from the end would yield
     * nothing. It is recycled once the copy is made.
     */
    static <T extends Parcelable> T parcel(T content, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        content.writeToParcel(parcel, 0);
        // Without this rewind, createFromParcel would start reading at the end of the written
        // data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * A null body stays null so decode's missing-body branch is reached. getBytes is enough for
     * the ASCII bodies used here.
     */
    static MessagePayload payload(String binaryContent, String extra) {
        MessagePayload payload = new MessagePayload();
        payload.binaryContent = binaryContent == null ? null : binaryContent.getBytes();
        payload.extra = extra;
        return payload;
    }

    @Test
    public void answerRoundTrips() {
        MessagePayload payload = new AnswerCallContent("c", true, 42).encode();
        // 401 and No_Persist come from the class's ContentTag through MessageContent.encode.
        assertEquals(401, payload.type);
        assertEquals(PersistFlag.No_Persist, payload.persistFlag);
        AnswerCallContent decoded = new AnswerCallContent();
        decoded.decode(payload);
        AnswerCallContent copy = parcel(decoded, AnswerCallContent.CREATOR);
        assertEquals("c", copy.getContent());
        assertTrue(copy.isAccepted());
        assertEquals(42, copy.getUserId());
    }

    @Test
    public void answerReadsABadFlagAsRefusalAndKeepsUserIdWithoutExtra() {
        AnswerCallContent answer = new AnswerCallContent("c", true, 7);
        // A body other than "1" reads as refused. The extra's "u" replaces the 7 given to the
        // constructor with 9.
        answer.decode(payload("x", "{\"u\":9}"));
        assertFalse(answer.isAccepted());
        assertEquals(9, answer.getUserId());
        // With a null extra, decode keeps the previous userId of 9 and only re-reads the accepted
        // flag.
        answer.decode(payload("1", null));
        assertTrue(answer.isAccepted());
        assertEquals(9, answer.getUserId());
    }

    @Test
    public void transparentAnswerHasItsOwnTypeFlagAndCreator() {
        MessagePayload payload = new TransparentAnswerCallContent("t", false, 5).encode();
        assertEquals(405, payload.type);
        assertEquals(PersistFlag.Transparent, payload.persistFlag);
        TransparentAnswerCallContent decoded = new TransparentAnswerCallContent();
        decoded.decode(payload);
        TransparentAnswerCallContent copy = parcel(decoded, TransparentAnswerCallContent.CREATOR);
        assertFalse(copy.isAccepted());
        assertEquals(5, copy.getUserId());
        // digest is called with a null Message, so it does not depend on one.
        assertEquals("Answer Call T", copy.digest(null));
    }

    @Test
    public void hangUpCarriesReasonAndUserAsJson() {
        MessagePayload payload = new CallByeContent("b", AVEngineKit.CallEndReason.MediaError, 7).encode();
        assertEquals(402, payload.type);
        // MediaError is encoded as r=1, and the same JSON is also stored as pushData.
        assertEquals("{\"r\":1,\"u\":7}", new String(payload.binaryContent));
        assertEquals("{\"r\":1,\"u\":7}", payload.pushData);
        CallByeContent decoded = new CallByeContent();
        decoded.decode(payload);
        CallByeContent copy = parcel(decoded, CallByeContent.CREATOR);
        assertEquals(AVEngineKit.CallEndReason.MediaError, copy.getEndReason());
        assertEquals(7, copy.getUserId());
    }

    @Test
    public void hangUpWithoutBodyOrWithUnknownReasonGivesUnKnown() {
        CallByeContent bye = new CallByeContent();
        // With no body, decode gives UnKnown and userId 0. An unknown code such as 99 still gives
        // UnKnown while "u" is read, and reason(-1) maps to UnKnown as well.
        bye.decode(payload(null, null));
        assertEquals(AVEngineKit.CallEndReason.UnKnown, bye.getEndReason());
        assertEquals(0, bye.getUserId());
        bye.decode(payload("{\"r\":99,\"u\":3}", null));
        assertEquals(AVEngineKit.CallEndReason.UnKnown, bye.getEndReason());
        assertEquals(3, bye.getUserId());
        assertEquals(AVEngineKit.CallEndReason.UnKnown, AVEngineKit.CallEndReason.reason(-1));
    }

    @Test
    public void signalPassesContentAndBytesThrough() {
        CallSignalMessageContent signal = new CallSignalMessageContent("s");
        signal.setBinaryContent(new byte[]{1, 2});
        MessagePayload payload = signal.encode();
        assertEquals(403, payload.type);
        CallSignalMessageContent decoded = new CallSignalMessageContent();
        decoded.decode(payload);
        CallSignalMessageContent copy = parcel(decoded, CallSignalMessageContent.CREATOR);
        assertEquals("s", copy.getContent());
        assertArrayEquals(new byte[]{1, 2}, copy.getBinaryContent());
        assertNull(parcel(new CallSignalMessageContent("n"), CallSignalMessageContent.CREATOR).getBinaryContent());
    }

    @Test
    public void modifyCallCarriesEnabledAndReadsABadBodyAsFalse() {
        MessagePayload payload = new ModifyCallContent("m", true).encode();
        assertEquals(404, payload.type);
        ModifyCallContent decoded = new ModifyCallContent();
        decoded.decode(payload);
        assertTrue(parcel(decoded, ModifyCallContent.CREATOR).isEnabled());
        // An empty body decodes as disabled.
        decoded.decode(payload("", null));
        assertFalse(decoded.isEnabled());
    }

    @Test
    public void participantsRoundTrip() {
        List<ParticipantStatus> participants = Arrays.asList(new ParticipantStatus("a", 1, 2, true), new ParticipantStatus("b", 3, 4, false));
        // The order of the list is kept through encode, decode and parcel, so index 0 is "a".
        MessagePayload payload = new CallParticipantsNotificationContent("p", participants, true).encode();
        assertEquals(407, payload.type);
        CallParticipantsNotificationContent decoded = new CallParticipantsNotificationContent();
        decoded.decode(payload);
        CallParticipantsNotificationContent copy = parcel(decoded, CallParticipantsNotificationContent.CREATOR);
        assertTrue(copy.isVideoMuted());
        assertEquals(2, copy.getParticipants().size());
        ParticipantStatus a = copy.getParticipants().get(0);
        assertEquals("a", a.userId);
        assertEquals(1, a.acceptTime);
        assertEquals(2, a.joinTime);
        assertTrue(a.videoMuted);
        assertEquals("b", copy.getParticipants().get(1).userId);
    }

    @Test
    public void participantsDecodeStopsAtABadEntryAndKeepsListWhenMissing() {
        CallParticipantsNotificationContent content = new CallParticipantsNotificationContent();
        // The second entry lacks acceptTime and joinTime; decoding stops there and keeps only "a".
        content.decode(payload("{\"existParticipants\":[{\"userId\":\"a\",\"acceptTime\":1,\"joinTime\":2},{\"userId\":\"b\"}]}", null));
        assertEquals(1, content.getParticipants().size());
        List<ParticipantStatus> before = content.getParticipants();
        // A body without existParticipants leaves the earlier list in place and still reads
        // videoMuted.
        content.decode(payload("{\"videoMuted\":true}", null));
        assertTrue(content.isVideoMuted());
        assertEquals(before, content.getParticipants());
        // A null list goes through the parcel as an empty list.
        CallParticipantsNotificationContent empty = new CallParticipantsNotificationContent("e", null, false);
        assertTrue(parcel(empty, CallParticipantsNotificationContent.CREATOR).getParticipants().isEmpty());
    }
}
