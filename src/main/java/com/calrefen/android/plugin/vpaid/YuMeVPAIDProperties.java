/*
 * Holds the VPAID unit's last reported values. The package-private fields are written by
 * YuMeVPAIDBridgeHandler.handleEvent, while the public getters expose them to callbacks.
 */
package com.calrefen.android.plugin.vpaid;

/**
 * The VPAID unit's properties as last reported with its events.
 */
public class YuMeVPAIDProperties
{
    String adErrorMsg = "";
    boolean adSkipState = false;
    /**
     * Stays at 1 until an event carries a non-empty volume parameter.
     */
    double adVolume = 1;
    boolean adExpanded = false;

    public String getAdErrorMsg()
    {
        return adErrorMsg;
    }

    public boolean getAdSkipState()
    {
        return adSkipState;
    }

    public double getAdVolume()
    {
        return adVolume;
    }

    public boolean getAdExpanded()
    {
        return adExpanded;
    }
}
