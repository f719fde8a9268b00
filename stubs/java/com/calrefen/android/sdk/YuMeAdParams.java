/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

import java.util.ArrayList;
import java.util.List;

public class YuMeAdParams {
	public String adServerUrl;
	public String domainId;
	public String qsParams;
	public YuMePlayType ePlayType = YuMePlayType.AUTO_PLAY;
	public List<YuMeVideoAdFormat> videoAdFormatsPriorityList = new ArrayList<YuMeVideoAdFormat>();
	public boolean bSupportHighBitRate;
	public boolean bSupportAutoNetworkDetect;
}
