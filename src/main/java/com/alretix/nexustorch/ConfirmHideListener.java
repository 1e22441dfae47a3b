/*
 * Handles the "yes" button of the hide-settings dialog by calling Settings.promptRestart, which
 * later applies the checked state to the launcher entry.
 */
package com.alretix.nexustorch;

import android.content.DialogInterface;

class ConfirmHideListener implements DialogInterface.OnClickListener {
    final Settings settings;

    ConfirmHideListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.promptRestart();
    }
}
