/*
 * Builds and manages the control bar inside the ad layout. init must run first: until it succeeds,
 * and after release, the layout fields are null and every other method returns without doing
 * anything. show makes the bar visible and marks it shown, while fade and setVisible later switch
 * it between visible and invisible. updateLayout keeps the bar as wide as the player, and overlays
 * and the timer layout are added as children of baseLayout.
 */
package com.calrefen.android.plugin.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrefen.android.plugin.sdk.YuMeControlBarInfo;

/**
 * The control bar: a strip along the bottom of the ad layout, as wide as the player and one
 * button high. Control bar overlays and the timer text are placed in baseLayout; fadeLayout
 * wraps it (and the extra overlay layout) and is what is shown, hidden and faded.
 */
final class ControlBarView {
    private static final int FADE_MS = 300;
    /**
     * Black at alpha 128 of 255, about half transparent.
     */
    private static final int BACKGROUND = Color.argb(128, 0, 0, 0);

    private final PlayController playController;
    private final YuMeControlBarInfo info;

    RelativeLayout baseLayout;
    FrameLayout fadeLayout;
    int spacing;
    int buttonSize;
    /**
     * Set only by show and cleared only by release; it records that the bar has been shown at
     * least once since init.
     */
    boolean shown;
    /**
     * Follows the visibility set by show, fade and setVisible; true from construction until show.
     */
    boolean hidden = true;

    ControlBarView(PlayController playController, YuMeControlBarInfo info) {
        this.playController = playController;
        this.info = info;
    }

    /** Builds the layouts into the ad layout, still hidden; false without a place to put them. */
    boolean init() {
        Context context = PlayController.getContext();
        FrameLayout adLayout = playController.adLayout;
        // A bar height of zero or less would give no button size, so init returns false and the
        // bar stays unbuilt.
        if ((context == null) || (adLayout == null) || (info == null) || (info.height <= 0)) {
            return false;
        }
        this.buttonSize = info.height;
        this.spacing = info.elementSpacing;

        this.fadeLayout = new FrameLayout(context);
        this.baseLayout = new RelativeLayout(context);
        this.baseLayout.setBackgroundColor(BACKGROUND);
        // The inner layout takes the player width, while the wrapper spans the ad layout; both are
        // one button high.
        this.baseLayout.setLayoutParams(new FrameLayout.LayoutParams(playController.getPlayerWidth(), buttonSize));
        this.fadeLayout.addView(baseLayout);
        // Kept GONE, taking no space, until show is called.
        this.fadeLayout.setVisibility(View.GONE);
        // Gravity.BOTTOM pins the strip to the bottom edge of the ad layout.
        adLayout.addView(fadeLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, buttonSize, Gravity.BOTTOM));
        return true;
    }

    /** Follows the player size. */
    void updateLayout() {
        if (baseLayout == null) {
            return;
        }
        // Changes the existing params in place, which keeps the FrameLayout-specific ones set in
        // init.
        ViewGroup.LayoutParams params = baseLayout.getLayoutParams();
        params.width = playController.getPlayerWidth();
        params.height = buttonSize;
        baseLayout.setLayoutParams(params);
    }

    void show() {
        if (fadeLayout == null) {
            return;
        }
        fadeLayout.setVisibility(View.VISIBLE);
        // Moves the bar above the ad layout's other children so it is not covered by them.
        fadeLayout.bringToFront();
        shown = true;
        hidden = false;
    }

    /** Fades the bar in or out. */
    void fade(boolean visible) {
        if (fadeLayout == null) {
            return;
        }
        // Only alpha is animated; the visibility and the hidden flag change at once through
        // setVisible below.
        AlphaAnimation animation = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_MS);
        fadeLayout.startAnimation(animation);
        setVisible(visible);
    }

    void setVisible(boolean visible) {
        if (fadeLayout == null) {
            return;
        }
        // INVISIBLE, unlike GONE in init, keeps the bar's space in the layout.
        fadeLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        hidden = !visible;
    }

    void addTimerLayout(RelativeLayout timerLayout) {
        if (baseLayout != null) {
            baseLayout.addView(timerLayout);
        }
    }

    void addOverlay(Overlay overlay) {
        ImageView view = overlay.getView();
        // Skips a view that is already a child of the bar, so the same overlay is never added
        // twice.
        if ((baseLayout == null) || (view == null) || (view.getParent() == baseLayout)) {
            return;
        }
        // An Android view can have only one parent, and adding one that still has a parent throws,
        // so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        baseLayout.addView(view);
    }

    void removeOverlay(Overlay overlay) {
        ImageView view = overlay.getView();
        if ((baseLayout != null) && (view != null)) {
            baseLayout.removeView(view);
        }
    }

    void release() {
        // The wrapper's animation is cleared and it is taken out of the ad layout; the fields are
        // nulled below so later calls do nothing until init runs again.
        if ((fadeLayout != null) && (fadeLayout.getParent() instanceof ViewGroup)) {
            fadeLayout.clearAnimation();
            ((ViewGroup) fadeLayout.getParent()).removeView(fadeLayout);
        }
        if (baseLayout != null) {
            baseLayout.removeAllViews();
        }
        fadeLayout = null;
        baseLayout = null;
        shown = false;
        hidden = true;
    }
}
