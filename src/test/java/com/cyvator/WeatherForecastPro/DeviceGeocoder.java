/*
 * Robolectric shadow of Geocoder. name registers an address in a static list, getFromLocation
 * returns the registered addresses near the point asked for, and the resetter empties the list
 * between tests.
 */
package com.cyvator.WeatherForecastPro;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoding service, the host's part: names the places a run registers. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * The list is static, so entries stay until reset runs; one test can register several places.
     */
    private static final List<Address> places = new ArrayList<>();

    public static void name(double lat, double lon, String locality, String countryCode) {
        Address a = new Address(Locale.US);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setLocality(locality);
        a.setCountryCode(countryCode);
        places.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            // Near means within 0.5 degrees in both latitude and longitude. A query at 40.9,-74.2
            // matches the New York entry at 40.7128,-74.006 but not Berlin's at 52.52,13.405.
            // Matches keep registration order, capped at max.
            if (found.size() < max && Math.abs(a.getLatitude() - lat) < 0.5 && Math.abs(a.getLongitude() - lon) < 0.5) {
                found.add(a);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
