package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the business's server (which can't be had here): a small working replacement on
 * loopback, built on the JDK's com.sun.net.httpserver. Content comes from a plain data folder
 * (stubs/data: JSON files of one sample business, placeholder images, an RSS 2.0 feed, HTML
 * pages); what the app posts is kept in memory and shown back.
 *
 * Serves: the app's v2/ paths, an RSS feed (feeds/), the WordPress API that v2/wordpress.php names
 * (wp/), the membership API (v1/), the DPS payment gateway (dps/pxpost, declines unless a test
 * calls setPaymentsAccepted(true)), a web payment page, share pages, images and pages, and a
 * stand-in for Google's geocoding API (maps/api/geocode/json, from geocode.json). Every
 * answer is on one line, since the app's HttpConnection joins lines without separators.
 *
 * Data: one JSON file per part (theme.json, menu.json, events.json ...); a tab with index N reads
 * NAME_N.json when it exists, else NAME.json. Strings may hold {{base}} (this server's address as
 * the client reached it, from the Host header) and {{rid}}. Files are read afresh on each request.
 *
 * Start in a test: StubServer s = StubServer.start(0, new File("stubs/data")); then point the app
 * at s.getBaseUrl() (ALCSettings.API_SERVER_URL and the membership Settings.API_SERVER_URL);
 * s.stop() at the end. By hand: java stubserver.StubServer PORT DATA_DIR (prints the base URL).
 */
