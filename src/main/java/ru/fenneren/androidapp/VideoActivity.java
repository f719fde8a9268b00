/*
 * Plays one video full-screen with MediaPlayer on a SurfaceView, while a VideoControllerView draws
 * the controls and calls back through the MediaPlayerControl methods here. On a first run the
 * video id comes from a link path or from intent extras. VideoInfoLoaderTask then fetches the
 * title, path, age and ad lists in the background and calls connect() on the UI thread, which
 * resets the player, sets the data source and starts an asynchronous prepare. onPrepared anchors
 * the controller and starts playback, and completion shows a grid of related videos, loaded by
 * RaskladushkaLoaderTask, with a replay button. The field status mirrors the player's state, and
 * most playback methods check it before touching the player, since MediaPlayer throws
 * IllegalStateException for calls made in the wrong state; video data and position survive
 * recreation through the saved Bundle.
 */
package ru.fenneren.androidapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.fenneren.adplayer.AdController;
import ru.fenneren.adplayer.IEventListener;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
   MediaPlayer.OnErrorListener, SurfaceHolder.Callback, VideoControllerView.MediaPlayerControl
{
   /**
    * The info loader started on a first run, kept so onDestroy can cancel it; it stays null on the
    * recreated path, which never runs the loader.
    */
   AsyncTask<String, Void, Boolean> task;
   
   /**
    * The id comes from the link path or the "videoId" extra, and defaults to 0 when neither
    * supplies it; it is used in every analytics label and server request.
    */
   public int videoId = 0;
   /**
    * Picks the age badge; only 0, 6, 12, 16 and 18 have a drawable in the switches below, so any
    * other value leaves the image view as it was inflated.
    */
   public int videoAge = 0;
   public String videoTitle = "";
   /**
    * The stream location passed to setDataSource in connect(); it is filled by the info task or
    * restored from the Bundle.
    */
   public String videoPath = "";
   
   /**
    * Ad lists built by VideoInfoLoaderTask from the server's "vast" elements and saved in the
    * Bundle as parcelable lists; they stay null until the task has parsed them.
    */
   public ArrayList<AdBlock> prerolls;
   public ArrayList<AdBlock> postrolls;
   public ArrayList<AdBlock> pauserolls;
   
   /**
    * Recreated in every onResume branch that builds a new player, but kept as it is on the
    * restarted branch, so it always belongs to the current player.
    */
   VideoControllerView controller;
   SurfaceView videoSurface;
   MediaPlayer player;
   ProgressDialog dialog;
   ImageView ivAge;
   /**
    * The video container, looked up only in onPrepared, so it is null until the first prepare
    * finishes; the related grid and the postroll are added to it.
    */
   FrameLayout fl;
   /**
    * Root layout of R.layout.video; preroll and pauseroll ad views are added here beside the
    * video, while the postroll goes into fl instead.
    */
   LinearLayout ll;
   
   /**
    * Shared with raskladushkaAdapter: the loader appends to this same list on the UI thread and
    * then notifies the adapter.
    */
   ArrayList<MediaItem> movies;
   RaskladushkaAdapter raskladushkaAdapter;
   /**
    * The related-videos overlay inflated after completion; connect() removes it from fl before
    * loading again.
    */
   View raskladushka;
   /**
    * The most recent ad controller; nothing shown here sets it back to null, so once any ad was
    * shown, onResume and onConfigurationChanged keep taking their ad branches.
    */
   AdController adController;
   
   /**
    * Mirrors the player's state through setStatus; it starts IDLE and ends END in onDestroy after
    * release.
    */
   MediaPlayerStatus status = MediaPlayerStatus.IDLE;
   
   /**
    * True only on an instance restored from a Bundle, because onSaveInstanceState always writes
    * true; it sends onResume down the recreated branch and keeps onPrepared from auto-starting.
    */
   boolean activityRecreated = false;
   /**
    * Set by onPause, onRestart and share(), and cleared by onResume after it has chosen the branch
    * that keeps the existing player.
    */
   boolean activityRestarted = false;
   /**
    * Set by showPreroll before the ad is built; onPrepared skips its first-run autostart once it
    * is true.
    */
   boolean prerollShown = false;
   /**
    * Set only by the replay button and cleared by the next onPrepared, which then starts playback
    * with the controls hidden.
    */
   boolean isReplay = false;
   
   /**
    * Position in milliseconds that onPrepared seeks to: 0 on a first run, the saved position after
    * recreation, and 1 after replay.
    */
   int previousPosition = 0;
   
   //--------------------------------------------------------------------------------------------------------
   //  Активность сохраняет информацию сама о себе в Bundle
   //--------------------------------------------------------------------------------------------------------
   @Override
   @SuppressLint("InlinedApi")
   protected void onCreate(Bundle savedInstanceState)
   {
      // Neither the layout nor the player is built here; onResume does that for every case, so
      // onCreate only sets the window flags that hold for the whole screen.
      super.onCreate(savedInstanceState);
      
      // Велим "экрану не гаснуть"
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      // Прячем черную шапку
      hideNotificationsBar();
   }
   
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      Log.d("videoapp", "VideoActivity.java: onSaveInstanceState()");
      
      super.onSaveInstanceState(savedInstanceState);
      
      // Marker read back in onRestoreInstanceState, so that only a restored instance takes the
      // recreated branch of onResume.
      savedInstanceState.putBoolean("activityRecreated", true);
      savedInstanceState.putInt("videoId", videoId);
      savedInstanceState.putInt("videoAge", videoAge);
      savedInstanceState.putString("videoTitle", videoTitle);
      savedInstanceState.putString("videoPath", videoPath);
      savedInstanceState.putParcelableArrayList("prerolls", prerolls);
      savedInstanceState.putParcelableArrayList("pauserolls", pauserolls);
      savedInstanceState.putParcelableArrayList("postrolls", postrolls);
      
      // getCurrentPosition returns 0 while the player is not in a playable status, e.g. still
      // PREPARING right after a recreation. In that case the restored value is saved again:
      // restored at 42000 and rotated again before the prepare ends gives position 0,
      // previousPosition 42000, and 42000 is saved.
      int position = getCurrentPosition();
      if(position == 0 && previousPosition != 0)
      {
         position = previousPosition;
      }
      
      Log.d("videoapp", "VideoActivity.java: saving position " + position);
      
      savedInstanceState.putInt("position", position);
   }
   
   @Override
   public void onRestoreInstanceState(Bundle savedInstanceState)
   {
      Log.d("videoapp", "StreamActivity.java: onRestoreInstanceState()");
      
      super.onRestoreInstanceState(savedInstanceState);
      
      // onRestoreInstanceState runs after onStart and before onResume, so these values and the
      // flag are in place by the time onResume picks its branch.
      activityRecreated = savedInstanceState.getBoolean("activityRecreated");
      videoId = savedInstanceState.getInt("videoId");
      videoAge = savedInstanceState.getInt("videoAge");
      videoTitle = savedInstanceState.getString("videoTitle");
      videoPath = savedInstanceState.getString("videoPath");
      prerolls = savedInstanceState.getParcelableArrayList("prerolls");
      pauserolls = savedInstanceState.getParcelableArrayList("pauserolls");
      postrolls = savedInstanceState.getParcelableArrayList("postrolls");
      // The saved position becomes the seek target of the next onPrepared.
      previousPosition = savedInstanceState.getInt("position");
   }
   //--------------------------------------------------------------------------------------------------------

   @Override
   protected void onResume() {
      super.onResume();
      
      // Set by onPause, onRestart and share(). The existing player and views are kept as they are. The
      // controller is shown again only when no ad controller was ever created.
      if(activityRestarted) {
         Log.d("videoapp", "VideoActivity.java: onResume() => activityRestarted");
         activityRestarted = false;
         if(adController == null && controller != null)
         {
            controller.show();
         }
      } else if (activityRecreated) {
         // Recreated branch: title, path, age and ad lists are already in the fields from the
         // Bundle, so no info task runs and connect() is called directly once a new player exists.
         Log.d("videoapp", "VideoActivity.java: onResume() => activityRecreated");

         // The callback is registered before the surface exists; surfaceCreated later hands the
         // holder to the player.
         setContentView(R.layout.video);
         
         videoSurface = (SurfaceView)findViewById(R.id.videoSurface);
         SurfaceHolder videoHolder = videoSurface.getHolder();
         videoHolder.addCallback(this);
         // The buffer type matters only on older platform versions; later ones ignore setType and
         // pick the type themselves.
         videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
         
         controller = new VideoControllerView(this);

         ll = (LinearLayout)findViewById(R.id.ll);
         
         // The player must be built before connect() on the next lines uses it; the three
         // listeners route prepare, completion and errors back to this activity.
         player = new MediaPlayer();
         player.setOnPreparedListener(this);
         player.setOnCompletionListener(this);
         player.setOnErrorListener(this);
         
         connect();
      } else {
         // First run: the video is identified either by a link in the intent's data or by extras.
         Log.d("videoapp", "VideoActivity.java: onResume() => first run");
         
         setContentView(R.layout.video);
         
         // Видео может быть запущено по ссылке
         Intent intent = getIntent();
         Uri data = intent.getData();
         if(data != null)
         {
            Log.d("videoapp", "VideoActivity(): Opening Uri: " + data.toString());
            // Path segments of the link, e.g. /play/1297/100500.html gives ["play", "1297",
            // "100500.html"]; share() builds links in this form.
            List<String> segs = data.getPathSegments();

            // Распарсим URL вида /play/#/videoid.html
            if(segs.get(0).equals("play"))
            {
               // Needs exactly three segments and a last one of one to nine digits plus ".html";
               // nine digits at most keeps parseInt within int range, since 999999999 is below
               // 2147483647.
               if(segs.size() != 3 || !segs.get(2).matches("\\d{1,9}\\.html"))
               {
                  Log.d("videoapp", "VideoActivity(): Incorrect URL!");
                  finish();
               } else
               {
                  // Strips the five-character ".html" suffix, e.g. "100500.html" (length 11) gives
                  // substring(0, 6) = "100500". The check above leaves one to nine digits before the
                  // suffix. finish() does not end this method, so only a correct URL is parsed.
                  videoId = Integer.parseInt(segs.get(2).substring(0, segs.get(2).length() - 5)); // 100500.html
               }
            // Распарсим URL вида /media/#/#/videoid.html
            } else if(segs.get(0).equals("media"))
            {
               // Same rule for the media form, with the id in the fourth segment, e.g.
               // /media/a/b/100500.html gives 100500.
               if(segs.size() != 4 || !segs.get(3).matches("\\d{1,9}\\.html"))
               {
                  Log.d("videoapp", "VideoActivity(): Incorrect URL!");
                  finish();
               } else
               {
                  videoId = Integer.parseInt(segs.get(3).substring(0, segs.get(3).length() - 5)); // 100500.html
               }
            } else
            {
               // Any other first segment closes the screen; videoId stays 0 and the check below
               // skips the loader.
               Log.d("videoapp", "VideoActivity(): Incorrect URL mask!");
               finish();
            }
         } else
         {
            // Информация о видео передана в интенте
            videoId = intent.getIntExtra("videoId", 0);
            videoTitle = intent.getStringExtra("videoTitle");
            videoPath = intent.getStringExtra("videoPath");
            videoAge = intent.getIntExtra("videoAge", 0);
         }
         
         // The task's onPostExecute calls connect(), which uses player. It runs on the UI thread
         // only after this method returns, so player is already assigned below by then. A screen
         // finished for an incorrect URL loads nothing.
         if(!isFinishing())
         {
            task = new VideoInfoLoaderTask(this, videoId).execute();
         }
         
         // Same surface, controller and player setup as on the recreated branch, but connect() is
         // left to the task's onPostExecute.
         videoSurface = (SurfaceView)findViewById(R.id.videoSurface);
         SurfaceHolder videoHolder = videoSurface.getHolder();
         videoHolder.addCallback(this);
         videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
         
         controller = new VideoControllerView(this);

         ll = (LinearLayout)findViewById(R.id.ll);
         
         player = new MediaPlayer();
         player.setOnPreparedListener(this);
         player.setOnCompletionListener(this);
         player.setOnErrorListener(this);
      }
   }
   //--------------------------------------------------------------------------------------------------------

   //--------------------------------------------------------------------------------------------------------
   // Из набора Vast'ов получить номер Vast'а Яндекса, если он имеется
   //--------------------------------------------------------------------------------------------------------
   private int findYandexAPIPos(ArrayList<AdBlock> vasts)
   {
      // Returns the index of the first AdBlock whose URL equals the marker exactly, or -1 when
      // there is none or the list is empty; entries with a null URL are skipped. For [a, marker,
      // marker] it returns 1.
      int pos = 0;
      for (AdBlock v : vasts) {
         String vastUrl = v.getUrl();
         if (vastUrl != null && vastUrl.compareTo("$yandex$") == 0) {
            return pos;
         }
         pos++;
      }
      return -1;
   }
   //--------------------------------------------------------------------------------------------------------
   
   //--------------------------------------------------------------------------------------------------------
   // При смене конфигурации ставим на паузу рекламу или видео
   //--------------------------------------------------------------------------------------------------------
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      
      Log.d("videoapp", "VideoActivity.java: onConfigurationChanged()");

      // With no ad controller nothing happens. Otherwise a present ad player is paused; if there
      // is none, a playing video is paused and a non-playing one gets its controls shown.
      if(adController != null)
      {
         if (adController.adPlayer != null) {
            adController.adPlayer.pause();
         } else {
            if (isPlaying()) {
               pause();
            } else {
               controller.show();
            }
         }
      }
   }
   //--------------------------------------------------------------------------------------------------------
   
   //--------------------------------------------------------------------------------------------------------
   // Подаем в Google Analytics отметку о том, что пользователь перешел на текущую Activity
   //--------------------------------------------------------------------------------------------------------
   @Override
   public void onStart() {
      Log.d("videoapp", "VideoActivity.java: onStart()");
      super.onStart();
      
      // GA: Check moment of the new activity
      Log.d("videoapp", "GA: VideoActivity: activity_start");
      // activityStart here and activityStop in onStop bracket this screen's analytics session, so
      // the two calls must stay paired.
      EasyTracker.getInstance(this).activityStart(this);  // Add this activity to your GA session
   }
   
   @Override
   protected void onStop() {
      Log.d("videoapp", "VideoActivity.java: onStop() previousPosition=" + previousPosition);
      
      super.onStop();
      
      // GA: Check moment of leaving the activity
      Log.d("videoapp", "GA: VideoActivity: activity_stop");
      EasyTracker.getInstance(this).activityStop(this);
   }
   //--------------------------------------------------------------------------------------------------------

   //--------------------------------------------------------------------------------------------------------
   // Уходим из активности - тормозим.
   //--------------------------------------------------------------------------------------------------------
   @Override
   protected void onPause() {
      Log.d("videoapp", "VideoActivity.java: onPause()");
      
      // pause() acts only in STARTED or PAUSED, so a player that is preparing or finished is left
      // untouched.
      pause();
      
      // The next onResume keeps this player, whether or not onRestart comes first.
      activityRestarted = true;
      
      super.onPause();
   }
   
   @Override
   public void onRestart() {
      Log.d("videoapp", "VideoActivity.java: onRestart()");
      
      super.onRestart();
      
      activityRestarted = true;
   }
   //--------------------------------------------------------------------------------------------------------
   
   @Override
   protected void onDestroy() {
      Log.d("videoapp", "VideoActivity.java: onDestroy()");
      
      // stop() is not valid in every player state (e.g. IDLE or ERROR), so its failure is ignored;
      // reset and release below are allowed from any state.
      try {
         player.stop();
      } catch (Exception e) { }

      setStatus(MediaPlayerStatus.STOPPED);
      
      // The status follows each step and ends at END, so later calls to isPlaying, start, seekTo
      // and the position getters find no playable status and leave the released player alone.
      player.reset();
      
      setStatus(MediaPlayerStatus.IDLE);

      player.release();
      
      status = MediaPlayerStatus.END;
      
      // The info task is cancelled too, so it does not connect the released player.
      if(task != null)
      {
         task.cancel(true);
      }
      
      // The ad player's progress task is cancelled only when an ad controller with a live ad
      // player exists.
      if(adController != null && 
         adController.adPlayer != null &&
         adController.adPlayer.progressTask != null)
      {
         adController.adPlayer.progressTask.cancel(true);
      }
      
      super.onDestroy();
   }
   
   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      Log.d("videoapp", "VideoActivity.java: surfaceCreated()");
      
      // The player always exists here, because onResume creates it in the same pass that registers
      // this callback; setDisplay routes video frames to the new surface.
      player.setDisplay(holder);
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Log.d("videoapp", "VideoActivity.java: surfaceChanged()");
      
      // Re-attached after size or format changes, and again when the surface is recreated for the
      // same player after a restart.
      player.setDisplay(holder);
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // The display is not detached here; the next surfaceCreated attaches the new holder.
      Log.d("videoapp", "VideoActivity.java: surfaceDestroyed()");
   }
   
   @SuppressLint("InlinedApi")
   private void hideNotificationsBar() {
      // The fullscreen window flag hides the status bar on all versions; the system UI flags below
      // also hide the navigation bar, and the lint suppression covers those newer constants.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
           // Hides control bar
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
         // Hides action bar
         ActionBar bar = getActionBar();
         // getActionBar returns null for themes without an action bar, hence the check.
         if (bar != null) {
            bar.hide();
         }
      }
   }
   
   private void connect() {
      // A new loading dialog on every call, retries included; it is cancelable, and cancelling it
      // (e.g. with the back key) finishes the screen.
      dialog = new ProgressDialog(this);
      dialog.setMessage(getResources().getString(R.string.video_loading));
      dialog.setCancelable(true);
      
      // Убираем раскладушку, если она показана
      if(raskladushka != null)
      {
         // Failures while removing the old grid are ignored, so a reload always goes on.
         try {
            fl.removeView(raskladushka);
         } catch(Exception ex) { }
      }

      DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            finish();
         }
      };
      
      dialog.setOnCancelListener(ocl);
      dialog.show();

      
      try {
           // reset returns the player to IDLE from any state, which makes setDataSource legal
           // again; this lets connect() serve the first load, a replay from STOPPED and a retry
           // after ERROR alike.
           player.reset();
           setStatus(MediaPlayerStatus.IDLE);
           
           player.setAudioStreamType(AudioManager.STREAM_MUSIC);
           Log.d("videoapp", "Opening " + videoPath);
           // An unusable path or a failing source makes setDataSource throw, which lands in the
           // catches below.
           player.setDataSource(videoPath);
           setStatus(MediaPlayerStatus.INITIALIZED);
           
           
           player.prepareAsync(); // might take long! (for buffering, etc)
           // The status is set only after prepareAsync returns, so an exception in any call above
           // leaves it at IDLE or INITIALIZED, which the check below detects. prepareAsync returns
           // at once, and onPrepared or onError follows later on the main thread.
           setStatus(MediaPlayerStatus.PREPARING);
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
      {
         // The player argument is not read by onError; only the status change and the retry dialog
         // matter here.
         onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      }
   }

   //--------------------------------------------------------------------------------------------------------
   // MediaPlayer сообщает о завершении подготовки потока
   //--------------------------------------------------------------------------------------------------------
   @Override
   public void onPrepared(MediaPlayer mediaPlayer) {
      setStatus(MediaPlayerStatus.PREPARED);

      Log.d("videoapp", "VideoActivity.java: onPrepared(), activityRecreated=" + activityRecreated);
    
      // Этот метод тут обязательно должен быть!!!
    
      controller.setMediaPlayer(this);

      // First point where fl is assigned; the controller draws itself anchored to this container.
      fl = (FrameLayout)findViewById(R.id.videoSurfaceContainer);
      controller.setAnchorView(fl);
      controller.setTitle(videoTitle);
   
      if (status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.PAUSED
            || status == MediaPlayerStatus.STARTED || status == MediaPlayerStatus.PLAYBACK_COMPLETED) {
        // Seeks to 0 on a first run, to the restored position after recreation, and to 1 for a
        // replay.
        player.seekTo(previousPosition);
      }

      if(dialog != null)
      {
         // Closes the loading dialog opened by connect().
         dialog.dismiss();
      }

      // Three outcomes: a replay starts at once with the controls hidden; a fresh first prepare
      // starts, shows the controls, logs playback_start and sets the age badge; a recreated
      // screen, or one after a preroll, only reveals the video and shows the controls without
      // starting.
      if(isReplay)
      {
         isReplay = false;
         Random rand = new Random();
         // A random number from 0 to 999999 is appended, so each tracking request uses a different
         // URL.
         Utils.trackUrl("https://awaps.yandex.ru/5/19724/0.gif?0-0-" + rand.nextInt(1000000));
         Log.d("videoapp", "VideoActivity.java: onPrepared(): Creating adController...");

         // The controls stay hidden for a replay; the user can bring them back by tapping the
         // screen.
         controller.hide();

         start();
      }
      else if(!activityRecreated && !prerollShown)
      {
         Random rand = new Random();
         Utils.trackUrl("https://awaps.yandex.ru/5/19724/0.gif?0-0-" + rand.nextInt(1000000));
         Log.d("videoapp", "VideoActivity.java: onPrepared(): Creating adController...");

         // start() moves the status from PREPARED to STARTED.
         start();
         controller.show();
         
         EasyTracker tracker = EasyTracker.getInstance(VideoActivity.this);
         Log.d("videoapp", "GA: VideoActivity: playback_start: #" + videoId + ": " + videoTitle);
         tracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                    "playback_start",
                    "#" + videoId + ": " + videoTitle,
                    null).build());
         
         ivAge = (ImageView)findViewById(R.id.ivAge);
         // The same five-way badge switch is repeated in both ad listeners; a value outside the
         // five cases leaves the image unchanged.
         switch(videoAge)
         {
            case 0: {
               ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age0));
               break;
            }
            case 6: {
               ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age6));
               break;
            }
            case 12: {
               ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age12));
               break;
            }
            case 16: {
               ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age16));
               break;
            }
            case 18: {
                  ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age18));
                  break;
               }
         }
      } else
      {
         // A recreated screen stays paused at the restored position until the user presses play.
         fl.setVisibility(View.VISIBLE);
         controller.show(10000);
      }
   }
   //--------------------------------------------------------------------------------------------------------

   //--------------------------------------------------------------------------------------------------------
   // Показ преролла
   //--------------------------------------------------------------------------------------------------------
   private void showPreroll()
   {
      // Set first, so a later onPrepared does not auto-start underneath the ad.
      prerollShown = true;

      controller.hide();

      {
         LinearLayout.LayoutParams wfp = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.MATCH_PARENT);
      
         // The ad view fills ll while the video container and surface are GONE, so the ad takes
         // over their space.
         adController = new AdController(this, prerolls, "preroll");
         ll.addView(adController);
         adController.setLayoutParams(wfp);
         adController.setVisibility(View.VISIBLE);
         
         fl.setVisibility(View.GONE);
         videoSurface.setVisibility(View.GONE);
      
         final EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
         Log.d("videoapp", "GA: VideoActivity: preroll_start: #" + videoId + ": " + videoTitle);
         
         easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                    "preroll_start",
                    "#" + videoId + ": " + videoTitle,
                    null).build());
         // DONE and ERROR both end the ad and hand over to the video; every other event is only
         // logged under a preroll_ name.
         adController.addControllerEventListener(new IEventListener() {
            @Override
            public void listen(AdController.Event name, Object data) {
               if(name == AdController.Event.ADCONTROLLER_DONE || name == AdController.Event.ADCONTROLLER_ERROR)
               {
                  if(adController != null)
                  {
                     ll.removeView(adController);
                  }
            
                  fl.setVisibility(View.VISIBLE);
                  videoSurface.setVisibility(View.VISIBLE);
                  
                  // If the player is still PREPARING, both seekTo and start do nothing, since
                  // neither has a case for that status.
                  seekTo(1);
                  start();
                  
                  controller.show();
                  
                  Log.d("videoapp", "GA: VideoActivity: playback_start: #" + videoId + ": " + videoTitle);
                  easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                             "playback_start",
                             "#" + videoId + ": " + videoTitle,
                             null).build());
                  
                  ivAge = (ImageView)findViewById(R.id.ivAge);
                  switch(videoAge)
                  {
                     case 0: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age0));
                        break;
                     }
                     case 6: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age6));
                        break;
                     }
                     case 12: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age12));
                        break;
                     }
                     case 16: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age16));
                        break;
                     }
                     case 18: {
                         ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age18));
                         break;
                      }
                  }      
               } else
               {
                  // An empty name means the event has no mapping and nothing is sent.
                  String eventName = "";
                  if(name == AdController.Event.VAST_COMPLETE)
                  {
                     eventName = "preroll_complete";
                  } else if(name == AdController.Event.VAST_CLOSE)
                  {
                     eventName = "preroll_close";
                  } else if(name == AdController.Event.VAST_ERROR)
                  {
                     eventName = "preroll_error";
                  } else if(name == AdController.Event.NOADV)
                  {
                     eventName = "preroll_noadv";
                  }
                  
                  if(eventName.length() > 0)
                  {
                     Log.d("videoapp", "GA: VideoActivity: " + eventName + ": #" + videoId + ": " + videoTitle);
                     easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                                eventName,
                                "#" + videoId + ": " + videoTitle,
                                null).build());
                  }
               }
            }
         });
      
         // init() is called after the listener is attached, so any event it raises already has a
         // receiver.
         adController.init();      
      }
   }
   //--------------------------------------------------------------------------------------------------------
   
   //--------------------------------------------------------------------------------------------------------
   // Кликнули на экран
   //--------------------------------------------------------------------------------------------------------
      @Override
      public boolean onTouchEvent(MotionEvent event) {
         // Only ACTION_UP toggles the controls; returning false leaves the event unconsumed.
         switch(event.getAction()) {
            case MotionEvent.ACTION_UP:
               if(controller.isShowing())
                  controller.hide();
               else
                  controller.show();
            break;
         }
         
         return false;
      }
   //--------------------------------------------------------------------------------------------------------

   //--------------------------------------------------------------------------------------------------------
   // Мы между прочим еще в паузе или уже нет!!!
   //--------------------------------------------------------------------------------------------------------
         @Override
         public boolean isPlaying() {
            // The player is asked only in STARTED, PREPARING or PREPARED; any other status, e.g.
            // END after onDestroy, reports false without touching the player.
            if(status == MediaPlayerStatus.STARTED || status == MediaPlayerStatus.PREPARING || status == MediaPlayerStatus.PREPARED) {
               return player.isPlaying();
            } else {
               return false;
            }
         }
   //--------------------------------------------------------------------------------------------------------
         
   //--------------------------------------------------------------------------------------------------------
   // Ставим плеер на паузу
   //--------------------------------------------------------------------------------------------------------
