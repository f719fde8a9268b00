package com.calrefen.android.plugin.player;

import com.calrefen.android.plugin.sdk.YuMeImageRegion;

/**
 * Control bar region of an overlay (mirrors YuMeImageRegion).
 */
enum OverlayAlignment {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

    /** Null for YuMeImageRegion.NONE or no region. */
    static OverlayAlignment from(YuMeImageRegion region) {
        if (region == null) {
            return null;
        }
        switch (region) {
            case TOP_LEFT: return TOP_LEFT;
            case TOP_RIGHT: return TOP_RIGHT;
            case BOTTOM_LEFT: return BOTTOM_LEFT;
            case BOTTOM_RIGHT: return BOTTOM_RIGHT;
            default: return null;
        }
    }
}
