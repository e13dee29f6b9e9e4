/*
 * Room access to HxMsgSyncRecord rows for a pair of user ids. The read returns the first match or
 * null, update matches by primary key, and delete removes every row for the pair.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cn.misatix.hookup.database.entity.HxMsgSyncRecord;

@Dao
public interface HxMsgSyncRecordDao {

    @Query("SELECT * FROM HxMsgSyncRecord WHERE myHxUserId = :myHxUserId AND friendHxUserId = :friendHxUserId LIMIT 1")
    HxMsgSyncRecord getSyncRecord(String myHxUserId, String friendHxUserId);

    @Insert
    void insert(HxMsgSyncRecord record);

    @Update
    void update(HxMsgSyncRecord record);

    @Query("DELETE FROM HxMsgSyncRecord WHERE myHxUserId = :myHxUserId AND friendHxUserId = :friendHxUserId")
    void delete(String myHxUserId, String friendHxUserId);
}