@Override
   public void pause() {
      Log.d("videoapp", "VideoActivity.java: pause(), status=" + status);
      Log.d("videoapp", "VideoActivity.java->pause(): isPlaying() before pause(): " + player.isPlaying());
   
      // The pause event is sent only when playback was actually running.
      if(status == MediaPlayerStatus.STARTED) {
         EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
         
         Log.d("videoapp", "GA: VideoActivity: playback_pause: #" + videoId + ": " + videoTitle);
         easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                  "playback_pause",
                  "#" + videoId + ": " + videoTitle,
                  null).build());
      }
   
      // MediaPlayer accepts pause in STARTED and in PAUSED, so repeated calls keep the status
      // PAUSED without throwing.
      if(status == MediaPlayerStatus.STARTED || status == MediaPlayerStatus.PAUSED) {
           player.pause();
           setStatus(MediaPlayerStatus.PAUSED);
      }
   
   Log.d("videoapp", "VideoActivity.java->pause(): isPlaying() after pause(): " + player.isPlaying());
}

   @Override
   public void showPauseroll() {
      // Works like the preroll, but when the ad ends the video is not restarted: it stays paused
      // with the controls shown.
      controller.hide();
      
      final EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
      
      {
         LinearLayout.LayoutParams wfp = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.MATCH_PARENT);
      
         // Replaces the previous ad controller in the field, so onResume and
         // onConfigurationChanged see this one from now on.
         adController = new AdController(this, pauserolls, "pauseroll");
         ll.addView(adController);
         adController.setLayoutParams(wfp);
         adController.setVisibility(View.VISIBLE);
         
         fl.setVisibility(View.GONE);
         videoSurface.setVisibility(View.GONE);
         
         Log.d("videoapp", "GA: VideoActivity: pauseroll_start: #" + videoId + ": " + videoTitle);
         easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                  "pauseroll_start",
                  "#" + videoId + ": " + videoTitle,
                  null).build());
         adController.addControllerEventListener(new IEventListener() {
            @Override
            public void listen(AdController.Event name, Object data) {
               Log.d("videoapp", "Pauseroll!!!CAUGHT EVENT!!!");
               
               if(name == AdController.Event.ADCONTROLLER_DONE || name == AdController.Event.ADCONTROLLER_ERROR)
               {
                  
                  if(adController != null)
                  {
                     // The ad controller's own dialog is closed before its view is removed.
                     if(adController.dialog != null) {
                        adController.dialog.dismiss();
                     }
                     
                     ll.removeView(adController);
                  }
   
                  if(dialog != null) {
                     // Closes the loading dialog from connect() if it is still present.
                     dialog.dismiss();
                  }
                  
                  videoSurface.setVisibility(View.VISIBLE);
                  fl.setVisibility(View.VISIBLE);
                  
                  controller.show();
                  
                  // Logged as playback_paused, since the video has not resumed.
                  Log.d("videoapp", "GA: VideoActivity: playback_paused: #" + videoId + ": " + videoTitle);
                  easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                             "playback_paused",
                             "#" + videoId + ": " + videoTitle,
                             null).build());
                  
                  ivAge = (ImageView)findViewById(R.id.ivAge);
                  switch(videoAge)
                  {
                     case 0: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age0));
                        break;
                     }
                     case 6: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age6));
                        break;
                     }
                     case 12: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age12));
                        break;
                     }
                     case 16: {
                        ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age16));
                        break;
                     }
                     case 18: {
                         ivAge.setImageDrawable(getResources().getDrawable(R.drawable.age18));
                         break;
                      }
                  }
               } else
               {
                  String eventName = "";
                  if(name == AdController.Event.VAST_COMPLETE)
                  {
                     eventName = "pauseroll_complete";
                  } else if(name == AdController.Event.VAST_CLOSE)
                  {
                     eventName = "pauseroll_close";
                  } else if(name == AdController.Event.VAST_ERROR)
                  {
                     eventName = "pauseroll_error";
                  } else if(name == AdController.Event.NOADV)
                  {
                     eventName = "pauseroll_noadv";
                  }
                  
                  if(eventName.length() > 0)
                  {
                     Log.d("videoapp", "GA: VideoActivity: " + eventName + ": #" + videoId + ": " + videoTitle);
                     easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                                eventName,
                                "#" + videoId + ": " + videoTitle,
                                null).build());
                  }
               }
            }
         });
         
         adController.init();
      }
   }
   //--------------------------------------------------------------------------------------------------------
   
   //--------------------------------------------------------------------------------------------------------
   // Запускаем воспроизведение
   //--------------------------------------------------------------------------------------------------------
   @Override
   public void start() {
      Log.d("videoapp", "VideoActivity.java: start(), status=" + status);

      // PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED are states where MediaPlayer.start is
      // valid. STOPPED needs a new prepare, so connect() reloads the stream and onPrepared seeks
      // to previousPosition. For a replay: onCompletion set STOPPED, the button sets
      // previousPosition = 1 and isReplay, start() calls connect(), and onPrepared seeks to 1 and
      // starts. IDLE, INITIALIZED, PREPARING, ERROR and END do nothing.
      switch(status) {
         case PREPARED:
         case STARTED:
         case PAUSED:
         case PLAYBACK_COMPLETED:
            // The resume event is sent only when coming out of PAUSED.
            if(status == MediaPlayerStatus.PAUSED) {
               EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
               
               Log.d("videoapp", "GA: VideoActivity: playback_resume: #" + videoId + ": " + videoTitle);
               easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                        "playback_resume",
                        "#" + videoId + ": " + videoTitle,
                        null).build());
            }

             player.start();
             setStatus(MediaPlayerStatus.STARTED);
             return;
         case STOPPED:
            connect();
            return;
      }
   }
   //--------------------------------------------------------------------------------------------------------

   //--------------------------------------------------------------------------------------------------------
   // Останавливаем воспроизведение
   //--------------------------------------------------------------------------------------------------------
   @Override
