/*
 * Runs a chain of ad providers in order inside a FrameLayout and reports progress to registered
 * listeners. init shows a cancellable loading dialog and starts the first provider. The "$yume$"
 * marker hands off to YuMeAdPlayer. Any other URL is filled with screen and time values, fetched
 * asynchronously, parsed as VAST XML and passed to handleVAST, which gives the ads to an AdPlayer.
 * nextAd plays the next ad of a multi-ad response, or tries the next provider while no ad has been
 * shown, or else fires ADCONTROLLER_DONE. Public fields hold the state these calls share, and the
 * Context must be an Activity because the dialog and the URL builder cast it.
 */
package ru.fenneren.adplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;

import ru.fenneren.androidapp.AdBlock;
import ru.fenneren.androidapp.R;
import ru.fenneren.vast3.Ad;
import ru.fenneren.vast3.VAST;

public class AdController extends FrameLayout {
	
	/**
	 * Within these files the controller fires ADCONTROLLER_DONE and ADCONTROLLER_ERROR, and
	 * YuMeAdPlayer fires VAST_ERROR and VAST_COMPLETE.
	 */
	public enum Event{
		ADCONTROLLER_DONE,
		ADCONTROLLER_ERROR,
		//media events
		NOADV,
		LOADSTART,
		PROGRESS,
		SUSPEND, 
		ABORT,
		EMPTIED,
		STALLED,
		LOADEDMETADATA,
		LOADEDDATA,
		CANPLAY,
		CANPLAYTHROUGH,
		PLAYING,
		WAITING,
		SEEKING,
		SEEKED,
		DURATIONCHANGE,
		TIMEUPDATE,
		PLAY,
		PAUSE,
		RATECHANGE,
		RESIZE,
		VOLUMECHANGE,
		ENDED,
		//vast events
		VAST_ERROR,
		VAST_CLICK,
		VAST_IMPRESSION,
		VAST_CREATIVEVIEW,
		VAST_START,
		VAST_FIRSTQUARTILE,
		VAST_MIDPOINT,
		VAST_THIRDQUARTILE,
		VAST_COMPLETE,
		VAST_MUTE,
		VAST_UNMUTE,
		VAST_PAUSE,
		VAST_RESUME,
		VAST_CLOSE, 
		VAST_CLOSELINEAR,
		VAST_REWIND,
		VAST_FULLSCREEN,
		VAST_EXPAND,
		VAST_COLLAPSE,
		VAST_ACCEPTINVIATION,
		VAST_SKIP
	}
	
	/**
	 * fireEvent walks both lists in turn, controller listeners first, so a listener added to both
	 * hears every event twice.
	 */
	private ArrayList<IEventListener> controllerListeners = new ArrayList<IEventListener>();
	private ArrayList<IEventListener> playerListeners = new ArrayList<IEventListener>();
	ArrayList<AdBlock> vasts;
	public int curVASTProvider=0;
	/**
	 * Set only when one VAST response holds several ads; curVAST30Ad is the key of the ad now
	 * playing, and nextAd advances it until it equals the map size.
	 */
	public LinkedHashMap<BigInteger, Ad> vast30Ads;
	public int curVAST30Ad = 0;
	/**
	 * Sticky: once true it stays true, and nextAd then stops trying further providers.
	 */
	public boolean adShown = false;
	public String type;
	private int currentEmptyId=1;
	
	Drawable drawableMute;
	Drawable drawableUnmute;
	Drawable drawablePlay;
	
	Context context;
	public AdPlayer adPlayer;
	public ProgressDialog dialog;
	
    public RelativeLayout layout;
    int volume = 1;
    
    public AdController(Context context, ArrayList<AdBlock> vasts, String type){
        super(context);
        this.context = context;
        this.vasts = vasts;
        this.type = type;
        
        drawableMute = getResources().getDrawable(R.drawable.mute);
    	drawableUnmute = getResources().getDrawable(R.drawable.unmute);
    	drawablePlay = getResources().getDrawable(R.drawable.play);
    	
    	// The view has no children yet and its own id is unset, so the search stops at once and
    	// the controller's id becomes 2.
    	this.setId(this.getCurrentEmptyId());
	}
    
    public void init(){
    	// With an empty provider list the controller finishes at once, without showing the dialog.
    	if(vasts.size() > 0){		
    		// The dialog stays up until nextAd or YuMeAdPlayer.onAdReadyToPlay dismisses it.
    		createView(context);
    		
    		AdBlock adProvider = vasts.get(0);
			if(adProvider.getType() == AdBlock.Type.VAST_URL) {
				String url = adProvider.getUrl();
				// The literal "$yume$" in place of a URL selects YuMeAdPlayer instead of an HTTP
				// VAST request.
				if(url.compareTo("$yume$") == 0){
					requestYumeAd();
				}
				else{
					getVAST(url);
				}
			}
			else nextAd(null, false);
    	}
    	else{
    		fireEvent(Event.ADCONTROLLER_DONE, "No ad providers provided");
    	}    			
    }
    
