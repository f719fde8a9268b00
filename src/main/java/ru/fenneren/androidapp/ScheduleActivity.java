/*
 * Shows one channel's program for today and a clock that ticks forward from the server's time.
 * onCreate reads the channel from the intent, shows a cancellable progress dialog, sets up the
 * toolbar and list, and starts ScheduleLoaderTask. That task parses the schedule XML off the main
 * thread, fills schedule, takes the server's current time and finds the item airing at that time.
 * onPostExecute then binds the adapter, selects the adapter's selectedPosition, dismisses the
 * dialog and starts CurTimeRefreshHandler, which advances and redraws the clock once a second.
 * onDestroy cancels the task and any pending tick.
 */
package ru.fenneren.androidapp;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created only in onPostExecute, so it stays null until loading finishes; onDestroy checks for
     * that.
     */
    private CurTimeRefreshHandler refreshHandler;
    /**
     * Each message adds a fixed 1000 ms to curTime instead of reading the device clock, so the
     * shown time stays relative to the server's cur_date. The handler is created on the main
     * thread, so it may update views.
     */
    class CurTimeRefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            curTime = new Date(curTime.getTime()+1000L);
            SimpleDateFormat infoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            tvCurTime.setText(getResources().getText(R.string.schedule_time) + infoFormat.format(curTime));

            // Rescheduling itself keeps the clock ticking until message 0 is removed.
            sleep(1000);
        }

        public void sleep(long delayMillis) {
            // Removing first ensures at most one tick is pending, so the clock never advances
            // twice a second.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

    public int channelId;
    public String channelName;

    ListView lvSchedule;
    ProgressDialog dialog;
    TextView tvCurTime;
    TableRow trCurrent;

    /**
     * Holds the device time until the loader replaces it; if parsing fails before cur_date is
     * read, the device time is what gets shown.
     */
    public Date curTime = new Date();

    Toolbar mToolbar;

    ScheduleAdapter adapter;

    /**
     * Filled by the loader on its background thread and only read once the task has finished.
     */
    ArrayList<ScheduleItem> schedule;

    private void setupActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Falls back to channel 4 when the intent carries no channelId.
        channelId = intent.getIntExtra("channelId", 4);
        channelName = intent.getStringExtra("name");

        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.schedule_loading));
        dialog.setCancelable(true);
        // Cancelling the loading dialog finishes the whole activity rather than leaving an empty
        // screen.
        DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ScheduleActivity.this.finish();
            }
        };
        dialog.setOnCancelListener(cl);
        dialog.show();

        // Setup layout
        setContentView(R.layout.schedule);

        setupActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        tvCurTime = (TextView)findViewById(R.id.tvCurTime);
        lvSchedule = (ListView)findViewById(R.id.lvSchedule);
        lvSchedule.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvSchedule.dispatchSetSelected(true);
        lvSchedule.setFocusable(true);

        actionBar.setTitle(channelName);
        actionBar.setSubtitle(getResources().getString(R.string.schedule_subtitle));

        // Must exist before the task starts, because doInBackground appends to it.
        schedule = new ArrayList<ScheduleItem>();

        // Kept in a field so onDestroy can cancel it.
        scheduleLoaderTask = new ScheduleLoaderTask();
        scheduleLoaderTask.execute();
    }

    ScheduleLoaderTask scheduleLoaderTask;

    class ScheduleLoaderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The channel id chooses which channel's program is downloaded.
                URL url = new URL("http://api.tvchannel.example/android/program/today.xml?channel_id="+channelId);
                DocumentBuilder dbBuilder =
                        DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Do not load external entities referenced by the downloaded XML
                dbBuilder.setEntityResolver(new EntityResolver() {
                    // Any external entity resolves to empty input instead of being fetched.
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                Document doc = dbBuilder.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();

                // The first schedule element carries cur_date. If there is none, n is null and the
                // next getAttribute throws into the catch below.
                NodeList nl = doc.getElementsByTagName("schedule");
                Node n = nl.item(0);
                Element e = (Element)n;

                SimpleDateFormat infoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Written on the background thread; AsyncTask makes this write visible to
                // onPostExecute on the main thread.
                curTime = infoFormat.parse(e.getAttribute("cur_date"));

                nl = doc.getElementsByTagName("item");

                // Stays 0 when no item covers curTime; if several items match, the last one wins.
                int curItem = 0;

                for (int index = 0; index < nl.getLength(); index++) {

                    e = (Element) nl.item(index);

                    int id = Integer.parseInt(e.getAttribute("id"));
                    String title = e.getAttribute("title");
                    String start = e.getAttribute("start");
                    String end = e.getAttribute("end");
                    String file = e.getAttribute("file");
                    String img = e.getAttribute("img");
                    // A missing or empty age attribute defaults to 16.
                    int age = (e.getAttribute("age").length() != 0)? Integer.parseInt(e.getAttribute("age")) : 16;
                    int duration = Integer.parseInt(e.getAttribute("duration"));

                    Date dStart = infoFormat.parse(start);
                    Date dEnd = infoFormat.parse(end);

                    // Start is inclusive and end is exclusive. For example, at 11:00:00 an item
                    // from 10:00:00 to 11:00:00 does not match, but one starting at 11:00:00 does.
                    if( curTime.compareTo(dStart) >= 0 && curTime.compareTo(dEnd) < 0 ) {
                        curItem = index;
                    }

                    // Start and end are kept as the raw strings; the parsed dates were only needed
                    // for the comparison above.
                    schedule.add(new ScheduleItem(id, title, start, end, file, img, age, duration));
                }

                // The adapter is created only if the whole parse succeeds; any exception leaves it
                // null, even if schedule is partly filled.
                adapter = new ScheduleAdapter(ScheduleActivity.this, schedule, curItem);

            } catch (Exception ex) {
                // Errors are only logged; onPostExecute still runs and shows whatever time and
                // adapter exist.
                Log.d("tvapp", "XML Pasing Exception = " + ex);
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Converts dp to pixels using the display density; the cast truncates, so 10 dp at density
         * 1.5 gives 15 px.
         */
        int convertDpToPx(int dpValue) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dpValue, getResources().getDisplayMetrics());
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            SimpleDateFormat infoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Shows the server time when cur_date was parsed, otherwise the device time from field
            // initialisation.
            tvCurTime.setText(getResources().getString(R.string.schedule_time) + infoFormat.format(curTime));
            // Setting a null adapter leaves the list empty without throwing.
            lvSchedule.setAdapter(adapter);
            if (adapter != null)
                lvSchedule.setSelection(adapter.selectedPosition);
            // Dismissing happens after binding so the dialog covers the list until it is filled.
            dialog.dismiss();

            refreshHandler = new CurTimeRefreshHandler();
            // The first tick fires one second after loading ends; each tick then schedules the
            // next one.
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(0), 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view to be tagged with a ScheduleItem.
        ScheduleItem si = (ScheduleItem)v.getTag();

        Intent i = new Intent(this, VideoActivity.class);

        i.putExtra("videoId", si.Id);
        i.putExtra("videoTitle", si.Title);
        i.putExtra("videoPath", si.File);
        // The extras use the same keys as the other screens that open VideoActivity.
        i.putExtra("videoAge", si.Age);

        startActivity(i);

        EasyTracker easyTracker = EasyTracker.getInstance(this);
        String category="ScheduleActivity_v"+Utils.ANALYTICS_VERSION;
        Log.d("tvapp", "GA: ScheduleActivity: schedule_open_video: "+si.Title);
        easyTracker.send(MapBuilder
                        .createEvent(category,     // Event category (required)
                                "schedule_open_video",  // Event action (required)
                                si.Title,   // Event label
                                null)            // Event value
                        .build()
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search action view comes from the itemSearch menu entry; the searchable info links
        // it to this component.
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home only sends an analytics event; it returns false without calling the superclass,
        // which reports the item as not handled here.
        if (itemId == android.R.id.home) {

            EasyTracker easyTracker = EasyTracker.getInstance(this);
            String category = "ScheduleActivity_v" + Utils.ANALYTICS_VERSION;
            Log.d("tvapp", "GA: ScheduleActivity: home");
            easyTracker.send(MapBuilder
                            .createEvent(category,     // Event category (required)
                                    "home",  // Event action (required)
                                    null,   // Event label
                                    null)            // Event value
                            .build()
            );

            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every startActivity call from this screen passes through here, but only ACTION_SEARCH
     * intents get the analytics event and the channel extras.
     */
    @Override
    public void startActivity(Intent intent) {
        if( Intent.ACTION_SEARCH.equals(intent.getAction())) {
            EasyTracker easyTracker = EasyTracker.getInstance(this);
            // MapBuilder.createEvent().build() returns a Map of event fields and values
            // that are set and sent with the hit.
            String category="ScheduleActivity_v"+Utils.ANALYTICS_VERSION;
            Log.d("tvapp", "GA: ScheduleActivity: search");
            easyTracker.send(MapBuilder
                            .createEvent(category,     // Event category (required)
                                    "search",  // Event action (required)
                                    null,   // Event label
                                    null)            // Event value
                            .build()
            );

            // The extras carry the current channel into the search screen; the name goes under
            // "channelName", while onCreate reads it from "name".
            intent.putExtra("channelId", channelId);
            intent.putExtra("channelName", channelName);
        }
        super.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("tvapp", "GA: ScheduleActivity: activity_start");
        // activityStart and activityStop must be called in pairs from onStart and onStop for the
        // tracker to measure the visit.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("tvapp", "GA: ScheduleActivity: activity_stop");
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling the task stops onPostExecute from running after destruction, so the clock
        // handler is never started on a dead activity.
        scheduleLoaderTask.cancel(true);
        // The handler is null when loading had not finished; removing message 0 stops the clock
        // loop.
        if (refreshHandler != null)
            refreshHandler.removeMessages(0);
        super.onDestroy();
    }

}
