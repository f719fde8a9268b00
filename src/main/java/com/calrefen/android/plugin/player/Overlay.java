package com.calrefen.android.plugin.player;

import android.widget.ImageView;

import com.calrefen.android.plugin.sdk.YuMeImageInfo;
import com.calrefen.android.plugin.sdk.YuMeOverlayInfo;
import com.calrefen.android.plugin.sdk.YuMeTimerInfo;

/**
 * One image or timer overlay: its configuration, its views (the base view and, for control bar
 * items also shown over the asset, an extra view), and its load and display state.
 */
final class Overlay {
    boolean showRequested;
    boolean hideRequested;
    boolean visible = true;
    /** The image came from a local file. */
    boolean cached;
    /** The downloaded bytes, kept for GIF decoding. */
    byte[] imageData;

    private OverlayConfig config;
    private ImageView view;
    private ImageView extraView;
    private boolean loaded;
    private boolean displayed;
    private int width;
    private int height;

    void init(YuMeImageInfo info, OverlayKind kind) {
        OverlayConfig c = newConfig(info, kind);
        c.id = info.imageID;
        c.url = info.imageURL;
        c.clickable = info.bIsClickable;
        c.hasExtraView = info.bDisplayAlsoAsZoneOverlay;
        this.config = c;
    }

    void init(YuMeTimerInfo info, OverlayKind kind) {
        OverlayConfig c = newConfig(info, kind);
        c.id = info.timerID;
        c.url = info.backgroundImgURL;
        c.isTimer = true;
        c.textColor = info.textColor;
        this.config = c;
    }

    /** The configuration both kinds of overlay share: content type, visibility, size and place. */
    private static OverlayConfig newConfig(YuMeOverlayInfo info, OverlayKind kind) {
        OverlayConfig c = new OverlayConfig();
        c.kind = kind;
        c.contentType = info.mimeType;
        c.visibleAtStart = info.bIsVisibleAtStart;
        c.widthPercent = info.widthPercent;
        c.heightPercent = info.heightPercent;
        c.xPercent = info.xPercent;
        c.yPercent = info.yPercent;
        c.width = info.width;
        c.height = info.height;
        c.region = OverlayAlignment.from(info.eRegion);
        c.positionInRegion = info.positionInRegion;
        c.layerIndex = info.zIndex;
        return c;
    }

    OverlayConfig getConfig() {
        return config;
    }

    ImageView getView() {
        return view;
    }

    void setView(ImageView view) {
        this.view = view;
    }

    ImageView getExtraView() {
        return extraView;
    }

    void setExtraView(ImageView extraView) {
        this.extraView = extraView;
    }

    boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    boolean isDisplayed() {
        return displayed;
    }

    void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }
}
