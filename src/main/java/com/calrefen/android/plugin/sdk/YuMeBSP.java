/*
 * Provides the plug-in's base services on Android: init reports device, carrier, connection and
 * storage details through the callback interface, then loads stored ids on a background thread.
 * Every HTTP request runs on one single-thread executor, so requests are carried out one at a time
 * in the order issued, and each answer is posted to the main looper, where the matching
 * YuMePluginBSP_*Complete callback runs. After shutdown, new requests are dropped and answers
 * still waiting on the main thread are discarded. One process-wide cookie manager is shared by all
 * instances; the other methods query the device and app on demand.
 */
package com.calrefen.android.plugin.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The plug-in's base services: HTTP requests for playlists, trackers, surveys and rich media,
 * each answered through the YuMePluginBSP_* callbacks on the main thread, and the queries about
 * the device and the app.
 */
final class YuMeBSP implements YuMeBSPInterface
{
	/**
	 * Connect and read timeout in milliseconds for every request, except a survey request given
	 * its own positive timeout.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Name of the private preferences file holding the stored uuid, advertising id and
	 * limit-ad-tracking flag.
	 */
	private static final String PREFS = "yume_plugin";

	private Logger logger = Logger.getInstance();
	private PluginContext context;
	private YuMePluginBSPInterface callback;
	/**
	 * One worker thread runs requests and the advertising-id load strictly one after another; its
	 * shutdown state also gates the main-thread callbacks.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Answers are posted to the app's main thread, whatever thread started the request.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so one cookie store is shared by every instance and by every connection that uses
	 * the default cookie handler.
	 */
	private static CookieManager cookieManager = null;

	/**
	 * Empty until the background load in init sets it, so queries made earlier return the empty
	 * string.
	 */
	private String advertisingId = "";
	private boolean limitAdTracking = false;

	YuMeBSP(PluginContext context)
	{
		this.context = context;
		// The callback is read once here; a later change to the context's pluginInterface is not
		// seen by this instance.
		this.callback = context.pluginInterface;

		// Locking on the class lets only the first instance create and install the cookie manager,
		// even when two are built at once; later instances reuse it.
		synchronized (YuMeBSP.class) {
			if (cookieManager == null) {
				cookieManager = new CookieManager();
				CookieHandler.setDefault(cookieManager);
			}
		}
	}

	private Context getContext()
	{
		return callback.YuMePluginBSP_GetApplicationContext();
	}

	/**
	 * Reports the device to the plug-in and loads the advertising id.
	 */
	final void init()
	{
		Context ctx = getContext();
		// Any failure while gathering details is logged and skips the rest of this block, but the
		// advertising-id load below still starts.
		try {
			YuMeDeviceInfo info = new YuMeDeviceInfo();
			// With no context an empty DisplayMetrics is used, so dpi, width and height are
			// reported as zero.
			DisplayMetrics metrics = getDisplayMetrics(ctx);
			info.eType = getDeviceType(ctx);
			info.make = Build.MANUFACTURER;
			info.model = Build.MODEL;
			info.osPlatform = "Android";
			info.swVersion = Build.VERSION.RELEASE;
			info.hwVersion = Build.HARDWARE;
			info.displayDpi = metrics.densityDpi;
			info.displayWidth = metrics.widthPixels;
			info.displayHeight = metrics.heightPixels;
			// Made once and kept in preferences, so the uuid stays the same across runs of this
			// install.
			info.uuid = getStoredId(ctx, "uuid");
			callback.YuMePluginBSP_SetDeviceInfo(info);

			String carrier = "";
			if (ctx != null) {
				TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null && tm.getNetworkOperatorName() != null) {
					carrier = tm.getNetworkOperatorName();
				}
			}
			// Reports an empty name when there is no context, telephony service or operator name.
			callback.YuMePluginBSP_SetServiceProvider(carrier);

			List<YuMeConnectionType> types = new ArrayList<YuMeConnectionType>();
			types.add(YuMeConnectionType.WIFI);
			types.add(YuMeConnectionType.CELLULAR);
			callback.YuMePluginBSP_SetSupportedConnectionTypes(types);
			// YuMeBSP_GetConnectionType throws when no connectivity service is found, which ends
			// this block through the catch before the storage quota is set.
			callback.YuMePluginBSP_SetConnectionType(YuMeBSP_GetConnectionType());
			callback.YuMePluginBSP_SetMaxPersistentStorageMB(AssetStorage.DEFAULT_QUOTA_MB);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Setting Device Info failed.");
		}

