/*
 * Binds search results (MediaItem entries) to list rows. Each row shows the title, the duration
 * formatted as clock text and a preview image, on alternating backgrounds. As in the schedule
 * list, the constructor configures the shared ImageLoader singleton, each row is tagged with its
 * item, and the adapter handles row clicks. A click opens VideoActivity with the item's id, title,
 * file and age, and records an analytics event.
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

public class SearchAdapter extends BaseAdapter implements View.OnClickListener {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<MediaItem> objects;
    ImageLoader imageLoader;

    /**
     * items is kept by reference, so the activity can append to the same list and call
     * notifyDataSetChanged without building a new adapter.
     */
    SearchAdapter(Context context, ArrayList<MediaItem> items) {
        ctx = context;
        objects = items;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        File cacheDir = StorageUtils.getCacheDirectory(ctx.getApplicationContext());

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(android.R.drawable.ic_media_play).showImageForEmptyUri(android.R.drawable.ic_media_play).build();
        // Same cache setup as the schedule list: 2 MB in memory, 20 MB on disk, five loader
        // threads. Because the loader is a singleton, both adapters share it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx.getApplicationContext()).memoryCacheExtraOptions(480, 800).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).discCache(new TotalSizeLimitedDiscCache(cacheDir, 20 * 1024 * 1024)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build();
        imageLoader.init(config);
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
        // Positions double as ids, so ids stay valid only while results are only appended, never
        // reordered.
        return position;
    }

    MediaItem getMediaItem(int position) {
        return ((MediaItem) getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItem item = getMediaItem(position);
        // view
        View view = lInflater.inflate(R.layout.media_item, parent, false);
        ((TextView) view.findViewById(R.id.tvMediaItemTitle)).setText(item.Title);
        String durationString = "";
        // Durations are in seconds. At 3600 and above, hours are shown: 3725 gives 3725/3600 = 1
        // hour, (3725%3600)/60 = 125/60 = 2 minutes and 125%60 = 5 seconds, so "01:02:05".
        if (item.Duration >= 3600) {
            // The division is integer division, so Math.floor receives a value that is already
            // truncated.
            int hours = (int) Math.floor(item.Duration / 3600);
            int minutes = (int) Math.floor((item.Duration % 3600) / 60);
            int seconds = (item.Duration % 3600) % 60;
            // %02d sets a minimum width only, so durations of 100 hours or more show three hour
            // digits.
            durationString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } else {
            // Below one hour, minutes stay under 60: 125 seconds gives 2 minutes and 5 seconds, so
            // "02:05".
            int minutes = (int) Math.floor(item.Duration / 60);
            int seconds = item.Duration % 60;
            durationString = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
        ((TextView) view.findViewById(R.id.tvMediaItemDuration)).setText(durationString);
        final ImageView imageView = (ImageView) view.findViewById(R.id.ivMediaItemLogo);
        // The preview path is a fixed base with ImageLocation appended without encoding, the same
        // scheme as the schedule rows.
        String url = "http://cdn.media-portal.example/uploads/video/preview/" + item.ImageLocation;
        imageLoader.displayImage(url, imageView);
        LinearLayout llMediaItem = (LinearLayout) view.findViewById(R.id.llMediaItem);
        // onClick reads the item back from this tag.
        llMediaItem.setTag(item);
        // zebra list
        if (position % 2 != 0) {
            llMediaItem.setBackgroundResource(R.drawable.listview_item_odd);
        } else {
            llMediaItem.setBackgroundResource(R.drawable.listview_item_even);
        }
        llMediaItem.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        Log.d("planeta", "SearchAdapter: onClick()");
        MediaItem item = (MediaItem) view.getTag();
        Intent intent = new Intent(ctx, VideoActivity.class);
        intent.putExtra("videoId", item.Id);
        intent.putExtra("videoTitle", item.Title);
        intent.putExtra("videoPath", item.File);
        // Besides the extras the schedule list sends, the age rating is passed under videoAge.
        intent.putExtra("videoAge", item.Age);
        ctx.startActivity(intent);
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);
        Log.d("planeta", "GA: SearchableActivity: video: #" + item.Id + ": " + item.Title);
        // The category holds the search screen name plus the analytics version. The label
        // identifies the video as "#<id>: <title>".
        easyTracker.send(MapBuilder.createEvent("SearchableActivity_v" + Utils.ANALYTICS_VERSION, "video", "#" + item.Id + ": " + item.Title, null).build());
    }
}
