/*
 * Holds a set of notification counters and the latest notification, and posts itself on the
 * default EventBus whenever any setter changes a value, so subscribers for this type receive the
 * whole updated object. Only the setters post; the Parcel constructor and readFromParcel fill
 * fields without posting. It is Parcelable, and writeToParcel, readFromParcel and the Parcel
 * constructor share one field order. LastNotify holds the nickname, content and creation time of
 * the latest notification and is written inline inside the parent's parcel.
 */
package cn.misatix.hookup.net.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.eventbus.EventBus;

public class NotificationCountResp implements Parcelable {

    private int likeNum;
    private int likeEdNum;
    private int superLikeNum;
    private int superLikeEdNum;
    private int matchNum;
    private int kissEdNum;
    private int visitorsEdNum;
    private int notifyNum;
    private int teamNum;

    /**
     * Set through setUnReadHxMsg like the counters, but written last to the Parcel, after notify.
     */
    private int unReadHxMsg;

    public int getUnReadHxMsg() {
        return unReadHxMsg;
    }

    public void setUnReadHxMsg(int unReadHxMsg) {
        this.unReadHxMsg = unReadHxMsg;
        onNotificationUpdate();
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;

        onNotificationUpdate();
    }

    /**
     * Posts this same instance, so subscribers see later changes too, and n setter calls in a row
     * produce n posts, each showing only the fields set so far.
     */
    private void onNotificationUpdate() {
        EventBus.getDefault().post(this);
    }

    public int getLikeEdNum() {
        return likeEdNum;
    }

    public void setLikeEdNum(int likeEdNum) {
        this.likeEdNum = likeEdNum;
        onNotificationUpdate();
    }

    public int getSuperLikeNum() {
        return superLikeNum;
    }

    public void setSuperLikeNum(int superLikeNum) {
        this.superLikeNum = superLikeNum;
        onNotificationUpdate();
    }

    public int getSuperLikeEdNum() {
        return superLikeEdNum;
    }

    public void setSuperLikeEdNum(int superLikeEdNum) {
        this.superLikeEdNum = superLikeEdNum;
        onNotificationUpdate();
    }

    public int getMatchNum() {
        return matchNum;
    }

    public void setMatchNum(int matchNum) {
        this.matchNum = matchNum;
        onNotificationUpdate();
    }

    public int getKissEdNum() {
        return kissEdNum;
    }

    public void setKissEdNum(int kissEdNum) {
        this.kissEdNum = kissEdNum;
        onNotificationUpdate();
    }

    public int getVisitorsEdNum() {
        return visitorsEdNum;
    }

    public void setVisitorsEdNum(int visitorsEdNum) {
        this.visitorsEdNum = visitorsEdNum;
        onNotificationUpdate();
    }

    public int getNotifyNum() {
        return notifyNum;
    }

    public void setNotifyNum(int notifyNum) {
        this.notifyNum = notifyNum;
        onNotificationUpdate();
    }

    public int getTeamNum() {
        return teamNum;
    }

    public void setTeamNum(int teamNum) {
        this.teamNum = teamNum;
        onNotificationUpdate();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.likeNum);
        dest.writeInt(this.likeEdNum);
        dest.writeInt(this.superLikeNum);
        dest.writeInt(this.superLikeEdNum);
        dest.writeInt(this.matchNum);
        dest.writeInt(this.kissEdNum);
        dest.writeInt(this.visitorsEdNum);
        dest.writeInt(this.notifyNum);
        dest.writeInt(this.teamNum);
        // writeParcelable records the class name before the content, and a null notify is written
        // as a marker that reads back as null.
        dest.writeParcelable(this.notify, flags);
        dest.writeInt(this.unReadHxMsg);
    }

    /**
     * Overwrites fields in place without posting to EventBus, unlike the setters.
     */
    public void readFromParcel(Parcel source) {
        this.likeNum = source.readInt();
        this.likeEdNum = source.readInt();
        this.superLikeNum = source.readInt();
        this.superLikeEdNum = source.readInt();
        this.matchNum = source.readInt();
        this.kissEdNum = source.readInt();
        this.visitorsEdNum = source.readInt();
        this.notifyNum = source.readInt();
        this.teamNum = source.readInt();
        // LastNotify's class loader is passed so the nested class can be resolved when the parcel
        // is read.
        this.notify = source.readParcelable(LastNotify.class.getClassLoader());
        this.unReadHxMsg = source.readInt();
    }

    public NotificationCountResp() {
    }

    /**
     * Used by CREATOR; it reads field for field in the same order as readFromParcel.
     */
    protected NotificationCountResp(Parcel in) {
        this.likeNum = in.readInt();
        this.likeEdNum = in.readInt();
        this.superLikeNum = in.readInt();
        this.superLikeEdNum = in.readInt();
        this.matchNum = in.readInt();
        this.kissEdNum = in.readInt();
        this.visitorsEdNum = in.readInt();
        this.notifyNum = in.readInt();
        this.teamNum = in.readInt();
        this.notify = in.readParcelable(LastNotify.class.getClassLoader());
        this.unReadHxMsg = in.readInt();
    }

    public static final Creator<NotificationCountResp> CREATOR = new Creator<NotificationCountResp>() {
        @Override
        public NotificationCountResp createFromParcel(Parcel source) {
            return new NotificationCountResp(source);
        }

        @Override
        public NotificationCountResp[] newArray(int size) {
            return new NotificationCountResp[size];
        }
    };

    public LastNotify getNotify() {
        return notify;
    }

    public void setNotify(LastNotify notify) {
        this.notify = notify;
        onNotificationUpdate();
    }

    private LastNotify notify;


    public static class LastNotify implements Parcelable {

        private String nickname;
        private String content;
        /**
         * An int, written and read with writeInt/readInt, so the value must fit in 32 bits.
         */
        @SerializedName("create_time")
        private int createTime;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCreateTime() {
            return createTime;
        }

        public void setCreateTime(int createTime) {
            this.createTime = createTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.nickname);
            dest.writeString(this.content);
            dest.writeInt(this.createTime);
        }

        public void readFromParcel(Parcel source) {
            this.nickname = source.readString();
            this.content = source.readString();
            this.createTime = source.readInt();
        }

        public LastNotify() {
        }

        /**
         * Called by CREATOR, including when the parent's readParcelable rebuilds notify.
         */
        protected LastNotify(Parcel in) {
            this.nickname = in.readString();
            this.content = in.readString();
            this.createTime = in.readInt();
        }

        public static final Parcelable.Creator<LastNotify> CREATOR = new Parcelable.Creator<LastNotify>() {
            @Override
            public LastNotify createFromParcel(Parcel source) {
                return new LastNotify(source);
            }

            @Override
            public LastNotify[] newArray(int size) {
                return new LastNotify[size];
            }
        };
    }
}
