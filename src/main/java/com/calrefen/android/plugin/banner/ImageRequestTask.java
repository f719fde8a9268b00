/*
 * Downloads one image on the thread that runs it and reports back through the request's handler.
 * The body is read fully into memory, then tried as an animated GIF and otherwise as any bitmap
 * format. Success sends LOADED with the image object; an exception, including an IOException when
 * neither decoder works, sends FAILED with it.
 */
package com.calrefen.android.plugin.banner;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image request's url and hands the decoded image (an AdImage for a GIF, else a
 * Bitmap) to its handler; a failure goes to the handler as FAILED with the exception.
 */
final class ImageRequestTask implements Runnable
{
    static final int FAILED = 1;
    static final int LOADED = 2;

    private final ImageRequest request;

    ImageRequestTask(ImageRequest request)
    {
        this.request = request;
    }

    @Override
    public void run()
    {
        try
        {
            // The cast holds for http and https urls; another scheme throws ClassCastException,
            // which becomes a FAILED message like any other failure.
            HttpURLConnection connection = (HttpURLConnection)new URL(request.url).openConnection();
            connection.setUseCaches(request.useCache);
            if(request.userAgent != null)
            {
                connection.setRequestProperty("User-Agent", request.userAgent);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try
            {
                byte[] buffer = new byte[8192];
                // Stops at -1, the end of the stream.
                for(int n; (n = in.read(buffer)) > 0; )
                {
                    out.write(buffer, 0, n);
                }
            }
            finally
            {
                in.close();
            }

            byte[] data = out.toByteArray();
            // decode returns null unless the data starts with GIF and gives a movie with a
            // positive duration, so a still GIF falls through to BitmapFactory.
            Object image = AdImage.decode(data);
            if(image == null)
            {
                image = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if(image == null)
            {
                throw new java.io.IOException("Not an image: " + request.url);
            }

            request.handler.obtainMessage(LOADED, image).sendToTarget();
        }
        catch(Exception e)
        {
            request.handler.obtainMessage(FAILED, e).sendToTarget();
        }
    }
}
