/*
 * Checks that the save-trips checkbox is written to Prefs and enables the GPS note. A new
 * SettingsActivity must restore both from Prefs, and Change password must open
 * ChangePasswordActivity.
 */
package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void saveTripsIsKeptAndEnablesTheGpsNote() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With nothing stored, saving trips starts off, so the GPS note is disabled.
        assertFalse(settings.findViewById(R.id.text_gps).isEnabled());
        ((CheckBox) settings.findViewById(R.id.check_save_trip)).performClick();
        assertTrue(Prefs.getBooleanProperty(settings, R.string.key_save_trips, false));
        assertTrue(settings.findViewById(R.id.text_gps).isEnabled());

        // A second instance has only Prefs to go on, so its checked box proves the value was
        // stored.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.check_save_trip)).isChecked());
        assertTrue(settings.findViewById(R.id.text_gps).isEnabled());

        TestSupport.click(settings, "Change password");
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
