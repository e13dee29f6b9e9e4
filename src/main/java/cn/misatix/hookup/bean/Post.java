/*
 * Models a page of posts as Gson reads it. The outer object's list comes from the JSON key "rows",
 * each PostEntity is one post, and each post's PostCreator comes from the key "user". Both nested
 * classes implement Parcelable, writing and reading their fields in one fixed order so instances
 * can be passed between Android components. Several values are computed on first use and then
 * cached in fields: the formatted creation time, the creator's age from the birthday string, and
 * the creator's country, state and city, which are looked up through the DB singleton's DAOs.
 */
package cn.misatix.hookup.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.utils.DateFormatUtil;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

public class Post {

    /**
     * Gson fills this from the JSON key "rows"; if that key is missing, the list stays null, so
     * callers should check before iterating.
     */
    @SerializedName("rows")
    private List<PostEntity> posts;

    public List<PostEntity> getPosts() {
        return posts;
    }

    public void setPosts(List<PostEntity> posts) {
        this.posts = posts;
    }

    public Post() {
    }

    public Post(List<PostEntity> posts) {
        this.posts = posts;
    }

    /**
     * One post. As a MultiItemEntity, its item type tells a multi-item list adapter which layout
     * to use. As a Parcelable, it carries its nested creator inside the same parcel.
     */
    public static class PostEntity implements MultiItemEntity, Parcelable {

        private int id;
        @SerializedName("user_id")
        private int creatorId;
        private String content;
        @SerializedName("like_count")
        private int likeCount;
        @SerializedName("comment_count")
        private int commentCount;
        @SerializedName("create_time")
        private long createTime;
        private List<String> pic;
        @SerializedName("user")
        private PostCreator PostCreator;
        /**
         * These three flags are kept as the raw strings from the JSON, so callers compare string
         * values rather than booleans.
         */
        private String isSelf;
        private String isComment;
        private String isLike;

        /**
         * Cache for the display form of createTime. Neither constructor sets it.
         * getFormatCreateTime fills it, and the parcel carries it, so a copy that has been through
         * a parcel keeps the text already computed.
         */
        private String formatCreateTime;

        /**
         * Leaves formatCreateTime null, so the first call to getFormatCreateTime formats
         * createTime.
         */
        public PostEntity(int id, int creatorId, String content, int likeCount, int commentCount, long createTime, List<String> pic, PostCreator PostCreator, String isSelf, String isComment, String isLike) {
            this.id = id;
            this.creatorId = creatorId;
            this.content = content;
            this.likeCount = likeCount;
            this.commentCount = commentCount;
            this.createTime = createTime;
            this.pic = pic;
            this.PostCreator = PostCreator;
            this.isSelf = isSelf;
            this.isComment = isComment;
            this.isLike = isLike;
        }

