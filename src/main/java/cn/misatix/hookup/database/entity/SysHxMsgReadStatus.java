package cn.misatix.hookup.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A read of a system-account message; callApiStatus: 1 = reported to the server, 2 = not yet.
 */
@Entity
public class SysHxMsgReadStatus {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String myHxUserId;

    public String friendHxUserId;

    public String msgId;

    public int callApiStatus;

    public int localReadStatus;

    public int replyNum;
}
