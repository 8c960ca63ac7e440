package locations;

/**
 * A header row of the location list, titled with an initial letter or the custom city text.
 */
public class HeaderEntry implements ListEntry {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
