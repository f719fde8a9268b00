package com.calrefen.android.sdk.banner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import stub.StubServer;

/** An activity holding YuMeAdViews, the stub server behind the proxy, and the events the views report. */
class BannerHarness implements YuMeAdViewInterface {
	static final String AD_SERVER = "http://plugin-ads.stub.example";

	final List<String> events = new ArrayList<String>();
	final List<String> appEvents = new ArrayList<String>();
	StubServer server;
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final RelativeLayout root = new RelativeLayout(activity);

	BannerHarness() {
		activity.setContentView(root);
	}

	BannerHarness startServer() {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return this;
	}

	void stop() {
		if (server != null) {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** A view of the given provider placed in the activity at width x height px, this harness listening. */
	YuMeAdView place(YuMeBannerProvider provider, String domain, int width, int height) {
		YuMeAdView view = new YuMeAdView(activity);
		view.eBannerProvider = provider;
		view.serverUrl = AD_SERVER;
		view.domainId = domain;
		view.activity = activity;
		view.YuMeSDK_SetStatusListener(this);
		root.addView(view, new RelativeLayout.LayoutParams(width, height));
		idle();
		return view;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until the event ("AD_PLAYING NONE") has arrived; false if it does not. */
	boolean await(String event) throws InterruptedException {
		for (int i = 0; i < 400 && !events.contains(event); i++) {
			idle();
			Thread.sleep(20);
		}
		return events.contains(event);
	}

	/** The first view of the class in the activity's window, or null. */
	<T extends View> T find(Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The stub server's logged requests whose line contains the text, once there is one (or after a while). */
	List<String> requests(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !server.requests().toString().contains(text); i++) {
			idle();
			Thread.sleep(20);
		}
		List<String> found = new ArrayList<String>();
		for (String line : server.requests()) {
			if (line.contains(text)) {
				found.add(line);
			}
		}
		return found;
	}

	@Override
	public void YuMeAdView_EventListener(YuMeAdView adView, YuMeAdEvent adEvent, YuMeAdStatus adStatus) {
		events.add(adEvent + " " + adStatus);
	}

	@Override
	public void YuMeAdView_AppEvent(YuMeAdView adView, String name, String info) {
		appEvents.add(name + "=" + info);
	}
}
