/*
 * Builds notifications with Notification.Builder from Jelly Bean on. The status notification
 * carries two action buttons, while the settings notification is not built and comes back as null.
 */
package com.alretix.nexustorch.compat;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alretix.nexustorch.R;
import com.alretix.nexustorch.Settings;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ModernNotificationFactory extends NotificationFactory {
	@Override
	protected Notification buildStatusNotification(Context ctx, PendingIntent i) {
		Notification.Builder b = new Notification.Builder(ctx);
		return b.setSmallIcon(R.drawable.stat_notify)
				.setContentTitle(ctx.getText(R.string.app_name))
				.setContentText(ctx.getText(R.string.notification_text))
				.setContentIntent(i)
				.addAction(R.drawable.ic_action_cancel, ctx.getText(R.string.turn_off), i)
				.addAction(R.drawable.ic_action_settings, ctx.getText(R.string.settings), PendingIntent.getActivity(ctx, 0, new Intent(ctx, Settings.class), 0))
				.build();
	}

	@Override
	protected Notification buildSettingsNotification(Context ctx, PendingIntent i) {
		return null;
	}
}
