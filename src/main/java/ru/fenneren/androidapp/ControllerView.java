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
import android.widget.TextView;

/**
 * What the stream's and the video's controls share: a dark panel shown at the bottom of the anchor
 * view for a while, and a play/pause button (a pause may show the pauseroll).
 */
public abstract class ControllerView<P extends ControllerView.Player> extends FrameLayout {

	/** The player calls both controls make. */
	public interface Player {
		int getBufferPercentage();
		boolean isPlaying();
		void pause();
		void start();
		void share();
		void showPauseroll();
		MediaPlayerStatus getStatus();
	}

	static final int DEFAULT_TIMEOUT = 3000;

	Context context;
	P player;
	FrameLayout anchor;
	boolean showing = false;
	Handler handler = new Handler();

	final LinearLayout panel;
	ImageButton btnPause;

	final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	ControllerView(Context context) {
		super(context);
		this.context = context;

		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0xCC000000);
		addView(panel);
	}

	/** Adds the centred row of buttons to the panel, the play/pause button first. */
	LinearLayout addButtonRow() {
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		panel.addView(buttons);
		btnPause = addButton(buttons, android.R.drawable.ic_media_pause, new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				if (showing)
					show(DEFAULT_TIMEOUT);
			}
		});
		return buttons;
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

	public void setMediaPlayer(P player) {
		this.player = player;
	}

	public void setAnchorView(FrameLayout view) {
		if (anchor != null)
			anchor.removeView(this);
		anchor = view;
		showing = false;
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
		onShow();
		handler.removeCallbacks(hideRunnable);
		if (timeout != 0)
			handler.postDelayed(hideRunnable, timeout);
	}

	public void hide() {
		if (anchor == null)
			return;
		handler.removeCallbacks(hideRunnable);
		onHide();
		anchor.removeView(this);
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	/** Brings the controls' own views up to date each time they are shown. */
	abstract void onShow();

	/** Stops what onShow started; nothing by default. */
	void onHide() {
	}

	/** Whether a pause shows the pauseroll. */
	abstract boolean pauserollOnPause();

	void updatePausePlay() {
		btnPause.setImageResource(player.getStatus() == MediaPlayerStatus.STARTED ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	void doPauseResume() {
		if (player.isPlaying()) {
			player.pause();
			if (pauserollOnPause())
				player.showPauseroll();
		} else {
			player.start();
		}
		updatePausePlay();
	}
}
