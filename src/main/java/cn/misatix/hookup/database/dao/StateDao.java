/*
 * Room queries on State: the states of one country ordered by name, and one state by id, or null
 * if absent.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cn.misatix.hookup.database.entity.State;

import java.util.List;

@Dao
public interface StateDao {

    @Query("SELECT * FROM State WHERE countryId = :countryId ORDER BY name ASC")
    List<State> getStateByCountryId(long countryId);

    @Query("SELECT * FROM State WHERE id = :id")
    State getStateById(long id);
}
