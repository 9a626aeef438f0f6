/*
 * Checks the defaults of Settings and that each getter reads its preference once and then keeps
 * the value in a field until that field is nulled.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Settings settings = Settings.instance;

    @Before
    public void clearCachedSettings() {
        Singletons.clear();
    }

    @Test
    public void unsavedSettingsTakeTheirDefaults() {
        assertEquals(0, settings.getScene());
        assertEquals(200, settings.getStarCount());
        assertEquals(30, settings.getCloudCount());
        assertEquals(4, settings.getBirdCount());
    }

    @Test
    public void aValueIsReadOnceUntilItsFieldIsCleared() {
        assertEquals(0, settings.getScene());
        // commit writes at once, yet getScene still returns the cached 0. Only nulling the field
        // makes the next call read 9.
        settings.getPreferences().edit().putInt("scene", 9).commit();
        assertEquals(0, settings.getScene());
        settings.scene = null;
        assertEquals(9, settings.getScene());
    }
}
