/*
 * Room access to HxUserInfo by hxUserId. Insert replaces a row with the same primary key, while
 * update changes only a row that already exists.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import cn.misatix.hookup.database.entity.HxUserInfo;

@Dao
public interface HxUserInfoDao {

    @Query("SELECT * FROM HxUserInfo WHERE hxUserId = :hxUserId")
    HxUserInfo getHxUserInfo(String hxUserId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HxUserInfo hxUserInfo);

    @Update
    void update(HxUserInfo hxUserInfo);
}
