package ru.fenneren.androidapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The live stream's controls, shown over the anchor view: the channel and the programme on air
 * (read from today's schedule while the timers run), play/pause (a pause shows the pauseroll),
 * share, the current programme, and the channel's schedule and library when its flags offer them.
 */
public class StreamControllerView extends FrameLayout {

	public interface MediaPlayerControl {
		int getBufferPercentage();
		boolean isPlaying();
		void pause();
		void start();
		void showPauseroll();
		void share();
		void openCurrentProgram();
		MediaPlayerStatus getStatus();
	}

	static final int DEFAULT_TIMEOUT = 3000;
	static final int PROGRAM_REFRESH_INTERVAL = 60000;

	public int curMovieId = 0;
	public String curMovieTitle = "";
	public String curMoviePath = "";
	public int curMovieAge = 16;

	Context context;
	ConfigItem channel;
	MediaPlayerControl player;
	FrameLayout anchor;
	boolean showing = false;
	boolean timersStarted = false;
	Handler handler = new Handler();

	TextView tvChannelTitle;
	TextView tvVideoTitle;
	ProgressBar pbBuffer;
	ImageButton btnPause;
	ImageButton btnProgram;
	ImageButton btnShare;
	ImageButton btnSchedule;
	ImageButton btnMedia;

	final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	final Runnable programRunnable = new Runnable() {
		@Override
		public void run() {
			new ProgramLoaderTask().execute();
			handler.postDelayed(this, PROGRAM_REFRESH_INTERVAL);
		}
	};

	public StreamControllerView(Context context, ConfigItem channel) {
		super(context);
		this.context = context;
		this.channel = channel;

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(0xCC000000);
		addView(ll);

		tvChannelTitle = addText(ll);
		tvVideoTitle = addText(ll);
		pbBuffer = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		ll.addView(pbBuffer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		ll.addView(buttons);

		btnPause = addButton(buttons, android.R.drawable.ic_media_pause, new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				if (showing)
					show(DEFAULT_TIMEOUT);
			}
		});
		btnShare = addButton(buttons, android.R.drawable.ic_menu_share, new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.share();
			}
		});
		btnProgram = addButton(buttons, android.R.drawable.ic_menu_info_details, new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.openCurrentProgram();
			}
		});
		btnProgram.setEnabled(false);
		if (channel.showSchedule) {
			btnSchedule = addButton(buttons, android.R.drawable.ic_menu_agenda, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StreamControllerView.this.context, ScheduleActivity.class);
					intent.putExtra("channelId", StreamControllerView.this.channel.id);
					intent.putExtra("name", StreamControllerView.this.channel.name);
					StreamControllerView.this.context.startActivity(intent);
				}
			});
		}
		if (channel.showMedia) {
			btnMedia = addButton(buttons, android.R.drawable.ic_menu_gallery, new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfigItem c = StreamControllerView.this.channel;
					Intent intent = new Intent(StreamControllerView.this.context, MediaActivity.class);
					intent.putExtra("channelId", c.id);
					intent.putExtra("name", c.name);
					intent.putExtra("description", c.description);
					intent.putExtra("imageUrl", c.imageUrl);
					intent.putExtra("streamUrl", c.streamUrl);
					intent.putParcelableArrayListExtra("prerolls", c.prerolls);
					intent.putParcelableArrayListExtra("pauserolls", c.pauserolls);
					intent.putExtra("showSchedule", c.showSchedule);
					intent.putExtra("showMedia", c.showMedia);
					intent.putExtra("isRadio", c.isRadio);
					intent.putExtra("showMediaByDefault", c.showMediaByDefault);
					StreamControllerView.this.context.startActivity(intent);
				}
			});
		}
	}

	TextView addText(LinearLayout parent) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setSingleLine(true);
		parent.addView(tv);
		return tv;
	}

	ImageButton addButton(LinearLayout parent, int icon, OnClickListener listener) {
		ImageButton b = new ImageButton(context);
		b.setImageResource(icon);
		b.setOnClickListener(listener);
		parent.addView(b);
		return b;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	public void setAnchorView(FrameLayout view) {
		if (anchor != null)
			anchor.removeView(this);
		anchor = view;
		showing = false;
	}

	public void setChannelTitle(String title) {
		tvChannelTitle.setText(title);
	}

	public void setVideoTitle(String title) {
		tvVideoTitle.setText(title);
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the controls for timeout ms; 0 keeps them until hide(). */
	public void show(int timeout) {
		if (anchor == null || player == null)
			return;
		if (!showing) {
			anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			showing = true;
		}
		updatePausePlay();
		pbBuffer.setProgress(player.getBufferPercentage());
		handler.removeCallbacks(hideRunnable);
		if (timeout != 0)
			handler.postDelayed(hideRunnable, timeout);
	}

	public void hide() {
		if (anchor == null)
			return;
		handler.removeCallbacks(hideRunnable);
		anchor.removeView(this);
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	/** Starts reading the programme on air now and every minute after. */
	public void startTimers() {
		stopTimers();
		timersStarted = true;
		handler.post(programRunnable);
	}

	public void stopTimers() {
		timersStarted = false;
		handler.removeCallbacks(programRunnable);
	}

	void updatePausePlay() {
		btnPause.setImageResource(player.getStatus() == MediaPlayerStatus.STARTED ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	void doPauseResume() {
		if (player.isPlaying()) {
			player.pause();
			player.showPauseroll();
		} else {
			player.start();
		}
		updatePausePlay();
	}

	/** Reads today's schedule of the channel and takes the item whose time span holds the server's current time. */
	class ProgramLoaderTask extends AsyncTask<Void, Void, Element> {
		@Override
		protected Element doInBackground(Void... params) {
			try {
				URL url = new URL("http://api.tvchannel.example/android/program/today.xml?channel_id=" + channel.id);
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date now = df.parse(((Element) doc.getElementsByTagName("schedule").item(0)).getAttribute("cur_date"));
				NodeList items = doc.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Element e = (Element) items.item(i);
					if (!now.before(df.parse(e.getAttribute("start"))) && now.before(df.parse(e.getAttribute("end"))))
						return e;
				}
			} catch (Exception e) {
				Log.d("tvapp", "StreamControllerView: programme not loaded: " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Element e) {
			if (e == null || !timersStarted)
				return;
			curMovieId = Integer.parseInt(e.getAttribute("id"));
			curMovieTitle = e.getAttribute("title");
			curMoviePath = e.getAttribute("file");
			curMovieAge = (e.getAttribute("age").length() != 0) ? Integer.parseInt(e.getAttribute("age")) : 16;
			setVideoTitle(curMovieTitle);
			btnProgram.setEnabled(true);
		}
	}
}