    void requestYumeAd(){
    	YuMeAdPlayer yumeAdPlayer = new YuMeAdPlayer(this);
    	yumeAdPlayer.init();
    }
    
    public void getVAST(String url){    	
    	String VAST_URL = initURLParams(url);
    	Log.d("planeta", "Getting VAST: " + VAST_URL);
    	
		AsyncHttpClient client = new AsyncHttpClient();
    	
    	// The response arrives asynchronously; both failure paths fire ADCONTROLLER_ERROR without
    	// calling nextAd, so no further provider is tried from here.
    	client.get(VAST_URL, new AsyncHttpResponseHandler() {
            
            @Override
            public void onStart() {
              
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	Log.d("planeta", "onSuccess");
            	
            	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            	// keep the parser from resolving external entities where it supports these features
            	try{
            		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            	}
            	catch (ParserConfigurationException ignored){
            	}
    			DocumentBuilder db;
    			try{
    				db = dbf.newDocumentBuilder();
    				org.w3c.dom.Document doc = db.parse(new ByteArrayInputStream(response));
    				doc.getDocumentElement().normalize();
    				
    				VAST vast = VAST.fromXML(doc);
    				
    				handleVAST(vast);
    			}
    			catch (Exception e){
    				Log.d("planeta", "Exception MainActivity1: " + e.toString() + " => " +e.getMessage());
    				e.printStackTrace();
    				fireEvent(Event.ADCONTROLLER_ERROR, e);
    			}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	fireEvent(Event.ADCONTROLLER_ERROR, e);
            }
        });
    }
    
    protected int getCurrentEmptyId(){
		while(findViewById(++currentEmptyId) != null){};
		return currentEmptyId;
	}
    
