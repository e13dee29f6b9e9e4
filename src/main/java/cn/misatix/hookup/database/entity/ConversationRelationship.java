package cn.misatix.hookup.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Who sent the first message of a conversation between myHxUserId and friendHxUserId.
 */
@Entity
public class ConversationRelationship {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String myHxUserId;

    public String friendHxUserId;

    public int myUserId;

    public int friendUserId;

    public int firstMsgUserId;

    public long firstMsgCreateTime;
}
