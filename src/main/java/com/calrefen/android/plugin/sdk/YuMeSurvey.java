package com.calrefen.android.plugin.sdk;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The plug-in's survey service: the survey info list is fetched through the BSP (the answer reaches
 * SurveyManager.handleSurveyInfo through PlaylistManager.onSurveyPlaylistComplete), then read here
 * into the survey of each position (pre_ad, post_ad).
 */
final class YuMeSurvey implements YuMeSurveyInterface
{
	private Logger logger = Logger.getInstance();
	private PluginContext context;
	private Map<String, YuMeSurveyInfo> surveys = new HashMap<String, YuMeSurveyInfo>();

	YuMeSurvey(PluginContext context)
	{
		this.context = context;
	}

	/** The app gives no client data of its own. */
	public JSONObject YuMeSurvey_GetClientDataJSONObj()
	{
		return new JSONObject();
	}

	public void YuMeSurvey_GetSurvey(String url, String surveyId, JSONObject body, boolean streaming, int timeout) throws YuMeSurveyException
	{
		if (url == null) {
			throw new YuMeSurveyException("No survey url.");
		}
		try {
			context.pluginInterface.YuMePluginSurvey_GetSurvey(url, surveyId, body, streaming, timeout);
		} catch (YuMePluginException e) {
			throw new YuMeSurveyException(e.getMessage());
		}
	}

	/** Reads a <surveyInfoList> of <surveyInfo surveyPos surveyUrl/>, each kept under its position. */
	public void YuMeSurvey_SetSurveyInfoList(String surveyInfoListXml, String surveyId) throws YuMeSurveyException
	{
		try {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(surveyInfoListXml.getBytes("UTF-8"))).getElementsByTagName("surveyInfo");
			surveys.clear();
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element)items.item(i);
				YuMeSurveyInfo info = new YuMeSurveyInfo();
				info.surveyPos = item.getAttribute("surveyPos");
				info.surveyUrl = item.hasAttribute("surveyUrl") ? item.getAttribute("surveyUrl") : null;
				surveys.put(info.surveyPos, info);
			}
		} catch (Exception e) {
			logger.error("Invalid Survey Info List: " + e);
			throw new YuMeSurveyException("Invalid survey info list for " + surveyId + ".");
		}
	}

	public YuMeSurveyInfo YuMeSurvey_GetSurveyInfo(String surveyId)
	{
		return surveys.get(surveyId);
	}
}
