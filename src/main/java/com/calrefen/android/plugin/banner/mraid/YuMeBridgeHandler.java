/*
 * Binds to one YuMeWebViewHandler, registering itself as its bridge, and keeps the state and
 * property objects the Handler reads back while it carries out commands. Every update to the
 * script goes through set, which builds an mraid._set call. Each command url goes through
 * handleCommand, which either updates the property objects itself or calls the Handler, and then
 * runs mraid._next.
 */
package com.calrefen.android.plugin.banner.mraid;

import android.net.Uri;

import com.calrefen.android.plugin.banner.YuMeAdWidget;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The native side of one web view's MRAID bridge. It keeps the ad's MRAID state, pushes it to
 * the bridge script, and passes the script's commands (mraidbridge:// urls) to its Handler.
 * Sizes are kept in pixels and given to the script in dp.
 */
public class YuMeBridgeHandler
{
    // Carries out the ad's commands
    public interface Handler
    {
        void mraidHandleClose(YuMeBridgeHandler handler);

        void mraidHandleExpand(YuMeBridgeHandler handler, String url);

        void mraidHandleResize(YuMeBridgeHandler handler);

        void mraidHandleOpen(YuMeBridgeHandler handler, String url);

        void mraidHandleStorePicture(YuMeBridgeHandler handler, String url);

        void mraidHandlePlayVideo(YuMeBridgeHandler handler, String url);

        // request is the command url, with the event's fields as query parameters
        void mraidHandleCreateCalendarEvent(YuMeBridgeHandler handler, String request);

        void mraidHandleOrientation(YuMeBridgeHandler handler);
    }

    static final String SCHEME = "mraidbridge";

    public final YuMeWebViewHandler webView;
    private final Handler handler;
    private YuMeConsts.State state = YuMeConsts.State.Loading;
    private YuMeExpandProperties expandProperties = new YuMeExpandProperties();
    private YuMeResizeProperties resizeProperties = new YuMeResizeProperties();
    private final YuMeOrientationProperties orientationProperties = new YuMeOrientationProperties();

    public YuMeBridgeHandler(YuMeWebViewHandler webView, Handler handler)
    {
        this.webView = webView;
        this.handler = handler;
        webView.bridge = this;
    }

    public YuMeConsts.State getState()
    {
        return state;
    }

    public void setState(YuMeConsts.State state)
    {
        // JSONObject.quote makes the state name a quoted, escaped string literal for the script.
        this.state = state;
        set("state", JSONObject.quote(state.jsName), null);
    }

    public YuMeExpandProperties getExpandProperties()
    {
        return expandProperties;
    }

    public void setExpandProperties(YuMeExpandProperties properties)
    {
        expandProperties = properties;
        set("expandProperties", "{width:" + YuMeAdWidget.pxToDp(properties.getWidth()) + ",height:" + YuMeAdWidget.pxToDp(properties.getHeight())
                + ",useCustomClose:" + properties.useCustomClose() + ",isModal:true}", null);
    }

    public YuMeResizeProperties getResizeProperties()
    {
        return resizeProperties;
    }

    public void setResizeProperties(YuMeResizeProperties properties)
    {
        // customClosePosition and allowOffscreen are fixed values; top-right matches where
        // AdWidgetHolder puts the resized ad's close area.
        resizeProperties = properties;
        set("resizeProperties", "{width:" + YuMeAdWidget.pxToDp(properties.getWidth()) + ",height:" + YuMeAdWidget.pxToDp(properties.getHeight())
                + ",offsetX:" + YuMeAdWidget.pxToDp(properties.getOffsetX()) + ",offsetY:" + YuMeAdWidget.pxToDp(properties.getOffsetY())
                + ",customClosePosition:'top-right',allowOffscreen:false}", null);
    }

    public YuMeOrientationProperties getOrientationProperties()
    {
        return orientationProperties;
    }

    public void setPlacementType(YuMeConsts.PlacementType placementType)
    {
        set("placementType", JSONObject.quote(placementType.jsName), null);
    }

    /**
     * Only Boolean.TRUE counts as supported, so a null answer from a FeatureSupportHandler is sent
     * as false, in the supports group.
     */
    public void setSupportedFeature(YuMeConsts.Feature feature, Boolean supported)
    {
        set(feature.jsName, String.valueOf(Boolean.TRUE.equals(supported)), "supports");
    }

    // The sizes and positions below are in dp
    public void setScreenSize(int width, int height)
    {
        set("screenSize", "{width:" + width + ",height:" + height + "}", null);
    }

    public void setMaxSize(int width, int height)
    {
        set("maxSize", "{width:" + width + ",height:" + height + "}", null);
    }

