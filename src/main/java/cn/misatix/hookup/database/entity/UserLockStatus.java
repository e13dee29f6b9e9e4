package cn.misatix.hookup.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * isCheck: 1 = the user is locked or deleted, 2 = checked and not locked.
 */
@Entity
public class UserLockStatus {

    @PrimaryKey
    @NonNull
    public String hxUserId = "";

    public int isCheck;
}
