/*
 * Room access to per-message read-status rows of one myHxUserId. Lookups go by friend, by message
 * or across all friends, each filtered on callApiStatus. Insert, single and batch update, and
 * delete round it out, with update and delete matching rows by primary key.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cn.misatix.hookup.database.entity.SysHxMsgReadStatus;

import java.util.List;

/**
 * "Success" rows have callApiStatus 1, "failed" rows 2.
 */
@Dao
public interface SysHxMsgReadStatusDao {

    /**
     * Failed rows for every friend of this user, in no set order.
     */
    @Query("SELECT * FROM SysHxMsgReadStatus WHERE myHxUserId = :myHxUserId AND callApiStatus = 2")
    List<SysHxMsgReadStatus> getAllFailedStatus(String myHxUserId);

    @Query("SELECT * FROM SysHxMsgReadStatus WHERE myHxUserId = :myHxUserId AND friendHxUserId = :friendHxUserId AND callApiStatus = 1")
    List<SysHxMsgReadStatus> getAllSuccessStatus(String myHxUserId, String friendHxUserId);

    @Query("SELECT * FROM SysHxMsgReadStatus WHERE myHxUserId = :myHxUserId AND friendHxUserId = :friendHxUserId AND callApiStatus = 2")
    List<SysHxMsgReadStatus> getFailedStatus(String myHxUserId, String friendHxUserId);

    /**
     * Returns at most one row, or null when the message has no failed entry.
     */
    @Query("SELECT * FROM SysHxMsgReadStatus WHERE myHxUserId = :myHxUserId AND friendHxUserId = :friendHxUserId AND msgId = :msgId AND callApiStatus = 2 LIMIT 1")
    SysHxMsgReadStatus getFailedStatus(String myHxUserId, String friendHxUserId, String msgId);

    @Insert
    void insert(SysHxMsgReadStatus status);

    @Update
    void update(SysHxMsgReadStatus status);

    @Update
    void update(List<SysHxMsgReadStatus> statusList);

    @Delete
    void delete(SysHxMsgReadStatus status);
}
