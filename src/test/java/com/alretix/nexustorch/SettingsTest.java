/*
 * Drives the Settings activity under Robolectric by tapping rows of its preference list and
 * answering the dialogs those taps open. It then checks summaries, the stored preference, toasts
 * and the component state that TorchService.getComponentEnabledState reports. Row 0 is the
 * auto-close list and row 1 the hide-settings checkbox. Each tap and dialog click is followed by
 * idling the main looper, so tasks queued there run before the assertions.
 */
package com.alretix.nexustorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new test instance per method, so every test gets a fresh activity, already
     * run through setup() to the resumed state.
     */
    private final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

    private final CheckBoxPreference hide =
            (CheckBoxPreference) settings.findPreference("hide_settings");

    /** Taps a row of the preference list, as a user does. */
    private void tap(int position) {
        // The row is clicked through the activity's list view, the same item-click path a touch
        // takes, rather than by changing the preference object directly.
        settings.getListView().performItemClick(null, position, position);
        TorchServiceTest.idleFor(0);
    }

    @Test
    public void autoCloseListShowsAndStoresChoice() {
        ListPreference autoClose = (ListPreference) settings.findPreference("auto_close_sec");
        // Before any choice the summary shows one minute, which matches the 60-second default that
        // TorchServiceTest's auto-close test relies on.
        assertEquals("1 minute", autoClose.getSummary());

        tap(0);
        // Picks the fifth entry of the list dialog; the next assertions tie that entry to the
        // summary "5 minutes" and a stored value of 300 seconds.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        TorchServiceTest.idleFor(0);
        assertEquals("5 minutes", autoClose.getSummary());
        assertEquals(300, Settings.getAutoCloseSeconds(
                settings.getSharedPreferences("settings", Context.MODE_PRIVATE)));

        // A stored value of 45 seconds matches no list entry, so a newly built activity shows N/A
        // as the summary.
        TorchServiceTest.setAutoClose("45");
        Settings reopened = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("N/A", reopened.findPreference("auto_close_sec").getSummary());
    }

    @Test
    public void hideSettingsIconAfterConfirmAndRestoreOnUntick() {
        tap(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming shows the quit toast and disables the checkbox; after two seconds of idling
        // the box is enabled again and the component state reads disabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TorchServiceTest.idleFor(0);
        assertEquals(settings.getString(R.string.quit_to_take_effect),
                ShadowToast.getTextOfLatestToast());
        assertFalse(hide.isEnabled());
        TorchServiceTest.idleFor(2);
        assertTrue(hide.isEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                TorchService.getComponentEnabledState(settings));

        // A newly built activity reads the stored choice, so the box stays ticked across
        // instances.
        Settings resumed = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((CheckBoxPreference) resumed.findPreference("hide_settings")).isChecked());

        // Unticking takes no dialog click here: two seconds of idling are enough to restore the
        // default component state.
        tap(1);
        TorchServiceTest.idleFor(2);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                TorchService.getComponentEnabledState(settings));
    }

    @Test
    public void hideSettingsNoOrBackUnticksAndAppliesNothing() {
        tap(1);
        // The negative button unticks the box again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        TorchServiceTest.idleFor(0);
        assertFalse(hide.isChecked());

        tap(1);
        // Cancelling the dialog, as Back does, also unticks it, and neither path changes the
        // component state.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        TorchServiceTest.idleFor(0);
        assertFalse(hide.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                TorchService.getComponentEnabledState(settings));
    }
}
