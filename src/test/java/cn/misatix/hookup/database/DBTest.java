/*
 * Checks that the bundled place data comes out in the order the pickers show it: countries through
 * FilterPresenter, then the states of one country and the cities of one state through the Room
 * DAOs of the shared AppDatabase.
 */
package cn.misatix.hookup.database;

import static org.junit.Assert.assertEquals;

import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.presenter.FilterPresenter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    @BeforeClass
    public static void server() {
        // Reading TestEnv.SERVER forces TestEnv to initialise before any test runs; the port
        // itself is discarded.
        TestEnv.SERVER.getPort();
    }

    @Test
    public void shippedPlacesComeOutSortedForThePickers() {
        List<Country> countries = new FilterPresenter().getAllSortedCountry();
        assertEquals(List.of("United States", "United Kingdom", "Canada", "Australia", "Germany"),
                countries.stream().map(Country::getName).collect(Collectors.toList()));
        AppDatabase db = DB.getInstance().getAppDB();
        // Index 2 is Canada in the order asserted above, so this reads Canada's states.
        List<State> states = db.stateDao().getStateByCountryId(countries.get(2).getId());
        assertEquals(List.of("British Columbia", "Ontario"), states.stream().map(State::getName).collect(Collectors.toList()));
        assertEquals(List.of("Ottawa", "Toronto"), db.cityDao().getCityByStateId(states.get(1).getId())
                .stream().map(City::getName).collect(Collectors.toList()));
    }
}
