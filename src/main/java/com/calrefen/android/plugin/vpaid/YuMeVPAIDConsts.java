package com.calrefen.android.plugin.vpaid;

/**
 * VPAID values shared by the widget and its bridge.
 */
public final class YuMeVPAIDConsts
{
    private YuMeVPAIDConsts()
    {
    }

    // Loading until the ad has been initialised
    public enum State
    {
        Loading, Initialized
    }

    public enum ViewMode
    {
        Normal("normal"), Fullscreen("fullscreen");

        final String jsName;

        ViewMode(String jsName)
        {
            this.jsName = jsName;
        }
    }
}
