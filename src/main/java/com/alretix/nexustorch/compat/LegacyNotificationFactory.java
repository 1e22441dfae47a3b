/*
 * Builds notifications in the older field-based style. Both kinds use the same icon, differ only
 * in title and text, and fire the caller's pending intent when touched.
 */
package com.alretix.nexustorch.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.alretix.nexustorch.R;

@SuppressWarnings("deprecation")
public class LegacyNotificationFactory extends NotificationFactory {

	@Override
	@SuppressWarnings("deprecation")
	protected Notification buildStatusNotification(Context ctx, PendingIntent i)
	{
		Notification n = new Notification();
		n.icon = R.drawable.stat_notify;
		// Title, text and touch intent are all set in this one call, and this path adds no action
		// buttons.
		n.setLatestEventInfo(ctx,
				ctx.getString(R.string.app_name),
				ctx.getString(R.string.notification_text),
				i);
		return n;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Notification buildSettingsNotification(Context ctx, PendingIntent i)
	{
		Notification n = new Notification();
		n.icon = R.drawable.stat_notify;
		n.setLatestEventInfo(ctx,
				ctx.getString(R.string.settings_activity),
				ctx.getString(R.string.touch_settings),
				i);
		return n;
	}
}
