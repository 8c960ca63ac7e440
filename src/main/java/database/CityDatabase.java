/*
 * Creates and seeds the SQLite database of cities the user can pick. The first time a database is
 * requested, SQLiteOpenHelper calls onCreate, which builds the cities table and inserts one
 * built-in row for each entry of CITIES. Later opens find the table already there and skip that
 * seeding. AddressResolver reads and writes the same table through the column and type constants
 * declared here, adding user cities as TYPE_CUSTOM rows beside the built-in ones. The version
 * stays at 1 and onUpgrade does nothing, so a changed schema or seed list reaches an existing
 * device database only if the version and upgrade code change together.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cities the user can pick from. Each row is named "City, CC" (CC the ISO country code, which
 * PrayerPrefs.saveRamadanLocation reads to choose the calculation method) with its coordinates.
 * Built-in rows are type 0, rows the user adds are type 1.
 */
public class CityDatabase extends SQLiteOpenHelper {

    /**
     * File name under the app's private databases directory; a different name makes the helper
     * create and seed a new database instead of opening the existing one.
     */
    public static final String DATABASE_NAME = "cities.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it triggers
     * onUpgrade, which does nothing, so existing tables and rows would stay as they are.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_CITIES = "cities";
    /**
     * AddressResolver's COLUMNS lists these six in this order and toLocation reads them by
     * position (0 id … 5 category), so both must change together.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CATEGORY = "category";

    /**
     * onCreate gives every seed row TYPE_BUILT_IN and AddressResolver.addLocation gives
     * TYPE_CUSTOM; getLocations sorts type DESC, so custom rows (1) come before built-in ones (0).
     */
    public static final int TYPE_BUILT_IN = 0;
    public static final int TYPE_CUSTOM = 1;

