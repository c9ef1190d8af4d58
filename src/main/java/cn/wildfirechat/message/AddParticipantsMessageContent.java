/*
 * Carries one call participant's user id, accept and join times, and video mute flag, and moves
 * them to and from a Parcel in a fixed field order.
 */
package cn.wildfirechat.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the state of a call's participants.
 */
public class AddParticipantsMessageContent {
    public static class ParticipantStatus implements Parcelable {
        public String userId;
        public long acceptTime;
        public long joinTime;
        public boolean videoMuted;

        public ParticipantStatus(String userId, long acceptTime, long joinTime, boolean videoMuted) {
            this.userId = userId;
            this.acceptTime = acceptTime;
            this.joinTime = joinTime;
            this.videoMuted = videoMuted;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them: string, long, long,
         * byte. Changing only one side shifts every later field.
         */
        protected ParticipantStatus(Parcel in) {
            this.userId = in.readString();
            this.acceptTime = in.readLong();
            this.joinTime = in.readLong();
            // Any non-zero byte reads as true, while writeToParcel writes only 1 or 0.
            this.videoMuted = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.userId);
            dest.writeLong(this.acceptTime);
            dest.writeLong(this.joinTime);
            dest.writeByte(this.videoMuted ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR, which rebuilds single instances from a Parcel
         * and allocates typed arrays.
         */
        public static final Creator<ParticipantStatus> CREATOR = new Creator<ParticipantStatus>() {
            @Override
            public ParticipantStatus createFromParcel(Parcel source) {
                return new ParticipantStatus(source);
            }

            @Override
            public ParticipantStatus[] newArray(int size) {
                return new ParticipantStatus[size];
            }
        };
    }
}
