/*
 * Holds the size, offset and close-area position of an MRAID resize request as mutable fields, all
 * zero at first with the close area top right; the setters store values unchecked.
 */
package com.calrefen.android.plugin.banner.mraid;

/**
 * MRAID resize properties. Size and offset (from the ad's default position) are in pixels.
 */
public class YuMeResizeProperties
{
    private int width = 0;
    private int height = 0;
    /**
     * Offsets may be any int, negative included; nothing here keeps the resized area on screen.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * TopRight is the only constant of its enum, so apart from null no other value can be set.
     */
    private YuMeConsts.CustomClosePosition customClosePosition = YuMeConsts.CustomClosePosition.TopRight;

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetX(int offsetX)
    {
        this.offsetX = offsetX;
    }

    public int getOffsetY()
    {
        return offsetY;
    }

    public void setOffsetY(int offsetY)
    {
        this.offsetY = offsetY;
    }

    public YuMeConsts.CustomClosePosition getCustomClosePosition()
    {
        return customClosePosition;
    }

    public void setCustomClosePosition(YuMeConsts.CustomClosePosition customClosePosition)
    {
        this.customClosePosition = customClosePosition;
    }
}
