/*
 * Builds the video's control panel on the shared base: a title, a row with position, seek bar and
 * duration, and play/pause, stop and share buttons. While the panel shows, a handler loop
 * refreshes the bar and times each second. Touching the bar pauses that loop, holds the panel open
 * and seeks the player as the thumb moves. Releasing it restarts the timeout, and that show call
 * also restarts the loop.
 */
package ru.fenneren.androidapp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The video's controls, shown over the anchor view: title, position and duration with a seek bar,
 * play/pause (a player that cannot pause plainly shows its pauseroll on pause), stop and share.
 */
public class VideoControllerView extends ControllerView<VideoControllerView.MediaPlayerControl> {

	public interface MediaPlayerControl extends ControllerView.Player {
		boolean canPause();
		int getCurrentPosition();
		int getDuration();
		void seekTo(int pos);
		void stop();
	}

	boolean dragging = false;

	TextView tvTitle;
	TextView tvCurrentTime;
	TextView tvEndTime;
	SeekBar seekBar;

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

		tvTitle = addText(panel);

		LinearLayout progress = new LinearLayout(context);
		progress.setGravity(Gravity.CENTER_VERTICAL);
		panel.addView(progress);
		tvCurrentTime = addText(progress);
		seekBar = new SeekBar(context);
		// The bar works in thousandths of the duration.
		seekBar.setMax(1000);
		progress.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tvEndTime = addText(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				show(0);
				dragging = true;
				// Cancels the refresh that show(0) just posted through onShow, so updates do not
				// move the thumb under the finger.
				handler.removeCallbacks(progressRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// The long product avoids int overflow: a 3-hour video lasts 10,800,000 ms, and
				// times 1000 that exceeds the int range; with 200,000 ms and progress 250 the seek
				// goes to 50,000 ms.
				if (fromUser && player != null)
					player.seekTo((int) ((long) player.getDuration() * progress / 1000L));
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				show(DEFAULT_TIMEOUT);
			}
		});

		LinearLayout buttons = addButtonRow();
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

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	void onShow() {
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	@Override
	void onHide() {
		handler.removeCallbacks(progressRunnable);
	}

	int setProgress() {
		if (player == null || dragging)
			return 0;
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		// Position 50,000 of 200,000 ms sets progress 250; a zero or negative duration leaves the
		// bar where it is.
		if (duration > 0)
			seekBar.setProgress((int) (1000L * position / duration));
		// Buffer percentage times 10 maps 0..100 onto the bar's 0..1000.
		seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		tvCurrentTime.setText(stringForTime(position));
		tvEndTime.setText(stringForTime(duration));
		return position;
	}

	/**
	 * 3,725,000 ms gives 3725 s, shown as 1:02:05; under an hour, 65,000 ms shows as 01:05.
	 */
	static String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int hours = totalSeconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
		return String.format(Locale.US, "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
	}

	/** A player that cannot pause plainly shows its pauseroll. */
	@Override
	boolean pauserollOnPause() {
		return !player.canPause();
	}
}
