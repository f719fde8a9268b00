package com.calrefen.android.plugin.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calrefen.android.plugin.sdk.YuMePluginException;

/**
 * Touches on the base asset: a tap reports a click when the asset is clickable, a horizontal
 * fling reports a swipe when it is swipable. Both carry the base asset id, which the plug-in checks
 * against the asset's click and swipe flags.
 */
final class BaseAssetTouchListener implements View.OnTouchListener {
    private final PlayHandler playHandler;
    private final GestureDetector detector;

    BaseAssetTouchListener(Context context, PlayHandler handler) {
        this.playHandler = handler;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (playHandler.isBaseAssetClickable()) {
                    PlayController.reportClick(playHandler.getBaseAssetID());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if ((e1 == null) || !playHandler.isBaseAssetSwipable()) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                try {
                    if (YuMePlayerInterfaceImpl.pluginPlayerInterface != null) {
                        YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_SwipeEventOccured(playHandler.getBaseAssetID());
                    }
                } catch (YuMePluginException ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
