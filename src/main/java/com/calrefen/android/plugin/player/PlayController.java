package com.calrefen.android.plugin.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The player's view of its host: the activity and the parent view the app gave (contentLayout),
 * the ad layout placed in it, the player and display sizes, orientation, the survey web view and
 * the base asset start timer. Statics are shared with the handlers and UI tasks.
 */
final class PlayController {
    /** Name under which the survey page reaches its SurveyHandler. */
    static final String SURVEY_JS_NAME = "YuMeSurvey";

    /** Posts layout work to the UI thread; made on the main thread by the player. */
    static PlayerActivity playerActivity;
    /** The parent view the app gave; the ad layout is put into it. */
    static FrameLayout contentLayout;
    static final HttpModule httpModule = new HttpModule();
    static final PlayerSettings settings = new PlayerSettings();
    /** The handler the PlayerActivity's tasks work on (see BindHandlerTask). */
    static volatile PlayHandler boundHandler;

    private static Context context;
    /** Requested orientation before the ad forced one; -2 when nothing is saved. */
    private static int savedOrientation = -2;

    private final Logger logger = Logger.getInstance();

    FrameLayout adLayout;
    volatile MediaKind mediaKind = MediaKind.NONE;
    volatile boolean surveyShowing = false;

    private WebView surveyView;
    private Runnable shownCallback;
    private Timer startEventTimer;
    /** A page the survey asked to open on its way out; opened once the survey completes. */
    private String returnUrl;

    static Context getContext() {
        return context;
    }

    static void setContext(Context c) {
        context = c;
    }

    static Activity getActivity() {
        return (context instanceof Activity) ? (Activity) context : null;
    }

