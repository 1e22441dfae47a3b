/*
 * Opens each device camera in index order and returns the first one that enableTorch accepts, so a
 * camera without a torch is skipped rather than returned.
 */
package com.alretix.nexustorch.compat;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

/**
 * Cameras are opened by index from Gingerbread; TorchCamera selects this class only from that
 * level up.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ModernTorchCamera extends TorchCamera
{
	@Override
	public Camera openTorchCamera()
	{
		final int count = Camera.getNumberOfCameras();
		for (int i = 0; i < count; i++)
		{
			// enableTorch releases a camera without a torch and returns null for it.
			Camera cam = enableTorch(Camera.open(i));
			if (null != cam)
				return cam;
		}
		// Null when no camera has a torch, including a device that reports zero cameras.
		return null;
	}
}
