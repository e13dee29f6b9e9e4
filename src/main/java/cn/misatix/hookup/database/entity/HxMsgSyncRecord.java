package cn.misatix.hookup.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * hasBeenSync: 1 = history fetched, 2 = fetch failed (fetched again next time).
 */
@Entity
public class HxMsgSyncRecord {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String myHxUserId;

    public String friendHxUserId;

    public int hasBeenSync;
}
