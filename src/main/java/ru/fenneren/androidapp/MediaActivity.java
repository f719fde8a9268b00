/*
 * Shows a channel's videos as a paged, scrollable list with a sort-order spinner and a category
 * spinner, fetching pages and categories as XML over HTTP. onCreate rebuilds the channel from
 * intent extras, then either restores the lists and query state from the saved bundle or starts
 * both loaders. Spinner changes and scrolling near the end start a MediaLoaderTask. Each task
 * claims the next page in onPreExecute, parses on a background thread, and in onPostExecute
 * appends only if category and sort order still match what it asked for. The fields page,
 * isLoading and hasMoreToLoad are shared by all tasks and decide when the next request is made and
 * which page it asks for.
 */
package ru.fenneren.androidapp;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MediaActivity extends BaseActivity implements AbsListView.OnScrollListener {
	
	Toolbar mToolbar;
	
	/**
	 * Built from the intent extras in onCreate and read again when opening the stream screen and
	 * when tagging search intents.
	 */
	public ConfigItem channel;
	
	ArrayList<MediaItem> movies;
	ArrayList<CategoryItem> categories;
	
	Spinner spinnerSortOrder;
	Spinner spinnerCategory;
	
	ArrayAdapter<CategoryItem> categoriesAdapter;
	
	ListView lvMovies;
	MediaAdapter moviesAdapter;
	
	/**
	 * Sent as items_per_page and also used by onSaveInstanceState to work out which page to fetch
	 * after a restore.
	 */
	public int itemsPerPage = 100;
	/**
	 * The value 0 matches the first category entry that CategoryLoaderTask always adds, so a fresh
	 * screen starts on that entry.
	 */
	public int categoryId = 0;
	public int sortOrder = 0;
	/**
	 * The next page to request, not the last one shown; each MediaLoaderTask reads it and then
	 * advances it by one.
	 */
	public int page = 1;
	
	/**
	 * Cleared only after a load that parsed fully but returned no movies; each spinner change sets
	 * it back to true.
	 */
	public boolean hasMoreToLoad = true;	
	/**
	 * Every MediaLoaderTask synchronizes on this object while it reads and advances the paging
	 * fields.
	 */
	public String loadingLock = "";
	
	ProgressDialog dialog;
	
	/**
	 * A Spinner reports its initial selection through onItemSelected, so these flags let that
	 * first call pass without clearing the list or starting a second load.
	 */
	private boolean isFirstSortOrderSelection = true;
	private boolean isFirstCategorySelection = true; 
	
	/**
	 * Set in onPreExecute and cleared in onPostExecute; onScroll starts no task while it is true.
	 */
	public boolean isLoading = false;
	
	private void setupActionBar() {	
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(mToolbar);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Ad setup sits in its own try, so an exception from the ad library is only printed and
		// the screen is still built.
		try {
			AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
			if (Utils.IS_DEBUG) {
				AdBuddiz.setTestModeActive();
				AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
			}
			AdBuddiz.cacheAds(this);
			AdBuddiz.showAd(this);
		}
        catch (Exception ex) {
        	ex.printStackTrace();
        }
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// onOptionsItemSelected writes these same eleven extras when it opens StreamActivity, so
		// both screens pass a channel in the same form.
		int channelId = intent.getIntExtra("channelId", 4);
		String name = intent.getStringExtra("name");
		String description = intent.getStringExtra("description");
		String imageUrl = intent.getStringExtra("imageUrl");
		String streamUrl = intent.getStringExtra("streamUrl");
		ArrayList<AdBlock> prerolls = intent.getParcelableArrayListExtra("prerolls");
		ArrayList<AdBlock> pauserolls = intent.getParcelableArrayListExtra("pauserolls");
		boolean showSchedule = intent.getBooleanExtra("showSchedule", true);
		boolean showMedia = intent.getBooleanExtra("showMedia", true);
		boolean isRadio = intent.getBooleanExtra("isRadio", false);
		boolean showMediaByDefault = intent.getBooleanExtra("showMediaByDefault", true);
		
		
		channel = new ConfigItem(channelId, name, description, imageUrl, streamUrl, prerolls, pauserolls, showSchedule, showMedia, isRadio, showMediaByDefault);
		
		// Only a fresh start shows the dialog; cancelling it closes the screen. On a restore the
		// dialog stays null, and onPostExecute skips the dismiss.
		if(savedInstanceState == null) {
			dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getText(R.string.media_loading));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}            	
            });
			dialog.show();
		}
		else {
			categoryId = savedInstanceState.getInt("categoryId");
			sortOrder = savedInstanceState.getInt("sortOrder");
			page = savedInstanceState.getInt("page");
		}
		
		setContentView(R.layout.media);

        setupActionBar();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		spinnerSortOrder = (Spinner) findViewById(R.id.spinnerSortOrder);
		// The sort position is sent to the server as sort_order: 0 sorts by date and 1 sorts
		// alphabetically, in the order added here.
		ArrayList<String> sortOrderItems = new ArrayList<String>();
		sortOrderItems.add(this.getResources().getString(R.string.media_sort_order_by_date));
		sortOrderItems.add(this.getResources().getString(R.string.media_sort_order_alphabetically));
		
		ArrayAdapter<String> sortOrderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortOrderItems);
		sortOrderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSortOrder.setAdapter(sortOrderAdapter);
        spinnerSortOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(!isFirstSortOrderSelection) {
					Log.d("planeta", "spinnerSortOrder.onItemSelected");
					// A change restarts paging from page 1 on an empty list. A task still running
					// for the old order is not cancelled; its onPostExecute drops its items
					// because its curSortOrder no longer matches.
					hasMoreToLoad = true;
					sortOrder = pos;
					page = 1;
					movies.clear();
					moviesAdapter.notifyDataSetChanged();
					new MediaLoaderTask().execute();
				}
				isFirstSortOrderSelection = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
        
        if(savedInstanceState == null) {
        	categories = new ArrayList<CategoryItem>();
        }
        else {
        	// This is the copy written by onSaveInstanceState, so a load still running from the
        	// old screen cannot add to it.
        	categories = savedInstanceState.getParcelableArrayList("categories");
        }
		
		categoriesAdapter = new ArrayAdapter<CategoryItem>(this, android.R.layout.simple_spinner_item, categories);
		categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
        spinnerCategory.setAdapter(categoriesAdapter);
        spinnerCategory.setPrompt(this.getResources().getString(R.string.media_select_category));
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {				
				if(!isFirstCategorySelection) {
					Log.d("planeta", "spinnerCategory.onItemSelected");
					hasMoreToLoad = true;
					// The list position is turned into the category's Id; position 0 is the
					// all-categories entry with Id 0.
					categoryId = categories.get(pos).Id;
					page = 1;
					movies.clear();
					moviesAdapter.notifyDataSetChanged();
					new MediaLoaderTask().execute();
				}
				isFirstCategorySelection = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }	
		});
		
        if(savedInstanceState == null) {
        	movies = new ArrayList<MediaItem>();
        }
        else {
        	movies = savedInstanceState.getParcelableArrayList("movies");
        }
		// The adapter keeps this same list object, so items appended later show once
		// notifyDataSetChanged is called.
		moviesAdapter = new MediaAdapter(this, movies);

		lvMovies = (ListView) findViewById(R.id.lvMovies);
		lvMovies.setOnScrollListener(this);
		lvMovies.setAdapter(moviesAdapter);
		
		actionBar.setTitle(name);
		
		// On a restore the movies come from the bundle and more pages come from scrolling, so no
		// movie load is started here.
		if(savedInstanceState == null) {
			new CategoryLoaderTask().execute();
			new MediaLoaderTask().execute();
		}
		else if(categories.isEmpty()) { // the screen turned before the categories came
			new CategoryLoaderTask().execute();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.media, menu);
        
        final SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        // Submitted searches are started through startActivity, which the override below handles.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true consumes the tap and leaves the search UI to the SearchView action view.
		if (item.getItemId() == R.id.itemSearch) {
			return true;
		}
		else if (item.getItemId() == R.id.itemOpenStream) {
			// StreamActivity gets the channel in the same eleven extras this screen reads in
			// onCreate, followed by an analytics event; this branch then falls through to the
			// superclass call.
			Intent intent = new Intent(MediaActivity.this, StreamActivity.class);
			intent.putExtra("channelId", channel.id);
			intent.putExtra("name", channel.name);
			intent.putExtra("description", channel.description);
			intent.putExtra("imageUrl", channel.imageUrl);
			intent.putExtra("streamUrl", channel.streamUrl);
			intent.putParcelableArrayListExtra("prerolls", channel.prerolls);
			intent.putParcelableArrayListExtra("pauserolls", channel.pauserolls);
			intent.putExtra("showSchedule", channel.showSchedule);
			intent.putExtra("showMedia", channel.showMedia);
			intent.putExtra("isRadio", channel.isRadio);
			intent.putExtra("showMediaByDefault", channel.showMediaByDefault);
			startActivity(intent);
			
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			Log.d("planeta", "GA: MediaActivity: stream: #" + channel.id + ": " + channel.name);
	        easyTracker.send(MapBuilder.createEvent(
	        		"MediaActivity_v" + Utils.ANALYTICS_VERSION, 
		        	"stream", 
		        	"#" + channel.id + ": " + channel.name, 
		        	null).build()
	        );	
		}
		else if (item.getItemId() == android.R.id.home) {
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			Log.d("planeta", "GA: MediaActivity: home");
	        easyTracker.send(MapBuilder.createEvent(
	        		"MediaActivity_v" + Utils.ANALYTICS_VERSION, 
	        		"home", 
	        		null, 
	        		null).build()
	        );
	        // Returning false records the event without consuming the tap, so normal handling of
	        // the home button goes on.
	        return false;
		}
		
		return super.onOptionsItemSelected(item);	
	}
	
	@Override
	public void startActivity(Intent intent) { 
        // check if search intent 
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) { 
        	EasyTracker easyTracker = EasyTracker.getInstance(this);
			Log.d("planeta", "GA: MediaActivity: search");
	        easyTracker.send(MapBuilder.createEvent(
	        		"MediaActivity_v" + Utils.ANALYTICS_VERSION, 
	        		"search", 
	        		null, 
	        		null).build()
	        );        	
            // Only search intents get the channel id and name; any other intent passes through
            // unchanged.
            intent.putExtra("channelId", channel.id);
            intent.putExtra("channelName", channel.name);
        } 
        super.startActivity(intent); 
    }  

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A load starts once the first visible row is within 30 of the end. With 100 rows loaded,
		// scrolling to row 70 asks for the next page. An empty list (0 >= -30) also triggers a
		// load, but isLoading blocks it while onPreExecute has one running.
		if (firstVisibleItem >= totalItemCount - 30 && hasMoreToLoad && !isLoading) {
			new MediaLoaderTask().execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	
	class MediaLoaderTask extends AsyncTask<Void, Void, Void> {
		ArrayList<MediaItem> newItems;
		/**
		 * Snapshots of the query, taken in onPreExecute, so the request and the later staleness
		 * check use the values that were current when the task started.
		 */
		int curPage = 1;
		int curCategoryId = 0;
		int curSortOrder = 0;
		boolean loaded = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			synchronized(loadingLock) {
				// Claiming the page and advancing it inside one block means two tasks never ask
				// for the same page. For example, with page 3, curPage becomes 3 and page becomes
				// 4.
				curPage = page;
				page++;
				curCategoryId = categoryId;
				curSortOrder = sortOrder;
				Log.d("planeta", "MediaLoaderTask.onPreExecute(): Loading page " + curPage);
				isLoading = true;
			}
			newItems = new ArrayList<MediaItem>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Built only from the snapshot fields, so a spinner change during the request does
				// not alter it.
				URL url = new URL("http://api.streamhost.example/android/category/videos.xml?" + 
						"channel_id=" + channel.id + 
						"&sort_order=" + curSortOrder + 
						"&category_id=" + curCategoryId +
						"&page=" + curPage + 
						"&items_per_page=" + itemsPerPage);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				
				NodeList nodeListMovie = doc.getElementsByTagName("movie");
				for(int i = 0; i < nodeListMovie.getLength(); ++i) {
					Element e = (Element) nodeListMovie.item(i);
					
					int id = Integer.parseInt(e.getAttribute("id"));
					String title = e.getAttribute("title");
					String file = e.getAttribute("file");
					String imageLocation = e.getAttribute("img");
					Date createDate = df.parse(e.getAttribute("create_date"));
					// An empty age attribute is read as 16; all other numeric attributes are
					// parsed as given.
					int age = (e.getAttribute("age").length() != 0) ? Integer.parseInt(e.getAttribute("age")) : 16;
					int duration = Integer.parseInt(e.getAttribute("duration"));
					
					newItems.add(new MediaItem(id, title, imageLocation, file, createDate, age, duration));
				}
				// Reached only when the whole loop finishes; any caught exception leaves it false,
				// and onPostExecute then treats the result as a failure, not as the end of the
				// list.
				loaded = true;
			}
			catch (MalformedURLException e) {
				Log.d("planeta", "MediaActivity: MalformedURLException");
				e.printStackTrace();
			} catch (ParseException e) {
				Log.d("planeta", "MediaActivity: ParseException");
				e.printStackTrace();
			} catch (SAXException e) {
				Log.d("planeta", "MediaActivity: SAXException");
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("planeta", "MediaActivity: IOException");
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				Log.d("planeta", "MediaActivity: ParserConfigurationException");
				e.printStackTrace();
			} catch(NullPointerException e) {
				Log.d("planeta", "MediaActivity: NullPointerException");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Items are dropped if the user changed category or sort order while this page loaded.
			// The adapter is refreshed either way.
			if (newItems.size() > 0) {
				if(curCategoryId == categoryId && curSortOrder == sortOrder) {
					movies.addAll(newItems);
				}
				moviesAdapter.notifyDataSetChanged();
			}
			else if(loaded) {
				hasMoreToLoad = false;
			}
			else { // a failed load is no end of the list: its page is asked for again
				// For example, if page 5 failed while page is now 6, page drops back to 5. If a
				// spinner change has already reset page to 1, min keeps 1.
				page = Math.min(page, curPage);
			}
			
			// Non-null only after a fresh start, so the first finished load hides the progress
			// dialog.
			if(dialog != null) {
				dialog.dismiss();
			}
			Log.d("planeta", "MediaActivity: loaded page " + curPage);
			isLoading = false;
		}
	}

	class CategoryLoaderTask extends AsyncTask<Void, Void, Void> {
		ArrayList<CategoryItem> newItems;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			newItems = new ArrayList<CategoryItem>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The all-categories entry (Id 0) is added before the request, so the spinner has at
			// least this entry even if loading fails.
			newItems.add(new CategoryItem(MediaActivity.this.getResources().getString(R.string.media_all_categories), 0));
			try {
				URL url = new URL("http://api.streamhost.example/android/channel/categories.xml?" +
						"channel_id=" + channel.id);
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				
				NodeList nodeListCategory = doc.getElementsByTagName("category");
				for(int i = 0; i < nodeListCategory.getLength(); ++i) {
					Element e = (Element) nodeListCategory.item(i);
					
					// This local hides the activity's categoryId field; only the parsed value is
					// used here.
					int categoryId = Integer.parseInt(e.getAttribute("id"));
					String categoryTitle = e.getAttribute("title");
					
					newItems.add(new CategoryItem(categoryTitle, categoryId));
				}
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Appends rather than replaces, which is why onCreate only reloads categories after a
			// restore when the restored list is empty.
			categories.addAll(newItems);
			categoriesAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// copies: loads this screen still runs must not fill the lists the next one restores
		outState.putParcelableArrayList("movies", new ArrayList<MediaItem>(movies));
		outState.putParcelableArrayList("categories", new ArrayList<CategoryItem>(categories));
		// onCreate reads these keys back when savedInstanceState is not null.
		outState.putInt("categoryId", categoryId);
		outState.putInt("sortOrder", sortOrder);
		// Example with 100 per page: 250 saved movies give (250 + 99) / 100 + 1 = 4, and 0 movies
		// give 1.
		outState.putInt("page", (movies.size() + itemsPerPage - 1) / itemsPerPage + 1); // the page after the saved movies: pages still loading are lost
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide animation for the return to the previous screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("planeta", "GA: MediaActivity: activity_start");
		// Analytics activity start and stop are paired with onStart and onStop, so screen time is
		// counted only while the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    Log.d("planeta", "GA: MediaActivity: activity_stop");
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
