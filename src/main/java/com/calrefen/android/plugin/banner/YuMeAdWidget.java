package com.calrefen.android.plugin.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrefen.android.plugin.banner.mraid.YuMeBridgeHandler;
import com.calrefen.android.plugin.banner.mraid.YuMeConsts;
import com.calrefen.android.plugin.banner.mraid.YuMeConsts.PlacementType;
import com.calrefen.android.plugin.banner.mraid.YuMeExpandProperties;
import com.calrefen.android.plugin.banner.mraid.YuMeOrientationProperties;
import com.calrefen.android.plugin.banner.mraid.YuMeResizeProperties;
import com.calrefen.android.plugin.banner.mraid.YuMeWebViewHandler;
import com.calrefen.android.plugin.vpaid.YuMeVPAIDBridgeHandler;
import com.calrefen.android.plugin.vpaid.YuMeVPAIDConsts;
import com.calrefen.android.plugin.vpaid.YuMeVPAIDWebViewHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class YuMeAdWidget extends ViewGroup
{
    // Close button size and screen density name
    int closeButtonSize = 50;
    String densityName = "";

    YuMeAdWidgetDelegate.ActivityListener activityListener;
    YuMeAdWidgetDelegate.FeatureSupportHandler featureSupportHandler;
    YuMeAdWidgetDelegate.InternalBrowserListener internalBrowserListener;
    static AdLog logger = AdLog.getInstance();
    private YuMeAdWidgetDelegate.LogListener logListener;
    YuMeAdWidgetDelegate.RequestListener requestListener;
    YuMeAdWidgetDelegate.RichMediaListener richMediaListener;
    private String userAgent = null;

    // Request parameters
    private int zone = 98463;
    private boolean test = false;
    private int updateInterval = 0;
    Map<String, String> adRequestParameters = new HashMap<String, String>();

    // Settings
    boolean useInternalBrowser = true;

    // Inline and interstitial support
    PlacementType placementType = PlacementType.Inline;

    // Inline ad
    YuMeWebViewHandler inlineWebView = null;
    private TextView textView = null;
    AdImageView imageView = null;

    // Close buttons
    private boolean showCloseButton = false;
    private int closeButtonDelay = 0;
    private Drawable closeButtonCustomDrawable = null;
    private ScheduledFuture<?> closeButtonFuture = null;

    // Interstitial dialog
    AdDialog interstitialDialog = null;

    // Auto Close
    private ScheduledFuture<?> autoCloseFuture = null;

    // Inline MRAID handler
    YuMeBridgeHandler inlineBridgeHandler = null;
    boolean inlineLoaded = false;
    YuMeBridgeHandler.Handler bridgeListener = new AdWidgetHolder(this);

    // Expanded MRAID
    AdDialog expandDialog = null;
    RelativeLayout resizeLayout = null;
    View resizeView = null;

    // Set when a two-part expansion is opened
    boolean loadingRequested = false;

    // Secondary MRAID for 2-part expansion
    YuMeBridgeHandler secondaryBridgeHandler = null;
    boolean secondaryLoaded = false;
    YuMeWebViewHandler secondaryWebView = null;

    // Activity orientation saved before an MRAID orientation change (-32768 while not saved)
    int requestedOrientation = -32768;

    // VPAID support
    YuMeVPAIDBridgeHandler vpaidBridgeHandler = null;
    boolean vpaidLoaded = false;
    YuMeVPAIDBridgeHandler.CallbackHandler vpaidCallbackHandler = new VpaidBridgeCallback(this);
    YuMeVPAIDWebViewHandler vpaidWebView = null;
    private YuMeVPAIDWebViewHandler.Handler vpaidWebViewListener = new VpaidWebViewCallback(this);

    YuMeWebViewHandler.Handler webViewListener = new WebViewCallback(this);
    private boolean pendingUpdate = false;
    boolean refreshBlocked = false;
    private ScheduledFuture<?> updateFuture = null;
    BrowserDialog internalBrowser = null;

    // Location detection
    private LocationManager locationManager = null;
    private LocationUpdateListener locationListener = null;

    // Image ad
    private String imageUrl = null;
    private String imageClickTag = null;

    // Ad type and rich media content
    String adType = null;
    String richMediaContent = null;

    // VAST creative data passed on VPAID init
    String vastAdCreativeData = null;

    public int maxWidth = -1;
    public int maxHeight = -1;
    boolean measured = false;
    public int viewLeft = 0;
    public int viewTop = 0;

    /*
     * Init this ad view based on if it used as interstitial or inline.
     */
    protected void init(boolean interstitial)
    {
        placementType = PlacementType.Inline;

        if(interstitial)
        {
            // Interstitial
            placementType = PlacementType.Interstitial;
        }

        // Trigger startup
        if(zone != 0)
        {
            pendingUpdate = true;
        }
    }

    public YuMeAdWidget(Context context)
    {
        super(context);

        init(false);
    }

    public YuMeAdWidget(Context context, boolean interstitial)
    {
        super(context);

        init(interstitial);
    }

    public YuMeAdWidget(Context context, AttributeSet attr)
    {
        super(context, attr);

        applyAttributeSet(attr);

        init(false);
    }

    public YuMeAdWidget(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);

        applyAttributeSet(attr);

        init(false);
    }

    // Settings
    public String getUserAgent()
    {
        return userAgent;
    }

    public boolean isInline()
    {
        return placementType == PlacementType.Inline;
    }

    public boolean isInterstitial()
    {
        return placementType == PlacementType.Interstitial;
    }

    /**
     * Called before init(), so an override runs while placementType still holds its field default.
     */
    protected void applyAttributeSet(AttributeSet attr)
    {
    }

    // Set and get the activity listener
    public void setActivityListener(YuMeAdWidgetDelegate.ActivityListener listener)
    {
        activityListener = listener;
    }

    public YuMeAdWidgetDelegate.ActivityListener getActivityListener()
    {
        return activityListener;
    }

    // Set and get the feature support handler
    public void setFeatureSupportHandler(YuMeAdWidgetDelegate.FeatureSupportHandler handler)
    {
        featureSupportHandler = handler;
    }

    public YuMeAdWidgetDelegate.FeatureSupportHandler getFeatureSupportHandler()
    {
        return featureSupportHandler;
    }

    // Set and get the internal browser listener
    public void setInternalBrowserListener(YuMeAdWidgetDelegate.InternalBrowserListener listener)
    {
        internalBrowserListener = listener;
    }

    public YuMeAdWidgetDelegate.InternalBrowserListener getInternalBrowserListener()
    {
        return internalBrowserListener;
    }

    // Set and get the log listener
    public void setLogListener(YuMeAdWidgetDelegate.LogListener listener)
    {
        logListener = listener;
    }

    public YuMeAdWidgetDelegate.LogListener getLogListener()
    {
        return logListener;
    }

    // Set and get the request listener
    public void setRequestListener(YuMeAdWidgetDelegate.RequestListener listener)
    {
        requestListener = listener;
    }

    public YuMeAdWidgetDelegate.RequestListener getRequestListener()
    {
        return requestListener;
    }

    // Set and get the rich media listener
    public void setRichMediaListener(YuMeAdWidgetDelegate.RichMediaListener listener)
    {
        richMediaListener = listener;
    }

    public YuMeAdWidgetDelegate.RichMediaListener getRichMediaListener()
    {
        return richMediaListener;
    }

    // Ad request parameters
    public Map<String, String> getAdRequestParameters()
    {
        return adRequestParameters;
    }

    // Set and get the update interval
    public void setUpdateInterval(int i)
    {
        updateInterval = i;
    }

    public int getUpdateInterval()
    {
        return updateInterval;
    }

    // Set and get the zone for request
    public void setZone(int i)
    {
        zone = i;
    }

    public int getZone()
    {
        return zone;
    }

    // Set and get the use of test mode during request
    public void setTest(boolean b)
    {
        test = b;
    }

    public boolean isTest()
    {
        return test;
    }

    // Set and get if a close "X" should be shown or not
    public void setShowCloseButton(boolean b)
    {
        showCloseButton = b;
    }

    public boolean getShowCloseButton()
    {
        return showCloseButton;
    }

    // Set and get the close "X" delay in seconds
    public void setCloseButtonDelay(int i)
    {
        closeButtonDelay = i;
    }

    public int getCloseButtonDelay()
    {
        return closeButtonDelay;
    }

    // Set and get a custom drawable for the close "X"
    public void setCloseButtonCustomDrawable(Drawable d)
    {
        closeButtonCustomDrawable = d;
    }

    public Drawable getCloseButtonCustomDrawable()
    {
        return closeButtonCustomDrawable;
    }

    // Set and get the use of an internal browser or native one
    public void setUseInternalBrowser(boolean b)
    {
        useInternalBrowser = b;
    }

    public boolean getUseInternalBrowser()
    {
        return useInternalBrowser;
    }

    // Return if internal browser is opened or not
    public boolean isInternalBrowserOpen()
    {
        return (internalBrowser != null && internalBrowser.isShowing());
    }

    // Location detection flag
    public boolean isLocationDetectionEnabled()
    {
        return locationManager != null;
    }

    /*
     * Enable or disable the location detection.
     */
    public void setLocationDetectionEnabled(boolean b)
    {
        if(b == false)
        {
            if(locationManager != null)
            {
                // No listener was registered when no provider matched.
                if(locationListener != null)
                {
                    locationManager.removeUpdates(locationListener);
                }
                locationManager = null;
                locationListener = null;
            }
        }
        else
        {
            Criteria criteria = new Criteria();

            criteria.setCostAllowed(false);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setAltitudeRequired(false);
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);

            // 600000 ms is ten minutes between updates, with a minimum move of 20 metres.
            enableLocationDetection(600000, 20, criteria, null);
        }
    }

    /*
     * Enable location detection with the specified parameters.
     */
    public void enableLocationDetection(long updateInterval, float minDistance, Criteria criteria, String provider)
    {
        // At least one of criteria and provider is required.
        if(provider == null && criteria == null)
        {
            throw new java.lang.IllegalArgumentException("criteria or provider required");
        }

        // A listener from an earlier call is removed before it is replaced.
        setLocationDetectionEnabled(false);

        locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        if(locationManager != null)
        {
            try
            {
                if(provider == null)
                {
                    // Without a provider, the first enabled provider matching the criteria is
                    // used.
                    List<String> providers = locationManager.getProviders(criteria, true);

                    if(providers != null && providers.size() > 0)
                    {
                        provider = providers.get(0);
                    }
                }

                if(provider != null)
                {
                    locationListener = new LocationUpdateListener(this);

                    locationManager.requestLocationUpdates(provider, updateInterval, minDistance, locationListener);
                }
            }
            catch(Exception e)
            {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
                locationListener = null;
            }
        }
    }

    public void update()
    {
        update(false);
    }

    /*
     * Schedules the periodic update (if an interval is set) and requests an ad.
     */
    public void update(boolean reset)
    {
        if(zone == 0)
        {
            throw new java.lang.IllegalStateException("zone not set");
        }

        // The old schedule is cancelled first so repeated calls don't stack periodic tasks.
        if(updateFuture != null)
        {
            updateFuture.cancel(true);
            updateFuture = null;
        }
        if(updateInterval > 0)
        {
            UpdateTask updateTask = new UpdateTask(this);
            // Initial delay 0 runs UpdateTask at once and then every updateInterval seconds. An
            // interval of 0 or less schedules nothing.
            updateFuture = ExecutorHolder.getExecutor().scheduleAtFixedRate(updateTask, 0, updateInterval, TimeUnit.SECONDS);
        }

        // With reset, the browser is dismissed and an expanded or resized inline ad is closed.
        // This clears the states refreshAd below would otherwise block on.
        if(reset)
        {
            // Close the internal browser
            dismissInternalBrowser();

            // If there is an ad to close, make sure it send mraidHandleClose event to creative
            if((placementType == PlacementType.Inline) && !(inlineBridgeHandler == null || bridgeListener == null))
            {
                switch(inlineBridgeHandler.getState())
                {
                    case Expanded:
                    case Resized:
                        bridgeListener.mraidHandleClose(inlineBridgeHandler);
                        break;
                }
            }
        }

        // Trigger immediate ad request attempt unless we have a pending "refresh" blocking request
        refreshAd();
    }

    /*
     * Performs a hard reset of this YuMeAdWidget.
     */
    public void reset()
    {
        // Reset the ads blocked state
        refreshBlocked = false;

        // Remove all content pending/being displayed
        removeContent();

        // Auto update
        if(updateFuture != null)
        {
            updateFuture.cancel(true);
            updateFuture = null;
        }

        // Auto close
        if(autoCloseFuture != null)
        {
            autoCloseFuture.cancel(true);
            autoCloseFuture = null;
        }

        // Dismiss (free) the internal browser
        dismissInternalBrowser();
        // Dropping the dialog means the next openInternalBrowser builds a new one.
        internalBrowser = null;

        // Disable location detection
        setLocationDetectionEnabled(false);
    }

    /*
     * Removes the content displayed in this ad including image,
     * webview, and textview.
     */
    public void removeContent()
    {
        // Don't block refreshing
        refreshBlocked = false;

        // Clear inline (MRAID) ad content
        clearInlineContent();

        // Clear the VPAID content immediately
        clearVpaidContent();

        // Remove image content
        if(imageView != null)
        {
            imageView.setImageBitmap(null);
        }

        // Remove text content
        clearTextView();

        // Remove any ads in progress
        switch(placementType)
        {
            case Inline:
            {
                removeAllViews();
            }
            break;

            case Interstitial:
            {
                // Only an interstitial's dialog content is cleared. Its views are not removed
                // here. There is no dialog before the first load.
                if(interstitialDialog != null)
                {
                    interstitialDialog.clearContent();
                }
            }
            break;
        }
    }

    /*
     * Refresh the ad on this widget.
     */
    final void refreshAd()
    {
        // Don't block refreshing
        refreshBlocked = false;

        // Do not perform "refresh" until after MRAID creative is done with state transitions
        if(isInternalBrowserOpen())
        {
            refreshBlocked = true;
            return;
        }
        if(!(inlineBridgeHandler == null || bridgeListener == null))
        {
            switch(inlineBridgeHandler.getState())
            {
                case Expanded:
                case Resized:
                    refreshBlocked = true;
                    return;
            }
        }

        // Fire MRAID close on next attempt to refresh
        if(!(inlineBridgeHandler == null || bridgeListener == null))
        {
            switch(inlineBridgeHandler.getState())
            {
                case Expanded:
                case Resized:
                    bridgeListener.mraidHandleClose(inlineBridgeHandler);
                    break;
            }
        }

        // Request the image
        if(adType != null && adType.equalsIgnoreCase("image") && imageUrl != null)
        {
            ImageRequestListener imageRequestListener = new ImageRequestListener(this);

            ImageRequest.load(imageUrl, getUserAgent(), true, imageRequestListener);
        }

        // Create a request which will show the ad
        if(adType != null && (adType.equalsIgnoreCase("mraid") || adType.equalsIgnoreCase("vpaid")) && richMediaContent != null)
        {
            // Each call creates a new java.util.Timer, and so a new background thread.
            // RequestAdTask runs on it after 100 ms.
            Timer timer = new Timer();
            RequestAdTask task = new RequestAdTask(this);
            timer.schedule(task, 100);
        }
    }

    /*
     * Shows the interstitial ad using the default given duration (0)
     * which means no duration.
     */
    public void showInterstitial()
    {
        showInterstitialWithDuration(0);
    }

    /*
     * Shows the interstitial ad and given it a duration after which
     * it should be auto-closed (if duration is greater than 0).
     */
    public void showInterstitialWithDuration(int duration)
    {
        if(isInterstitial() == false)
        {
            throw new java.lang.IllegalStateException("showInterstitial requires interstitial instance");
        }

        // Cancel any pending auto close
        if(autoCloseFuture != null)
        {
            autoCloseFuture.cancel(true);
            autoCloseFuture = null;
        }

        // Show the interstitial; there is no dialog before an ad has loaded
        if(interstitialDialog == null)
        {
            return;
        }
        interstitialDialog.show();

        // Perform post show updates
        updateCloseButton();

        // Schedule the auto close task
        if(duration > 0)
        {
            // Duration is in seconds. 0 or less leaves the interstitial open.
            autoCloseFuture = ExecutorHolder.getExecutor().schedule(new InterstitialCloseTask(this), duration, TimeUnit.SECONDS);
        }
    }

    /*
     * Close any active interstitial ad.
     */
    public void closeInterstitial()
    {
        // Cancel any pending auto close
        if(autoCloseFuture != null)
        {
            autoCloseFuture.cancel(true);
            autoCloseFuture = null;
        }

        // Close the interstitial
        if(interstitialDialog != null)
        {
            interstitialDialog.dismiss();
        }

        // And remove any content
        removeAd();
    }

    /*
     * Get the image view for this ad.
     */
    public AdImageView getImageView()
    {
        if(imageView == null)
        {
            imageView = new AdImageView(getContext());
        }

        return imageView;
    }

    /*
     * Get the text view for this ad.
     */
    public TextView getTextView()
    {
        if(textView == null)
        {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
        }

        return textView;
    }

    /*
     * Get the web view for this ad based on the type of ad.
     */
    public WebView getWebView()
    {
        // The web view is chosen by adType, and only "vpaid" gets the VPAID view. A new view takes
        // the widget's current size, which is 0 before the first layout.
        if("vpaid".equalsIgnoreCase(adType))
        {
            if(vpaidWebView == null)
            {
                vpaidWebView = new YuMeVPAIDWebViewHandler(getContext());

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vpaidWebView.getLayoutParams();
                if(params != null)
                {
                    params.width = getWidth();
                    params.height = getHeight();
                }
                else
                {
                    params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
                }
                vpaidWebView.setLayoutParams(params);

                vpaidWebView.layout(0, 0, getWidth(), getHeight());

                vpaidWebView.setHandler(vpaidWebViewListener);
            }

            return vpaidWebView;
        }

        if(inlineWebView == null)
        {
            inlineWebView = new YuMeWebViewHandler(getContext());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)inlineWebView.getLayoutParams();
            if(params != null)
            {
                params.width = getWidth();
                params.height = getHeight();
            }
            else
            {
                params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
            }
            inlineWebView.setLayoutParams(params);

            inlineWebView.layout(0, 0, getWidth(), getHeight());

            inlineWebView.setHandler(webViewListener);
        }

        return inlineWebView;
    }

    /*
     * Add a view to the layout object for this ad widget.
     */
    private void addViewToLayout(View view, ViewGroup.LayoutParams params)
    {
        switch(placementType)
        {
            case Inline:
            {
                // A view can have only one parent, so it is removed from any other parent before
                // being added. A view already in this widget is left as is.
                if(view.getParent() != this)
                {
                    if(view.getParent() == null)
                    {
                        addView(view, params);
                    }
                    else
                    {
                        ((ViewGroup)view.getParent()).removeView(view);

                        addView(view, params);
                    }
                }
            }
            break;

            case Interstitial:
            {
                // An interstitial's content goes into the dialog instead of this widget.
                interstitialDialog.setContent(view);
            }
            break;
        }
    }

    /*
     * Clear the text view of this ad widget.
     */
    final void clearTextView()
    {
        if(textView != null)
        {
            textView.setText("");
        }
    }

    /*
     * Clear the inline ad content for this ad widget.
     */
    final void clearInlineContent()
    {
        if(inlineBridgeHandler != null)
        {
            // The close event goes to the creative while inlineBridgeHandler is still set, before
            // its dialogs are torn down and the reference is dropped.
            bridgeListener.mraidHandleClose(inlineBridgeHandler);

            if(expandDialog != null)
            {
                expandDialog.dismiss();
                expandDialog = null;
            }

            if(resizeLayout != null)
            {
                ViewGroup parentGroup = (ViewGroup)resizeLayout.getParent();

                if(parentGroup != null)
                {
                    parentGroup.removeView(resizeLayout);
                }

                resizeLayout = null;
                resizeView = null;
            }

            inlineBridgeHandler = null;
        }

        if(inlineWebView != null)
        {
            inlineWebView.stopWebVideo();
            inlineWebView.clearView();
            inlineWebView.clearHistory();
        }
    }

    /*
     * Clear the VPAID ad content for this ad widget.
     */
    final void clearVpaidContent()
    {
        if(vpaidBridgeHandler != null)
        {
            vpaidBridgeHandler = null;
        }

        if(vpaidWebView != null)
        {
            vpaidWebView.stopWebVideo();
            vpaidWebView.clearView();
            vpaidWebView.clearHistory();
        }
    }

    /*
     * Called from View class when view is attached to window.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /*
     * Called from View class when view is detached from window.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        // Inform the listener
        if(activityListener != null)
        {
            activityListener.onDetachedFromWindow(this);
        }

        // Don't leave video playing
        if(inlineWebView != null)
        {
            inlineWebView.stopWebVideo();
        }

        // Internal browser cleanup
        if(internalBrowser != null)
        {
            internalBrowser.close();
        }

        // Get the parent activity
        Activity activity = getActivity();
        if(activity == null)
        {
            return;
        }

        // Don't perform this cleanup if activity is being killed
        if(activity.isFinishing())
        {
            return;
        }

        // Make sure any (MRAID) ads etc are closed & cleaned-up if the activity is still live
        if(inlineBridgeHandler != null)
        {
            switch(inlineBridgeHandler.getState())
            {
                case Expanded:
                case Resized:
                    bridgeListener.mraidHandleClose(inlineBridgeHandler);
                    break;
            }
        }

        super.onDetachedFromWindow();
    }

    /*
     * Called from View class when clients needs to layout this view
     * and all of its children.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Get the user agent
        if(TextUtils.isEmpty(userAgent))
        {
            userAgent = getWebView().getSettings().getUserAgentString();
            if(TextUtils.isEmpty(userAgent))
            {
                userAgent = "YuMeAdWidget/13.0.4 (Android)";
            }
        }

        // Lay out the vpaid web view
        if(vpaidWebView != null)
        {
            // Every layout pass also resizes a loaded VPAID ad, passing sizes in dp.
            vpaidWebView.layout(0, 0, getWidth(), getHeight());

            // And resize the vpaid ad (if present)
            if(vpaidBridgeHandler != null)
            {
                // An interstitial fills the whole screen
                if(placementType.equals(PlacementType.Interstitial))
                {
                    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

                    ViewGroup.LayoutParams params = this.vpaidWebView.getLayoutParams();

                    params.width = displayMetrics.widthPixels;
                    params.height = displayMetrics.heightPixels;
                    vpaidWebView.setLayoutParams(params);

                    vpaidBridgeHandler.VPAIDResizeAd(pxToDp(params.width), pxToDp(params.height), YuMeVPAIDConsts.ViewMode.Fullscreen);
                }
                else
                {
                    vpaidBridgeHandler.VPAIDResizeAd(pxToDp(getWidth()), pxToDp(getHeight()), YuMeVPAIDConsts.ViewMode.Normal);
                }
            }
        }

        // Lay out the inline web view
        if(inlineWebView != null)
        {
            inlineWebView.layout(0, 0, getWidth(), getHeight());

            if(inlineBridgeHandler != null)
            {
                // Expanded or resized inline ad
                if(placementType.equals(PlacementType.Inline))
                {
                    switch(inlineBridgeHandler.getState())
                    {
                        // Expand and resize properties are used here directly as layout sizes,
                        // with no dp conversion.
                        case Expanded:
                        {
                            int newWidth = inlineBridgeHandler.getExpandProperties().getWidth();
                            int newHeight = inlineBridgeHandler.getExpandProperties().getHeight();

                            // Set the layout to the newly resized value
                            inlineWebView.layout(0, 0, newWidth, newHeight);
                        }
                        break;

                        case Resized:
                        {
                            int newWidth = inlineBridgeHandler.getResizeProperties().getWidth();
                            int newHeight = inlineBridgeHandler.getResizeProperties().getHeight();

                            // Set the layout to the newly resized value
                            inlineWebView.layout(0, 0, newWidth, newHeight);
                        }
                        break;
                    }
                }
                else // Interstitial
                if(placementType.equals(PlacementType.Interstitial))
                {
                    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

                    // An interstitial fills the whole screen
                    ViewGroup.LayoutParams params = this.inlineWebView.getLayoutParams();

                    params.width = displayMetrics.widthPixels;
                    params.height = displayMetrics.heightPixels;

                    inlineWebView.setLayoutParams(params);
                }

                // Stop here while the focused web view is unchanged
                if(!changed && inlineWebView.hasFocus())
                {
                    return;
                }

                // Runs on every other layout pass with a handler, so the creative sees size and
                // position changes.
                updateBridgePosition(inlineBridgeHandler, inlineBridgeHandler.getState());
            }
        }

        // Lay out the image view
        if(imageView != null)
        {
            imageView.layout(0, 0, getWidth(), getHeight());
        }

        // Lay out the text view
        if(textView != null)
        {
            textView.layout(0, 0, getWidth(), getHeight());
        }

        // Trigger pending ad request
        if(pendingUpdate)
        {
            pendingUpdate = false;
            update();
        }
    }

    /*
     * Called from View class when this view should calculate it's size
     * and make a request for it's children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with the same specs as this widget.
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /*
     * Called from View class for this view to store it's state.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        return super.onSaveInstanceState();
    }

    /*
     * Called from View class for this view to restore it's state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcel)
    {
        super.onRestoreInstanceState(parcel);
    }

    /*
     * Called from View class when a touch event has occured associated with this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // An image was clicked?
                if((imageView != null && imageView.getParent() == this) || (textView != null && textView.getParent() == this))
                {
                    if(adType.equalsIgnoreCase("image") && imageUrl != null && imageClickTag != null)
                    {
                        // offerToListener=true lets the activity listener handle the url first.
                        openUrl(imageClickTag, false, true);

                        return true;
                    }
                }
            }
            break;
        }

        return false;
    }

    /*
     * Opens the url on the UI thread, first letting the activity listener handle it if asked to.
     */
    final void openUrl(String url, boolean external, boolean offerToListener)
    {
        // Inform the listener
        if(activityListener != null && offerToListener)
        {
            if(activityListener.onOpenUrl(this, url))
            {
                return;
            }
        }

        // Create and execute the open url task
        OpenUrlTask openUrlTask = new OpenUrlTask(this, external, url);
        runOnUiThread(openUrlTask);
    }

    /*
     * Dismiss the internal browser if it is showing.
     */
    final void dismissInternalBrowser()
    {
        if(internalBrowser != null && internalBrowser.isShowing())
        {
            internalBrowser.dismiss();
        }
    }

    /*
     * Update a (MRAID) ads position.
     */
    final void updateBridgePosition(YuMeBridgeHandler handler, YuMeConsts.State state)
    {
        // Determine if main (inline) or expanded (secondary)
        YuMeWebViewHandler targetWebView = inlineWebView;
        // The inline and secondary handlers share the same listeners, so the target web view is
        // told apart by handler identity.
        if(handler == secondaryBridgeHandler)
        {
            targetWebView = secondaryWebView;
        }

        // Visibility
        boolean viewable = targetWebView.isShown();

        // Screen size
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        View rootView = getRootView();

        // Default size of the creative
        int defaultWidth = pxToDp(getWidth());
        int defaultHeight = pxToDp(getHeight());

        // Current size of the web view
        int currentWidth = pxToDp(targetWebView.getWidth());
        int currentHeight = pxToDp(targetWebView.getHeight());

        // Default position of the creative on the screen
        int[] locationOnScreen = new int[2];
        getLocationOnScreen(locationOnScreen);

        int screenX = pxToDp(locationOnScreen[0]);
        int screenY = pxToDp(locationOnScreen[1]);

        // Current position of the web view
        int[] locationOnView = new int[2];

        // In the Resized state with a resize layout, the position comes from the web view's
        // margins inside that layout rather than from its location on screen.
        if(state == YuMeConsts.State.Resized && resizeLayout != null)
        {
            RelativeLayout.LayoutParams resizeParams = (RelativeLayout.LayoutParams)targetWebView.getLayoutParams();

            locationOnView[0] = resizeParams.leftMargin;
            locationOnView[1] = resizeParams.topMargin;
        }
        else
        {
            targetWebView.getLocationOnScreen(locationOnView);
        }

        int viewX = pxToDp(locationOnView[0]);
        int viewY = pxToDp(locationOnView[1]);

        // Screen size
        int screenWidth = pxToDp(displayMetrics.widthPixels);
        int screenHeight = pxToDp(displayMetrics.heightPixels);

        // Root view size
        int rootWidth = pxToDp(rootView.getWidth());
        int rootHeight = pxToDp(rootView.getHeight());

        // Update based on the state
        switch(state)
        {
        // Default reports the widget's own size and screen position, and Expanded reports the full
        // screen at the origin. Resized keeps the measured size and position. All values are in
        // dp.
        case Default:
                currentWidth = defaultWidth;
                currentHeight = defaultHeight;
                viewX = screenX;
                viewY = screenY;
                break;
        case Expanded:
                currentWidth = screenWidth;
                currentHeight = screenHeight;
                viewX = 0;
                viewY = 0;
                break;
        }

        // An interstitial reports the screen size for the max, default and current sizes. viewX
        // and viewY are left as computed above.
        if(placementType == PlacementType.Interstitial)
        {
            // Fill screen with the max, default and current size
            rootWidth = screenWidth;
            rootHeight = screenHeight;
            defaultWidth = screenWidth;
            defaultHeight = screenHeight;
            currentWidth = screenWidth;
            currentHeight = screenHeight;
            screenX = 0;
            screenY = 0;
        }

        // Set all the new parameters
        handler.setScreenSize(screenWidth, screenHeight);
        handler.setMaxSize(rootWidth, rootHeight);
        handler.setDefaultPosition(screenX, screenY, defaultWidth, defaultHeight);
        handler.setCurrentPosition(viewX, viewY, currentWidth, currentHeight);
        handler.setViewable(viewable);
    }

    /*
     * Update the close button.
     */
    final void updateCloseButton()
    {
        // Reset any image existing
        if(expandDialog != null)
        {
            expandDialog.setCloseButton(null);
        }

        // Release any delay
        boolean scheduleButton = true;
        // A delayed button from an earlier call is cancelled so it can't appear over the new
        // content.
        if(closeButtonFuture != null)
        {
            closeButtonFuture.cancel(true);
            closeButtonFuture = null;
        }

        // Should we use a close button?
        if(inlineBridgeHandler != null)
        {
            // The Default state only handles an interstitial here, and never
            // with a delay. An inline ad in the Default state, like an ad with no MRAID handler,
            // falls through to the delayed schedule below.
            switch(inlineBridgeHandler.getState())
            {
                // Delay is only applied to interstitial
                case Default:
                {
                    if(placementType == PlacementType.Interstitial)
                    {
                        // Use the built in button
                        if(inlineBridgeHandler.getExpandProperties().useCustomClose() == false)
                        {
                            interstitialDialog.useDefaultClose();

                            loadCloseButton();

                            scheduleButton = false;
                        }
                        else
                        // Use the app provided button
                        {
                            if(inlineBridgeHandler.getExpandProperties().useCustomClose())
                            {
                                interstitialDialog.useCustomClose();
                            }

                            scheduleButton = false;
                        }
                    }
                }
                break;

                // No delay (regardless) during expand
                case Expanded:
                {
                    // Use the built in button
                    if(inlineBridgeHandler.getExpandProperties().useCustomClose() == false)
                    {
                        expandDialog.useDefaultClose();

                        loadCloseButton();

                        scheduleButton = false;
                    }
                    else
                    // Use the app provided button
                    {
                        if(inlineBridgeHandler.getExpandProperties().useCustomClose())
                        {
                            expandDialog.useCustomClose();
                        }

                        scheduleButton = false;
                    }
                }
                break;

                // No close button is scheduled or loaded for a resized ad from this method.
                case Resized:
                {
                    scheduleButton = false;
                }
                break;
            }
        }

        // A negative delay means no close button
        if(closeButtonDelay < 0)
        {
            scheduleButton = false;
        }

        // Delay is in seconds. 0 loads the button now, and a positive value loads it from
        // CloseButtonTask later.
        if(scheduleButton)
        {
            // Load immediately?
            if(closeButtonDelay == 0)
            {
                loadCloseButton();
            }
            else
            // Schedule it
            {
                closeButtonFuture = ExecutorHolder.getExecutor().schedule(new CloseButtonTask(this), closeButtonDelay, TimeUnit.SECONDS);
            }
        }
    }

    /*
     * Load the close button that should be used.
     */
    final void loadCloseButton()
    {
        // We have an app provided button to use?
        Drawable button = closeButtonCustomDrawable;

        // Default to built in button
        if(button == null)
        {
            try
            {
                String closeButton = "close_button.png";

                if(densityName != null)
                {
                    // Use a larger button on high density screens
                    if (densityName.equals("xxxhdpi") || densityName.equals("xxhdpi"))
                    {
                        closeButton = "close_button_xxhdpi.png";
                        closeButtonSize = 130;
                    }
                    else if(densityName.equals("xhdpi"))
                    {
                        closeButton = "close_button_xhdpi.png";
                        closeButtonSize = 80;
                    }
                }

                // Debug logging
                logger.log("closePath " + closeButton + " densityName " + densityName);

                // Load the default button
                InputStream stream = BrowserDialog.class.getResourceAsStream(closeButton);

                // Build raw data into the new drawable
                button = new BitmapDrawable(getResources(), stream);

                // Center it
                BitmapDrawable bmp = (BitmapDrawable)button;
                bmp.setGravity(Gravity.CENTER);
            }
            catch(Exception e)
            {
                logger.logError("Error loading built in close button.  Exception:" + e);
            }
        }

        // Use the provided custom or default close button
        if(button != null)
        {
            // With a handler, each of the four states listed returns, so the placement switch
            // below is only reached without a handler or in a state not listed.
            if(inlineBridgeHandler != null)
            {
                switch(inlineBridgeHandler.getState())
                {
                    // Add close button to the inline portion
                    case Loading:
                    case Default:
                    {
                        // In Loading or Default, only an interstitial gets a button, and an open
                        // expand dialog takes it in preference to the interstitial dialog.
                        if(placementType == PlacementType.Interstitial)
                        {
                            if(expandDialog != null)
                            {
                                expandDialog.setCloseButton(button);
                            }
                            else
                            {
                                if(interstitialDialog != null)
                                {
                                    interstitialDialog.setCloseButton(button);
                                }
                            }
                        }
                    }
                    return;

                    // Add close button to the expand dialog
                    case Expanded:
                    {
                        expandDialog.setCloseButton(button);
                    }
                    return;

                    // Add close button to the background of the resize view
                    case Resized:
                    {
                        // The resized ad's close button is drawn as the background of resizeView.
                        resizeView.setBackgroundDrawable(button);
                    }
                    return;
                }
            }

            switch(placementType)
            {
                // An inline ad without an MRAID handler gets no close button.
                case Inline:
                {
                }
                break;

                case Interstitial:
                {
                    interstitialDialog.setCloseButton(button);
                }
                break;
            }
        }
    }

    /*
     * Helper to obtain the current running activity
     * on this ad widgets context.
     */
    final Activity getActivity()
    {
        Context context = getContext();

        // Only a context that is itself an Activity counts, so a wrapping context returns null.
        if(context instanceof Activity)
        {
            return (Activity)context;
        }

        return null;
    }

    /*
     * Executes the given runnable on the UI thread of the widget's activity.
     */
    protected final void runOnUiThread(Runnable task)
    {
        if(task == null)
        {
            return;
        }

        // Wrap the task
        Runnable uiRunnable = new UiThreadRunnable(task);

        // Run on activity thread
        Context context = getContext();
        // The task is only posted when the context is an Activity. Otherwise it is dropped without
        // running.
        if(context instanceof Activity)
        {
            ((Activity)context).runOnUiThread(uiRunnable);
        }
    }

    /*
     * Obtains the status bar height in DP.
     */
    public int statusBarHeightDp()
    {
        View rootView = getRootView();
        if(rootView != null)
        {
            // getIdentifier returns 0 when the platform has no such dimen, so the fallback below
            // is used.
            int identifier = rootView.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(identifier > 0)
            {
                return pxToDp(rootView.getResources().getDimensionPixelSize(identifier));
            }
        }

        // When all else fails, use the normal status bar height of 25 DIPs
        return 25;
    }

    /*
     * Helper to convert px to dp.
     */
    public static int pxToDp(float px)
    {
        float scaleDensity = Resources.getSystem().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to nearest for non-negative input. For example, 50
        // px at density 3.0 is 16.67 + 0.5 = 17.17, which gives 17 dp. The cast truncates toward
        // zero, so negative input does not round the same way. The density comes from the system
        // display metrics, not from this view's resources.
        return (int)(px / scaleDensity + 0.5f);
    }

    /*
     * Helper to convert dp to px.
     */
    public static int dpToPx(int dp)
    {
        float scaleDensity = Resources.getSystem().getDisplayMetrics().density;

        // Rounds to nearest the same way: 50 dp at density 2.625 is 131.25 + 0.5 = 131.75, which
        // gives 131 px.
        return (int)(dp * scaleDensity + 0.5f);
    }

    /*
     * Set the ad type for the next request.
     */
    public void setAdType(String adType)
    {
        this.adType = adType;
    }

    /*
     * Set the image url for the next direct request.
     */
    public void setImageAdUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    /*
     * Set the click tag url for a image url for the next direct request.
     */
    public void setImageClickTag(String clickTag)
    {
        this.imageClickTag = clickTag;
    }

    /*
     * Sets the VAST ad creative data passed on VPAID init.
     */
    public void setVastAdCreativeData(String vastAdCreativeData)
    {
        this.vastAdCreativeData = vastAdCreativeData;
    }

    /*
     * Sets the rich media content for the next request.
     */
    public void setRichMediaAdContent(String content)
    {
        richMediaContent = content;
    }

    /**
     * Ignored.
     * @param hasSupport
     */
    public void setHASupportedByDevice(boolean hasSupport) {

    }

    /**
     * Removes the ad, closing the interstitial first if this is an interstitial placement.
     */
    public void removeAd()
    {
        if(placementType == PlacementType.Interstitial)
        {
            // Cancel any pending auto close
            if(autoCloseFuture != null)
            {
                autoCloseFuture.cancel(true);
                autoCloseFuture = null;
            }

            // Close the interstitial
            if(interstitialDialog != null)
            {
                interstitialDialog.dismiss();
            }
        }

        // Remove it
        RemoveAdTask removeTask = new RemoveAdTask(this);

        // Removal runs on the UI thread, and is dropped when the context is not an Activity.
        runOnUiThread(removeTask);
    }

    /*
     * Returns whether the ad may be refreshed; an interstitial is closed as well.
     */
    public boolean canRefreshAd()
    {
        // Fall through if values for adType is null
        if(adType == null)
        {
            return false;
        }

        // An image ad is not refreshed while the internal browser is open
        boolean refreshable = (adType.equalsIgnoreCase("image") == false || isInternalBrowserOpen() == false);

        // Determine if we should refresh or not
        YuMeConsts.State state = null;
        if(inlineBridgeHandler != null)
        {
            state = inlineBridgeHandler.getState();

            if(state != null)
            {
                if(isInternalBrowserOpen() || state.equals(YuMeConsts.State.Expanded) || state.equals(YuMeConsts.State.Resized))
                {
                    refreshable = false;
                }
            }
        }

        // An interstitial is dismissed and its auto close cancelled whatever the result.
        if(placementType == PlacementType.Interstitial)
        {
            if(autoCloseFuture != null)
            {
                autoCloseFuture.cancel(true);
                autoCloseFuture = null;
            }

            if(interstitialDialog != null)
            {
                interstitialDialog.dismiss();
            }
        }

        return refreshable;
    }

    /*
     * Restore the activity orientation saved before an MRAID orientation change.
     */
    final void restoreOrientation()
    {
        Activity activity = getActivity();
        // Nothing is restored until applyOrientationProperties has saved a value.
        if(activity != null && requestedOrientation != -32768)
        {
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    /*
     * Apply the orientation properties of the inline MRAID ad to the activity.
     */
    final void applyOrientationProperties()
    {
        Activity activity = getActivity();
        if(activity == null)
        {
            return;
        }

        // Save the orientation to restore later
        if(requestedOrientation == -32768)
        {
            requestedOrientation = activity.getRequestedOrientation();
        }

        YuMeOrientationProperties orientationProperties = inlineBridgeHandler.getOrientationProperties();
        YuMeConsts.ForceOrientation forceOrientation = orientationProperties.getForceOrientation();
        switch(forceOrientation)
        {
            case Portrait:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Landscape:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                break;
        }

        // Allowing orientation change overrides any forced orientation set just above with
        // SCREEN_ORIENTATION_SENSOR.
        if(orientationProperties.getAllowOrientationChange())
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            return;
        }

        // Lock the current orientation
        if(forceOrientation == YuMeConsts.ForceOrientation.None)
        {
            switch(activity.getResources().getConfiguration().orientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                default:
                    // An undefined or square configuration falls back to
                    // SCREEN_ORIENTATION_NOSENSOR.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    break;
            }
        }
    }

    /*
     * Set up a loaded MRAID bridge and send the ready event to the creative.
     */
    final void initializeBridge(YuMeBridgeHandler handler)
    {
        if(handler == null)
        {
            return;
        }

        // Both the web view load and the bridge load call this, so it runs several times. It only
        // continues once this handler's load flag is set, the web view reports loaded and the
        // state is still Loading. Setting the ready state at the end makes any later call stop at
        // the Loading check, so the ready event is sent once per handler.
        synchronized(handler)
        {
            // Wait until the web view of the handler has loaded
            if(handler == inlineBridgeHandler && !inlineLoaded)
            {
                return;
            }
            if(handler == secondaryBridgeHandler && !secondaryLoaded)
            {
                return;
            }
            if(!handler.webView.isLoaded())
            {
                return;
            }
            if(handler.getState() != YuMeConsts.State.Loading)
            {
                return;
            }

            handler.setPlacementType(placementType);

            if(handler != null)
            {
                // Ask the app for the supported features, else use the granted permissions
                Boolean supportsSms = null;
                Boolean supportsPhone;
                Boolean supportsCalendar;
                Boolean supportsStorePicture;
                if(featureSupportHandler != null)
                {
                    supportsSms = featureSupportHandler.shouldSupportSMS(this);
                    supportsPhone = featureSupportHandler.shouldSupportPhone(this);
                    supportsCalendar = featureSupportHandler.shouldSupportCalendar(this);
                    supportsStorePicture = featureSupportHandler.shouldSupportStorePicture(this);
                }
                else
                {
                    supportsPhone = null;
                    supportsCalendar = null;
                    supportsStorePicture = null;
                }

                Context context = getContext();
                if(supportsSms == null)
                {
                    supportsSms = context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED;
                }
                if(supportsPhone == null)
                {
                    supportsPhone = context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;
                }
                if(supportsCalendar == null)
                {
                    // Calendar support needs both write and read permission.
                    supportsCalendar = context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED
                            && context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED;
                }
                if(supportsStorePicture == null)
                {
                    supportsStorePicture = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                handler.setSupportedFeature(YuMeConsts.Feature.SMS, supportsSms);
                handler.setSupportedFeature(YuMeConsts.Feature.Tel, supportsPhone);
                handler.setSupportedFeature(YuMeConsts.Feature.Calendar, supportsCalendar);
                handler.setSupportedFeature(YuMeConsts.Feature.StorePicture, supportsStorePicture);
                // Inline video is always reported as supported.
                handler.setSupportedFeature(YuMeConsts.Feature.InlineVideo, true);

                // Default expand and resize size is the max size or the widget size
                YuMeExpandProperties expandProperties = new YuMeExpandProperties();
                // -1 means no max size was set, and the widget's current pixel size is used
                // instead.
                expandProperties.setWidth(maxWidth != -1 ? maxWidth : getWidth());
                expandProperties.setHeight(maxHeight != -1 ? maxHeight : getHeight());
                handler.setExpandProperties(expandProperties);

                YuMeResizeProperties resizeProperties = new YuMeResizeProperties();
                resizeProperties.setWidth(maxWidth != -1 ? maxWidth : getWidth());
                resizeProperties.setHeight(maxHeight != -1 ? maxHeight : getHeight());
                // The default resize close position is top right.
                resizeProperties.setCustomClosePosition(YuMeConsts.CustomClosePosition.TopRight);
                handler.setResizeProperties(resizeProperties);
            }

            YuMeConsts.State readyState;
            // The inline handler always reports state Default. An interstitial is given
            // full-screen Expanded geometry, but its state is still Default. The secondary handler
            // of a two-part expansion is both placed and marked as Expanded.
            if(handler == inlineBridgeHandler)
            {
                switch(placementType)
                {
                    case Inline:
                        updateBridgePosition(handler, YuMeConsts.State.Default);
                        break;
                    case Interstitial:
                        updateBridgePosition(handler, YuMeConsts.State.Expanded);
                        break;
                    default:
                        break;
                }
                readyState = YuMeConsts.State.Default;
            }
            else
            {
                updateBridgePosition(handler, YuMeConsts.State.Expanded);
                readyState = YuMeConsts.State.Expanded;
            }

            handler.setState(readyState);
            handler.sendReady();
        }
    }

    /*
     * Initialize the VPAID ad once its web view has loaded.
     */
    final void initializeVpaidBridge(YuMeVPAIDBridgeHandler handler)
    {
        if(handler == null)
        {
            return;
        }

        synchronized(handler)
        {
            // Like initializeBridge, this waits for the load flag and the loaded web view, and
            // only acts while the state is Loading.
            if(handler == vpaidBridgeHandler && !vpaidLoaded)
            {
                return;
            }
            if(!handler.webView.isLoaded())
            {
                return;
            }
            if(handler.getState() != YuMeVPAIDConsts.State.Loading)
            {
                return;
            }

            YuMeVPAIDConsts.ViewMode viewMode = placementType == PlacementType.Interstitial
                    ? YuMeVPAIDConsts.ViewMode.Fullscreen : YuMeVPAIDConsts.ViewMode.Normal;

            // Sizes are passed in dp, and an interstitial uses Fullscreen view mode.
            handler.VPAIDInitAd(pxToDp(getWidth()), pxToDp(getHeight()), viewMode, null, vastAdCreativeData, null);
        }
    }

    /*
     * Show a received image ad.
     */
    final void showImageAd(Object image)
    {
        clearTextView();
        clearInlineContent();
        clearVpaidContent();

        // Called for its side effect, so imageView is non-null below.
        getImageView();

        // Like a rich media load, each interstitial image load creates a new dialog.
        if(placementType.equals(PlacementType.Interstitial))
        {
            interstitialDialog = new AdDialog(this, getContext());
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addViewToLayout(imageView, params);

        // An image of any other type leaves the view's current image in place.
        if(image instanceof Bitmap)
        {
            imageView.setImageBitmap((Bitmap)image);
        }
        else if(image instanceof AdImage)
        {
            imageView.setAdImage((AdImage)image);
        }

        if(requestListener != null)
        {
            requestListener.onReceivedAd(this);
        }

        updateCloseButton();
    }

    /*
     * Open the second part of a two-part MRAID expansion from the given url.
     */
    final void openSecondaryExpand(String url)
    {
        // The secondary load flag is reset before its handler is created, and the url starts
        // loading before the dialog is shown. expandDialog is replaced by the new dialog.
        loadingRequested = true;

        secondaryWebView = new YuMeWebViewHandler(getContext());
        secondaryWebView.setHandler(webViewListener);

        secondaryLoaded = false;
        secondaryBridgeHandler = new YuMeBridgeHandler(secondaryWebView, bridgeListener);

        secondaryWebView.loadUrl(url);

        expandDialog = new AdDialog(this, getContext());
        expandDialog.setContent(secondaryWebView);
        expandDialog.show();
    }

    /*
     * Show the url in the internal browser.
     */
    final void openInternalBrowser(String url, boolean loading)
    {
        // An existing browser dialog is reused and loads the new url. The listener is told on
        // every call, even when the browser was already showing.
        if(internalBrowser == null)
        {
            internalBrowser = new BrowserDialog(getContext(), url, new BrowserListener(this));
            internalBrowser.loading = loading;
        }
        else
        {
            internalBrowser.loading = loading;
            internalBrowser.loadUrl(url);
        }

        if(!internalBrowser.isShowing())
        {
            internalBrowser.show();
        }

        if(internalBrowserListener != null)
        {
            internalBrowserListener.onInternalBrowserPresented(this);
        }
    }

    /*
     * Returns whether an activity can handle the intent.
     */
    final boolean canHandleIntent(Intent intent)
    {
        // MATCH_DEFAULT_ONLY counts only activities that take CATEGORY_DEFAULT, which are the ones
        // startActivity resolves for an implicit intent.
        List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return activities != null && !activities.isEmpty();
    }

    /*
     * Show the rich media content, or report a failed ad when it is unusable.
     */
    final void showRichMediaAd()
    {
        String content = richMediaContent;

        // MRAID content has to reference mraid.js
        if(!TextUtils.isEmpty(content) && (!adType.equalsIgnoreCase("mraid") || content.contains("mraid.js")))
        {
            runOnUiThread(new LoadRichMediaTask(this));
            return;
        }

        if(requestListener != null)
        {
            requestListener.onFailedToReceiveAd(this, null);
        }
    }

    /*
     * Load the MRAID content into the inline web view.
     */
    final void loadMraidAd()
    {
        // With an "mraid" adType this creates the inline web view if needed, and stops any load in
        // progress.
        getWebView().stopLoading();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Density name used to pick the close button
        double density = Resources.getSystem().getDisplayMetrics().density;
        // Each bucket starts at its lower bound. For example, density 2.625 gives "xhdpi", 3.5
        // gives "xxhdpi" and 0.75 gives "ldpi". densityName is only set here, so before the first
        // MRAID load it is "" and loadCloseButton uses the base image.
        densityName = density >= 4.0 ? "xxxhdpi"
                : density >= 3.0 ? "xxhdpi" : density >= 2.0 ? "xhdpi" : density >= 1.5 ? "hdpi" : density >= 1.0 ? "mdpi" : "ldpi";

        if(placementType.equals(PlacementType.Interstitial))
        {
            // Each interstitial load creates a new dialog.
            interstitialDialog = new AdDialog(this, getContext());
            inlineWebView.layout(0, 0, getWidth(), getHeight());
        }

        addViewToLayout(inlineWebView, params);

        // The load flag is reset before the new handler exists, so initializeBridge waits for this
        // load rather than an earlier one.
        inlineLoaded = false;
        inlineBridgeHandler = new YuMeBridgeHandler(inlineWebView, bridgeListener);
        // The creative is loaded as an HTML fragment together with its bridge handler.
        inlineWebView.loadFragment(richMediaContent, inlineBridgeHandler);

        if(requestListener != null)
        {
            // onReceivedAd fires as soon as loading starts, before the creative is ready. The
            // interstitial is only shown when a request listener is set.
            requestListener.onReceivedAd(this);

            if(placementType.equals(PlacementType.Interstitial))
            {
                runOnUiThread(new ShowInterstitialTask(this));
            }
        }
    }

    /*
     * Load the VPAID content into the VPAID web view.
     */
    final void loadVpaidAd()
    {
        // With a "vpaid" adType this creates vpaidWebView if needed, which the steps below rely
        // on.
        getWebView().stopLoading();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if(placementType.equals(PlacementType.Interstitial))
        {
            interstitialDialog = new AdDialog(this, getContext());
            vpaidWebView.layout(0, 0, getWidth(), getHeight());
        }

        addViewToLayout(vpaidWebView, params);

        // Reset before the new bridge handler so initializeVpaidBridge waits for this load.
        vpaidLoaded = false;
        vpaidBridgeHandler = new YuMeVPAIDBridgeHandler(vpaidWebView, vpaidCallbackHandler);
        vpaidWebView.loadFragment(richMediaContent, vpaidBridgeHandler);

        if(requestListener != null)
        {
            requestListener.onReceivedAd(this);

            if(placementType.equals(PlacementType.Interstitial))
            {
                runOnUiThread(new ShowVpaidInterstitialTask(this));
            }
        }
    }

    /*
     * A bridge's page has loaded: mark it and set the bridge up.
     */
    final void onBridgeLoaded(YuMeBridgeHandler handler)
    {
        if(handler == inlineBridgeHandler)
        {
            inlineLoaded = true;
        }
        else if(handler == secondaryBridgeHandler)
        {
            secondaryLoaded = true;
        }

        initializeBridge(handler);
    }

    /*
     * The VPAID unit is ready in its bridge.
     */
    final void prepareVpaidAd()
    {
        vpaidLoaded = true;
    }

    /*
     * The VPAID bridge or its page has loaded: initialise the ad once both have.
     */
    final void onVpaidBridgeLoaded(YuMeVPAIDBridgeHandler handler)
    {
        initializeVpaidBridge(handler);
    }

    /*
     * Report a failed MRAID command to the inline creative as an error event.
     */
    final void sendErrorMessage(String message, String action)
    {
        if(inlineBridgeHandler != null)
        {
            inlineBridgeHandler.sendErrorMessage(message, action);
        }
    }
}
