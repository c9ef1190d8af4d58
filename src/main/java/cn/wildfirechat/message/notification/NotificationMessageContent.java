package cn.wildfirechat.message.notification;

import android.os.Parcel;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;

/**
 * A content shown as a notification line; its digest is that line.
 */
public abstract class NotificationMessageContent extends MessageContent {
    public NotificationMessageContent() {
    }

    /**
     * Passes the parcel on, so the base class reads first, in the order writeToParcel writes.
     */
    protected NotificationMessageContent(Parcel in) {
        super(in);
    }

    public abstract String formatNotification(Message message);

    /**
     * The digest is exactly the formatted notification line, so subclasses only implement
     * formatNotification.
     */
    @Override
    public String digest(Message message) {
        return formatNotification(message);
    }
}
