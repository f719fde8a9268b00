package ru.fenneren.androidapp;

/**
 * The app's Application (named in the manifest). Tracks whether one of the app's screens is in the
 * foreground: BaseActivity reports each resume and pause.
 */
public class Application extends android.app.Application {
	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
