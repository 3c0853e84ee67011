/*
 * Checks that a two-entry ScreenCache evicts the menu read or stored least recently.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class ScreenCacheTest {

    @Test
    public void aFullCacheDropsTheLeastRecentlyUsedMenu() {
        ScreenCache cache = new ScreenCache(2);
        ListMenu a = new ListMenu("", new Vector());
        ListMenu b = new ListMenu("", new Vector());
        ListMenu c = new ListMenu("", new Vector());
        cache.put("A", a);
        cache.put("B", b);
        // Reading A makes B the oldest, so storing C evicts B and keeps A.
        assertSame(a, cache.get("A"));
        cache.put("C", c);
        assertNull(cache.get("B"));
        assertSame(a, cache.get("A"));
        assertSame(c, cache.get("C"));
    }
}
