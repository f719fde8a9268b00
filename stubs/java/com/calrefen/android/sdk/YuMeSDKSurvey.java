/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: the SDK's survey service, only the members this project calls. */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMePluginSurveyInterface;
import com.calrefen.android.plugin.sdk.YuMeSurveyException;
import com.calrefen.android.plugin.sdk.YuMeSurveyInfo;
import com.calrefen.android.plugin.sdk.YuMeSurveyInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SDK's survey service: POSTs the survey request to the survey url (through the JVM's proxy
 * setting) and hands the answer, a <surveyInfoList> of <surveyInfo surveyPos surveyUrl/>, back to
 * the plug-in's survey side on the main thread (null when the request failed); the plug-in then
 * gives the list back to be read and asks for the survey of its position.
 */
public class YuMeSDKSurvey implements YuMeSurveyInterface {
	private static final String TAG = "YuMeSDKSurvey";

	private final YuMePluginSurveyInterface plugin;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, YuMeSurveyInfo> surveys = new HashMap<String, YuMeSurveyInfo>();

	public YuMeSDKSurvey(YuMePluginSurveyInterface plugin) {
		this.plugin = plugin;
	}

	/** The app gives no client data of its own. */
	@Override
	public JSONObject YuMeSurvey_GetClientDataJSONObj() {
		return new JSONObject();
	}

	@Override
	public void YuMeSurvey_GetSurvey(final String url, final String surveyId, JSONObject body, boolean streaming, final int timeout) throws YuMeSurveyException {
		if (url == null) {
			throw new YuMeSurveyException("No survey url.");
		}
		final byte[] request = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String list = post(url, request, timeout);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							plugin.YuMePluginSurvey_OnSurveyPlaylistComplete(list, surveyId, list != null ? 0 : 1, false);
						} catch (YuMePluginException e) {
							Log.e(TAG, "Survey list not taken: " + e.getMessage());
						}
					}
				});
			}
		}, TAG).start();
	}

	private static String post(String url, byte[] body, int timeoutSec) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeoutSec > 0 ? timeoutSec * 1000 : 10000);
			c.setReadTimeout(timeoutSec > 0 ? timeoutSec * 1000 : 10000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Survey request failed: " + c.getResponseCode());
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Survey request failed: " + e);
			return null;
		}
	}

	/** Reads the list; each entry is kept under its position (pre_ad, post_ad). */
	@Override
	public void YuMeSurvey_SetSurveyInfoList(String surveyInfoListXml, String surveyId) throws YuMeSurveyException {
		try {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(surveyInfoListXml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("surveyInfo");
			surveys.clear();
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				YuMeSurveyInfo info = new YuMeSurveyInfo();
				info.surveyPos = item.getAttribute("surveyPos");
				info.surveyUrl = item.hasAttribute("surveyUrl") ? item.getAttribute("surveyUrl") : null;
				surveys.put(info.surveyPos, info);
			}
		} catch (Exception e) {
			throw new YuMeSurveyException("Invalid survey info list for " + surveyId + ": " + e);
		}
	}

	@Override
	public YuMeSurveyInfo YuMeSurvey_GetSurveyInfo(String surveyId) {
		return surveys.get(surveyId);
	}
}
