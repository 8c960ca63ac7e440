package locations;

/**
 * A city row of the cities table. Coordinates are kept as the strings the screens show and
 * parse. Type 0 is a built-in city, type 1 one the user added.
 */
public class CityLocation implements ListEntry {

    private int id;
    private String name;
    private String latitude;
    private String longitude;
    private int type;
    private int category;

    /**
     * A new city not yet stored, as typed on the add screen.
     */
    public CityLocation(String name, String latitude, String longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = 1;
    }

    public CityLocation(int id, String name, String latitude, String longitude,
                        int type, int category) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public boolean isHeader() {
        return false;
    }
}
