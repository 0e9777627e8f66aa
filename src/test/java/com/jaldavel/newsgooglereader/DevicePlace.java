/*
 * at() gives the shadowed LocationManager a last known location from the network provider and
 * keeps an Address for the same place in a static field. The shadowed getFromLocation returns that
 * address for any coordinates, or an empty list if at() has not been called.
 */
package com.jaldavel.newsgooglereader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's place: its last known fix, and a geocoder (a shadow, with @Config(shadows =
 * DevicePlace.class)) that names the place of that fix, as a device's geocoder would.
 */
@Implements(Geocoder.class)
public class DevicePlace {

    private static Address sAddress;

    public static void at(double lat, double lng, String city, String region) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        Context c = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled too, so code that checks it before asking for the last fix still
        // gets the location.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        sAddress = new Address(Locale.getDefault());
        sAddress.setLocality(city);
        sAddress.setAdminArea(region);
        sAddress.setLatitude(lat);
        sAddress.setLongitude(lng);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates and maxResults are ignored, so every lookup names the place last given to
        // at().
        return sAddress == null ? Collections.<Address>emptyList() : Collections.singletonList(sAddress);
    }
}
