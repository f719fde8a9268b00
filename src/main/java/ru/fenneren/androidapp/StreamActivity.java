/*
 * Plays one channel's stream full screen through a MediaPlayer drawn on a SurfaceView, with a
 * StreamControllerView for playback controls and AdController overlays for prerolls and
 * pauserolls. onResume builds the layout, player and controller, taking the channel from intent
 * extras or from saved state, and then calls connect. connect resets the player, sets the stream
 * URL and prepares it asynchronously behind a cancelable loading dialog. onPrepared anchors the
 * controller and, on the first connection of a fresh activity, shows a preroll whose done or error
 * event starts playback. The status field mirrors the player's state and gates start, pause and
 * isPlaying, since MediaPlayer throws on calls made in the wrong state.
 */
package ru.fenneren.androidapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.fenneren.adplayer.AdController;
import ru.fenneren.adplayer.AdController.Event;
import ru.fenneren.adplayer.IEventListener;
import ru.fenneren.androidapp.StreamControllerView.MediaPlayerControl;

/**
 * Acts as its own surface callback, player listener and the controller's MediaPlayerControl, so
 * the controller drives playback and ads through start, pause, isPlaying, share,
 * openCurrentProgram, showPauseroll and getStatus.
 */
public class StreamActivity extends BaseActivity implements SurfaceHolder.Callback, OnPreparedListener, OnErrorListener, OnCompletionListener, MediaPlayerControl {

	/**
	 * Updated by hand around every player call; isPlaying, pause and start check it before
	 * touching the player, and the controller reads it through getStatus.
	 */
	MediaPlayerStatus status = MediaPlayerStatus.IDLE;
	
	SurfaceView videoSurface;
	
	/**
	 * Created anew by each onResume that is not a restart, and released in onDestroy.
	 */
	MediaPlayer player;
	StreamControllerView controller;
	ProgressDialog dialog;
	/**
	 * Holds the latest preroll or pauseroll overlay. It is never set back to null in this class,
	 * so onResume and onConfigurationChanged see it as set once any ad has been created.
	 */
	AdController adController;
	LinearLayout ll;
	FrameLayout fl;
	ImageView ivAge;
	
	public ConfigItem channel;

	/**
	 * Set from saved state, so a recreated activity rebuilds from the saved channel instead of the
	 * intent and skips the preroll.
	 */
	boolean activityRecreated = false;
	boolean activityRestarted = false;
	/**
	 * Set once the preroll ends, so a later connect in this instance, such as a retry after an
	 * error, skips the preroll.
	 */
	boolean prerollShown = false;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("tvapp", "StreamActivity.java: onCreate()");
		super.onCreate(savedInstanceState);
		
