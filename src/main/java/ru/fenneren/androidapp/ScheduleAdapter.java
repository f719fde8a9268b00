/*
 * Binds a list of ScheduleItem entries to list rows. Each row shows the start time cut down to
 * hours and minutes, the title and a preview image, with a highlighted background at the selected
 * position and alternating backgrounds elsewhere. The constructor configures the process-wide
 * ImageLoader singleton with memory and disk caches before any row is drawn. The adapter is also
 * the click listener of every row: each row carries its item as a tag, and a click opens
 * VideoActivity for that item and sends an analytics event.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScheduleAdapter extends BaseAdapter implements View.OnClickListener {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<ScheduleItem> objects;
    ImageLoader imageLoader;
    /**
     * Start strings are parsed in this full timestamp form and shown in the shorter one, so
     * "2014-04-26 18:30:00" becomes "18:30".
     */
    SimpleDateFormat dateFormatterInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat dateFormatterOutput = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Position painted with the selected background; the constructor always overwrites this
     * initial 0.
     */
    int selectedPosition = 0;

    ScheduleAdapter(Context context, ArrayList<ScheduleItem> items, int selected) {
        ctx = context;
        objects = items;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPosition = selected;

        // Directory for the disk cache, resolved from the application context so it does not
        // depend on this adapter's context.
        File cacheDir = StorageUtils.getCacheDirectory(ctx.getApplicationContext());

        imageLoader = ImageLoader.getInstance();
        // The media-play icon stands in for a preview both while it loads and when the URI is
        // empty.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(android.R.drawable.ic_media_play).showImageForEmptyUri(android.R.drawable.ic_media_play).build();
        // The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache 20 MB. Five
        // threads fetch images at priority NORM_PRIORITY - 2, and decoded images are capped at
        // 480x800 in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx.getApplicationContext()).memoryCacheExtraOptions(480, 800).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).discCache(new TotalSizeLimitedDiscCache(cacheDir, 20 * 1024 * 1024)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build();
        // ImageLoader is a singleton, so this configuration applies to every user of the loader in
        // the process, not only to this adapter.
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
        // The id is the position itself, so ids do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched before the try, so an out-of-range position fails here rather than
        // in the parse branch.
        ScheduleItem item = getScheduleItem(position);
        try {
            // If Start does not match the input format, the stack trace is printed and convertView
            // is returned unchanged instead of a new row.
            Date startDate = dateFormatterInput.parse(item.Start);
            // A fresh row is inflated on every call. Passing false leaves attaching it to the
            // list.
            View view = lInflater.inflate(R.layout.schedule_item, parent , false);
            LinearLayout llScheduleItem = (LinearLayout) view.findViewById(R.id.llScheduleItem);
            // if selected
            if (position == selectedPosition) {
                llScheduleItem.setBackgroundResource(R.drawable.listview_item_selected);
            } else {
                // zebra list
                if (position % 2 != 0) {
                    llScheduleItem.setBackgroundResource(R.drawable.listview_item_odd);
                } else {
                    llScheduleItem.setBackgroundResource(R.drawable.listview_item_even);
                }
            }
            ((TextView) view.findViewById(R.id.tvScheduleItemTime)).setText(dateFormatterOutput.format(startDate));
            ((TextView) view.findViewById(R.id.tvScheduleItemTitle)).setText(item.Title);
            ImageView ivScheduleItemLogo = (ImageView) view.findViewById(R.id.ivScheduleItemLogo);
            // The preview URL is a fixed preview path with ImageLocation appended as is, without
            // encoding.
            String url = "http://cdn.media-portal.example/uploads/video/preview/" + item.ImageLocation;
            // Loading runs asynchronously through the configured caches, and the placeholder stays
            // until the image arrives.
            imageLoader.displayImage(url, ivScheduleItemLogo);
            // onClick reads the item back from this tag, so a row without it cannot be handled.
            llScheduleItem.setTag(item);
            llScheduleItem.setOnClickListener(this);
            return view;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    ScheduleItem getScheduleItem(int position) {
        return ((ScheduleItem) getItem(position));
    }

    @Override
    public void onClick(View view) {
        Log.d("planeta", "ScheduleAdapter: onClick()");
        // The tag was set in getView on the row layout, the only view that gets this listener.
        ScheduleItem item = (ScheduleItem) view.getTag();
        Intent intent = new Intent(ctx, VideoActivity.class);
        // The id, title and file path travel under the keys videoId, videoTitle and videoPath.
        // Unlike the search list, no age is passed.
        intent.putExtra("videoId", item.Id);
        intent.putExtra("videoTitle", item.Title);
        intent.putExtra("videoPath", item.File);
        ctx.startActivity(intent);
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);
        Log.d("planeta", "GA: ScheduleActivity: video: #" + item.Id + ": " + item.Title);
        // The event category carries Utils.ANALYTICS_VERSION. The label is "#<id>: <title>", for
        // example "#42: News".
        easyTracker.send(MapBuilder.createEvent("ScheduleActivity_v" + Utils.ANALYTICS_VERSION, "video", "#" + item.Id + ": " + item.Title, null).build());
    }
}
