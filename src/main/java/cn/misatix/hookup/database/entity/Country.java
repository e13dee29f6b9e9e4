package cn.misatix.hookup.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Country rows shipped with the app (assets/country_state_city.json). checked is a list-selection flag, not a column.
 */
@Entity
public class Country {

    @PrimaryKey
    public long id;

    @NonNull
    public String name = "";

    public String iso;

    @Ignore
    private boolean checked;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
