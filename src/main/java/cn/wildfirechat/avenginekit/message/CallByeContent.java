/*
 * Carries a hang-up signal made of a text content, an end reason and a user id. encode packs the
 * reason's ordinal under "r" and the id under "u" into one JSON object, stored both as pushData
 * and as binaryContent. decode reads only binaryContent. The Parcel form writes the same ordinal
 * as an int, and both paths turn the number back into a reason through CallEndReason.reason.
 */
package cn.wildfirechat.avenginekit.message;

import android.os.Parcel;

import cn.wildfirechat.avenginekit.AVEngineKit;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 402, flag = PersistFlag.No_Persist)
public class CallByeContent extends MessageContent {
    private String content;
    /**
     * Defaults to UnKnown, so an instance from the no-argument constructor, or one decoded from a
     * payload without binaryContent, still holds a reason.
     */
    private AVEngineKit.CallEndReason endReason = AVEngineKit.CallEndReason.UnKnown;
    private long userId;

    public CallByeContent(String content, AVEngineKit.CallEndReason endReason, long userId) {
        this.content = content;
        this.endReason = endReason;
        this.userId = userId;
    }

    @Override
    public void decode(MessagePayload payload) {
        this.content = payload.content;
        try {
            if (payload.binaryContent != null) {
                JSONObject jsonObject = new JSONObject(new String(payload.binaryContent));
                // A missing "r" is read as 0. A payload that is not JSON leaves endReason and
                // userId unchanged, because the exception skips both assignments.
                this.endReason = AVEngineKit.CallEndReason.reason(jsonObject.optInt("r", 0));
                this.userId = jsonObject.optLong("u");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String digest(Message message) {
        return "Bye";
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.content = content;
        try {
            JSONObject jsonObject = new JSONObject();
            // Stores the enum's ordinal, so reordering the CallEndReason constants changes the
            // number sent for a given reason.
            jsonObject.put("r", this.endReason.ordinal());
            jsonObject.put("u", this.userId);
            payload.pushData = jsonObject.toString();
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    public long getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public AVEngineKit.CallEndReason getEndReason() {
        return endReason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeInt(this.endReason.ordinal());
        dest.writeLong(this.userId);
    }

    public CallByeContent() {
    }

    /**
     * Reads content, the reason number and userId in writeToParcel's order.
     */
    protected CallByeContent(Parcel in) {
        super(in);
        this.content = in.readString();
        this.endReason = AVEngineKit.CallEndReason.reason(in.readInt());
        this.userId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallByeContent> CREATOR = new Creator<CallByeContent>() {
        @Override
        public CallByeContent createFromParcel(Parcel source) {
            return new CallByeContent(source);
        }

        @Override
        public CallByeContent[] newArray(int size) {
            return new CallByeContent[size];
        }
    };
}
