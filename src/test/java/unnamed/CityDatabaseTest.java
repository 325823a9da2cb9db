/*
 * Checks CityDatabase, the data behind the city picker, through queryByName and toCityItem. A name
 * prefix returns only the matching cities, and a blank query returns the whole list with its index
 * letter rows included. setUp initialises CommonBusinessModule with the Robolectric application
 * before any query, and tearDown closes the database so each test opens it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The city list of ResetCityActivity: the bundled city database searched by name prefix, in
 * sequence order, index letters (no city id) among the cities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDatabaseTest {

    @Before
    public void setUp() {
        CommonBusinessModule.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        CityDatabase.close();
    }

    /**
     * Retries once because the first query can come back null while the bundled database is being
     * copied out of assets. A second null is returned as is and fails the caller's assertNotNull.
     */
    private static Cursor query(String name) {
        Cursor c = CityDatabase.queryByName(name);
        if (c == null) {
            // the copy from assets replaces the file under the first connection: the next one reads it
            c = CityDatabase.queryByName(name);
        }
        return c;
    }

    @Test
    public void prefixFindsTheCitiesInOrder() {
        Cursor c = query("Sh");
        assertNotNull(c);
        // "Sh" matches exactly two rows, with Shanghai sorted first.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        CityItem first = CityDatabase.toCityItem(c);
        assertEquals("Shanghai", first.name);
        assertFalse(first.isHeader());
        c.close();
    }

    @Test
    public void emptyQueryListsHeadersToo() {
        Cursor c = query("  ");
        assertNotNull(c);
        c.moveToFirst();
        CityItem header = CityDatabase.toCityItem(c);
        // A blank query is not filtered, so the first row is the header "B", which toCityItem
        // marks as a header; a null cursor gives a null item.
        assertEquals("B", header.name);
        assertTrue(header.isHeader());
        assertNull(CityDatabase.toCityItem(null));
        c.close();
    }
}
