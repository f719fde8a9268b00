/*
 * Plays one VAST linear ad inside the views of an AdController and reports its tracking events.
 * init reads either a Wrapper, whose impression, error, tracking and extension data are collected
 * before the controller is asked to fetch the wrapped tag, or an InLine, whose data are collected
 * before the overlay views are built and the first media file is opened. Once the video is
 * prepared, a ProgressTask polls the position and drives the start, quartile and complete events
 * in strict order, while touch and button handlers drive pause, resume, mute, close and
 * click-through. Each onVast method pings its collected URLs through Utils.trackUrl and then fires
 * the matching AdController event.
 */
package ru.fenneren.adplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.fenneren.androidapp.R;
import ru.fenneren.androidapp.Utils;
import ru.fenneren.vast3.Ad;
import ru.fenneren.vast3.Creative;
import ru.fenneren.vast3.Extension;
import ru.fenneren.vast3.InLine;
import ru.fenneren.vast3.Linear;
import ru.fenneren.vast3.MediaFile;
import ru.fenneren.vast3.Tracking;
import ru.fenneren.vast3.Wrapper;

public class AdPlayer {
	/**
	 * Used as the click-through target unless an InLine supplies its own ClickThrough value.
	 */
	String vastClickThrough = "http://adplayer.example";
	/**
	 * Error and impression URLs are plain strings, while the event lists below keep whole Tracking
	 * objects and read their values when the event fires; all lists are appended to, never
	 * cleared.
	 */
	ArrayList<String> vastError = new ArrayList<String>();
	ArrayList<String> vastImpression = new ArrayList<String>();
	ArrayList<Tracking> vastCreativeView = new ArrayList<Tracking>();
	ArrayList<Tracking> vastStart = new ArrayList<Tracking>();
	ArrayList<Tracking> vastFirstQuartile = new ArrayList<Tracking>();
	ArrayList<Tracking> vastMidpoint = new ArrayList<Tracking>();
	ArrayList<Tracking> vastThirdQuartile = new ArrayList<Tracking>();
	ArrayList<Tracking> vastComplete = new ArrayList<Tracking>();
	ArrayList<Tracking> vastMute = new ArrayList<Tracking>();
	ArrayList<Tracking> vastUnmute = new ArrayList<Tracking>();
	ArrayList<Tracking> vastPause = new ArrayList<Tracking>();
	ArrayList<Tracking> vastResume = new ArrayList<Tracking>();
	ArrayList<Tracking> vastClose = new ArrayList<Tracking>();
	ArrayList<Tracking> vastRewind = new ArrayList<Tracking>();
	ArrayList<Tracking> vastFullscreen = new ArrayList<Tracking>();
	ArrayList<Tracking> vastExpand = new ArrayList<Tracking>();
	ArrayList<Tracking> vastCollapse = new ArrayList<Tracking>();
	ArrayList<Tracking> vastAcceptInvitation = new ArrayList<Tracking>();
	/**
	 * Seconds, parsed from "MM:SS" extensions; -1 until an extension sets them.
	 */
	int vastStartTime = -1;
	int vastSkipTime = -1;
	/**
	 * Only this one gates the close button: with the default -1 the threshold is -1000 ms, so the
	 * button shows on the first progress update.
	 */
	int vastSkipTime2 = -1;
	String vastLinkTxt =
			"Перейти на сайт рекламодателя";
	/**
	 * Both flags are stored from extensions but not read within this class.
	 */
	int vastIsClickable = 1;
	/**
	 * URLs pinged on skip and on click-through respectively, in the order the extensions listed
	 * them.
	 */
	ArrayList<String> vastSkipAd = new ArrayList<String>();
	ArrayList<String> vastAddClick = new ArrayList<String>();
	int vastControls = 1;
	
	AdController adController;
	VideoView videoView;
	Button btnClose;
	Button btnGo;
	Button btnMute;
	ImageButton btnResume;
	
	PercentView pv;

	/**
	 * Set only on the InLine path; the error listener checks it for null before trying the next
	 * entry.
	 */
	List<MediaFile> mediaFiles;
	/**
	 * Index of the next media file to try, advanced each time one is opened.
	 */
	int curMediafile = 0;