public class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final String rid;

    // ---- what the app posts, kept in memory
    private final List<Map<String, Object>> guestPosts = new ArrayList<>();          // newest first
    private final Map<String, List<Map<String, Object>>> guestComments = new HashMap<>(); // pid -> newest first
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, Object>> redemptions = new ArrayList<>();
    private final Map<String, Integer> stamps = new HashMap<>();                      // udid|bid -> collected
    private final List<Map<String, Object>> stampLog = new ArrayList<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> privateModeAttempts = new ArrayList<>();
    private final Set<String> installs = new HashSet<>();
    private final Map<String, Map<String, Object>> members = new LinkedHashMap<>();  // email -> member
    private final Map<String, Map<String, Object>> memberTokens = new HashMap<>();    // token -> {member_id, expires}
    private final Map<String, List<Map<String, Object>>> wpComments = new HashMap<>(); // article id -> oldest first
    private final Map<String, Map<String, Object>> dpsTxns = new LinkedHashMap<>();
    private int sequence = 1000;

    // ---- switches (tests only)
    private volatile boolean paymentsAccepted = false;
    private volatile long memberTokenLifetime = 3600;
    private volatile String privateModePasscode;
    private volatile boolean privateModeOverride = false;
    private volatile String themeLayout;
    private final Map<String, String> dataOverrides = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile Boolean forceLogin;
    private final Object holdLock = new Object();
    private boolean holding = false;

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        Map<String, Object> business = data("business");
        if (business == null) throw new IOException("no business.json in " + dataDir);
        this.rid = str(business.get("RestaurantID"));
        seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port, File dataDir) throws IOException {
        // The app asks for avatars over https (ALCUtils.getHttpsUrl); this plain-HTTP server can't
        // answer a TLS hello, so the JDK server drops a request not received within 2 s and the
        // client fails then, not after its 30-second read timeout. Read when the first server starts.
        if (System.getProperty("sun.net.httpserver.maxReqTime") == null) {
            System.setProperty("sun.net.httpserver.maxReqTime", "2");
        }
        return new StubServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** "http://127.0.0.1:PORT/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The sample business's app id (restaurant id) from business.json. */
    public String getRestaurantId() {
        return rid;
    }

    /** Tests only: the DPS gateway and the web payment page approve payments (default: decline). */
    public void setPaymentsAccepted(boolean accept) {
        paymentsAccepted = accept;
    }

    /** Tests only: lifetime in seconds of member tokens handed out from now on (default 3600). */
    public void setMemberTokenLifetime(long seconds) {
        memberTokenLifetime = seconds;
    }

    /** Tests only: turns private mode on with this passcode, or off with null (default: data). */
    public synchronized void setPrivateModePasscode(String passcode) {
        privateModeOverride = true;
        privateModePasscode = passcode;
    }

    /** Tests only: whether the app requires the member's login at start (theme "ForceLogin"); null: as in theme.json. */
    public void setForceLogin(Boolean force) {
        forceLogin = force;
    }

    /**
     * Tests only: while true, requests wait unanswered (as on a slow network) until this is set
     * back to false; lets a test see a screen laid out before its answer comes.
     */
    public void setHoldAnswers(boolean hold) {
        synchronized (holdLock) {
            holding = hold;
            holdLock.notifyAll();
        }
    }

    /** Tests only: the data file NAME.json is read as this JSON text instead; null: the file again. */
    public void setData(String name, String json) {
        if (json == null) dataOverrides.remove(name);
        else dataOverrides.put(name, json);
    }

    /** Tests only: the theme's layout ("left_sliding", "tabs" or "freestyle"); null: as in theme.json. */
    public void setThemeLayout(String layout) {
        themeLayout = layout;
    }

    /** Private-mode passcode tries so far: maps with rid, ok, time. */
    public synchronized List<Map<String, Object>> getPrivateModeAttempts() {
        return Json.copy(privateModeAttempts);
    }

    /** Tests only: the stamps this device (udid) holds on a branch's card. */
    public synchronized void setStampsCollected(String udid, String bid, int collected) {
        stamps.put(udid + "|" + bid, collected);
    }

    /** Stamps this device (udid) holds on a branch's card. */
    public synchronized int getStampsCollected(String udid, String bid) {
        return stamps.getOrDefault(udid + "|" + bid, 0);
    }

    /** Coupon redemptions kept so far: maps with pid, udid, date. */
    public synchronized List<Map<String, Object>> getRedemptions() {
        return Json.copy(redemptions);
    }

    /** Installations counted so far (appCount.php: one per device and system). */
    public synchronized int getInstallCount() {
        return installs.size();
    }

    /** Orders kept so far (order number -> order). */
    public synchronized Map<String, Map<String, Object>> getOrders() {
        return Json.copy(orders);
    }

    public static void main(String[] args) throws IOException {
        // Without arguments: port 8080, where the app's default settings look for the server.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        StubServer s = start(port, data);
        System.out.println(s.getBaseUrl());
    }

    // ================================================================ HTTP plumbing

    private static final class Req {
        String method, path, base, body = "";
        byte[] raw = new byte[0];
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileTypes = new HashMap<>();

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int n(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final class Out {
        int status = 200;
        String type;
        byte[] body;

        Out(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Out out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            java.net.URI uri = ex.getRequestURI();
            String raw = uri.getRawPath() == null ? "" : uri.getRawPath();
            // "GET //v2/x.php" (the app sometimes doubles the slash) parses as authority "v2".
            if (uri.getScheme() == null && uri.getRawAuthority() != null) raw = "/" + uri.getRawAuthority() + raw;
            r.path = raw.replaceAll("/{2,}", "/").replaceFirst("^/", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = host == null || host.isEmpty() ? getBaseUrl() : "http://" + host + "/";
            formDecode(ex.getRequestURI().getRawQuery(), r.params);
            try (InputStream in = ex.getRequestBody()) {
                r.raw = in.readAllBytes();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                multipart(r, ct);
            } else {
                r.body = new String(r.raw, StandardCharsets.UTF_8);
                if (ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) formDecode(r.body, r.params);
            }
            synchronized (holdLock) {
                while (holding) holdLock.wait();
            }
            out = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            out = text(500, "text/plain", "stub server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private static void formDecode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(urlDecode(k), urlDecode(v));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data: text parts go to params, file parts to files. */
    private static void multipart(Req r, String ct) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.raw;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            String name = nm.find() ? nm.group(1) : "";
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher tm = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
            if (fm.find()) {
                r.files.put(name, content);
                r.fileTypes.put(name, tm.find() ? tm.group(1).trim() : "application/octet-stream");
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Out json(Req r, Object v) {
        return text(200, "application/json; charset=utf-8", Json.write(v, r.base, rid));
    }

    private static Out text(int status, String type, String s) {
        return new Out(status, type, s.getBytes(StandardCharsets.UTF_8));
    }

    private Out xml(Req r, String s) {
        return text(200, "text/xml; charset=utf-8", Json.fill(s, r.base, rid));
    }

    private Out html(Req r, String s) {
        return text(200, "text/html; charset=utf-8", Json.fill(s, r.base, rid));
    }

    private Out notFound(String what) {
        return text(404, "text/plain; charset=utf-8", "not found: " + what);
    }

    // ================================================================ routes

    private synchronized Out route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("v2/e_commerce/")) {
            String[] parts = p.split("/");
            if (parts.length == 4 && parts[3].equals("list.php")) return ecommerceList(r, parts[2]);
            if (parts.length == 4 && parts[3].equals("detail.php")) return ecommerceDetail(r, parts[2]);
        }
        switch (p) {
            case "v2/theme.php": return theme(r);
            case "v2/privateMode.php": return privateMode(r);
            case "v2/get_rid.php": return getRid(r);
            case "v2/simulator/template_accounts.php": return templateAccounts(r);
            case "v2/appCount.php": return appCount(r);
            case "v2/menus.php": return menus(r);
            case "v2/menu_search.php": return menuSearch(r);
            case "v2/menu_detail.php": return menuDetail(r);
            case "v2/events.php": return events(r);
            case "v2/event_detail.php": return eventDetail(r);
            case "v2/coupons.php": return coupons(r);
            case "v2/coupon_redeem.php": return couponRedeem(r);
            case "v2/branches.php": return branches(r);
            case "v2/stampcard.php": return stampcard(r);
            case "v2/get_stamp.php": return getStamp(r);
            case "v2/contact.php": return contact(r);
            case "v2/albums.php": return albums(r);
            case "v2/gallery.php": return gallery(r);
            case "v2/aboutus.php": return urlPage(r, "aboutus");
            case "v2/mobile_website.php": return urlPage(r, "mobile_website");
            case "v2/links.php": return simpleList(r, "links");
            case "v2/rss.php": return simpleList(r, "rss");
            case "v2/banners.php": return simpleList(r, "banners");
            case "v2/freestyle_layout.php": return freestyle(r);
            case "v2/notification_history.php": return notifications(r);
            case "v2/guestbook_list.php": return guestbookList(r);
            case "v2/guestbook_add_post.php": return guestbookAddPost(r);
            case "v2/guestbook_comments.php": return guestbookComments(r);
            case "v2/guestbook_add_comment.php": return guestbookAddComment(r);
            case "v2/wordpress.php": return wordpress(r);
            case "wp/latest.php": return wpArticles(r, "latest");
            case "wp/articles.php": return wpArticles(r, "category");
            case "wp/search.php": return wpArticles(r, "search");
            case "wp/categories.php": return wpCategories(r);
            case "wp/article.php": return wpArticle(r);
            case "wp/comments.php": return wpComments(r);
            case "wp/post_comment.php": return wpPostComment(r);
            case "v2/menu_order/product_options.php": return productOptions(r);
            case "v2/menu_order/pay_now.php": return payNow(r);
            case "v2/menu_order/order_complete.php": return orderComplete(r);
            case "v2/menu_order/order_cancel.php": return orderCancel(r);
            case "v2/menu_order/my_orders.php": return myOrders(r);
            case "v2/menu_order/my_orders_detail.php": return myOrderDetail(r);
            case "v2/menu_order/web_pay.php": return webPay(r);
            case "v2/menu_order/web_pay_success.php":
            case "v2/menu_order/web_pay_failure.php":
                return html(r, "<html><body>" + esc(r.p("message")) + "</body></html>");
            case "QRcodes/gotoStore.php":
                return html(r, "<html><body><p>Open this in the app: " + esc(r.p("section")) + " " + esc(r.p("id")) + "</p></body></html>");
            case "share/event.php": return shareEvent(r);
            case "share/menu.php": return shareMenu(r);
            case "maps/api/geocode/json": return geocode(r);
            default:
        }
        if (p.endsWith("pxpost") || p.endsWith("pxpost.aspx")) return dpsGateway(r);
        if (p.startsWith("v1/")) return member(r, p.substring(3));
        if (p.startsWith("images/") || p.startsWith("pages/") || p.startsWith("feeds/")) return staticFile(r, p);
        if (p.startsWith("uploads/")) {
            byte[] b = uploads.get(p.substring("uploads/".length()));
            return b == null ? notFound(p) : new Out(200, "image/jpeg", b);
        }
        if (p.startsWith("qr/")) return staticFile(r, "images/qr.png");
        return notFound(p);
    }

    private Out staticFile(Req r, String p) throws IOException {
        File f = new File(dataDir, p);
        if (p.contains("..") || !f.isFile()) return notFound(p);
        byte[] b = Files.readAllBytes(f.toPath());
        String n = f.getName().toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return new Out(200, "image/png", b);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return new Out(200, "image/jpeg", b);
        if (n.endsWith(".gif")) return new Out(200, "image/gif", b);
        String t = new String(b, StandardCharsets.UTF_8);
        if (n.endsWith(".xml")) return text(200, "application/rss+xml; charset=utf-8", Json.fill(t, r.base, rid));
        return html(r, t);
    }

    // ================================================================ theme, login, private mode

    private boolean ridOk(Req r) {
        return rid.equals(r.p("rid").trim());
    }

    private Map<String, Object> unknownApp(Req r) {
        return obj("Error", "1", "ErrMSG", "Unknown app id: " + r.p("rid"));
    }

    private Out theme(Req r) {
        Map<String, Object> t = data("theme");
        if (!ridOk(r)) {
            // An unknown app answers as an account that is not active, with no tabs.
            return json(r, obj("API_Version", str(t.get("API_Version")), "Version", "0", "AccountState", 0,
                    "ErrMSG", "This app is not available (unknown app id " + r.p("rid") + ").", "Tabs", new ArrayList<>()));
        }
        t.put("PrivateModeToShow", privatePasscode() != null ? "1" : "0");
        if (themeLayout != null) t.put("layout", themeLayout);
        if (forceLogin != null) t.put("ForceLogin", forceLogin ? 1 : 0);
        String last = "";
        for (Map<String, Object> n : maps(data("notifications").get("History"))) {
            String d = str(n.get("SentDate"));
            if (d.compareTo(last) > 0) last = d;
        }
        // The app reads this one as Unix seconds.
        t.put("LastNotificationReceivedDate", last.isEmpty() ? "" : String.valueOf(parseUtc(last)));
        return json(r, t);
    }

    private String privatePasscode() {
        if (privateModeOverride) return privateModePasscode;
        String p = str(data("business").get("PrivateModePasscode"));
        return p.isEmpty() ? null : p;
    }

    private Out privateMode(Req r) {
        String pass = privatePasscode();
        boolean ok = ridOk(r) && pass != null && md5(pass).equalsIgnoreCase(r.p("passcode").trim());
        privateModeAttempts.add(obj("rid", r.p("rid"), "ok", ok, "time", now()));
        return json(r, obj("Status", ok, "Message", ok ? "Passcode accepted" : "Passcode incorrect"));
    }

    private Out getRid(Req r) {
        for (Map<String, Object> a : maps(data("business").get("Accounts"))) {
            if (str(a.get("email")).equalsIgnoreCase(r.p("email").trim()) && str(a.get("password")).equals(r.p("pw"))) {
                return json(r, obj("RestaurantID", rid, "Success", true));
            }
        }
        return json(r, obj("RestaurantID", "", "Success", false, "ErrMSG", "Invalid email or password"));
    }

    private Out templateAccounts(Req r) {
        Map<String, Object> t = data("template_accounts");
        t.put("showApps", !maps(t.get("apps")).isEmpty());
        return json(r, t);
    }

    private Out appCount(Req r) {
        if (!ridOk(r) || r.p("udid").isEmpty()) return json(r, obj("success", false, "message", "Unknown app or device"));
        installs.add(r.p("udid") + "|" + r.p("os"));
        return json(r, obj("success", true, "installs", installs.size()));
    }

    // ================================================================ menus and directory

    private Map<String, Object> menuData(Req r) {
        String type = r.p("type").isEmpty() ? "menu" : r.p("type").toLowerCase(Locale.ROOT);
        if (!type.equals("directory")) type = "menu";
        return tabData(type, r.p("no"));
    }

    private Out menus(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> m = menuData(r);
        if (m == null) return json(r, obj("Error", "1", "ErrMSG", "No such tab"));
        Map<String, Object> out = obj("API_Version", str(m.get("API_Version")), "Version", str(m.get("Version")));
        if (r.p("ver").equalsIgnoreCase("T")) return json(r, out);
        out.put("CategoryType", str(m.get("CategoryType")));
        out.put("usingCart", Boolean.TRUE.equals(m.get("usingCart")));
        String cid = r.p("cid").isEmpty() ? "0" : r.p("cid");
        int per = num(m.get("PerPage"), 10);
        if (cid.equals("0")) {
            List<Object> cats = new ArrayList<>();
            boolean single = str(m.get("CategoryType")).equalsIgnoreCase("S");
            for (Map<String, Object> c : maps(m.get("Categories"))) {
                Map<String, Object> sc = categorySummary(c);
                if (single) {
                    List<Object> items = new ArrayList<>();
                    for (Map<String, Object> it : maps(c.get("items"))) items.add(itemSummary(it));
                    sc.put("subMenu", items);
                }
                cats.add(sc);
            }
            out.put("Categories", cats);
            List<Object> top = new ArrayList<>();
            for (Map<String, Object> it : maps(m.get("items"))) top.add(itemSummary(it));
            out.put("submenus", top);
            paging(out, 1, top.size(), Math.max(per, top.size()));
            return json(r, out);
        }
        Map<String, Object> cat = findCategory(maps(m.get("Categories")), cid);
        if (cat == null) {
            out.put("Error", "1");
            out.put("ErrMSG", "Category not found");
            out.put("Categories", new ArrayList<>());
            out.put("submenus", new ArrayList<>());
            paging(out, 1, 0, per);
            return json(r, out);
        }
        List<Object> subCats = new ArrayList<>();
        for (Map<String, Object> c : maps(cat.get("Categories"))) subCats.add(categorySummary(c));
        List<Map<String, Object>> items = maps(cat.get("items"));
        int page = Math.max(1, r.n("page", 1));
        out.put("Categories", page == 1 ? subCats : new ArrayList<>());
        out.put("submenus", itemPage(items, page, per));
        paging(out, page, items.size(), per);
        return json(r, out);
    }

    private Out menuSearch(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> m = menuData(r);
        if (m == null) return json(r, obj("Error", "1", "ErrMSG", "No such tab"));
        String q = r.p("search").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> hits = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Map<String, Object> it : allItems(m)) {
                String hay = (str(it.get("title")) + " " + str(it.get("Synopsis")) + " " + str(it.get("description"))).toLowerCase(Locale.ROOT);
                if (hay.contains(q)) hits.add(it);
            }
        }
        int per = num(m.get("PerPage"), 10);
        int page = Math.max(1, r.n("page", 1));
        Map<String, Object> out = obj("API_Version", str(m.get("API_Version")), "Version", str(m.get("Version")),
                "CategoryType", str(m.get("CategoryType")), "usingCart", Boolean.TRUE.equals(m.get("usingCart")),
                "search", r.p("search"), "Categories", new ArrayList<>(), "submenus", itemPage(hits, page, per));
        paging(out, page, hits.size(), per);
        return json(r, out);
    }

    private Out menuDetail(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> it = findItem(r.p("type"), r.p("mid"));
        if (it == null) return json(r, obj("Error", "1", "ErrMSG", "Item not found"));
        Map<String, Object> out = Json.copy(it);
        out.remove("options");
        return json(r, out);
    }

    private Map<String, Object> findItem(String type, String mid) {
        String t = type.equalsIgnoreCase("directory") ? "directory" : "menu";
        File[] fs = dataDir.listFiles();
        if (fs == null) return null;
        for (File f : fs) {
            String n = f.getName();
            if (!(n.equals(t + ".json") || n.startsWith(t + "_") && n.endsWith(".json"))) continue;
            Map<String, Object> m = data(n.substring(0, n.length() - 5));
            for (Map<String, Object> it : allItems(m)) if (str(it.get("MenuID")).equals(mid)) return it;
        }
        return null;
    }

    private static List<Map<String, Object>> allItems(Map<String, Object> m) {
        List<Map<String, Object>> all = new ArrayList<>(maps(m.get("items")));
        collectItems(maps(m.get("Categories")), all);
        return all;
    }

    private static void collectItems(List<Map<String, Object>> cats, List<Map<String, Object>> into) {
        for (Map<String, Object> c : cats) {
            into.addAll(maps(c.get("items")));
            collectItems(maps(c.get("Categories")), into);
        }
    }

    private static Map<String, Object> findCategory(List<Map<String, Object>> cats, String cid) {
        for (Map<String, Object> c : cats) {
            if (str(c.get("CategoryId")).equals(cid)) return c;
            Map<String, Object> sub = findCategory(maps(c.get("Categories")), cid);
            if (sub != null) return sub;
        }
        return null;
    }

    private static Map<String, Object> categorySummary(Map<String, Object> c) {
        Map<String, Object> s = new LinkedHashMap<>();
        for (String k : new String[]{"CategoryId", "title", "ImageDate", "OriginalImageURL", "thumbnailImageURL"}) {
            s.put(k, c.containsKey(k) ? c.get(k) : "");
        }
        return s;
    }

    private static Map<String, Object> itemSummary(Map<String, Object> it) {
        Map<String, Object> s = Json.copy(it);
        s.remove("description");
        s.remove("options");
        return s;
    }

    private static List<Object> itemPage(List<Map<String, Object>> items, int page, int per) {
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(items.size(), page * per); i++) out.add(itemSummary(items.get(i)));
        return out;
    }

    private static void paging(Map<String, Object> out, int page, int total, int per) {
        out.put("current_page", page);
        out.put("total_page_count", pages(total, per));
        out.put("total_record_count", total);
        out.put("record_per_page", per);
    }

    private static int pages(int total, int per) {
        return per <= 0 ? 0 : (total + per - 1) / per;
    }

    // ================================================================ events, coupons, locations

    private Out events(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> e = tabData("events", r.p("no"));
        if (e == null) return json(r, obj("Error", "1", "ErrMSG", "No such tab"));
        if (r.p("ver").equalsIgnoreCase("T")) {
            return json(r, obj("API_Version", str(e.get("API_Version")), "Version", str(e.get("Version"))));
        }
        List<Map<String, Object>> list = maps(e.get("Events"));
        list.sort((a, b) -> str(a.get("startDate")).compareTo(str(b.get("startDate"))));
        e.put("Events", list);
        return json(r, e);
    }

    private Out eventDetail(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        for (Map<String, Object> ev : allOf("events", "Events")) {
            if (str(ev.get("NewsID")).equals(r.p("eid"))) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String k : new String[]{"NewsID", "Title", "Description", "OriginalImageURL", "thumbnailImageURL", "eventDateTime", "MediaURL"}) {
                    out.put(k, ev.containsKey(k) ? ev.get(k) : "");
                }
                return json(r, out);
            }
        }
        return json(r, obj("Error", "1", "ErrMSG", "Event not found"));
    }

    private Out coupons(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> c = tabData("coupons", r.p("no"));
        if (c == null) return json(r, obj("Error", "1", "ErrMSG", "No such tab"));
        c.put("server_time", serverTime());
        for (Map<String, Object> p : maps(c.get("Promotions"))) {
            p.put("RedeemCount", redeemCount(str(p.get("PromotionID"))));
        }
        return json(r, c);
    }

    private int redeemCount(String pid) {
        int n = 0;
        for (Map<String, Object> x : redemptions) if (str(x.get("pid")).equals(pid)) n++;
        return n;
    }

    private Out couponRedeem(Req r) {
        if (!ridOk(r)) return json(r, obj("success", false, "message", "Unknown app id"));
        String pid = r.p("pid"), udid = r.p("udid");
        Map<String, Object> promo = null;
        for (Map<String, Object> p : allOf("coupons", "Promotions")) if (str(p.get("PromotionID")).equals(pid)) promo = p;
        if (promo == null) return json(r, obj("success", false, "message", "Coupon not found"));
        if (udid.isEmpty()) return json(r, obj("success", false, "message", "Missing device id"));
        if (today().compareTo(str(promo.get("PromoExpiryDate"))) > 0) {
            return json(r, obj("success", false, "message", "Coupon expired"));
        }
        String type = str(promo.get("PromoRedeemType"));
        if (type.equalsIgnoreCase("None") || str(promo.get("PromoRedeemStatus")).equalsIgnoreCase("false")) {
            return json(r, obj("success", false, "message", "This coupon is not redeemable"));
        }
        for (Map<String, Object> x : redemptions) {
            if (str(x.get("pid")).equals(pid) && str(x.get("udid")).equals(udid)) {
                return json(r, obj("success", false, "message", "Coupon already redeemed", "PromotionID", pid, "RedeemDate", x.get("date")));
            }
        }
        String date = utc("yyyy-MM-dd HH:mm:ss", new Date());
        redemptions.add(obj("pid", pid, "udid", udid, "date", date));
        return json(r, obj("success", true, "message", "Coupon redeemed", "PromotionID", pid, "RedeemDate", date, "RedeemCount", redeemCount(pid)));
    }

    private Out branches(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> b = tabData("branches", r.p("no"));
        if (b == null) return json(r, obj("Error", "1", "ErrMSG", "No such tab"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> br : maps(b.get("Branches"))) {
            out.add(obj("BranchID", str(br.get("BranchID")), "BranchName", str(br.get("BranchName")),
                    "isUsingStampCard", str(br.get("isUsingStampCard"))));
        }
        return json(r, obj("Version", str(b.get("Version")), "Branches", out));
    }

    private Map<String, Object> stampBranch(String bid) {
        for (Map<String, Object> br : allOf("branches", "Branches")) if (str(br.get("BranchID")).equals(bid)) return br;
        return null;
    }

    private static boolean usesStampCard(Map<String, Object> br) {
        String u = str(br.get("isUsingStampCard"));
        return u.equals("1") || u.equalsIgnoreCase("true");
    }

    private Out stampcard(Req r) {
        Map<String, Object> br = stampBranch(r.p("bid"));
        Map<String, Object> out = obj("Version", "1", "server_time", serverTime(), "bid", r.p("bid"), "rid", r.p("rid"), "udid", r.p("udid"));
        if (!ridOk(r) || br == null || !usesStampCard(br) || r.p("udid").isEmpty()) {
            out.put("Error", "1");
            out.put("ErrMSG", br == null ? "Branch not found" : "No stamp card at this branch");
            return json(r, out);
        }
        Map<String, Object> card = map(br.get("StampCard"));
        out.put("Version", str(data("branches").get("Version")));
        out.put("StampExpiryDate", str(card.get("StampExpiryDate")));
        out.put("Error", "0");
        out.put("StampCardID", str(card.get("StampCardID")));
        out.put("StampCardType", str(card.get("StampCardType")));
        out.put("StampCardOffer", str(card.get("StampCardOffer")));
        out.put("StampCollected", stamps.getOrDefault(r.p("udid") + "|" + r.p("bid"), 0));
        return json(r, out);
    }

    /** Error: 0 stamped, 1 passcode expired, 2 passcode incorrect, 3 failed. */
    private Out getStamp(Req r) {
        Map<String, Object> br = stampBranch(r.p("bid"));
        String key = r.p("udid") + "|" + r.p("bid");
        int have = stamps.getOrDefault(key, 0);
        if (!ridOk(r) || br == null || !usesStampCard(br) || r.p("udid").isEmpty()) {
            return json(r, obj("Error", 3, "ErrMSG", "Stamp card not found", "StampCollected", have));
        }
        Map<String, Object> card = map(br.get("StampCard"));
        if (!str(card.get("StampCardID")).equals(r.p("cid"))) {
            return json(r, obj("Error", 3, "ErrMSG", "Stamp card has changed", "StampCollected", have));
        }
        if (today().compareTo(str(card.get("StampExpiryDate"))) > 0) {
            return json(r, obj("Error", 3, "ErrMSG", "Stamp card expired", "StampCollected", have));
        }
        String pass = str(br.get("Passcode"));
        if (!md5(pass).equalsIgnoreCase(r.p("pcode").trim())) {
            stampLog.add(obj("bid", r.p("bid"), "udid", r.p("udid"), "ok", false, "time", now()));
            return json(r, obj("Error", 2, "ErrMSG", "Passcode incorrect", "StampCollected", have));
        }
        String exp = str(br.get("PasscodeExpiryDate"));
        if (!exp.isEmpty() && today().compareTo(exp) > 0) {
            return json(r, obj("Error", 1, "ErrMSG", "Passcode expired", "StampCollected", have));
        }
        int type = num(card.get("StampCardType"), 8);
        int now = have + 1;
        boolean offer = now >= type;
        if (offer) now = 0; // a full card earns the offer and starts again
        stamps.put(key, now);
        stampLog.add(obj("bid", r.p("bid"), "udid", r.p("udid"), "ok", true, "time", now()));
        return json(r, obj("Error", 0, "StampCollected", now, "OfferEarned", offer, "StampCardOffer", str(card.get("StampCardOffer"))));
    }

    private Out contact(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> c = tabData("contact", r.p("no"));
        return json(r, c == null ? obj("Error", "1", "ErrMSG", "No such tab") : c);
    }

    private Out albums(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> g = tabData("gallery", r.p("no"));
        if (g == null) return json(r, obj("Error", "1", "ErrMSG", "No such tab"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : maps(g.get("albums"))) {
            List<Map<String, Object>> photos = maps(a.get("photo"));
            out.add(obj("album_id", str(a.get("album_id")), "albumname", str(a.get("albumname")),
                    "thumbnail_imgurl", photos.isEmpty() ? "" : str(photos.get(0).get("ThumbnailImageUrl")),
                    "thumbnail_imgdate", photos.isEmpty() ? "" : str(photos.get(0).get("ImageDate")),
                    "photocount", String.valueOf(photos.size())));
        }
        return json(r, obj("Version", str(g.get("Version")), "albums", out));
    }

    private Out gallery(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> g = tabData("gallery", r.p("no"));
        if (g == null) return json(r, obj("Error", "1", "ErrMSG", "No such tab"));
        List<Map<String, Object>> albums = maps(g.get("albums"));
        Map<String, Object> album = albums.isEmpty() ? new LinkedHashMap<>() : albums.get(0);
        for (Map<String, Object> a : albums) if (str(a.get("album_id")).equals(r.p("album_id"))) album = a;
        List<Map<String, Object>> photos = maps(album.get("photo"));
        int per = num(g.get("PerPage"), 12);
        int page = Math.max(1, r.n("page", 1));
        List<Object> slice = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(photos.size(), page * per); i++) slice.add(photos.get(i));
        return json(r, obj("Version", str(g.get("Version")), "album_name", str(album.get("albumname")),
                "album_id", str(album.get("album_id")), "current_page", page, "total_page_count", pages(photos.size(), per),
                "photo_per_page", per, "total_image_count", photos.size(), "photo", slice));
    }

    /** About us and mobile website: the URL of a page on this server. */
    private Out urlPage(Req r, String name) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> d = tabData(name, r.p("no"));
        return json(r, d == null ? obj("Error", "1", "ErrMSG", "No such tab") : d);
    }

    /** Links, RSS settings and banners: the tab's data file as it is. */
    private Out simpleList(Req r, String name) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> d = tabData(name, r.p("no"));
        return json(r, d == null ? obj("Error", "1", "ErrMSG", "No such tab") : d);
    }

    private Out freestyle(Req r) throws IOException {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> f = data("freestyle");
        if (r.p("ver").equalsIgnoreCase("T")) {
            return json(r, obj("Version", str(f.get("Version")), "API_Version", str(f.get("API_Version")), "Swiping", f.get("Swiping")));
        }
        File tpl = new File(dataDir, "pages/freestyle_template.html");
        f.put("Template", tpl.isFile() ? new String(Files.readAllBytes(tpl.toPath()), StandardCharsets.UTF_8) : "");
        return json(r, f);
    }

    // ================================================================ geocoding

    /**
     * Google's geocoding API in its place: the places of geocode.json whose address holds every
     * word of the asked address, in Google's answer form (status, results with geometry.location).
     */
    private Out geocode(Req r) {
        // Google's service geocodes any address and needs an API key, but here the key and every
        // other parameter are ignored. A place matches only when the words of its
        // formatted_address, split on anything that is not a letter or digit and lower-cased,
        // include every word asked. For example, "Main St" finds "12 Main St, Town" but not "12
        // Main Street".
        List<String> asked = words(r.p("address"));
        List<Object> results = new ArrayList<>();
        Map<String, Object> g = data("geocode");
        for (Map<String, Object> place : maps(g == null ? null : g.get("Places"))) {
            String address = str(place.get("formatted_address"));
            if (!asked.isEmpty() && words(address).containsAll(asked)) {
                results.add(obj("formatted_address", address,
                        "geometry", obj("location", obj("lat", place.get("lat"), "lng", place.get("lng")))));
            }
        }
        // An empty or missing address answers ZERO_RESULTS here, where Google answers
        // INVALID_REQUEST, and so does a missing geocode.json. Each result carries only
        // formatted_address and geometry.location, without Google's address_components, place_id
        // or types.
        return json(r, obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
    }

    private static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        for (String w : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private Out notifications(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> n = data("notifications");
        List<Map<String, Object>> list = maps(n.get("History"));
        list.sort((a, b) -> str(b.get("SentDate")).compareTo(str(a.get("SentDate"))));
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> h : list) {
            long ts = parseUtc(str(h.get("SentDate")));
            h.put("SentDateTimeStamp", String.valueOf(ts));
            h.put("IsNew", now - ts < 7 * 86400 ? "1" : "0");
        }
        n.put("History", list);
        return json(r, n);
    }

    // ================================================================ guest book

    private void seed() {
        Map<String, Object> gb = data("guestbook");
        if (gb != null) {
            for (Map<String, Object> p : maps(gb.get("post"))) {
                Map<String, Object> post = Json.copy(p);
                List<Map<String, Object>> cs = new ArrayList<>(maps(post.remove("comments")));
                Collections.reverse(cs);
                guestComments.put(str(post.get("Pid")), cs);
                guestPosts.add(post);
            }
        }
        Map<String, Object> m = data("members");
        if (m != null) for (Map<String, Object> mem : maps(m.get("members"))) members.put(str(mem.get("member_email")).toLowerCase(Locale.ROOT), Json.copy(mem));
        Map<String, Object> wp = data("wordpress");
        if (wp != null) {
            for (Map<String, Object> a : maps(wp.get("articles"))) {
                wpComments.put(str(a.get("guid")), new ArrayList<>(maps(a.get("comments"))));
            }
        }
    }

    private String guestbookVersion() {
        int c = 0;
        for (List<Map<String, Object>> l : guestComments.values()) c += l.size();
        return guestPosts.size() + "." + c;
    }

    private Out guestbookList(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        int per = num(data("guestbook").get("PerPage"), 10);
        int page = Math.max(1, r.n("page", 1));
        List<Object> slice = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(guestPosts.size(), page * per); i++) {
            Map<String, Object> p = Json.copy(guestPosts.get(i));
            p.put("CommentsCount", String.valueOf(guestComments.getOrDefault(str(p.get("Pid")), new ArrayList<>()).size()));
            slice.add(p);
        }
        return json(r, obj("API_Version", "4", "Version", guestbookVersion(), "current_page", page, "post_per_page", per,
                "total_page_count", pages(guestPosts.size(), per), "total_post_count", guestPosts.size(), "post", slice));
    }

    private Out guestbookAddPost(Req r) {
        if (!ridOk(r)) return json(r, obj("msg", "", "error_no", "0", "error_message", "Unknown app id"));
        String desc = r.p("Description").trim();
        byte[] image = r.files.get("image");
        if (desc.isEmpty() && image == null) {
            return json(r, obj("msg", "", "error_no", "0", "error_message", "Please write something or add a picture."));
        }
        String pid = String.valueOf(++sequence);
        String big = "", thumb = "";
        if (image != null && image.length > 0) {
            uploads.put("post_" + pid + ".jpg", image);
            big = thumb = "{{base}}uploads/post_" + pid + ".jpg";
        }
        String name = r.p("Username").trim().isEmpty() ? "Guest" : r.p("Username").trim();
        Map<String, Object> post = obj("Pid", pid, "Description", desc, "BigImageUrl", big, "ThumbImageUrl", thumb,
                "PostTime", utc("yyyy-MM-dd HH:mm:ss", new Date()), "CommentsCount", "0", "Username", name,
                "UserID", r.p("UserID"), "UserImageUrl", r.p("UserImageUrl"),
                "Latitude", dbl(r.p("Latitude")), "Longitude", dbl(r.p("Longitude")));
        guestPosts.add(0, post);
        guestComments.put(pid, new ArrayList<>());
        return json(r, obj("msg", "Post added successfully", "error_no", "1", "error_message", "", "pid", pid));
    }

    private Out guestbookComments(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        List<Map<String, Object>> cs = guestComments.get(r.p("pid"));
        if (cs == null) {
            return json(r, obj("API_Version", "4", "Version", guestbookVersion(), "Error", "1", "ErrMSG", "Post not found",
                    "current_page", 1, "comment_per_page", 0, "total_page_count", 0, "total_comment_count", 0, "post", new ArrayList<>()));
        }
        int per = num(data("guestbook").get("CommentsPerPage"), 10);
        int page = Math.max(1, r.n("page", 1));
        List<Object> slice = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(cs.size(), page * per); i++) slice.add(cs.get(i));
        return json(r, obj("API_Version", "4", "Version", guestbookVersion(), "current_page", page, "comment_per_page", per,
                "total_page_count", pages(cs.size(), per), "total_comment_count", cs.size(), "post", slice));
    }

    private Out guestbookAddComment(Req r) {
        if (!ridOk(r)) return json(r, obj("msg", "", "error_no", "0", "error_message", "Unknown app id", "comment_cnt", ""));
        List<Map<String, Object>> cs = guestComments.get(r.p("pid"));
        if (cs == null) return json(r, obj("msg", "", "error_no", "0", "error_message", "Post not found", "comment_cnt", ""));
        String desc = r.p("Description").trim();
        if (desc.isEmpty()) {
            return json(r, obj("msg", "", "error_no", "0", "error_message", "Please write a comment.", "comment_cnt", String.valueOf(cs.size())));
        }
        String name = r.p("Username").trim().isEmpty() ? "Guest" : r.p("Username").trim();
        cs.add(0, obj("Cid", String.valueOf(++sequence), "Description", desc, "DateTime", utc("yyyy-MM-dd HH:mm:ss", new Date()),
                "Username", name, "UserID", r.p("UserID"), "UserImageUrl", r.p("UserImageUrl")));
        return json(r, obj("msg", "Comment added successfully", "error_no", "1", "error_message", "", "comment_cnt", String.valueOf(cs.size())));
    }

    // ================================================================ WordPress (XML)

    private Out wordpress(Req r) {
        if (!ridOk(r)) return json(r, unknownApp(r));
        Map<String, Object> api = map(data("wordpress").get("api"));
        api.put("Server", "{{base}}");
        return json(r, api);
    }

    private Out wpArticles(Req r, String mode) {
        Map<String, Object> wp = data("wordpress");
        List<Map<String, Object>> all = maps(wp.get("articles"));
        all.sort((a, b) -> str(b.get("pubDate")).compareTo(str(a.get("pubDate"))));
        List<Map<String, Object>> hits = new ArrayList<>();
        String cid = "_LATEST_ARTICLES_", error = "1", msg = "";
        if (mode.equals("category")) {
            cid = r.p("cid");
            boolean known = false;
            for (Map<String, Object> c : maps(wp.get("categories"))) known |= str(c.get("categoryID")).equals(cid);
            if (!known) {
                error = "0";
                msg = "Category not found";
            }
            for (Map<String, Object> a : all) if (list(a.get("categories")).contains(cid)) hits.add(a);
        } else if (mode.equals("search")) {
            cid = "";
            String q = r.p("s").trim().toLowerCase(Locale.ROOT);
            for (Map<String, Object> a : all) {
                String hay = (str(a.get("title")) + " " + str(a.get("description")) + " " + str(a.get("content"))).toLowerCase(Locale.ROOT);
                if (!q.isEmpty() && hay.contains(q)) hits.add(a);
            }
        } else {
            hits = all;
        }
        int per = num(wp.get("PerPage"), 10);
        int page = Math.max(1, r.n("page", 1));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><articles>");
        b.append(tag("error", error)).append(tag("errorMessage", msg)).append(tag("cid", cid))
                .append(tag("max_num_pages", String.valueOf(pages(hits.size(), per))));
        b.append("<categories>");
        for (Map<String, Object> c : maps(wp.get("categories"))) {
            b.append("<category>").append(tag("categoryID", str(c.get("categoryID")))).append(tag("categoryName", str(c.get("categoryName"))))
                    .append(tag("categoryDescription", str(c.get("categoryDescription")))).append("</category>");
        }
        b.append("</categories>");
        for (int i = (page - 1) * per; i < Math.min(hits.size(), page * per); i++) {
            Map<String, Object> a = hits.get(i);
            b.append("<article>").append(tag("guid", str(a.get("guid")))).append(tag("title", str(a.get("title"))))
                    .append(tag("webLink", str(a.get("webLink")))).append(tag("description", str(a.get("description"))))
                    .append(tag("pubDate", str(a.get("pubDate")))).append(tag("featureImage", str(a.get("featureImage"))))
                    .append("</article>");
        }
        return xml(r, b.append("</articles>").toString());
    }

    private Out wpCategories(Req r) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><categories>");
        for (Map<String, Object> c : maps(data("wordpress").get("categories"))) {
            b.append("<category>").append(tag("categoryID", str(c.get("categoryID")))).append(tag("categoryName", str(c.get("categoryName"))))
                    .append(tag("categoryDescription", str(c.get("categoryDescription")))).append("</category>");
        }
        return xml(r, b.append("</categories>").toString());
    }

    private Map<String, Object> wpFind(String id) {
        for (Map<String, Object> a : maps(data("wordpress").get("articles"))) if (str(a.get("guid")).equals(id)) return a;
        return null;
    }

    private Out wpArticle(Req r) {
        Map<String, Object> a = wpFind(r.p("id"));
        if (a == null) {
            return xml(r, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><article>" + tag("error", "0") + tag("errorMessage", "Article not found") + "</article>");
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><article>");
        b.append(tag("guid", str(a.get("guid")))).append(tag("title", str(a.get("title"))))
                .append(tag("description", str(a.get("content")))).append(tag("featureImage", str(a.get("bigImage"))))
                .append(tag("commentCount", String.valueOf(wpComments.getOrDefault(str(a.get("guid")), new ArrayList<>()).size())));
        List<Map<String, Object>> gal = maps(a.get("gallery"));
        if (!gal.isEmpty()) {
            b.append("<galleryimages>");
            for (Map<String, Object> g : gal) b.append("<image>").append(tag("caption", str(g.get("caption")))).append(tag("path", str(g.get("path")))).append("</image>");
            b.append("</galleryimages>");
        }
        return xml(r, b.append("</article>").toString());
    }

    private Out wpComments(Req r) {
        List<Map<String, Object>> cs = wpComments.get(r.p("id"));
        int per = num(data("wordpress").get("CommentsPerPage"), 10);
        int page = Math.max(1, r.n("page", 1));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><comments>");
        if (cs == null || (page - 1) * per >= cs.size()) {
            b.append(tag("error", "0")).append(tag("errorMessage", cs == null ? "Article not found" : "No comments"))
                    .append(tag("max_num_comment_pages", String.valueOf(cs == null ? 0 : pages(cs.size(), per))));
        } else {
            b.append(tag("error", "1")).append(tag("errorMessage", "")).append(tag("max_num_comment_pages", String.valueOf(pages(cs.size(), per))));
            for (int i = (page - 1) * per; i < Math.min(cs.size(), page * per); i++) {
                Map<String, Object> c = cs.get(i);
                b.append("<comment>").append(tag("commentID", str(c.get("commentID")))).append(tag("commentAuthor", str(c.get("commentAuthor"))))
                        .append(tag("commentDate", str(c.get("commentDate")))).append(tag("commentCount", String.valueOf(cs.size())))
                        .append(tag("commentContent", str(c.get("commentContent")))).append("</comment>");
            }
        }
        return xml(r, b.append("</comments>").toString());
    }

    private Out wpPostComment(Req r) {
        String aid = urlDecode(r.p("aid"));
        List<Map<String, Object>> cs = wpComments.get(aid);
        String err;
        if (cs == null) err = "Article not found";
        else if (r.p("author").trim().isEmpty() || r.p("body").trim().isEmpty()) err = "Name and comment are required";
        else if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) err = "A valid email address is required";
        else err = null;
        if (err == null) {
            cs.add(obj("commentID", String.valueOf(++sequence), "commentAuthor", r.p("author").trim(), "email", r.p("email"),
                    "commentDate", utc("yyyy-MM-dd HH:mm:ss", new Date()), "commentContent", r.p("body").trim()));
        }
        return xml(r, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors>" + tag("error", err == null ? "1" : "0")
                + tag("errorMessage", err == null ? "" : err) + "</errors>");
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "").replace("\n", "&#10;");
    }

    // ================================================================ e-commerce

    private Out ecommerceList(Req r, String module) {
        Map<String, Object> e = data("e_commerce_" + module);
        if (!ridOk(r) || e == null) {
            // The list screen shows an empty list; the message is for whoever reads the answer.
            return json(r, obj("refinements", new ArrayList<>(), "products", new ArrayList<>(), "current_page", "1",
                    "total_page_count", "0", "message", e == null ? "Unknown shop " + module : "Unknown app id"));
        }
        List<Map<String, Object>> refineDefs = new ArrayList<>();
        flattenRefinements(maps(e.get("refinements")), refineDefs);
        List<Map<String, Object>> refine = maps(map(Json.tryParse(r.p("JSON"))).get("Refine"));
        String q = r.p("search").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : maps(e.get("products"))) {
            String hay = (str(p.get("productName")) + " " + str(p.get("additionalInfo"))).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !hay.contains(q)) continue;
            if (matchesRefine(p, refine, refineDefs)) hits.add(p);
        }
        int per = num(e.get("PerPage"), 10);
        int page = Math.max(1, r.n("pg", 1));
        List<Object> slice = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(hits.size(), page * per); i++) {
            Map<String, Object> p = Json.copy(hits.get(i));
            p.remove("attributes");
            p.remove("detail");
            slice.add(p);
        }
        return json(r, obj("refinements", e.get("refinements"), "products", slice, "current_page", String.valueOf(page),
                "total_page_count", String.valueOf(pages(hits.size(), per)), "shoppingCart", e.get("shoppingCart")));
    }

    private static void flattenRefinements(List<Map<String, Object>> defs, List<Map<String, Object>> into) {
        for (Map<String, Object> d : defs) {
            into.add(d);
            flattenRefinements(maps(d.get("subItems")), into);
        }
    }

    private static boolean matchesRefine(Map<String, Object> product, List<Map<String, Object>> refine, List<Map<String, Object>> defs) {
        Map<String, Object> attrs = map(product.get("attributes"));
        for (Map<String, Object> f : refine) {
            String key = str(f.get("key"));
            List<Object> values = list(f.get("values"));
            Map<String, Object> def = null;
            for (Map<String, Object> d : defs) if (str(d.get("key")).equals(key)) def = d;
            if (def == null || values.isEmpty()) continue;
            String type = str(def.get("type"));
            Object attr = attrs.get(key);
            if (type.equals("price")) {
                double price = dbl(str(attrs.get("price")));
                double min = dbl(str(values.get(values.size() - 2 < 0 ? 0 : values.size() - 2)));
                double max = values.size() >= 2 ? dbl(str(values.get(values.size() - 1))) : 0;
                if (price < min || (max > 0 && price > max)) return false;
            } else if (type.equals("boolean")) {
                if (!Boolean.TRUE.equals(attr) && !"true".equals(str(attr))) return false;
            } else {
                // category, single, multiple: the product's value (or one of its values) must be a
                // chosen option or lie under one.
                Set<String> ok = new HashSet<>();
                for (Object v : values) collectOptionIds(maps(def.get("options")), str(v), false, ok);
                List<Object> have = attr instanceof List ? list(attr) : Collections.singletonList(attr);
                boolean any = false;
                for (Object h : have) any |= ok.contains(str(h));
                if (!any) return false;
            }
        }
        return true;
    }

    private static void collectOptionIds(List<Map<String, Object>> opts, String chosen, boolean under, Set<String> into) {
        for (Map<String, Object> o : opts) {
            boolean in = under || str(o.get("id")).equals(chosen);
            if (in) into.add(str(o.get("id")));
            collectOptionIds(maps(o.get("options")), chosen, in, into);
        }
        into.add(chosen);
    }

    private Out ecommerceDetail(Req r, String module) {
        Map<String, Object> e = data("e_commerce_" + module);
        Map<String, Object> product = null;
        if (e != null) for (Map<String, Object> p : maps(e.get("products"))) if (str(p.get("productId")).equals(r.p("pid"))) product = p;
        if (!ridOk(r) || product == null) {
            return json(r, obj("server_maintenance", obj("status", true, "message", product == null ? "Product not found" : "Unknown app id")));
        }
        Map<String, Object> d = map(product.get("detail"));
        return json(r, obj("server_maintenance", obj("status", false, "message", ""), "productName", product.get("productName"),
                "detailURL", product.get("productDetailUrl"), "images", d.get("images") == null ? new ArrayList<>() : d.get("images"),
                "details", d.get("details") == null ? new ArrayList<>() : d.get("details")));
    }

    // ================================================================ menu ordering

    private Map<String, Object> orderSettings() {
        return data("order_settings");
    }

    private Out productOptions(Req r) {
        Map<String, Object> sm = obj("status", false, "message", "");
        if (!ridOk(r)) return json(r, obj("server_maintenance", obj("status", false, "message", "Unknown app id")));
        Map<String, Object> it = findItem("menu", r.p("mid"));
        if (it == null) return json(r, obj("server_maintenance", obj("status", false, "message", "Product not found")));
        if (!Boolean.TRUE.equals(it.get("inStock"))) {
            return json(r, obj("server_maintenance", obj("status", false, "message", str(it.get("title")) + " is out of stock")));
        }
        Map<String, Object> opts = map(it.get("options"));
        if (!opts.containsKey("price")) {
            String price = str(it.get("SpecialPrice")).isEmpty() ? str(it.get("Price")) : str(it.get("SpecialPrice"));
            opts.put("price", obj("caption", "Price", "type", "single", "prices", listOf(obj("name", str(it.get("title")), "price", price))));
        }
        if (!opts.containsKey("addon")) opts.put("addon", new ArrayList<>());
        if (!opts.containsKey("note")) opts.put("note", "");
        return json(r, obj("server_maintenance", sm, "orderSettings", orderSettings().get("orderSettings"), "productOptions", opts));
    }

    private Map<String, Object> payNowError(String message, String gotoScreen) {
        return obj("success", false, "message", message, "goto", gotoScreen, "server_maintenance", obj("status", false, "message", ""));
    }

    private Out payNow(Req r) {
        if (!ridOk(r)) return json(r, payNowError("Unknown app id", "bag"));
        Object parsed = Json.tryParse(r.p("JSON"));
        if (!(parsed instanceof Map)) return json(r, payNowError("The order could not be read.", "bag"));
        Map<String, Object> bag = map(parsed);
        Map<String, Object> os = map(orderSettings().get("orderSettings"));
        List<Map<String, Object>> items = maps(bag.get("items"));
        if (items.isEmpty()) return json(r, payNowError("Your shopping bag is empty.", "bag"));
        for (Map<String, Object> item : items) {
            Map<String, Object> menuItem = findItem("menu", str(item.get("productId")));
            if (menuItem != null && !Boolean.TRUE.equals(menuItem.get("inStock"))) {
                return json(r, payNowError(str(menuItem.get("title")) + " is no longer available.", "bag"));
            }
        }
        String delivery = str(bag.get("deliveryType"));
        boolean knownDelivery = false;
        for (Map<String, Object> d : maps(os.get("deliveryType"))) knownDelivery |= str(d.get("type")).equalsIgnoreCase(delivery);
        if (!knownDelivery) return json(r, payNowError("Please choose pick up or delivery.", "delivery"));
        Map<String, Object> branch = null;
        for (Map<String, Object> b : maps(os.get("branches"))) if (str(b.get("id")).equals(str(bag.get("selectedBranch")))) branch = b;
        Map<String, Object> shipTo = map(map(bag.get("shippingInfo")).get("shipTo"));
        if (delivery.equalsIgnoreCase("pickup") && branch == null) return json(r, payNowError("Please choose a branch for pick up.", "delivery"));
        if (delivery.equalsIgnoreCase("shipping") && str(shipTo.get("address")).trim().isEmpty()) {
            return json(r, payNowError("Please enter a delivery address.", "delivery"));
        }
        String method = str(bag.get("selectedPaymentMethod"));
        Map<String, Object> pm = null;
        for (Map<String, Object> m : maps(os.get("paymentMethod"))) if (str(m.get("type")).equalsIgnoreCase(method)) pm = m;
        if (pm == null) return json(r, payNowError("Please choose a payment method.", "payment"));

        int count = 0;
        StringBuilder caption = new StringBuilder();
        double computed = 0;
        for (Map<String, Object> item : items) {
            int qty = Math.max(1, num(item.get("quantity"), 1));
            count += qty;
            if (caption.length() > 0) caption.append(", ");
            caption.append(qty).append(" x ").append(str(item.get("productName")));
            computed += dbl(str(item.get("subTotalPrice")).replace(",", ""));
        }
        String total = str(bag.get("totalPrice"));
        if (total.isEmpty()) total = String.format(Locale.ROOT, "%.2f", computed);
        long pickup = (long) dbl(str(map(bag.get("pickupInfo")).get("time")));
        if (pickup > 100000000000L) pickup /= 1000;
        String on = rid + "-" + (++sequence);
        String type = str(pm.get("type")).toLowerCase(Locale.ROOT);
        Map<String, Object> order = obj("orderNumber", on, "rid", rid, "udid", r.p("udid"), "lang", r.p("lang"),
                "status", "Awaiting payment", "paymentType", type, "paymentMethod", str(pm.get("caption")),
                "orderDatetime", System.currentTimeMillis() / 1000, "itemCount", String.valueOf(count), "caption", caption.toString(),
                "currencyCode", str(os.get("currencyCode")), "currencySymbol", str(os.get("currencySymbol")), "totalPrice", total,
                "comment", str(bag.get("comment")),
                "deliveryType", delivery.equalsIgnoreCase("pickup") ? "Pick Up" : "Shipping",
                "pickupDateTime", pickup,
                "shippingAddress", delivery.equalsIgnoreCase("shipping") ? str(shipTo.get("address")) : "",
                "branchName", branch == null ? "" : str(branch.get("name")), "branchAddress", branch == null ? "" : str(branch.get("address")),
                "bag", bag);
        orders.put(on, order);

        Map<String, Object> gw = map(orderSettings().get("gateways"));
        Map<String, Object> info = new LinkedHashMap<>();
        switch (type) {
            case "paypal": info.putAll(map(gw.get("paypal"))); break;
            case "judo": info.putAll(map(gw.get("judo"))); break;
            case "dps": info.putAll(map(gw.get("dps"))); break;
            case "web":
                info.put("redirectUrl", "{{base}}v2/menu_order/web_pay.php?on=" + urlEncode(on));
                info.put("successTrigger", "{{base}}v2/menu_order/web_pay_success.php");
                info.put("failureTrigger", "{{base}}v2/menu_order/web_pay_failure.php?message=");
                break;
            default:
        }
        return json(r, obj("success", true, "orderNumber", on, "orderStatus", order.get("status"), "paymentMethod", type,
                "paymentInfo", info, "message", "", "goto", "", "server_maintenance", obj("status", false, "message", "")));
    }

    /** The keys of the app's OrderInfo (order_complete, my_orders_detail). */
    private Map<String, Object> orderInfo(Map<String, Object> o) {
        Map<String, Object> info = pick(o, "orderNumber", "orderDatetime", "status", "itemCount", "currencyCode", "totalPrice",
                "paymentMethod", "comment", "deliveryType", "pickupDateTime", "shippingAddress", "branchName", "branchAddress");
        info.put("QRCode", "{{base}}qr/" + urlEncode(str(o.get("orderNumber"))) + ".png");
        return info;
    }

    /** The keys of the app's OrderHistoryItem (my_orders). */
    private static Map<String, Object> historyItem(Map<String, Object> o) {
        return pick(o, "orderNumber", "orderDatetime", "status", "caption", "currencyCode", "currencySymbol", "totalPrice");
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, from.get(k));
        return out;
    }

    private Map<String, Object> orderAnswer(boolean ok, String message, Map<String, Object> order) {
        Map<String, Object> out = obj("success", ok, "message", message,
                "server_maintenance", obj("status", false, "message", ok ? "" : message),
                "language", orderSettings().get("language"));
        if (order != null) out.put("orderInfo", orderInfo(order));
        return out;
    }

    private Out orderComplete(Req r) {
        Map<String, Object> o = orders.get(r.p("on"));
        if (!ridOk(r) || o == null) return json(r, orderAnswer(false, "Order not found.", null));
        if (!str(o.get("status")).equals("Awaiting payment")) {
            return json(r, orderAnswer(false, str(o.get("status")).equals("Canceled") ? "This order was canceled."
                    : "This order has already been placed.", o));
        }
        String type = str(o.get("paymentType"));
        if (!type.equals("cash")) {
            // Card payments count only when this server's gateway approved them for this order.
            String raw = r.p("rawData");
            Map<String, Object> txn = dpsTxns.get(xmlTag(raw, "DpsTxnRef"));
            boolean paid = type.equals("dps") && txn != null && Boolean.TRUE.equals(txn.get("success"))
                    && !Boolean.TRUE.equals(txn.get("used"))
                    && (str(txn.get("MerchantReference")).isEmpty() || str(txn.get("MerchantReference")).equals(str(o.get("orderNumber"))));
            if (!paid) return json(r, orderAnswer(false, "The payment could not be verified.", o));
            txn.put("used", true);
            o.put("dpsTxnRef", txn.get("DpsTxnRef"));
        }
        o.put("status", "Unserved");
        return json(r, orderAnswer(true, "Thank you, your order has been placed.", o));
    }

    private Out orderCancel(Req r) {
        Map<String, Object> o = orders.get(r.p("on"));
        if (!ridOk(r) || o == null) return json(r, obj("success", false, "message", "Order not found."));
        if (!str(o.get("status")).equals("Awaiting payment")) {
            return json(r, obj("success", false, "message", "The order can no longer be canceled.", "orderNumber", r.p("on"), "status", o.get("status")));
        }
        o.put("status", "Canceled");
        return json(r, obj("success", true, "message", "Order canceled.", "orderNumber", r.p("on"), "status", "Canceled"));
    }

    private Out myOrders(Req r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        if (ridOk(r)) for (Map<String, Object> o : orders.values()) if (str(o.get("udid")).equals(r.p("udid"))) mine.add(0, o);
        int per = num(orderSettings().get("OrdersPerPage"), 10);
        int page = Math.max(0, r.n("pg", 0)); // 0-based
        List<Object> slice = new ArrayList<>();
        for (int i = page * per; i < Math.min(mine.size(), (page + 1) * per); i++) slice.add(historyItem(mine.get(i)));
        return json(r, obj("server_maintenance", obj("status", false, "message", ridOk(r) ? "" : "Unknown app id"), "items", slice,
                "current_page", page, "totalCount", mine.size(), "totalPageNumber", pages(mine.size(), per)));
    }

    private Out myOrderDetail(Req r) {
        Map<String, Object> o = orders.get(r.p("on"));
        if (!ridOk(r) || o == null) return json(r, orderAnswer(false, "Order not found.", null));
        return json(r, orderAnswer(true, "", o));
    }

    /** The web payment page: declines (links to the failure trigger) unless payments are accepted. */
    private Out webPay(Req r) {
        Map<String, Object> o = orders.get(r.p("on"));
        String target;
        if (o == null || !str(o.get("status")).equals("Awaiting payment")) {
            target = "{{base}}v2/menu_order/web_pay_failure.php?message=Order_not_payable";
        } else if (paymentsAccepted) {
            o.put("status", "Unserved");
            target = "{{base}}v2/menu_order/web_pay_success.php?on=" + urlEncode(str(o.get("orderNumber")));
        } else {
            target = "{{base}}v2/menu_order/web_pay_failure.php?message=Declined";
        }
        return html(r, "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + target + "\"></head><body><a href=\"" + target
                + "\">Continue</a></body></html>");
    }

    /** The page a shared event link opens. */
    private Out shareEvent(Req r) {
        for (Map<String, Object> ev : allOf("events", "Events")) {
            if (ridOk(r) && str(ev.get("NewsID")).equals(r.p("eid"))) {
                return html(r, "<html><head><title>" + esc(str(ev.get("Title"))) + "</title></head><body><h1>" + esc(str(ev.get("Title")))
                        + "</h1><p>" + esc(str(ev.get("eventDateTime"))) + "</p>" + str(ev.get("Description")) + "</body></html>");
            }
        }
        return notFound("event " + r.p("eid"));
    }

    /** The page a shared menu item link opens. */
    private Out shareMenu(Req r) {
        Map<String, Object> it = findItem("menu", r.p("mid"));
        if (it == null) it = findItem("directory", r.p("mid"));
        if (!ridOk(r) || it == null) return notFound("menu item " + r.p("mid"));
        return html(r, "<html><head><title>" + esc(str(it.get("title"))) + "</title></head><body><h1>" + esc(str(it.get("title")))
                + "</h1><p>" + esc(str(it.get("Price"))) + "</p>" + str(it.get("description")) + "</body></html>");
    }

    // ================================================================ DPS gateway (PX Post XML)

    private Out dpsGateway(Req r) {
        // Unlike the live PX Post gateway, no card is charged or sent to a bank. Approval rests
        // only on the checks below and the setPaymentsAccepted switch, and the post credentials
        // are compared with the dps entry under gateways in order_settings.json.
        String x = r.body;
        Map<String, Object> creds = map(map(orderSettings().get("gateways")).get("dps"));
        String card = xmlTag(x, "CardNumber").replaceAll("\\D", "");
        String billing = xmlTag(x, "DpsBillingId");
        String amount = xmlTag(x, "Amount");
        String help, text;
        boolean ok = false;
        if (!xmlTag(x, "PostUsername").equals(str(creds.get("username"))) || !xmlTag(x, "PostPassword").equals(str(creds.get("password")))) {
            text = "INVALID CREDENTIALS";
            help = "The merchant account details are not valid.";
        } else if (dbl(amount) <= 0) {
            text = "INVALID AMOUNT";
            help = "The amount is not valid.";
        } else if (card.length() < 12 && billing.isEmpty()) {
            text = "INVALID CARD NUMBER";
            help = "Please check the card number.";
        } else if (!paymentsAccepted) {
            text = "DECLINED";
            help = "The transaction was declined by the bank.";
        } else {
            ok = true;
            text = "APPROVED";
            help = "Transaction Approved";
        }
        String ref = String.format(Locale.ROOT, "%016d", ++sequence);
        // The card type is guessed from the first digit alone: 4 gives Visa, 5 MasterCard and 3
        // Amex. A billing-id payment with no card number reads as Visa, and anything else is
        // reported as plain Card.
        String cardName = card.startsWith("4") ? "Visa" : card.startsWith("5") ? "MasterCard" : card.startsWith("3") ? "Amex" : billing.isEmpty() ? "Card" : "Visa";
        String billingId = billing.isEmpty() ? (ok ? "BILL" + ref : "") : billing;
        String masked = card.length() >= 10 ? card.substring(0, 6) + "........" + card.substring(card.length() - 2) : "";
        dpsTxns.put(ref, obj("DpsTxnRef", ref, "success", ok, "MerchantReference", xmlTag(x, "MerchantReference"), "Amount", amount));
        String reco = ok ? "00" : "05";
        String s = "<Txn><Transaction success=\"" + (ok ? 1 : 0) + "\" reco=\"" + reco + "\" responseText=\"" + text + "\" pxTxn=\"true\">"
                + tag("Authorized", ok ? "1" : "0") + tag("ReCo", reco) + tag("RxDate", utc("yyyyMMddHHmmss", new Date()))
                + tag("MerchantReference", xmlTag(x, "MerchantReference")) + tag("CardName", cardName) + tag("Retry", "0")
                + tag("StatusRequired", "0") + tag("AuthCode", ok ? ref.substring(10) : "") + tag("Amount", amount)
                + tag("CurrencyName", xmlTag(x, "InputCurrency")) + tag("InputCurrencyName", xmlTag(x, "InputCurrency"))
                + tag("CardHolderName", xmlTag(x, "CardHolderName")) + tag("DateExpiry", xmlTag(x, "DateExpiry"))
                + tag("CardNumber", masked) + tag("TxnType", xmlTag(x, "TxnType")) + tag("DpsTxnRef", ref)
                + tag("DpsBillingId", billingId) + tag("TxnRef", xmlTag(x, "TxnId")) + tag("ResponseText", text) + "</Transaction>"
                + tag("ReCo", reco) + tag("ResponseText", text) + tag("HelpText", help) + tag("Success", ok ? "1" : "0")
                + tag("CardName", cardName) + tag("DpsBillingId", billingId) + tag("DpsTxnRef", ref) + tag("TxnRef", xmlTag(x, "TxnId")) + "</Txn>";
        return xml(r, s);
    }

    private static String xmlTag(String x, String name) {
        if (x == null) return "";
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">", Pattern.CASE_INSENSITIVE).matcher(x);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim() : "";
    }

    // ================================================================ membership API (v1/)

    private Map<String, Object> memberAnswer(int code, String message, Object data) {
        return obj("status", obj("code", code, "message", message), "data", data == null ? new LinkedHashMap<>() : data);
    }

    private Out member(Req r, String method) {
        Map<String, Object> cfg = data("members");
        String business = r.p("business_id");
        boolean needsBusiness = !method.equals("member/validate");
        if (needsBusiness && !business.isEmpty() && !business.equals(rid)) return json(r, memberAnswer(601, "Unknown business", null));
        if (needsBusiness && business.isEmpty() && !method.equals("member/extend_token")) {
            return json(r, memberAnswer(400, "business_id is required", null));
        }
        switch (method) {
            case "business/get_registration_fields":
                return json(r, memberAnswer(200, "OK", obj("fields", fieldsWithValues(null), "putti_tnc", str(cfg.get("putti_tnc")))));
            case "member/check": {
                String email = r.p("member_email").trim().toLowerCase(Locale.ROOT);
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return json(r, memberAnswer(400, "Please enter a valid email address", null));
                Map<String, Object> m = members.get(email);
                return json(r, memberAnswer(200, "OK", obj("member_exists", m != null, "member_name", m == null ? "" : str(field(m, "member_name")),
                        "member_surname", m == null ? "" : str(field(m, "member_surname")),
                        "subscribed_to_business", m != null && Boolean.TRUE.equals(m.get("subscribed")))));
            }
            case "member/validate": {
                Map<String, Object> m = members.get(r.p("member_email").trim().toLowerCase(Locale.ROOT));
                if (m == null) return json(r, memberAnswer(603, "No member with this email address", null));
                if (!str(m.get("member_password")).equals(r.p("member_password"))) return json(r, memberAnswer(602, "Wrong password", null));
                return json(r, memberAnswer(200, "OK", obj("member_id", str(m.get("member_id")))));
            }
            case "member/login": {
                Map<String, Object> m = members.get(r.p("member_email").trim().toLowerCase(Locale.ROOT));
                if (m == null) return json(r, memberAnswer(603, "No member with this email address", null));
                if (!str(m.get("member_password")).equals(r.p("member_password"))) return json(r, memberAnswer(602, "Wrong password", null));
                if (!Boolean.TRUE.equals(m.get("subscribed"))) return json(r, memberAnswer(606, "Not a member of this business yet", null));
                return json(r, memberAnswer(200, "Logged in", loginData(m)));
            }
            case "member/register": {
                Map<String, String> in = memberData(r.p("data"));
                String email = in.getOrDefault("member_email", "").trim().toLowerCase(Locale.ROOT);
                String missing = missingField(in, true);
                if (missing != null) return json(r, memberAnswer(605, missing + " is required", null));
                if (members.containsKey(email)) return json(r, memberAnswer(604, "This email address is already registered", null));
                Map<String, Object> m = obj("member_id", "M" + (++sequence), "member_email", email,
                        "member_password", in.get("member_password"), "subscribed", true, "fields", new LinkedHashMap<>());
                applyFields(m, in);
                members.put(email, m);
                return json(r, memberAnswer(200, "Registered", loginData(m)));
            }
            case "member/finalise_subscription": {
                Map<String, Object> m = memberById(r.p("member_id"));
                if (m == null) return json(r, memberAnswer(603, "Member not found", null));
                Map<String, String> in = memberData(r.p("data"));
                String missing = missingField(in, false);
                if (missing != null) return json(r, memberAnswer(605, missing + " is required", null));
                applyFields(m, in);
                m.put("subscribed", true);
                return json(r, memberAnswer(200, "Subscribed", loginData(m)));
            }
            case "member/profile":
            case "member/update":
            case "member/extend_token": {
                Map<String, Object> tok = memberTokens.get(r.p("member_token"));
                if (tok == null || !str(tok.get("member_id")).equals(r.p("member_id"))) return json(r, memberAnswer(607, "Invalid member token", null));
                if (((Number) tok.get("expires")).longValue() <= System.currentTimeMillis() / 1000) {
                    return json(r, memberAnswer(608, "Member token expired", null));
                }
                Map<String, Object> m = memberById(r.p("member_id"));
                if (m == null) return json(r, memberAnswer(603, "Member not found", null));
                if (method.equals("member/extend_token")) {
                    long exp = System.currentTimeMillis() / 1000 + memberTokenLifetime;
                    tok.put("expires", exp);
                    return json(r, memberAnswer(200, "Token extended", obj("member_id", str(m.get("member_id")),
                            "member_token", r.p("member_token"), "member_token_expires", String.valueOf(exp))));
                }
                if (method.equals("member/update")) {
                    Map<String, String> in = memberData(r.p("data"));
                    String email = in.getOrDefault("member_email", "").trim().toLowerCase(Locale.ROOT);
                    if (!email.isEmpty() && !email.equals(str(m.get("member_email")))) {
                        if (members.containsKey(email)) return json(r, memberAnswer(604, "This email address is already registered", null));
                        members.remove(str(m.get("member_email")));
                        m.put("member_email", email);
                        members.put(email, m);
                    }
                    applyFields(m, in);
                }
                return json(r, memberAnswer(200, "OK", obj("profile", fieldsWithValues(m))));
            }
            case "member/forgot_password": {
                Map<String, Object> m = members.get(r.p("member_email").trim().toLowerCase(Locale.ROOT));
                if (m == null) return json(r, memberAnswer(603, "No member with this email address", null));
                m.put("password_reset_requested", now());
                return json(r, memberAnswer(200, "A password reset email has been sent to " + str(m.get("member_email")), null));
            }
            default:
                return json(r, memberAnswer(404, "Unknown method " + method, null));
        }
    }

    private Map<String, Object> loginData(Map<String, Object> m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long exp = System.currentTimeMillis() / 1000 + memberTokenLifetime;
        memberTokens.put(token, obj("member_id", str(m.get("member_id")), "expires", exp));
        return obj("member_id", str(m.get("member_id")), "member_token", token, "member_token_expires", String.valueOf(exp),
                "member_email", str(m.get("member_email")), "member_name", str(field(m, "member_name")),
                "member_surname", str(field(m, "member_surname")));
    }

    private Map<String, Object> memberById(String id) {
        for (Map<String, Object> m : members.values()) if (str(m.get("member_id")).equals(id)) return m;
        return null;
    }

    private static Object field(Map<String, Object> m, String key) {
        return map(m.get("fields")).get(key);
    }

    /** The registration fields of members.json, with the member's values when a member is given. */
    private List<Object> fieldsWithValues(Map<String, Object> m) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : maps(data("members").get("fields"))) {
            String key = str(f.get("key"));
            if (m != null && key.equals("member_password")) continue;
            String v = m == null ? "" : key.equals("member_email") ? str(m.get("member_email")) : str(field(m, key));
            f.put("value", v);
            out.add(f);
        }
        return out;
    }

    private String missingField(Map<String, String> in, boolean newMember) {
        for (Map<String, Object> f : maps(data("members").get("fields"))) {
            String key = str(f.get("key"));
            if (!newMember && (key.equals("member_email") || key.equals("member_password"))) continue;
            if (Boolean.TRUE.equals(f.get("required")) && in.getOrDefault(key, "").trim().isEmpty()) return str(f.get("label"));
        }
        return null;
    }

    private static void applyFields(Map<String, Object> m, Map<String, String> in) {
        Map<String, Object> fields = map(m.get("fields"));
        for (Map.Entry<String, String> e : in.entrySet()) {
            if (e.getKey().equals("member_email")) continue;
            if (e.getKey().equals("member_password")) {
                if (!e.getValue().isEmpty()) m.put("member_password", e.getValue());
                continue;
            }
            fields.put(e.getKey(), e.getValue());
        }
        m.put("fields", fields);
    }

    /** The "data" parameter: a JSON object, a JSON array of {key|name, value}, or form text. */
    private static Map<String, String> memberData(String d) {
        Map<String, String> out = new LinkedHashMap<>();
        Object j = Json.tryParse(d);
        if (j instanceof Map) {
            for (Map.Entry<String, Object> e : map(j).entrySet()) {
                Object v = e.getValue() instanceof Map ? map(e.getValue()).get("value") : e.getValue();
                out.put(e.getKey(), str(v));
            }
        } else if (j instanceof List) {
            for (Map<String, Object> f : maps(j)) {
                String k = "";
                for (String kk : new String[]{"key", "name", "field_name", "field", "id"}) if (k.isEmpty()) k = str(f.get(kk));
                if (!k.isEmpty()) out.put(k, str(f.get("value")));
            }
        } else {
            formDecode(d, out);
        }
        for (String[] alias : new String[][]{{"email", "member_email"}, {"password", "member_password"},
                {"first_name", "member_name"}, {"last_name", "member_surname"}}) {
            if (out.containsKey(alias[0]) && !out.containsKey(alias[1])) out.put(alias[1], out.remove(alias[0]));
        }
        return out;
    }

    // ================================================================ helpers

    /** A data file (stubs/data/NAME.json), freshly read; null when absent. */
    private Map<String, Object> data(String name) {
        String override = dataOverrides.get(name);
        if (override != null) return map(Json.parse(override));
        File f = new File(dataDir, name + ".json");
        if (!f.isFile()) return null;
        try {
            return map(Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The data of a tab: NAME_NO.json for tab index NO, else NAME.json. */
    private Map<String, Object> tabData(String name, String no) {
        Map<String, Object> d = no.isEmpty() ? null : data(name + "_" + no.trim());
        return d != null ? d : data(name);
    }

    /** One list from all the data files of a tab type (NAME.json and NAME_*.json). */
    private List<Map<String, Object>> allOf(String name, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        File[] fs = dataDir.listFiles();
        if (fs == null) return out;
        for (File f : fs) {
            String n = f.getName();
            if (n.equals(name + ".json") || n.startsWith(name + "_") && n.endsWith(".json")) {
                out.addAll(maps(data(n.substring(0, n.length() - 5)).get(key)));
            }
        }
        return out;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> listOf(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object x : list(o)) if (x instanceof Map) out.add(map(x));
        return out;
    }

    private static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    private static int num(Object o, int def) {
        try {
            return (int) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String utc(String pattern, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static long parseUtc(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String now() {
        return utc("yyyy-MM-dd HH:mm:ss", new Date());
    }

    private static String today() {
        return utc("yyyy-MM-dd", new Date());
    }

    /** The time format the coupon and stamp screens parse: "EEE, dd MMM yyyy HH:mm:ss Z". */
    private static String serverTime() {
        return utc("EEE, dd MMM yyyy HH:mm:ss Z", new Date());
    }
}
