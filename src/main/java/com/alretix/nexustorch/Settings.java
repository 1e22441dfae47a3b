/*
 * Preference screen over the "settings" preferences file, which TorchService also reads. It labels
 * the auto-close list with the readable entry for the stored seconds and keeps that summary in
 * step as the value changes. Checking the hide-settings checkbox first asks for confirmation.
 * Confirming or unchecking goes through promptRestart, which disables the box, warns with a toast
 * and, two seconds later, lets ComponentReenabler apply the checkbox state to the SettingsLauncher
 * component. The dialog listeners and ComponentReenabler read and change hideSettingsPref
 * directly.
 */
package com.alretix.nexustorch;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Parallel arrays from resources: entryNames[i] is the label shown for entryValues[i].
     */
    private String[] entryNames;

    private String[] entryValues;

    private Preference autoClosePref;

    CheckBoxPreference hideSettingsPref;

    /**
     * The value is stored as a string and defaults to "60"; a non-numeric value throws
     * NumberFormatException. TorchService calls this as well, so both sides use the same key and
     * default.
     */
    public static int getAutoCloseSeconds(SharedPreferences sp) {
        return Integer.valueOf(sp.getString("auto_close_sec", "60"));
    }

    final void promptRestart() {
        // The box stays disabled until ComponentReenabler runs, so it cannot flip again during the
        // two-second wait.
        hideSettingsPref.setEnabled(false);
        Toast.makeText(this, R.string.quit_to_take_effect, Toast.LENGTH_LONG).show();
        // Posting on the content view runs the reenabler on the UI thread after 2000 ms.
        findViewById(android.R.id.content).postDelayed(new ComponentReenabler(this), 2000L);
    }

    private void updateSummary(int autoCloseTime) {
        autoClosePref.setSummary(getEntryForValue(autoCloseTime));
    }

    /**
     * Linear scan: if entryValues[1] parses to the given value, entryNames[1] is returned. With no
     * match the summary reads N/A.
     */
    private String getEntryForValue(int value) {
        for (int i = 0; i < entryValues.length; i++) {
            if (Integer.valueOf(entryValues[i]) == value) {
                return entryNames[i];
            }
        }
        return "N/A";
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryNames = getResources().getStringArray(R.array.auto_close_entries);
        entryValues = getResources().getStringArray(R.array.auto_close_values);

        // This must come before addPreferencesFromResource so the inflated preferences read and
        // write the "settings" file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.settings);
        autoClosePref = findPreference("auto_close_sec");
        autoClosePref.setOnPreferenceChangeListener(this);

        // Sets the first summary from the stored value; later changes arrive through
        // onPreferenceChange.
        updateSummary(getAutoCloseSeconds(getPreferenceManager().getSharedPreferences()));

        hideSettingsPref = (CheckBoxPreference) findPreference("hide_settings");
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // Only autoClosePref registers this listener. Returning true lets the new value be saved;
        // the summary uses the incoming value because storing happens after this call.
        if (preference == autoClosePref) {
            updateSummary(Integer.valueOf((String) newValue));
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == hideSettingsPref) {
            // super toggles the checkbox first, so isChecked below already reflects the new state.
            boolean handled = super.onPreferenceTreeClick(preferenceScreen, preference);
            if (hideSettingsPref.isChecked()) {
                // Checking asks for confirmation. "Yes" goes to promptRestart, while "no" or
                // dismissing the dialog unchecks the box again without touching the component.
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
                        R.string.warning).setMessage(R.string.really_want_to_hide).setPositiveButton(
                        android.R.string.yes, new ConfirmHideListener(this)).setNegativeButton(
                        android.R.string.no, new CancelHideListener(this)).setOnCancelListener(
                        new HideCancelListener(this)).show();
            } else {
                // Unchecking needs no confirmation and goes straight to the restart prompt.
                promptRestart();
            }
            return handled;
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checkbox mirrors the launcher entry's current state.
        hideSettingsPref.setChecked(TorchService.isSettingsHidden(this));
    }
}
