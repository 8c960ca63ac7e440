package locations;

/**
 * One row of the location list: either a letter/custom header or a city.
 */
public interface ListEntry {

    boolean isHeader();
}
