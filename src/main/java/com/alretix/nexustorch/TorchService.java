/*
 * Runs the torch as a started service. onCreate opens the camera through TorchCamera,
 * onStartCommand maps the TORCH_TOGGLE and TORCH_EXTINGUISH start requests to turnOn and turnOff,
 * and onDestroy releases the camera. While the torch is lit, the service runs in the foreground
 * with a status notification whose tap sends TORCH_EXTINGUISH. It also holds a partial wake lock
 * and posts TorchStopTask after the auto-close delay read from the "settings" preferences.
 * WidgetProvider reads the static torchOn flag, and each switch broadcasts TORCH_STATE_CHANGED so
 * widgets redraw. When the settings launcher entry is hidden, switching off posts a short-lived
 * notification that opens Settings.
 */
package com.alretix.nexustorch;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.alretix.nexustorch.compat.NotificationFactory;
import com.alretix.nexustorch.compat.PreviewStarter;
import com.alretix.nexustorch.compat.TorchCamera;

public class TorchService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shared across instances and read by WidgetProvider; onCreate resets it to false when a new
     * instance opens the camera.
     */
    public static boolean torchOn = false;

    private PowerManager.WakeLock wakeLock;

    private Camera camera;

    private SharedPreferences preferences;

    private Handler handler = new Handler();

    /**
     * scheduleAutoClose posts this single instance and cancelAutoClose removes it; removeCallbacks
     * can only match it because it is the same object.
     */
    private Runnable stopTask = new TorchStopTask(this);

    private PreviewStarter previewStarter = PreviewStarter.create();

    private TorchCamera torchCamera = TorchCamera.create();

    /**
     * Replaces any pending countdown. For example, 60 seconds posts stopTask 60000 ms ahead, while
     * 0 or a negative value only cancels, so the torch stays on until toggled. The long factor
     * keeps the product out of int range limits.
     */
    private void scheduleAutoClose(int seconds) {
        cancelAutoClose();
        if (seconds > 0) {
            handler.postDelayed(stopTask, seconds * 1000L);
        }
    }

    private boolean turnOn() {
        // The short-circuit order matters: the preview starts only when the torch is off and a
        // camera is open. If startPreview returns false, nothing changes and false is returned.
        if (!torchOn && camera != null && previewStarter.startPreview(camera)) {
            torchOn = true;
            // Clears any settings notification left over from the previous switch-off.
            cancelNotification(this);
            startForegroundMode();
            scheduleAutoClose(Settings.getAutoCloseSeconds(preferences));
            // Keeps the CPU running so the delayed stopTask still fires while the screen is off;
            // turnOff releases it.
            wakeLock.acquire();
            sendBroadcast(new Intent("com.alretix.nexustorch.action.TORCH_STATE_CHANGED"));
            return true;
        }
        return false;
    }

    // True when the SettingsLauncher component is disabled.
    public static boolean isSettingsHidden(Context context) {
        return getComponentEnabledState(context) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Reads the state that ComponentReenabler sets. A component that was never changed reports
     * COMPONENT_ENABLED_STATE_DEFAULT, so only an explicit disable counts as hidden.
     */
    public static int getComponentEnabledState(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, SettingsLauncher.class));
    }

    /**
     * This runs whenever a camera is open, without checking torchOn. stopSelf ends the service, so
     * onDestroy releases the camera and the next toggle opens it again in a new onCreate.
     */
    final void turnOff() {
        if (camera != null) {
            camera.stopPreview();
            torchOn = false;
            stopForeground(true);
            stopSelf();
            cancelAutoClose();
            wakeLock.release();
            sendBroadcast(new Intent("com.alretix.nexustorch.action.TORCH_STATE_CHANGED"));

            // With the launcher entry hidden, the notification offers a short-lived way into
            // Settings.
            if (isSettingsHidden(this)) {
                showNotification();
            }
        }
    }

    private void showNotification() {
        // The tap opens Settings itself rather than SettingsLauncher, which is the component that
        // hiding disables.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                Settings.class), 0);
        Notification notification = NotificationFactory.createSettingsNotification(this,
                pendingIntent);
        // When this is null, neither the notification nor its removal alarm is set.
        if (notification != null) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // ID 2 keeps this notification apart from the foreground status notification, which
            // uses ID 1.
            nm.notify(2, notification);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device. Five seconds later the alarm broadcasts
            // the cancel action that CancelSettingsReceiver handles.
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000L,
                    getCancelPendingIntent(this));
        }
    }

    /**
     * Removes notification 2 and any pending removal alarm. It is static so CancelSettingsReceiver
     * can call it too.
     */
    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(2);

        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        am.cancel(getCancelPendingIntent(context));
    }

    /**
     * The PendingIntent is built the same way on every call, so it matches the one the alarm holds
     * and AlarmManager.cancel finds it.
     */
    private static PendingIntent getCancelPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(
                "com.alretix.nexustorch.action.ACTION_CANCEL_SETTINGS_NOTIFICATION"), 0);
    }

    private void startForegroundMode() {
        final Intent intent = new Intent("com.alretix.nexustorch.action.TORCH_EXTINGUISH");
        intent.setClass(getApplicationContext(), TorchService.class);
        // Tapping the status notification starts this service with TORCH_EXTINGUISH.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        Notification notification = NotificationFactory.createStatusNotification(this,
                pendingIntent);
        startForeground(1, notification);
    }

    private void cancelAutoClose() {
        handler.removeCallbacks(stopTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();

        // Set and registered before the camera opens, so onDestroy can always unregister,
        // including after a failed open that calls stopSelf.
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);

        Camera camera;
        try {
            // A RuntimeException from opening shows a toast and stops the service with camera left
            // null.
            camera = torchCamera.openTorchCamera();
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.can_not_open_camera, Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }
        // When null is returned, the service stops without a camera, so its turnOn and turnOff do
        // nothing.
        if (camera == null) {
            Toast.makeText(this, R.string.torch_not_spported, Toast.LENGTH_SHORT).show();
            stopSelf();
        } else {
            this.camera = camera;
            torchOn = false;
            // The wake lock is created only alongside an open camera, which matches the camera
            // checks that guard its use in turnOn and turnOff.
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending stopTask so it cannot call turnOff after destruction.
        cancelAutoClose();
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        if (camera != null) {
            camera.release();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if ("auto_close_sec".equals(key)) {
            // Restarts the countdown from the new value at once; switching to 0, for example,
            // cancels a pending auto-close.
            scheduleAutoClose(Settings.getAutoCloseSeconds(sp));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. START_NOT_STICKY means the system does not recreate the
        // service after killing it unless start requests are pending.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.alretix.nexustorch.action.TORCH_TOGGLE".equals(action)) {
                if (torchOn) {
                    turnOff();
                } else {
                    turnOn();
                }
            } else if ("com.alretix.nexustorch.action.TORCH_EXTINGUISH".equals(action)) {
                turnOff();
            }
        }
        return START_NOT_STICKY;
    }
}
