/*
 * Shows the app's home screen, which has a grid of channels and a grid of new movies. Each grid is
 * filled from an XML feed downloaded on a background AsyncTask. LoaderTask calls loadConfig to
 * build the ConfigItem list, and NewMoviesLoaderTask builds the MediaItem list. Each list is
 * assigned to a volatile field only after a full parse, then wrapped in an adapter that is
 * attached on the UI thread. Both lists are saved in the instance state Bundle, so a recreated
 * activity reuses them instead of downloading again. A third task caches an lpd_id value in shared
 * preferences, and search intents and activity start/stop are reported to Google Analytics.
 */
package ru.fenneren.androidapp;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends BaseActivity 
{
	/**
	 * Created only on a fresh start in onCreate; after a restore it stays null, so LoaderTask has
	 * nothing to dismiss.
	 */
	ProgressDialog dialog;
	/**
	 * The initial value is always replaced inside loadConfig before any request is made.
	 */
	String CONFIG_URL = "http://www.tv-channels.example/xml/channels_v2.xml";
	
	Toolbar mToolbar;

	/**
	 * Written by the loader's background thread and read on the UI thread. Null means not yet
	 * loaded or the load failed, which makes onConfigurationChanged and LoaderTask try the
	 * download again.
	 */
	volatile ArrayList<ConfigItem> config;
	ExpandableHeightGridView gvChannels;
	
	ExpandableHeightGridView gvNewMovies;
	/**
	 * Follows the same null convention as config and is filled by NewMoviesLoaderTask.
	 */
	volatile ArrayList<MediaItem> videos;
	

	LoaderTask loaderTask;
	NewMoviesLoaderTask newMoviesLoaderTask;
	LpdIdLoaderTask lpdIdLoader;
	

    private void setupActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }
       
    /**
     * Runs on LoaderTask's background thread. It picks the feed URL, parses every <channel>
     * element into a ConfigItem, assigns the list to config, then checks minSupportedVersion. Any
     * exception in the channel loop, such as a non-numeric id, is only logged and leaves config as
     * it was, so a partial list is never assigned.
     */
    public void loadConfig()
    {
       	ArrayList<ConfigItem> items = new ArrayList<ConfigItem>(); // config only once whole: the UI thread reads it
    	    	   	
    	try {
    		Random r = new Random();
      
    		// The debug flag switches to a fixed feed; otherwise the URL comes from a string
    		// resource.
    		if (Utils.IS_DEBUG)
    		{
    			CONFIG_URL =  "http://s.static-host.example/img/app/channels_yume.xml";
    		}
    		else
    		{
    			CONFIG_URL = getResources().getText(R.string.config_url).toString();
    		}

    		// A random number from 0 to 9,999,999 is appended so that repeated requests use
    		// distinct URLs.
    		URL url = new URL (CONFIG_URL + "?pr=" + r.nextInt(10000000));
    		Log.d("tvapp", "Получаем список каналов " + url.toString()); 
    		
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          
    		DocumentBuilder db = dbf.newDocumentBuilder();
          
    		Document doc = db.parse(new InputSource(url.openStream()));
    		doc.getDocumentElement().normalize();

    	
             NodeList nodeList = doc.getElementsByTagName("channel");
             
     	    	// looping through all <channel> nodes
     		for (int i = 0; i < nodeList.getLength(); i++)
     		{
     			Element e = (Element) nodeList.item(i);
     			
     			String stream_url = e.getAttribute("stream_url"); 
     		
     			// Devices below API 11 (Honeycomb) read stream_url_old instead, replacing the
     			// value read just above.
     			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
     				stream_url = e.getAttribute("stream_url_old");
     			
                ArrayList<AdBlock> prerolls = new ArrayList<AdBlock>();
                // Only the first <prerolls> element is used. getElementsByTagName searches all
                // descendants, so <vast> tags nested deeper inside it are collected too, and each
                // text body becomes one AdBlock.
                NodeList pr = e.getElementsByTagName("prerolls");
                       
                if (pr.getLength()>0)
                {
                	Element element = (Element)pr.item(0);                    	
            		NodeList vastNodes = element.getElementsByTagName("vast");
                        			
             		for (int j=0; j<vastNodes.getLength(); j++)
             		{
             			Node n = vastNodes.item(j);
                            
                        if (n.getNodeType() == Node.ELEMENT_NODE) 
                        {
                        	prerolls.add(new AdBlock(vastNodes.item(j).getTextContent()));
                        }	    
             		}	            
                }
                
                ArrayList<AdBlock> pauserolls = new ArrayList<AdBlock>();
                // Same extraction as for prerolls, applied to the pause ad list.
                NodeList pa = e.getElementsByTagName("pauserolls");
                       
                if (pa.getLength()>0)
                {
                	Element element = (Element)pa.item(0);                    	
            		NodeList vastNodes = element.getElementsByTagName("vast");
                        			
             		for (int j=0; j<vastNodes.getLength(); j++)
             		{
             			Node n = vastNodes.item(j);
                            
                        if (n.getNodeType() == Node.ELEMENT_NODE) 
                        {
                        	pauserolls.add(new AdBlock(vastNodes.item(j).getTextContent()));
                        }	    
             		}	            
                }                      
        
                int id = Integer.parseInt(e.getAttribute("id"));
     			String name = e.getAttribute("name");
     			String description = e.getAttribute("description");
     			String img_url = e.getAttribute("img_url");
     				
     			// Boolean.parseBoolean returns true only for "true" in any letter case, so a
     			// missing flag reads as false.
     			boolean isRadio =  Boolean.parseBoolean(e.getAttribute("isRadio"));
     			boolean showSchedule =  Boolean.parseBoolean(e.getAttribute("showSchedule"));
     			boolean showMedia =  Boolean.parseBoolean(e.getAttribute("showMedia"));
     			boolean showMediaByDefault =  Boolean.parseBoolean(e.getAttribute("showMediaByDefault"));
     				
               
     			items.add( new ConfigItem(id, name, description, img_url, stream_url, prerolls,  pauserolls, showSchedule, showMedia, isRadio, showMediaByDefault));
     		}
     		config = items;
     		
     		
     		// Kept in a separate try so that a bad minSupportedVersion or a failed package lookup
     		// is only printed and leaves config, already assigned above, intact.
     		try
     		{
          	 	NodeList channels = doc.getElementsByTagName("channels");
           	 	      			
           	 	if (channels.getLength()>0)
           	 	{
           	 		Element e=(Element)channels.item(0);
           	 			   	        
           	 		if (e.hasAttribute("minSupportedVersion"))
           	 		{
               			int minSupportedVersion=Integer.parseInt(e.getAttribute("minSupportedVersion"));
           	        
               			int appVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
               			
               			// For example, minSupportedVersion 12 with versionCode 10 opens
               			// UpdateActivity. This goes through the overridden startActivity below,
               			// which passes non-search intents through unchanged.
               			if (appVersion<minSupportedVersion)
               			{           
               				Intent intent = new Intent(getApplicationContext(),UpdateActivity.class);
               				startActivity(intent);    	                        	                          
               			}		   	                       
           	 	        
           	 		}
           	 	}         	 		
     		} catch (Exception e)
     		{
     			e.printStackTrace();
     		}
     		            
     		
    	} catch(Exception e) {
    		Log.d("tvapp", "XML Parsing Exception = " + e);
    	}
    }    
  
    /**
     * Inflates main again, so the toolbar and both grid fields must be rebound to the new views.
     * Lists that are already loaded get a fresh adapter at once; a null list starts its loader
     * task again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration)
	{
    	Log.d("tvapp", "MainActivity.java->onConfigurationChanged()");
    	
		super.onConfigurationChanged(configuration);
        
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {       	
        	setContentView(R.layout.main);
        } 
        else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {       	
        	setContentView(R.layout.main);
        }
	
        setupActionBar();

        
        ChannelsAdapter channels_adapter;
        gvChannels = (ExpandableHeightGridView) findViewById(R.id.gvChannels);
        gvChannels.setExpanded(true);
        if (config==null)
        {
        	loaderTask = new LoaderTask();     
        	loaderTask.execute();
        	
        }
        else
        {
        	channels_adapter = new ChannelsAdapter(MainActivity.this, config);        
   
            gvChannels.setAdapter(channels_adapter);        
            gvChannels.setFocusable(true);
        }
	  
	    NewMoviesAdapter videos_adapter;
        gvNewMovies = (ExpandableHeightGridView) findViewById(R.id.gvNewMovies);
        gvNewMovies.setExpanded(true);
	        
        if (videos==null)
        {
        	newMoviesLoaderTask = new NewMoviesLoaderTask();       
        	newMoviesLoaderTask.execute();
        } 
        else
        {    
        	videos_adapter = new NewMoviesAdapter(MainActivity.this, videos);
                
            gvNewMovies.setAdapter(videos_adapter);        
            gvNewMovies.setFocusable(true);
        }
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
	    	Log.d("tvapp", "MainActivity.java->onCreate()");
	    	
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	        
	        setupActionBar();

	  
	        // A restored Bundle brings back the parsed lists, so no loading dialog is shown.
	        // Either list may still be null if it had not loaded before the state was saved.
	        if (savedInstanceState != null)
	        {
	        	config = savedInstanceState.getParcelableArrayList("config");
				videos = savedInstanceState.getParcelableArrayList("videos");
		  	}
	        else
	        {
	        
	    	    dialog = new ProgressDialog(this);
	    
	    	    dialog.setMessage(getResources().getString(R.string.main_loading_channels));
	    	    // Cancelling the dialog, for example with Back, finishes the activity.
	    	    dialog.setCancelable(true);
	    	 
	    	    OnCancelListener dialogCancelListener = new OnCancelListener() 
	    	    {
	    	    	@Override
	            	public void onCancel(DialogInterface dialog) 
	            	{	            			            		
	           			finish();            		                   		
	            	}
	            };
	            
	    	    dialog.setOnCancelListener(dialogCancelListener);
	    	    dialog.show();
	        }
  		    
	        gvChannels = (ExpandableHeightGridView) findViewById(R.id.gvChannels);
	        gvChannels.setExpanded(true);
	        
	        gvNewMovies = (ExpandableHeightGridView) findViewById(R.id.gvNewMovies);
	        gvNewMovies.setExpanded(true);
	        
	        // The tasks run on every create. After a restore, their null checks skip the
	        // downloads, and they only build adapters from the restored lists.
	        loaderTask = new LoaderTask();     
         	loaderTask.execute();
         	
	        newMoviesLoaderTask = new NewMoviesLoaderTask();       
        	newMoviesLoaderTask.execute();
        	
        	// Runs alongside the loaders; its only effect is on shared preferences.
        	lpdIdLoader = new LpdIdLoaderTask();
        	lpdIdLoader.execute();
        	startService(new Intent(this, NotificationsService.class));       	
        	        
	        
    	}
    	catch (Exception e)
    	{
    		// Any exception during setup is only logged, leaving whatever was set up before the
    		// failure in place.
    		Log.d("tvapp", "Exception = " + e);
    	}    	

    }

    @Override
	protected void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		// ConfigItem and MediaItem must be Parcelable for these calls. A null list is stored as
		// null and comes back null in onCreate.
		saveInstanceState.putParcelableArrayList("config", config);
		saveInstanceState.putParcelableArrayList("videos", videos);
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        
        
        SearchManager searchManager =(SearchManager)getSystemService (Context.SEARCH_SERVICE);
        // The SearchView from the inflated menu gets this activity's searchable configuration, so
        // a submitted query is launched as an ACTION_SEARCH intent through startActivity.
        SearchView searchView =(SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        
        // onOptionsItemSelected matches item id 1 to open AboutActivity.
        menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.main_menu_item_about));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void startActivity(Intent intent) 
    {
        // Every intent started from this activity passes through here. Only search intents are
        // reported as an analytics event before the normal launch.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) 
        {
        	
        	EasyTracker tracker = EasyTracker.getInstance(this);
    				
        	Log.d("tvapp", "GA: MainActivity: search");
        	tracker.send(MapBuilder
                    .createEvent("MainActivity_v" + Utils.ANALYTICS_VERSION,
                            "search", // Event action (required)
                            null,   // Event label
                            null)            // Event value
                    .build());
         		                      
        }

        super.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Id 1 is the About item added in onCreateOptionsMenu; other items fall through to the
        // superclass.
        if (item.getItemId() == 1 )
        {
        	Intent intent = new Intent (this, AboutActivity.class);
        	startActivity(intent);
        }
        
        return super.onOptionsItemSelected(item);
    }    
       
    
    @Override
    public void finish() {
    	super.finish();
    	// Applies the slide animations after finishing, including the finish triggered by
    	// cancelling the loading dialog.
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    

	 
    @Override
    public void onStart() {
      super.onStart();
      // Paired with activityStop in onStop, so the tracker sees each visible period of the
      // activity.
      EasyTracker.getInstance(this).activityStart(this);
      Log.d("tvapp", "GA: MainActivity: activity_start");
	  	 
    }
  
    @Override
    public void onStop() {
      super.onStop();
      Log.d("tvapp", "GA: MainActivity: activity_stop");
      EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
    

  
   /**
    * Fetches an lpd_id value once and keeps it in the "Preferences" file, so later runs find it
    * stored and skip the network. Returns true when an id is stored or fetched, and false on any
    * failure.
    */
   private class LpdIdLoaderTask extends AsyncTask<String, Void, Boolean> 
    {
		 public LpdIdLoaderTask()
		 {}
		 
		 @Override
		 protected void onPreExecute() {}

		 @Override
		 protected Boolean doInBackground(String... params) {
	      
		  	SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
			String lpdid = settings.getString("lpdid", "");
			
			// A stored non-empty value short-circuits the request.
			if (!lpdid.isEmpty())
				return true;
			 
			try
			{
				Random r = new Random();
				URL url = new URL("http://ads.adfox.ru/getid?pr=" + r.nextInt(1000000) + "&t=xml"); 
			
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();          
				DocumentBuilder db = dbf.newDocumentBuilder();
			          
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
			
				NodeList nodeList = doc.getElementsByTagName("lpd_id");
			 	// Takes the text of the first lpd_id element. If there is none, the resulting
			 	// exception is caught below and false is returned.
			 	Element e = (Element) nodeList.item(0);
			 	String newLpdid = e.getTextContent();
			 
			 	Log.d("tvapp", "MainActivity: New lpdid is " + newLpdid); 
			 
			 	SharedPreferences.Editor editor = settings.edit();
			 	editor.putString("lpdid", newLpdid);
			 	// commit writes synchronously, and this code runs on the task's background thread.
			 	editor.commit();
			 	
				return true;
			 } 
			 catch (Exception ex)
			 {
			 	Log.d("tvapp", "LpdIdLoaderTask.doInBackground(): Caught exception " + ex.toString());	 	
			 }
			 
			 return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
		}	
    }
    
    
	/**
	 * Loads the channel list if needed and builds its adapter off the UI thread. Then, on the UI
	 * thread, it attaches the adapter and closes the loading dialog.
	 */
	class LoaderTask extends AsyncTask<Void, Void, Void> 
	{
		ChannelsAdapter adapter;
		
		@Override
	    protected void onPreExecute() {
	      super.onPreExecute();        
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
		
			if (config==null)
			{
				loadConfig();
			}
			
			// If loadConfig failed, adapter stays null and onPostExecute sets a null adapter, so
			// the grid shows nothing.
			if (config!=null)
				adapter = new ChannelsAdapter(MainActivity.this, config);
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			gvChannels.setAdapter(adapter);             
	         
	    	gvChannels.setFocusable(true);
	    	
	    	try
	    	{
	    		// dialog is null when the activity was restored from saved state; errors from
	    		// dismiss are only printed.
	    		if (dialog!=null)
					dialog.dismiss();
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
		}      
		
	}

	/**
	 * Follows the same pattern as LoaderTask for the new movies grid, with no dialog to close.
	 */
	class NewMoviesLoaderTask extends AsyncTask<Void, Void, Void> 
	{
		NewMoviesAdapter adapter;
		
		@Override
	    protected void onPreExecute() {
	      super.onPreExecute();        
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if (videos==null)
			{
				Log.d("tvapp", "MainActivity.java: LoaderTask: Парсим XML...");
				
		  		try {	
		    	    ArrayList<MediaItem> items = new ArrayList<MediaItem>(); // videos only once whole: the UI thread reads it
		    	    	    
		    	    Random r = new Random();

		    	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		              
		    	    DocumentBuilder db = dbf.newDocumentBuilder();
		              
		    	    // Asks for 15 items with a random query value. A non-empty novelty_id resource
		    	    // adds a channel_id parameter to the request.
		    	    String request = "http://api.tv-channels.example/android/video/novelty.xml?n=15&rnd="+r.nextInt(1000000);
		    	    
		    	    String xmlChannelId = getResources().getText(R.string.novelty_id).toString();
		    	    
		    	    if (xmlChannelId.length()>0)
		    	    {
		    	    	request +="&channel_id=" + xmlChannelId;
		    	    }

		    	    URL url = new URL (request);
		              
		    	    Document doc = db.parse(new InputSource(url.openStream()));
		    	    doc.getDocumentElement().normalize();
		                          
		    	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		    	        
		    	    NodeList nodeList = doc.getElementsByTagName("movie");
			        
		    	    // looping through all <movie> nodes, skipping audio files
		    	    for (int i = 0; i < nodeList.getLength(); i++)
		    	    {
		    			Element e = (Element) nodeList.item(i);
		    				
		    			int movie_id = Integer.parseInt(e.getAttribute("id"));
		    			String title = e.getAttribute("title");
		    			String file = e.getAttribute("file");
		    				
		    			// Audio entries are skipped, so the list can hold fewer than the 15
		    			// requested items.
		    			if (file.endsWith(".mp3"))
		    				continue;
		    				
		    			String img = e.getAttribute("img");    				
		    				
		    			// Dates must match yyyy-MM-dd HH:mm:ss. A mismatch throws ParseException,
		    			// which ends the whole parse and leaves videos unchanged.
		    			Date date=sdf.parse(e.getAttribute("create_date"));
		    				
		    			// Age defaults to 16 when the attribute is empty; a value of "18" gives
		    			// 18.
		    			int age=16;
		    				
		    			if (e.getAttribute("age").length()!=0)
		    				age=Integer.parseInt(e.getAttribute("age"));
			    				
		    			// duration is required: an empty or non-numeric value aborts the parse the
		    			// same way a bad date does.
		    			int duration = Integer.parseInt(e.getAttribute("duration"));
	
		    			items.add(new MediaItem(movie_id, title, img, file, date, age, duration));
		    	    }           
		    	    videos = items;

		    	} catch(Exception e) {
		    	    Log.d("tvapp", "XML Parsing Exception 2 = " + e);
		    	}   					
			}
			
			if (videos!=null)
				adapter = new NewMoviesAdapter(MainActivity.this, videos);
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread; after a failed load, adapter is still null here.
			gvNewMovies.setAdapter(adapter);             
	         
	    	gvNewMovies.setFocusable(true);
		}      
		
	}
}