    /**
     * Name, latitude, longitude.
     */
    private static final Object[][] CITIES = {
            {"Karachi, PK", 24.8607, 67.0011},
            {"Lahore, PK", 31.5204, 74.3587},
            {"Islamabad, PK", 33.6844, 73.0479},
            {"Rawalpindi, PK", 33.5651, 73.0169},
            {"Faisalabad, PK", 31.4504, 73.1350},
            {"Multan, PK", 30.1575, 71.5249},
            {"Peshawar, PK", 34.0151, 71.5249},
            {"Quetta, PK", 30.1798, 66.9750},
            {"Hyderabad, PK", 25.3960, 68.3578},
            {"Delhi, IN", 28.6139, 77.2090},
            {"Mumbai, IN", 19.0760, 72.8777},
            {"Kolkata, IN", 22.5726, 88.3639},
            {"Chennai, IN", 13.0827, 80.2707},
            {"Hyderabad, IN", 17.3850, 78.4867},
            {"Bengaluru, IN", 12.9716, 77.5946},
            {"Lucknow, IN", 26.8467, 80.9462},
            {"Dhaka, BD", 23.8103, 90.4125},
            {"Chittagong, BD", 22.3569, 91.7832},
            {"Makkah, SA", 21.3891, 39.8579},
            {"Madinah, SA", 24.5247, 39.5692},
            {"Riyadh, SA", 24.7136, 46.6753},
            {"Jeddah, SA", 21.4858, 39.1925},
            {"Dammam, SA", 26.4207, 50.0888},
            {"Dubai, AE", 25.2048, 55.2708},
            {"Abu Dhabi, AE", 24.4539, 54.3773},
            {"Sharjah, AE", 25.3463, 55.4209},
            {"Doha, QA", 25.2854, 51.5310},
            {"Manama, BH", 26.2285, 50.5860},
            {"Muscat, OM", 23.5880, 58.3829},
            {"Kuwait City, KW", 29.3759, 47.9774},
            {"Amman, JO", 31.9454, 35.9284},
            {"Beirut, LB", 33.8938, 35.5018},
            {"Damascus, SY", 33.5138, 36.2765},
            {"Baghdad, IQ", 33.3152, 44.3661},
            {"Tehran, IR", 35.6892, 51.3890},
            {"Sanaa, YE", 15.3694, 44.1910},
            {"Istanbul, TR", 41.0082, 28.9784},
            {"Ankara, TR", 39.9334, 32.8597},
            {"Cairo, EG", 30.0444, 31.2357},
            {"Alexandria, EG", 31.2001, 29.9187},
            {"Khartoum, SD", 15.5007, 32.5599},
            {"Tripoli, LY", 32.8872, 13.1913},
            {"Tunis, TN", 36.8065, 10.1815},
            {"Algiers, DZ", 36.7538, 3.0588},
            {"Casablanca, MA", 33.5731, -7.5898},
            {"Rabat, MA", 34.0209, -6.8416},
            {"Dakar, SN", 14.7167, -17.4677},
            {"Lagos, NG", 6.5244, 3.3792},
            {"Kano, NG", 12.0022, 8.5920},
            {"Addis Ababa, ET", 9.0300, 38.7400},
            {"Mogadishu, SO", 2.0469, 45.3182},
            {"Nairobi, KE", -1.2921, 36.8219},
            {"Dar es Salaam, TZ", -6.7924, 39.2083},
            {"Johannesburg, ZA", -26.2041, 28.0473},
            {"Cape Town, ZA", -33.9249, 18.4241},
            {"Kabul, AF", 34.5553, 69.2075},
            {"Tashkent, UZ", 41.2995, 69.2401},
            {"Almaty, KZ", 43.2220, 76.8512},
            {"Baku, AZ", 40.4093, 49.8671},
            {"Colombo, LK", 6.9271, 79.8612},
            {"Male, MV", 4.1755, 73.5093},
            {"Jakarta, ID", -6.2088, 106.8456},
            {"Kuala Lumpur, MY", 3.1390, 101.6869},
            {"Singapore, SG", 1.3521, 103.8198},
            {"Bandar Seri Begawan, BN", 4.9031, 114.9398},
            {"Bangkok, TH", 13.7563, 100.5018},
            {"Manila, PH", 14.5995, 120.9842},
            {"Beijing, CN", 39.9042, 116.4074},
            {"Tokyo, JP", 35.6762, 139.6503},
            {"Sydney, AU", -33.8688, 151.2093},
            {"Melbourne, AU", -37.8136, 144.9631},
            {"Auckland, NZ", -36.8485, 174.7633},
            {"Moscow, RU", 55.7558, 37.6173},
            {"Sarajevo, BA", 43.8563, 18.4131},
            {"London, GB", 51.5074, -0.1278},
            {"Birmingham, GB", 52.4862, -1.8904},
            {"Manchester, GB", 53.4808, -2.2426},
            {"Paris, FR", 48.8566, 2.3522},
            {"Brussels, BE", 50.8503, 4.3517},
            {"Amsterdam, NL", 52.3676, 4.9041},
            {"Berlin, DE", 52.5200, 13.4050},
            {"Stockholm, SE", 59.3293, 18.0686},
            {"Oslo, NO", 59.9139, 10.7522},
            {"Madrid, ES", 40.4168, -3.7038},
            {"Rome, IT", 41.9028, 12.4964},
            {"New York, US", 40.7128, -74.0060},
            {"Washington, US", 38.9072, -77.0369},
            {"Chicago, US", 41.8781, -87.6298},
            {"Dearborn, US", 42.3223, -83.1763},
            {"Houston, US", 29.7604, -95.3698},
            {"Los Angeles, US", 34.0522, -118.2437},
            {"Toronto, CA", 43.6532, -79.3832},
            {"Montreal, CA", 45.5017, -73.5673},
            {"Vancouver, CA", 49.2827, -123.1207},
            {"Mexico City, MX", 19.4326, -99.1332},
            {"Sao Paulo, BR", -23.5505, -46.6333},
            {"Buenos Aires, AR", -34.6037, -58.3816},
    };

    /**
     * Nothing is opened here; the file is created and onCreate runs at the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public CityDatabase(Context context) {
        // A null cursor factory gives the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so an id that
        // AddressResolver.deleteLocation removed never comes back for a later city. type and
        // category default to 0, but the seeding below sets both anyway.
        db.execSQL("CREATE TABLE " + TABLE_CITIES + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_LATITUDE + " REAL NOT NULL, "
                + COLUMN_LONGITUDE + " REAL NOT NULL, "
                + COLUMN_TYPE + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_CATEGORY + " INTEGER NOT NULL DEFAULT 0)");

        // One ContentValues is reused for every seed row; clear() at the top of each pass empties
        // it before that row's five values are put.
        ContentValues values = new ContentValues();
        for (Object[] city : CITIES) {
            values.clear();
            // The casts follow the layout of CITIES: element 0 a String, elements 1 and 2 Doubles
            // boxed from the double literals. An entry of another shape throws ClassCastException
            // inside onCreate.
            values.put(COLUMN_NAME, (String) city[0]);
            values.put(COLUMN_LATITUDE, (Double) city[1]);
            values.put(COLUMN_LONGITUDE, (Double) city[2]);
            // Seed rows are marked built-in, which puts them after custom cities in getLocations.
            values.put(COLUMN_TYPE, TYPE_BUILT_IN);
            values.put(COLUMN_CATEGORY, 0);
            // insert returns the new row id, or -1 on failure rather than throwing.
            // SQLiteOpenHelper runs onCreate inside a transaction, so the whole seed list is
            // committed together.
            db.insert(TABLE_CITIES, null, values);
        }
    }

    /**
     * Called only when DATABASE_VERSION rises above the stored version; with version 1 it never
     * runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
