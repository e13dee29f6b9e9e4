/*
 * Wraps one Room database behind getInstance, which builds it from HookupApp's instance on the
 * first call and returns the same object afterwards. Room runs the onCreate callback only when
 * hookup.db does not exist yet, so the location rows are written once per install, and a changed
 * asset does not reach an existing database. Callers reach the DAOs through getAppDB.
 */
package cn.misatix.hookup.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import cn.misatix.hookup.base.HookupApp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Holds the app's Room database, built on first use from the application. DAO calls are
 * synchronous and allowed on the main thread. When the database file is first created, the
 * country/state/city tables are filled from the shipped assets/country_state_city.json.
 */
public class DB {

    private static final String LOCATION_ASSET = "country_state_city.json";
    /**
     * Guarded by the synchronized getInstance, so two threads cannot build two databases.
     */
    private static DB mInstance;
    private final AppDatabase mAppDB;

    private DB(Context context) {
        mAppDB = Room.databaseBuilder(context, AppDatabase.class, "hookup.db")
                .allowMainThreadQueries()
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        // Runs while Room creates the file, before the first DAO call returns, so
                        // callers never see the location tables empty.
                        fillLocations(context, db);
                    }
                })
                .build();
    }

    public static synchronized DB getInstance() {
        if (mInstance == null) {
            mInstance = new DB(HookupApp.getInstance());
        }
        return mInstance;
    }

    public AppDatabase getAppDB() {
        return mAppDB;
    }

    /**
     * The asset is a JSON array of countries {id, name, iso, states: [{id, name, cities: [{id, name}]}]}.
     */
    private static void fillLocations(Context context, SupportSQLiteDatabase db) {
        // The reader, and with it the asset stream, closes on every path.
        try (Reader reader = new InputStreamReader(context.getAssets().open(LOCATION_ASSET), StandardCharsets.UTF_8)) {
            for (JsonElement c : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject country = c.getAsJsonObject();
                long countryId = country.get("id").getAsLong();
                // Bound arguments pass names containing quotes through unchanged. execSQL throws
                // on a repeated id, which breaks the primary key, and a JSON object lacking a key
                // fails too, because get() returns null.
                db.execSQL("INSERT INTO Country (id, name, iso) VALUES (?, ?, ?)",
                        new Object[]{countryId, country.get("name").getAsString(), country.get("iso").getAsString()});
                for (JsonElement s : country.getAsJsonArray("states")) {
                    JsonObject state = s.getAsJsonObject();
                    long stateId = state.get("id").getAsLong();
                    db.execSQL("INSERT INTO State (id, countryId, name) VALUES (?, ?, ?)",
                            new Object[]{stateId, countryId, state.get("name").getAsString()});
                    for (JsonElement city : state.getAsJsonArray("cities")) {
                        db.execSQL("INSERT INTO City (id, stateId, name) VALUES (?, ?, ?)",
                                new Object[]{city.getAsJsonObject().get("id").getAsLong(), stateId, city.getAsJsonObject().get("name").getAsString()});
                    }
                }
            }
        } catch (IOException e) {
            // IOException is checked and the callback cannot declare it, so it is rethrown
            // unchecked and database creation fails.
            throw new IllegalStateException(e);
        }
    }
}
