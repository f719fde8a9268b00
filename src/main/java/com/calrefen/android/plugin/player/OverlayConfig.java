package com.calrefen.android.plugin.player;

import android.graphics.Color;

/**
 * What an overlay shows and where, copied from the image or timer info the plug-in sent.
 * Percent values of -1 mean unset; sizes in pixels are those of control bar slots.
 */
final class OverlayConfig {
    OverlayKind kind;
    int id;
    String url;
    String contentType;
    boolean clickable;
    boolean isTimer;
    boolean hasExtraView;
    boolean visibleAtStart;
    int widthPercent = -1;
    int heightPercent = -1;
    int xPercent = -1;
    int yPercent = -1;
    int width;
    int height;
    OverlayAlignment region;
    int positionInRegion = -1;
    int textColor = Color.WHITE;
    /** Index in the overlay layout: the z-index the plug-in gave (-1 adds on top). */
    int layerIndex = -1;
}
