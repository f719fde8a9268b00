/*
 * Holds the two MRAID orientation settings as mutable fields, starting with orientation changes
 * allowed and no forced orientation.
 */
package com.calrefen.android.plugin.banner.mraid;

/**
 * MRAID orientation properties.
 */
public class YuMeOrientationProperties
{
    private boolean allowOrientationChange = true;
    private YuMeConsts.ForceOrientation forceOrientation = YuMeConsts.ForceOrientation.None;

    public boolean getAllowOrientationChange()
    {
        return allowOrientationChange;
    }

    public void setAllowOrientationChange(boolean allowOrientationChange)
    {
        this.allowOrientationChange = allowOrientationChange;
    }

    public YuMeConsts.ForceOrientation getForceOrientation()
    {
        return forceOrientation;
    }

    /**
     * Stores the value as given, null included; nothing here falls back to None.
     */
    public void setForceOrientation(YuMeConsts.ForceOrientation forceOrientation)
    {
        this.forceOrientation = forceOrientation;
    }
}
