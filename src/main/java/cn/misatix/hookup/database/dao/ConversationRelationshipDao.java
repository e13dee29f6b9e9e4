/*
 * Room access to ConversationRelationship rows for a pair of user ids. The lookup returns one
 * match or null, and the plain insert aborts with an exception on a key conflict.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import cn.misatix.hookup.database.entity.ConversationRelationship;

@Dao
public interface ConversationRelationshipDao {

    @Query("SELECT * FROM ConversationRelationship WHERE myHxUserId = :myHxUserId AND friendHxUserId = :friendHxUserId LIMIT 1")
    ConversationRelationship getHxConversationRelationship(String myHxUserId, String friendHxUserId);

    @Insert
    void insert(ConversationRelationship relationship);
}
