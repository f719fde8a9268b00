package com.calrefen.android.sdk.banner;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow keeping every script the bridges run, where the page would get them. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	static final List<String> scripts = new ArrayList<String>();

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		scripts.add(script);
		super.evaluateJavascript(script, callback);
	}
}
