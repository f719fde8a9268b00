package ru.fenneren.androidapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The video's controls, shown over the anchor view: title, position and duration with a seek bar,
 * play/pause (a player that cannot pause plainly shows its pauseroll on pause), stop and share.
 */
public class VideoControllerView extends FrameLayout {

	public interface MediaPlayerControl {
		boolean canPause();
		int getBufferPercentage();
		int getCurrentPosition();
		int getDuration();
		void seekTo(int pos);
		boolean isPlaying();
		void pause();
		void start();
		void stop();
		void share();
		void showPauseroll();
		MediaPlayerStatus getStatus();
	}

	static final int DEFAULT_TIMEOUT = 3000;

	Context context;
	MediaPlayerControl player;
	FrameLayout anchor;
	boolean showing = false;
	boolean dragging = false;
	Handler handler = new Handler();

	TextView tvTitle;
	TextView tvCurrentTime;
	TextView tvEndTime;
	SeekBar seekBar;
	ImageButton btnPause;

	final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			setProgress();
			if (showing && !dragging)
				handler.postDelayed(this, 1000);
		}
	};

	public VideoControllerView(Context context) {
		super(context);
		this.context = context;

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(0xCC000000);
		addView(ll);

		tvTitle = addText(ll);

		LinearLayout progress = new LinearLayout(context);
		progress.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(progress);
		tvCurrentTime = addText(progress);
		seekBar = new SeekBar(context);
		seekBar.setMax(1000);
		progress.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tvEndTime = addText(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				show(0);
				dragging = true;
				handler.removeCallbacks(progressRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && player != null)
					player.seekTo((int) ((long) player.getDuration() * progress / 1000L));
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				show(DEFAULT_TIMEOUT);
			}
		});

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
		addButton(buttons, android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.stop();
				show(DEFAULT_TIMEOUT);
			}
		});
		addButton(buttons, android.R.drawable.ic_menu_share, new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.share();
			}
		});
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

	public void setTitle(String title) {
		tvTitle.setText(title);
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
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
		handler.removeCallbacks(hideRunnable);
		if (timeout != 0)
			handler.postDelayed(hideRunnable, timeout);
	}

	public void hide() {
		if (anchor == null)
			return;
		handler.removeCallbacks(hideRunnable);
		handler.removeCallbacks(progressRunnable);
		anchor.removeView(this);
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	int setProgress() {
		if (player == null || dragging)
			return 0;
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (duration > 0)
			seekBar.setProgress((int) (1000L * position / duration));
		seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		tvCurrentTime.setText(stringForTime(position));
		tvEndTime.setText(stringForTime(duration));
		return position;
	}

	static String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int hours = totalSeconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
		return String.format(Locale.US, "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
	}

	void updatePausePlay() {
		btnPause.setImageResource(player.getStatus() == MediaPlayerStatus.STARTED ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	void doPauseResume() {
		if (player.isPlaying()) {
			player.pause();
			if (!player.canPause())
				player.showPauseroll();
		} else {
			player.start();
		}
		updatePausePlay();
	}
}
