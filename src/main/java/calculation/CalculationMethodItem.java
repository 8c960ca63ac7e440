package calculation;

/**
 * One row of the calculation method list: its name, its id as stored in the preferences, and
 * whether it is the chosen one.
 */
public class CalculationMethodItem {
    private String name;
    private String id;
    private boolean selected;

    public CalculationMethodItem(String name, String id, boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
