/*
 * Runs the guest-entry flow through real activities under Robolectric and checks what the server
 * and LocationUtils hold afterwards. A last known network location is planted on the shadow
 * LocationManager, the guest account is signed in, the home screen's "me" tab opens the login
 * screen, and a click on its guest button starts the position binding. ConfigHandler.locations
 * exposes what the server recorded, and NewsServerRule.await polls until LocationUtils holds the
 * city code taken from the server's answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.util.Map;

import newsserver.ConfigHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Entering the app as a guest from the login screen (opened from the "me" tab) locates the device
 * and binds its position on the server, which answers with the nearest city; the app keeps that
 * city's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationBindingTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void guestEntryBindsTheDevicesPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The planted fix is the position the server is expected to bind; its latitude 31.2 is
        // checked against the recorded binding.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // the guest the app signs in at its first start; on the home's "me" tab its name opens the login screen
        AdDaoProvider.openDatabase();
        NewsServerRule.guestSignIn();
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.txt_name));
        // The click only records the started activity on the shadow; the login screen is created
        // from that recorded intent so it gets the same extras.
        NormalLoginActivity login = news.open(NormalLoginActivity.class,
                shadowOf(me).getNextStartedActivityForResult().intent);
        Views.click(login.findViewById(R.id.guest));

        Map<String, JsonObject> bound = ConfigHandler.locations(news.server());
        // The city code is stored only after the server's reply has been handled, so waiting for
        // it orders all the checks below after the binding.
        assertTrue(NewsServerRule.await(() -> "310100".equals(LocationUtils.getCityCode())));
        // Exactly one binding was recorded, so the guest entry bound the position once.
        assertEquals(1, bound.size());
        JsonObject location = bound.values().iterator().next();
        assertEquals(31.2, location.get("latitude").getAsDouble(), 0.001);
        // The server answers with the nearest city's place; the report address and weather city id
        // checked next are expected to follow from that answer.
        assertEquals("Shanghai", location.getAsJsonObject("place").get("city").getAsString());
        assertEquals("Shanghai,Shanghai,Huangpu", LocationUtils.getAddressForReport());
        assertEquals("101020100", LocationUtils.getWeatherCityId(app));
        // Once guest entry is done the login screen finishes itself.
        assertTrue(login.isFinishing());
    }
}
