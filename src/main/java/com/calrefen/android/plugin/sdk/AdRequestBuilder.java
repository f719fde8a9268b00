/*
 * Turns the plugin's ad parameters, device and network data and query-string settings into
 * ad-server URLs and an OpenRTB-style JSON request, and picks media files from returned creatives
 * by format and bitrate band. buildAdRequestUrl stores a base URL in requestUrl.
 * buildOpenRtbRequest then parses the query-string pairs into parallel lists, lets each JSON block
 * consume the keys it reads, and appends whatever is left to requestUrl, so the two calls belong
 * in that order. The bitrate bands live in static fields shared by all instances. Selected media
 * become URLs or prefetch assets on an AdFillConfig, and excluded ad ids accumulate across
 * requests.
 */
package com.calrefen.android.plugin.sdk;

import android.net.Uri;
import android.os.Build;

import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdSlotType;
import com.calrefen.android.sdk.YuMeAdViewInfo;
import com.calrefen.android.sdk.YuMePlayType;
import com.calrefen.android.sdk.YuMePlayerException;
import com.calrefen.android.sdk.YuMeVideoAdFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Ad Request Urls using Plugin's Core Config Data and Media Selection Results
 * 
 */
final class AdRequestBuilder {

	private Logger logger = Logger.getInstance();
	/**
	 * Source of everything this builder reads: ad params, reporter, playback manager, BSP, adapter
	 * interface, player and ad queue. Only the second constructor sets it.
	 */
	private PluginContext context;
	/**
	 * TV band edges that applyTelevisionBitrates copies into the shared static limits: low becomes
	 * 300 to 440, medium 441 to 840 and high 841 to 1600.
	 */
	private int tvLowBitrateLimit = 440;
	private int tvMediumBitrateLimit = 840;
	private int tvHighBitrateLimit = 1600;
	private int tvMinBitrateValue = 300;

	/**
	 * Serves as the upper edge of the low band: a file is low when minBitrate <= bitrate <=
	 * tvMinBitrate, which is 100 to 130 with the defaults.
	 */
	public static int tvMinBitrate = 130;

	/**
	 * Medium is tvMinBitrate < bitrate <= mediumBitrateLimit and high is mediumBitrateLimit <
	 * bitrate <= highBitrateLimit. With the defaults these are 131 to 150 and 151 to 384, so a
	 * bitrate of 140 lands in medium. Being static, these limits are shared by every instance.
	 */
	public static int mediumBitrateLimit = 150;
	public static int highBitrateLimit = 384;
	/**
	 * Bitrates below this value or above highBitrateLimit fall in no band. Such files only count
	 * for the first-available fallback in findCandidatesForFormat.
	 */
	public static int minBitrate = 100;

	/**
	 * One path segment per slot. buildAdRequestUrl joins it with pathSuffix, giving
	 * dynamic_preroll_playlist.vast2xml for a preroll.
	 */
	private static String prerollPlaylistName = "dynamic_preroll_playlist";
	private static String midrollPlaylistName = "dynamic_midroll_playlist";
	private static String postrollPlaylistName = "dynamic_postroll_playlist";
	private static String pathSuffix = ".vast2xml";

	private static int minHlsOsVersion = 3;//Min supported Android Version for HLS is Honeycomb (3.0)

	/**
	 * Path segment of the URL built by buildRegisterUrl.
	 */
	private String unfilledRequestPath = "static_register_unfilled_request.gif";
	/**
	 * Set by buildAdRequestUrl, extended with leftover query-string pairs by appendQsParams, and
	 * reset to null by clearRequestUrl.
	 */
	private String requestUrl = null;
	String lastRequestUrl = null;

	private String viewportParams = "";// "0,0,w,h,left,top,w,h"

	/**
	 * Built-in format order that findCandidates adds after the publisher's list. HLS is in it, but
	 * findCandidates skips HLS, so only MP4 and 3GPP take effect.
	 */
	private List<YuMeVideoAdFormat> videoAdFormats = new ArrayList<YuMeVideoAdFormat>();

	/**
	 * Parallel lists rebuilt by each buildOpenRtbRequest: index i of qsKeys pairs with index i of
	 * qsValues. takeQsParam removes pairs as blocks use them, and appendQsParams adds the rest to
	 * requestUrl.
	 */
	private List<String> qsKeys = null;
	private List<String> qsValues = null;
	/**
	 * Raw '&'-joined pairs from the adapter whose values override same-named keys of the
	 * configured qsParams. It is null when the adapter call throws.
	 */
	private String updatedQsParams = null;

	/**
	 * Ad ids sent as exclude_ads in every later OpenRTB request. The list only grows, through
	 * addExcludedAdId.
	 */
	private List<String> excludeAdIds = new ArrayList<String>(0);

	/**
	 * Leaves context null and videoAdFormats empty, so findCandidates adds no built-in formats for
	 * such an instance.
	 */
	public AdRequestBuilder() {
		// Empty
	}

	/**
	 * Registers HLS, MP4 and 3GPP, in that order, as the built-in formats used by findCandidates.
	 */
	public AdRequestBuilder(PluginContext context) {
		super();
		this.context = context;
		this.videoAdFormats.add(YuMeVideoAdFormat.VIDEO_HLS);
		this.videoAdFormats.add(YuMeVideoAdFormat.VIDEO_MP4);
		this.videoAdFormats.add(YuMeVideoAdFormat.VIDEO_3GPP);
	}

	/**
	 * Apply Bitrate ranges if Publisher is running the SDK on Google TV.
	 */
	public final void applyTelevisionBitrates() {
		// The band changes are static, so once a TV is seen they hold for every instance and every
		// later selection. Nothing here restores the defaults.
		YuMeDeviceInfo deviceInfo = context.reporter.getDeviceInfo();

		if (deviceInfo.eType == YuMeDeviceType.TELEVISION) {
			logger.info("Setting Bitrate Range for Google TV...");

			// Each line is a plain assignment from the instance TV values. For example, a 600
			// bitrate file falls in no band under the defaults (it is above 384) and lands in
			// medium (441 to 840) after this runs.
			minBitrate = tvMinBitrateValue;
			tvMinBitrate = tvLowBitrateLimit;
			mediumBitrateLimit = tvMediumBitrateLimit;
			highBitrateLimit = tvHighBitrateLimit;
		}
	}

	/**
	 * Retrieve the fully constructed Ad Request Url.<br>
	 * 
	 * <b>NOTE: </b>Call {@link #buildAdRequestUrl(YuMeAdBlockType)} first.
	 * <br><b>NOTE: </b>Copies reference to true "requestUrl" to "lastRequestUrl".
	 */
	public final String getRequestUrl() {
		lastRequestUrl = requestUrl;
		return requestUrl;
	}

	/**
	 * Clears the Ad Request Url.
	 */
	public final void clearRequestUrl() {
		requestUrl = null;
	}

	/**
	 * Build Final Ad Request Url from Yume Plugin Configuration Params.
	 * <br><b>NOTE: </b>Set "requestUrl"
	 */
	public final void buildAdRequestUrl(YuMeAdBlockType yume_slot) {

		// A slot matched by no case keeps "/". Only NONE also skips the .vast2xml suffix.
		String path = "/";
		switch (yume_slot) {
		case PREROLL:
			path = prerollPlaylistName;
			break;
		case MIDROLL:
			path = midrollPlaylistName;
			break;
		case POSTROLL:
			path = postrollPlaylistName;
			break;
		default:
			break;
		}

		if (yume_slot != YuMeAdBlockType.NONE) {
			path = path + pathSuffix;
		}

		// Starts from the configured server URL, keeping its existing path and query, then adds
		// the playlist segment and domain. Uri.Builder encodes the added values.
		Uri uri = Uri.parse(this.context.adParams.adServerUrl);
		Uri.Builder uriBuilder = uri.buildUpon();

		uriBuilder.appendPath(path);
		uriBuilder.appendQueryParameter("domain", this.context.adParams.domainId);

		// uuid is added only when the reporter holds a non-empty one.
		String uuid = this.context.reporter.getUuid();
		if (StringUtils.isNotEmpty(uuid)) {
			uriBuilder.appendQueryParameter("uuid", uuid);
		}

		// Overwrites any earlier URL, including pairs appendQsParams added to it, so each request
		// starts from a fresh base.
		requestUrl = uriBuilder.build().toString();
	}

