/*
 * Opens the default camera and switches it to torch mode, or returns null.
 */
package com.alretix.nexustorch.compat;

import android.hardware.Camera;

public class LegacyTorchCamera extends TorchCamera
{
	@Override
	public Camera openTorchCamera()
	{
		Camera cam = Camera.open();
		if (null == cam)
			return null;
		return enableTorch(cam);
	}
}
