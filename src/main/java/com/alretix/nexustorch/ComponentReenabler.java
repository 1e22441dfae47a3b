/*
 * Runs two seconds after Settings.promptRestart. It re-enables the hide checkbox and applies its
 * state to the SettingsLauncher component: disabled when checked, default otherwise.
 */
package com.alretix.nexustorch;

import android.content.ComponentName;
import android.content.pm.PackageManager;

class ComponentReenabler implements Runnable {
    final Settings settings;

    ComponentReenabler(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.hideSettingsPref.setEnabled(true);
        // The flags argument 0 leaves out DONT_KILL_APP, so the system may stop the app when the
        // setting changes.
        settings.getPackageManager().setComponentEnabledSetting(
                new ComponentName(settings.getApplicationContext(),
                        SettingsLauncher.class),
                settings.hideSettingsPref.isChecked()
                        ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }
}