public void stop() {
      Log.d("videoapp", "VideoActivity.java: stop(), status=" + status);
      
      // Stops only in the states where MediaPlayer.stop is valid and logs the stop; calls in other
      // statuses are ignored.
      switch(status) {
         case PREPARED:
         case STARTED:
         case PAUSED:
         case PLAYBACK_COMPLETED:
           player.stop();
           setStatus(MediaPlayerStatus.STOPPED);
           
           EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
           Log.d("videoapp", "GA: VideoActivity: playback_stop: #" + videoId + ": " + videoTitle);
           easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                     "playback_stop",
                     "#" + videoId + ": " + videoTitle,
                     null).build());
      }
   }
   //--------------------------------------------------------------------------------------------------------

   //--------------------------------------------------------------------------------------------------------
   // Ошибки проигрывания потока обрабатываем здесь
   //--------------------------------------------------------------------------------------------------------
   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      // This exact pair is absorbed without changing the status or showing a dialog.
      if(what == -38 && extra == 0)
         return true;
      
      // ERROR makes getDuration return 0 and keeps the other control methods off the player until
      // connect() resets it.
      setStatus(MediaPlayerStatus.ERROR);
      
      // The alert replaces the loading dialog; a retry shows a new one.
      if(dialog != null)
      {
         dialog.dismiss();
      }
      
      Log.d("videoapp", "VideoActivity.java: onError()");
      Log.d("videoapp", "MediaPlayer error! " + what + " " + extra);
               
               // Showing a dialog can throw when the screen's window is no longer valid; that
               // failure is ignored.
               try {
               // Попробуем показать нашему юзверю нашу сообщалку - вдруг успеем
               new AlertDialog.Builder(this).setMessage("Ошибка подключения: " + what + "/" + extra)
                  .setNeutralButton("Повторить", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton) {
                        // Retry reuses connect(), which resets the player out of ERROR and opens a
                        // new loading dialog.
                        connect();
                     }
                  })
                  .setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                           finish();
                        }catch(Exception e) {}
                     }
                  }).create().show();
            } catch(Exception e) {}
      // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
      return true;
   }

   @Override