		// Keeps the display awake for as long as this window is shown, so it does not sleep during
		// playback.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hideNotificationsBar();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		Log.d("tvapp", "StreamActivity.java: onSaveInstanceState()");
		// activity recreated
		state.putBoolean("activityRecreated", true);
		// The channel is saved so onResume can rebuild the stream after recreation without the
		// launching intent's extras.
		state.putParcelable("channel", channel);
		super.onSaveInstanceState(state);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle state) {
		Log.d("tvapp", "StreamActivity.java: onRestoreInstanceState()");
		super.onRestoreInstanceState(state);
		
		// onSaveInstanceState always writes true, so this is true whenever a saved bundle reaches
		// here.
		activityRecreated = state.getBoolean("activityRecreated");
		channel = state.getParcelable("channel");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// Set by onPause, onRestart, share and openCurrentProgram. The existing player and layout
		// are kept and playback stays paused, so nothing is rebuilt.
		if(activityRestarted) {
			// если мы вошли в onResume() после вызова onRestart(), то выставляем all fine и выходим
			Log.d("tvapp", "StreamActivity.java: onResume() => activityRestarted");
			// Cleared here; onPause sets it again before the next resume.
			activityRestarted = false;
			
			// The controller comes back only if no ad has been created in this instance. Playback
			// is not restarted here, so the stream stays paused until the user presses play.
			if(adController == null && controller != null)
				controller.show();
			
			return;
		}
		
		if(activityRecreated) {
			// инициализация стрима после повторного создания активити
			
			Log.d("tvapp", "StreamActivity.java: onResume() => activityRecreated");
			
			// The layout, player and controller are rebuilt once for the new activity instance,
			// because the old surface and player are no longer usable.
			setContentView(R.layout.stream);
			// Same setup as the first-run branch, except that channel comes from
			// onRestoreInstanceState rather than the intent.
			videoSurface = (SurfaceView)findViewById(R.id.videoSurface);
			SurfaceHolder videoHolder = videoSurface.getHolder();
			// On older platform levels this surface type is needed for MediaPlayer output; newer
			// ones set it automatically.
			videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// surfaceCreated and surfaceChanged then hand this holder to the player through
			// setDisplay.
			videoHolder.addCallback(this);
			player = new MediaPlayer();
			// A new MediaPlayer starts in the Idle state, which status mirrors.
			status = MediaPlayerStatus.IDLE;	

			controller = new StreamControllerView(this, channel);

			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);

			ll = (LinearLayout)findViewById(R.id.ll);
			ivAge = (ImageView)findViewById(R.id.ivAge);
			
			// connect needs both channel and player set, because it reads channel.streamUrl and
			// prepares this player.
			connect();
			
		} else {
		
			// инициализация стрима при первом запуске или если пришли из Intent

			Log.d("tvapp", "StreamActivity.java: onResume() => first run");
			
			setContentView(R.layout.stream);

			Intent intent = getIntent();
			
			// Handle opening the activity from a web
			Uri data = intent.getData();
			// A URI launch only logs its path segments; the channel is built only in the extras
			// branch below.
			if (data != null) {
				Log.d("tvapp", "StreamActivity(): Opening Uri: " + data.toString());
				// Parse params
				List<String> params = data.getPathSegments();
				Log.d("tvapp", "params.size=" + params.size());
			} else {
		    	Log.d("tvapp", "StreamActivity(): Uri is null!");
			}
	
			// Handle opening the activity from the menu list
			if (data == null) {
				
				// get config
				int channelId = intent.getIntExtra("channelId", 4);
				String channelName = intent.getStringExtra("name");
				String channelDescription = intent.getStringExtra("description");
				String channelImageUrl = intent.getStringExtra("imageUrl");
				String channelStreamUrl = intent.getStringExtra("streamUrl");
				ArrayList<AdBlock> prerolls = intent.getParcelableArrayListExtra("prerolls");
				ArrayList<AdBlock> pauserolls = intent.getParcelableArrayListExtra("pauserolls");
				
				boolean showSchedule = intent.getBooleanExtra("showSchedule", true);
				boolean showMedia = intent.getBooleanExtra("showMedia", true);
				boolean isRadio = intent.getBooleanExtra("isRadio", false);
				boolean showMediaByDefault = intent.getBooleanExtra("showMediaByDefault", true);
						
				// The one ConfigItem is passed on to the controller, to connect and to both ad
				// controllers.
				channel = new ConfigItem(channelId, channelName, channelDescription, channelImageUrl, channelStreamUrl, prerolls, pauserolls, showSchedule, showMedia, isRadio, showMediaByDefault);

			}
			
			videoSurface = (SurfaceView)findViewById(R.id.videoSurface);
			SurfaceHolder videoHolder = videoSurface.getHolder();
			videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			videoHolder.addCallback(this);
			player = new MediaPlayer();
			status = MediaPlayerStatus.IDLE;	
	
			controller = new StreamControllerView(this, channel);
	
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
	
			ll = (LinearLayout)findViewById(R.id.ll);
			ivAge = (ImageView)findViewById(R.id.ivAge);
			
			connect();
		
		}
	}
	
	//получить индекс элемента массива, отвечающего за генерацию ролика яндекс
	private int findYandexAPIPos(ArrayList<AdBlock> adBlocks){
		// Scans in list order and returns the index of the first block whose URL equals the marker
		// string exactly; blocks with a null URL are skipped but still counted. For blocks [a,
		// null URL, marker] the result is 2, and with no match or an empty list it is -1.
		int i =0;
		for(AdBlock adBlock : adBlocks){
			String url = adBlock.getUrl();
			if(url!=null){
				if(url.compareTo("$yandex$")==0)
					return i;
			}
			++i;
		}

		return -1;//не нашли ни одного яндекса
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.d("tvapp", "StreamActivity.java: onConfigurationChanged()");
		
		// Acts only once an ad controller exists. If its ad player is present, the ad pauses;
		// otherwise the stream pauses when playing, or the controller is shown when not.
		if(adController != null) {
			if(adController.adPlayer != null) {
				adController.adPlayer.pause();
			} else {
				if(isPlaying())
					pause();
				else
					controller.show();
			}		
		}
	}

	@Override
	public void onStart() {
		Log.d("tvapp", "StreamActivity.java: onStart()");
		super.onStart();
		Log.d("tvapp", "GA: StreamActivity: activity_start");
		// Paired with activityStop in onStop, so analytics records when this screen becomes
		// visible and when it stops being visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Log.d("tvapp", "StreamActivity.java: onStop()");
		super.onStop();
		Log.d("tvapp", "GA: StreamActivity: activity_stop");
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onPause() {
		Log.d("tvapp", "StreamActivity.java: onPause()");
		// Pausing first stops the controller's timers and, if the stream was started, sends
		// playback_pause.
		pause();
		// The next onResume keeps this player, whether or not onRestart comes first.
		activityRestarted = true;
		super.onPause();
	}

	@Override
	public void onRestart() {
		Log.d("tvapp", "StreamActivity.java: onRestart()");
		super.onRestart();
		activityRestarted = true;
	}
	
	@Override
	protected void onDestroy() {
		Log.d("tvapp", "StreamActivity.java: onDestroy()");
		
		// stop throws in states such as Idle or Error, for example after a failed connect; the
		// exception is swallowed so teardown continues.
		try {
			player.stop();
		}
		catch(Exception e) {
			
		}
		
		// status follows each teardown step and ends at END after release.
		status = MediaPlayerStatus.STOPPED;
		
		player.reset();
		status = MediaPlayerStatus.IDLE;
		
		player.release();
		status = MediaPlayerStatus.END;
		
		// A running ad progress task is cancelled, with interruption, so it does not outlive the
		// activity.
		if(adController != null && adController.adPlayer != null && adController.adPlayer.progressTask != null)
			adController.adPlayer.progressTask.cancel(true);

		super.onDestroy();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.d("tvapp", "StreamActivity.java: surfaceCreated()");
		// Without a display the player would output audio only, so each new surface is attached.
		player.setDisplay(surfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		Log.d("tvapp", "StreamActivity.java: surfaceChanged()");
		player.setDisplay(surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Nothing is detached here; the next surfaceCreated attaches the new holder.
		Log.d("tvapp", "StreamActivity.java: surfaceDestroyed()");
	}
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void hideNotificationsBar() {
		// The window flag hides the status bar; on Honeycomb and later, the decor view's system UI
		// flags and the action bar hide the rest.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    getWindow().getDecorView().setSystemUiVisibility(
		        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		    ActionBar actionBar = getActionBar();
		    if (actionBar != null)
		    	actionBar.hide();
		}
	}

	private void connect() {
		Log.d("tvapp", "connect(): Application.isActivityVisible()=" + Application.isActivityVisible());
	    // A new loading dialog is created on every call, including each retry from onError;
	    // cancelling it finishes the activity.
	    dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.stream_loading));
		dialog.setCancelable(true);
		
		OnCancelListener ocl = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		};
		
		dialog.setOnCancelListener(ocl);
		dialog.show();
		
		try {
			// reset returns the player to Idle from any state, including Error after a failed
			// attempt, so setDataSource is legal again.
			player.reset();
			status = MediaPlayerStatus.IDLE;
			
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			Log.d("tvapp", "Opening " + channel.streamUrl);
			player.setDataSource(channel.streamUrl);
			
			// status advances only after each call returns, so when one throws, status stops short
			// of PREPARING and the check below reports the failure.
			status = MediaPlayerStatus.INITIALIZED;

			// prepareAsync returns at once; onPrepared or onError follows later.
			player.prepareAsync();
			status = MediaPlayerStatus.PREPARING;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A call above threw: the error is shown with its retry, as for a failed prepare.
		if(status != MediaPlayerStatus.PREPARING)
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		// The player is prepared but not started, so nothing plays until start() runs, either when
		// the preroll ends or from the controller.
		status = MediaPlayerStatus.PREPARED;
		
		Log.d("tvapp", "StreamActivity.java: onPrepared(), activityRecreated=" + activityRecreated);

		// The controller is given this activity as its control only now, after the player has been
		// prepared.
		controller.setMediaPlayer(this);
		
		fl = (FrameLayout)findViewById(R.id.videoSurfaceContainer);
		controller.setAnchorView(fl);
		
		controller.setChannelTitle(channel.name);
		controller.setVideoTitle("");
		
		if(dialog != null)
			dialog.dismiss();
		
		// show preroll when connection established
		// for the first time only (before activity recreation and end of preroll)
		if(!activityRecreated && !prerollShown) {
			
			// A random suffix from 0 to 999999 makes each tracking request URL different.
			String prerollViewTrackingUrl = "https://awaps.yandex.ru/5/19724/0.gif?0-0-" + new Random().nextInt(1000000);
			Utils.trackUrl(prerollViewTrackingUrl);

			Log.d("tvapp", "StreamActivity.java: onPrepared(): Showing preroll...");

			showPreroll();
		} else {
			// This branch does not call start, so a recreated or retried stream waits, prepared,
			// for play to be pressed in the controller.
			fl.setVisibility(View.VISIBLE);
			controller.show(10000);
		}
	}	
	
	private void showPreroll() {
	
		// The ad fills the LinearLayout and the video container is hidden, so only the ad shows
		// while the prepared player waits untouched.
		LinearLayout.LayoutParams lpActivity = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);

		controller.hide();
		
		// режим preroll
		adController = new AdController(this, channel.prerolls, "preroll");
		ll.addView(adController);
		adController.setLayoutParams(lpActivity);	
		
		adController.setVisibility(View.VISIBLE);
		fl.setVisibility(View.GONE);
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		Log.d("tvapp", "GA: StreamActivity: preroll_start: #" + channel.id + ": " + channel.name);
		easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "preroll_start", "#" + channel.id + ": " + channel.name, null).build());
				
		// DONE and ERROR both end the preroll, removing the ad view, showing the video and
		// starting playback; other events only send their analytics label.
		adController.addControllerEventListener(new IEventListener() { 
			@Override
			public void listen(Event event, Object param) {
				Log.d("tvapp", "Preroll!!!CAUGHT EVENT!!!");
				EasyTracker easyTracker = EasyTracker.getInstance(StreamActivity.this);
				if(event == Event.ADCONTROLLER_DONE || event == Event.ADCONTROLLER_ERROR) {
					// preroll finished
					prerollShown = true;
					
					if(adController != null) {
						if(adController.dialog != null)
							adController.dialog.dismiss();
						
						ll.removeView(adController);
					}	
					
					if(dialog != null)
						dialog.dismiss();
	
					fl.setVisibility(View.VISIBLE);		
					
					// Status is normally still PREPARED from onPrepared, so this starts playback;
					// if onError has set ERROR in the meantime, start does nothing.
					start();
	
					controller.show();
					
					Log.d("tvapp", "GA: StreamActivity: playback_start: #" + channel.id + ": " + channel.name);
					easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "playback_start", "#" + channel.id + ": " + channel.name, null).build());

				} else {
					// Only the four VAST and no-ad events map to a label; any other event leaves
					// it empty and sends nothing.
					String eventLabel = "";
					if(event == Event.VAST_COMPLETE) eventLabel = "preroll_complete";
					else if(event == Event.VAST_CLOSE) eventLabel = "preroll_close";
					else if(event == Event.VAST_ERROR) eventLabel = "preroll_error";
					else if(event == Event.NOADV) eventLabel = "preroll_noadv";
					
					if(eventLabel.length() > 0) {
						Log.d("tvapp", "GA: StreamActivity: " + eventLabel + ": #" + channel.id + ": " + channel.name);
						easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, eventLabel, "#" + channel.id + ": " + channel.name, null).build());
					}
				}
			}
		});
		
		// The listener is registered before init starts the ad controller.
		adController.init();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP toggles the controller, so one tap flips it once; returning false leaves
		// the event unconsumed.
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP :
				if(controller.isShowing())
					controller.hide();
				else
					controller.show();
				break;
			default :
				break;
		}
		return false;
    }

	@Override
	public int getBufferPercentage() {
		Log.d("tvapp", "StreamActivity.java: getBufferPercentage()");
		// Always reports 0, whatever the player has buffered.
		return 0;
	}

	@Override
	public boolean isPlaying() {
		Log.d("tvapp", "StreamActivity.java: isPlaying()");
		// Outside these three states the answer is false without asking the player, for example
		// while PAUSED, in ERROR or after END.
		if(status != MediaPlayerStatus.STARTED && status != MediaPlayerStatus.PREPARING && status != MediaPlayerStatus.PREPARED) {
			Log.d("tvapp", "StreamActivity.java: isPlaying() => false");
			return false;
		}
		
		Log.d("tvapp", "StreamActivity.java: isPlaying() => " + player.isPlaying());
		return player.isPlaying();
	}

	@Override
	public void pause() {
		Log.d("tvapp", "StreamActivity.java: pause(), status=" + status);
		
		// The controller's timers stop on every call, whatever the status.
		if(controller != null)
			controller.stopTimers();
		
		// The analytics event is sent only when leaving STARTED, not for a repeated pause.
		if(status == MediaPlayerStatus.STARTED) {
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			Log.d("tvapp", "GA: StreamActivity: playback_pause: #" + channel.id + ": " + channel.name);
			easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "playback_pause", "#" + channel.id + ": " + channel.name, null).build());
		}

		// PAUSED is included because pausing an already paused player is valid; in PREPARING,
		// PREPARED or ERROR the player is left untouched.
		if(status == MediaPlayerStatus.STARTED || status == MediaPlayerStatus.PAUSED) {
			player.pause();
			status = MediaPlayerStatus.PAUSED;
		}

		Log.d("tvapp", "StreamActivity.java->pause(): isPlaying() after pause(): " + player.isPlaying());
		
	}

	@Override
	public void showPauseroll() {
		controller.hide();
		
		LinearLayout.LayoutParams lpActivity = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
				
		adController = new AdController(this, channel.pauserolls, "pauseroll");
		ll.addView(adController);
		adController.setLayoutParams(lpActivity);	
		
		adController.setVisibility(View.VISIBLE);
		fl.setVisibility(View.GONE);
		// Unlike the preroll, the video surface itself is also hidden; nothing here starts or
		// pauses the player.
		videoSurface.setVisibility(View.GONE);
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		Log.d("tvapp", "GA: StreamActivity: pauseroll_start: #" + channel.id + ": " + channel.name);
		easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "pauseroll_start", "#" + channel.id + ": " + channel.name, null).build());

		adController.addControllerEventListener(new IEventListener() {
			@Override
			public void listen(Event event, Object param) {
				Log.d("tvapp", "Pauseroll!!!CAUGHT EVENT!!!");
				if(event == Event.ADCONTROLLER_DONE || event == Event.ADCONTROLLER_ERROR) {
					if(adController != null) {
						if(adController.dialog != null)
							adController.dialog.dismiss();
						
						ll.removeView(adController);
					}
	
					if(dialog != null)
						dialog.dismiss();
	
					videoSurface.setVisibility(View.VISIBLE);
					fl.setVisibility(View.VISIBLE);
					// The views return and the timers restart, but the player is not started, so
					// playback resumes only when play is pressed.
					controller.startTimers();
					controller.show();						
					Log.d("tvapp", "GA: StreamActivity: playback_paused: #" + channel.id + ": " + channel.name);
					EasyTracker.getInstance(StreamActivity.this).send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "playback_paused", "#" + channel.id + ": " + channel.name, null).build());
				} else {
					String eventLabel = "";

					if(event == Event.VAST_COMPLETE) eventLabel = "pauseroll_complete";
					else if(event == Event.VAST_CLOSE) eventLabel = "pauseroll_close";
					else if(event == Event.VAST_ERROR) eventLabel = "pauseroll_error";
					else if(event == Event.NOADV) eventLabel = "pauseroll_noadv";
					
					if(eventLabel.length() > 0) {
						Log.d("tvapp", "GA: StreamActivity: " + eventLabel + ": #" + channel.id + ": " + channel.name);
						EasyTracker.getInstance(StreamActivity.this).send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, eventLabel, "#" + channel.id + ": " + channel.name, null).build());
					}
				}	
			}
		});
		
		adController.init();
	}
			
	@Override
	public void start() {
		Log.d("tvapp", "StreamActivity.java: start(), status=" + status);

		// IDLE, INITIALIZED, PREPARING, ERROR and END are skipped, so start before onPrepared or
		// after an error does nothing. From PLAYBACK_COMPLETED, MediaPlayer plays again from the
		// beginning.
		if(status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.STARTED || status == MediaPlayerStatus.PAUSED || status == MediaPlayerStatus.PLAYBACK_COMPLETED) {
			
			if(status == MediaPlayerStatus.PAUSED) {
				EasyTracker easyTracker = EasyTracker.getInstance(this);
				Log.d("tvapp", "GA: StreamActivity: playback_resume: #" + channel.id + ": " + channel.name);
				easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "playback_resume", "#" + channel.id + ": " + channel.name, null).build());
			}
			
			player.start();
			controller.startTimers();
			// status changes only after player.start returns, so a throw leaves it unchanged.
			status = MediaPlayerStatus.STARTED;
		}
	}
	
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		status = MediaPlayerStatus.ERROR;
		
		// The alert replaces the loading dialog; a retry shows a new one.
		if(dialog != null)
			dialog.dismiss();
		
		Log.d("tvapp", "StreamActivity.java: onError()");
		Log.d("tvapp", "MediaPlayer error! " + what + " " + extra);
		
		try {
			
			new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.stream_alert_connection_error) + what + "/" + extra)
				.setNeutralButton(getResources().getString(R.string.stream_alert_connection_repeat), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						connect();
					}
				})
				.setPositiveButton(getResources().getString(R.string.stream_alert_connection_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						try {
							finish();
						} catch (Exception e) {
							
						}
					}
				})
				.create()
				.show();
			
		} catch (Exception e) {
			
		}
				
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion and status stays ERROR until the retry resets the player.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Log.d("tvapp", "StreamActivity.java: onCompletion()");
		// start() accepts this state, so pressing play afterwards starts the player again.
		status = MediaPlayerStatus.PLAYBACK_COMPLETED;
	}
	
	@Override
	public void share() {
		pause();
		activityRestarted = true;
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The shared link carries only the channel id, as the ch parameter.
		String message = "http://www.tv-portal.example/?ch=" + channel.id;
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.stream_share_subject));
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.stream_share_via)));
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		Log.d("tvapp", "GA: StreamActivity: share: #" + channel.id + ": " + channel.name);
		easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "share", "#" + channel.id + ": " + channel.name, null).build());
	}
	
	@Override
	public void openCurrentProgram() {
		// The controller's current-program fields go to VideoActivity as videoId, videoTitle,
		// videoPath and videoAge; the stream is paused first.
		String curMovieTitle = controller.curMovieTitle;
		pause();
		activityRestarted = true;
		
		Intent i = new Intent(StreamActivity.this, VideoActivity.class);
		i.putExtra("videoId", controller.curMovieId);
		i.putExtra("videoTitle", curMovieTitle);
		i.putExtra("videoPath", controller.curMoviePath);
		i.putExtra("videoAge", controller.curMovieAge);
		startActivity(i);
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		Log.d("tvapp", "GA: StreamActivity: video: #" + controller.curMovieId + ": " + controller.curMovieTitle);
		easyTracker.send(MapBuilder.createEvent("StreamActivity" + "_v" + Utils.ANALYTICS_VERSION, "video", "#" + controller.curMovieId + ": " + controller.curMovieTitle, null).build());
	}

	/**
	 * Lets the controller read the tracked status without calling into the player.
	 */
	@Override
	public MediaPlayerStatus getStatus() {
		return status;
	}
}
