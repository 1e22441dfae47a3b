/*
 * Starting this activity sends a TORCH_TOGGLE start request to TorchService and finishes at once,
 * so each launch flips the torch.
 */
package com.alretix.nexustorch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NexusTorchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = new Intent("com.alretix.nexustorch.action.TORCH_TOGGLE");
		intent.setClass(getApplicationContext(), TorchService.class);
		startService(intent);
		finish();
	}
}
