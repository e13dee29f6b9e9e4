/*
 * Room access to UserLockStatus keyed by hxUserId. The lookup returns null when no row exists,
 * insert replaces a row with the same key, and update changes only an existing row.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import cn.misatix.hookup.database.entity.UserLockStatus;

@Dao
public interface UserLockStatusDao {

    @Query("SELECT * FROM UserLockStatus WHERE hxUserId = :hxUserId")
    UserLockStatus getLockStatus(String hxUserId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserLockStatus status);

    @Update
    void update(UserLockStatus status);
}

