/*
 * Removes the settings notification and its pending removal alarm on the cancel-settings broadcast
 * that TorchService schedules five seconds after posting that notification.
 */
package com.alretix.nexustorch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelSettingsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.alretix.nexustorch.action.ACTION_CANCEL_SETTINGS_NOTIFICATION".equals(action)) {
            TorchService.cancelNotification(context);
        }
    }
}
