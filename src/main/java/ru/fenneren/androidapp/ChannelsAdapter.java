/*
 * Feeds the main screen's channel grid from a list of channels, building each cell in code with a
 * logo loaded by the shared image loader and the channel name below. Each cell carries its channel
 * in its tag, and the adapter itself is the click listener for every cell. onClick reads the
 * channel back from the tag, starts the chosen screen with the channel's intent and sends an
 * analytics event.
 */
package ru.fenneren.androidapp;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The channel grid of the main screen: each cell shows the channel's logo and name. A click opens
 * the channel's media library when it is shown by default, else its live stream.
 */
public class ChannelsAdapter extends BaseAdapter implements View.OnClickListener {
	Context ctx;
	ArrayList<ConfigItem> objects;
	ImageLoader imageLoader;

	ChannelsAdapter(Context context, ArrayList<ConfigItem> channels) {
		ctx = context;
		objects = channels;
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(android.R.drawable.ic_media_play).showImageForEmptyUri(android.R.drawable.ic_media_play).build();
		// Configures the process-wide image loader with in-memory and disk caching and a
		// placeholder for loading and for empty URLs; every adapter that is built repeats this.
		imageLoader.init(new ImageLoaderConfiguration.Builder(ctx.getApplicationContext()).defaultDisplayImageOptions(options).build());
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConfigItem channel = (ConfigItem) getItem(position);

		// A new cell is built on every call; convertView is not reused.
		LinearLayout view = new LinearLayout(ctx);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView ivLogo = new ImageView(ctx);
		view.addView(ivLogo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageLoader.displayImage(channel.imageUrl, ivLogo);

		TextView tvName = new TextView(ctx);
		tvName.setGravity(Gravity.CENTER);
		tvName.setText(channel.name);
		view.addView(tvName);

		view.setTag(channel);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		ConfigItem channel = (ConfigItem) v.getTag();
		Log.d("tvapp", "ChannelsAdapter: onClick(): #" + channel.id + ": " + channel.name);

		ctx.startActivity(channel.intent(ctx, channel.showMediaByDefault ? MediaActivity.class : StreamActivity.class));

		String action = channel.showMediaByDefault ? "media" : "stream";
		Log.d("tvapp", "GA: MainActivity: " + action + ": #" + channel.id + ": " + channel.name);
		// For channel 5 named News with showMediaByDefault false, the event has action stream and
		// label "#5: News".
		EasyTracker.getInstance(ctx).send(MapBuilder.createEvent("MainActivity_v" + Utils.ANALYTICS_VERSION, action,
				"#" + channel.id + ": " + channel.name, null).build());
	}
}
