package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import locations.CityLocation;

/**
 * Reads and writes the cities table of CityDatabase, and names a coordinate by its nearest city.
 */
public class AddressResolver {

    /**
     * A city farther than this from the coordinate does not name it.
     */
    private static final double MAX_DISTANCE_KM = 100;
    private static final double EARTH_RADIUS_KM = 6371;

    private static final String[] COLUMNS = {
            CityDatabase.COLUMN_ID, CityDatabase.COLUMN_NAME,
            CityDatabase.COLUMN_LATITUDE, CityDatabase.COLUMN_LONGITUDE,
            CityDatabase.COLUMN_TYPE, CityDatabase.COLUMN_CATEGORY
    };

    private final CityDatabase cityDatabase;

    public AddressResolver(Context context) {
        cityDatabase = new CityDatabase(context);
    }

    /**
     * The name of the city nearest to the coordinate, or null when none lies within
     * MAX_DISTANCE_KM.
     */
    public String resolveAddress(float latitude, float longitude) {
        SQLiteDatabase db = cityDatabase.getReadableDatabase();
        Cursor cursor = db.query(CityDatabase.TABLE_CITIES, new String[] {
                CityDatabase.COLUMN_NAME, CityDatabase.COLUMN_LATITUDE,
                CityDatabase.COLUMN_LONGITUDE}, null, null, null, null, null);
        String nearestName = null;
        double nearestDistance = MAX_DISTANCE_KM;
        try {
            while (cursor.moveToNext()) {
                double distance = distanceKm(latitude, longitude,
                        cursor.getDouble(1), cursor.getDouble(2));
                if (distance <= nearestDistance) {
                    nearestDistance = distance;
                    nearestName = cursor.getString(0);
                }
            }
        } finally {
            cursor.close();
        }
        return nearestName;
    }

    /**
     * Every city, custom ones (type 1) first, then by name. The table holds one name per city, so
     * every language gets the same rows.
     */
    public ArrayList getLocations(String language) {
        ArrayList locations = new ArrayList();
        SQLiteDatabase db = cityDatabase.getReadableDatabase();
        Cursor cursor = db.query(CityDatabase.TABLE_CITIES, COLUMNS, null, null,
                null, null, CityDatabase.COLUMN_TYPE + " DESC, "
                        + CityDatabase.COLUMN_NAME + " COLLATE NOCASE");
        try {
            while (cursor.moveToNext()) {
                locations.add(toLocation(cursor));
            }
        } finally {
            cursor.close();
        }
        return locations;
    }

    /**
     * The city with this row id, or null when there is none.
     */
    public CityLocation getLocation(int id, String language) {
        SQLiteDatabase db = cityDatabase.getReadableDatabase();
        Cursor cursor = db.query(CityDatabase.TABLE_CITIES, COLUMNS,
                CityDatabase.COLUMN_ID + " = ?", new String[] {String.valueOf(id)},
                null, null, null);
        try {
            return cursor.moveToFirst() ? toLocation(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the city as a custom one (type 1) and returns its new row id, or -1 on failure.
     */
    public long addLocation(CityLocation location) {
        ContentValues values = new ContentValues();
        values.put(CityDatabase.COLUMN_NAME, location.getName());
        values.put(CityDatabase.COLUMN_LATITUDE, Double.parseDouble(location.getLatitude()));
        values.put(CityDatabase.COLUMN_LONGITUDE, Double.parseDouble(location.getLongitude()));
        values.put(CityDatabase.COLUMN_TYPE, CityDatabase.TYPE_CUSTOM);
        values.put(CityDatabase.COLUMN_CATEGORY, 0);
        return cityDatabase.getWritableDatabase().insert(CityDatabase.TABLE_CITIES, null, values);
    }

    public void deleteLocation(int id) {
        cityDatabase.getWritableDatabase().delete(CityDatabase.TABLE_CITIES,
                CityDatabase.COLUMN_ID + " = ?", new String[] {String.valueOf(id)});
    }

    private static CityLocation toLocation(Cursor cursor) {
        return new CityLocation(cursor.getInt(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3),
                cursor.getInt(4), cursor.getInt(5));
    }

    /**
     * Great-circle distance by the haversine formula.
     */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
