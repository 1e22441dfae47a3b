/*
 * Picks one notification builder by platform level when the class loads and routes both static
 * create calls to it, so callers never choose an implementation themselves.
 */
package com.alretix.nexustorch.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public abstract class NotificationFactory {
	/**
	 * Set once during class initialization, so every create call goes through this single shared
	 * instance.
	 */
	private static NotificationFactory factory = selectFactory();
	
	private static NotificationFactory selectFactory()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			return new ModernNotificationFactory();
		return new LegacyNotificationFactory();
	}
	
	public static Notification createStatusNotification(Context ctx, PendingIntent i)
	{
		return factory.buildStatusNotification(ctx, i);
	}

	public static Notification createSettingsNotification(Context ctx, PendingIntent i)
	{
		return factory.buildSettingsNotification(ctx, i);
	}

	protected abstract Notification buildStatusNotification(Context ctx, PendingIntent i);
	protected abstract Notification buildSettingsNotification(Context ctx, PendingIntent i);
}
