package com.calrefen.android.plugin.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an animated GIF through the platform's android.graphics.Movie and renders its frames.
 */
final class GifDecoder {
    /** Frame delay used when the GIF gives no duration. */
    static final int DEFAULT_DELAY_MS = 100;

    private Movie movie;

    void read(InputStream is) throws IOException {
        if (is == null) {
            throw new IOException("No GIF data");
        }
        try {
            this.movie = Movie.decodeStream(is);
        } catch (LinkageError e) {
            // No platform decoder here: the overlay stays a still image.
            throw new IOException("GIF decoding unavailable: " + e);
        } finally {
            is.close();
        }
        if ((this.movie == null) || (this.movie.width() <= 0) || (this.movie.height() <= 0)) {
            throw new IOException("GIF could not be decoded");
        }
    }

    /** Total animation length in ms; 0 for a still image. */
    int getDuration() {
        return (movie != null) ? movie.duration() : 0;
    }

    /** The frame shown at the given time in ms, looping over the animation. */
    Bitmap getFrame(int timeMs) {
        if (movie == null) {
            return null;
        }
        int duration = movie.duration();
        movie.setTime(duration > 0 ? timeMs % duration : 0);
        Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.draw(new Canvas(frame), 0, 0);
        return frame;
    }
}
