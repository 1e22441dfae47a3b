/*
 * Handles the "no" button of the hide-settings dialog by unchecking the hide checkbox, leaving the
 * launcher entry as it was.
 */
package com.alretix.nexustorch;

import android.content.DialogInterface;

class CancelHideListener implements DialogInterface.OnClickListener {
    final Settings settings;

    CancelHideListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.hideSettingsPref.setChecked(false);
    }
}
