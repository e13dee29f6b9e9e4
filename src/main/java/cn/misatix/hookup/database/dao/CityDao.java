/*
 * Room queries on City: the cities of one state ordered by name, and one city by id, or null if
 * none.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cn.misatix.hookup.database.entity.City;

import java.util.List;

@Dao
public interface CityDao {

    @Query("SELECT * FROM City WHERE stateId = :stateId ORDER BY name ASC")
    List<City> getCityByStateId(long stateId);

    @Query("SELECT * FROM City WHERE id = :id")
    City getCityById(long id);
}
