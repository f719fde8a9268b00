/*
 * Prepares the slates of an ad tree for playback and answers lookups about them afterwards.
 * loadConfig must run first. It takes the slate map from the ad's slate container, then walks the
 * slate order once. For each slate it chooses an image or video URL through the media manager and
 * sets the asset type, trigger flags, overlay and corner flags, and time-out flags. The lookup
 * methods read that same map later, and the last step of loadConfig marks the ad as click-to-video
 * when its two slates point at each other.
 */
package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class SlateManager
{
	private PluginContext		context;
	private Ad					config;
	/**
	 * Slates keyed by slate id, taken from the ad in loadConfig. It stays null until then, or when
	 * the ad has no slate container, and the lookups below then return null or NONE.
	 */
	private Map<String, Slate>	slates = null;
	private Logger				logger = Logger.getInstance();

	public SlateManager(PluginContext context)
	{
		this.context = context;
	}

	public final void loadConfig(Ad adTree)
	{
		config = adTree;

		Slates adSlates = config.slates;
		if(adSlates != null) {
			this.slates = adSlates.getSlateMap();
		}

		Slates slates = config.slates;
		if (slates != null)
		{
			ArrayList<String> slateOrderList = slates.getSlateOrder();
			for (int i = 0, n = slateOrderList.size(); i < n; ++i)
			{
				String slateId = slateOrderList.get(i);
				if (slateId != null)
				{
					// getSlate reads the same map as the this.slates lookups below, so slate and
					// every slateNode in this pass are the same object. An id that is in the order
					// but not in the map is skipped.
					Slate slate = getSlate(slateId);

					if (slate != null)
					{
						boolean hasImage = false;
						boolean hasVideo = false;

						if (this.slates != null && this.slates.containsKey(slateId))
						{
							Slate slateNode = this.slates.get(slateId);
							if (slateNode != null)
							{
								// An image is tried first. A valid image URL is stored on the
								// slate and settles the asset type, so no video URL is chosen for
								// it.
								String imageUrl = context.mediaManager.selectImageUrl(slateNode.creative, slateId);
								if (StringUtils.isValid(imageUrl))
								{
									slateNode.selectedUrl = imageUrl;
									hasImage = true;
								}
							}
						}

						if (hasImage)
						{
							slate.assetType = AssetType.IMAGE;
						}
						else
						{
							if (this.slates != null && this.slates.containsKey(slateId))
							{
								Slate slateNode = this.slates.get(slateId);
								if (slateNode != null)
								{
									// A video URL already stored on the slate is kept. Only when
									// there is none does isPF pick which media-manager selector
									// chooses one.
									if (slateNode.selectedUrl == null)	// Selected Video Url not present
									{
										slateNode.selectedUrl = config.isPF ? 
												context.mediaManager.selectPfVideoUrl(slateNode.creative, slateId) : 
												context.mediaManager.selectVideoUrl(slateNode.creative, slateId);
									}
									else
									{
										logger.info("Selected Video Url (Slate Id: " + slateId + "): " + slateNode.selectedUrl);
									}

									if (StringUtils.isValid(slateNode.selectedUrl))
									{
										hasVideo = true;
									}
								}
							}

							// When neither URL is valid, assetType is left as it was before this
							// pass.
							if (hasVideo)																
							{
								slate.assetType = AssetType.VIDEO;
							}
						}

						slate.linked = hasLinkedSlate(slateId);
						
						if (this.slates != null && this.slates.containsKey(slateId))
						{
							Slate slateNode = this.slates.get(slateId);
							if (slateNode != null)
							{
								String slateTrigger = slateNode.getTrigger();
								// Triggers are compared ignoring case. "swipe" sets only
								// swipeEnabled, "tap" sets only clickable, and any other or null
								// trigger clears both flags.
								if (slateTrigger != null && slateTrigger.equalsIgnoreCase("swipe"))
								{
									slate.swipeEnabled = true;
								}
								else
								{
									slate.swipeEnabled = false;
								}
							}
						}

						if (this.slates != null && this.slates.containsKey(slateId))
						{
							Slate slateNode = this.slates.get(slateId);
							if (slateNode != null)
							{
								String slateTrigger = slateNode.getTrigger();
								if (slateTrigger != null && slateTrigger.equalsIgnoreCase("tap"))
								{
									slate.clickable = true;
								}
								else
								{
									slate.clickable = false;
								}
							}
						}

						if (slate != null)
						{
							HashMap<Integer, CustomElement> events = slate.getElements();
							// Overlays count as enabled only when the slate has at least one
							// element. getEventAt depends on this flag.
							slate.overlaysEnabled = events != null && events.size() > 0;
						}

						if (slate.overlaysEnabled)
						{
							hasFlipAction(slate);
							// A control bar is wanted when any element sits in one of the four
							// corners.
							slate.hasControlBar = hasCornerAction(slate);
						}

						// disable slate time-out for first slate
						if (i == 0)
						{
							slate.timeoutEnabled = false;
						}

						if (slate.linked)	// There is a linked slate, disable time out for linked slate
						{
							// Example: order ["a","b"] where a targets "b". Then a.linked is true,
							// a loses its time-out because i is 0, and b loses its time-out here
							// as the link target.
							if (hasLinkedSlate(slateId) && this.slates != null && this.slates.containsKey(slateId))
							{
								Slate linkedSlate = this.slates.get(slateId);
								Slate nextSlate	  = (linkedSlate != null) ? getSlate(linkedSlate.getTarget()) : null;

								if (nextSlate != null)
								{
									nextSlate.timeoutEnabled = false;
								}
							}
						}
					}
				}
			}
		}
		
		// Runs even when the ad has no slates, in which case isClickToVideo returns false.
		adTree.clickThrough = isClickToVideo();
	}

	/**
	 * True only when one element has both the FLIP_ACTION type and the FLIP action. One without
	 * the other does not count.
	 */
	private static boolean hasFlipAction(Slate slate)
	{
		boolean isFlipable = false;
		
		if(slate != null){
			HashMap<Integer, CustomElement> events = slate.getElements();
			if(events != null && !events.isEmpty()){
				for(Map.Entry<Integer, CustomElement> entry : events.entrySet()){
					CustomElement element = entry.getValue();
					if(element != null){
						ElementType elementType = element.getType();
						ElementAction action = element.action;
						if(elementType == ElementType.FLIP_ACTION && action == ElementAction.FLIP){
							isFlipable = true;
							break;
						}
					}
				}
			}
		}
		
		return isFlipable;
	}

	/**
	 * Returns at the first element whose position is any of the four corners. Null positions and
	 * null elements are passed over.
	 */
	private static boolean hasCornerAction(Slate slate)
	{
		boolean hasElementInCorner = false;
		
		if(slate != null){
			HashMap<Integer, CustomElement> events = slate.getElements();
			if(events != null && !events.isEmpty()){
				for(Map.Entry<Integer, CustomElement> entry : events.entrySet()){
					CustomElement element = entry.getValue();
					if(element != null){
						ElementPosition elementPosition = element.position;
						if(elementPosition != null && (elementPosition == ElementPosition.TOP_LEFT || elementPosition == ElementPosition.TOP_RIGHT ||
						   elementPosition == ElementPosition.BOTTOM_LEFT || elementPosition == ElementPosition.BOTTOM_RIGHT)){
							hasElementInCorner = true;
							break;
						}
					}
				}
			}
		}
		
		return hasElementInCorner;
	}

	public final Slate getSlate(String slateId)
	{
		if(slates != null)
		{
			Slate slate = slates.get(slateId);
			if (slate != null)
			{
				return slate;
			}
		}

		return null;
	}

	/**
	 * Returns the slate for the first id in the slate order. It reads config, so it relies on
	 * loadConfig having run.
	 */
	final Slate getFirstSlate()
	{
		Slates adSlates = config.slates;
		
		if (adSlates != null)
		{
			ArrayList<String> slateOrderList = adSlates.getSlateOrder();
			String slateId = (slateOrderList != null) ? slateOrderList.get(0) : null;

			if(slates != null)
			{
				return slates.get(slateId);
			}
		}

		return null;
	}

	/**
	 * Linked means the target is not "none" (ignoring case) and names a slate that exists in the
	 * map. Example: a target of "b" counts only if "b" is a key.
	 */
	private boolean hasLinkedSlate(String slateId)
	{
		if(this.slates != null)
		{
			Slate slate = slates.get(slateId);
			
			if(slate != null)
			{
				String slateTarget = slate.getTarget();
				if(!"none".equalsIgnoreCase(slateTarget) && slates.get(slateTarget) != null)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns null unless loadConfig turned overlays on for this slate, even if the slate has
	 * elements.
	 */
	public static CustomElement getEventAt(Slate slate, int id)
	{
		if(slate != null && slate.overlaysEnabled)
		{
			HashMap<Integer, CustomElement> events = slate.getElements();

			if(events != null)
			{
				return events.get(id);
			}
		}

		return null;
	}

	public final AssetType getSlateType(String slateId)
	{
		if(slates != null)
		{
			Slate slate = slates.get(slateId);
			if(slate != null)
			{
				return slate.assetType;
			}
		}

		return AssetType.NONE;
	}

	/**
	 * Reads the URL held by the slate's video asset, not the selectedUrl chosen in loadConfig. An
	 * invalid URL gives null.
	 */
	public final String getVideoUrl(String slateId)
	{
		if(slates != null)
		{
			Slate slate = slates.get(slateId);
			if(slate != null && slate.videoAsset != null)
			{
				String assetUrl = slate.videoAsset.getUrl();
				if(StringUtils.isValid(assetUrl))
				{
					return assetUrl;
				}
			}
		}

		return null;
	}

	/**
	 * Click-to-video means exactly two slates: the first is tapped, links to slate two, and has
	 * target "none", while slate two targets the first. Any exception on the way, such as a
	 * missing linked id or a short order list, makes the result false.
	 */
	private boolean isClickToVideo()
	{
		try
		{
			if(slates != null && slates.size() == 2)
			{
				Slates slateConfig = config.slates;
				if(slateConfig != null)
				{
					ArrayList<String> slateIdList = slateConfig.getSlateOrder();
					if(slateIdList != null)
					{
						Slate slateOne = slates.get(slateIdList.get(0));
						Slate slateTwo = slates.get(slateIdList.get(1));
						if(slateOne != null && slateTwo != null)
						{
							if("tap".equalsIgnoreCase(slateOne.getTrigger()) && "link_to_slate".equalsIgnoreCase(slateOne.getAction()) 
								&& "none".equalsIgnoreCase(slateOne.getTarget()) && slateOne.getLinkedSlateId().equals(slateTwo.getSlateId()))
							{
								if(slateTwo.getTarget().equals(slateOne.getSlateId()))
								{
									logger.info("Ad Unit Type: CLICK TO VIDEO.");
									return true;
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Intentionally do nothing
		}
		return false;
	}
}
