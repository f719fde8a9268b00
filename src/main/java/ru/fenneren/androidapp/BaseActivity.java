package ru.fenneren.androidapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: reports each resume and pause to Application.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onResume() {
		super.onResume();
		Application.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Application.activityPaused();
	}
}
