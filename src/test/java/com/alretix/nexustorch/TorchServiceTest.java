package com.alretix.nexustorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {
    /** Adds a device camera whose parameters offer the given flash modes. */
    static void addCamera(int id, String... flashModes) {
        ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        Camera camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes(flashModes);
        camera.setParameters(params);
        camera.release();
    }

    /** Starts TorchService with the intent that NexusTorchActivity sends, as Android does. */
    static ServiceController<TorchService> launch() {
        Robolectric.buildActivity(NexusTorchActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent toggle = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(TorchService.class, toggle).create().startCommand(0, 1);
    }

    static Camera cameraOf(ServiceController<TorchService> controller) {
        return ReflectionHelpers.getField(controller.get(), "camera");
    }

    @Test
    public void launcherIconTogglesTheTorch() {
        addCamera(0, "off", "torch");
        ServiceController<TorchService> controller = launch();
        TorchService service = controller.get();
        Camera camera = cameraOf(controller);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        assertTrue(TorchService.torchOn);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Torch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notification.actions.length);
        assertTrue(wakeLock.isHeld());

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
}
