/*
 * Each call message type is round-tripped. It is encoded into a MessagePayload, whose type,
 * persist flag, binary body, extra and push data are printed. The payload is then decoded into a
 * fresh instance, which goes through CallMessagesTest.parcel with the type's CREATOR, and the
 * fields read back are printed. The last case corrupts one field of an encoded answer to show how
 * decode reads it.
 */
package cn.wildfirechat.avenginekit.message;

import android.os.Parcelable;

import cn.wildfirechat.avenginekit.AVEngineKit;
import cn.wildfirechat.message.AddParticipantsMessageContent.ParticipantStatus;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.MessagePayload;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Encodes each call message with made-up values, decodes the payload into a fresh object, parcels
 * that back and prints what came out.
 */
@RunWith(RobolectricTestRunner.class)
public class CallMessagesExample {
    /**
     * The creator's type fixes T, so each call returns the concrete class without a cast. Whatever
     * is printed afterwards comes from the object that parcel returns, never from sent.
     */
    private static <T extends MessageContent> T roundTrip(MessageContent sent, T fresh, Parcelable.Creator<T> creator) {
        MessagePayload payload = sent.encode();
        System.out.println("\n" + sent.getClass().getSimpleName() + ": type " + payload.type + ", flag " + payload.persistFlag
                + ", binaryContent " + (payload.binaryContent == null ? null : new String(payload.binaryContent))
                + ", extra " + payload.extra + ", pushData " + payload.pushData);
        fresh.decode(payload);
        return CallMessagesTest.parcel(fresh, creator);
    }

    @Test
    public void run() {
        AnswerCallContent answer = roundTrip(new AnswerCallContent("answer", true, 42), new AnswerCallContent(), AnswerCallContent.CREATOR);
        System.out.println("  decoded and parceled: content " + answer.getContent() + ", accepted " + answer.isAccepted() + ", userId " + answer.getUserId());

        TransparentAnswerCallContent transparent = roundTrip(new TransparentAnswerCallContent("t-answer", false, 43), new TransparentAnswerCallContent(), TransparentAnswerCallContent.CREATOR);
        System.out.println("  decoded and parceled: " + transparent.getClass().getSimpleName() + ", accepted " + transparent.isAccepted() + ", userId " + transparent.getUserId());

        CallByeContent bye = roundTrip(new CallByeContent("bye", AVEngineKit.CallEndReason.MediaError, 7), new CallByeContent(), CallByeContent.CREATOR);
        System.out.println("  decoded and parceled: content " + bye.getContent() + ", reason " + bye.getEndReason() + ", userId " + bye.getUserId());

        CallSignalMessageContent signal = new CallSignalMessageContent("signal");
        // The signal body is set separately from the constructor's content, so both values travel
        // through the round trip.
        signal.setBinaryContent("{\"type\":\"offer\"}".getBytes());
        CallSignalMessageContent signalCopy = roundTrip(signal, new CallSignalMessageContent(), CallSignalMessageContent.CREATOR);
        System.out.println("  decoded and parceled: content " + signalCopy.getContent() + ", bytes " + new String(signalCopy.getBinaryContent()));

        ModifyCallContent modify = roundTrip(new ModifyCallContent("modify", true), new ModifyCallContent(), ModifyCallContent.CREATOR);
        System.out.println("  decoded and parceled: content " + modify.getContent() + ", enabled " + modify.isEnabled());

        CallParticipantsNotificationContent participants = roundTrip(new CallParticipantsNotificationContent("people",
                Arrays.asList(new ParticipantStatus("alice", 1000, 2000, false), new ParticipantStatus("bob", 3000, 4000, true)), true),
                new CallParticipantsNotificationContent(), CallParticipantsNotificationContent.CREATOR);
        System.out.println("  decoded and parceled: content " + participants.getContent() + ", videoMuted " + participants.isVideoMuted());
        for (ParticipantStatus status : participants.getParticipants()) {
            System.out.println("    " + status.userId + " accepted " + status.acceptTime + ", joined " + status.joinTime + ", videoMuted " + status.videoMuted);
        }

        System.out.println("\nA mistake the code checks: an answer whose flag body is \"x\"");
        // This starts from a validly encoded answer and replaces only binaryContent. Every other
        // payload field stays as encode() wrote it, and only the flag body is wrong.
        MessagePayload bad = new AnswerCallContent("answer", true, 44).encode();
        bad.binaryContent = "x".getBytes();
        AnswerCallContent refused = new AnswerCallContent();
        refused.decode(bad);
        System.out.println("  read as a refusal: accepted " + refused.isAccepted() + ", userId still read: " + refused.getUserId());
    }
}
