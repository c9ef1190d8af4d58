/*
 * Carries a call's participant list and a video-muted flag as a notification. encode writes one
 * JSON object to binaryContent holding "videoMuted", an empty "participants" array and an
 * "existParticipants" array with userId, acceptTime, joinTime and videoMuted for each
 * ParticipantStatus. decode rebuilds the list from "existParticipants" only. The Parcel form
 * writes content, then the list via writeList, then the flag, and the Parcel constructor reads
 * them back in that order.
 */
package cn.wildfirechat.avenginekit.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.wildfirechat.message.AddParticipantsMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;
import cn.wildfirechat.message.notification.NotificationMessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 407, flag = PersistFlag.No_Persist)
public class CallParticipantsNotificationContent extends NotificationMessageContent {
    private String content;
    private boolean videoMuted;

    /**
     * Stays null until set by the three-argument constructor, setParticipants, a successful decode
     * or the Parcel constructor.
     */
    private List<AddParticipantsMessageContent.ParticipantStatus> participants;

    public CallParticipantsNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        this.content = payload.content;
        try {
            if (payload.binaryContent != null) {
                JSONObject jsonObject = new JSONObject(new String(payload.binaryContent));
                this.videoMuted = jsonObject.optBoolean("videoMuted");
                // getJSONArray throws when "existParticipants" is missing, so such a payload
                // leaves participants as it was; by then only content and videoMuted have been
                // updated.
                JSONArray jsonArray = jsonObject.getJSONArray("existParticipants");
                // A fresh list replaces any previous one, so decoding twice does not merge
                // entries.
                participants = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // userId, acceptTime and joinTime are required. If an entry lacks one, the
                    // exception ends the loop and participants holds only the entries before it. A
                    // missing videoMuted falls back to false.
                    AddParticipantsMessageContent.ParticipantStatus status = new AddParticipantsMessageContent.ParticipantStatus(object.getString("userId"), object.getLong("acceptTime"), object.getLong("joinTime"), object.optBoolean("videoMuted"));
                    participants.add(status);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.content = content;
        try {
            JSONObject payloadObj = new JSONObject();
            // The "participants" key is always written as an empty array; the entries go under
            // "existParticipants", which is what decode reads.
            payloadObj.put("participants", new JSONArray());
            payloadObj.put("videoMuted", videoMuted);
            JSONArray existParticipants = new JSONArray();
            for (AddParticipantsMessageContent.ParticipantStatus participantStatus : participants) {
                JSONObject object = new JSONObject();
                object.put("userId", participantStatus.userId);
                object.put("acceptTime", participantStatus.acceptTime);
                object.put("joinTime", participantStatus.joinTime);
                object.put("videoMuted", participantStatus.videoMuted);
                existParticipants.put(object);
            }
            payloadObj.put("existParticipants", existParticipants);
            // Stored as the bytes of the JSON text in the platform default charset, which decode's
            // new String also uses.
            payload.binaryContent = payloadObj.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        return null;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public String getContent() {
        return content;
    }

    public List<AddParticipantsMessageContent.ParticipantStatus> getParticipants() {
        return participants;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeList(this.participants);
        dest.writeByte(this.videoMuted ? (byte) 1 : (byte) 0);
    }

    public CallParticipantsNotificationContent(String content, List<AddParticipantsMessageContent.ParticipantStatus> participants, boolean videoMuted) {
        this.content = content;
        this.videoMuted = videoMuted;
        this.participants = participants;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParticipants(List<AddParticipantsMessageContent.ParticipantStatus> participants) {
        this.participants = participants;
    }

    public void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }

    protected CallParticipantsNotificationContent(Parcel in) {
        super(in);
        this.content = in.readString();
        // readList appends into an existing list, so one is created first; the class loader of
        // ParticipantStatus lets Parcel rebuild those elements.
        this.participants = new ArrayList<>();
        in.readList(this.participants, AddParticipantsMessageContent.ParticipantStatus.class.getClassLoader());
        // The flag is read after the list because writeToParcel writes it last.
        this.videoMuted = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CallParticipantsNotificationContent> CREATOR = new Parcelable.Creator<CallParticipantsNotificationContent>() {
        @Override
        public CallParticipantsNotificationContent createFromParcel(Parcel source) {
            return new CallParticipantsNotificationContent(source);
        }

        @Override
        public CallParticipantsNotificationContent[] newArray(int size) {
            return new CallParticipantsNotificationContent[size];
        }
    };
}
