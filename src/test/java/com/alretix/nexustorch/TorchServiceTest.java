/*
 * Exercises TorchService through the start intents the app itself sends. Fake cameras are
 * registered with chosen flash modes. NexusTorchActivity is launched to obtain the service intent,
 * and the service is then started, restarted with further action intents and destroyed through a
 * ServiceController. Checks cover the opened camera's preview and flash mode, the foreground
 * notification and its actions, the wake lock, the auto-close timer driven by the main looper's
 * clock, and the broadcast that cancels the settings notification. The static helpers are shared
 * with SettingsTest and WidgetProviderTest.
 */
package com.alretix.nexustorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {
    /** Adds a device camera whose parameters offer the given flash modes. */
    static void addCamera(int id, String... flashModes) {
        // Registering the id makes Camera.getNumberOfCameras count it and lets Camera.open open
        // it.
        ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        Camera camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        // The modes are set through the shadow of the parameters and applied with setParameters.
        // The camera is then released so that the service can open the same id again.
        shadowOf(params).setSupportedFlashModes(flashModes);
        camera.setParameters(params);
        camera.release();
    }

    /** Starts TorchService with the intent that NexusTorchActivity sends, as Android does. */
    static ServiceController<TorchService> launch() {
        Robolectric.buildActivity(NexusTorchActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Uses the intent the activity just started, rather than building one, so the service
        // receives exactly what the activity sends.
        Intent toggle = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(TorchService.class, toggle).create().startCommand(0, 1);
    }

    static void idleFor(long seconds) {
        // Advances the paused main looper's clock and runs every task due within that span; zero
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void setAutoClose(String seconds) {
        // Stored as a string, the form the auto-close list preference keeps. commit writes it
        // before returning, so the next read sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("auto_close_sec", seconds).commit();
    }

    @Test
    public void launcherIconTogglesTheTorch() {
        // The front camera has no torch and is passed over.
        addCamera(0, "off");
        addCamera(1, "off", "torch");
        ServiceController<TorchService> controller = launch();
        TorchService service = controller.get();
        // The service's private camera field is read by reflection to check the camera it actually
        // opened.
        Camera camera = ReflectionHelpers.getField(service, "camera");
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        assertTrue(TorchService.torchOn);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Torch", notification.extras.getString(Notification.EXTRA_TITLE));
        // The statusNotification test shows that the first action turns the torch off and the
        // second opens Settings.
        assertEquals(2, notification.actions.length);
        assertTrue(wakeLock.isHeld());

        // The toggle action turns the torch off: the preview stops, foreground ends, the wake lock
        // is released and the service stops itself. The camera is released only on destroy.
        controller.withIntent(new Intent("com.alretix.nexustorch.action.TORCH_TOGGLE"))
                .startCommand(0, 2);
        assertFalse(TorchService.torchOn);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void noTorchShowsToastAndToggleDoesNothing() {
        // Neither mode is torch, so enableTorch rejects the only camera.
        addCamera(0, "off", "auto");
        ServiceController<TorchService> controller = launch();
        assertEquals("This device has no torch.", ShadowToast.getTextOfLatestToast());
        assertFalse(TorchService.torchOn);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void autoCloseAfterDefaultSixtySeconds() {
        addCamera(0, "torch");
        launch();
        // With no stored value the timer is 60 seconds: the torch is still on after 59 and off
        // once 61 have passed.
        idleFor(59);
        assertTrue(TorchService.torchOn);
        idleFor(2);
        assertFalse(TorchService.torchOn);
    }

    @Test
    public void autoCloseZeroNeverAndChangeReschedulesFromNow() {
        addCamera(0, "torch");
        // A value of 0 disables auto-close, so an hour of idling leaves the torch on.
        setAutoClose("0");
        launch();
        idleFor(3600);
        assertTrue(TorchService.torchOn);

        // Changing the value while the torch is on restarts the countdown from the change: the
        // torch survives 29 more seconds and is off by 31.
        setAutoClose("30");
        idleFor(29);
        assertTrue(TorchService.torchOn);
        idleFor(2);
        assertFalse(TorchService.torchOn);
    }

    @Test
    public void statusNotificationTurnsOffAndOpensSettings() {
        addCamera(0, "torch");
        ServiceController<TorchService> controller = launch();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        Intent body = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap on the body and the first action send the same intent, which turns the torch off.
        assertEquals(body, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        Intent settings = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());

        controller.withIntent(body).startCommand(0, 2);
        assertFalse(TorchService.torchOn);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void hiddenLauncherWayBackAndItsCancelBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Disables the SettingsLauncher component before the torch is started.
        app.getPackageManager().setComponentEnabledSetting(
                new ComponentName(app, SettingsLauncher.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        addCamera(0, "torch");
        ServiceController<TorchService> controller = launch();
        // TORCH_EXTINGUISH turns the torch off; the checks below expect no notification with id 2
        // and no scheduled alarm to follow.
        controller.withIntent(new Intent("com.alretix.nexustorch.action.TORCH_EXTINGUISH"))
                .startCommand(0, 2);
        // From Jelly Bean the factory gives no settings notification, so nothing is posted.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertNull(shadowOf(nm).getNotification(2));
        assertNull(shadowOf(am).getNextScheduledAlarm());

        String cancel = "com.alretix.nexustorch.action.ACTION_CANCEL_SETTINGS_NOTIFICATION";
        // A notification with id 2 and an alarm carrying the cancel broadcast are posted by hand,
        // so that the receiver's effect is visible: after the broadcast both are gone.
        nm.notify(2, new Notification());
        am.set(AlarmManager.ELAPSED_REALTIME, 5000L,
                PendingIntent.getBroadcast(app, 0, new Intent(cancel), 0));
        app.sendBroadcast(new Intent(cancel));
        idleFor(0);
        assertNull(shadowOf(nm).getNotification(2));
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
