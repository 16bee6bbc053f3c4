/*
 * Calls the settings activity's onPreferenceChange directly, with the IP address preference, to
 * test the check that address fields go through. An accepted value returns true and becomes the
 * summary. A refused value returns false and leaves the summary as it was. Accepted are four
 * dot-separated decimal parts from 0 to 255, and also the empty string. Refused are parts above
 * 255, three or five parts, an empty part, a leading zero, and letters or other separators.
 */
package jp.co.renviza.autoipsettings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The address check that every address field of a profile goes through. */
@RunWith(RobolectricTestRunner.class)
public class WifiProfileSettingsTest {
    /**
     * JUnit builds a new activity for each test.
     */
    private final WifiProfileSettings settings =
            Robolectric.buildActivity(WifiProfileSettings.class).setup().get();
    private final Preference address = settings.findPreference(WifiProfileSettings.PREF_SYS_IP_IPADDR);

    @Test
    public void acceptsDottedQuadsAndEmptyAndShowsThemAsSummary() {
        assertTrue(settings.onPreferenceChange(address, "255.255.255.0"));
        assertEquals("255.255.255.0", address.getSummary());
        assertTrue(settings.onPreferenceChange(address, "0.0.0.0"));
        // Empty is accepted and clears the summary to "".
        assertTrue(settings.onPreferenceChange(address, ""));
        assertEquals("", address.getSummary());
    }

    @Test
    public void refusesOutOfRangeValuesAndKeepsTheSummary() {
        // Sets a known summary first, so the refusals below can show it is kept.
        settings.onPreferenceChange(address, "10.0.0.1");
        assertFalse(settings.onPreferenceChange(address, "256.1.1.1"));
        assertFalse(settings.onPreferenceChange(address, "300.1.1.1"));
        assertEquals("10.0.0.1", address.getSummary());
    }

    @Test
    public void refusesWrongNumberOfParts() {
        assertFalse(settings.onPreferenceChange(address, "1.2.3"));
        assertFalse(settings.onPreferenceChange(address, "1.2.3.4.5"));
        // The empty part between the two dots is refused, though there are four parts.
        assertFalse(settings.onPreferenceChange(address, "1..2.3"));
    }

    @Test
    public void refusesLeadingZeros() {
        assertFalse(settings.onPreferenceChange(address, "01.2.3.4"));
        assertFalse(settings.onPreferenceChange(address, "1.2.3.010"));
        // "0255" is refused; it has a leading zero and is also above 255.
        assertFalse(settings.onPreferenceChange(address, "0255.1.1.1"));
    }

    @Test
    public void refusesLetters() {
        assertFalse(settings.onPreferenceChange(address, "abc"));
        assertFalse(settings.onPreferenceChange(address, "1.2.3.a"));
        // Dashes are not separators, so this reads as one part and is refused.
        assertFalse(settings.onPreferenceChange(address, "1-2-3-4"));
    }
}