	/**
	 * Playback position in ms saved on click-through; non-zero makes onPrepared seek there instead
	 * of firing the impression, and makes ProgressTask skip quartiles already passed.
	 */
	int position = 0;
	MediaPlayer mediaPlayer;
	/**
	 * Replaced by a new task on every prepare; the ending events cancel whichever one is current.
	 */
	public ProgressTask progressTask;

	/**
	 * The default link text comes from resources and can later be replaced by a linkTxt extension.
	 */
	public AdPlayer(AdController adController) {
		this.adController = adController;
		vastLinkTxt = adController.context.getResources().getText(R.string.ad_player_default_link_txt).toString();
	}
	
	/**
	 * Call once per ad. The Wrapper path builds no views and only appends to this instance's lists
	 * before asking the controller for the wrapped tag; the InLine path ends the ad through nextAd
	 * with false when the InLine, its first creative or its Linear is missing.
	 */
	public void init(Ad ad) {
		Log.d("planeta", "AdPlayer.init(Ad)");
		if (ad.getWrapper() != null) {
			Wrapper wrapper = ad.getWrapper();
			Log.d("planeta", "Wrapper detected:" + wrapper.getVASTAdTagURI());
			String impression = wrapper.getImpression();
			if (impression != null) vastImpression.add(impression);
			String error = wrapper.getError();
			if (error != null) vastError.add(error);
			
			// Creatives are optional in a wrapper; without a Linear there are no tracking events to add.
			final Creative creative = wrapper.getCreatives().isEmpty() ? null : wrapper.getCreatives().get(0);
			final Linear linear = (creative == null) ? null : creative.getLinear();
			List<Tracking> trackingEvents = (linear == null) ? null : linear.getTrackingEvents();
			if (trackingEvents != null) applyTrackingEvents(trackingEvents);
			applyExtensions(wrapper.getExtensions());
			// Fetching starts only after the wrapper's own impression, error, tracking and
			// extension data are stored here.
			adController.getVAST(wrapper.getVASTAdTagURI());
		} else {
			final InLine inLine = ad.getInLine();
			if (inLine == null) {
				Log.d("planeta", "AdPlayer.init(): Error! InLine is null!");
				adController.nextAd(AdPlayer.this, false);
				return;
			}
			final Creative creative = inLine.getCreatives().isEmpty() ? null : inLine.getCreatives().get(0);
			if (creative == null) {
				Log.d("planeta", "AdPlayer.init(): Error! Creative is null!");
				adController.nextAd(AdPlayer.this, false);
				return;
			}
			final Linear linear = creative.getLinear();
			if (linear == null) {
				adController.nextAd(AdPlayer.this, false);
				return;
			}
			
			// Without VideoClicks or a ClickThrough the default in vastClickThrough is kept.
			if (linear.getVideoClicks() != null && linear.getVideoClicks().getClickThrough() != null) vastClickThrough = linear.getVideoClicks().getClickThrough().getValue();
			
			// The impression is not pinged here; onPrepared pings it once the video is ready.
			if (inLine.getImpression() != null) vastImpression.add(inLine.getImpression());
			String error = inLine.getError();
			if (error != null) vastError.add(error);
			
			List<Tracking> trackingEvents = linear.getTrackingEvents();
			if (trackingEvents != null) applyTrackingEvents(trackingEvents);
			
			// Extensions must be applied before createControls, since btnGo takes its text from
			// vastLinkTxt there.
			applyExtensions(inLine.getExtensions());

			createControls();
			// Creative view is reported as soon as the views exist, before any media file is
			// opened.
			onVastCreativeView();
			// With an empty list no video is opened and the ad ends as an error. After the loop
			// curMediafile is 1, so onError continues from the second entry.
			mediaFiles = linear.getMediaFiles();
			// Only the first media file is opened here; the rest are tried on error.
			for (MediaFile mediaFile: mediaFiles) {
				Uri myVideoUri = Uri.parse(mediaFile.getValue());
				Log.d("planeta", "Opening ad video: " + myVideoUri.toString());
				videoView.setVideoURI(myVideoUri);
				videoView.start();
				curMediafile++;
				break;
			}
			if (mediaFiles.isEmpty()) onVastError();
		}
	}
	
	
	/**
	 * Builds the overlay views, each with an id from the controller, and installs the listeners
	 * that drive playback. The close and resume buttons start invisible; ProgressTask reveals the
	 * first, pause the second.
	 */
	@SuppressLint("NewApi")
	private void createControls() {
		videoView = new VideoView(adController.context);
		videoView.setId(adController.getCurrentEmptyId());
		LayoutParams vvparams = new LayoutParams(adController.getWidth(), adController.getHeight());
		videoView.setVisibility(View.VISIBLE);
		vvparams.gravity = Gravity.CENTER;
		adController.addView(videoView, vvparams);

		//WHEN CLICK ON VIDEO...
		videoView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("planeta", "OnTouch: " + event.getAction());
				// Only the finger lift toggles playback, so one tap gives one pause or resume;
				// returning true consumes the whole gesture.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isPlaying()) {
						pause();
					} else {
						resume();
					}
					v.performClick();
				}
				return true;
			}
		});
		
		//Focus
		videoView.requestFocus();
		
		//TextView
		TextView tv = new TextView(adController.context);
		tv.setId(adController.getCurrentEmptyId());
		FrameLayout.LayoutParams tvParams =
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(dpToPx(adController.context, 10), dpToPx(adController.context, 20), 0, 0);
		int padding = dpToPx(adController.context, 4);
		tv.setPadding(padding, padding, padding, padding);
		tvParams.gravity = Gravity.START+Gravity.TOP;
		tv.setLayoutParams(tvParams);
		tv.setSingleLine(true);
		tv.setBackgroundColor(Color.BLACK);
		// Alpha 128 of 255 gives a roughly half-transparent black background, shared by the label
		// and buttons.
		tv.getBackground().setAlpha(128);
		tv.setTextColor(Color.WHITE);
		tv.setVisibility(View.VISIBLE);
		tv.setText(adController.context.getResources().getText(R.string.ad_player_ad_title));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(adController.context, 10));
		tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		adController.addView(tv, tvParams);
		
		//Close button
		btnClose = new Button(adController.context);
		btnClose.setId(adController.getCurrentEmptyId());
		FrameLayout.LayoutParams btnCloseParams =
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnCloseParams.setMargins(0, dpToPx(adController.context, 20), dpToPx(adController.context, 10), 0);
		btnCloseParams.gravity = Gravity.END+Gravity.TOP;
		btnClose.setLayoutParams(btnCloseParams);
		btnClose.setSingleLine(true);
		btnClose.setBackgroundColor(Color.BLACK);
		btnClose.getBackground().setAlpha(128);
		btnClose.setTextColor(Color.WHITE);
		btnClose.setVisibility(View.INVISIBLE);
		btnClose.setText(adController.context.getResources().getText(R.string.ad_player_button_close));
		btnClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(adController.context, 10));
		btnClose.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		adController.addView(btnClose, btnCloseParams);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onVastClose();
			}
		});
		
		//Open link button.
		btnGo = new Button(adController.context);
		btnGo.setId(adController.getCurrentEmptyId());
		FrameLayout.LayoutParams btnGoParams =
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnGoParams.setMargins(0, 0, 0, dpToPx(adController.context, 10));
		btnGoParams.gravity = Gravity.CENTER_HORIZONTAL+Gravity.BOTTOM;
		btnGo.setLayoutParams(btnGoParams);
		btnGo.setSingleLine(true);
		btnGo.setBackgroundColor(Color.BLACK);
		btnGo.getBackground().setAlpha(128);
		btnGo.setTextColor(Color.WHITE);
		btnGo.setVisibility(View.VISIBLE);
		btnGo.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(adController.context, 10));
		// vastLinkTxt already holds any linkTxt extension value at this point.
		btnGo.setText(vastLinkTxt);
		btnGo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		adController.addView(btnGo, btnGoParams);
		btnGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onVastClickThrough();
			}
		});

		//Mute button
		btnMute = new Button(adController.context);
		btnMute.setId(adController.getCurrentEmptyId());
		FrameLayout.LayoutParams btnMuteParams =
				new FrameLayout.LayoutParams(dpToPx(adController.context, 40), dpToPx(adController.context, 40));
		btnMuteParams.setMargins(0, 0,
				dpToPx(adController.context, 20),
				dpToPx(adController.context, 10));
		btnMuteParams.gravity = Gravity.END+Gravity.BOTTOM;
		btnMute.setLayoutParams(btnMuteParams);
		btnMute.setVisibility(View.VISIBLE);
		// setBackground exists from API 16 (Jelly Bean); older devices need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			btnMute.setBackgroundDrawable(this.adController.drawableUnmute);
		} else {
			btnMute.setBackground(this.adController.drawableUnmute);
		}
		adController.addView(btnMute, btnMuteParams);
		btnMute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMute();
			}
		});
		
		//Resume button
		btnResume = new ImageButton(adController.context);
		btnResume.setId(adController.getCurrentEmptyId());
		FrameLayout.LayoutParams btnResumeParams =
				new FrameLayout.LayoutParams(dpToPx(adController.context, 100), dpToPx(adController.context, 100));
		btnResumeParams.setMargins(0, 0, 0, 0);
		btnResumeParams.gravity = Gravity.CENTER;
		btnResume.setLayoutParams(btnResumeParams);
		btnResume.setVisibility(View.INVISIBLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			btnResume.setBackgroundDrawable(this.adController.drawablePlay);
		} else {
			btnResume.setBackground(this.adController.drawablePlay);
		}
		adController.addView(btnResume, btnResumeParams);
		btnResume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resume();
			}
		});
		
		//Percentview
		pv = new PercentView(adController.context);
		pv.setId(adController.getCurrentEmptyId());
		FrameLayout.LayoutParams pvparams =
				new FrameLayout.LayoutParams(dpToPx(adController.context, 30), dpToPx(adController.context, 30));
		pvparams.setMargins(dpToPx(adController.context, 10), 0, 0, dpToPx(adController.context, 10));
		pvparams.gravity = Gravity.START+Gravity.BOTTOM;
		pv.setLayoutParams(pvparams);
		pv.setVisibility(View.VISIBLE);
		// The progress ring starts empty and is updated from ProgressTask.onProgressUpdate.
		pv.setPercentage(0);
		adController.addView(pv, pvparams);
		
		//VideoView - OnPrepared
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d("planeta", "onPrepared(MediaPlayer mp)");
				// Hides the controller's dialog, which the error listener shows while another
				// media file loads.
				AdPlayer.this.adController.dialog.dismiss();
				mediaPlayer = mp;
				// A non-zero position means playback is being restored after click-through, so the
				// impression is not sent a second time.
				if (position != 0) {
					Log.d("planeta", "Seeking to " + position);
					mediaPlayer.seekTo(position);
				} else onVastImpression();
				// A fresh task each time, since an AsyncTask can be executed only once.
				progressTask = new ProgressTask();
				progressTask.execute();
			}
		});

		//VideoView - OnError: try the next media file, otherwise report the error
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// curMediafile already points past the file that failed; for example with three
				// files, errors move through indices 1 and 2, and a third error goes to
				// onVastError.
				if (mediaFiles!=null && mediaFiles.size()>curMediafile) {
					adController.dialog.show();
					Uri myVideoUri = Uri.parse(mediaFiles.get(curMediafile).getValue());
					Log.d("planeta", "Opening ad video: " + myVideoUri.toString());
					videoView.setVideoURI(myVideoUri);
					videoView.start();
					curMediafile++;
					// Returning true marks the error as handled so VideoView does not run its own
					// error handling.
					return true;
				} else {
					adController.dialog.dismiss();
					onVastError();
					return false;
				}
			}
		});
	}
	
	/**
	 * Polls the VideoView about every 100 ms on a background thread and publishes the played
	 * percent; onProgressUpdate, on the UI thread, advances the VAST event chain and reveals the
	 * close button.
	 */
	public class ProgressTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * loggedParam is the last threshold reported: 0 none, 1 start, then 25, 50, 75, 100.
		 */
		int duration = 0, curPosition = 0, loggedParam = 0;

		@Override
		protected void onPreExecute() {
			Log.d("planeta", "ProgressTask created!");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("planeta", "ProgressTask.doInBackground()");
			duration = videoView.getDuration();
			if (position>0) {
				// Resumed playback: skip the quartile events already passed
				int vastProgressPercent = (int)Math.ceil(((double)(position*100))/((double)duration));
				if (vastProgressPercent==100) loggedParam = 100;
				else if (vastProgressPercent>=75) loggedParam = 75;
				else if (vastProgressPercent>=50) loggedParam = 50;
				else if (vastProgressPercent>=25) loggedParam = 25;
				else loggedParam = 1;
			}
			do {
				try {
					// Polling stops once the VideoView is no longer shown, without reporting 100.
					if (!videoView.isShown()) return null;
					int currentPosition = videoView.getCurrentPosition();
					// Readings past the duration are dropped, and curPosition keeps its last
					// value.
					if (currentPosition<=duration) {
						curPosition = currentPosition;
						// Rounded up, so 14900 ms of 60000 gives 24.83 and then 25, firing the
						// first quartile slightly early.
						double vastProgressPercent = ((double)(curPosition*100))/((double)duration);
						vastProgressPercent = Math.ceil(vastProgressPercent);
						this.publishProgress((int)vastProgressPercent);
						if (vastProgressPercent==100) break;
					}
				} catch (Exception e) {
					continue;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} while (!isCancelled() && curPosition < duration);
			// An uncancelled run that was not stopped by a hidden view reports 100 last, so the
			// chain can reach complete even if no poll landed on 100.
			if(!isCancelled()) {
				this.publishProgress(100);
			}
			Log.d("planeta", "ProgressTask.doInBackground() => ended");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Integer percent = values[0];
			pv.setPercentage(percent);
			// One step per update, in fixed order. A jump over several thresholds fires them one
			// per later update, since percent stays above each. Complete needs exactly 100, and it
			// cancels this task.
			if (loggedParam==0 && percent>=0) {
				loggedParam = 1;
				onVastStart();
			} else if (loggedParam==1 && percent>=25) {
				loggedParam = 25;
				onVastFirstQuartile();
			} else if (loggedParam==25 && percent>=50) {
				loggedParam = 50;
				onVastMidpoint();
			} else if (loggedParam==50 && percent>=75) {
				loggedParam = 75;
				onVastThirdQuartile();
			} else if (loggedParam==75 && percent==100) {
				loggedParam = 100;
				onVastComplete();
			}
			// curPosition is in ms and vastSkipTime2 in seconds; for example "00:05" gives 5, so
			// the button appears after 5000 ms.
			if (curPosition>vastSkipTime2*1000) {
				btnClose.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Events are stored in document order, so several trackers for one event are pinged in that
	 * order.
	 */
	private void applyTrackingEvents(List<Tracking> trackingEvents) {

		for (Tracking tracking : trackingEvents) {

			applyTrackingEvent(tracking);
		}

	}
	
	/**
	 * Both "close" and "closeLinear" feed vastClose; an event name not listed here is dropped.
	 */
	private void applyTrackingEvent(Tracking tracking) {

		String event = tracking.getEvent();

		if (event.compareTo("creativeView")==0) vastCreativeView.add(tracking);
		else if (event.compareTo("start")==0) vastStart.add(tracking);
		else if (event.compareTo("firstQuartile")==0) vastFirstQuartile.add(tracking);
		else if (event.compareTo("midpoint")==0) vastMidpoint.add(tracking);
		else if (event.compareTo("thirdQuartile")==0) vastThirdQuartile.add(tracking);
		else if (event.compareTo("complete")==0) vastComplete.add(tracking);
		
		else if (event.compareTo("mute")==0) vastMute.add(tracking);
		else if (event.compareTo("unmute")==0) vastUnmute.add(tracking);
		else if (event.compareTo("pause")==0) vastPause.add(tracking);
		else if (event.compareTo("resume")==0) vastResume.add(tracking);
		else if (event.compareTo("close")==0) vastClose.add(tracking);
		else if (event.compareTo("closeLinear")==0) vastClose.add(tracking);
		else if (event.compareTo("rewind")==0) vastRewind.add(tracking);
		else if (event.compareTo("fullscreen")==0) vastFullscreen.add(tracking);
		else if (event.compareTo("expand")==0) vastExpand.add(tracking);
		else if (event.compareTo("collapse")==0) vastCollapse.add(tracking);
		else if (event.compareTo("acceptInvitation")==0) vastAcceptInvitation.add(tracking);
    }
	
	private void applyExtensions(LinkedHashMap<String, Extension> extensions) {
		if (extensions == null) return;

		for (Map.Entry<String, Extension> entry : extensions.entrySet()) {
			applyExtension(entry.getValue());
		}
	}
	
	/**
	 * Unknown extension types are ignored. A time value must have two-digit fields at indices 0-1
	 * and 3-5, for example "01:30" gives 1*60+30 = 90 seconds; a shorter value throws
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
	 */
	private void applyExtension(Extension extension) {
		String type = extension.getType();
		String value = extension.getValue();

		// Time values are "MM:SS", converted to seconds
		if (type.compareTo("startTime")==0) vastStartTime = Integer.parseInt(value.substring(0, 2))*60 + Integer.parseInt(value.substring(3, 5));
		else if (type.compareTo("skipTime")==0) vastSkipTime = Integer.parseInt(value.substring(0, 2))*60 + Integer.parseInt(value.substring(3, 5));
		else if (type.compareTo("skipTime2")==0) vastSkipTime2 = Integer.parseInt(value.substring(0, 2))*60 + Integer.parseInt(value.substring(3, 5));
		else if (type.compareTo("linkTxt")==0) vastLinkTxt = extension.getValue();
		else if (type.compareTo("isClickable")==0) vastIsClickable = Integer.parseInt(extension.getValue());
		else if (type.compareTo("skipAd")==0) vastSkipAd.add(extension.getValue());
		else if (type.compareTo("addClick")==0) vastAddClick.add(extension.getValue());
		else if (type.compareTo("controls")==0) vastControls = Integer.parseInt(extension.getValue());
    }
	
	/******************************************************************/
	private void onVastClickThrough() {
		// Extra click trackers are pinged before the controller event and before the browser
		// opens.
		for (String s:vastAddClick) {
			Utils.trackUrl(s);
		}
		
		adController.fireEvent(AdController.Event.VAST_CLICK, "ClickThrough");
		
		// pause already shows the resume button and sends the pause trackers.
		pause();
		// Saved so a later prepare of the same video seeks back here instead of restarting.
		position = videoView.getCurrentPosition();
		
		if (btnResume!=null) btnResume.setVisibility(View.VISIBLE);		
		// The task is cancelled so quartile events stop while the user is away; a new one starts
		// with the next prepare.
		if (progressTask!=null) progressTask.cancel(true);
		
		// Opens the click-through URL in whatever app handles ACTION_VIEW for it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(vastClickThrough));
		adController.context.startActivity(i);
	}
	/**
	 * Sends the pause trackers on every call; the touch handler calls it only while the video
	 * plays.
	 */
	public void pause() {
		videoView.pause();
		btnResume.setVisibility(View.VISIBLE);
		onVastPause();
	}
	/**
	 * Unlike pause, this does not check state, and the resume button is hidden in onVastResume.
	 */
	public void resume() {
		Log.d("planeta", "resume(): "
				+ "getCurrentPosition=" + videoView.getCurrentPosition()
				+ " duration=" + videoView.getDuration());
		videoView.start();
		onVastResume();
	}
	/**
	 * Returns false before createControls has created the VideoView.
	 */
	public boolean isPlaying() {
		return (videoView!=null && videoView.isPlaying());
	}
	/**
	 * Decides by the device's current music-stream volume, not by a stored flag, so a stream
	 * already at 0 is always treated as muted.
	 */
	public void toggleMute() {
		if (getVolume()>0) {
			mute();
		} else {
			unmute();
		}
	}
	public int getVolume() {
		AudioManager am = (AudioManager)adController.context.getSystemService(android.content.Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	@SuppressLint("NewApi")
	public void mute() {
		// The volume is kept on the controller so unmute can restore it, and so it survives beyond
		// this player.
		adController.volume = this.getVolume();
		Log.d("planeta", "AdPlayer.mute() => Current volume is " + adController.volume);
		AudioManager am = (AudioManager)adController.context.getSystemService(android.content.Context.AUDIO_SERVICE);
		// Sets the device-wide music stream to 0 with no flags, so no system volume UI is shown.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			btnMute.setBackgroundDrawable(this.adController.drawableMute);
		} else {
			btnMute.setBackground(this.adController.drawableMute);
		}
		onVastMute();
	}
	@SuppressLint("NewApi")
	public void unmute() {
		Log.d("planeta", "AdPlayer.unmute() => Setting volume " + adController.volume);
		AudioManager am = (AudioManager)adController.context.getSystemService(android.content.Context.AUDIO_SERVICE);
		// Restores whatever volume the last mute stored on the controller.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, adController.volume, 0);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			btnMute.setBackgroundDrawable(this.adController.drawableUnmute);
		} else {
			btnMute.setBackground(this.adController.drawableUnmute);
		}
		onVastUnmute();
	}
	
	

	/******************************************************************/

	private void onVastError() {
		// Reached when the media list is empty or every file failed; the ad then ends through
		// nextAd with true.
		for (String s:vastError) {
			Utils.trackUrl(s);
		}
		
		adController.fireEvent(AdController.Event.VAST_ERROR, "Error");

		// Cancelling first stops the polling task from firing quartile events after the ad has
		// ended.
		if (progressTask!=null) progressTask.cancel(true);
		adController.nextAd(AdPlayer.this, true);
	}
	private void onVastCreativeView() {
		for (Tracking tracking:vastCreativeView) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_CREATIVEVIEW, "CreativeView");
	}	
	/**
	 * Called only from onPrepared when position is 0, so a resumed playback does not repeat it.
	 */
	private void onVastImpression() {
		for (String s:vastImpression) {
			Utils.trackUrl(s);
		}
		
		adController.fireEvent(AdController.Event.VAST_IMPRESSION, "Impression");
	}
	private void onVastStart() {
		for (Tracking tracking:vastStart) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_START, "Start");
	}
	private void onVastPause() {
		for (Tracking tracking:vastPause) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_PAUSE, "Pause");
	}
	/**
	 * Hiding the resume button here covers both the touch path and the button path.
	 */
	private void onVastResume() {
		if (btnResume!=null) btnResume.setVisibility(View.INVISIBLE);
		
		for (Tracking tracking:vastResume) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_RESUME, "Resume");
	}
	/**
	 * Ends the ad the same way completion does, after sending the close trackers.
	 */
	private void onVastClose() {
		for (Tracking tracking:vastClose) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_CLOSE, "User pressed close button");
		
		if (progressTask!=null) progressTask.cancel(true);
		adController.nextAd(AdPlayer.this, true);
	}
	private void onVastFirstQuartile() {
		for (Tracking tracking:vastFirstQuartile) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_FIRSTQUARTILE, "First Quartile");
	}
	private void onVastMidpoint() {
		for (Tracking tracking:vastMidpoint) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_MIDPOINT, "Midpoint");
	}
	private void onVastThirdQuartile() {
		for (Tracking tracking:vastThirdQuartile) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_THIRDQUARTILE, "Third quartile");
	}
	/**
	 * Reached only when progress is exactly 100; cancelling the task stops further updates before
	 * the next ad starts.
	 */
	private void onVastComplete() {
		for (Tracking tracking:vastComplete) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_COMPLETE, "Complete");

		if (progressTask!=null) progressTask.cancel(true);
		adController.nextAd(AdPlayer.this, true);
	}
	/**
	 * Same ending sequence as close, but pings the skipAd extension URLs instead of Tracking
	 * values.
	 */
	private void onVastSkip() {
		for (String s:vastSkipAd) {
			Utils.trackUrl(s);
		}
		
		adController.fireEvent(AdController.Event.VAST_SKIP, "Skip");

		if (progressTask!=null) progressTask.cancel(true);
		adController.nextAd(AdPlayer.this, true);
	}
	/**
	 * Mute and unmute only report; the volume change is done in mute and unmute.
	 */
	private void onVastMute() {
		for (Tracking tracking:vastMute) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_MUTE, "Mute");
	}
	private void onVastUnmute() {
		for (Tracking tracking:vastUnmute) {
			Utils.trackUrl(tracking.getValue());
		}
		
		adController.fireEvent(AdController.Event.VAST_UNMUTE, "Unmute");
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on the display's horizontal dpi. 
	 * 
	 * @param context Context to get resources and device specific display metrics
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return An int value to represent px equivalent to dp
	 */
	public static int dpToPx(Context context, int dp) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // DENSITY_DEFAULT is 160, so on a screen with xdpi 320 a value of 10 dp becomes 20 px.
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
