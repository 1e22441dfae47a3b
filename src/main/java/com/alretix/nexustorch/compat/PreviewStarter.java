/*
 * Chooses how to start a camera preview by platform level: a texture from Honeycomb on, a display
 * from Froyo on, and null below Froyo, which callers must handle.
 */
package com.alretix.nexustorch.compat;

import android.hardware.Camera;
import android.os.Build;

public abstract class PreviewStarter {
	public static PreviewStarter create()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return new TexturePreviewStarter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			return new DisplayPreviewStarter();
		return null;
	}
	
	public abstract boolean startPreview(Camera cam);
}
