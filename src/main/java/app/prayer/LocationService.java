package app.prayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

import com.zenlator.RamadanTimes.R;

import database.AddressResolver;
import ramadan.settings.PrayerPrefs;
import ramadan.settings.PrefKeys;

/**
 * Tracks the device location and saves each update, with its resolved address, to PrayerPrefs.
 */
public class LocationService extends Service implements LocationListener {
    private final Context context;

    // flag for GPS status
    private boolean gpsEnabled = false;

    // flag for network status
    private boolean networkEnabled = false;

    // flag for whether a location source or a location was found
    private boolean locationFound = false;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10000;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    protected LocationManager locationManager;

    // Location
    private Location lastLocation;

    // latitude
    double latitude = 0;

    // longitude
    double longitude = 0;

    /**
     * Static, so each new instance replaces the resolver and store shared by all instances.
     */
    private static AddressResolver addressResolver;
    private static PrayerPrefs locationStore;

    /**
     * fetchOnStart is unboxed, so null throws NullPointerException. When false, nothing is
     * registered until requestLocation is called.
     */
    public LocationService(Context context, Boolean fetchOnStart) {
        this.context = context;

        // Initialize data store and addressResolver
        locationStore = new PrayerPrefs(context);
        addressResolver = new AddressResolver(context);
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        if (fetchOnStart) {
            synchronized (context) {
                // Register for updates, NETWORK first, and take the last known location
                lastLocation = requestLocation();
            }

            // Fall back to the last known location of any enabled provider
            if (lastLocation == null) {
                findLastKnownLocation();
            }
        }
    }

    /**
     * Binding is not supported; always returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * If location changed, get new Address and store it with the coordinates
     */
    @Override
    public void onLocationChanged(Location location) {
        // Saves only once the installedFirstTimeKey preference holds a non-empty value; a missing
        // preference reads as empty and nothing is stored.
        if (!locationStore.getStringPrefOr(PrefKeys.installedFirstTimeKey, "").equalsIgnoreCase("")) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();

            String address = getAddress();
            this.locationStore.saveRamadanLocation(this.latitude, this.longitude, address);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Try to find location from 'last known location' of the enabled providers
     * Note the location could be the one that was provided by onlocationChanged
     */
    private Location findLastKnownLocation() {
        List<String> matchingProviders = locationManager.getProviders(true);
        // Walks enabled providers from last to first and keeps the first non-null fix;
        // locationFound then reflects only this search.
        for (int i = matchingProviders.size() - 1; i >= 0; i--) {
            String provider = matchingProviders.get(i);
            lastLocation = locationManager.getLastKnownLocation(provider);
            locationFound = (lastLocation != null);
            if (locationFound) {
                break;
            }
        }
        return lastLocation;
    }

    /**
     * Get address related with coordinates, or a placeholder text if none is found
     */
    private String getAddress() {
        // Coordinates are narrowed to float before lookup; a null result becomes the unknown text.
        String address = addressResolver.resolveAddress((float) latitude, (float) this.longitude);
        if (address == null) {
            address = context.getString(R.string.unknown);
        }
        return address;
    }

    /**
     * Returns true if located either thru NETWORK or GPS
     *
     * @return boolean isLocated or not
     */
    public boolean getLocationFound() {
        return this.locationFound;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude() {
        // While lastLocation is set it wins over coordinates stored by onLocationChanged; with
        // neither, 0 is returned.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * Registers this listener on NETWORK and, only when that gives no last known fix, on GPS as
     * well. Returns the last known fix or null.
     */
    public Location requestLocation() {
        try {
            this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            this.networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                // Set true as soon as any provider is enabled, even if no fix is then found; a
                // failure below clears it again unless a fix is held.
                locationFound = (this.gpsEnabled || this.networkEnabled);
                // First get location from Network Provider
                if (this.networkEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (this.gpsEnabled && lastLocation == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException without location permission, is printed and
            // whatever lastLocation holds is returned; locationFound then tells whether it holds a
            // fix.
            e.printStackTrace();
            locationFound = (lastLocation != null);
        }

        return lastLocation;
    }

}
