/*
 * Backs a list of media items in which each row shows just a title and a preview image. The
 * constructor configures the process-wide image loader with the same cache and thread settings as
 * the new-movies list. getView inflates a fresh row each time and tags its parent view with the
 * item. A click reads the item back from that tag, opens the video screen with id, title and file
 * extras, and sends an analytics video event.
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

public class RaskladushkaAdapter extends BaseAdapter implements View.OnClickListener {

    Context ctx;
    LayoutInflater lInflater;
    ArrayList<MediaItem> objects;

    ImageLoader imageLoader;

    RaskladushkaAdapter(Context context, ArrayList<MediaItem> arrayList) {
        ctx = context;
        objects = arrayList;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cache directory becomes the root of the 20 MB disc cache configured below.
        File cacheDir = StorageUtils.getCacheDirectory(ctx.getApplicationContext());

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(android.R.drawable.ic_media_play)
                .showImageForEmptyUri(android.R.drawable.ic_media_play)
                .build();
        // Memory cache is capped at 2 MB and disc cache at 20 MB; five loader threads run slightly
        // below normal priority.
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
        // Initialises the shared singleton again on each construction, with settings identical to
        // the other list adapter.
        imageLoader.init(config);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws from ArrayList.get.
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItem mi = getMediaItem(position);

        // A new row is inflated for every position and convertView is not reused.
        View view = lInflater.inflate(R.layout.raskladushka_item, parent, false);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(mi.Title);

        ImageView iv = (ImageView)view.findViewById(R.id.ivLogo);
        String imageUrl = "http://cdn.tvchannel.example/uploads/video/preview/"+mi.ImageLocation;

        // Loads asynchronously, showing the play icon while loading or when the URI is empty.
        imageLoader.displayImage(imageUrl, iv);

        // The tag goes on the view with id parent, because onClick reads the item from the clicked
        // view's tag.
        View llMediaItem = view.findViewById(R.id.parent);
        llMediaItem.setTag(mi);
        llMediaItem.setOnClickListener(this);

        return view;
    }

    /**
     * The cast relies on the list holding only MediaItem.
     */
    MediaItem getMediaItem(int position) {
        return ((MediaItem) getItem(position));
    }

    @Override
    public void onClick(View v) {
        // The tag is the MediaItem stored by getView.
        MediaItem mi = (MediaItem) v.getTag();
        Intent i = new Intent(ctx, VideoActivity.class);

        i.putExtra("videoId",mi.Id);
        i.putExtra("videoTitle",mi.Title);
        // Only id, title and file are passed; no videoAge extra is added here.
        i.putExtra("videoPath",mi.File);

        ctx.startActivity(i);

        // The event is filed under "VideoActivity_v" plus the analytics version, with the label
        // "#id: title".
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);
        // MapBuilder.createEvent().build() returns a Map of event fields and values
        // that are set and sent with the hit.
        String category="VideoActivity_v"+Utils.ANALYTICS_VERSION;
        Log.d("tvapp", "GA: VideoActivity: video: #"+mi.Id+": "+mi.Title);
        easyTracker.send(MapBuilder
                        .createEvent(category,     // Event category (required)
                                "video",  // Event action (required)
                                "#"+mi.Id+": "+mi.Title,   // Event label
                                null)            // Event value
                        .build()
        );

    }
}
