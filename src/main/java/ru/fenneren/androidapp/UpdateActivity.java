/*
 * Shows a centred message and an update button, both built in code; the button asks the system to
 * open the store page for this package.
 */
package ru.fenneren.androidapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Opened by MainActivity when the channel list needs a newer app version: says so and offers the
 * app's store page.
 */
public class UpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.update_message);
		ll.addView(tv);

		Button btnUpdate = new Button(this);
		btnUpdate.setText(R.string.update_button);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package name is read at run time, so the request always names the package
				// this build is installed as.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		});
		ll.addView(btnUpdate);

		setContentView(ll);
	}
}
