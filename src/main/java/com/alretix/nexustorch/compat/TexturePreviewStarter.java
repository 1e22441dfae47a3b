package com.alretix.nexustorch.compat;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class TexturePreviewStarter extends PreviewStarter {

	@Override
	public boolean startPreview(Camera cam)
	{
		// Off-screen texture so the preview can run without a visible surface
		SurfaceTexture tex = new SurfaceTexture(1281);
		try {
			// If attaching the texture fails, false is returned and the preview is never started.
			cam.setPreviewTexture(tex);
		} catch (IOException e) {
			return false;
		}
		cam.startPreview();
		return true;
	}

}