		// The advertising id comes from the same stored-id scheme as the uuid, under its own key;
		// the callback is then posted to the main thread with OK whether the id was found or newly
		// made.
		executor.execute(new Runnable() {
			public void run() {
				Context c = ctx;
				advertisingId = getStoredId(c, "advertising_id");
				if (c != null) {
					// False when the preference was never written.
					limitAdTracking = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("limit_ad_tracking", false);
				}
				post(new Runnable() {
					public void run() {
						try {
							callback.YuMePluginBSP_OnAdvertisingIdInfoReceived(YuMeCallbackStatus.OK.ordinal());
						} catch (YuMePluginException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	final void shutdown()
	{
		// shutdownNow drops queued tasks and attempts to interrupt a running one; afterwards
		// request returns at once and post suppresses answers.
		executor.shutdownNow();
	}

	final void clearCookies()
	{
		// Empties the shared cookie store, so every instance loses its cookies.
		cookieManager.getCookieStore().removeAll();
	}

	/************************************************************************************
	 * Requests
	 ************************************************************************************/

	/** The answer of one request. */
	private static final class Response
	{
		/**
		 * Defaults describe a failure: status stays ERROR, code 0 and body null unless execute
		 * reaches its end.
		 */
		int status = YuMeCallbackStatus.ERROR.ordinal();
		int code = 0;
		String body = null;
		/**
		 * Milliseconds spent in execute, filled in whether the request succeeded or failed.
		 */
		long timeTaken = 0;
	}

	private interface ResponseHandler
	{
		void onResponse(Response response) throws YuMePluginException;
	}

	public void YuMeBSP_GetPlaylist(String url, JSONObject body)
	{
		request(url, body, TIMEOUT_MS, new ResponseHandler() {
			public void onResponse(Response r) throws YuMePluginException {
				callback.YuMePluginBSP_GetPlaylistComplete(r.status, r.code, r.body, r.timeTaken);
			}
		});
	}

	final void YuMeBSP_SendTracker(String url)
	{
		request(url, null, TIMEOUT_MS, new ResponseHandler() {
			public void onResponse(Response r) throws YuMePluginException {
				callback.YuMePluginBSP_SendTrackerComplete(r.status, r.code);
			}
		});
	}

	public void YuMeBSP_GetSurveyPlaylist(String url, JSONObject body, int timeoutSec)
	{
		// A positive timeout in seconds becomes milliseconds, e.g. 5 gives 5000; zero or a
		// negative value falls back to 15000.
		request(url, body, (timeoutSec > 0) ? timeoutSec * 1000 : TIMEOUT_MS, new ResponseHandler() {
			public void onResponse(Response r) throws YuMePluginException {
				callback.YuMePluginBSP_GetSurveyPlaylistComplete(r.status, r.code, r.body, r.timeTaken);
			}
		});
	}

	public void YuMeBSP_GetRichMediaPlaylist(String url)
	{
		request(url, null, TIMEOUT_MS, new ResponseHandler() {
			public void onResponse(Response r) throws YuMePluginException {
				callback.YuMePluginBSP_GetRichMediaPlaylistComplete(r.status, r.code, r.body, r.timeTaken);
			}
		});
	}

	/**
	 * GET without a body, POST of the JSON body otherwise; runs off the main thread and hands the
	 * answer to the handler on the main thread.
	 */
	private void request(final String url, final JSONObject body, final int timeoutMs, final ResponseHandler handler)
	{
		// After shutdown the request is dropped without calling its handler, so no Complete
		// callback arrives for it.
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				// Blocking network work stays on the worker thread; only the handler call moves to
				// the main thread.
				final Response response = execute(url, body, timeoutMs);
				post(new Runnable() {
					public void run() {
						try {
							handler.onResponse(response);
						} catch (YuMePluginException e) {
							// A callback exception is printed and dropped so it does not escape
							// into the main thread's message loop.
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private Response execute(String url, JSONObject body, int timeoutMs)
	{
		Response response = new Response();
		long start = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestProperty("User-Agent", YuMeBSP_GetYuMeUserAgent());
			// A body makes the request a POST of its JSON text in UTF-8; without one the
			// connection keeps its default GET.
			if (body != null) {
				byte[] bytes = body.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}

			response.code = conn.getResponseCode();
			// Status 400 and above is read from the error stream, so an error page's body still
			// reaches the callback; a null stream leaves the body null.
			InputStream in = (response.code < 400) ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				in.close();
				// Decoded as UTF-8 whatever charset the server declares.
				response.body = buffer.toString("UTF-8");
			}
			// OK only means an HTTP answer was read: a 404 or 500 still ends OK with that code, so
			// callbacks must check the code.
			response.status = YuMeCallbackStatus.OK.ordinal();
		} catch (Exception e) {
			// Any failure, such as a timeout or malformed url, leaves status ERROR and keeps any
			// code already read.
			logger.error("Request failed: " + StringUtils.toLogString(url) + ": " + e);
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, so the connection is always released.
				conn.disconnect();
			}
		}
		response.timeTaken = System.currentTimeMillis() - start;
		return response;
	}

	/** Runs the task on the main thread, unless the plug-in is shut down by then. */
	private void post(final Runnable task)
	{
		mainHandler.post(new Runnable() {
			public void run() {
				// Checked when the task runs on the main thread, so answers queued before shutdown
				// are dropped too.
				if (!executor.isShutdown()) {
					task.run();
				}
			}
		});
	}

	/************************************************************************************
	 * Device and app queries
	 ************************************************************************************/

	public String YuMeBSP_GetAppName()
	{
		Context ctx = getContext();
		if (ctx == null) {
			return "";
		}
		CharSequence label = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
		// Falls back to the package name when the label is null.
		return (label != null) ? label.toString() : ctx.getPackageName();
	}

	public String YuMeBSP_GetAppVersion()
	{
		Context ctx = getContext();
		try {
			// A null context or a missing package ends in the catch and returns an empty version.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return (info.versionName != null) ? info.versionName : "";
		} catch (Exception e) {
			return "";
		}
	}

	public String YuMeBSP_GetUserAgent()
	{
		String agent = System.getProperty("http.agent");
		// Uses the system http.agent property when set; otherwise builds a Dalvik-style string
		// from the OS release and model.
		return (agent != null) ? agent : "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public String YuMeBSP_GetYuMeUserAgent()
	{
		return "YuMePlugin/" + VersionInfo.getVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public String YuMeBSP_GetAdvertisingId()
	{
		return advertisingId;
	}

	public String YuMeBSP_GetAdvertisingIdType()
	{
		return "aaid";
	}

	public String YuMeBSP_GetIsLimitAdTrackingEnabledFlag()
	{
		return Boolean.toString(limitAdTracking);
	}

	public String YuMeBSP_GetSHA1AdvertisingId()
	{
		// Digest of the current id, so it is the digest of the empty string until init's
		// background load has run.
		return hash("SHA-1", advertisingId);
	}

	public String YuMeBSP_GetMD5AdvertisingId()
	{
		return hash("MD5", advertisingId);
	}

	/** Battery charge in percent, -1 when unknown. */
	public int YuMeBSP_GetBatteryLevel()
	{
		Context ctx = getContext();
		Intent battery = (ctx != null) ? ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) : null;
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Scales the level to percent with integer division: level 150 of scale 200 gives 75.
		return (level >= 0 && scale > 0) ? (level * 100 / scale) : -1;
	}

	public int YuMeBSP_GetDeviceVolume()
	{
		Context ctx = getContext();
		AudioManager audio = (ctx != null) ? (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE) : null;
		// Current music stream volume in the device's own steps, not a percentage; 0 when there is
		// no audio service.
		return (audio != null) ? audio.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
	}

	public float YuMeBSP_GetTotalRAMSizeMB()
	{
		Context ctx = getContext();
		ActivityManager am = (ctx != null) ? (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE) : null;
		if (am == null) {
			return 0;
		}
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// Bytes to megabytes, e.g. 2147483648 bytes gives 2048.0.
		return memoryInfo.totalMem / (1024f * 1024f);
	}

	/**
	 * Size of the activity's content view; the display size while there is none.
	 */
	public void YuMeBSP_GetContentViewSize(int[] size)
	{
		// The activity context is tried first because only an Activity has a window with a content
		// view.
		Context activity = callback.YuMePluginBSP_GetActivityContext();
		if (activity instanceof Activity) {
			View content = ((Activity)activity).getWindow().getDecorView().findViewById(android.R.id.content);
			// A width of 0 means the view is not laid out yet, so the display size is used
			// instead.
			if (content != null && content.getWidth() > 0) {
				size[0] = content.getWidth();
				size[1] = content.getHeight();
				return;
			}
		}
		// With no application context these are the empty metrics, so both sizes are zero.
		DisplayMetrics metrics = getDisplayMetrics(getContext());
		size[0] = metrics.widthPixels;
		size[1] = metrics.heightPixels;
	}

	public YuMeConnectionType YuMeBSP_GetConnectionType() throws YuMeBSPException
	{
		Context ctx = getContext();
		ConnectivityManager cm = (ctx != null) ? (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		if (cm == null) {
			throw new YuMeBSPException("Connectivity service not available.");
		}
		NetworkInfo active = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, reports NONE.
		if (active == null || !active.isConnected()) {
			return YuMeConnectionType.NONE;
		}
		// Any connected network that is not Wi-Fi, such as Ethernet, is reported as CELLULAR.
		return (active.getType() == ConnectivityManager.TYPE_WIFI) ? YuMeConnectionType.WIFI : YuMeConnectionType.CELLULAR;
	}

	public boolean YuMeBSP_IsCallOperationSupported() throws YuMeBSPException
	{
		Context ctx = requireContext();
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public void YuMeBSP_MakeCall(String uri) throws YuMeBSPException
	{
		Context ctx = requireContext();
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
		// NEW_TASK is required because the activity is started from the application context rather
		// than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	private Context requireContext() throws YuMeBSPException
	{
		Context ctx = getContext();
		if (ctx == null) {
			throw new YuMeBSPException("No application context.");
		}
		return ctx;
	}

	private static DisplayMetrics getDisplayMetrics(Context ctx)
	{
		return (ctx != null) ? ctx.getResources().getDisplayMetrics() : new DisplayMetrics();
	}

	private static YuMeDeviceType getDeviceType(Context ctx)
	{
		if (ctx == null) {
			return YuMeDeviceType.PHONE;
		}
		PackageManager pm = ctx.getPackageManager();
		// Either TV feature marks a television before screen size is checked.
		if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || pm.hasSystemFeature("com.google.android.tv")) {
			return YuMeDeviceType.TELEVISION;
		}
		// Masked screen size: LARGE and XLARGE count as tablets; SMALL, NORMAL and undefined sizes
		// as phones.
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? YuMeDeviceType.TABLET : YuMeDeviceType.PHONE;
	}

	/** An id made once for this install and kept in the plug-in's preferences. */
	private static String getStoredId(Context ctx, String key)
	{
		if (ctx == null) {
			return "";
		}
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		// A missing key makes a random UUID and stores it, so the id lasts until the app's data is
		// cleared.
		if (id == null) {
			id = UUID.randomUUID().toString();
			// apply writes in the background; the new id is returned at once, before the write may
			// have finished.
			prefs.edit().putString(key, id).apply();
		}
		return id;
	}

	private static String hash(String algorithm, String value)
	{
		try {
			// Hex digest of the UTF-8 bytes, two lowercase digits per byte, e.g. SHA-1's 20 bytes
			// give 40 characters; any failure returns an empty string.
			byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
