/*
 * Backs a list of media items in which each row shows the title, a formatted duration and a
 * preview image, with backgrounds that alternate between rows. The constructor configures the
 * process-wide image loader with memory and disc caches before any row is drawn. getView creates
 * each row and tags its clickable layout with the item. A click reads the item back from that tag,
 * starts the video screen with the item's id, title, file and age as extras, and sends an
 * analytics event.
 */
package ru.fenneren.androidapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class NewMoviesAdapter extends BaseAdapter implements View.OnClickListener {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<MediaItem> objects;

    ImageLoader imageLoader;

    NewMoviesAdapter(Context context, ArrayList<MediaItem> arrayList) {
        ctx = context;
        objects = arrayList;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cache directory becomes the root of the disc cache, which is capped at 20 MB below.
        File cacheDir = StorageUtils.getCacheDirectory(ctx.getApplicationContext());

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(android.R.drawable.ic_media_play)
                .showImageForEmptyUri(android.R.drawable.ic_media_play)
                .build();
        // Memory cache is capped at 2 MB and disc cache at 20 MB; five loader threads run slightly
        // below normal priority so image decoding competes less with the UI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx.getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, 20 * 1024 * 1024))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();
        // Applies the configuration to the shared singleton; the other adapter in the app does the
        // same with identical settings.
        imageLoader.init(config);
    }

    /**
     * The cast relies on the list holding only MediaItem; an out-of-range position throws from
     * ArrayList.get.
     */
    MediaItem getMediaItem(int position) {
        return ((MediaItem) getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItem mi = getMediaItem(position);
        // A new row is inflated on every call and convertView is not reused, so nothing from a
        // previous row's state carries over.
        View view = lInflater.inflate(R.layout.media_item, parent, false);
        ((TextView) view.findViewById(R.id.tvMediaItemTitle)).setText(mi.Title);

        int duration_hr,duration_min,duration_sec;
        String duration_str;
        // Duration is in seconds and the integer division already truncates. For example, 3725
        // gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 5 seconds, so "01:02:05"; 125 takes the
        // else branch and gives "02:05".
        if( mi.Duration >= 3600 ) {
            duration_hr = (int)Math.floor(mi.Duration/3600);
            duration_min = (int)Math.floor((mi.Duration % 3600)/60);
            duration_sec = mi.Duration % 3600 % 60;
            duration_str = String.format("%02d",duration_hr)+":"+String.format("%02d",duration_min)+":"+String.format("%02d",duration_sec);

        }
        else {
            duration_min = (int)Math.floor(mi.Duration/60);
            duration_sec = mi.Duration % 60;
            duration_str = String.format("%02d",duration_min)+":"+String.format("%02d",duration_sec);
        }
        ((TextView) view.findViewById(R.id.tvMediaItemDuration)).setText(duration_str);

        ImageView iv = (ImageView)view.findViewById(R.id.ivMediaItemLogo);
        // The preview URL is the fixed preview path with the item's ImageLocation appended.
        String imageUrl = "http://cdn.tvchannel.example/uploads/video/preview/"+mi.ImageLocation;
        // Loads asynchronously, showing the play icon until the image arrives or when the URI is
        // empty.
        imageLoader.displayImage(imageUrl, iv);

        LinearLayout llMediaItem = (LinearLayout)view.findViewById(R.id.llMediaItem);
        // onClick recovers the item from this tag, so the tag must be set before the listener is
        // attached.
        llMediaItem.setTag(mi);
        // Odd positions get the odd drawable; position 0 counts as even.
        if( position % 2 != 0 ) {
            llMediaItem.setBackgroundResource(R.drawable.listview_item_odd);
        }
        else {
            llMediaItem.setBackgroundResource(R.drawable.listview_item_even);
        }
        llMediaItem.setOnClickListener(this);

        return view;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public void onClick(View v) {
        Log.d("tvapp", "NewMoviesAdapter: onClick()");

        // The tag is the MediaItem stored by getView on the row's LinearLayout.
        MediaItem mi = (MediaItem) v.getTag();
        Intent i = new Intent(ctx, VideoActivity.class);

        i.putExtra("videoId",mi.Id);
        i.putExtra("videoTitle",mi.Title);
        i.putExtra("videoPath",mi.File);
        i.putExtra("videoAge",mi.Age);

        ctx.startActivity(i);

        // The event is filed under the category "MainActivity_v" plus the analytics version, with
        // the label "#id: title".
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);
        // MapBuilder.createEvent().build() returns a Map of event fields and values
        // that are set and sent with the hit.
        String category="MainActivity_v"+Utils.ANALYTICS_VERSION;
        Log.d("tvapp", "GA: MainActivity: video: #"+mi.Id+": "+mi.Title);
        easyTracker.send(MapBuilder
                        .createEvent(category,     // Event category (required)
                                "video",  // Event action (required)
                                "#"+mi.Id+": "+mi.Title,   // Event label
                                null)            // Event value
                        .build()
        );
    }
}
