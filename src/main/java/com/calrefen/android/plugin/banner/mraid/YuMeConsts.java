package com.calrefen.android.plugin.banner.mraid;

/**
 * MRAID values shared by the widget and its bridge. Each has its name in the MRAID script.
 */
public final class YuMeConsts
{
    private YuMeConsts()
    {
    }

    public enum State
    {
        Loading("loading"), Default("default"), Expanded("expanded"), Resized("resized");

        final String jsName;

        State(String jsName)
        {
            this.jsName = jsName;
        }
    }

    public enum PlacementType
    {
        Inline("inline"), Interstitial("interstitial");

        final String jsName;

        PlacementType(String jsName)
        {
            this.jsName = jsName;
        }
    }

    public enum Feature
    {
        SMS("sms"), Tel("tel"), Calendar("calendar"), StorePicture("storePicture"), InlineVideo("inlineVideo");

        final String jsName;

        Feature(String jsName)
        {
            this.jsName = jsName;
        }
    }

    public enum ForceOrientation
    {
        Portrait, Landscape, None
    }

    // The resize close area is always placed top right
    public enum CustomClosePosition
    {
        TopRight
    }
}
