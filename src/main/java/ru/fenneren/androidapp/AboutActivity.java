/*
 * Shows one centred line with the app's name followed by its version name from the package
 * manager.
 */
package ru.fenneren.androidapp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The About screen (main menu): the app's name and version. */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays empty if the lookup fails, leaving the name and a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.app_name) + " " + version);
		setContentView(tv);
	}
}