	/**
	 * Returns the request object, or null when query-string parsing or a top-level put throws.
	 * Each block (imp, app, device, user, ext) is built in its own try and attached only at its
	 * end. A failure inside one block therefore leaves that key out while the others still go out.
	 * As a side effect, requestUrl gains the query-string pairs that no block consumed.
	 */
	public final JSONObject buildOpenRtbRequest(YuMeAdBlockType yume_slot, boolean prefetchRequest) {
		try {
			JSONObject oRtbRequest = new JSONObject();

			// Fresh lists on each call, so pairs consumed by a previous request do not carry over.
			qsKeys = new ArrayList<String>();
			qsValues = new ArrayList<String>();
			try {
				// A throwing adapter just means no overrides; the configured pairs are then used
				// as they are.
				updatedQsParams = this.context.pluginInterface.adapterInterface.YuMePluginAdapter_GetUpdatedQSParams();
				logger.info("Updated QS Params = " + updatedQsParams);
			} catch (Exception e) {
				updatedQsParams = null;
			}

			// Must run before any takeQsParam call below. An exception here reaches the outer
			// catch, and the method returns null.
			parseQsParams();

			oRtbRequest.put("id", "NA");

			JSONArray imps = new JSONArray();
			JSONObject imp = new JSONObject();
			imp.put("id", "NA");
			// instl starts as 1 and is rewritten to 0 only for a banner slot.
			imp.put("instl", 1);

			if(this.context.adSlotType.equals(YuMeAdSlotType.BANNER)){//Banner

				try {
					JSONObject banner = new JSONObject();

					int[] api = {1, 2, 3, 5};

					List<String> types = new ArrayList<String>();
					// Banner mimes are the playback manager's types minus its video types. For
					// example, [image/png, video/mp4] minus [video/mp4] gives [image/png].
					List<String> supportedTypes = this.context.playbackManager.getMimeTypes();
					List<String> unsupportedTypes = this.context.playbackManager.getVideoMimeTypes();

					types.addAll(supportedTypes);
					// A null video list removes nothing, leaving all supported types.
					if (unsupportedTypes != null) types.removeAll(unsupportedTypes);

					YuMeAdViewInfo adViewInfo = this.context.pluginInterface.adapterInterface.YuMePluginAdapter_GetAdViewInfo();

					banner.put("id", "NA");

					// Missing view info is sent as 0 by 0.
					if (adViewInfo != null) {
						banner.put("w", adViewInfo.width);
						banner.put("h", adViewInfo.height);
					} else {
						banner.put("w", 0);
						banner.put("h", 0);
					}

					putStringArray(banner, "mimes", types);
					putIntArray(banner, "api", api);

					{
						JSONObject imu = new JSONObject();
						// takeQsParam removes imu from the leftovers, so it is not appended to
						// requestUrl as well.
						imu.put("imu", takeQsParam("imu"));
						banner.put("ext", imu);
					}

					imp.put("banner", banner);

				} catch (JSONException e) {
					e.printStackTrace();
					logger.error("Exception appending Banner Params to JSON Object.");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Overwrites the earlier instl of 1, and runs even when the banner object failed
				// and was left out.
				imp.put("instl", 0);

			} else{ //Preroll/Midroll/Postroll

				try {
					JSONObject video = new JSONObject();

					// Fixed code lists for protocols, playback methods, APIs and delivery. The
					// playbackmethod key is filled from mediaTypeIds.
					int[] protocolIds = {1, 2, 4, 5};
					int[] mediaTypeIds = {1, 3};
					int[] apiIds = {1, 2, 3, 5};
					int[] deliveryIds = {1, 2};

					List<String> types = null;
					List<String> supportedTypes = this.context.playbackManager.getVideoMimeTypes();
					YuMeAdViewInfo adViewInfo = this.context.pluginInterface.adapterInterface.YuMePluginAdapter_GetAdViewInfo();

					types = supportedTypes;

					// With no video types, mimes is still sent, as an empty array.
					if (types != null) {
						putStringArray(video, "mimes", types);
					} else {
						putCsvArray(video, "mimes", "");
					}

					video.put("linearity", 1);
					video.put("minduration", 0);
					video.put("maxduration", 0);
					putIntArray(video, "protocols", protocolIds);

					if (adViewInfo != null) {
						video.put("w", adViewInfo.width);
						video.put("h", adViewInfo.height);
					} else {
						video.put("w", 0);
						video.put("h", 0);
					}

					// Preroll and any other slot send 0. Midroll sends -1 and postroll -2, the
					// OpenRTB generic mid-roll and post-roll values.
					int startdelay = 0;
					switch (yume_slot) {
					case MIDROLL:
						startdelay = -1;
						break;
					case POSTROLL:
						startdelay = -2;
						break;
					default:
						// default = 0 for Preroll
						break;
					}
					video.put("startdelay", startdelay);
					putIntArray(video, "playbackmethod", mediaTypeIds);
					putIntArray(video, "delivery", deliveryIds);
					// An empty string yields an empty array, so these keys are present but hold
					// nothing.
					putCsvArray(video, "companionad", "");
					putCsvArray(video, "companiontype", "");
					putIntArray(video, "api", apiIds);

					imp.put("video", video);

				} catch (JSONException e) {
					e.printStackTrace();
					logger.error("Exception appending Video Params to JSON Object.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// imp is always attached, even when its banner or video object failed and was left
			// out.
			imps.put(imp);
			oRtbRequest.put("imp", imps);

			//***** App Block: Json *****
			try {
				JSONObject app = new JSONObject();
				app.put("id", "NA");
				app.put("bundle", "");
				app.put("name", this.context.bsp.YuMeBSP_GetAppName());
				app.put("domain", this.context.adParams.domainId);
				app.put("ver", this.context.bsp.YuMeBSP_GetAppVersion());

				try {
					JSONObject content = new JSONObject();

					content.put("id", "NA");
					// Each takeQsParam here removes its key, so title, guid, ad_break, duration,
					// tags and categories are not repeated in requestUrl.
					content.put("title", takeQsParam("title"));

					{
						JSONObject ext = new JSONObject();

						ext.put("guid", takeQsParam("guid"));

						try {
							// An absent or non-numeric ad_break sends 0: 'ad_break=2' gives 2 and
							// 'ad_break=x' gives 0. The key is consumed either way, because
							// takeQsParam runs before the parse. duration follows the same rule.
							ext.put("ad_break", Integer.parseInt(takeQsParam("ad_break")));
						} catch(Exception e) {
							ext.put("ad_break", 0);
						}

						try {
							ext.put("duration", Integer.parseInt(takeQsParam("duration")));
						} catch(Exception e) {
							ext.put("duration", 0);
						}

						// Comma lists become arrays with empty items dropped, so 'news,,sports'
						// gives [news, sports] and an absent key gives [].
						putCsvArray(ext, "tags", takeQsParam("tags"));
						putCsvArray(ext, "categories", takeQsParam("categories"));

						content.put("ext", ext);
					}

					app.put("content", content);

				} catch (JSONException e) {
					e.printStackTrace();
					logger.error("Exception appending Content Params to JSON Object.");
				} catch (Exception e) {
					e.printStackTrace();
				}

				{
					JSONObject appExt = new JSONObject();
					appExt.put("appInForeground",true);
					app.put("ext", appExt);
				}

				// A content failure only drops content; the app object is still attached, together
				// with its ext.
				oRtbRequest.put("app", app);

			} catch (JSONException e) {
				e.printStackTrace();
				logger.error("Exception appending App Params to JSON Object.");
			} catch (Exception e) {
				e.printStackTrace();
			}

			//***** Device Block: Json ****
			try {
				StorageConfig storageConfig = this.context.reporter.getStorageInfo();

				YuMeDeviceInfo deviceInfo = this.context.reporter.getDeviceInfo();
				YuMeNetworkInfo networkInfo = this.context.reporter.getNetworkInfo();

				JSONObject device = new JSONObject();

				// dnt is 1 only when the flag reads "true" in any letter case; any other text
				// gives 0.
				String dntFlag = this.context.bsp.YuMeBSP_GetIsLimitAdTrackingEnabledFlag();
				if (dntFlag.equalsIgnoreCase("true")) {
					device.put("dnt", 1);
				} else {
					device.put("dnt", 0);
				}

				device.put("ua", context.bsp.YuMeBSP_GetUserAgent());

				// An absent client_ip returns the empty literal, and the loopback address is sent
				// instead. The same test on "" picks the defaults for country, city, zip, state,
				// gender, app_screen and the version overrides below.
				String clientIp = takeQsParam("client_ip");
				if (clientIp != "") {
					device.put("ip", clientIp);
				} else {
					device.put("ip", "127.0.0.1");
				}

				{
					JSONObject geo = new JSONObject();

					try {
						// A missing or unreadable coordinate is sent as 0.
						geo.put("lat", Double.parseDouble(takeQsParam("lat")));
					} catch(Exception e) {
						geo.put("lat", 0);
					}

					try {
						geo.put("lon", Double.parseDouble(takeQsParam("lon")));
					} catch(Exception e) {
						geo.put("lon", 0);
					}

					String country = takeQsParam("country");
					// Absent country, city and zip fall back to "USA" and to the reporter's city
					// and postal code.
					geo.put("country", country != "" ? country : "USA");

					String city = takeQsParam("city");
					geo.put("city", city != "" ? city : deviceInfo.city);

					String zip = takeQsParam("zip");
					geo.put("zip", zip != "" ? zip : deviceInfo.postalCode);

					int geoTypeValue = 3;
					geo.put("type", geoTypeValue);// 3 - user provided

					{
						JSONObject ext = new JSONObject();

						Calendar now = Calendar.getInstance();

						// Time uses the pattern HH:mm:ss Z and date the pattern MM/dd/yyyy, both
						// in the device's default time zone for the same instant.
						SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss Z");
						ext.put("local_time", timeFormat.format(now.getTime()));

						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
						ext.put("local_date", dateFormat.format(now.getTime()));

						String state = takeQsParam("state");
						ext.put("state", state != "" ? state : deviceInfo.state);

						geo.put("ext", ext);
					}

					device.put("geo", geo);
				}

				device.put("make", deviceInfo.make);

				device.put("model", deviceInfo.model);

				device.put("os", deviceInfo.osPlatform);

				device.put("osv", deviceInfo.swVersion);

				device.put("js", 1);

				// Sends the enum's ordinal, so the number depends on the constants' declaration
				// order; reordering them changes what the server receives.
				device.put("connectiontype", networkInfo.connectionType.ordinal());

				// devicetype is 3 for a TV and 1 otherwise, the OpenRTB connected-TV and
				// mobile/tablet codes.
				if (this.context.reporter.getDeviceInfo().eType == YuMeDeviceType.TELEVISION) {
					device.put("devicetype", 3);
				} else {
					device.put("devicetype", 1);
				}

				device.put("flashver", "");

				device.put("ifa", "");

				{
					JSONObject deviceExt = new JSONObject();

					{
						JSONObject hardware = new JSONObject();

						hardware.put("hardware_version", deviceInfo.hwVersion);
						hardware.put("cpu_usage", 0);
						hardware.put("supports_32bit_processes",true);
						hardware.put("supports_64bit_processes",true);
						// The storage quota is sent as text, e.g. "50.0" for 50, or as an empty
						// string when the reporter has no storage config.
						if (storageConfig != null) {
							hardware.put("storage_quota_in_mb", Float.toString(storageConfig.maxPersistentStorageMB));
						} else {
							hardware.put("storage_quota_in_mb", "");
						}

						{
							JSONObject accelerometer = new JSONObject();

							// One try covers all three axes. If xaxis=5 parses but yaxis is
							// absent, the catch rewrites all three to 0. zaxis is then never
							// taken, so it stays among the leftovers appended to requestUrl.
							try {
								accelerometer.put("xaxis", Integer.parseInt(takeQsParam("xaxis")));
								accelerometer.put("yaxis", Integer.parseInt(takeQsParam("yaxis")));
								accelerometer.put("zaxis", Integer.parseInt(takeQsParam("zaxis")));
							} catch(Exception e) {
								accelerometer.put("xaxis", 0);
								accelerometer.put("yaxis", 0);
								accelerometer.put("zaxis", 0);
							}

							hardware.put("accelerometer", accelerometer);
						}

						hardware.put("proximity_sensor",false);

						// Battery level is sent as a string, while volume and RAM size go in as
						// the BSP returns them.
						hardware.put("battery_status", Integer.toString(context.bsp.YuMeBSP_GetBatteryLevel()));

						hardware.put("current_device", "");

						hardware.put("magnetic_field",true);
						hardware.put("gps",true);

						hardware.put("gyroscope",true);
						hardware.put("system_volume", context.bsp.YuMeBSP_GetDeviceVolume());
						hardware.put("ram_size",context.bsp.YuMeBSP_GetTotalRAMSizeMB());
						hardware.put("disk_usage", "");

						{

							JSONObject display = new JSONObject();

							display.put("touch_screen_type", "capacitive");
							display.put("screen_dpi", deviceInfo.displayDpi);
							display.put("screen_height", deviceInfo.displayHeight);
							display.put("screen_width", deviceInfo.displayWidth);
							display.put("viewport", "");

							hardware.put("display", display);
						}

						deviceExt.put("hardware", hardware);
					}

					{
						JSONObject connection = new JSONObject();

						// The connection type is sent by name here but by ordinal in
						// connectiontype above.
						connection.put("type", networkInfo.connectionType.toString());
						connection.put("bandwidth", Integer.toString(networkInfo.bandwidth));
						connection.put("service_provider", deviceInfo.serviceProvider);
						deviceExt.put("connection", connection);
					}

					deviceExt.put("ifasha1", context.bsp.YuMeBSP_GetSHA1AdvertisingId());
					deviceExt.put("ifamd5", context.bsp.YuMeBSP_GetMD5AdvertisingId());

					deviceExt.put("yume_user_agent", context.bsp.YuMeBSP_GetYuMeUserAgent());

					deviceExt.put("uuid", deviceInfo.uuid);

					deviceExt.put("height", deviceInfo.displayHeight);

					deviceExt.put("width", deviceInfo.displayWidth);

					deviceExt.put("child_frame", "");

					deviceExt.put("pixel_aspect_ratio", "");

					deviceExt.put("embed_auto_detect", false);

					putCsvArray(deviceExt, "installed_browsers", "");

					{
						String appScreen = takeQsParam("app_screen");
						if (appScreen == "") {
							appScreen = "main";
						}
						
						deviceExt.put("embedded_in", "app://" + context.bsp.YuMeBSP_GetAppName() + "/" + appScreen +"/" + context.bsp.YuMeBSP_GetAppVersion());
					}

					try {
						// Locale text such as en_US; preferred_languages holds just that one
						// entry.
						deviceExt.put("system_language", Locale.getDefault().toString());
						putCsvArray(deviceExt, "preferred_languages", Locale.getDefault().toString());
					} catch(Exception e) {
						deviceExt.put("system_language", "");
						putCsvArray(deviceExt, "preferred_languages", "");
					}

					deviceExt.put("local_file_read_disable", "");

					deviceExt.put("windowless_disabled", false);

					deviceExt.put("character_encoding","UTF-16");

					deviceExt.put("bits_per_pixel",32);

					{
						JSONObject browser = new JSONObject();

						browser.put("browser_home_page","");
						browser.put("browser_height",0);
						browser.put("browser_width",0);

						browser.put("browser_version","");
						browser.put("browser_vendor","");
						browser.put("web_engine","");

						browser.put("cookie_life","");
						browser.put("cookie_value","");
						browser.put("cookie_enabled",false);
						browser.put("javascript_version","");

						deviceExt.put("browser", browser);
					}

					deviceExt.put("product_sub", "");

					putCsvArray(deviceExt, "plugins", "");

					deviceExt.put("platform", deviceInfo.osPlatform);

					// Gives [https, http, ftp].
					putCsvArray(deviceExt, "hypertext_protocols","https,http,ftp");

					deviceExt.put("network_status", true);

					deviceExt.put("network_name", "");

					deviceExt.put("has_tls", true);

					{
						JSONObject ad_tracking = new JSONObject();

						ad_tracking.put("id", context.bsp.YuMeBSP_GetAdvertisingId());
						ad_tracking.put("type", context.bsp.YuMeBSP_GetAdvertisingIdType());
						// limit carries the raw flag string, while dnt above holds its 0 or 1
						// form.
						ad_tracking.put("limit", context.bsp.YuMeBSP_GetIsLimitAdTrackingEnabledFlag());

						deviceExt.put("ad_tracking", ad_tracking);
					}

					device.put("ext", deviceExt);
				}

				oRtbRequest.put("device", device);

			} catch (JSONException e) {
				e.printStackTrace();
				logger.error("Exception appending Device Params to JSON Object.");
			} catch (Exception e) {
				e.printStackTrace();
			}

			//***** User Block: Json ****
			try {
				JSONObject user = new JSONObject();
				user.put("id", "NA");
				String gender = takeQsParam("gender");
				// An absent gender sends "O", and buyeruid is always "1".
				user.put("gender", gender != "" ? gender : "O");//M or F or O

				user.put("buyeruid", "1");

				try {
					// An absent or non-numeric yob sends 1000; age below sends 0 in the same case.
					user.put("yob", Integer.parseInt(takeQsParam("yob")));
				} catch(Exception e) {
					user.put("yob", 1000);
				}

				{
					JSONObject ext = new JSONObject();

					{
						JSONObject demography = new JSONObject();
						
						try {
							demography.put("age", Integer.parseInt(takeQsParam("age")));
						} catch(Exception e) {
							demography.put("age", 0);
						}

						// income and education are sent as raw strings, empty when absent.
						demography.put("income", takeQsParam("income"));

						putCsvArray(demography, "keywords", takeQsParam("keywords"));

						putCsvArray(demography, "interests", takeQsParam("interests"));

						demography.put("education", takeQsParam("education"));
						ext.put("demography", demography);
					}

					user.put("ext", ext);
				}

				oRtbRequest.put("user", user);

			} catch (JSONException e) {
				e.printStackTrace();
				logger.error("Exception appending User Params to JSON Object.");
			} catch (Exception e) {
				e.printStackTrace();
			}


			try {
				JSONObject ext = new JSONObject();

				//***** Media Player Block : Json ****
				{
					JSONObject player = new JSONObject();
					
					try {

						YuMeDeviceInfo deviceInfo = this.context.reporter.getDeviceInfo();

						// Prefers the playback manager's cached info and asks the player only when
						// nothing is cached. With neither, version is left out of the player
						// object.
						YuMePlayerInfo playerInfo = this.context.playbackManager.playerInfo;
						if (playerInfo == null) {
							playerInfo = this.context.player.YuMePlayer_GetPlayerInfo();
						}

						if (playerInfo != null) {
							player.put("version", playerInfo.version);
						}

						{
							JSONObject flash = new JSONObject();

							flash.put("flash_major_version", "");
							flash.put("flash_minor_version", "");
							flash.put("flash_major_revision", "");
							flash.put("flash_minor_revision", "");

							flash.put("flash_version", "");

							player.put("flash", flash);
						}

						YuMeAdViewInfo adViewInfo = this.context.pluginInterface.adapterInterface.YuMePluginAdapter_GetAdViewInfo();

						// Without view info the point stays ",", so the viewport string reads e.g.
						// 0,0,1080,1920,,,1080,1920.
						String adViewPoint = ",";
						if (adViewInfo != null) {
							player.put("width", adViewInfo.width);

							player.put("height", adViewInfo.height);

							player.put("max_width", adViewInfo.width);
							player.put("max_height", adViewInfo.height);

							adViewPoint = Integer.toString(adViewInfo.left) + "," + Integer.toString(adViewInfo.top);
						} else {
							logger.info("Setting empty ViewPort params for Player.");

							player.put("width", 0);
							player.put("height", 0);
							player.put("max_width", 0);
							player.put("max_height", 0);
						}

						int[] playerBounds = new int[2];
						// The BSP writes the content view size into the two-element array: width
						// first, then height.
						context.bsp.YuMeBSP_GetContentViewSize(playerBounds);
						int pw = playerBounds[0];
						int ph = playerBounds[1];
						// The status and title bar height comes off the height. For 1080 by 1920
						// with a 75 bar, left 0 and top 75, the result is
						// 0,0,1080,1845,0,75,1080,1845.
						if (adViewInfo != null) {
							int sbh = adViewInfo.statusBarAndTitleBarHeight;
							ph-=sbh;
						}

						viewportParams = "0,0," + Integer.toString(pw) + "," + Integer.toString(ph) + "," + adViewPoint + "," + Integer.toString(pw) + "," + Integer.toString(ph);

						// Streaming (HLS) is reported as supported from the OS major version on.
						if (deviceInfo != null) {
							String swVersion = deviceInfo.swVersion;
							logger.debug("isHLSSupportedByDevice OS Version " + swVersion);

							boolean hlsSupported = false;
							if (StringUtils.isNotEmpty(swVersion)) {
								// The part before the first dot is read, so "4.4.2" reads as 4 and
								// "10" as 10. A version that is no number there throws, and that
								// drops the whole ext block.
								String majorVersion = swVersion.split("\\.")[0];
								if (StringUtils.isNotEmpty(majorVersion) && Integer.parseInt(majorVersion) >= minHlsOsVersion) {
									hlsSupported = true;
								}
							}

							player.put("streaming_audio", hlsSupported);
							player.put("streaming_video", hlsSupported);
						} else {
							player.put("streaming_audio", false);
							player.put("streaming_video", false);
						}

						player.put("has_video_encoder", false);

						player.put("is_debug", false);

						player.put("max_level_idc", "0");

						player.put("volume", this.context.bsp.YuMeBSP_GetDeviceVolume());

						player.put("type", "");

						player.put("color", "");

						player.put("ovp_type_id", "");
						player.put("ovp_type_name", "");
						player.put("ovp_type_description", "");

						player.put("ytp", viewportParams);

						// The play type maps to click_to_play or auto_play; any other type, or
						// missing ad params, gives "none".
						String playPosition = "none";
						if (this.context.adParams != null) {
							if (this.context.adParams.ePlayType == YuMePlayType.CLICK_TO_PLAY) {
								playPosition = "click_to_play";
							} else if (this.context.adParams.ePlayType == YuMePlayType.AUTO_PLAY) {
								playPosition = "auto_play";
							}
						}

						player.put("ypt", playPosition);

						player.put("window_active", true);

						if (deviceInfo != null) {
							// window_depth carries the display DPI, and the window size is the
							// full display size.
							player.put("window_depth", deviceInfo.displayDpi);
							player.put("window_width", deviceInfo.displayWidth);
							player.put("window_height", deviceInfo.displayHeight);
						} else {
							player.put("window_depth", 0);
							player.put("window_width", 0);
							player.put("window_height", 0);
						}

						player.put("window_url", "");

						player.put("window_referrer_url", "");

						player.put("domain_url", "");

						player.put("mouse_inside_frame", "0,0");
						
					} catch (JSONException e) {
						logger.error("Exception appending Player Params to JSON Object.");
						throw e;
					} catch (Exception e) {
						throw e;
					}

					ext.put("player", player);
				}

				//***** SDK Block : JSON ****
				JSONObject sdk = new JSONObject();
				{
					// playlist_version and protocol_version default to v2 and 2.0 unless the query
					// string supplies them; either key is consumed when present.
					String playlistVersion = "v2";
					String overriddenPV = takeQsParam("playlist_version");
					if (overriddenPV != "") {
						playlistVersion = overriddenPV;
					}
					sdk.put("playlist_version", playlistVersion);

					String openRtbVersion = "2.0";
					String overriddenOV = takeQsParam("protocol_version");
					if (overriddenOV != "") {
						openRtbVersion = overriddenOV;
					}
					sdk.put("protocol_version", openRtbVersion);

					String css = takeQsParam("exclude_placements");
					putCsvArray(sdk, "exclude_placements", css);

					sdk.put("version", VersionInfo.getSdkVersion());

					sdk.put("sdk_url", "");

					// pre_fetch and ad_guids are first written as false and an empty array. A
					// prefetch then overwrites pre_fetch and appends the guids to that same array,
					// because putCsvArray extends an existing array.
					sdk.put("pre_fetch", false);

					putCsvArray(sdk, "ad_guids", "");

					if (prefetchRequest) {

						sdk.put("pre_fetch", true);
						
						// Guids of the queued ads for this slot only, joined by commas.
						String adGuids = collectAdGuids(yume_slot);
						putCsvArray(sdk, "ad_guids", adGuids);
					}

					sdk.put("is_embedded_in_acrobat", false);

					//*************** Survey Info *********************
					try {
						JSONObject survey = new JSONObject();
						// enabled is a string, "true" when a survey interface is present, and type
						// is then html; otherwise "false" with an empty type.
						String enabled = "";
						String surveyType = "";
						if(context.surveyInterface != null){
							enabled = "true";
							surveyType = "html";
						}
						else{
							enabled = "false";
							surveyType = "";
						}
						survey.put("enabled", enabled);
						survey.put("type", surveyType);
						sdk.put("survey", survey);
					} catch(JSONException e) {
						logger.error("Exception appending Survey Params to JSON Object.");
						throw e;
					} catch (Exception e) {
						throw e;
					}

					//******** Survey client data ************
					if(context.surveyInterface != null){
						JSONObject clientDataObj = context.surveyInterface.YuMeSurvey_GetClientDataJSONObj();
						try{
							// Null client data is sent as an empty object, so client_data is
							// always present.
							sdk.put("client_data", clientDataObj == null ? new JSONObject() : clientDataObj);
						}catch(JSONException e) {
							logger.error("Exception appending survey client data Params to JSON Object.");
							throw e;
						} catch (Exception e) {
							throw e;
						}
					}
					else
					{
						sdk.put("client_data",new JSONObject());
					}

					putCsvArray(sdk, "mediation_sdks", "");

					if(excludeAdIds != null) {
						logger.info("Ad Ids to be excluded: " + excludeAdIds);
						// Sends every id collected by addExcludedAdId so far, in the order they
						// were added.
						putStringArray(sdk, "exclude_ads", excludeAdIds);
					} else {
						logger.info("***** excludeAdArray is empty ******");
						putCsvArray(sdk, "exclude_ads", "");
					}
					
					sdk.put("config_file_version", this.context.getConfigFileVersion());
				}
				
				ext.put("sdk", sdk);

				oRtbRequest.put("ext", ext);
			} catch (JSONException e) {
				e.printStackTrace();
				logger.error("Exception appending Extension Params to JSON Object.");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs after every takeQsParam, so only pairs no block consumed are added to
			// requestUrl. With requestUrl unset it does nothing. Each call adds to the current
			// URL, so calling buildAdRequestUrl first keeps pairs from piling up across requests.
			appendQsParams();

			return oRtbRequest;

		} catch (JSONException e) {
			e.printStackTrace();
			logger.error("Exception creating Request JSON Object.");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Splits qsParams on '&', then each pair on '=', keeping tokens 0 and 1. For
	 * 'title=News&&guid=42&x&a=b=c', the keys are title, guid and a with values News, 42 and b;
	 * the empty piece and 'x' are skipped. On failure both lists become null and the error
	 * propagates.
	 */
	private void parseQsParams() throws Exception {
		try {
			String qsParamStr = this.context.adParams.qsParams;

			if (qsParamStr != null) {
				String strSeperator = "&";
				String[] arrQsParams = qsParamStr.split(strSeperator);

				if (arrQsParams != null) {

					int qsCount = 0;
					for (int i=0; i < arrQsParams.length; ++i) {
						if (!arrQsParams[i].equals("")) {

							String paramSeperator = "=";
							String[] arrParamTokens = arrQsParams[i].split(paramSeperator);

							if (arrParamTokens != null && arrParamTokens.length > 1) {

								// Key and value are inserted at the same index, qsCount, keeping
								// the two lists aligned.
								qsKeys.add(qsCount, arrParamTokens[0]);
								
								// If param Arrives in Updated Qs Param then no need to add param
								// from Normal Qs Param.
								if(!applyUpdatedParam(arrParamTokens[0], qsCount) ){
									qsValues.add(qsCount, arrParamTokens[1]);
								}

								++qsCount;
							}
						}
					}

				}
			}
		} catch (Exception e) {
			qsKeys = null;
			qsValues = null;
			throw e;
		}
	}
	
	/**
	 * Re-splits updatedQsParams for each key. On the first key that matches ignoring case, it
	 * inserts that value at arrayPos and returns true. Override keys absent from qsParams are
	 * never added: qsParams 'a=1' with updates 'A=9&b=2' gives a=9 and no b.
	 */
	private boolean applyUpdatedParam(String qskey, int arrayPos ) throws Exception{
		boolean status = false;
		if(updatedQsParams != null){
			try {
				String strSeperator = "&";
				String[] arrQsParams = updatedQsParams.split(strSeperator);

				if (arrQsParams != null) {

					for (int i=0; i < arrQsParams.length; ++i) {
						if (!arrQsParams[i].equals("")) {

							String paramSeperator = "=";
							String[] arrParamTokens = arrQsParams[i].split(paramSeperator);

							if (arrParamTokens != null && arrParamTokens.length > 1) {

								String key = arrParamTokens[0];
								if(key.equalsIgnoreCase(qskey)){
									qsValues.add(arrayPos, arrParamTokens[1]);
									status = true;
									break;
								}
							}
						}
					}

				}
			} catch(Exception e) {
				throw e;
			}
		}
		
		return status;
	}

	/**
	 * Returns the value for key and removes the pair, so a second call for the same key gives the
	 * empty string. The key must appear exactly in qsKeys; the loop then takes the first match
	 * that ignores case. An absent key, a null key or null lists give the empty literal, which
	 * callers test to pick defaults.
	 */
	private String takeQsParam(String key) {
		String value = "";

		if ((key != null && qsKeys != null) && qsValues != null) {
			if (qsKeys.contains(key)) {
				for (int i=0; i < qsKeys.size(); ++i) {
					String qsKey = qsKeys.get(i);
					if (qsKey.equalsIgnoreCase(key)) {
						value = qsValues.get(i);
						qsKeys.remove(i);
						qsValues.remove(i);
						break;
					}
				}
			}
		}

		return value;
	}

	private void appendQsParams() {
		// Appends each remaining pair through Uri.Builder, which encodes it. The JSON request
		// itself never carries these leftovers.
		if ((requestUrl != null && qsKeys != null) && qsValues != null) {
			Uri uri = Uri.parse(requestUrl);
			Uri.Builder uriBuilder = uri.buildUpon();

			if (uriBuilder != null) {
				for (int i=0; i < qsKeys.size(); ++i) {
					String qsKey = qsKeys.get(i);
					String qsValue = qsValues.get(i);

					uriBuilder.appendQueryParameter(qsKey, qsValue);
				}

				requestUrl = uriBuilder.build().toString();
			}
		}
	}

	/*************************************************************
	 * Utils 
	 *************************************************************/

	private void putIntArray(JSONObject parent, String name, int[] values)
			throws JSONException, Exception {
		// Appends to an array already stored under name, or starts a new one, then stores it back.
		// A null values array stores an empty array. Calling twice for one name concatenates:
		// {1,2} then {3} gives [1,2,3].
		try {
			JSONArray array = parent.optJSONArray(name);

			if (array == null) {
				array = new JSONArray();
			}

			if (array != null) {
				if (values != null) {
					for (int i=0; i < values.length; ++i) {
						array.put(values[i]);
					}
				}

				parent.put(name, array);
			}
		} catch (JSONException e) {
			logger.error("Exception appending " + name + " JSON Array.");
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	private void putCsvArray(JSONObject parent, String name, String csvString)
			throws JSONException, Exception {
		// Reuses an existing array in the same way. The string is split on commas and empty pieces
		// are dropped, so 'a,,b' adds a and b. A null or empty string adds nothing but still
		// leaves an array under name.
		try {
			JSONArray array = parent.optJSONArray(name);

			if (array == null) {
				array = new JSONArray();
			}

			if (array != null) {
				if (csvString != null &&
						csvString != "") {
					String strSeperator = ",";
					String[] values = csvString.split(strSeperator);

					if (values != null) {
						for (int i=0; i < values.length; ++i) {
							if (!values[i].equals("")) {
								array.put(values[i]);
							}
						}
					}

				}

				parent.put(name, array);
			}
		} catch (JSONException e) {
			logger.error("Exception appending " + name + " JSON Array.");
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	private void putStringArray(JSONObject parent, String name, Collection<String> values)
			throws JSONException, Exception {
		// Always writes a new array, replacing any existing one, and skips null items. A null name
		// or collection only logs an error and writes nothing.
		try {
			if (name != null && values != null) {
				JSONArray array = new JSONArray();

				for (String value : values) {
					if (value != null && value != "") {
						array.put(value);
					}
				}

				parent.put(name, array);
			} else {
				logger.error("Exception appending " + name + " JSON Array.");
			}
		} catch (JSONException e) {
			logger.error("Exception appending " + name + " JSON Array.");
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Build Register Url from Yume Plugin Configuration Params.
	 */
	public final String buildRegisterUrl(YuMeAdBlockType yume_slot) {

		// Reads the raw qsParams directly, not the parsed lists or the adapter overrides, so it
		// neither depends on nor changes the OpenRTB request state.
		Uri uri = Uri.parse(this.context.adParams.adServerUrl);
		Uri.Builder uriBuilder = uri.buildUpon();
		uriBuilder.appendPath(unfilledRequestPath);
		uriBuilder.appendQueryParameter("domain", this.context.adParams.domainId);

		int width = 0, height = 0;

		// Width and height stay 0 when nothing is cached and the player cannot supply info; a
		// thrown YuMePlayerException is only printed.
		YuMePlayerInfo playerInfo = this.context.playbackManager.playerInfo;
		if (playerInfo == null) {
			try {
				playerInfo = this.context.player.YuMePlayer_GetPlayerInfo();
			} catch (YuMePlayerException e) {
				e.printStackTrace();
			}
		}

		if (playerInfo != null) {
			width = playerInfo.width;
			height = playerInfo.height;
		}

		uriBuilder.appendQueryParameter("width", Integer.toString(width));
		uriBuilder.appendQueryParameter("height", Integer.toString(height));
		uriBuilder.appendQueryParameter("sdk_ver", VersionInfo.getSdkVersion());
		uriBuilder.appendQueryParameter("platform", "Android");
		// make, model and the OS release come from android.os.Build of the running device.
		uriBuilder.appendQueryParameter("make", Build.MANUFACTURER);
		uriBuilder.appendQueryParameter("model", Build.MODEL);
		uriBuilder.appendQueryParameter("sw_ver", Build.VERSION.RELEASE);

		// Requesting Qs Params
		String qsParamStr = this.context.adParams.qsParams;
		if (qsParamStr != null) {
			String strSeperator = "&";
			String[] arrQsParams = qsParamStr.split(strSeperator);

			if (arrQsParams != null) {
				for (int i=0; i < arrQsParams.length; ++i) {
					if (!arrQsParams[i].equals("")) {
						String paramSeperator = "=";
						String[] arrParamTokens = arrQsParams[i].split(paramSeperator);

						// A pair like 'a=b=c' adds a=b, and a piece without '=' is skipped.
						if (arrParamTokens.length > 1) {
							uriBuilder.appendQueryParameter(arrParamTokens[0], arrParamTokens[1]);
						}
					}
				}
			}
		}

		// Slots other than the three rolls send an empty slot_type.
		String slotType = "";
		if(yume_slot == YuMeAdBlockType.PREROLL){
			slotType = "PREROLL";
		}
		else if(yume_slot == YuMeAdBlockType.MIDROLL){
			slotType = "MIDROLL";
		}
		else if(yume_slot == YuMeAdBlockType.POSTROLL){
			slotType = "POSTROLL";
		}

		uriBuilder.appendQueryParameter("slot_type", slotType);

		return uriBuilder.build().toString();
	}

	/**
	 * To append Request Params to provided url.
	 * 
	 * @param url
	 * @param yume_slot
	 */
	public final String appendRequestParams(String url, YuMeAdBlockType yume_slot) {

		// Parameters are concatenated raw, only the make and model encoded, and each starts with
		// "&". The given Url must therefore already have a query part. A null Url returns null.
		if (url == null) {
			return null;
		}

		int width = 0, height = 0;

		YuMePlayerInfo playerInfo = this.context.playbackManager.playerInfo;
		if (playerInfo == null) {
			try {
				playerInfo = this.context.player.YuMePlayer_GetPlayerInfo();
			} catch (YuMePlayerException e) {
				e.printStackTrace();
			}
		}

		if (playerInfo != null) {
			width = playerInfo.width;
			height = playerInfo.height;
		}

		// Common Params
		url += "&domain=" + this.context.adParams.domainId;
		url += "&width=" + Integer.toString(width);
		url += "&height=" + Integer.toString(height);
		url += "&sdk_ver=" + VersionInfo.getSdkVersion();
		url += "&platform=Android";
		url += "&make=" + Uri.encode(Build.MANUFACTURER);
		url += "&model=" + Uri.encode(Build.MODEL);
		url += "&sw_ver=" + Build.VERSION.RELEASE;

		// Requesting Qs Params
		String qsParamStr = this.context.adParams.qsParams;
		// Same parsing as buildRegisterUrl, but each pair is appended exactly as configured,
		// without encoding.
		if (qsParamStr != null) {
			String strSeperator = "&";
			String[] arrQsParams = qsParamStr.split(strSeperator);

			if (arrQsParams != null) {
				for (int i=0; i < arrQsParams.length; ++i) {
					if (!arrQsParams[i].equals("")) {
						String paramSeperator = "=";
						String[] arrParamTokens = arrQsParams[i].split(paramSeperator);

						if (arrParamTokens.length > 1) {
							url += "&";
							url += arrParamTokens[0];
							url += "=";
							url += arrParamTokens[1];
						}
					}
				}
			}
		}

		String slotType = "";
		if(yume_slot == YuMeAdBlockType.PREROLL){
			slotType = "PREROLL";
		}
		else if(yume_slot == YuMeAdBlockType.MIDROLL){
			slotType = "MIDROLL";
		}
		else if(yume_slot == YuMeAdBlockType.POSTROLL){
			slotType = "POSTROLL";
		}

		url += "&slot_type=" + slotType;

		return url;
	}

	/**
	 * Joins the guids of queued ads with this slot type, in queue order. A comma follows each
	 * matched ad that is not last in the queue. So [A pre, B mid] gives "A,", which the trim below
	 * turns into "A", while [A pre, B mid, C pre] gives "A,C". No match yields the empty string.
	 */
	private String collectAdGuids(YuMeAdBlockType adBlockType) {
		String adGuids = "";

		ArrayList<QueuedAd> arrAds = context.adQueue.getAds();
		if (arrAds != null) {
			int count = arrAds.size();
			for (int i=0; i < count; ++i) {
				QueuedAd yumeAd = arrAds.get(i);
				if (yumeAd != null && yumeAd.getAdBlockType() == adBlockType) {
					adGuids += yumeAd.getAdGuid();
					if (i < count - 1) {
						adGuids += ",";
					}
				}
			}
		}

		if (adGuids != "") {
			int len = adGuids.length();
			int index = adGuids.lastIndexOf(",");
			if (index == len - 1) {
				adGuids = adGuids.substring(0, len - 1);
			}
		}

		return adGuids;
	}

	/*********************************************************************************************************************************
	 * MEDIA SELECTION
	 * 
	 *********************************************************************************************************************************/

	/**
	 * Returns the media file's alternate url if it is set, otherwise its url.
	 * 
	 * @param mediaFile
	 */
	private static String pickMediaUrl(MediaFile mediaFile) {
		// The plain url used when no alternate is set may itself be null or empty; callers test
		// for that.
		String url = null;

		if (mediaFile != null) {
			url = mediaFile.getAlternateUrl();
			if (StringUtils.isNotEmpty(url)) {
				return url;
			}

			url = mediaFile.getUrl();
		}

		return url;
	}

	/**
	 * Finds the bitrate candidates for the first video Ad format, in priority order,
	 * that has any. Formats set by the publisher come first, then those supported
	 * by the SDK; otherwise the configured video types are used.
	 */
	private int[] findCandidates(ArrayList<MediaFile> mediaFiles, boolean findingForDownload) {
		// Builds the list only in new media selection mode: publisher formats first, then
		// videoAdFormats, with HLS skipped in both and duplicates removed in first-seen order.
		// Publisher [3GPP, HLS] gives [3GPP, MP4]. The strings are each format's getValue().
		List<String> priorityList = null;

		if (this.context.newMediaSelectionEnabled) {

			List<YuMeVideoAdFormat> formats = this.context.adParams.videoAdFormatsPriorityList;
			logger.debug("Video Ad Formats Priority List set by the publisher: " + formats);

			if (formats != null) {
				int formatsCount = formats.size();
				if (formatsCount > 0) {
					for(int i = 0; i < formatsCount ;i++ ){

						if (priorityList == null) {
							priorityList  = new ArrayList<String>();
						}
						YuMeVideoAdFormat videoAdFormat = formats.get(i);
						if(videoAdFormat.equals(YuMeVideoAdFormat.VIDEO_HLS)){
							logger.debug("HLS video format is not supported by this device");
						}else{
							priorityList.add(videoAdFormat.getValue());
						}
					}

				}
			}

			for(int i = 0; i < videoAdFormats.size() ;i++ ){
				if (priorityList == null) {
					priorityList  = new ArrayList<String>();
				}
				YuMeVideoAdFormat videoAdFormat = videoAdFormats.get(i);

				if(videoAdFormat.equals(YuMeVideoAdFormat.VIDEO_HLS)){
					logger.debug("HLS video format is not supported by this device");
				}
				else{
					priorityList.add(videoAdFormat.getValue());
				}
			}
			priorityList = removeDuplicates(priorityList);
			logger.debug("List of priority Video Ad Formats: " + priorityList);

		}

		// Used in legacy mode, and also in new mode when both format lists are empty, because no
		// list gets built then.
		if (priorityList == null) {
			priorityList = this.context.playbackManager.getVideoMimeTypes();
		}

		// Stops at the first format with any index set. findCandidatesForFormat falls back to the
		// first file of a format, so this is the first format with any usable file. An empty list
		// returns null; if no format matches, the all -1 result of the last format is returned.
		int[] result = null;
		int count = priorityList.size();
		for (int i=0; i < count; ++i) {
			String format = priorityList.get(i);
			result = findCandidatesForFormat(mediaFiles, findingForDownload, format);
			if ((result[0] != -1) || (result[1] != -1) || (result[2] != -1)) {
				break;
			}
		}

		return result;
	}

	/**
	 * Finds, per bitrate band (high, medium, low), the index of the highest bitrate
	 * media file of the given format.
	 * 
	 * <p><b>Parameters:</b></p>
	 * mediaFiles: Must be a valid array.
	 */
	private int[] findCandidatesForFormat(ArrayList<MediaFile> mediaFiles, boolean findingForDownload, String format) {

		// Result order is [high, medium, low]. With the default bands and files at 120, 145, 300
		// and 500 (indexes 0 to 3), the result is [2, 1, 0]; 500 is above 384 and joins no band. A
		// higher bitrate replaces a band's pick, while an equal one keeps the earlier file.
		int firstAvailableIndex = -1;
		int[] bitrateFilteredIndexes = {-1,-1,-1};

		int candidatesCount = mediaFiles.size();
		for (int i=0; i < candidatesCount; ++i) {
			MediaFile mediaFile = mediaFiles.get(i);
			if (mediaFile == null) {
				continue;
			}

			String mediaType = mediaFile.getType();
			if (mediaType == null) {
				continue;
			}

			int bitrate = mediaFile.getBitrate();
			String url = mediaFile.getUrl();
			if (StringUtils.isNotEmpty(url) == false) {
				continue;
			}

			if (findingForDownload) {
				/* Do not select mediafiles that will not allow downloading.
				 * ie. Only a url implying streaming. */
				String deliveryType = mediaFile.getDelivery();
				// A missing delivery value is accepted, so only an explicitly set non-progressive
				// type excludes a file.
				if (StringUtils.isNotEmpty(deliveryType)) {
					if (deliveryType.equalsIgnoreCase("progressive") == false) {
						logger.debug("Delivery Type not suitable for downloading: " + StringUtils.toLogString(url));
						continue;
					}
				}
			}

			if (mediaType.equalsIgnoreCase(format)) {

				// Recorded before the band test, so a file outside every band still serves as the
				// fallback.
				if (firstAvailableIndex == -1) {
					firstAvailableIndex = i;
				}

				boolean inLowRange=(bitrate >= minBitrate && bitrate <= tvMinBitrate), inMediumRange=(bitrate > tvMinBitrate && bitrate <= mediumBitrateLimit), inHighRange=(bitrate > mediumBitrateLimit && bitrate <= highBitrateLimit);
				if (inLowRange) {
					if (bitrateFilteredIndexes[2] == -1) {
						bitrateFilteredIndexes[2] = i;
					} else if (mediaFiles.get(bitrateFilteredIndexes[2]).getBitrate() < bitrate) {
						bitrateFilteredIndexes[2] = i;
					}
				} else if (inMediumRange) {
					if (bitrateFilteredIndexes[1] == -1) {
						bitrateFilteredIndexes[1] = i;
					} else if (mediaFiles.get(bitrateFilteredIndexes[1]).getBitrate() < bitrate) {
						bitrateFilteredIndexes[1] = i;
					}
				} else if (inHighRange) {
					if (bitrateFilteredIndexes[0] == -1) {
						bitrateFilteredIndexes[0] = i;
					} else if (mediaFiles.get(bitrateFilteredIndexes[0]).getBitrate() < bitrate) {
						bitrateFilteredIndexes[0] = i;
					}
				}
			}
		}

		/* No mediafile matched qualifications. Fall-back: Use first available */
		if (bitrateFilteredIndexes[0] == -1 &&
				bitrateFilteredIndexes[1] == -1 &&
				bitrateFilteredIndexes[2] == -1) {
			// With only a 500 bitrate file of this format at index 3, the result is [3, -1, -1].
			// With no file of the format, it stays all -1.
			bitrateFilteredIndexes[0] = firstAvailableIndex;
		}

		return bitrateFilteredIndexes;
	}

	/**
	 * Any type containing "image" counts, and the largest size wins; an equal size keeps the
	 * earlier file. If every image has size 0 or less, the first image is used. No image gives -1.
	 */
	private static int findImageIndex(ArrayList<MediaFile> mediaFiles) {
		int index = -1;
		int largestSize = 0;

		int firstAvailableIndex = -1;

		int mediaFilesCount = mediaFiles.size();
		for (int i = 0; i < mediaFilesCount; i++) {
			MediaFile mediaFile = mediaFiles.get(i);
			if (mediaFile == null) {
				continue;
			}

			String mediaType = mediaFile.getType();
			if (mediaType == null) {
				continue;
			}

			String url = mediaFile.getUrl();
			if (StringUtils.isNotEmpty(url) == false) {
				continue;
			}

			if (mediaType.contains("image")) {

				int size = mediaFile.getSize();

				if (firstAvailableIndex == -1) {
					firstAvailableIndex = i;
				}

				if (size > largestSize) {
					largestSize = size;
					index = i;
				}
			}
		}

		if (index == -1 &&
				firstAvailableIndex >= 0) {
			index = firstAvailableIndex;
		}

		return index;
	}

	/**
	 * Checks whether the creative holds a suitable video, or an image where images are accepted.
	 * 
	 * @param creative
	 * @param requestPfFile only media files that allow downloading are considered
	 * @param checkMinBitrate an image is accepted when no video is found
	 * @param checkImages only an image is accepted
	 */
	private boolean hasVideoAvailable(Creative creative, boolean requestPfFile, boolean checkMinBitrate, boolean checkImages) {
		boolean result = false;

		ArrayList<MediaFile> mediaFiles = null;
		if (creative != null) {
			mediaFiles = creative.getMediaFiles();
		}

		if (mediaFiles == null) {
			return false;
		}

		// Both searches run whatever the flags. candidates is null only when findCandidates had an
		// empty format list.
		int[] candidates = findCandidates(mediaFiles, requestPfFile);
		int candidate = findImageIndex(mediaFiles);

		if (candidates == null &&
				candidate == -1) {
			return false;
		}

		// A video counts only when images are not required. With checkImages false,
		// checkMinBitrate true and only an image present, the next test still returns true; slates
		// are checked this way.
		if (checkImages == false &&
				candidates != null &&
				(candidates[0] != -1 || candidates[1] != -1 || candidates[2] != -1)) {
			result = true;
		}

		if ((checkImages || (result == false && checkMinBitrate)) &&
				candidate != -1) {
			result = true;
		}

		return result;
	}

	/**
	 * Checks whether the ad holds suitable media; reports a missing creative otherwise.
	 * 
	 * @param adFill
	 * @param requestPfFile
	 */
	public final boolean isAdAvailable(Ad adFill, boolean requestPfFile) {
		boolean result = false;

		if (adFill == null) {
			return result;
		}

		// Slates are judged by the first slate in slate order only, and its image is accepted when
		// no video is found.
		if (adFill.isSlate) {
			Map<String, Slate> slates = null;
			if (adFill.slates != null) {
				slates = adFill.slates.getSlateMap();
			}
			if (slates != null) {
				ArrayList<String> slateIds = adFill.slates.getSlateOrder();
				if (slateIds != null) {
					Slate temp = slates.get(slateIds.get(0));
					result = ((temp != null)? hasVideoAvailable(temp.creative, requestPfFile, true, false) : false);
				}
			}
		}
		else if (adFill.isMraid || adFill.isVpaid ) { /* MRAID || VPAID */
			logger.debug(new StringBuilder().append("Inside RichMedia Ad check ").append(adFill.isMraid || adFill.isVpaid).toString());
			ArrayList<MediaFile> mediaFiles = null;
			if(adFill.creative != null){
				mediaFiles = adFill.creative.getMediaFiles();
			}
			boolean isImuAvailabe = false;

			// A rich media ad passes when any media file has a non-empty url, type
			// application/x-javascript and api framework mraid or vpaid, all compared ignoring
			// case. No media files gives false.
			if(mediaFiles != null){
				int mediaFilesCount = mediaFiles.size();
				for(int i = 0; i < mediaFilesCount; i++ ){
					MediaFile mediaFile = mediaFiles.get(i);
					if(mediaFile != null){
						String type = mediaFile.getType();
						String url = mediaFile.getUrl();
						String apiFrameWork =  mediaFile.getApiFramework();
						logger.debug("InteractiveAd type : "+ type + " : " +"url"+ " : " + url +" : " +"apiFrameWork"+" : "+ apiFrameWork );
						if(StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(apiFrameWork) && StringUtils.isNotEmpty(url)
								&& type.equalsIgnoreCase("application/x-javascript")){
							if (apiFrameWork.equalsIgnoreCase("mraid")||
									apiFrameWork.equalsIgnoreCase("vpaid")) {
								isImuAvailabe = true;
							}		
						}
					}
				}
				result = isImuAvailabe;
			}
		} 
		else { /* Preroll, Midroll, Postroll */
			// For an image ad only images count; for a video ad only video candidates count.
			result = ((adFill.creative != null)?hasVideoAvailable(adFill.creative , requestPfFile, false, adFill.isImage) : false);
		}

		// After logging by ad kind, every failure reports CREATIVE_ABSENT once, with the ad's
		// tracking events and its ad id when the content is known.
		if (result == false) {
			String placement = "";

			if (adFill.adContent != null) {
				placement = adFill.adContent.getPlacement();
			}

			if (adFill.isSlate) {
				logger.error("No appropriate Video (or) Logo Url(s) Received: Placement: " + placement);
			} else {
				if (adFill.isImage) {
					logger.error("No appropriate Image Url(s) Received: Placement: " + placement);
				}
				if (adFill.isMraid) {
					logger.error("No appropriate MRAID Url(s) Received: Placement: " + placement);
				}
				if (adFill.isVpaid) {
					logger.error("No appropriate VPAID Url(s) Received: Placement: " + placement);
				} else {
					logger.error("No appropriate Video Url(s) Received: Placement: " + placement);
				}
			}

			context.reporter.reportError(ErrorCode.CREATIVE_ABSENT, adFill.trackingEvents, (adFill.adContent != null) ? adFill.adContent.getAdId() : null);

		}

		return result;
	}

	/**
	 * Add Media URLs (based on constraints) to the given AdFillConfig object.
	 * 
	 * @param fillConfig
	 */
	public final void prefetchAssets(AdFillConfig fillConfig) {

		// Image ads get only their image asset, because the logo flag suppresses videos. Rich
		// media ads get nothing. Slates get each slate's video and image assets plus its custom
		// elements, and other ads get their video and image assets. addMediaEntry skips any URL
		// already present.
		Ad fill = fillConfig.getAd();
		if (fill == null) {
			return;
		}

		if (fill.isImage) {
			addVideoEntries(fillConfig, fill.creative, null, true);
		} else if (fill.isMraid || fill.isVpaid ) {
			// do not prefetch for MRAID & VPAID
		} else if (fill.isSlate) {
			if (fill.slates == null) {
				return;
			}

			Map<String, Slate> slateMap = fill.slates.getSlateMap();
			ArrayList<String>  list = fill.slates.getSlateOrder();

			if (slateMap != null && list != null) {
				int listCount = list.size();
				for (int i = 0; i < listCount; i++) {

					String slateId = list.get(i);
					Slate sl = slateMap.get(slateId);
					if (sl != null) {
						addVideoEntries(fillConfig, sl.creative, slateId, false);
						HashMap<Integer, CustomElement> customEle = sl.getElements();
						if(customEle != null){
							for (Map.Entry<Integer, CustomElement> pairs : customEle.entrySet()) {
								CustomElement element = pairs.getValue();
								if(element != null){
									// Custom elements go in as images with minimum bitrate 0 and
									// index 0, unlike the -1 index given to creative assets.
									addMediaEntry(
											fillConfig,
											element.getUrl(),
											AssetType.IMAGE,
											element.getDuration(),
											0,
											slateId,
											0);
								}
							}
						}
					}
				}
			}
		} else {
			addVideoEntries(fillConfig, fill.creative, null, false);
		}

	}

	private void addVideoEntries(AdFillConfig fillConfig, Creative creative, String slateId , boolean isLogoAvailable) {

		ArrayList<MediaFile> mediaFiles = null;
		if(creative != null){
			mediaFiles = creative.getMediaFiles();
		}

		if (mediaFiles != null) {
			// Uses the download filter, so only progressive or unspecified delivery counts.
			int[] candidateIndexes = findCandidates(mediaFiles, true);
			int imageIndex = findImageIndex(mediaFiles);

			if (candidateIndexes == null &&
					imageIndex == -1) {
				return;
			}

			/* Add video candidates */
			if(isLogoAvailable != true && candidateIndexes != null){
				// Adds one video asset per filled band, in the order high, medium, low.
				for (int i=0; i < candidateIndexes.length; ++i) {
					if (candidateIndexes[i] != -1) {

						String url = mediaFiles.get(candidateIndexes[i]).getUrl();

						int minback = mediaFiles.get(candidateIndexes[i]).getBitrate();
						// The high band records highBitrateLimit instead of the file's bitrate: a
						// 300 file in the high band is stored with 384 under the default limits.
						if (i == 0) {
							minback = highBitrateLimit;
						}
						int adDuration =  mediaFiles.get(candidateIndexes[i]).getDuration();
						addMediaEntry(
								fillConfig,
								url,
								AssetType.VIDEO,
								adDuration,
								minback,
								slateId,
								-1);
					}
				}
			}

			/* Add image candidate */
			if (imageIndex != -1) {
				// The image is added for video ads too, whenever the creative has one.
				String url = mediaFiles.get(imageIndex).getUrl();
				int adDuration =  mediaFiles.get(imageIndex).getDuration();

				addMediaEntry(
						fillConfig,
						url,
						AssetType.IMAGE,
						adDuration,
						0,
						slateId,
						-1);
			}
		}

	}

	/**
	 * Adds an asset for the url unless one with the same url is already present.
	 * 
	 * @param fillConfig
	 * @param url
	 * @param type
	 * @param adDuration
	 * @param minback
	 * @param slateId
	 * @param index
	 */
	private static void addMediaEntry(
			AdFillConfig fillConfig,
			String url,
			AssetType type,
			int adDuration,
			int minback,
			String slateId,
			int index) {

		// A null url adds nothing. A url equal to an existing asset's url also adds nothing, so
		// the first entry's type, bitrate and slate are kept.
		if (url == null) {
			return;
		}

		ArrayList<PrefetchAsset> preFilledAssets = fillConfig.getAssets();
		if (preFilledAssets != null) {
			int assetCount = preFilledAssets.size();
			for (int i=0; i < assetCount; ++i) {
				PrefetchAsset assetItem = preFilledAssets.get(i);
				if (assetItem != null && url.equals(assetItem.getUrl())) {
					return;
				}
			}

		}

		PrefetchAsset assetItem = new PrefetchAsset();
		assetItem.setUrl(url);
		assetItem.setType(type);
		// The int duration is widened to long, and each new asset starts as not downloaded.
		assetItem.setDuration((long)adDuration);
		assetItem.setMinBitrate(minback);
		assetItem.setSlateId(slateId);
		assetItem.setDownloaded(false);
		assetItem.setIndex(index);

		fillConfig.addAsset(assetItem);
	}

	/**
	 * Obtains unique values from given list. While maintaining input list order.
	 * 
	 * @param inputList
	 */
	private static List<String> removeDuplicates(List<String> inputList) {
		// Null gives null, and an empty list comes back as the same instance. Otherwise a new list
		// keeps each first occurrence: [a, b, a, c] gives [a, b, c].
		List<String> deDupedList = null;

		if (inputList == null) {
			return deDupedList;
		}

		if (inputList.size() <= 0) {
			return inputList;
		} else {

			/* LinkedHashMap keeps order of insertion. */
			Map<String, String> map = new LinkedHashMap<String, String>();

			int size = inputList.size();
			for (int i=0; i < size; ++i) {
				String v = inputList.get(i);
				map.put(v, v);
			} 

			deDupedList = new ArrayList<String>(map.values());
		}

		return deDupedList;
	}

	public final void addExcludedAdId(String adId) {

		// Null or empty ids are ignored, and an id already in the list is not added twice.
		if(!StringUtils.isNotEmpty(adId)) { return; }

		if(!excludeAdIds.contains(adId)) {
			logger.info("Appending Ad Id to Exclude Ad Ids List: " + adId);
			excludeAdIds.add(adId);
		}
		else {
			logger.info("Ad Id not appended as it already exists in Exclude Ad Ids List: " + adId);
		}
	}
	
	public final List<String> getExcludedAdIds() {
		// Returns the list itself, so changes made through it reach exclude_ads in later requests.
		return excludeAdIds;
	}
	
	
	//********************** Video Selection : Slate variant(s) ***********
	
	/**
	 * 
	 *@param assets
	 *@param slateId
	 */
	
	public final String selectVideoUrl(Creative assets, String slateId) {
		
		String url = null;
		
		ArrayList<MediaFile> mediaFiles = null;
		if(assets != null){
			mediaFiles = assets.getMediaFiles();
		}
		
		if (mediaFiles != null) {
			if(context.newMediaSelectionEnabled) {
				// In new mode the high-bitrate setting can only be narrowed. On cellular it
				// becomes false and on WiFi it stays. On any other type it also stays, including
				// NONE after a BSP exception.
				boolean allow_high_bitrate = this.context.adParams.bSupportHighBitRate;


				// Network type check.
				if (this.context.adParams.bSupportAutoNetworkDetect) {
					YuMeConnectionType networkType = YuMeConnectionType.NONE;
					try {
						networkType = this.context.bsp.YuMeBSP_GetConnectionType();
					} catch (YuMeBSPException e) {
						e.printStackTrace();
					}
					boolean isWifi = networkType == YuMeConnectionType.WIFI ? true : false;
					boolean isCellular = networkType == YuMeConnectionType.CELLULAR ? true : false;

					if (isWifi) {
						// Wifi keeps the configured setting.

					} else if (isCellular) {
						allow_high_bitrate = false;

					}

				}



				// No download filter here, so streaming delivery types count too.
				int[] mediaIndexes = findCandidates(mediaFiles,false);
				if (mediaIndexes != null) {
					// With high bitrate allowed the order is high, medium, low; otherwise low,
					// medium, high. With indexes [2, 1, 0], the first order gives file 2 and the
					// second gives file 0.
					if (allow_high_bitrate) {
						// High to low bitrate
						if(mediaIndexes[0] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[0]));
						}
						if(url == null && mediaIndexes[1] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[1]));
						}
						if(url == null && mediaIndexes[2] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[2]));
						}
					} else {
						// Low to high bitrate
						if(mediaIndexes[2] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[2]));
						}
						if(url == null && mediaIndexes[1] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[1]));
						}
						if(url == null && mediaIndexes[0] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[0]));
						}
					}

					// Reached only when no band gave a URL. It takes the first file typed
					// video/mp4 with a non-empty url, whatever its bitrate or delivery.
					if (url == null) {

						// Fall-back: first valid mp4 media file
						if (mediaFiles != null) {

							int fallback_index = -1;

							int candidatesCount = mediaFiles.size();
							for (int i=0; i < candidatesCount; ++i) {
								MediaFile mediaFile = mediaFiles.get(i);
								if (mediaFile == null) {
									continue;
								}

								String mediaType = mediaFile.getType();
								if (mediaType != null) {

									boolean isValidUrl = StringUtils.isNotEmpty(mediaFile.getUrl());
									if (isValidUrl && mediaType.equalsIgnoreCase("video/mp4")) {
										fallback_index = i;
										break;
									}
								}
							}

							if (fallback_index != -1) {
								MediaFile mf = mediaFiles.get(fallback_index);
								if (mf != null) {
									url = pickMediaUrl(mf);
								}
							}
						}
					}
				}
			} else {	//New Media Selection Method is disabled--> use previous method
				// Legacy mode always tries high, then medium, then low, with no network check and
				// no mp4 fallback.
				int[] mediaIndexes = findCandidates(mediaFiles,false);
				if (mediaIndexes != null) {
					if(mediaIndexes[0] != -1){
						url = pickMediaUrl(mediaFiles.get(mediaIndexes[0]));
					}

					if(url == null) {
						if(mediaIndexes[1] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[1]));
						}
					}
					if(url == null) {
						if(mediaIndexes[2] != -1){
							url = pickMediaUrl(mediaFiles.get(mediaIndexes[2]));
						}
					}
				}
			}
		}//If mediaFiles exists
		
