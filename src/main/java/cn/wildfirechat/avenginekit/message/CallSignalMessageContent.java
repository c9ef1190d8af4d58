/*
 * Passes an opaque call signal through as-is: encode and decode copy content and binaryContent
 * between this object and a MessagePayload without interpreting either. The tag gives it type 403
 * with the Transparent persist flag.
 */
package cn.wildfirechat.avenginekit.message;

import android.os.Parcel;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

@ContentTag(type = 403, flag = PersistFlag.Transparent)
public class CallSignalMessageContent extends MessageContent {
    private String content;
    /**
     * Holds the array reference taken from the payload or the setter. No copy is made, so later
     * changes to that array show up here.
     */
    private byte[] binaryContent;

    public CallSignalMessageContent(String content) {
        this.content = content;
    }

    @Override
    public void decode(MessagePayload payload) {
        content = payload.content;
        binaryContent = payload.binaryContent;
    }

    @Override
    public String digest(Message message) {
        return "Signal";
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.content = content;
        payload.binaryContent = binaryContent;
        return payload;
    }

    public void setBinaryContent(byte[] binaryContent) {
        this.binaryContent = binaryContent;
    }

    public byte[] getBinaryContent() {
        return binaryContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        // writeByteArray accepts null and createByteArray returns null for it, so a missing binary
        // part survives the Parcel round trip.
        dest.writeByteArray(this.binaryContent);
    }

    public String getContent() {
        return content;
    }

    public CallSignalMessageContent() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, after the superclass state.
     */
    protected CallSignalMessageContent(Parcel in) {
        super(in);
        this.content = in.readString();
        this.binaryContent = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallSignalMessageContent> CREATOR = new Creator<CallSignalMessageContent>() {
        @Override
        public CallSignalMessageContent createFromParcel(Parcel source) {
            return new CallSignalMessageContent(source);
        }

        @Override
        public CallSignalMessageContent[] newArray(int size) {
            return new CallSignalMessageContent[size];
        }
    };
}
