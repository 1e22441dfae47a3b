/*
 * Starts the camera preview with a null display surface, and returns false if attaching it throws.
 */
package com.alretix.nexustorch.compat;

import android.hardware.Camera;

import java.io.IOException;

public class DisplayPreviewStarter extends PreviewStarter {

	@Override
	public boolean startPreview(Camera cam)
	{
		try {
			cam.setPreviewDisplay(null);
		} catch (IOException e) {
			return false;
		}
		cam.startPreview();
		return true;
	}

}
