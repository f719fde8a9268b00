/*
 * Holds device data in public fields and has no logic. YuMePluginBSP_SetDeviceInfo takes one whole
 * object, and single setters there carry many of the same values one at a time.
 */
package com.calrefen.android.plugin.sdk;

import java.util.List;

/**
 * Device data sent with ad requests.
 */
public class YuMeDeviceInfo {

	public YuMeDeviceType eType;
	public String make;
	public String model;
	public String osPlatform;
	public String swVersion;
	public String hwVersion;
	public int displayDpi;
	public int displayWidth;
	public int displayHeight;
	public String city;
	public String postalCode;
	public String state;
	public String serviceProvider;
	public String uuid;
	public String countryCode;
	public List<YuMeConnectionType> supportedConnectionTypes;
}
