/*
 * Room entity for one city of a state. Its id comes from the location asset rather than from Room,
 * and the stateId index serves CityDao's state query. checked is not stored, so every row read
 * back starts unchecked.
 */
package cn.misatix.hookup.database.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = @Index("stateId"))
public class City {

    @PrimaryKey
    public long id;

    public long stateId;

    public String name;

    @Ignore
    private boolean checked;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
