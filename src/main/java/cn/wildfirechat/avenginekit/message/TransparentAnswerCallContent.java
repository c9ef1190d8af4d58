/*
 * Reuses AnswerCallContent's fields, payload encoding and Parcel layout unchanged. It differs only
 * in its tag, which is type 405 with the Transparent persist flag, and in its digest text. encode
 * and writeToParcel just delegate to the parent.
 */
package cn.wildfirechat.avenginekit.message;

import android.os.Parcel;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

@ContentTag(type = 405, flag = PersistFlag.Transparent)
public class TransparentAnswerCallContent extends AnswerCallContent {
    public TransparentAnswerCallContent(String content, boolean accepted, long userId) {
        super(content, accepted, userId);
    }

    @Override
    public String digest(Message message) {
        return "Answer Call T";
    }

    @Override
    public MessagePayload encode() {
        return super.encode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public TransparentAnswerCallContent() {
    }

    /**
     * Delegates all field reads to AnswerCallContent's Parcel constructor, which keeps the same
     * order as its writeToParcel.
     */
    protected TransparentAnswerCallContent(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A separate CREATOR makes unparceling yield this subclass rather than AnswerCallContent.
     */
    public static final Creator<TransparentAnswerCallContent> CREATOR = new Creator<TransparentAnswerCallContent>() {
        @Override
        public TransparentAnswerCallContent createFromParcel(Parcel source) {
            return new TransparentAnswerCallContent(source);
        }

        @Override
        public TransparentAnswerCallContent[] newArray(int size) {
            return new TransparentAnswerCallContent[size];
        }
    };
}