    public void createView(Context context){
    	Log.d("planeta", "AdController.createView(): this.getId()=" + this.getId());
        
        // Built on the stored context, which must be an Activity: cancelling the dialog finishes
        // that Activity.
        dialog = new ProgressDialog(this.context);
        dialog.setMessage(getResources().getText(R.string.ad_player_loading));
        dialog.setCancelable(true);
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				Activity activity = (Activity) AdController.this.context;
				activity.finish();
			}        	
        };
        dialog.setOnCancelListener(onCancel);
        dialog.show();
    }
        
    public void addControllerEventListener(IEventListener listener){
    	controllerListeners.add(listener);
    }
    
    public void addPlayerEventListener(IEventListener listener){
    	playerListeners.add(listener);
    }
    
    public void removeEventListener(IEventListener listener){
    	controllerListeners.remove(listener);
    	playerListeners.remove(listener);
    }
        
    /**
     * Delivery is synchronous and in registration order; adding or removing a listener from inside
     * listen would make the for-each loop throw ConcurrentModificationException.
     */
    protected void fireEvent(Event eventName, Object object){
    	 for (IEventListener listener : controllerListeners) {
	        listener.listen(eventName, object);
	     }
    	 for (IEventListener listener : playerListeners) {
	        listener.listen(eventName, object);
	     }
    }
     
    /**
     * Ads are keyed 1, 2, 3... as BigInteger. A single ad, whose sequence may be absent, is played
     * without filling vast30Ads.
     * Several ads are kept with curVAST30Ad = 1 so nextAd continues from key 2. An empty VAST
     * moves on as "not shown".
     */
    public void handleVAST(VAST vast){    	
    	Log.d("planeta","AdController.handleVAST()");
    	
    	// Reuses the AdPlayer that nextAd made before switching provider; on the first response
    	// from init none exists yet.
    	if(adPlayer == null)
    		adPlayer = new AdPlayer(this);
    	    	
    	//load ads from pool to ad player ///////////////////////////////
    	LinkedHashMap<BigInteger, Ad> ads = vast.getAds();
    	if(ads.size() == 0){
    		nextAd(adPlayer,false);
    	}
    	else if(ads.size() == 1){
    		adPlayer.init(ads.values().iterator().next());
    	}
    	else{
    		vast30Ads = ads;
    		curVAST30Ad = 1;
    		Ad ad = ads.get(new BigInteger("1"));
    		adPlayer.init(ad);
    	}
    }   
    
    public void nextAd(AdPlayer adPlayer, boolean adShown){
    	Log.d("planeta","AdController.nextAd(): adShown=" + adShown);
    	
    	if(dialog != null)
    		dialog.dismiss();
    	
    	// Clears the previous player's views, such as YuMeAdPlayer's layout, before the next ad
    	// adds its own.
    	this.removeAllViewsInLayout();

    	if(adShown){
    		this.adShown = true;    		
    	}
    	
		// The current multi-ad response is finished first. Example: with three ads and curVAST30Ad
		// at 1, keys 2 and 3 play; at 3 the test 3 > 3 fails and control falls through.
		if((vast30Ads != null) && (vast30Ads.size() > curVAST30Ad) ){
    		curVAST30Ad++;
    		this.adPlayer = new AdPlayer(this);
    		this.adPlayer.init(vast30Ads.get(new BigInteger(""+ curVAST30Ad)));
    	}
		else if(!this.adShown && vasts.size() > curVASTProvider + 1){
    		// Created before the request so that handleVAST reuses it when the response arrives.
    		this.adPlayer = new AdPlayer(this);
    		curVASTProvider++;
    		AdBlock adProvider = this.vasts.get(curVASTProvider);
    		if(adProvider.getType() == AdBlock.Type.VAST_URL) {
				if(adProvider.getUrl().compareTo("$yume$") == 0) requestYumeAd();
				else getVAST(adProvider.getUrl());
    		}
    		else nextAd(this.adPlayer, false);
    	}    	
    	else{
    		// Reached once every ad of a multi-ad response has played and either an ad was shown
    		// or the provider list is used up.
    		this.adPlayer = null;
		    fireEvent(Event.ADCONTROLLER_DONE, "AD SHOWN!!!");
    	}
    }
    
    private String initURLParams(String url){
    	DisplayMetrics metrics = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
	    int height = metrics.heightPixels;
	    Log.d("planeta","Screen width: "+width);
	    Log.d("planeta","Screen height: "+height);  
	    
	    /*
	    $screen_size$
	    0 - 400x225
	    1 - 640x360
	    2 - 960x540
	    3 - 1280x720
	    4 - больше чем 1280x720
	    */
	    String screenSize = "4";
    	// Width and height are tested against each band together; a display matching no band keeps
    	// "4". Example: 800x480 gives "2".
    	if(width > 400 & height > 225 & width <= 640 & height <= 360)
    		screenSize = "1";
    	if(width > 640 & height > 360 & width <= 960 & height <= 540)
    		screenSize = "2";
    	if(width > 960 & height > 540 & width <= 1280 & height <= 720)
    		screenSize = "3";
    	// The bands compare width to landscape sizes, so a portrait 720x1280 display passes none
    	// of them and keeps "4".
    	if(width > 1280 & height > 720)
    		screenSize = "4";
	    
	    int deviceType;
	    // 1920x1080 gives 4, and 1280x720 gives 3.
	    int maxDimension = (width > height)?(width):(height);

	    if(maxDimension > 1280)
	    {
	        deviceType = 4;
	    }
	    else{
	        deviceType = 3;
	    }
	    
    	// replaceAll takes a regex, so each literal $ is escaped; the replacements are plain
    	// digits or letters and need no escaping.
    	url = url.replaceAll("\\$width\\$", width+"");
		url = url.replaceAll("\\$height\\$", height+"");
		url = url.replaceAll("\\$screen_size\\$", screenSize+"");
		url = url.replaceAll("\\$device_type\\$", deviceType+"");
		url = url.replaceAll("\\$pt\\$", "b");
		Calendar cal = Calendar.getInstance();
		url = url.replaceAll("\\$pd\\$", cal.get(Calendar.DATE)+"");
		String pw = "1";
		// Calendar counts Sunday as 1, so this maps to a Monday-first week: Monday gives "1" and
		// Sunday gives "7".
		switch(cal.get(Calendar.DAY_OF_WEEK))
	    {
	        case Calendar.MONDAY:
	            pw = "1";
	            break;
	        case Calendar.TUESDAY:
	            pw = "2";
	            break;
	        case Calendar.WEDNESDAY:
	            pw = "3";
	            break;
	        case Calendar.THURSDAY:
	            pw = "4";
	            break;
	        case Calendar.FRIDAY:
	            pw = "5";
	            break;
	        case Calendar.SATURDAY:
	            pw = "6";
	            break;
	        case Calendar.SUNDAY:
	            pw = "7";
	            break;
	    }
	    url = url.replaceAll("\\$pw\\$", pw+"");
		url = url.replaceAll("\\$pv\\$", cal.get(Calendar.HOUR_OF_DAY)+"");
		url = url.replaceAll("\\$fullscreen\\$", "0");
		SharedPreferences prefs = this.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    	String lpdid = prefs.getString("lpdid", "");
    	Log.d("planeta","lpdid is "+lpdid);		    	

		// A URL with no '?', or one starting with it, gets "?lpdid=", so the "&pr=" added next
		// always follows an existing query.
		if(url.indexOf('?') > 0){
			url += "&lpdid="+lpdid; 
		}
		else
		{
			url += "?lpdid="+lpdid;
		}
		
		Random rand = new Random();
		int k = rand.nextInt(10000000 - 0) + 0;		
		url += "&pr="+k;
		
		Log.d("planeta","VAST_URL="+url);
		return url;
    }
}
