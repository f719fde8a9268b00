package com.calrefen.android.plugin.banner;

import android.graphics.Movie;

/**
 * An animated (GIF) ad image.
 */
final class AdImage
{
    final Movie movie;

    private AdImage(Movie movie)
    {
        this.movie = movie;
    }

    /*
     * Decodes GIF data, or returns null for any other data.
     */
    static AdImage decode(byte[] data)
    {
        if(data.length < 4 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
        {
            return null;
        }

        Movie movie = Movie.decodeByteArray(data, 0, data.length);

        return movie != null && movie.duration() > 0 ? new AdImage(movie) : null;
    }
}
