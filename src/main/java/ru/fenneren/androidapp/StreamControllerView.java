/*
 * Builds the live stream's control panel on the shared base: two text lines, a buffer bar and a
 * row of buttons whose schedule and library entries exist only when the channel's flags ask for
 * them. While the timers run, a handler loop fetches the channel's schedule for today off the main
 * thread every minute. When an item covers the server's current time, its id, title, file and age
 * are stored, the title is shown and the programme button is enabled. The buttons call back into
 * the player, or start the schedule or library screen for this channel.
 */
package ru.fenneren.androidapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
public class StreamControllerView extends ControllerView<StreamControllerView.MediaPlayerControl> {

	public interface MediaPlayerControl extends ControllerView.Player {
		void openCurrentProgram();
	}

	static final int PROGRAM_REFRESH_INTERVAL = 60000;

	/**
	 * Defaults until the first programme loads; the age falls back to 16 both here and when an
	 * item has no age.
	 */
	public int curMovieId = 0;
	public String curMovieTitle = "";
	public String curMoviePath = "";
	public int curMovieAge = 16;

	ConfigItem channel;
	boolean timersStarted = false;

	TextView tvChannelTitle;
	TextView tvVideoTitle;
	ProgressBar pbBuffer;
	ImageButton btnProgram;
	ImageButton btnShare;
	ImageButton btnSchedule;
	ImageButton btnMedia;

	/**
	 * Each run starts one fetch and schedules the next a minute later, so the chain lasts until
	 * stopTimers removes it.
	 */
	final Runnable programRunnable = new Runnable() {
		@Override
		public void run() {
			new ProgramLoaderTask().execute();
			handler.postDelayed(this, PROGRAM_REFRESH_INTERVAL);
		}
	};

	public StreamControllerView(Context context, ConfigItem channel) {
		super(context);
		this.channel = channel;

		tvChannelTitle = addText(panel);
		tvVideoTitle = addText(panel);
		pbBuffer = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		panel.addView(pbBuffer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = addButtonRow();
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
		// Stays disabled until a programme has been found, since there is nothing to open before
		// then.
		btnProgram.setEnabled(false);
		// btnSchedule and btnMedia stay null for channels without these flags.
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
					Context ctx = StreamControllerView.this.context;
					ctx.startActivity(StreamControllerView.this.channel.intent(ctx, MediaActivity.class));
				}
			});
		}
	}

	public void setChannelTitle(String title) {
		tvChannelTitle.setText(title);
	}

	public void setVideoTitle(String title) {
		tvVideoTitle.setText(title);
	}

	@Override
	void onShow() {
		pbBuffer.setProgress(player.getBufferPercentage());
	}

	/** Starts reading the programme on air now and every minute after. */
	public void startTimers() {
		// Cancelling first keeps a repeated start from running two chains side by side.
		stopTimers();
		timersStarted = true;
		handler.post(programRunnable);
	}

	public void stopTimers() {
		timersStarted = false;
		handler.removeCallbacks(programRunnable);
	}

	@Override
	boolean pauserollOnPause() {
		return true;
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
				// The server's clock, not the device's, decides what is on; a missing schedule
				// element or a bad date ends up in the catch and yields null.
				Date now = df.parse(((Element) doc.getElementsByTagName("schedule").item(0)).getAttribute("cur_date"));
				NodeList items = doc.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Element e = (Element) items.item(i);
					// Start is inclusive and end exclusive: for an item from 10:00:00 to 11:00:00,
					// a cur_date of 10:00:00 matches and 11:00:00 does not; the first match wins.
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
			// A result that arrives after stopTimers is dropped, so a late fetch cannot change the
			// panel.
			if (e == null || !timersStarted)
				return;
			curMovieId = Integer.parseInt(e.getAttribute("id"));
			curMovieTitle = e.getAttribute("title");
			curMoviePath = e.getAttribute("file");
			// getAttribute returns an empty string for a missing attribute, which is why an empty
			// value, not null, selects the default.
			curMovieAge = (e.getAttribute("age").length() != 0) ? Integer.parseInt(e.getAttribute("age")) : 16;
			setVideoTitle(curMovieTitle);
			btnProgram.setEnabled(true);
		}
	}
}