		if (StringUtils.isNotEmpty(url)) {
			String slateIdInfo = (slateId == null)? ": " : (" (Slate Id: " + slateId + "): ");
			logger.info("Selected Video Url" + slateIdInfo + url);
		}
		
		return url;
	}
	
	//********************** Video Selection : Slate variant(s) for PF ***********
	
	/**
	 * PF video.
	 *@param assets
	 *@param slateId
	 */
	
	public final String selectPfVideoUrl(Creative assets, String slateId) {

		String url = null;
		
		ArrayList<MediaFile> mediaFiles = null;
		if(assets != null){
			mediaFiles = assets.getMediaFiles();
		}
		
		if (mediaFiles != null) {
			// Uses the download filter and tries high, medium, low, with no network check and no
			// mp4 fallback.
			int mediaIndexes[] = findCandidates(mediaFiles, true);
			if (mediaIndexes != null) {
				if (mediaIndexes[0] != -1) {
					url = pickMediaUrl(mediaFiles.get(mediaIndexes[0]));
				}
				if (url == null) {
					if (mediaIndexes[1] != -1) {
						url = pickMediaUrl(mediaFiles.get(mediaIndexes[1]));
					}
				}
				if (url == null) {
					if (mediaIndexes[2] != -1) {
						url = pickMediaUrl(mediaFiles.get(mediaIndexes[2]));
					}
				}
			}
		}//If mediaFiles exists
		
		if (StringUtils.isNotEmpty(url)) {
			String slateIdInfo = (slateId == null)? ": " : (" (Slate Id: " + slateId + "): ");
			logger.info("Selected PF Video Url" + slateIdInfo + url);
		}
		
		return url;
	}
	
	//********************** Image Selection : Slate variant(s) ***********
	
	/**
	 * Picture to Interact Image.
	 *@param assets
	 *@param slateId
	 */
	
	public final String selectImageUrl(Creative assets, String slateId) {

		String url = null;
		
		ArrayList<MediaFile> mediaFiles = null;
		if(assets != null){
			mediaFiles = assets.getMediaFiles();
		}
		
		if (mediaFiles != null) {
			// Picks the largest image by size, or the first image when no size is positive.
			int imageIndex = findImageIndex(mediaFiles);
			if (imageIndex != -1) {
				url = pickMediaUrl(mediaFiles.get(imageIndex));
			}
		}
		
		if (StringUtils.isNotEmpty(url)) {
			String slateIdInfo = (slateId == null)? ": " : (" (Slate Id: " + slateId + "): ");
			logger.info("Selected Image Url" + slateIdInfo + url);
		}
		return url;
	}
	
	/**
	 * For MRAID.
	 *@param assets
	 */
	
	public final String selectRichMediaUrl(Creative assets) {

		String url = null;
		
		ArrayList<MediaFile> mediaFiles = null;
		if(assets != null){
			mediaFiles = assets.getMediaFiles();
		}
		
		if (mediaFiles != null) {
			// Takes the first media file whatever its type, preferring its alternate url.
			url = pickMediaUrl(mediaFiles.get(0));
		}
		
		if (StringUtils.isNotEmpty(url)) {
			logger.info("Selected RichMedia Url: " + url);
		}
		
		return url;
	}
	
}