    static boolean isFullscreen() {
        Activity activity = getActivity();
        if ((activity == null) || (activity.getWindow() == null)) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Saves the activity's requested orientation once, so it can be restored after the ad. */
    static void prepareOrientation() {
        Activity activity = getActivity();
        if ((activity != null) && (savedOrientation == -2)) {
            savedOrientation = activity.getRequestedOrientation();
        }
    }

    static void restoreOrientation() {
        Activity activity = getActivity();
        if ((activity != null) && (savedOrientation != -2)) {
            activity.setRequestedOrientation(savedOrientation);
        }
        savedOrientation = -2;
    }

    void setOrientation(int orientation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    String getOrientation() {
        if (context == null) {
            return null;
        }
        int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "LANDSCAPE" : "PORTRAIT";
    }

    DeviceType getDeviceType() {
        if (context == null) {
            return DeviceType.PHONE;
        }
        UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if ((ui != null) && (ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)) {
            return DeviceType.TELEVISION;
        }
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) ? DeviceType.TABLET : DeviceType.PHONE;
    }

    /** Height above the content area: status bar plus title or action bar. */
    int getStatusBarAndTitleBarHeight() {
        Activity activity = getActivity();
        if ((activity == null) || (activity.getWindow() == null)) {
            return 0;
        }
        Rect frame = new Rect();
        View decor = activity.getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(frame);
        View content = decor.findViewById(android.R.id.content);
        return frame.top + ((content != null) ? content.getTop() : 0);
    }

    int getPlayerWidth() {
        if ((contentLayout != null) && (contentLayout.getWidth() > 0)) {
            return contentLayout.getWidth();
        }
        if ((contentLayout != null) && (contentLayout.getLayoutParams() != null) && (contentLayout.getLayoutParams().width > 0)) {
            return contentLayout.getLayoutParams().width;
        }
        return getDisplayWidth();
    }

    int getPlayerHeight() {
        if ((contentLayout != null) && (contentLayout.getHeight() > 0)) {
            return contentLayout.getHeight();
        }
        if ((contentLayout != null) && (contentLayout.getLayoutParams() != null) && (contentLayout.getLayoutParams().height > 0)) {
            return contentLayout.getLayoutParams().height;
        }
        return getDisplayHeight();
    }

    int getDisplayWidth() {
        return (context != null) ? metrics().widthPixels : 0;
    }

    int getDisplayHeight() {
        return (context != null) ? metrics().heightPixels : 0;
    }

    private static DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    // ------------------------------------------------------------------------------
    // Base asset start timer: a base asset that does not start in time ends TIMED_OUT.

    synchronized void startStartEventTimer(int timeoutSec) {
        stopStartEventTimer();
        if (timeoutSec <= 0) {
            return;
        }
        startEventTimer = new Timer("PlayerStartEvent");
        startEventTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.error("Base asset did not start in time.");
                synchronized (PlayController.this) {
                    startEventTimer = null;
                }
                YuMePlayerInterfaceImpl.notifyFinished(YuMePlaybackStatus.TIMED_OUT);
            }
        }, timeoutSec * 1000L);
    }

    synchronized void stopStartEventTimer() {
        if (startEventTimer != null) {
            startEventTimer.cancel();
            startEventTimer = null;
        }
    }

    // ------------------------------------------------------------------------------
    // Survey web view (UI thread).

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    void showSurvey(String url) {
        closeSurveyView();
        if ((context == null) || (contentLayout == null)) {
            new SurveyHandler().handleSurveyError();
            return;
        }
        final SurveyHandler handler = new SurveyHandler();
        final WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(handler, SURVEY_JS_NAME);
        view.setBackgroundColor(Color.WHITE);
        view.setVisibility(View.INVISIBLE);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String u) {
                if ((surveyView == view) && (shownCallback == null) && (view.getVisibility() != View.VISIBLE)) {
                    shownCallback = new Runnable() {
                        @Override
                        public void run() {
                            shownCallback = null;
                            view.setVisibility(View.VISIBLE);
                            view.bringToFront();
                        }
                    };
                    view.post(shownCallback);
                }
            }

            @Override
            public void onReceivedError(WebView v, WebResourceRequest request, WebResourceError error) {
                if ((surveyView == view) && request.isForMainFrame()) {
                    logger.error("Survey page failed: " + error.getDescription());
                    surveyShowing = false;
                    handler.handleSurveyError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                // Pages within the survey load here; a page elsewhere is where the survey returns to.
                Uri target = request.getUrl();
                Uri start = Uri.parse(String.valueOf(v.getOriginalUrl()));
                if ((target.getHost() != null) && target.getHost().equals(start.getHost())) {
                    return false;
                }
                returnUrl = target.toString();
                return true;
            }
        });
        surveyView = view;
        surveyShowing = true;
        contentLayout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.loadUrl(url);
    }

    void removeShownCallback() {
        Runnable callback = shownCallback;
        WebView view = surveyView;
        if ((callback != null) && (view != null)) {
            view.removeCallbacks(callback);
        }
        shownCallback = null;
    }

    /** Opens the page the survey asked for on its way out, if any. */
    void handleReturnUrl() {
        String url = returnUrl;
        returnUrl = null;
        if (url != null) {
            openUrl(url);
        }
    }

    /** UI thread: drops a survey that is no longer showing and re-places the overlays. */
    void refreshLayout() {
        if (!surveyShowing) {
            closeSurveyView();
        }
        PlayHandler handler = boundHandler;
        if ((handler != null) && (handler.overlayHandler != null)) {
            handler.overlayHandler.onPlayerResized();
        }
        if (adLayout != null) {
            adLayout.requestLayout();
        }
    }

    void closeSurveyView() {
        removeShownCallback();
        WebView view = surveyView;
        surveyView = null;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
        }
    }

    /** Hands a click-through url to the platform's browser. */
    static boolean openUrl(String url) {
        Context c = context;
        if ((c == null) || (url == null)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.getInstance().error("Cannot open url: " + url);
            return false;
        }
    }

    /** Reports a tap on the base asset. */
    static void reportClick(int id) {
        try {
            if (YuMePlayerInterfaceImpl.pluginPlayerInterface != null) {
                YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_ClickEventOccured(id);
            }
        } catch (YuMePluginException e) {
            e.printStackTrace();
        }
    }
}