public void onCompletion(MediaPlayer mp) {
      Log.d("videoapp", "VideoActivity.java: onCompletion()");
     
      // The status passes through PLAYBACK_COMPLETED straight to STOPPED while the player itself
      // is not stopped; STOPPED makes the next start() go through connect() and prepare again.
      setStatus(MediaPlayerStatus.PLAYBACK_COMPLETED);
      setStatus(MediaPlayerStatus.STOPPED);
      
      Log.d("videoapp", "VideoActivity.java: onCompletion(): Creating adVideo...");
      
      EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
      Log.d("videoapp", "GA: VideoActivity: playback_complete: #" + videoId + ": " + videoTitle);
      easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                 "playback_complete",
                 "#" + videoId + ": " + videoTitle,
                 null).build());
   
      // Шлем статистику
      Utils.trackUrl("http://www.videosite.example/media/video/count/" + videoId + ".html");
      
      showRelatives();
   }
   
   private void showRelatives()
   {
      // Builds the related-videos overlay over the video and starts loading its items.
      LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   
      // Inflated with ll only for layout parameters, not attached; it is then added to fl.
      raskladushka = inflater.inflate(R.layout.raskladushka, ll, false);
         
      fl.addView(raskladushka);
         
      // Растягиваем раскладушку на весь контейнер
      FrameLayout.LayoutParams wfp = new FrameLayout.LayoutParams(
         FrameLayout.LayoutParams.MATCH_PARENT,
         FrameLayout.LayoutParams.MATCH_PARENT);
      
      raskladushka.setLayoutParams(wfp);
      
      // A fresh list and adapter are made on each call; the loader fills this list later.
      movies = new ArrayList<MediaItem>();
      raskladushkaAdapter = new RaskladushkaAdapter(this, movies);
      
      // findViewById searches the whole window, which finds the grid and the button in the overlay
      // just added.
      GridView gvContent = (GridView)findViewById(R.id.gridViewRaskladushka);
      gvContent.setAdapter(raskladushkaAdapter);
      
      // При нажатии на кнопку еще раз включаем фильм
      ImageButton ibReplay = (ImageButton)findViewById(R.id.ibReplay);
      ibReplay.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
            Log.d("videoapp", "GA: VideoActivity: playback_restart: #" + videoId + ": " + videoTitle);
            easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                       "playback_restart",
                       "#" + videoId + ": " + videoTitle,
                       null).build());
            
            videoSurface.setVisibility(View.VISIBLE);
            // previousPosition = 1 makes the reload seek to 1 ms, and isReplay makes onPrepared
            // start playback with the controls hidden; start() from STOPPED calls connect(), which
            // also removes the overlay.
            previousPosition = 1;
            isReplay = true;
            start();
            
            // The fullscreen flag is applied again before playback resumes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
         }
      });
      
      new RaskladushkaLoaderTask().execute();
   }
   
   /**
    * An inner class, so it reads videoId and writes movies of the activity; parsing runs in the
    * background and the items reach the adapter on the UI thread.
    */
   class RaskladushkaLoaderTask extends AsyncTask<Void, Void, Void> {
      // Filled in the background and handed to the adapter's list on the UI thread.
      ArrayList<MediaItem> items = new ArrayList<MediaItem>();
      
      @Override
      protected void onPreExecute()
      {
         super.onPreExecute();
      }
      
      @Override
      protected Void doInBackground(Void... params) {
         try {
            // Тут мы загружаем нашу раскладушку
            URL url = new URL("http://api.videosite.example/video/by_video_id/" + videoId + ".xml?maxNum=4");
            
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
               InputSource is = new InputSource(url.openStream());
               
               // The response is parsed into a DOM tree; normalize merges adjacent text nodes so
               // getTextContent gives whole values.
               Document doc = db.parse(is);
               doc.getDocumentElement().normalize();
               
            NodeList nodes = doc.getElementsByTagName("video");
            // Each "video" element needs id, name, file and preview children; a missing child
            // gives a null item and an exception that ends the loop, caught below.
            for(int i = 0; i < nodes.getLength(); ++i) {
               Element el = (Element)nodes.item(i);
                  // A non-numeric id throws NumberFormatException, a RuntimeException, which is
                  // caught below like the others.
                  int id = Integer.parseInt(el.getElementsByTagName("id").item(0).getTextContent());
                  String name = el.getElementsByTagName("name").item(0).getTextContent();
               String file = el.getElementsByTagName("file").item(0).getTextContent();
                  String preview = el.getElementsByTagName("preview").item(0).getTextContent();
                  // Keeps the part from the last '/' on, slash included: "img/p/123.jpg" gives
                  // "/123.jpg". With no '/', lastIndexOf gives -1 and substring throws, which is
                  // caught.
                  String previewStr = preview.substring(preview.lastIndexOf('/'), preview.length());
                  items.add(new MediaItem(id, name, previewStr, file, new Date(), 0, 100));
            }
            
            // The event is sent only when every element parsed.
            EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
            Log.d("videoapp", "GA: VideoActivity: raskladushka: #" + videoId + ": " + videoTitle);
            easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                       "raskladushka",
                       "#" + videoId + ": " + videoTitle,
                       null).build());
         } catch (MalformedURLException e) {
            e.printStackTrace();
         } catch (SAXException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         } catch (ParserConfigurationException e) {
            e.printStackTrace();
         } catch (RuntimeException e) {
            e.printStackTrace();
         }
         
         // Every failure ends here with whatever was collected so far.
         return null;
      }
      
      @Override
      protected void onPostExecute(Void v) {
         super.onPostExecute(v);
         
         // Runs on the UI thread; the adapter holds this same list, so notifying it redraws the
         // grid.
         movies.addAll(items);
         raskladushkaAdapter.notifyDataSetChanged();
      }
   }
   
   private void showPostroll()
   {
      // Unlike the other ads, this one is placed inside fl over the video; INVISIBLE hides the
      // surface but keeps its layout space.
      controller.hide();
     
      final EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
      
      FrameLayout.LayoutParams wfp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
   
      // Replaces the previous ad controller in the field.
      adController = new AdController(this, postrolls, "postroll");
      fl.addView(adController);
      adController.setLayoutParams(wfp);
      adController.setVisibility(View.VISIBLE);
      
      videoSurface.setVisibility(View.INVISIBLE);
      
      Log.d("videoapp", "GA: VideoActivity: postroll_start: #" + videoId + ": " + videoTitle);
      easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
               "postroll_start",
               "#" + videoId + ": " + videoTitle,
               null).build());
      adController.addControllerEventListener(new IEventListener() {
         @Override
         public void listen(AdController.Event name, Object data) {
            // When the ad ends, its view is removed, the player stopped, the controls shown and
            // the related grid opened; other events are only logged.
            if(name == AdController.Event.ADCONTROLLER_DONE || name == AdController.Event.ADCONTROLLER_ERROR)
            {
               if(adController != null)
               {
                  fl.removeView(adController);
               }
         
               player.stop();
         
               videoSurface.setVisibility(View.VISIBLE);
               controller.show();
               
               showRelatives();
            } else
            {
               String eventName = "";
               if(name == AdController.Event.VAST_COMPLETE)
               {
                  eventName = "postroll_complete";
               } else if(name == AdController.Event.VAST_CLOSE)
               {
                  eventName = "postroll_close";
               } else if(name == AdController.Event.VAST_ERROR)
               {
                  eventName = "postroll_error";
               } else if(name == AdController.Event.NOADV)
               {
                  eventName = "postroll_noadv";
               }
               
               if(eventName.length() > 0)
               {
                  Log.d("videoapp", "GA: VideoActivity: " + eventName + ": #" + videoId + ": " + videoTitle);
                  easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                           eventName,
                           "#" + videoId + ": " + videoTitle,
                           null).build());
               }
            }
         }
      });
   
      adController.init();
   }
   //--------------------------------------------------------------------------------------------------------

         @Override
