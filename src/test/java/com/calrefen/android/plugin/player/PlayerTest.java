/*
 * Drives YuMePlayerInterfaceImpl on its own under Robolectric, against a dynamic-proxy plug-in.
 * The proxy answers context, duration, position, resolution and user-agent queries and records
 * every other call in calls as a "Name:[args]" string. Tests build an ad info with five percentage
 * marks, call SetAdInfo, then StartPlay, then VideoStarted for video assets. They assert on the
 * recorded calls and on the views under parent, reaching the player's views through the static
 * YuMePlayerInterfaceImpl.playController and PlayController.boundHandler. positionMs is the one
 * input moved during playback. waitFor idles the main looper and polls calls for reports that
 * arrive later.
 */
package com.calrefen.android.plugin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrefen.android.plugin.sdk.YuMeAdInfo;
import com.calrefen.android.plugin.sdk.YuMeAssetType;
import com.calrefen.android.plugin.sdk.YuMeCallbackStatus;
import com.calrefen.android.plugin.sdk.YuMeControlBarInfo;
import com.calrefen.android.plugin.sdk.YuMeImageInfo;
import com.calrefen.android.plugin.sdk.YuMeImageRegion;
import com.calrefen.android.plugin.sdk.YuMeOrientation;
import com.calrefen.android.plugin.sdk.YuMeOverlayType;
import com.calrefen.android.plugin.sdk.YuMePlaybackStatus;
import com.calrefen.android.plugin.sdk.YuMePluginPlayerInterface;
import com.calrefen.android.plugin.sdk.YuMeSurveyStatus;
import com.calrefen.android.plugin.sdk.YuMeTimelineEvent;
import com.calrefen.android.plugin.sdk.YuMeTimelineEventType;
import com.calrefen.android.plugin.sdk.YuMeTimerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The player alone, reporting to a recording plug-in; the app's own Application is not needed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerTest {
    /** Calls the player made into the plug-in, as "Name:arg,arg". */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read by the proxy's GetCurrentPosition, which may run on another thread than the test's,
     * hence volatile; setting it moves playback forward.
     */
    private volatile int positionMs = 0;
    private Activity activity;
    private FrameLayout parent;
    private YuMePlayerInterfaceImpl player;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        // A fixed 640 by 360 parent, the same size the proxy reports as the video resolution.
        activity.setContentView(parent, new ViewGroup.LayoutParams(640, 360));
        YuMePluginPlayerInterface plugin = (YuMePluginPlayerInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {YuMePluginPlayerInterface.class}, (proxy, m, args) -> {
                    // The prefix is stripped, so YuMePluginPlayer_GetDuration becomes GetDuration
                    // in both the switch and the recorded entries.
                    String name = m.getName().replace("YuMePluginPlayer_", "");
                    switch (name) {
                        case "GetActivityContext": return activity;
                        case "GetApplicationContext": return activity.getApplicationContext();
                        // 4000 ms; with positionMs at 2100 that is 52.5 percent, past the 25 and
                        // 50 percent marks but short of 75.
                        case "GetDuration": return 4000;
                        case "GetCurrentPosition": return positionMs;
                        // The player passes an int array, which is filled with the width at index
                        // 0 and the height at index 1.
                        case "GetVideoResolution":
                            ((int[]) args[0])[0] = 640;
                            ((int[]) args[0])[1] = 360;
                            return YuMeCallbackStatus.OK;
                        case "HandleResizeEvent": return YuMeCallbackStatus.OK;
                        case "IsHAAccelerationSupportedByDevice": return false;
                        case "GetUserAgent": return "test";
                        default:
                            // Any call not answered above is recorded; Arrays.toString gives
                            // entries such as ClickEventOccured:[101], which the asserts match
                            // exactly, and no arguments give the bare name.
                            calls.add(name + (args == null ? "" : ":" + Arrays.toString(args)));
                            return null;
                    }
                });
        player = new YuMePlayerInterfaceImpl(plugin);
        player.setParentView(parent);
    }

    /**
     * The player is expected to report the event id rather than the percentage, so the 50 percent
     * mark with id 3 shows up as TimelineEventOccured:[PLAYBACK_PERCENTAGE, 3].
     */
    private static YuMeTimelineEvent percent(int id, int value) {
        YuMeTimelineEvent e = new YuMeTimelineEvent();
        e.eEventType = YuMeTimelineEventType.PLAYBACK_PERCENTAGE;
        e.eventId = id;
        e.value = value;
        return e;
    }

    private static YuMeAdInfo adInfo(YuMeAssetType type, String url, int duration) {
        YuMeAdInfo info = new YuMeAdInfo();
        info.eBaseAssetType = type;
        info.baseAssetUrl = url;
        // Clicks on the base asset are expected to report this id, as ClickEventOccured:[7].
        info.baseAssetID = 7;
        info.baseAssetDuration = duration;
        info.eBaseAssetOrientation = YuMeOrientation.NONE;
        info.bIsBaseAssetClickable = true;
        // Marks at 0, 25, 50, 75 and 100 percent with ids 1 to 5, held in a resizable ArrayList
        // copy rather than the fixed-size Arrays.asList view.
        info.timelineEventsList = new ArrayList<YuMeTimelineEvent>(Arrays.asList(
                percent(1, 0), percent(2, 25), percent(3, 50), percent(4, 75), percent(5, 100)));
        return info;
    }

    /**
     * Writes a real 40 by 20 PNG to a temp file and returns its file URL, so overlays and image
     * assets get decodable data without a network.
     */
    private String pngFile() throws Exception {
        File f = File.createTempFile("overlay", ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + f.getAbsolutePath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns as soon as any recorded call starts with the prefix, and throws with the whole list
     * once ms has passed. Each round idles the main looper so posted work can run, and holds the
     * list's lock while iterating, as a synchronized list requires.
     */
    private void waitFor(String call, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            synchronized (calls) {
                for (String c : calls) {
                    if (c.startsWith(call)) {
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + call + " in " + calls);
    }

    /**
     * Depth-first: the root first if it has the type, then every descendant, so a layout nested
     * inside a layout is searched too.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * A down at (5,5) and an up 50 ms later at the same point, a short tap.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A video base asset gets its overlays and control bar, its marks and its end. */
    @Test
    public void videoAdShowsOverlaysAndReportsMarksAndEnd() throws Exception {
        YuMeAdInfo info = adInfo(YuMeAssetType.VIDEO, "http://cdn.example/ad.mp4", 4);
        YuMeImageInfo zone = new YuMeImageInfo();
        zone.imageID = 101;
        zone.imageURL = pngFile();
        zone.eType = YuMeOverlayType.ZONE_OVERLAY;
        zone.bIsVisibleAtStart = true;
        zone.bIsClickable = true;
        // All four percents are -1; the test only requires that the overlay is placed with a
        // drawable, whatever size results.
        zone.widthPercent = zone.heightPercent = zone.xPercent = zone.yPercent = -1;
        zone.zIndex = 0;
        YuMeTimerInfo timer = new YuMeTimerInfo();
        timer.timerID = 102;
        timer.eType = YuMeOverlayType.CONTROL_BAR_OVERLAY;
        timer.eRegion = YuMeImageRegion.BOTTOM_LEFT;
        timer.positionInRegion = 1;
        timer.width = timer.height = 60;
        timer.bIsVisibleAtStart = true;
        timer.zIndex = 1;
        info.imagesList = new ArrayList<YuMeImageInfo>(Arrays.asList(zone));
        info.timersList = new ArrayList<YuMeTimerInfo>(Arrays.asList(timer));
        info.timelineEventInterval = 1;
        info.controlBarInfo = new YuMeControlBarInfo();
        info.controlBarInfo.height = 60;
        info.controlBarInfo.elementSpacing = 6;
        info.controlBarInfo.bIsVisibleAtStart = true;

        // The order the tests use for a video: ad info, StartPlay, then VideoStarted with the
        // layout the video sits in, and an idle before any view is checked.
        player.YuMePlayer_SetAdInfo(info, false, false);
        player.YuMePlayer_StartPlay(false);
        RelativeLayout video = new RelativeLayout(activity);
        parent.addView(video, new FrameLayout.LayoutParams(640, 360));
        player.YuMePlayer_VideoStarted(video);
        idle();

        // Static state: the controller's ad layout must sit on parent as its last child, above the
        // video layout added just before.
        FrameLayout adLayout = YuMePlayerInterfaceImpl.playController.adLayout;
        assertEquals(parent, adLayout.getParent());
        assertEquals(adLayout, parent.getChildAt(parent.getChildCount() - 1));
        ImageView overlay = (ImageView) adLayout.findViewById(101);
        assertNotNull("zone overlay placed", overlay);
        assertNotNull(overlay.getDrawable());
        assertTrue(calls.contains("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 1]"));
        assertTrue(calls.contains("SetBaseAssetDuration:[4]"));
        // Also static: the handler bound to the controller owns the overlay handler and its
        // control bar, which must be shown and not hidden.
        ControlBarView bar = PlayController.boundHandler.overlayHandler.controlBar;
        assertTrue(bar.shown && !bar.hidden);

        player.YuMePlayer_ShowCountdown(3, YuMeAssetType.VIDEO);
        // The countdown value 3 must be the text of the first TextView in the bar's base layout.
        assertTrue(find(bar.baseLayout, android.widget.TextView.class).get(0).getText().toString().equals("3"));
        player.YuMePlayer_SetControlBarVisibility(false, false, false);
        // Hiding the control bar makes its fade layout INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, bar.fadeLayout.getVisibility());

        // At 2100 of 4000 ms, or 52.5 percent, the 50 percent mark (id 3) is due, and waitFor
        // gives the player's timing up to three seconds to report it.
        positionMs = 2100;
        waitFor("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 3]", 3000);
        assertTrue(calls.contains("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 2]"));
        assertTrue(calls.contains("TimelineEventOccured:[NONE, 2]"));

        // Tapping the zone overlay reports its image id 101 as a click.
        tap(overlay);
        assertTrue(calls.contains("ClickEventOccured:[101]"));

        // A completed video still reports the 100 percent mark (id 5), and PlaybackFinished must
        // be the last call recorded.
        player.YuMePlayer_VideoCompleted(YuMePlaybackStatus.COMPLETED);
        assertTrue(calls.contains("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 5]"));
        assertEquals("PlaybackFinished:[COMPLETED, false]", calls.get(calls.size() - 1));

        player.YuMePlayer_StopPlay();
        idle();
        // After StopPlay and an idle, the ad layout has no parent.
        assertNull(adLayout.getParent());
    }

    /** Two control bar icons also shown over the asset share one extra layout. */
    @Test
    public void controlBarIconsShareTheExtraLayout() throws Exception {
        YuMeAdInfo info = adInfo(YuMeAssetType.VIDEO, "http://cdn.example/ad.mp4", 4);
        info.imagesList = new ArrayList<YuMeImageInfo>();
        // Icon ids 111 and 112 sit at positions 1 and 2 of the bottom-left region, and each is
        // also flagged to display as a zone overlay.
        for (int i = 1; i <= 2; i++) {
            YuMeImageInfo icon = new YuMeImageInfo();
            icon.imageID = 110 + i;
            icon.imageURL = pngFile();
            icon.eType = YuMeOverlayType.CONTROL_BAR_OVERLAY;
            icon.eRegion = YuMeImageRegion.BOTTOM_LEFT;
            icon.positionInRegion = i;
            icon.width = icon.height = 60;
            icon.bIsVisibleAtStart = icon.bDisplayAlsoAsZoneOverlay = true;
            info.imagesList.add(icon);
        }
        info.controlBarInfo = new YuMeControlBarInfo();
        info.controlBarInfo.height = 60;
        player.YuMePlayer_SetAdInfo(info, false, false);
        player.YuMePlayer_StartPlay(false);
        player.YuMePlayer_VideoStarted(new RelativeLayout(activity));
        idle();
        FrameLayout bar = PlayController.boundHandler.overlayHandler.controlBar.fadeLayout;
        // Two icons give four ImageViews under the fade layout, and hiding one drops the count to
        // two, so each icon adds two views there.
        assertEquals(4, find(bar, ImageView.class).size());

        player.YuMePlayer_HideImage(111);
        assertEquals(2, find(bar, ImageView.class).size());
        player.YuMePlayer_ShowImage(111);
        assertEquals(4, find(bar, ImageView.class).size());
    }

    /** An ad rectangle with no width is not viewable. */
    @Test
    public void zeroWidthAdIsNotViewable() {
        // Only the calculation is used, on a handler built with no controller or view; the ad
        // rectangle has no width, so 0 percent is expected.
        PlayHandler handler = new PlayHandler(null, null, new YuMeAdInfo());
        assertEquals(0, handler.calculateAdViewViewablePercentage(0, 0, 640, 360, 10, 10, 0, 50));
    }

    /** An image base asset is shown for its duration, then ends COMPLETED. */
    @Test
    public void imageAdRunsForItsDuration() throws Exception {
        // An image asset lasting 1, which waitFor gives four seconds to end COMPLETED.
        player.YuMePlayer_SetAdInfo(adInfo(YuMeAssetType.IMAGE, pngFile(), 1), false, true);
        player.YuMePlayer_StartPlay(true);
        idle();
        FrameLayout adLayout = YuMePlayerInterfaceImpl.playController.adLayout;
        // The base image is the only ImageView in the layout, and tapping it reports the base
        // asset id 7.
        assertEquals(1, find(adLayout, ImageView.class).size());
        assertTrue(calls.contains("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 1]"));

        tap(find(adLayout, ImageView.class).get(0));
        assertTrue(calls.contains("ClickEventOccured:[7]"));

        waitFor("PlaybackFinished:[COMPLETED", 4000);
        assertTrue(calls.contains("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 5]"));
    }

    /** The timer shown over an image ad leaves with the overlays at reset. */
    @Test
    public void imageAdTimerGoesAtReset() throws Exception {
        // A timer placed as a zone overlay over an image ad, which shows as exactly one TextView
        // in the ad layout.
        YuMeAdInfo info = adInfo(YuMeAssetType.IMAGE, pngFile(), 5);
        YuMeTimerInfo timer = new YuMeTimerInfo();
        timer.timerID = 104;
        timer.backgroundImgURL = pngFile();
        timer.eType = YuMeOverlayType.ZONE_OVERLAY;
        timer.bIsVisibleAtStart = true;
        info.timersList = new ArrayList<YuMeTimerInfo>(Arrays.asList(timer));
        player.YuMePlayer_SetAdInfo(info, false, true);
        player.YuMePlayer_StartPlay(true);
        idle();
        FrameLayout adLayout = YuMePlayerInterfaceImpl.playController.adLayout;
        assertEquals(1, find(adLayout, android.widget.TextView.class).size());

        // Resetting the overlay handler directly, before StopPlay, must remove that TextView.
        PlayController.boundHandler.overlayHandler.reset();
        assertTrue(find(adLayout, android.widget.TextView.class).isEmpty());
        player.YuMePlayer_StopPlay();
    }

    /** A media error ends the video FAILED; pause and resume are reported once each. */
    @Test
    public void videoErrorEndsFailedAndPauseResumeReport() throws Exception {
        player.YuMePlayer_SetAdInfo(adInfo(YuMeAssetType.VIDEO, "http://cdn.example/ad.mp4", 4), false, false);
        player.YuMePlayer_StartPlay(false);
        player.YuMePlayer_VideoStarted(new RelativeLayout(activity));
        // Two pauses in a row must produce only one PAUSE report; the single resume then reports
        // RESUME.
        player.YuMePlayer_PauseAd();
        player.YuMePlayer_PauseAd();
        player.YuMePlayer_ResumeAd();
        assertEquals(1, Collections.frequency(calls, "PlayerEventOccured:[PAUSE]"));
        assertTrue(calls.contains("PlayerEventOccured:[RESUME]"));

        // A failed end still reports PlaybackFinished last, but without the 100 percent mark (id
        // 5).
        player.YuMePlayer_VideoCompleted(YuMePlaybackStatus.FAILED);
        assertEquals("PlaybackFinished:[FAILED, false]", calls.get(calls.size() - 1));
        assertTrue(!calls.contains("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 5]"));
    }

    /** An MRAID base asset is loaded into a web view and ends when the creative closes it. */
    @Test
    public void mraidAdEndsOnClose() throws Exception {
        YuMeAdInfo info = adInfo(YuMeAssetType.MRAID, "http://ads.example/creative.html", 0);
        // Rich media content is set, and the data loaded into the web view is expected to include
        // mraid.js.
        info.baseAssetRichMediaContent = "<div>ad</div>";
        player.YuMePlayer_SetAdInfo(info, false, true);
        player.YuMePlayer_StartPlay(true);
        idle();
        WebView web = find(YuMePlayerInterfaceImpl.playController.adLayout, WebView.class).get(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("mraid.js"));
        // The test calls the web view client itself, since Robolectric's web view loads no page;
        // page finished is expected to report the first mark.
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "http://ads.example/creative.html");
        assertTrue(calls.contains("TimelineEventOccured:[PLAYBACK_PERCENTAGE, 1]"));

        // An mraid open URL with a percent-encoded target counts as a click on base asset 7 and
        // starts an activity for the decoded URL.
        client.shouldOverrideUrlLoading(web, "mraid://open?url=http%3A%2F%2Fshop.example%2F");
        assertTrue(calls.contains("ClickEventOccured:[7]"));
        assertEquals("http://shop.example/", shadowOf(activity).getNextStartedActivity().getData().toString());

        // An mraid close ends the ad COMPLETED, and PlaybackFinished is the last call.
        client.shouldOverrideUrlLoading(web, "mraid://close");
        assertEquals("PlaybackFinished:[COMPLETED, false]", calls.get(calls.size() - 1));
    }

    /** The survey page reports through its JS interface and is taken off when complete. */
    @Test
    public void surveyReportsStatusAndCloses() throws Exception {
        player.YuMePlayer_ShowSurvey("http://survey.example/s");
        WebView web = find(parent, WebView.class).get(0);
        // The page's JS interface is fetched under PlayController.SURVEY_JS_NAME and called
        // directly, as the page would call it.
        SurveyHandler js = (SurveyHandler) shadowOf(web).getJavascriptInterface(PlayController.SURVEY_JS_NAME);
        js.setSurveyStatus("SURVEY_SHOWN");
        js.setSurveyStatus("SURVEY_COMPLETE");
        idle();
        // The two status reports are the only calls that reach the plug-in in this test.
        assertEquals(Arrays.asList("SetSurveyStatus:[SURVEY_SHOWN]", "SetSurveyStatus:[SURVEY_COMPLETE]"), calls);
        assertTrue(find(parent, WebView.class).isEmpty());
        assertTrue(!YuMePlayerInterfaceImpl.playController.surveyShowing);
    }

    /** A calendar action asks first; OK hands the event file to the calendar. */
    @Test
    public void calendarActionAsksBeforeActing() throws Exception {
        YuMeAdInfo info = adInfo(YuMeAssetType.IMAGE, pngFile(), 5);
        YuMeImageInfo zone = new YuMeImageInfo();
        zone.imageID = 103;
        zone.imageURL = pngFile();
        zone.eType = YuMeOverlayType.ZONE_OVERLAY;
        info.imagesList = new ArrayList<YuMeImageInfo>(Arrays.asList(zone));
        player.YuMePlayer_SetAdInfo(info, false, true);
        player.YuMePlayer_StartPlay(true);
        idle();
        // Calendar support is expected to be reported while an image ad plays in the activity.
        assertTrue(player.YuMePlayer_IsCalendarOperationsSupported());

        // No activity may start until the dialog's positive button is clicked; then a
        // text/calendar intent carries the event URL.
        player.YuMePlayer_AddEventToCalendar("http://ads.example/event.ics");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/calendar", intent.getType());
        assertEquals("http://ads.example/event.ics", intent.getDataString());
        player.YuMePlayer_StopPlay();
    }
}
