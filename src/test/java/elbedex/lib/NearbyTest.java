/*
 * Checks the nearby listings screen: opened from home, it waits behind a dialog until a simulated
 * GPS fix arrives, then lists the listings ordered by distance, each with its rent.
 */
package elbedex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import house.elbedex.com.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Nearby listings from the device's location.
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    @Test
    public void nearbyListsTheListingsByDistanceFromTheDevice() throws Exception {
        Screens.startPortal();
        ClickActivity home = Screens.open(MainActivity.class, new Intent());
        Screens.find(home.ll, "附近房源").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ClickActivity nearby = Robolectric.buildActivity(ClickActivity.class, intent).setup().get();
        // The dialog is up before any fix has been given.
        assertTrue(nearby.dialog.isShowing());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.25);
        here.setLongitude(-122.99);
        here.setTime(System.currentTimeMillis());
        // Robolectric's shadow hands this fix to the listeners registered on the manager, as a
        // real provider update would.
        shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Screens.loaded(nearby);

        List<String> texts = Screens.texts(nearby.ll);
        // Distances rise from 0.7 to 14.0 km, so the nearest listing comes first.
        assertEquals(Arrays.asList("附近房源", "本拿比合租一间\n距离 0.7 公里, 月租 800", "北温公寓\n距离 9.8 公里, 月租 2200",
                "市中心一房一厅\n距离 10.2 公里, 月租 1800", "列治文地下室两房\n距离 14.0 公里, 月租 1500"), texts);
    }
}
