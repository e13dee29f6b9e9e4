/*
 * Declares the Room database. The eight entity classes become its tables, and Room generates the
 * DAO accessors below, each returning a DAO bound to this database. DB builds the single instance;
 * the schema is at version 1 with no exported schema file.
 */
package cn.misatix.hookup.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import cn.misatix.hookup.database.dao.CityDao;
import cn.misatix.hookup.database.dao.ConversationRelationshipDao;
import cn.misatix.hookup.database.dao.CountryDao;
import cn.misatix.hookup.database.dao.HxMsgSyncRecordDao;
import cn.misatix.hookup.database.dao.HxUserInfoDao;
import cn.misatix.hookup.database.dao.StateDao;
import cn.misatix.hookup.database.dao.SysHxMsgReadStatusDao;
import cn.misatix.hookup.database.dao.UserLockStatusDao;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.ConversationRelationship;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.HxMsgSyncRecord;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.database.entity.SysHxMsgReadStatus;
import cn.misatix.hookup.database.entity.UserLockStatus;

/**
 * Changing any entity's columns needs a higher version and a migration. Without them, Room fails
 * when it opens an existing file whose schema no longer matches.
 */
@Database(entities = {Country.class, State.class, City.class, HxUserInfo.class, HxMsgSyncRecord.class,
        SysHxMsgReadStatus.class, UserLockStatus.class, ConversationRelationship.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract CountryDao countryDao();

    public abstract StateDao stateDao();

    public abstract CityDao cityDao();

    public abstract HxUserInfoDao hxUserInfoDao();

    public abstract HxMsgSyncRecordDao hxMsgSyncRecordDao();

    public abstract SysHxMsgReadStatusDao sysHxMsgReadStatusDao();

    public abstract UserLockStatusDao userLockStatusDao();

    public abstract ConversationRelationshipDao conversationRelationshipDao();
}
