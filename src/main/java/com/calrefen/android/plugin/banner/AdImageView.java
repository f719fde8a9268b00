/*
 * Shows an image ad either as a plain bitmap through ImageView or, once an AdImage is set, by
 * drawing its Movie itself and redrawing without pause. Each setter clears the other's source, so
 * onDraw picks its path only by whether adImage is null.
 */
package com.calrefen.android.plugin.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * The image ad's view: shows a bitmap, or plays an animated AdImage scaled to the view.
 */
public class AdImageView extends ImageView
{
    private AdImage adImage = null;

    public AdImageView(Context context)
    {
        super(context);

        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setAdImage(AdImage image)
    {
        adImage = image;
        super.setImageBitmap(null);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        adImage = null;
        super.setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(adImage == null)
        {
            super.onDraw(canvas);
            return;
        }

        int width = adImage.movie.width();
        int height = adImage.movie.height();
        // The smaller ratio fits the whole movie: a 300x50 movie in a 600x200 view gives min(2, 4)
        // = 2, so it draws at 600x100, and the translate below centres it at (200 - 100) / 2 = 50
        // px from the top.
        float scale = Math.min(getWidth() / (float)width, getHeight() / (float)height);

        // The frame time is uptime modulo the duration, so the animation loops; decode, the only
        // way to build an AdImage, rejects movies without a positive duration, so this never
        // divides by zero.
        adImage.movie.setTime((int)(SystemClock.uptimeMillis() % adImage.movie.duration()));
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        canvas.scale(scale, scale);
        adImage.movie.draw(canvas, 0, 0);
        canvas.restore();

        // Next frame
        invalidate();
    }
}
