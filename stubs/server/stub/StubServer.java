/*
 * Stand-in for the servers the app reads: the content API (channel list, novelty, categories,
 * category videos, today's programme, search, video info, related videos, promo), the CDN
 * (preview images, video files, streams), the ad id service (getid), a VAST 3 ad server, the ad
 * plug-in's ad server (VAST 2 playlists of rolls and banners, their creatives and surveys), tracking
 * pixels and the view counter. It runs on the JDK's com.sun.net.httpserver; the app reaches it
 * through the JVM proxy setting (http.proxyHost/http.proxyPort), so requests carry absolute URLs
 * and are answered by path. Every answer is computed from the request and the data set in
 * stubs/server/data (another directory can be named with -Dstub.data=DIR). Each request is logged
 * to stdout and to an in-memory list (requests()). Unknown paths answer 404.
 *
 * Start: java stubs/server/stub/StubServer.java PORT     (from the project root)
 * In tests: StubServer s = StubServer.start(0); ... s.port() ... s.requests() ... s.stop();
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StubServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final String[] MOVIE_ATTRS = {"id", "title", "file", "img", "create_date", "age", "duration"};
    static final String[] TRACKING = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
            "complete", "pause", "resume", "mute", "unmute", "close"};

    /** One request as the handlers see it (the body is read for handlers that take POSTs). */
    static final class Req {
        final String method, host, path;
        final Map<String, String> q;
        final byte[] body;

        Req(String method, String host, String path, Map<String, String> q, byte[] body) {
            this.method = method; this.host = host; this.path = path; this.q = q; this.body = body;
        }

        String get(String name, String def) { return q.containsKey(name) ? q.get(name) : def; }
        int num(String name, int def) { return q.containsKey(name) ? Integer.parseInt(q.get(name).trim()) : def; }
    }

    /** One answer: status, content type, body. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private final Document channels, categories, videos, promo, ads, pluginAds;
    private volatile Integer minSupportedVersion;
    private volatile long mediaDelayMs;

    private StubServer(int port, File data) throws Exception {
        channels = read(new File(data, "channels.xml"));
        categories = read(new File(data, "categories.xml"));
        videos = read(new File(data, "videos.xml"));
        promo = read(new File(data, "promo.xml"));
        ads = read(new File(data, "ads.xml"));
        pluginAds = read(new File(data, "plugin-ads.xml"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) {
        File data = new File(System.getProperty("stub.data", "stubs/server/data"));
        if (!data.isDirectory())
            throw new IllegalStateException("no stub server data at " + data.getAbsolutePath()
                    + ": run from the project root or pass -Dstub.data=DIR");
        try {
            return new StubServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("stub server data in " + data.getAbsolutePath() + ": " + e, e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub] listening on " + s.base());
    }

    public int port() { return server.getAddress().getPort(); }

    /** The server's own address, written into the ad tags and tracking URLs it serves. */
    public String base() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the request log: one "METHOD URL STATUS" line per request, in arrival order. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Overrides the channel list's minSupportedVersion (null restores the data set's value). */
    public void setMinSupportedVersion(Integer version) { minSupportedVersion = version; }
    /** Holds each ad media answer back this long, so a download can be seen mid-way. */
    public void setMediaDelay(long ms) { mediaDelayMs = ms; }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // The app sends its requests through a proxy, so the request line carries an absolute URL
        // and the host is taken from it. A relative request falls back to the Host header, or to
        // the string "null" when that header is missing. Req.host is stored but nothing reads it.
        // Every host therefore shares one path space and gets answers from the same data, unlike
        // separate real servers, each of which answers only its own paths.
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String url = uri.isAbsolute() ? uri.toString() : "http://" + host + uri;
        Answer a;
        try {
            // Any method is accepted on any path, and every request body is read. playlist is the
            // only handler that looks at the body. The survey .xml path ignores it, even when it
            // comes as a POST.
            Req r = new Req(ex.getRequestMethod(), host, uri.getPath(), query(uri.getRawQuery()),
                    readAll(ex.getRequestBody()));
            a = answer(r);
            if (a == null) a = text(404, "not found");
        } catch (IllegalArgumentException e) {
            // A non-numeric query parameter (NumberFormatException from Req.num) and a malformed
            // %-escape (from URLDecoder) are both IllegalArgumentExceptions, so both are answered
            // 400 rather than 500.
            a = text(400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            a = text(500, e.toString());
        }
        String line = ex.getRequestMethod() + " " + url + " " + a.status;
        log.add(line);
        System.out.println("[stub] " + line);
        ex.getResponseHeaders().set("Content-Type", a.type);
        boolean noBody = a.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(a.status, noBody ? -1 : a.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(a.body);
            }
        }
        ex.close();
    }

    private Answer answer(Req r) throws Exception {
        String p = r.path;
        switch (p) {
            case "/xml/channels_v2.xml": return channelList(false);
            case "/img/app/channels_yume.xml": return channelList(true);
            case "/xml/promo.xml": return promo();
            case "/android/video/novelty.xml": return novelty(r);
            case "/android/channel/categories.xml": return categories(r);
            case "/android/category/videos.xml": return categoryVideos(r);
            case "/android/program/today.xml": return today(r);
            case "/android/video/find_by_name.xml": return findByName(r);
            case "/android/video/find_by_id.xml": return findById(r);
            // Each call draws a fresh random id between 100000000 and 999999999, whatever the
            // request. Nothing is stored, so the same device gets a different id on every call.
            case "/getid": return xml("<response><lpd_id>" + (100000000L + random.nextInt(900000000)) + "</lpd_id></response>");
            case "/vast/inline": return inline(r);
            case "/vast/wrapper": return wrapper(r);
            case "/vast/pod": return pod();
            case "/vast/empty": return xml("<VAST version=\"3.0\"/>");
            case "/vast/fail": return text(500, "ad server error");
            default:
        }
        if (p.startsWith("/video/by_video_id/") && p.endsWith(".xml")) return related(r);
        if (p.startsWith("/uploads/")) return new Answer(200, "image/png", png(p));
        if (p.startsWith("/ads/media/")) Thread.sleep(mediaDelayMs);
        // Any path under these prefixes is answered 200 with filler bytes, including a file that
        // is not in the data set. A real CDN answers 404 for a missing file.
        if (p.startsWith("/files/") || p.startsWith("/live/") || p.startsWith("/ads/media/")) return media(p);
        // The type says image/gif but the body is empty. handle then sends no body at all, so a
        // client that decodes the pixel gets zero bytes instead of a one-pixel GIF.
        if (p.startsWith("/track/")) return new Answer(200, "image/gif", new byte[0]);
        // The count page is a fixed empty HTML page. Nothing is counted, and the id in the path is
        // not looked up.
        if (p.matches("/media/video/count/\\d+\\.html")) return new Answer(200, "text/html", "<html></html>".getBytes());
        if (p.startsWith("/landing/")) return new Answer(200, "text/html", "<html><body>Ad landing page</body></html>".getBytes());
        return pluginAdServer(r);
    }

    /**
     * The ad plug-in's own ad server (video ads and banners): playlists (see playlist), the unfilled
     * register pixel, /creative/ID.html (MRAID) and .js (VPAID), /survey/ID.xml (the survey info list,
     * POSTed with the ad request's body) and /survey/ID.html (the survey form). Returns null for a path
     * it does not serve (answered 404).
     */
    private Answer pluginAdServer(Req r) {
        String p = r.path;
        if (p.endsWith(".vast2xml")) return playlist(r);
        if (p.equals("/static_register_unfilled_request.gif")) return new Answer(200, "image/gif", new byte[0]);
        // The ad is found by its id across the whole inventory, not per domain. A creative or
        // survey of one domain's ad is therefore also served when the request names another
        // domain, or none.
        Element ad = p.matches("/(creative|survey)/[^/]+\\.\\w+") ? pluginAd(p.substring(p.lastIndexOf('/') + 1, p.lastIndexOf('.'))) : null;
        if (ad == null) return null;
        String id = ad.getAttribute("id"), pos = r.get("pos", ""), click = attr(ad, "click", "{base}/landing/" + id);
        StringBuilder sb = new StringBuilder();
        if (p.startsWith("/survey/")) {
            for (Element s : children(ad, "survey"))
                if (p.endsWith(".xml")) // the survey info list: one entry per survey of the ad
                    sb.append("<surveyInfo surveyPos=\"").append(surveyPos(s)).append("\" surveyUrl=\"")
                            .append(esc("{base}/survey/" + id + ".html?pos=" + surveyPos(s) + "&domain=" + r.get("domain", ""))).append("\"/>");
                else if (pos.equals(surveyPos(s))) // the survey form, answered to a tracker
                    for (String o : s.getAttribute("options").split(","))
                        sb.append("<label><input type=\"radio\" name=\"answer\" value=\"").append(esc(o)).append("\">").append(esc(o)).append("</label>");
            return p.endsWith(".xml") ? xml("<surveyInfoList>" + sb + "</surveyInfoList>")
                    : page("text/html", "<html><body><form action=\"{base}/track/survey\"><input type=\"hidden\" name=\"ad\" value=\"" + esc(id)
                    + "\"><input type=\"hidden\" name=\"pos\" value=\"" + esc(pos) + "\">" + sb + "<input type=\"submit\"></form></body></html>");
        }
        if (p.endsWith(".html")) // MRAID creative: an HTML fragment using window.mraid
            return page("text/html", "<script src=\"mraid.js\"></script><div style=\"background:#36c;color:#fff\" onclick=\"mraid.open('" + click
                    + "')\">" + esc(ad.getAttribute("title")) + "</div><button onclick=\"mraid.expand()\">+</button>"
                    + "<button onclick=\"mraid.resize()\">~</button><button onclick=\"mraid.close()\">x</button>");
        // VPAID unit: getVPAIDAd() showing the title of its AdParameters, ending after the ad's duration
        return page("application/javascript", "function getVPAIDAd(){var l={},p={},v=1,t=0,d=" + seconds(attr(ad, "duration", "00:00:15"))
                + ",u={handshakeVersion:function(){return '2.0';},subscribe:function(h,e){(l[e]=l[e]||[]).push(h);},"
                + "unsubscribe:function(h,e){l[e]=(l[e]||[]).filter(function(g){return g!==h;});},"
                + "initAd:function(w,h,m,b,c,e){try{p=JSON.parse(c.AdParameters);}catch(x){}e.slot.textContent=p.title||'';"
                + "e.slot.onclick=function(){f('AdClickThru',p.click,'',true);};f('AdLoaded');},"
                + "startAd:function(){t=Date.now();f('AdStarted');f('AdImpression');setTimeout(function(){f('AdVideoComplete');f('AdStopped');},d*1000);},"
                + "getAdLinear:function(){return false;},getAdExpanded:function(){return false;},getAdSkippableState:function(){return false;},"
                + "getAdDuration:function(){return d;},getAdRemainingTime:function(){return t?Math.max(0,d-(Date.now()-t)/1000):d;},"
                + "getAdVolume:function(){return v;},setAdVolume:function(x){v=x;f('AdVolumeChange');}};"
                + "function f(e,a,b,c){(l[e]||[]).forEach(function(h){h(a,b,c);});}"
                + "[['stopAd','AdStopped'],['skipAd','AdSkipped'],['resizeAd','AdSizeChange'],['pauseAd','AdPaused'],['resumeAd','AdPlaying'],"
                + "['expandAd','AdExpandedChange'],['collapseAd','AdExpandedChange']].forEach(function(x){u[x[0]]=function(){f(x[1]);};});return u;}");
    }

    // --- the plug-in's ad server: VAST 2 playlists from the inventory (plugin-ads.xml) ------------

    static final String[] PLUGIN_TRACKING = {"expand", "collapse", "fullscreen", "acceptInvitation", "skip"};
    static final String[] REGION = {"x", "xPercentage", "y", "yPercentage", "w", "widthPercentage", "h", "heightPercentage"};

    /**
     * A playlist request (POST with the OpenRTB JSON body; GET when a Wrapper leads here with ?ad=ID). The
     * block comes from the path (dynamic_BLOCK_playlist.vast2xml, any other path is a banner request), the
     * ads from the domain; exclude_ads, the banner's w/h and imu, and a disabled survey come from the body.
     */
    private Answer playlist(Req r) {
        String body = new String(r.body, StandardCharsets.UTF_8), domain = r.get("domain", ""), only = r.get("ad", null);
        String block = find(r.path, "dynamic_(\\w+?)_playlist").replaceFirst("^$", "banner");
        String excluded = find(body, "\"exclude_ads\"\\s*:\\s*\\[([^\\]]*)\\]"), imu = find(body, "\"imu\"\\s*:\\s*\"([^\"]*)\"");
        int w = Integer.parseInt("0" + find(body, "\"banner\"\\s*:\\s*\\{[^}]*?\"w\"\\s*:\\s*(\\d+)"));
        int h = Integer.parseInt("0" + find(body, "\"banner\"\\s*:\\s*\\{[^}]*?\"h\"\\s*:\\s*(\\d+)"));
        List<Element> ads = new ArrayList<>();
        for (Element d : elements(pluginAds, "domain"))
            if (Arrays.asList(d.getAttribute("id").split("\\s+")).contains(domain))
                for (Element a : children(d, "ad"))
                    if (only != null ? a.getAttribute("id").equals(only) : a.getAttribute("block").equals(block)
                            && !excluded.contains('"' + a.getAttribute("id") + '"')
                            && (imu.isEmpty() || imu.equals(a.getAttribute("kind")) || imu.equals(a.getAttribute("placement")))
                            && (w == 0 || num(a, "w") <= w) && (h == 0 || num(a, "h") <= h))
                        ads.add(a);
        // Only one ad goes into each playlist: the match with the largest w*h, where a missing w
        // or h counts as 0. For example, between a 300x250 ad (75000) and a 320x50 ad (16000), the
        // first wins. On equal areas, Stream.max keeps the ad that comes first in the inventory.
        Element ad = ads.stream().max(Comparator.comparingInt(a -> num(a, "w") * num(a, "h"))).orElse(null);
        if (ad == null) return xml("<VAST version=\"2.0\"/>");
        String id = ad.getAttribute("id"), q = "?ad=" + id + "&domain=" + domain + "&block=" + block, click = attr(ad, "click", "{base}/landing/" + id);
        if (ad.hasAttribute("wrapper") && only == null)
            return xml("<VAST version=\"2.0\"><Ad id=\"" + esc(id) + "\"><Wrapper><AdSystem>StubServer</AdSystem>"
                    + tag("VASTAdTagURI", "{base}" + r.path + "?domain=" + domain + "&ad=" + id) + tag("Impression", "{base}/track/impression" + q + "&wrapper=1")
                    + "<Creatives><Creative><Linear>" + pluginTracking(q + "&wrapper=1") + "</Linear></Creative></Creatives></Wrapper></Ad></VAST>");
        StringBuilder sb = new StringBuilder("<VAST version=\"2.0\"><Ad id=\"" + esc(id) + "\"><InLine><AdSystem>StubServer</AdSystem>"
                + tag("AdTitle", ad.getAttribute("title")) + tag("Error", "{base}/track/error" + q) + tag("Impression", "{base}/track/impression" + q)
                + "<Creatives><Creative sequence=\"1\" AdID=\"" + esc(id) + "\"><Linear>" + tag("Duration", attr(ad, "duration", "00:00:00")) + pluginTracking(q)
                + (ad.getAttribute("kind").equals("vpaid") ? tag("AdParameters", "{\"title\":\"" + ad.getAttribute("title") + "\",\"click\":\"" + click + "\"}") : "")
                + "<VideoClicks>" + tag("ClickThrough", click) + tag("ClickTracking", "{base}/track/click" + q) + "</VideoClicks><MediaFiles>"
                + mediaFiles(ad, id) + "</MediaFiles></Linear></Creative></Creatives><Extensions><Extension type=\"yume\">");
        for (int i = 0; i < ad.getAttributes().getLength(); i++) { // settings: the capitalised attributes
            Node a = ad.getAttributes().item(i);
            if (Character.isUpperCase(a.getNodeName().charAt(0))) sb.append(tag(a.getNodeName(), a.getNodeValue()));
        }
        if (block.equals("banner")) // the placement of each media file, by the creative's AdID
            sb.append("<Creatives><Creative AdID=\"").append(esc(id)).append("\"><Linear><MediaFiles>").append(mediaFiles(ad, id)
                    .replaceAll("(<MediaFile id=\"[^\"]*\")[^>]*>[^<]*</MediaFile>", "$1 displayPlacementType=\"" + attr(ad, "placement", "inline") + "\"/>"))
                    .append("</MediaFiles></Linear></Creative></Creatives>");
        else sb.append(tag("Filled", "{base}/track/filled" + q)).append(tag("Unfilled", "{base}/track/unfilled" + q));
        String els = "", slates = "";
        for (Element e : children(ad, "element")) els += "<CustomElement>" + element(e, null) + "</CustomElement>";
        for (Element s : children(ad, "slate")) {
            String sq = q + "&slate=" + s.getAttribute("id");
            slates += "<Slate id=\"" + esc(s.getAttribute("id")) + '"' + attrs(s, "next") + '>' + tag("Duration", attr(s, "duration", "00:00:05"))
                    + "<MediaFiles>" + mediaFiles(s, id + "-" + s.getAttribute("id")) + "</MediaFiles>" + pluginTracking(sq) + tag("ClickThrough", click)
                    + tag("ClickTracking", "{base}/track/click" + sq) + tag("UserAction", s.getAttribute("trigger")) + clickAction(s);
            for (Element e : children(s, "element")) slates += "<Element>" + element(e, sq + "&element=" + e.getAttribute("name")) + "</Element>";
            slates += "</Slate>";
        }
        sb.append(els.isEmpty() ? "" : "<CustomElements>" + els + "</CustomElements>").append(slates.isEmpty() ? "" : "<Slates>" + slates + "</Slates>");
        if (!find(body, "\"survey\"\\s*:\\s*\\{[^}]*\"enabled\"\\s*:\\s*\"(false)\"").equals("false"))
            for (Element s : children(ad, "survey"))
                sb.append("<Survey provider=\"yume\"").append(attrs(s, "position", "timeout")).append('>').append(esc("{base}/survey/" + id + ".xml?yume_request_timeout="
                        + s.getAttribute("request") + "&yume_load_timeout=" + s.getAttribute("load") + "&yume_interaction_timeout=" + s.getAttribute("interaction"))).append("</Survey>");
        for (Element v : children(ad, "viewability"))
            sb.append("<ViewabilityTracker").append(attrs(v, "ycpv", "ycpd")).append('>').append(esc("{base}/track/viewability" + q)).append("</ViewabilityTracker>");
        return xml(sb.append("</Extension></Extensions></InLine></Ad></VAST>").toString());
    }

    /** MediaFiles of an ad or slate: video/mp4 per bitrate, a PNG image, a rich-media creative (each with an id). */
    private static String mediaFiles(Element a, String id) {
        String out = "", kind = a.getAttribute("kind"), size = a.hasAttribute("w") ? " width=\"" + num(a, "w") + "\" height=\"" + num(a, "h") + '"' : "";
        for (String b : a.getAttribute("bitrates").split(","))
            if (!b.isEmpty()) out += "<MediaFile id=\"" + esc(id) + "-v" + b + "\" delivery=\"progressive\" type=\"video/mp4\" bitrate=\"" + b
                    + "\" width=\"640\" height=\"360\">{base}/ads/media/" + esc(a.getAttribute("media")) + '_' + b + ".mp4</MediaFile>";
        if (a.hasAttribute("image"))
            out += "<MediaFile id=\"" + esc(id) + "-img\" delivery=\"progressive\" type=\"image/png\"" + size + ">{base}/uploads/plugin/" + esc(a.getAttribute("image")) + ".png</MediaFile>";
        if (kind.equals("mraid") || kind.equals("vpaid"))
            out += "<MediaFile id=\"" + esc(id) + '-' + kind + "\" delivery=\"progressive\" type=\"application/x-javascript\" apiFramework=\"" + kind + '"' + size
                    + ">{base}/creative/" + esc(id) + (kind.equals("mraid") ? ".html" : ".js") + "</MediaFile>";
        return out;
    }

    /** A custom element (sq null) or a slate's element with its click action, click tracker and start time. */
    private static String element(Element e, String sq) {
        String out = tag("Name", e.getAttribute("name")) + tag("Type", e.getAttribute("type")) + "<Region";
        for (int i = 0; i < REGION.length; i += 2) if (e.hasAttribute(REGION[i])) out += ' ' + REGION[i + 1] + "=\"" + num(e, REGION[i]) + '"';
        out += '>' + esc(e.getAttribute("region")) + "</Region><StaticResource creativeType=\"image/png\">{base}/uploads/plugin/" + esc(e.getAttribute("image")) + ".png</StaticResource>";
        return sq == null ? out : out + clickAction(e) + (e.hasAttribute("click") ? tag("ClickThrough", e.getAttribute("click")) : "") + tag("ClickTracking", "{base}/track/click" + sq) + tag("StartTime", attr(e, "start", "00:00:00"));
    }

    private static String clickAction(Element e) {
        return !e.hasAttribute("action") ? "" : "<ClickAction" + attrs(e, "phoneNumber") + (e.hasAttribute("link") ? " slateId=\"" + esc(e.getAttribute("link")) + '"' : "")
                + (e.hasAttribute("effect") ? " transitionEffect=\"" + esc(e.getAttribute("effect")) + '"' : "") + '>' + esc(e.getAttribute("action")) + "</ClickAction>";
    }

    private static String pluginTracking(String q) {
        return "<TrackingEvents>" + trackings(TRACKING, q) + trackings(PLUGIN_TRACKING, q) + "</TrackingEvents>";
    }

    private static String surveyPos(Element survey) { return survey.getAttribute("position").equals("postad") ? "post_ad" : "pre_ad"; }

    private Element pluginAd(String id) {
        for (Element a : elements(pluginAds, "ad")) if (a.getAttribute("id").equals(id)) return a;
        return null;
    }

    /** The first group of the pattern's first match, "" when none. */
    private static String find(String s, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : "";
    }

    private static String tag(String name, String text) { return "<" + name + ">" + esc(text) + "</" + name + ">"; }

    private static String attr(Element e, String name, String def) { return e.hasAttribute(name) ? e.getAttribute(name) : def; }

    private static int num(Element e, String name) { return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : 0; }

    /** Seconds of hh:mm:ss. */
    private static int seconds(String hms) { return Arrays.stream(hms.split(":")).mapToInt(Integer::parseInt).reduce(0, (s, x) -> s * 60 + x); }

    private Answer page(String type, String body) {
        return new Answer(200, type + "; charset=UTF-8", body.replace("{base}", base()).getBytes(StandardCharsets.UTF_8));
    }

    // --- content API -----------------------------------------------------------------------------

    /** channels_v2.xml; the debug list (channels_yume.xml) is the same channels with "$yume$" prerolls. */
    private Answer channelList(boolean yume) throws Exception {
        Document d = (Document) channels.cloneNode(true);
        while (d.getFirstChild().getNodeType() == Node.COMMENT_NODE) d.removeChild(d.getFirstChild());
        if (minSupportedVersion != null) d.getDocumentElement().setAttribute("minSupportedVersion", "" + minSupportedVersion);
        if (yume) {
            for (Element ch : elements(d, "channel")) {
                for (Element old : children(ch, "prerolls")) ch.removeChild(old);
                Element pr = d.createElement("prerolls");
                Element v = d.createElement("vast");
                v.setTextContent("$yume$");
                pr.appendChild(v);
                ch.insertBefore(pr, ch.getFirstChild());
            }
        }
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
        return xml(w.toString().replaceFirst("^<\\?xml[^>]*\\?>", ""));
    }

    private Answer novelty(Req r) {
        String channel = r.get("channel_id", "");
        List<Element> list = movies(m -> inChannel(channel, m));
        list.sort(BY_DATE);
        return movieList(first(list, r.num("n", 15)));
    }

    private Answer categories(Req r) {
        String channel = r.get("channel_id", "");
        StringBuilder sb = new StringBuilder("<categories>");
        for (Element c : elements(categories, "category"))
            if (channel.equals(c.getAttribute("channel_id")))
                sb.append("<category").append(attrs(c, "id", "title")).append("/>");
        return xml(sb.append("</categories>").toString());
    }

    /** Videos of a channel, optionally of one category (0 = all); sort_order 0 by date, 1 by title; paged. */
    private Answer categoryVideos(Req r) {
        String channel = r.get("channel_id", "");
        int category = r.num("category_id", 0);
        List<Element> list = movies(m -> inChannel(channel, m)
                && (category == 0 || String.valueOf(category).equals(m.getAttribute("category_id"))));
        list.sort(r.num("sort_order", 0) == 1 ? BY_TITLE : BY_DATE);
        return movieList(page(list, r));
    }

    /** Search by a name substring (any case), optionally in one channel; newest first, paged. */
    private Answer findByName(Req r) {
        String name = r.get("name", "").toLowerCase(Locale.ROOT);
        String channel = r.get("channel_id", "");
        List<Element> list = movies(m -> m.getAttribute("title").toLowerCase(Locale.ROOT).contains(name)
                && inChannel(channel, m));
        list.sort(BY_DATE);
        return movieList(page(list, r));
    }

    /** One video with its ad lists (its own, else its channel's); unknown id: no movie element. */
    private Answer findById(Req r) {
        Element m = movie(r.get("id", ""));
        if (m == null) return xml("<movies/>");
        Element ch = channel(m.getAttribute("channel_id"));
        StringBuilder sb = new StringBuilder("<movies><movie").append(attrs(m, "id", "title"))
                .append(" path=\"").append(esc(m.getAttribute("file"))).append('"').append(attrs(m, "age")).append('>');
        for (String list : new String[]{"prerolls", "pauserolls", "postrolls"}) {
            List<Element> own = children(m, list);
            List<Element> src = !own.isEmpty() || ch == null ? own : children(ch, list);
            sb.append('<').append(list).append('>');
            for (Element l : src)
                for (Element v : children(l, "vast")) sb.append("<vast>").append(esc(v.getTextContent().trim())).append("</vast>");
            sb.append("</").append(list).append('>');
        }
        return xml(sb.append("</movie></movies>").toString());
    }

    /** Related videos: others of the same channel, same category first, then newest; at most maxNum. */
    private Answer related(Req r) {
        String p = r.path;
        Element m = movie(p.substring(p.lastIndexOf('/') + 1, p.length() - 4));
        StringBuilder sb = new StringBuilder("<videos>");
        if (m != null) {
            String cat = m.getAttribute("category_id");
            List<Element> list = movies(o -> o != m && o.getAttribute("channel_id").equals(m.getAttribute("channel_id")));
            list.sort(BY_DATE);
            list.sort(Comparator.comparing(o -> !o.getAttribute("category_id").equals(cat)));
            for (Element o : first(list, r.num("maxNum", 4)))
                sb.append("<video><id>").append(o.getAttribute("id")).append("</id><name>").append(esc(o.getAttribute("title")))
                        .append("</name><file>").append(esc(o.getAttribute("file")))
                        .append("</file><preview>http://cdn.videosite.example/uploads/video/preview/").append(esc(o.getAttribute("img")))
                        .append("</preview></video>");
        }
        return xml(sb.append("</videos>").toString());
    }

    /** Today's programme: the channel's videos back to back from midnight to midnight, so one is on air now. */
    private Answer today(Req r) {
        String channel = r.get("channel_id", "");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        List<Element> list = movies(m -> channel.equals(m.getAttribute("channel_id")));
        StringBuilder sb = new StringBuilder("<schedule cur_date=\"").append(DATE.format(now)).append("\">");
        LocalDateTime t = now.toLocalDate().atStartOfDay(), midnight = t.plusDays(1);
        for (int i = 0; !list.isEmpty() && t.isBefore(midnight); i++) {
            Element m = list.get(i % list.size());
            // Each item lasts at least 60 seconds, so a movie with a duration of 20 gets a
            // 60-second slot. The loop cycles through the channel's movies until the slots pass
            // midnight, so the last item ends after midnight. A movie without a duration attribute
            // makes parseInt throw, and the request is answered 500.
            int duration = Math.max(60, Integer.parseInt(m.getAttribute("duration")));
            LocalDateTime end = t.plusSeconds(duration);
            sb.append("<item").append(attrs(m, "id", "title")).append(" start=\"").append(DATE.format(t))
                    .append("\" end=\"").append(DATE.format(end)).append('"').append(attrs(m, "file", "img", "age"))
                    .append(" duration=\"").append(duration).append("\"/>");
            t = end;
        }
        return xml(sb.append("</schedule>").toString());
    }

    /** The promoted video: the promo's title and notification id with the movie's own fields. */
    private Answer promo() {
        Element p = promo.getDocumentElement();
        Element m = movie(p.getAttribute("movie_id"));
        if (m == null) return xml("<items/>");
        return xml("<items><item" + attrs(p, "title", "notification_id", "movie_id") + " subtitle=\"" + esc(m.getAttribute("title"))
                + '"' + attrs(m, "file", "img", "age", "duration", "create_date") + "/></items>");
    }

    // --- VAST 3 ad server ------------------------------------------------------------------------

    /** An inline ad (?ad=ID, the first ad when absent); an unknown ad gives an empty VAST (no fill). */
    private Answer inline(Req r) {
        Element ad = ad(r.get("ad", null));
        return xml("<VAST version=\"3.0\">" + (ad == null ? "" : inlineAd(ad, 1)) + "</VAST>");
    }

    /** All ads of the data set as one VAST, in sequence 1..n. */
    private Answer pod() {
        StringBuilder sb = new StringBuilder("<VAST version=\"3.0\">");
        List<Element> all = elements(ads, "ad");
        for (int i = 0; i < all.size(); i++) sb.append(inlineAd(all.get(i), i + 1));
        return xml(sb.append("</VAST>").toString());
    }

    /** A Wrapper whose VASTAdTagURI is this server's inline tag for the same ad. */
    private Answer wrapper(Req r) {
        Element ad = ad(r.get("ad", null));
        if (ad == null) return xml("<VAST version=\"3.0\"/>");
        String id = ad.getAttribute("id"), q = "?ad=" + id + "&wrapper=1";
        StringBuilder sb = new StringBuilder("<VAST version=\"3.0\"><Ad id=\"w").append(id).append("\" sequence=\"1\"><Wrapper>")
                .append("<AdSystem version=\"1.0\">StubServer</AdSystem>")
                .append("<VASTAdTagURI>").append(esc("{base}/vast/inline?ad=" + id)).append("</VASTAdTagURI>")
                .append("<Error>").append(esc("{base}/track/error" + q)).append("</Error>")
                .append("<Impression>").append(esc("{base}/track/impression" + q)).append("</Impression>")
                .append("<Creatives><Creative><Linear>").append(trackingEvents(q)).append("</Linear></Creative></Creatives>")
                .append("</Wrapper></Ad></VAST>");
        return xml(sb.toString());
    }

    private String inlineAd(Element ad, int sequence) {
        String id = ad.getAttribute("id"), q = "?ad=" + id;
        StringBuilder sb = new StringBuilder("<Ad id=\"").append(esc(id)).append("\" sequence=\"").append(sequence).append("\"><InLine>")
                .append("<AdSystem version=\"1.0\">StubServer</AdSystem><AdTitle>").append(esc(ad.getAttribute("title"))).append("</AdTitle>")
                .append("<Error>").append(esc("{base}/track/error" + q)).append("</Error>")
                .append("<Impression>").append(esc("{base}/track/impression" + q)).append("</Impression>")
                .append("<Creatives><Creative id=\"c").append(esc(id)).append("\" sequence=\"1\"><Linear>")
                .append("<Duration>").append(esc(ad.getAttribute("duration"))).append("</Duration>")
                .append(trackingEvents(q))
                .append("<VideoClicks><ClickThrough>").append(esc(ad.getAttribute("click"))).append("</ClickThrough>")
                .append("<ClickTracking>").append(esc("{base}/track/click" + q)).append("</ClickTracking></VideoClicks>")
                .append("<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">")
                .append(esc("{base}/ads/media/" + ad.getAttribute("media"))).append("</MediaFile></MediaFiles>")
                .append("</Linear></Creative></Creatives><Extensions>");
        for (int i = 0; i < ad.getAttributes().getLength(); i++) {
            Node a = ad.getAttributes().item(i);
            if (!Arrays.asList("id", "title", "duration", "media", "click").contains(a.getNodeName()))
                sb.append("<Extension type=\"").append(esc(a.getNodeName())).append("\">").append(esc(a.getNodeValue())).append("</Extension>");
        }
        sb.append("<Extension type=\"skipAd\">").append(esc("{base}/track/skipAd" + q)).append("</Extension>")
                .append("<Extension type=\"addClick\">").append(esc("{base}/track/addClick" + q)).append("</Extension>");
        return sb.append("</Extensions></InLine></Ad>").toString();
    }

    private static String trackingEvents(String q) {
        return "<TrackingEvents>" + trackings(TRACKING, q) + "</TrackingEvents>";
    }

    /** One Tracking element per event, each reporting to this server's /track/EVENT with the query q. */
    private static String trackings(String[] events, String q) {
        StringBuilder sb = new StringBuilder();
        for (String e : events)
            sb.append("<Tracking event=\"").append(e).append("\">").append(esc("{base}/track/" + e + q)).append("</Tracking>");
        return sb.toString();
    }

    // --- CDN -------------------------------------------------------------------------------------

    /** A 16x16 PNG of one solid colour taken from the image's name, so each image differs. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() * 0x9E3779B1 >>> 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) { return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}; }

    /** Video files and streams: a playlist for .m3u8, else filler bytes (media is not decoded in tests). */
    private static Answer media(String p) {
        if (p.endsWith(".m3u8"))
            return new Answer(200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n".getBytes(StandardCharsets.US_ASCII));
        String type = p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".ts") ? "video/mp2t" : "video/mp4";
        byte[] b = new byte[4096];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + p.length());
        return new Answer(200, type, b);
    }

    // --- data set and helpers --------------------------------------------------------------------

    static final Comparator<Element> BY_DATE = Comparator.comparing((Element m) -> m.getAttribute("create_date")).reversed();
    static final Comparator<Element> BY_TITLE = Comparator.comparing((Element m) -> m.getAttribute("title"), String.CASE_INSENSITIVE_ORDER);

    private static Document read(File f) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        d.getDocumentElement().normalize();
        return d;
    }

    private static List<Element> elements(Document d, String tag) {
        List<Element> out = new ArrayList<>();
        NodeList nl = d.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) out.add((Element) nl.item(i));
        return out;
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(tag)) out.add((Element) n);
        return out;
    }

    private List<Element> movies(Predicate<Element> filter) {
        List<Element> out = new ArrayList<>();
        for (Element m : elements(videos, "movie")) if (filter.test(m)) out.add(m);
        return out;
    }

    private Element movie(String id) {
        for (Element m : elements(videos, "movie")) if (m.getAttribute("id").equals(id)) return m;
        return null;
    }

    private Element channel(String id) {
        for (Element c : elements(channels, "channel")) if (c.getAttribute("id").equals(id)) return c;
        return null;
    }

    private Element ad(String id) {
        List<Element> all = elements(ads, "ad");
        if (id == null) return all.isEmpty() ? null : all.get(0);
        for (Element a : all) if (a.getAttribute("id").equals(id)) return a;
        return null;
    }

    /** Whether the movie is in the channel; an empty channel takes every movie. */
    private static boolean inChannel(String channel, Element m) {
        return channel.isEmpty() || channel.equals(m.getAttribute("channel_id"));
    }

    /** The first n of the list (none for a negative n). */
    private static List<Element> first(List<Element> list, int n) {
        return list.subList(0, Math.min(list.size(), Math.max(0, n)));
    }

    /** Page `page` (from 1) of `items_per_page` items; a page out of range is empty. */
    private static List<Element> page(List<Element> all, Req r) {
        int page = r.num("page", 1), per = r.num("items_per_page", 20);
        if (page < 1 || per < 1 || (long) (page - 1) * per >= all.size()) return Collections.emptyList();
        int from = (page - 1) * per;
        return all.subList(from, Math.min(all.size(), from + per));
    }

    private Answer movieList(List<Element> list) {
        StringBuilder sb = new StringBuilder("<movies>");
        for (Element m : list) sb.append("<movie").append(attrs(m, MOVIE_ATTRS)).append("/>");
        return xml(sb.append("</movies>").toString());
    }

    /** name="value" for each attribute the element has (absent ones are left out). */
    private static String attrs(Element e, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) if (e.hasAttribute(n)) sb.append(' ').append(n).append("=\"").append(esc(e.getAttribute(n))).append('"');
        return sb.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Answer xml(String body) {
        String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body.replace("{base}", base());
        return new Answer(200, "text/xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer text(int status, String s) {
        return new Answer(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }
}
