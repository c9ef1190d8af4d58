/*
 * Carries a call modification made of a text content and one enabled flag. The flag is encoded in
 * binaryContent as the text "1" or "0", and in a Parcel as one byte after the superclass state.
 */
package cn.wildfirechat.avenginekit.message;

import android.os.Parcel;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

@ContentTag(type = 404, flag = PersistFlag.No_Persist)
public class ModifyCallContent extends MessageContent {
    private String content;
    /**
     * Defaults to false; a failed decode also resets it to false.
     */
    private boolean enabled;

    public ModifyCallContent(String content, boolean enabled) {
        this.content = content;
        this.enabled = enabled;
    }

    @Override
    public void decode(MessagePayload payload) {
        this.content = payload.content;
        try {
            // Any positive integer text enables: "1" or "5" gives true, while "0" gives false.
            // Non-numeric text or a null binaryContent throws, and the catch sets false.
            enabled = Integer.parseInt(new String(payload.binaryContent)) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
    }

    @Override
    public String digest(Message message) {
        return "Modify Call";
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.content = content;
        // Written as a single decimal digit so that decode's parseInt reads it back.
        payload.binaryContent = ("" + (enabled ? 1 : 0)).getBytes();
        return payload;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getContent() {
        return content;
    }

    public ModifyCallContent() {
    }

    /**
     * Reads content, then the flag byte, in writeToParcel's order; any nonzero byte means enabled.
     */
    protected ModifyCallContent(Parcel in) {
        super(in);
        this.content = in.readString();
        this.enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModifyCallContent> CREATOR = new Creator<ModifyCallContent>() {
        @Override
        public ModifyCallContent createFromParcel(Parcel source) {
            return new ModifyCallContent(source);
        }

        @Override
        public ModifyCallContent[] newArray(int size) {
            return new ModifyCallContent[size];
        }
    };
}
