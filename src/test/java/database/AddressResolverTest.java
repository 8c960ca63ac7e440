/*
 * Checks how AddressResolver names coordinates: nearby points map to their own city, a point far
 * from every city gives null, and a city added with addLocation then becomes the match for that
 * point.
 */
package database;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import locations.CityLocation;

@RunWith(RobolectricTestRunner.class)
public class AddressResolverTest {

    @Test
    public void resolvesNearestCityOrNullWhenNoneNear() {
        AddressResolver resolver = new AddressResolver(RuntimeEnvironment.getApplication());
        assertEquals("Lahore, PK", resolver.resolveAddress(31.55f, 74.34f));
        // Rawalpindi and Islamabad lie only about 0.1 degree apart, yet each point resolves to its
        // own city.
        assertEquals("Rawalpindi, PK", resolver.resolveAddress(33.58f, 73.02f));
        assertEquals("Islamabad, PK", resolver.resolveAddress(33.68f, 73.04f));
        assertNull(resolver.resolveAddress(0f, -30f));
        resolver.addLocation(new CityLocation("Mid Atlantic", "0.1", "-30.1"));
        assertEquals("Mid Atlantic", resolver.resolveAddress(0f, -30f));
    }
}
