package ru.fenneren.androidapp;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the stub server behind the proxy setting, then the launcher activity
 * (MainActivity) under Robolectric; prints what the main screen shows.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false (with the build's -D options)
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		System.out.println("Stub server on " + T.setUp().base());
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		T.waitFor(() -> a.gvChannels.getAdapter() != null && a.gvNewMovies.getAdapter() != null);
		System.out.println("== " + a.getSupportActionBar().getTitle() + ": channels");
		for (int i = 0; i < a.gvChannels.getAdapter().getCount(); i++) {
			ConfigItem c = a.config.get(i);
			ViewGroup cell = (ViewGroup) a.gvChannels.getAdapter().getView(i, null, a.gvChannels);
			System.out.println("  [" + c.imageUrl + "] " + ((TextView) cell.getChildAt(1)).getText() + " -> "
					+ (c.showMediaByDefault ? "library" : "live stream"));
		}
		System.out.println("== new movies");
		for (int i = 0; i < a.gvNewMovies.getAdapter().getCount(); i++) {
			ViewGroup cell = (ViewGroup) a.gvNewMovies.getAdapter().getView(i, null, a.gvNewMovies);
			System.out.println("  " + ((TextView) cell.findViewById(R.id.tvMediaItemTitle)).getText() + "  "
					+ ((TextView) cell.findViewById(R.id.tvMediaItemDuration)).getText());
		}
		System.out.println("== requests\n  " + String.join("\n  ", T.server.requests()));
	}
}
