/*
 * Room queries on Country: every country ordered by name, and one country by id, or null if
 * absent.
 */
package cn.misatix.hookup.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import cn.misatix.hookup.database.entity.Country;

import java.util.List;

@Dao
public interface CountryDao {

    @Query("SELECT * FROM Country ORDER BY name ASC")
    List<Country> ascAll();

    @Query("SELECT * FROM Country WHERE id = :id")
    Country getCountryById(long id);
}
