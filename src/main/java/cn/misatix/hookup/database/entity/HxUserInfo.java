/*
 * Room table caching each chat account's nickname and avatar by chat user id, with the app user id
 * and the last refresh time.
 */
package cn.misatix.hookup.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class HxUserInfo {

    @PrimaryKey
    @NonNull
    public String hxUserId = "";

    public String hxNickName;

    public String hxAvatar;

    public int sysUserId;

    public long lastUpdateTime;
}
