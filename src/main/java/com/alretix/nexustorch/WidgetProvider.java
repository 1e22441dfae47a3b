/*
 * Keeps each widget instance of this provider showing a single toggle button. Each redraw builds
 * RemoteViews from the keyguard_widget layout and picks an on or off icon from the static
 * TorchService.torchOn flag. It picks a large or normal variant of that icon from the widget's
 * minimum height, and binds a click that starts TorchService with TORCH_TOGGLE. Redraws happen on
 * regular updates, on size option changes, and on the TORCH_STATE_CHANGED broadcast that
 * TorchService sends after switching.
 */
package com.alretix.nexustorch;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * An empty id array draws nothing.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int count = appWidgetIds.length;

        for (int i = 0; i < count; i++) {
            int widgetId = appWidgetIds[i];
            final Intent intent = new Intent("com.alretix.nexustorch.action.TORCH_TOGGLE");
            intent.setClass(context, TorchService.class);
            // Every widget uses request code 0 and an identical intent, so they all share the same
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

            RemoteViews keyguardWidget = new RemoteViews(context.getPackageName(),
                    R.layout.keyguard_widget);
            boolean largeWidget = isLargeWidget(appWidgetManager, widgetId);
            // Nested choice: torch on with a large widget picks keyguard_widget_on_large, and
            // torch off with a normal widget picks keyguard_widget_off.
            int iconRes = TorchService.torchOn ? largeWidget? R.drawable.keyguard_widget_on_large: R.drawable.keyguard_widget_on
                    : largeWidget ? R.drawable.keyguard_widget_off_large: R.drawable.keyguard_widget_off;
            keyguardWidget.setImageViewResource(R.id.on_off, iconRes);
            keyguardWidget.setOnClickPendingIntent(R.id.on_off, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, keyguardWidget);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isLargeWidget(AppWidgetManager appWidgetManager, int widgetId) {
        // Size options exist only from Jelly Bean on, so older releases always use the normal
        // icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        final Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        // The minimum height is in dp: a widget reporting 250 counts as large, while one reporting
        // 210, or no value (read as 0), does not.
        return options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) > 210;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        updateWidgets(context, appWidgetManager, new int[]{ appWidgetId });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as updates and option changes, to
        // the callbacks in this class.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.alretix.nexustorch.action.TORCH_STATE_CHANGED".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, getClass().getName());
            // Redraws every placed instance, since the state broadcast carries no widget ids.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
