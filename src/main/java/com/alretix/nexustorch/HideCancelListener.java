/*
 * Handles the hide-settings dialog being dismissed without choosing a button, such as with the
 * back key, by unchecking the hide checkbox.
 */
package com.alretix.nexustorch;

import android.content.DialogInterface;

class HideCancelListener implements DialogInterface.OnCancelListener {
    final Settings settings;

    HideCancelListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        settings.hideSettingsPref.setChecked(false);
    }
}
