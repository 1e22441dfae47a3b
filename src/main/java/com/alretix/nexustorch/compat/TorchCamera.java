/*
 * Switches an open camera's flash into torch mode and picks a version-specific opener. enableTorch
 * either returns the configured camera or releases it and returns null.
 */
package com.alretix.nexustorch.compat;

import android.hardware.Camera;
import android.os.Build;

import java.util.Collections;
import java.util.List;

public abstract class TorchCamera
{
	public static Camera enableTorch(Camera cam)
	{
		Camera.Parameters p = cam.getParameters();
		List<String> flashModes = p.getSupportedFlashModes();
		if (null == flashModes)
		{
			cam.release();
			return null;
		}
		// binarySearch needs a sorted list, and without sorting a supported torch mode could be
		// missed.
		Collections.sort(flashModes);
		if (Collections.binarySearch(flashModes, Camera.Parameters.FLASH_MODE_TORCH) < 0)
		{
			cam.release();
			return null;
		}
		
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		cam.setParameters(p);
		
		return cam;
	}
	
	public static TorchCamera create()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return new ModernTorchCamera();
		return new LegacyTorchCamera();
	}
	
	public abstract Camera openTorchCamera();
}
