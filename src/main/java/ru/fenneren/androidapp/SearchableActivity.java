/*
 * Runs a video search by name, optionally limited to one channel, and shows the results as a paged
 * list. handleIntent handles each search intent, whether from onCreate or onNewIntent: it saves
 * the query as a recent suggestion, resets the list and paging state, shows a cancellable progress
 * dialog and starts a SearchLoaderTask. onScroll starts further tasks as the user nears the end of
 * the list. Each task claims a page number on the main thread, fetches and parses the XML result
 * in the background, then appends on the main thread and clears isLoading. The overridden
 * startActivity stamps the current channel onto outgoing search intents, so a new search from the
 * search view stays in that channel.
 */
package ru.fenneren.androidapp;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SearchableActivity extends BaseActivity implements AbsListView.OnScrollListener {
    ProgressDialog dialog;
    private ActionBar actionBar;
    Toolbar mToolbar;
    ListView lvMovies;
    ArrayList<MediaItem> movies;
    SearchAdapter moviesAdapter;
    /**
     * Sent as items_per_page with every page request.
     */
    public int itemsPerPage = 100;
    /**
     * Set in a task's onPreExecute and cleared in its onPostExecute. onScroll starts no task while
     * it is true.
     */
    public boolean isLoading = false;
    /**
     * The next page number to request. Tasks take it and increment it in onPreExecute, and a
     * failed load can move it back.
     */
    public int page = 1;
    /**
     * 0 means no channel filter: the request adds channel_id only when this is non-zero.
     */
    public int channelId = 0;
    public String channelName = "";
    /**
     * Cleared once a page loads successfully but returns no movies, which stops further
     * scroll-triggered loads.
     */
    public boolean hasMoreToLoad = true;
    /**
     * Serves only as the monitor object in onPreExecute while the page number is claimed.
     */
    public String loadingLock = "";
    /**
     * The current search text. It is sent with every page request and pre-filled into the search
     * view.
     */
    public String query = "";

    private void setupActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);

        setupActionBar();

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loading starts once the first visible row is within 30 rows of the end. With 100 rows
        // loaded, that happens when row 70 becomes the first visible one.
        if (firstVisibleItem >= (totalItemCount - 30) && hasMoreToLoad && !isLoading) {
            // start loading
            new SearchLoaderTask(query, channelId).execute();
        }
    }

    public void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Each search is saved as a recent query with the same authority and mode the
            // suggestion provider was set up with.
            query = intent.getStringExtra(SearchManager.QUERY);
            // Recent suggestions
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
            suggestions.saveRecentQuery(query, null);
            // getIntent() is the same intent as the argument here, because onNewIntent calls
            // setIntent before handleIntent.
            Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                channelId = appData.getInt("channelId");
                channelName = appData.getString("channelName");
            } else {
                if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    // These extras come from the startActivity override below, which carries the
                    // channel from one search to the next. When channelId is 0, channelName keeps
                    // its previous value.
                    channelId = intent.getIntExtra("channelId", 0);
                    if (channelId != 0) {
                        channelName = intent.getStringExtra("channelName");
                    }
                }
            }
            // create search progress dialog
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.search_loading));
            dialog.setCancelable(true);
            // Cancelling the dialog closes the whole screen rather than just stopping the search.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // search canceled: finish activity
                    finish();
                }
            });
            // show search progress dialog
            dialog.show();
            // setup movies list
            movies = new ArrayList<MediaItem>();
            // Paging restarts at 1, and loading is allowed again for the new query.
            page = 1;
            hasMoreToLoad = true;
            // search form
            lvMovies = (ListView) findViewById(R.id.lvMovies);

            lvMovies.setOnScrollListener(this);

            // The adapter wraps this same list object, so tasks append to movies and only need to
            // call notifyDataSetChanged.
            moviesAdapter = new SearchAdapter(this, movies);
            lvMovies.setAdapter(moviesAdapter);
            // title and subtitle
            actionBar.setTitle(getResources().getString(R.string.search_title));
            // A subtitle naming the channel is shown only for a channel-limited search.
            if (!"".equals(channelName)) {
                actionBar.setSubtitle(getResources().getString(R.string.search_subtitle) + channelName);
            }
            // start searching
            new SearchLoaderTask(query, channelId).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        // Set up the search view.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        // The current query is put back into the search view without submitting it again.
        searchView.setQuery(query, false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // A search submitted from the search view arrives here, so the tracker counts it and the
        // current channel is attached as extras, which handleIntent reads back when no APP_DATA
        // bundle is present.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Google Analytics tracker
            EasyTracker easyTracker = EasyTracker.getInstance(this);
            Log.d("planeta", "GA: SearchableActivity: search");
            easyTracker.send(MapBuilder.createEvent("SearchableActivity_v" + Utils.ANALYTICS_VERSION, "search", null, null).build());
            intent.putExtra("channelId", channelId);
            intent.putExtra("channelName", channelName);
        }
        super.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                // Google Analytics tracker
                EasyTracker easyTracker = EasyTracker.getInstance(this);
                Log.d("planeta", "GA: SearchableActivity: home");
                easyTracker.send(MapBuilder.createEvent("SearchableActivity_v" + Utils.ANALYTICS_VERSION, "home", null, null).build());
                // Returning false leaves the Up action unconsumed, so the default home handling
                // still runs after the event is sent.
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Google Analytics tracker
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        Log.d("planeta", "GA: SearchableActivity: activity_start");
        // Paired with activityStop in onStop, so the tracker sees each visible period of this
        // screen.
        easyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Google Analytics tracker
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        Log.d("planeta", "GA: SearchableActivity: activity_stop");
        easyTracker.activityStop(this);
    }

    // Search loader task
    public class SearchLoaderTask extends AsyncTask<Void, Void, Void> {
        /**
         * The query and channel are copied at construction, so later changes to the activity's
         * fields do not alter this task's request.
         */
        String query;
        int channelId;
        /**
         * The page this task fetches, fixed in onPreExecute.
         */
        int curPage = 1;
        ArrayList<MediaItem> newItems;
        ArrayList<MediaItem> results = movies; // the list of the search this task loads for
        /**
         * True only when every movie element parsed. This tells an empty final page apart from a
         * failed load.
         */
        boolean loaded = false;

        public SearchLoaderTask(String sQuery, int nChannelId) {
            query = sQuery;
            channelId = nChannelId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before loading set next page
            synchronized (loadingLock) {
                // onPreExecute runs on the main thread before the background work, so consecutive
                // tasks claim pages 1, 2, 3 in turn.
                curPage = page;
                page++;
                Log.d("planeta", "SearchLoaderTask.onPreExecute(): Loading page " + curPage);
                isLoading = true;
            }
            // Each task gets its own buffer, which reaches the shared list only in onPostExecute.
            newItems = new ArrayList<MediaItem>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The query is URL-encoded as UTF-8. A request for page 2 asks for items 101 to
                // 200 when itemsPerPage is 100.
                String url = "http://api.media-portal.example/android/video/find_by_name.xml?name=" + URLEncoder.encode(query, "UTF-8") + "&page=" + curPage + "&items_per_page=" + itemsPerPage;
                if (channelId != 0) {
                    url += "&channel_id=" + channelId;
                }
                Log.d("planeta", url);
                URL pageURL = new URL(url);
                // The response stream is parsed straight into a DOM document without being
                // buffered first.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(pageURL.openStream()));
                doc.getDocumentElement().normalize();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); // e.g. "2014-04-26 00:00:02"
                // Each movie element becomes one MediaItem, built from its attributes.
                NodeList nMedias = doc.getElementsByTagName("movie");
                for (int i = 0; i < nMedias.getLength(); i++) {
                    Element elem = (Element) nMedias.item(i);
                    int nId = Integer.parseInt(elem.getAttribute("id"));
                    String sTitle = elem.getAttribute("title");
                    String sImageLocation = elem.getAttribute("img");
                    String sFile = elem.getAttribute("file");
                    Date dtDate = dateFormatter.parse(elem.getAttribute("create_date"));
                    // getAttribute returns an empty string for a missing attribute, so movies
                    // without an age attribute default to 16.
                    int age = 16;
                    if (elem.getAttribute("age").length() != 0) {
                        age = Integer.parseInt(elem.getAttribute("age"));
                    }
                    int duration = Integer.parseInt(elem.getAttribute("duration"));
                    // MediaItem takes id, title, image, file, creation date, age and duration in
                    // this order.
                    newItems.add(new MediaItem(nId, sTitle, sImageLocation, sFile, dtDate, age, duration));
                }
                // Reached only when every element parsed. If an exception occurs midway, loaded
                // stays false, yet the items parsed before it remain in newItems.
                loaded = true;
            } catch (MalformedURLException e) {
                Log.d("planeta", "SearchableActivity: MalformedURLException");
                e.printStackTrace();
            } catch (ParseException e) {
                Log.d("planeta", "SearchableActivity: ParseException");
                e.printStackTrace();
            } catch (SAXException e) {
                Log.d("planeta", "SearchableActivity: SAXException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("planeta", "SearchableActivity: IOException");
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                Log.d("planeta", "SearchableActivity: ParserConfigurationException");
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d("planeta", "SearchableActivity: NullPointerException");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (results != movies) {
                return; // a page of an earlier search: the newer one owns the list and the flags
            }
            // Three cases. If any items arrived, they are appended and the page counter stays
            // advanced. If the load succeeded with none, loading stops. If it failed with none,
            // the counter moves back: with curPage 3 and page 4, page becomes 3 and the next
            // scroll asks for page 3 again.
            if (newItems.size() > 0) {
                movies.addAll(newItems);
                moviesAdapter.notifyDataSetChanged();
            } else if (loaded) {
                // nothing more to load
                hasMoreToLoad = false;
            } else {
                // a failed load is no end of the results: its page is asked for again
                page = Math.min(page, curPage);
            }
            // The dialog is dismissed after every load of this search, including failed ones, so
            // it disappears once the first page settles.
            if (dialog != null) {
                dialog.dismiss();
            }
            // isLoading is cleared only on this path. A task for an earlier search returned above
            // without clearing it.
            Log.d("planeta", "SearchableActivity: loaded page " + curPage);
            // Unlock AsyncTask
            isLoading = false;
        }
    }
}
