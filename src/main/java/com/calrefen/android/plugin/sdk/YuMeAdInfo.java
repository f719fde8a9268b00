package com.calrefen.android.plugin.sdk;

import java.util.List;

/**
 * What the player gets for one base asset: its url or content, type, metadata, and the timeline events, timers, images and control bar shown over it.
 */
public class YuMeAdInfo {

	public int baseAssetID;
	public String baseAssetUrl;
	public String baseAssetRichMediaContent;
	public int baseAssetDuration;
	public YuMeMetaData baseAssetMetaData;
	public YuMeAssetType eBaseAssetType;
	public YuMeOrientation eBaseAssetOrientation;
	public String adCreativeData;
	public String displayPlacementType;
	public boolean bIsBaseAssetClickable;
	public boolean bIsBaseAssetSwipable;
	public List<YuMeTimelineEvent> timelineEventsList;
	public List<YuMeTimerInfo> timersList;
	public List<YuMeImageInfo> imagesList;
	public YuMeControlBarInfo controlBarInfo;
	public int timelineEventInterval = -1;
}
