/*
 * Checks the widget that WidgetProvider draws. Its on/off icon follows the torch state, and its
 * button starts TorchService with the toggle action. A widget reported as tall gets the large icon
 * while the others keep the normal one. Icons are compared by the drawable resource id that the
 * image view was created from.
 */
package com.alretix.nexustorch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shadow of the app's widget manager, used to create widgets and read back the views each one
     * was last given.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private int iconOf(int widgetId) {
        ImageView icon = widgets.getViewFor(widgetId).findViewById(R.id.on_off);
        // Resource id of the drawable on the on_off view, the only part of the widget these tests
        // check.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetShowsTorchStateAndTogglesIt() {
        TorchServiceTest.addCamera(0, "torch");
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.keyguard_widget);
        assertEquals(R.drawable.keyguard_widget_off, iconOf(widgetId));

        // The click only starts the service. The torch changes once the service is created and
        // handed that intent.
        widgets.getViewFor(widgetId).findViewById(R.id.on_off).performClick();
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals("com.alretix.nexustorch.action.TORCH_TOGGLE", toggle.getAction());
        assertEquals(TorchService.class.getName(), toggle.getComponent().getClassName());

        // Starts the torch the way the launcher icon does; idling lets the widget update before
        // its icon is read.
        ServiceController<TorchService> controller = TorchServiceTest.launch();
        TorchServiceTest.idleFor(0);
        assertEquals(R.drawable.keyguard_widget_on, iconOf(widgetId));

        controller.withIntent(toggle).startCommand(0, 2);
        TorchServiceTest.idleFor(0);
        assertEquals(R.drawable.keyguard_widget_off, iconOf(widgetId));
    }

    @Test
    public void resizedTallWidgetAloneGetsLargeIcon() {
        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.keyguard_widget, 2);
        Bundle options = new Bundle();
        // A minimum height of 250 is reported for the first widget only, and the options-changed
        // broadcast is then delivered straight to a new provider.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(ids[0], options);
        new WidgetProvider().onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0])
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        assertEquals(R.drawable.keyguard_widget_off_large, iconOf(ids[0]));
        // The second widget, which got no new options, keeps the normal off icon.
        assertEquals(R.drawable.keyguard_widget_off, iconOf(ids[1]));
    }
}
