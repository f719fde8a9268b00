/*
 * Turns a list of MediaItem into list rows showing a title, a formatted duration, a preview image
 * and alternating backgrounds, and opens VideoActivity when a row is tapped. The constructor keeps
 * the list it is given and configures the shared ImageLoader singleton with memory and disk
 * caches. getView builds each row and tags its layout with the row's MediaItem; onClick reads that
 * tag back to fill the video intent and record an analytics event.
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

public class MediaAdapter extends BaseAdapter implements View.OnClickListener {

	Context ctx;
	LayoutInflater lInflater;
	/**
	 * The same list object the caller passes in, not a copy, so changes the caller makes show
	 * after notifyDataSetChanged.
	 */
	ArrayList<MediaItem> objects;
	
	ImageLoader imageLoader;
	
	MediaAdapter(Context context, ArrayList<MediaItem> movies) {
		ctx = context;
		objects = movies;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		File cacheDir = StorageUtils.getCacheDirectory(ctx.getApplicationContext());
        // ImageLoader is a process-wide singleton; every new adapter passes it the configuration
        // below.
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(android.R.drawable.ic_media_play)
                .showImageForEmptyUri(android.R.drawable.ic_media_play)
                .build();

        // Images are decoded at most 480x800 in memory, with a 2 MB frequency-limited memory
        // cache, a 20 MB disk cache, and five loading threads below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx.getApplicationContext())
        	.memoryCacheExtraOptions(480, 800)
            .threadPoolSize(5)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
            .discCache(new TotalSizeLimitedDiscCache(cacheDir, 20 * 1024 * 1024))
            .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
            .defaultDisplayImageOptions(defaultOptions)
            .build();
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
		// The position doubles as the id, so ids follow list order and not MediaItem.Id.
		return position;
	}
	
	MediaItem getMediaItem(int position) {
		return ((MediaItem) getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaItem item = getMediaItem(position);

		// A new row is inflated on every call and convertView is not used, so no state carries
		// over from a previous row.
		View view = lInflater.inflate(R.layout.media_item, parent, false);
		
		TextView tvItemTitle = (TextView) view.findViewById(R.id.tvMediaItemTitle);
		tvItemTitle.setText(item.Title);
		
		TextView tvItemDuration = (TextView) view.findViewById(R.id.tvMediaItemDuration);
		
		String duration;
		// Durations are in seconds. 3725 gives 01:02:05 and 125 gives 02:05; Math.floor has no
		// effect because int division already truncates.
		if(item.Duration >= 3600) {
			int hours = (int) Math.floor(item.Duration / 3600);
			int minutes = (int) Math.floor((item.Duration % 3600) / 60);
			int seconds = (item.Duration % 3600) % 60;
			duration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
		}
		else {
			int minutes = (int) Math.floor(item.Duration / 60);
			int seconds = item.Duration % 60;
			duration = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
		}
		
		tvItemDuration.setText(duration);
		
		ImageView ivItemLogo = (ImageView) view.findViewById(R.id.ivMediaItemLogo);
		
		// The item's ImageLocation is appended to a fixed preview base path; a row shows the play
		// icon while its image loads or when the URL is empty.
		String logoImageUrl = "http://cdn.streamhost.example/uploads/video/preview/" + item.ImageLocation; 
				
		imageLoader.displayImage(logoImageUrl, ivItemLogo);
		
		LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llMediaItem);
		// onClick reads the MediaItem back from this tag, so this view is the one given the click
		// listener.
		llItem.setTag(item);
		
		// Rows alternate by position: odd positions get the odd background, even ones the even
		// background.
		if(position % 2 != 0) {
			llItem.setBackgroundResource(R.drawable.listview_item_odd);
		}
		else {
			llItem.setBackgroundResource(R.drawable.listview_item_even);
		}
		
		llItem.setOnClickListener(this);	
		
		return view;
	}
	
	@Override
	public void onClick(final View v) {
		Log.d("planeta", "MediaAdapter: onClick()");
		
		MediaItem mi = (MediaItem) v.getTag();
		
		Intent intent = new Intent(ctx, VideoActivity.class);
		// VideoActivity receives the id, title, file path and age; the preview and duration are
		// not passed.
		intent.putExtra("videoId", mi.Id);
		intent.putExtra("videoTitle", mi.Title);
		intent.putExtra("videoPath", mi.File);
		intent.putExtra("videoAge", mi.Age);
        ctx.startActivity(intent);
        
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		Log.d("planeta", "GA: MediaActivity: video: #" + mi.Id + ": " + mi.Title);
        easyTracker.send(MapBuilder.createEvent(
        		"MediaActivity_v" + Utils.ANALYTICS_VERSION, 
	        	"video", 
	        	"#" + mi.Id + ": " + mi.Title, 
	        	null).build()
        );  
	}
}
