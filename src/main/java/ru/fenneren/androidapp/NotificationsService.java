/*
 * Polls a promo XML feed every hour in the background and turns its first item into a notification
 * that opens the video screen. onCreate starts a Timer that calls sendNotif at once and then
 * hourly on the timer's own thread, and onDestroy cancels it. The id of the last notification is
 * kept in private shared preferences. An item is posted only when its id is higher than the stored
 * one, and the first id ever seen is recorded without being shown. Analytics get a ping event once
 * the notification is built and a notification event once a new id is recorded.
 */
package ru.fenneren.androidapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class NotificationsService extends Service {

    NotificationManager nm;
    Timer timer;

    public NotificationsService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The timer's background thread is what lets sendNotif do blocking network reads.
        timer = new Timer();
        // Delay 0 fires the first poll immediately; period 60*60*1000 = 3,600,000 ms repeats it
        // hourly.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNotif();
            }
        }, 0, 60*60*1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the superclass's restart behaviour; all work is set up in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops further scheduled polls when the service is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Runs one poll. It downloads and parses the feed, builds the notification from the first
     * item, compares that item's id with the stored id, and posts it only when the id is new. Any
     * failure along the way ends the poll silently.
     */
    void sendNotif() {
        MediaItem mi;
        try {

            URL url = new URL("http://www.tvchannel.example/xml/promo.xml");
            DocumentBuilder dbBuilder =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Do not load external entities referenced by the downloaded XML
            dbBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Any external entity resolves to empty input instead of being fetched.
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = dbBuilder.parse(new InputSource(url.openStream()));
            doc.getDocumentElement().normalize();

            NodeList items = doc.getElementsByTagName("item");
            // An empty feed ends the poll with no notification and no analytics.
            if( items.getLength() == 0 ) return;

            // Only the first item in the feed is used; any later items are ignored.
            Element el = (Element)items.item(0);

            String sTitle = el.getAttribute("title");
            String sSubtitle = el.getAttribute("subtitle");
            // An absent or non-numeric attribute makes parseInt throw, which ends this poll in the
            // outer catch.
            int nid = Integer.parseInt(el.getAttribute("notification_id"));
            int id = Integer.parseInt(el.getAttribute("movie_id"));
            String movie_file = el.getAttribute("file");
            String movie_img = el.getAttribute("img");
            int movie_age = Integer.parseInt(el.getAttribute("age"));
            int movie_duration = Integer.parseInt(el.getAttribute("duration"));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // The date must match the "yyyy-MM-dd HH:mm:ss" format or a ParseException ends the
            // poll.
            Date dCreate = sdf.parse(el.getAttribute("create_date"));

            // mi is assigned here, and every path that skips this line returns early, so the
            // analytics block after the try can always read it.
            mi = new MediaItem(id, sSubtitle, movie_img, movie_file, dCreate, movie_age, movie_duration);

            Intent notificationIntent = new Intent(this, VideoActivity.class);
            notificationIntent.putExtra("videoId",mi.Id);
            notificationIntent.putExtra("videoTitle",mi.Title);
            notificationIntent.putExtra("videoPath",mi.File);
            notificationIntent.putExtra("videoAge",mi.Age);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across polls,
            // updating its extras to the latest item.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            String url_image = "http://cdn.tvchannel.example/uploads/video/preview/"+mi.ImageLocation;

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(sTitle)
                    .setContentText(mi.Title)
                    .setTicker(sTitle+":"+mi.Title)
                    .setSmallIcon(R.drawable.ic_stat_notify_msg)
                    .setContentIntent(pendingIntent);
            // The large icon is downloaded synchronously. If that fails, the exception ends the
            // poll before anything is stored or shown.
            builder.setLargeIcon(BitmapFactory.decodeStream(new URL(url_image).openConnection().getInputStream()));

            Notification n = builder.getNotification();
            // Auto-cancel removes the notification once the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            SharedPreferences sp = getSharedPreferences("ru.fenneren.androidapp.NotificationsService", MODE_PRIVATE);

            // 0 is the default, so it means no id has been stored yet.
            int nid_last = sp.getInt("lastShownNotificationId", 0);
            boolean isFirstNotification = (nid_last == 0);

            // Analytics failures are swallowed so they cannot stop the poll.
            try {
                EasyTracker easyTracker = EasyTracker.getInstance(this);
                String category="NotificationService_v"+Utils.ANALYTICS_VERSION;

                easyTracker.send(MapBuilder
                                .createEvent(category,     // Event category (required)
                                        "ping",  // Event action (required)
                                        "",   // Event label
                                        null)            // Event value
                                .build()
                );
            }
            catch(Exception e) {

            }

            // For example, with 5 stored, a feed id of 5 returns here, while 6 is stored and
            // shown.
            if( nid <= nid_last ) return;

            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("lastShownNotificationId", nid);
            // The id is saved before notify, so a later poll with the same id stops at the check
            // above.
            spe.apply();

            // On the very first poll the id is only recorded. For example, with 0 stored and a
            // feed id of 7, 7 is saved and nothing is shown; a later id of 8 is then posted.
            if( !isFirstNotification ) {
                nm.notify(nid, n);
            }
        }
        catch (Exception e) {
            // Any failure is logged and the poll returns, so no notification event is sent.
            e.printStackTrace();
            return;
        }

        // Reached only when a new id was recorded, whether or not it was shown.
        try {
            EasyTracker easyTracker = EasyTracker.getInstance(this);
            String category="NotificationService_v"+Utils.ANALYTICS_VERSION;

            easyTracker.send(MapBuilder
                            .createEvent(category,     // Event category (required)
                                    "notification",  // Event action (required)
                                    "#"+mi.Id+": "+mi.Title,   // Event label
                                    null)            // Event value
                            .build()
            );
        }
        catch(Exception e) {

        }

    }

    /**
     * Returning null means clients cannot bind; the service does its work only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        return null;
    }
}
