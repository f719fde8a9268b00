/*
 * Plays an ad through the SDK wrapped by the YuMeInterface singleton inside an AdController. init
 * registers this object for SDK callbacks, starts the SDK and builds a screen-sized FrameLayout
 * inside a RelativeLayout added to the controller. The SDK then calls the on* methods, and
 * onAdReadyToPlay hides the loading dialog and shows the ad in that FrameLayout.
 */
package ru.fenneren.adplayer;

import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calrefen.android.sdk.YuMeAdStatus;

/**
 * Links SDK callbacks to the AdController. Init failure, no ad, a failed display and completion
 * all end in nextAd with a null player.
 */
public class YuMeAdPlayer {
	YuMeInterface yumeInterface;
	AdController adController;
	FrameLayout fLayout;
	RelativeLayout rLayout;
	
	public YuMeAdPlayer(AdController adController){
		this.adController = adController;
	}
	
	public void init(){
		yumeInterface = YuMeInterface.getYuMeInterface();
		// Registered before initialization, so callbacks raised during initYuMeSDK reach this
		// object.
		yumeInterface.setYuMeAdPlayer(this);
	    boolean initState = yumeInterface.initYuMeSDK();
	    if(!initState){
		    Log.e("planeta", "YuMeAdPlayer.java: Error Initializing YuMe SDK.");
		    adController.fireEvent(AdController.Event.VAST_ERROR, "Error Initializing YuMe SDK");
		    // Returning here skips the layout, so nothing from this player is added to the
		    // controller.
		    adController.nextAd(null,false);
		    return;
	    }

    	rLayout = new RelativeLayout(adController.context);
    	RelativeLayout.LayoutParams rLayoutParam = new RelativeLayout.LayoutParams(
    	        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	rLayout.setLayoutParams(rLayoutParam);
    	fLayout = new FrameLayout(adController.context);
    	DisplayMetrics metrics = adController.context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
    	// The frame takes the full display size in pixels, while the outer RelativeLayout only
    	// matches its parent.
    	RelativeLayout.LayoutParams fLayoutParam = new RelativeLayout.LayoutParams(width, height);
    	fLayout.setLayoutParams(fLayoutParam);
    	rLayout.addView(fLayout);
    	// This view tree stays until nextAd clears the controller's views.
    	adController.addView(rLayout);
	}
	
	public void onInitSuccess(){
	    Log.d("planeta", "YuMeAdPlayer.java: onInitSuccess()");
	}
	
	public void onInitFailed(){
	    Log.d("planeta", "YuMeAdPlayer.java: onInitFailed()");
	    // As in init, this failure fires VAST_ERROR before moving on, whereas onAdNotReady moves
	    // on without an event.
	    adController.fireEvent(AdController.Event.VAST_ERROR, "onInitFailed()");
	    adController.nextAd(null,false);
	}

	/**
	 * Moves on to the next ad when the SDK reports no ad or the display fails; if the availability
	 * check throws, display is still attempted.
	 */
	private Runnable displayAdOnUIThread = new Runnable() {
		public void run() {
			try {
				boolean isAdAvailable = yumeInterface.sdkIsAdAvailable();
				if(!isAdAvailable){
					Log.e("planeta", "Exception: !yumeInterface.sdkIsAdAvailable()");
					adController.nextAd(null,false);
					return;
				}
			} catch (Exception e) {
				Log.e("planeta", "Exception: Ad NOT Available.");
				e.printStackTrace();
			}

			try {
				boolean isDisplayed = yumeInterface.displayAd(fLayout);
				if(!isDisplayed){
					Log.d("planeta", "!YuMeAdPlayer.java: yumeInterface.displayAd(fLayout)");
					adController.fireEvent(AdController.Event.VAST_ERROR, "displayAd() failed");
					adController.nextAd(null,false);
				}
			} catch (Exception e) {
				Log.e("planeta", "Exception Displaying Ad.");
				e.printStackTrace();
				adController.fireEvent(AdController.Event.VAST_ERROR, e);
				adController.nextAd(null,false);
			}
		}
	};
	
	public void onAdReadyToPlay(){
		Log.d("planeta", "YuMeAdPlayer.java: onAdReadyToPlay()");
		if(adController.dialog != null)
        	adController.dialog.dismiss();
		
		// Called directly rather than posted, so the Runnable runs on whichever thread delivered
		// onAdReadyToPlay.
		displayAdOnUIThread.run();
	}
	
	public void onAdNotReady(YuMeAdStatus failureStatus){
		Log.d("planeta", "YuMeAdPlayer.java: onAdNotReady()");
		adController.nextAd(null,false);
	}
	
	public void onAdPlaying(){
		Log.d("planeta", "YuMeAdPlayer.java: onAdPlaying()");
	}	
	
	public void onAdCompleted(YuMeAdStatus completionStatus){
		Log.d("planeta", "YuMeAdPlayer.java: onAdCompleted()");
		
		adController.fireEvent(AdController.Event.VAST_COMPLETE, "Complete");
    	// Passing true makes adShown stick, so nextAd ends the chain instead of trying another
    	// provider.
    	adController.nextAd(null,true);
	}
	
}
