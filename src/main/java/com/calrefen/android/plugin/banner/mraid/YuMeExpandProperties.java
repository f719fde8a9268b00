/*
 * Holds the size and custom-close flag of an MRAID expand request as plain mutable fields; a new
 * instance starts at zero width and height with custom close off, and the setters store any value
 * without checks.
 */
package com.calrefen.android.plugin.banner.mraid;

/**
 * MRAID expand properties. Sizes are in pixels.
 */
public class YuMeExpandProperties
{
    private int width = 0;
    private int height = 0;
    private boolean customClose = false;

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

    public boolean useCustomClose()
    {
        return customClose;
    }

    public void setUseCustomClose(boolean customClose)
    {
        this.customClose = customClose;
    }
}