public boolean canPause() {
            // Always reports false to the controller.
            return false;
         }

         @Override
         public int getBufferPercentage() {
            // Always reports 0 to the controller.
            return 0;
         }

   //--------------------------------------------------------------------------------------------------------
   //  Взять текущую позицию трека, если он играет
   //--------------------------------------------------------------------------------------------------------
         @Override
         public int getCurrentPosition() {
            try {
               // Only these statuses allow reading the position; any other, including PREPARING,
               // gives 0, and onSaveInstanceState relies on that 0.
               if(status == MediaPlayerStatus.STARTED || status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.PAUSED || status == MediaPlayerStatus.PLAYBACK_COMPLETED) {
                  return player.getCurrentPosition();
               } else {
                  return 0;
               }
            } catch(IllegalStateException e) {
               return 0;
            }
         }

   //--------------------------------------------------------------------------------------------------------
   //  Взять тотальную длину трека
   //--------------------------------------------------------------------------------------------------------
         @Override
         public int getDuration() {
            try {
               // The player is asked in every status but ERROR; a player that rejects the call
               // (e.g. in IDLE) throws IllegalStateException, which yields 0.
               if(!(status == MediaPlayerStatus.ERROR || status == MediaPlayerStatus.ERROR)) {
                  return player.getDuration();
               } else {
                  return 0;
               }
            } catch(IllegalStateException e) {
               return 0;
            }
         }

   //--------------------------------------------------------------------------------------------------------
   // Детка, отмотай!
   //--------------------------------------------------------------------------------------------------------
         @Override
         public void seekTo(int pos) {
            Log.d("videoapp", "VideoActivity.java: seekTo()");
      
            // A finished playback is started again first, so the seek applies to a running player.
            if(status == MediaPlayerStatus.PLAYBACK_COMPLETED) {
               start();
            }
            
            // A seek in any other status, e.g. PREPARING or STOPPED, is dropped, not queued.
            if(status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.STARTED || status == MediaPlayerStatus.PAUSED || status == MediaPlayerStatus.PLAYBACK_COMPLETED) {
               player.seekTo(pos);
            } 
         }
   //--------------------------------------------------------------------------------------------------------

   @Override
   public void share() {
      // Playback is paused before the chooser covers the screen.
      pause();
      
      activityRestarted = true;
      
      final Intent shareIntent = new Intent(Intent.ACTION_SEND);

      shareIntent.setType("text/plain");
      
      // The link uses the /play form that onResume parses back into a video id.
      String text = "http://www.videosite.example/play/1297/" + videoId + ".html";
      shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.video_share_subject));
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
      // The chooser lets the user pick the app that receives the text.
      startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.video_share_via)));
      
      // GA: share
      EasyTracker easyTracker = EasyTracker.getInstance(VideoActivity.this);
      Log.d("videoapp", "GA: VideoActivity: share: #" + videoId + ": " + videoTitle);
      easyTracker.send(MapBuilder.createEvent("VideoActivity_v" + Utils.ANALYTICS_VERSION,
                    "share",
                    "#" + videoId + ": " + videoTitle,
                    null).build());

   }
   
   @Override
   public MediaPlayerStatus getStatus() {
      // Lets the controller read the same status the playback methods check.
      return status;
   }
   
   private void setStatus(MediaPlayerStatus status) {
      // Every status change goes through here and is logged; onDestroy alone assigns END directly.
      Log.d("videoapp", "Player is in status " + status);
      this.status = status;
   }
   
   /**
    * Fills title, path and age through the activity reference it was given, and the ad lists
    * through the enclosing instance's fields; both are the same activity, since it is built with
    * this.
    */
   private class VideoInfoLoaderTask extends AsyncTask<String, Void, Boolean> {
      VideoActivity activity;
      int videoId;
      
      /**
       * Its own progress dialog, separate from the dialog field that connect() uses.
       */
      private ProgressDialog dialog;
      
      public VideoInfoLoaderTask(VideoActivity activity, int videoId) {
         this.activity = activity;
         this.videoId = videoId;
         // The dialog is built in the constructor, on the UI thread, before execute.
         dialog = new ProgressDialog(activity);
      }
      
      @Override
      protected void onPreExecute()
      {
         Log.d("videoapp", "VideoInfoLoaderTask.onPreExecute()");
         // No dialog appears for a screen already closing.
         if(!activity.isFinishing()) {
            dialog.show();
         }
      }
      
      @Override
      protected Boolean doInBackground(String... params) {
         Log.d("videoapp", "VideoInfoLoaderTask.doInBackground()");
         
         try {
            // The request is built from the id captured in the constructor.
            URL url = new URL("http://api.videosite.example/android/video/find_by_id.xml?id=" + videoId);
            
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource(url.openStream());
            
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            
            // Only the first "movie" element is read; without one, el is null and the access below
            // throws, the task returns false and connect() is never called.
            Element el = (Element)doc.getElementsByTagName("movie").item(0);

            // Заполним информацию о файле
            activity.videoTitle = el.getAttribute("title");
            activity.videoPath = el.getAttribute("path");
            // Defaults to 16; DOM getAttribute returns "" for a missing attribute, so age="12"
            // gives 12 and no age gives 16. A non-numeric value throws and fails the whole load.
            activity.videoAge = 16;
            if(!(el.getAttribute("age").length() == 0))
            {
               activity.videoAge = Integer.parseInt(el.getAttribute("age"));
            }
            
            // Заполним массив прероллов
            prerolls = new ArrayList<AdBlock>();
            // Only the first prerolls element is used; its vast descendants are taken in document
            // order.
            NodeList nodes = el.getElementsByTagName("prerolls");
            if(nodes.getLength() > 0)
            {
               Element prerollElement = (Element)nodes.item(0);
               nodes = prerollElement.getElementsByTagName("vast");
               for (int i=0; i<nodes.getLength(); ++i) {
                  if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                     // With Utils.IS_DEBUG each entry becomes the marker string, so the count of
                     // vast elements is kept but their text is ignored.
                     if(Utils.IS_DEBUG)
                        prerolls.add(new AdBlock("$yandex_api$"));
                     else
                        prerolls.add(new AdBlock(nodes.item(i).getTextContent()));
                  }
               }                  
            }
            
            // Заполним массив паузроллов
            pauserolls = new ArrayList<AdBlock>();
            // Same pattern as the prerolls, reusing the nodes variable.
            nodes = el.getElementsByTagName("pauserolls");
            if(nodes.getLength() > 0) {
               Element pauserollElement = (Element)nodes.item(0);
               nodes = pauserollElement.getElementsByTagName("vast");
               for (int i=0; i < nodes.getLength(); ++i) {
                  if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                     if(Utils.IS_DEBUG)
                        pauserolls.add(new AdBlock("$yandex_api$"));
                     else
                        pauserolls.add(new AdBlock(nodes.item(i).getTextContent()));
                  }
               }   
            }
            
            // Заполним массив построллов
            postrolls = new ArrayList<AdBlock>();
            // Same pattern for the postrolls.
            nodes = el.getElementsByTagName("postrolls");
            if(nodes.getLength() > 0)
            {
               Element postrollElement = (Element)nodes.item(0);
               nodes = postrollElement.getElementsByTagName("vast");
               for (int i = 0; i < nodes.getLength(); ++i) {
                  if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                     if(Utils.IS_DEBUG)
                        postrolls.add(new AdBlock("$yandex_api$"));
                     else
                        postrolls.add(new AdBlock(nodes.item(i).getTextContent()));
                  }
               }
            }
            
         } catch (Exception e) {
            // Any failure, network or parse or a missing element, returns false.
            Log.d("videoapp", "VideoInfoLoaderTask.doInBackground(): Caught exception " + e.toString());
            return false;
         }
         
         return true;
      }
      
      @Override
      protected void onPostExecute(Boolean success) {
         Log.d("videoapp", "VideoInfoLoaderTask.onPostExecute()");
         
         // The dialog is dismissed only while the screen is not finishing.
         if(dialog != null && !activity.isFinishing())
         {
            dialog.dismiss();
         }
         
         if(success) {
            // connect() runs only after a successful load.
            activity.connect();
         }
      }
   }
}
