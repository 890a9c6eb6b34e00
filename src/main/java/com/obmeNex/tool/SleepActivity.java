/*
 * Shows a full-screen sleep screen and ends it on the first touch, pause or loss of focus. While
 * it is up, "IS_SLEEP" in the PREF_DATA preferences is "SLEEP"; each exit path clears it, and
 * opening the screen also cancels LinphoneMiniActivity's pending sleep_runnable.
 */
package com.obmeNex.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obmeNex.LinphoneMiniActivity;
import com.sipCall.tpx910A.R;

public class SleepActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sleep);
		storePrefs("IS_SLEEP", "SLEEP");
		// Storing null removes the key from the preferences.
		storePrefs("SEC_SLEEP", null);
		// Removing the callback and dropping the handler keeps sleep_runnable from running while
		// this screen is up.
		if(LinphoneMiniActivity.sleep_handler!=null) {
			LinphoneMiniActivity.sleep_handler.removeCallbacks(LinphoneMiniActivity.sleep_runnable);
			LinphoneMiniActivity.sleep_handler = null;
		}
		View v=findViewById(R.id.sleep_root);

		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// Returning false leaves the touch unconsumed; the screen still closes.
				storePrefs("IS_SLEEP",null);
				finish();
				return false;
			}

		});

		View decorView = getWindow().getDecorView();

		// Low profile only dims the bars; the listener below switches to the immersive flags when
		// visibility is reported.
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		decorView.setSystemUiVisibility(uiOptions);

		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// The screen's own flags are reported here as soon as it shows: keep them, do not end
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					hideSystemUI();
				} else {

					hideSystemUI();

				}

			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the flag even when the activity is only paused rather than finished.
		storePrefs("IS_SLEEP",null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus is the screen being shown; only losing it ends the sleep
		if (!hasFocus) {
			storePrefs("IS_SLEEP",null);
			finish();
		}
		hideSystemUI();
	}

	/**
	 * Hides both status and navigation bars in immersive mode; the layout flags keep content from
	 * shifting when the bars reappear.
	 */
	private void hideSystemUI() {

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

	}

	private void storePrefs(String key, String value) {

		SharedPreferences settings = getSharedPreferences("PREF_DATA",
				Context.MODE_PRIVATE);

		settings.edit().putString(key, value).commit();
	}
}