    public void setDefaultPosition(int x, int y, int width, int height)
    {
        set("defaultPosition", "{x:" + x + ",y:" + y + ",width:" + width + ",height:" + height + "}", null);
    }

    public void setCurrentPosition(int x, int y, int width, int height)
    {
        set("currentPosition", "{x:" + x + ",y:" + y + ",width:" + width + ",height:" + height + "}", null);
    }

    public void setViewable(boolean viewable)
    {
        set("viewable", String.valueOf(viewable), null);
    }

    public void sendReady()
    {
        webView.runScript("mraid._fire('ready')");
    }

    public void sendErrorMessage(String message, String action)
    {
        // Both texts are quoted with JSONObject.quote, so quotes or backslashes in them stay
        // inside the string literals.
        webView.runScript("mraid._fire('error'," + JSONObject.quote(message) + "," + JSONObject.quote(action) + ")");
    }

    private void set(String name, String value, String group)
    {
        // Example: set("viewable", "true", null) runs mraid._set('viewable',true); with a group it
        // adds a third argument, as in mraid._set('name',false,'supports'). Name and group go into
        // single quotes unescaped; value must already be a JavaScript expression.
        webView.runScript("mraid._set('" + name + "'," + value + (group != null ? ",'" + group + "'" : "") + ")");
    }

    /*
     * Carries out one command url of the bridge script, then lets the script send its next one.
     */
    void handleCommand(String url)
    {
        Uri uri = Uri.parse(url);
        // The command is the url's host, lower-cased in the US locale so useCustomClose matches
        // usecustomclose on any device; a url with no host gives an empty command and an
        // unknown-command error.
        String command = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.US) : "";

        switch(command)
        {
            case "close":
                handler.mraidHandleClose(this);
                break;
            case "expand":
                handler.mraidHandleExpand(this, uri.getQueryParameter("url"));
                break;
            case "resize":
                handler.mraidHandleResize(this);
                break;
            case "open":
                handler.mraidHandleOpen(this, uri.getQueryParameter("url"));
                break;
            case "storepicture":
                handler.mraidHandleStorePicture(this, uri.getQueryParameter("url"));
                break;
            case "playvideo":
                handler.mraidHandlePlayVideo(this, uri.getQueryParameter("url"));
                break;
            case "createcalendarevent":
                handler.mraidHandleCreateCalendarEvent(this, url);
                break;
            case "usecustomclose":
                // An absent value or any text other than true, in any case, parses as false.
                expandProperties.setUseCustomClose(Boolean.parseBoolean(uri.getQueryParameter("useCustomClose")));
                break;
            case "setexpandproperties":
                expandProperties.setWidth(px(uri, "width", expandProperties.getWidth()));
                expandProperties.setHeight(px(uri, "height", expandProperties.getHeight()));
                // An absent useCustomClose resets it to false, while an absent width or height
                // keeps its old value.
                expandProperties.setUseCustomClose(Boolean.parseBoolean(uri.getQueryParameter("useCustomClose")));
                break;
            case "setresizeproperties":
                resizeProperties.setWidth(px(uri, "width", resizeProperties.getWidth()));
                resizeProperties.setHeight(px(uri, "height", resizeProperties.getHeight()));
                resizeProperties.setOffsetX(px(uri, "offsetX", resizeProperties.getOffsetX()));
                resizeProperties.setOffsetY(px(uri, "offsetY", resizeProperties.getOffsetY()));
                break;
            case "setorientationproperties":
                // Only the exact text false turns orientation changes off; forceOrientation falls
                // back to None for anything but portrait or landscape.
                orientationProperties.setAllowOrientationChange(!"false".equals(uri.getQueryParameter("allowOrientationChange")));
                String force = uri.getQueryParameter("forceOrientation");
                orientationProperties.setForceOrientation("portrait".equals(force) ? YuMeConsts.ForceOrientation.Portrait
                        : "landscape".equals(force) ? YuMeConsts.ForceOrientation.Landscape : YuMeConsts.ForceOrientation.None);
                // Only orientation properties reach the Handler at once; the other set commands
                // just store values that expand and resize read later.
                handler.mraidHandleOrientation(this);
                break;
            default:
                sendErrorMessage("Unknown command", command);
                break;
        }

        // Runs after known and unknown commands alike; an exception from a command, such as a
        // non-numeric size in px, leaves handleCommand before this line.
        webView.runScript("mraid._next()");
    }

    // A dp size parameter in pixels, or the old value when absent
    private static int px(Uri uri, String name, int old)
    {
        String value = uri.getQueryParameter(name);
        // The dp value is cut to an int before dpToPx, so width=320.7 counts as 320 dp;
        // non-numeric text throws NumberFormatException.
        return value == null || value.length() == 0 ? old : YuMeAdWidget.dpToPx((int)Double.parseDouble(value));
    }
}
