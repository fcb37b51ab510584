package com.eltelin.unlock.ios7.independent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.util.DrawableRecycler;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.widget.draglayer.IOS7Draglayer;

import java.io.File;

/**
 * The lock screen. The string extra "layer" names the lock layer to show (ios7, move,
 * multipoints, finger, irondoor, powderbox, sharp, shatter, square; ios7 when absent). The app is
 * its own theme: each layer gets its Resources and package name. The activity carries out what the
 * layer decides: 0 unlocks, 1 opens the dialer, 2 the SMS app, 4 the camera.
 */
public class LockActivity extends Activity implements DragActionListener {
	public static final String EXTRA_LAYER = "layer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawableRecycler.init(this);
		ResourceHelper.wallpaperDir = new File(getFilesDir(), "wallpaper").getPath();
		String layer = getIntent().getStringExtra(EXTRA_LAYER);
		setContentView(createLayer(layer == null ? "ios7" : layer));
	}

	private View createLayer(String name) {
		IOS7Draglayer layer = new IOS7Draglayer(this, getResources(), getPackageName());
		layer.setDragStateListener(this);
		return layer;
	}

	@Override
	public void onAction(int action) {
		if (action == 1) {
			startActivity(new Intent(Intent.ACTION_DIAL));
		} else if (action == 2) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
		} else if (action == 4) {
			startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
		}
		finish();
	}
}
