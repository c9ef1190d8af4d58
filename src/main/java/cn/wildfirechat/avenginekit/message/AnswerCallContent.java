/*
 * Carries a call-answer signal made of a text content, an accepted flag and a user id, and
 * converts it to and from a MessagePayload and an Android Parcel. encode puts the flag in
 * binaryContent as the decimal text "1" or "0" and the id in the extra JSON under "u". decode
 * reads both back from those same fields. The Parcel constructor must read fields in the same
 * order that writeToParcel writes them.
 */
package cn.wildfirechat.avenginekit.message;

import android.os.Parcel;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 401, flag = PersistFlag.No_Persist)
public class AnswerCallContent extends MessageContent {
    private String content;
    private boolean accepted;
    private long userId;

    public AnswerCallContent(String content, boolean accepted, long userId) {
        this.content = content;
        this.accepted = accepted;
        this.userId = userId;
    }

    @Override
    public void decode(MessagePayload payload) {
        this.content = payload.content;
        try {
            // Any text that parses to a positive integer counts as accepted: "1" gives true, while
            // "0" or "-2" gives false. Non-numeric text or a null binaryContent throws, and the
            // catch also yields false.
            accepted = Integer.parseInt(new String(payload.binaryContent)) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            accepted = false;
        }

        try {
            // With no extra, userId keeps its existing value; optLong returns 0 when "u" is
            // absent.
            if (payload.extra != null) {
                JSONObject jsonObject = new JSONObject(payload.extra);
                this.userId = jsonObject.optLong("u");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String digest(Message message) {
        return "Answer Call";
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.content = content;
        // Writes the flag as one ASCII digit so that decode's parseInt reads it back.
        payload.binaryContent = ("" + (accepted ? 1 : 0)).getBytes();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("u", userId);
            payload.extra = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeByte(this.accepted ? (byte) 1 : (byte) 0);
        dest.writeLong(this.userId);
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getContent() {
        return content;
    }

    public AnswerCallContent() {
    }

    /**
     * Reads content, accepted, then userId, matching writeToParcel's order after the superclass
     * state; changing one side without the other scrambles the fields.
     */
    protected AnswerCallContent(Parcel in) {
        super(in);
        this.content = in.readString();
        this.accepted = in.readByte() != 0;
        this.userId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerCallContent> CREATOR = new Creator<AnswerCallContent>() {
        @Override
        public AnswerCallContent createFromParcel(Parcel source) {
            return new AnswerCallContent(source);
        }

        @Override
        public AnswerCallContent[] newArray(int size) {
            return new AnswerCallContent[size];
        }
    };
}
