package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

/**
 * Network data sent with ad requests: connection type, line speed (kbps) and public IP addresses.
 */
public class YuMeNetworkInfo {

	public YuMeConnectionType connectionType = YuMeConnectionType.NONE;
	public int bandwidth;
	public ArrayList<String> publicIpAddresses;
}
