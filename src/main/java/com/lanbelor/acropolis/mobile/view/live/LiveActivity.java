/*
 * Hosts the live screen in R.layout.activity_live and keeps the system UI matched to orientation.
 * Landscape enters immersive mode, portrait sets a light status bar, and any other orientation
 * value changes nothing. applyOrientationUi runs on each configuration change and again on each
 * system UI visibility change, using the orientation current at that moment.
 */
package com.lanbelor.acropolis.mobile.view.live;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.util.SystemUiHelper;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * 라이브 화면 Activity.
 */
public final class LiveActivity extends AppCompatActivity {

	private void applyOrientationUi(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SystemUiHelper.INSTANCE.enterImmersiveMode(getWindow().getDecorView());
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			SystemUiHelper.INSTANCE.setLightStatusBar(getWindow().getDecorView());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Intrinsics.checkNotNullParameter(newConfig, "newConfig");
		applyOrientationUi(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		// The hardware volume keys change the media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A LiveFragment already in R.id.content, as after the activity is recreated, is kept. A
		// new one is added only when none is found.
		LiveFragment fragment = (LiveFragment)getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment == null) {
			ActivityUtilsKt.replaceFragmentInActivity(this, LiveFragment.Companion.create(), R.id.content);
		}
		// Re-applies the mode on every visibility change, so in landscape any such change leads
		// back into immersive mode.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
			Resources resources = getResources();
			Intrinsics.checkNotNullExpressionValue(resources, "resources");
			applyOrientationUi(resources.getConfiguration().orientation);
		});
	}

}
