package cn.wildfirechat.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;

/**
 * The content of a message: it encodes into a payload, decodes from one and travels in a Parcel.
 */
public abstract class MessageContent implements Parcelable {
    public MessageContent() {
    }

    /**
     * Reads nothing, matching writeToParcel, so a subclass reading from in starts at its own first
     * field.
     */
    protected MessageContent(Parcel in) {
    }

    public abstract void decode(MessagePayload payload);

    public abstract String digest(Message message);

    /**
     * Returns a new payload stamped with the type and flag of the class's {@link ContentTag}.
     */
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        // getAnnotation finds the tag only because ContentTag is kept at runtime; a class without
        // the tag leaves type 0 and persistFlag null.
        ContentTag tag = getClass().getAnnotation(ContentTag.class);
        if (tag != null) {
            payload.type = tag.type();
            payload.persistFlag = tag.flag();
        }
        return payload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