        /**
         * The item type is the number of pictures: a post with three pictures gives type 3, a post
         * with none gives 0. Each count that can occur needs a matching layout type in the
         * adapter. A null pic list throws a NullPointerException here.
         */
        @Override
        public int getItemType() {
            return pic.size();
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(int creatorId) {
            this.creatorId = creatorId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public List<String> getPic() {
            return pic;
        }

        public void setPic(List<String> pic) {
            this.pic = pic;
        }

        public Post.PostCreator getCreator() {
            return PostCreator;
        }

        public void setCreator(Post.PostCreator PostCreator) {
            this.PostCreator = PostCreator;
        }

        public String getIsSelf() {
            return isSelf;
        }

        public void setIsSelf(String isSelf) {
            this.isSelf = isSelf;
        }

        public String getIsComment() {
            return isComment;
        }

        public void setIsComment(String isComment) {
            this.isComment = isComment;
        }

        public String getIsLike() {
            return isLike;
        }

        public void setIsLike(String isLike) {
            this.isLike = isLike;
        }

        /**
         * Formats createTime through the DateFormatUtil singleton only while the cache is null or
         * empty, then returns the cached string. setCreateTime does not clear the cache, so
         * changing the time after the first call leaves the old text in place.
         */
        public String getFormatCreateTime() {
            if (TextUtils.isEmpty(formatCreateTime)){
                formatCreateTime = DateFormatUtil.getInstance().formatDate(createTime);
            }
            return formatCreateTime;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match readFromParcel and the Parcel constructor exactly;
            // adding, removing or reordering one field means changing all three together.
            dest.writeInt(this.id);
            dest.writeInt(this.creatorId);
            dest.writeString(this.content);
            dest.writeInt(this.likeCount);
            dest.writeInt(this.commentCount);
            dest.writeLong(this.createTime);
            // writeStringList records a null list as absent, and createStringArrayList on the
            // reading side turns that back into null, so pic can arrive null.
            dest.writeStringList(this.pic);
            // The creator is written as a nested Parcelable, which includes its class name; the
            // reading side resolves that name with PostCreator's class loader.
            dest.writeParcelable(this.PostCreator, flags);
            dest.writeString(this.isSelf);
            dest.writeString(this.isComment);
            dest.writeString(this.isLike);
            dest.writeString(this.formatCreateTime);
        }

        /**
         * Fills an existing instance from a parcel, in the same order as writeToParcel and as the
         * Parcel constructor below, so it must be kept in step with both.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readInt();
            this.creatorId = source.readInt();
            this.content = source.readString();
            this.likeCount = source.readInt();
            this.commentCount = source.readInt();
            this.createTime = source.readLong();
            this.pic = source.createStringArrayList();
            this.PostCreator = source.readParcelable(cn.misatix.hookup.bean.Post.PostCreator.class.getClassLoader());
            this.isSelf = source.readString();
            this.isComment = source.readString();
            this.isLike = source.readString();
            this.formatCreateTime = source.readString();
        }

        public PostEntity() {
        }

        /**
         * Used by CREATOR when Android rebuilds a post from a parcel; it reads fields in the order
         * writeToParcel wrote them.
         */
        protected PostEntity(Parcel in) {
            this.id = in.readInt();
            this.creatorId = in.readInt();
            this.content = in.readString();
            this.likeCount = in.readInt();
            this.commentCount = in.readInt();
            this.createTime = in.readLong();
            this.pic = in.createStringArrayList();
            this.PostCreator = in.readParcelable(cn.misatix.hookup.bean.Post.PostCreator.class.getClassLoader());
            this.isSelf = in.readString();
            this.isComment = in.readString();
            this.isLike = in.readString();
            this.formatCreateTime = in.readString();
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild PostEntity objects and
         * arrays of them from parcels.
         */
        public static final Creator<PostEntity> CREATOR = new Creator<PostEntity>() {
            @Override
            public PostEntity createFromParcel(Parcel source) {
                return new PostEntity(source);
            }

            @Override
            public PostEntity[] newArray(int size) {
                return new PostEntity[size];
            }
        };

        /**
         * Returns 0 because the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * The author of a post, read from the "user" object. Location objects and age are derived from
     * the stored ids and birthday on first request and then cached.
     */
    public static class PostCreator implements Parcelable {

        private int id;
        @SerializedName("avatar_url")
        private String avatarUrl;
        private String nickname;
        private String birthday;
        @SerializedName("hxim_username")
        private String hxUserId;
        @SerializedName("is_vip")
        private int isVip;
        @SerializedName("identity_audit_status")
        private int verifyStatus;
        @SerializedName("total_participants")
        private int activityCount;
        private int createPostTotalCount;
        private long countryId;
        private long stateId;
        private long cityId;
        private int gender;
        private int relationship;

        /**
         * These cached lookups are neither written to nor read from the parcel, so an unparceled
         * copy starts with them null and queries the database again on first access.
         */
        private Country countryObj;
        private State stateObj;
        private City cityObj;

        /**
         * -1 marks the age as not yet computed. The age is also not parceled, so it is recomputed
         * after unparceling.
         */
        private int age = -1;

        /**
         * Queries the country DAO by countryId on the calling thread the first time and then
         * reuses the result. If the query returns null, it queries again on every call.
         * setCountryId does not reset the cached object.
         */
        public Country getCountryObj() {
            if (countryObj == null){
                countryObj = DB.getInstance().getAppDB().countryDao().getCountryById(countryId);
            }
            return countryObj;
        }

        /**
         * Same lazy lookup as getCountryObj, keyed by stateId through the state DAO. A null result
         * is looked up again on each call.
         */
        public State getStateObj() {
            if (stateObj == null) {
                stateObj = DB.getInstance().getAppDB().stateDao().getStateById(stateId);
            }
            return stateObj;
        }

        /**
         * Same lazy lookup, keyed by cityId through the city DAO. The cached city does not follow
         * later changes to cityId.
         */
        public City getCityObj() {
            if (cityObj == null){
                cityObj = DB.getInstance().getAppDB().cityDao().getCityById(cityId);
            }
            return cityObj;
        }

        public PostCreator() {
        }

        public PostCreator(int id, String avatarUrl, String nickname, String birthday, String hxUserId, int isVip, int verifyStatus, int activityCount, int createPostTotalCount, long countryId, long stateId, long cityId, int gender, int relationship) {
            this.id = id;
            this.avatarUrl = avatarUrl;
            this.nickname = nickname;
            this.birthday = birthday;
            this.hxUserId = hxUserId;
            this.isVip = isVip;
            this.verifyStatus = verifyStatus;
            this.activityCount = activityCount;
            this.createPostTotalCount = createPostTotalCount;
            this.countryId = countryId;
            this.stateId = stateId;
            this.cityId = cityId;
            this.gender = gender;
            this.relationship = relationship;
        }

        /**
         * Takes the first four characters of birthday as the birth year and subtracts it from the
         * current calendar year, ignoring month and day. Someone born in year Y counts as current
         * year minus Y, even before their birthday has passed. A null birthday, one shorter than
         * four characters or one with non-digits there throws. setBirthday does not reset the
         * cached age.
         */
        public int getAge() {
            if (age == -1){
                int year = Integer.parseInt(birthday.substring(0,4));
                age = Calendar.getInstance().get(Calendar.YEAR) - year;
            }
            return age;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getHxUserId() {
            return hxUserId;
        }

        public void setHxUserId(String hxUserId) {
            this.hxUserId = hxUserId;
        }

        public int getIsVip() {
            return isVip;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public int getActivityCount() {
            return activityCount;
        }

        public void setActivityCount(int activityCount) {
            this.activityCount = activityCount;
        }

        public int getCreatePostTotalCount() {
            return createPostTotalCount;
        }

        public void setCreatePostTotalCount(int createPostTotalCount) {
            this.createPostTotalCount = createPostTotalCount;
        }

        public long getCountryId() {
            return countryId;
        }

        public void setCountryId(long countryId) {
            this.countryId = countryId;
        }

        public long getStateId() {
            return stateId;
        }

        public void setStateId(long stateId) {
            this.stateId = stateId;
        }

        public long getCityId() {
            return cityId;
        }

        public void setCityId(long cityId) {
            this.cityId = cityId;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        /**
         * Returns at least 1: a stored relationship of 0 or below reads as 1. The setter and the
         * parcel keep the raw stored value.
         */
        public int getRelationship() {
            return Math.max(1,relationship);
        }

        public void setRelationship(int relationship) {
            this.relationship = relationship;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order must match readFromParcel and the Parcel constructor. Cached
            // location objects and age are left out on purpose.
            dest.writeInt(this.id);
            dest.writeString(this.avatarUrl);
            dest.writeString(this.nickname);
            dest.writeString(this.birthday);
            dest.writeString(this.hxUserId);
            dest.writeInt(this.isVip);
            dest.writeInt(this.verifyStatus);
            dest.writeInt(this.activityCount);
            dest.writeInt(this.createPostTotalCount);
            dest.writeLong(this.countryId);
            dest.writeLong(this.stateId);
            dest.writeLong(this.cityId);
            dest.writeInt(this.gender);
            dest.writeInt(this.relationship);
        }

        /**
         * Reads the same fields in the same order as writeToParcel. It does not clear cached
         * location objects or age, so values cached before the call remain.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readInt();
            this.avatarUrl = source.readString();
            this.nickname = source.readString();
            this.birthday = source.readString();
            this.hxUserId = source.readString();
            this.isVip = source.readInt();
            this.verifyStatus = source.readInt();
            this.activityCount = source.readInt();
            this.createPostTotalCount = source.readInt();
            this.countryId = source.readLong();
            this.stateId = source.readLong();
            this.cityId = source.readLong();
            this.gender = source.readInt();
            this.relationship = source.readInt();
        }

        protected PostCreator(Parcel in) {
            this.id = in.readInt();
            this.avatarUrl = in.readString();
            this.nickname = in.readString();
            this.birthday = in.readString();
            this.hxUserId = in.readString();
            this.isVip = in.readInt();
            this.verifyStatus = in.readInt();
            this.activityCount = in.readInt();
            this.createPostTotalCount = in.readInt();
            this.countryId = in.readLong();
            this.stateId = in.readLong();
            this.cityId = in.readLong();
            this.gender = in.readInt();
            this.relationship = in.readInt();
        }

        /**
         * Android looks up this static field by name to rebuild PostCreator instances, including
         * the one nested in each PostEntity parcel.
         */
        public static final Creator<PostCreator> CREATOR = new Creator<PostCreator>() {
            @Override
            public PostCreator createFromParcel(Parcel source) {
                return new PostCreator(source);
            }

            @Override
            public PostCreator[] newArray(int size) {
                return new PostCreator[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
