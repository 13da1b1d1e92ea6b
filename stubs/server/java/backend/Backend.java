/*
 * Backend stand-in (not the real service) for tests and local runs. It binds 127.0.0.1 only:
 *   8860  POST /ProtoSvr/<transID>: a RequestReq in, a RequestRes out (type 1 + token + the expected message,
 *         or type 2 + ExceptionRes: 10008 not logged in, 10009 business error, 10010 coins short, 10011 paint short).
 *   81    images (uploaded head pictures, else a plain generated PNG) and the HTML pages named in the catalogue.
 *   82    /cbs_version_android.xml (versions oldest first) and the apk files it names.
 *   443   https, as api.map.baidu.com (certificate and trust store: stubs/baidu-api.p12, password changeit):
 *         GET /geocoder/v2/?callback=f&location=lat,lng answers f({...}) with the catalogue's stores near that point.
 * Catalogue data comes from stubs/server/catalog.txt (format described at its top); members, SMS codes, tokens,
 * cars, addresses, cards, orders, appointments, messages, feedback and recharges live in memory.
 * There is no SMS gateway: each code is printed. There is no payment gateway: a recharge stays unpaid until
 * confirmPaid(no) is called (by a test). HTTP is a small loop of its own because com.sun.net.httpserver sends
 * header names as "Set-cookie", and the app only takes a header named exactly "Set-Cookie".
 */
package backend;

import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestProtos.RequestReq;
import com.allelor.sdk.net.request.RequestProtos.RequestRes;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.jalneto.cbs.config.ExceptionType;
import com.jalneto.cbs.proto.AddrProtos.*;
import com.jalneto.cbs.proto.BizProtos.*;
import com.jalneto.cbs.proto.BrandProtos.*;
import com.jalneto.cbs.proto.CarModelProtos.*;
import com.jalneto.cbs.proto.CardProtos.*;
import com.jalneto.cbs.proto.ContentProtos.*;
import com.jalneto.cbs.proto.MemberProtos.*;
import com.jalneto.cbs.proto.OrderProtos.*;
import com.jalneto.cbs.proto.StoreProtos.*;
import com.jalneto.cbs.proto.SysSetProtos.*;
import com.jalneto.cbs.proto.TransProtos.TransID;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

/**
 * All state is static and shared by every connection: proto holds the class lock while a call
 * runs, and web, apk, geocoder and every test hook are static synchronized. So one request or hook
 * at a time reads or changes members, orders and the rest, and me and token belong to whichever
 * call holds the lock.
 */
public class Backend {
    public static final int PORT = 8860, WEB_PORT = 81, APK_PORT = 82, GEO_PORT = 443;
    /**
     * Page size of every paged list: page(l, begin) returns at most 4 items starting at index
     * begin, so begin 0 gives items 0 to 3 and begin 4 gives items 4 to 7.
     */
    static final int PAGE = 4;
    /**
     * Minute-precision text used for order, message, feedback and appointment times.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * One generator for session ids, tokens, SMS codes, service codes and nonces.
     */
    static final SecureRandom RND = new SecureRandom();

    /**
     * Becomes the ExceptionRes of a type 2 answer in proto: id is its id (10008 for an expired
     * session, ExceptionType values otherwise) and the message its msg. Any other exception out of
     * a handler reaches handle and becomes an HTTP 500 instead.
     */
    static class Fail extends RuntimeException {
        final int id;
        Fail(int id, String msg) { super(msg); this.id = id; }
    }

    /**
     * coins is the coin balance, paint the paint credit and exp the coins spent so far; charge
     * turns every 800 exp into one paint. pwd and payPwd hold what the app sent, or the MD5 of the
     * catalogue's plain text; payPwd null means none is set. paintValid stays "" until paint is
     * first added, and lastShare is the ISO date of the last rewarded share.
     */
    static class Mem {
        int id, coins, paint, exp;
        String mobile, pwd, payPwd, name = "", invite, paintValid = "", channel = "", lastShare = "";
        long headTime;
    }

    /**
     * tpl is the catalogue cardtpl row: [2] group, which must equal the order type the card is
     * used for, [3] card type ("2" makes the service free), [4] money off, [5] name, [6] days
     * valid. used is set by paid and cleared by returnOrder.
     */
    static class Card {
        int id;
        String[] tpl;
        LocalDate until;
        boolean used;
    }

    /**
     * money is the whole amount due, surcharge and pickup fee included, while price keeps the
     * service's own price. paidCoins and paidPaint record what charge has already taken, so a
     * later charge takes only the rest and refund gives back exactly that.
     */
    static class Ord {
        int id, member, type, storeId, carId, period, cardId, state, money, paintCnt, addMoney, price, paidCoins, paidPaint;
        boolean takeCar;
        String num, code = "", item, shopTime = "", takeTime = "", area = "", getAddr = "", giveAddr = "", paintDesc = "", created;
    }

    /**
     * amount is yuan as text with two decimals; coins is used when payType is 1, pack when it is
     * 2. paid turns true once, in confirmPaid.
     */
    static class Rc {
        String no, amount;
        int member, payType, coins, pack, channel;
        boolean paid;
    }

    /**
     * Catalogue rows keyed by their first field; each row keeps that kind at index 0, so field 1
     * is the id that row() matches.
     */
    static Map<String, List<String[]>> cat;
    static String host;
    /**
     * Sent as every ad's update time, so it only changes when reset reloads the catalogue.
     */
    static long loaded;
    /**
     * One counter for every id handed out (members, cars, cards, addresses, messages, orders,
     * service codes aside, recharge numbers); reset sets it to 1000, so the first id is 1001.
     */
    static int seq;
    static Map<String, Mem> members;
    /**
     * Session token to member; signIn adds a token without removing older ones, so one member may
     * hold several valid tokens.
     */
    static Map<String, Mem> tokens;
    /**
     * Key "mobile/type" to {code, time sent in milliseconds}; a new code for the same key replaces
     * the old one.
     */
    static Map<String, String[]> sms;
    /**
     * Last code per mobile whatever its type, read only by lastSmsCode.
     */
    static Map<String, String> lastCode;
    /**
     * cars, addrs, cards, appoints and msgs are per-member lists keyed by member id, made on first
     * use by list(); appoints also uses key 0 for requests that match no member.
     */
    static Map<Integer, List<CarModelBuf>> cars;
    static Map<Integer, List<AddrBuf>> addrs;
    static Map<Integer, List<Card>> cards;
    static Map<Integer, List<AppointBuf>> appoints;
    static Map<Integer, List<MsgBuf>> msgs;
    /**
     * Kept in creation order; orderList walks it backwards to list the newest first.
     */
    static List<Ord> orders;
    static Map<String, Rc> recharges;
    static List<String> feedback;
    /**
     * Redemption codes already converted, across all members, so each works once in total.
     */
    static Set<String> usedCodes;
    /**
     * Path to bytes served on WEB_PORT: uploaded head pictures and the PNGs web() generates and
     * keeps.
     */
    static Map<String, byte[]> files;
    static String lastRecharge;
    /**
     * Made here rather than in reset because reset clears it in place.
     */
    static Map<Integer, ByteString> sent = new HashMap<>();

    /**
     * Non-empty once start has bound its listeners.
     */
    static List<ServerSocket> sockets = new ArrayList<>();
    static ExecutorService pool;
    // per call, set under the class lock
    static Mem me;
    /**
     * Sent back in every type 1 answer: signIn replaces it with a fresh token, logout and signOut
     * of the calling member set it to "".
     */
    static String token;

    // ---------------------------------------------------------------- start and the test hooks

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on 127.0.0.1:" + PORT + ", :" + WEB_PORT + ", :" + APK_PORT);
        // The listener and pool threads are daemons, so main has to block here or the process
        // would end right after start.
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        // Once any socket is bound a second call returns at once, so tests can call start freely
        // and share one set of listeners.
        if (!sockets.isEmpty()) return;
        reset();
        // Daemon threads so open connections never keep the JVM alive.
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        listen(PORT, Backend::proto);
        listen(WEB_PORT, Backend::web);
        listen(APK_PORT, Backend::apk);
        listen(tls(), GEO_PORT, Backend::geocoder);
    }

    /** Reloads the catalogue and forgets every member, order, session and recharge. */
    public static synchronized void reset() throws IOException {
        cat = new HashMap<>();
        // The catalogue path comes from the backend.catalog property; blank lines and lines
        // starting with # are skipped.
        for (String l : Files.readAllLines(Paths.get(System.getProperty("backend.catalog", "stubs/server/catalog.txt")))) {
            if (l.isBlank() || l.startsWith("#")) continue;
            // The limit -1 keeps trailing empty fields, so "a|b|" gives three fields and a row
            // with empty last columns can still be indexed.
            String[] r = l.split("\\|", -1);
            cat.computeIfAbsent(r[0], k -> new ArrayList<>()).add(r);
        }
        // A missing host row gives "" through set(), which url() then prefixes to every path.
        host = set("host")[2];
        loaded = System.currentTimeMillis();
        seq = 1000;
        members = new HashMap<>(); tokens = new HashMap<>(); sms = new HashMap<>(); lastCode = new HashMap<>();
        cars = new HashMap<>(); addrs = new HashMap<>(); cards = new HashMap<>(); appoints = new HashMap<>(); msgs = new HashMap<>();
        orders = new ArrayList<>(); recharges = new HashMap<>(); feedback = new ArrayList<>(); usedCodes = new HashSet<>(); files = new HashMap<>();
        lastRecharge = null;
        sent.clear();
        // Member rows: [1] mobile, [2] plain password, stored as its MD5 as the app sends it, [3]
        // name, [4] pay password or empty for none, [5] coins, [6] paint. newMember takes ids from
        // seq, so these members get 1001, 1002 and so on in file order.
        for (String[] r : rows("member")) {
            Mem m = newMember(r[1], md5(r[2]));
            m.name = r[3];
            m.payPwd = r[4].isEmpty() ? null : md5(r[4]);
            m.coins = Integer.parseInt(r[5]);
            // Paint goes through grant rather than straight into the field so addPaint also sets
            // paintValid when the count is above zero.
            grant(m, "paint=" + r[6]);
        }
    }

    /** The last SMS code sent to this mobile, or null. */
    public static synchronized String lastSmsCode(String mobile) { return lastCode.get(mobile); }

    /** The number of the last recharge 90003 created, or null. */
    public static synchronized String lastRechargeNo() { return lastRecharge; }

    /** The payment channel reports the recharge paid: credits it once. False if unknown or already paid. */
    public static synchronized boolean confirmPaid(String no) {
        Rc rc = recharges.get(no);
        // A second confirmation of the same number returns false here and credits nothing.
        if (rc == null || rc.paid) return false;
        rc.paid = true;
        Mem m = byId(rc.member);
        // Coin recharges grant "coin=<coins>"; pack recharges grant the pack row's field 7, a spec
        // in grant's format. For 100 coins the message reads that 100巴适币 were got.
        String got = rc.payType == 1 ? grant(m, "coin=" + rc.coins) : grant(m, row("pack", rc.pack + "")[7]);
        message(m, "充值成功", "<p>充值单 " + rc.no + " 已支付 " + rc.amount + " 元，获得" + got + "。</p>");
        return true;
    }

    /** The operator sends the member a message (60003/60004), unread. */
    public static synchronized void sendMessage(String mobile, String title, String content) { message(members.get(mobile), title, content); }

    /** Every session token stops being valid (the app then meets 10008). */
    public static synchronized void expireSessions() { tokens.clear(); }

    /** The body of the last request the app sent with this trans ID, or null. */
    public static synchronized ByteString lastRequest(int transID) { return sent.get(transID); }

    /** A member as the app would see it, or null. */
    public static synchronized MemberBuf member(String mobile) {
        Mem m = members.get(mobile);
        return m == null ? null : buf(m);
    }

    /** The push channel the member's phone last reported (login, register or 40005), "" if none. */
    public static synchronized String channel(String mobile) { return members.get(mobile).channel; }

    /** The store's answer to a submitted paint order (state 0): a surcharge to pay (state 1), or none (state 2). */
    public static synchronized void storeQuote(int orderId, int addMoney, String desc) {
        // order() throws IllegalArgumentException for an unknown id, which reaches the test rather
        // than the app.
        Ord o = order(orderId);
        if (o.state != 0) throw new IllegalStateException("order " + orderId + " is in state " + o.state);
        o.addMoney = addMoney;
        o.paintDesc = desc;
        // Example: a paint order charged 300 coins gets addMoney 50, so money becomes 350 and the
        // order waits in state 1; payOrder then charges only the 50 still due, because paidCoins
        // is already 300.
        o.money += addMoney;
        // With no surcharge paid() runs at once, giving state 2, a service code and a message.
        if (addMoney > 0) o.state = 1;
        else paid(o);
    }

    /** The store has served a paid order (state 2 -> 3). */
    public static synchronized void storeFinish(int orderId) {
        // Finishing leaves the card used and the coins taken; returnOrder only accepts state 2, so
        // a finished order can no longer be returned.
        Ord o = order(orderId);
        if (o.state != 2) throw new IllegalStateException("order " + orderId + " is in state " + o.state);
        o.state = 3;
    }

    /** Adds a newer version to the version list (the last one added is the newest). */
    public static synchronized void publishVersion(int code, String name, boolean must, String content) {
        // Same shape as a catalogue version row {kind, code, name, must flag, content}; apk()
        // lists rows in list order, so the appended version comes last.
        cat.get("version").add(new String[] {"version", code + "", name, must ? "1" : "0", content});
    }

    // ---------------------------------------------------------------- HTTP

    interface Site { Object[] serve(String method, String path, Map<String, String> headers, byte[] body) throws Exception; }

    /**
     * The socket is unbound here; the overload below binds it.
     */
    static void listen(int port, Site site) throws IOException {
        listen(new ServerSocket(), port, site);
    }

    static void listen(ServerSocket ss, int port, Site site) throws IOException {
        // Set before bind so a restarted process can bind a port whose old connections are still
        // closing.
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port));
        sockets.add(ss);
        // Each port gets its own accept thread; accepted connections run on the shared pool.
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket c = ss.accept();
                    // Accept failures are ignored and the loop goes on until the socket is closed.
                    pool.execute(() -> handle(c, site));
                } catch (IOException | RejectedExecutionException e) { }
            }
        }, "backend-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** One request per connection; the site answers {status, content type, body, Set-Cookie value or null}. */
    static void handle(Socket s, Site site) {
        // The socket is closed after one response, which matches the Connection: close header
        // written below.
        try (Socket c = s) {
            // A client that stops sending makes a read throw after 30 seconds; the outer catch
            // then drops the connection and frees the pool thread.
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            // "POST /ProtoSvr/12 HTTP/1.1" splits into method, path and version; only the first
            // two are used.
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l = readLine(in); !l.isEmpty(); l = readLine(in)) {
                int i = l.indexOf(':');
                // Header names are lower-cased, so the lookups of "cookie" and "content-length"
                // match any casing; a repeated header keeps its last value.
                if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
            }
            // The body is exactly Content-Length bytes, or none when the header is absent; chunked
            // bodies are not decoded.
            byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
            Object[] r;
            try {
                r = site.serve(line[0], line[1], h, body);
            } catch (Exception e) {
                // Any exception from the site, including a bad Content-Length or request line, is
                // printed and answered with 500 and the exception text.
                e.printStackTrace();
                r = new Object[] {500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8), null};
            }
            byte[] b = (byte[]) r[2];
            // r[0] is an Integer, so equals(200) compares the boxed value; every other status gets
            // the reason text "Error".
            String head = "HTTP/1.1 " + r[0] + (r[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + r[1]
                    + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n"
                    + (r[3] == null ? "" : "Set-Cookie: " + r[3] + "\r\n") + "\r\n";
            OutputStream out = s.getOutputStream();
            // The head is ASCII text; ISO-8859-1 writes each character as one byte.
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            // A HEAD request gets the same head, Content-Length included, but no body.
            if (!"HEAD".equals(line[0])) out.write(b);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads up to the LF and drops every CR, so both CRLF and bare LF end a line.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            // End of stream before a line ends throws, which ends the connection in handle.
            if (c < 0) throw new EOFException();
            if (c != '\r') b.write(c);
        }
        // ISO-8859-1 maps each byte to one character, so no header byte is lost or rejected.
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * Byte form of "not found" in the platform's default charset, which is plain ASCII here.
     */
    static Object[] notFound() { return new Object[] {404, "text/plain", "not found".getBytes(), null}; }

    static Object[] proto(String method, String path, Map<String, String> h, byte[] body) throws Exception {
        // Anything but a POST under /ProtoSvr/ is 404.
        if (!"POST".equals(method) || !path.startsWith("/ProtoSvr/")) return notFound();
        String c = h.getOrDefault("cookie", "");
        // The JSESSIONID is reused when the Cookie header starts with it, else a random hex one is
        // made; it is only echoed back, since sessions are kept by token, not by cookie.
        String sid = c.startsWith("JSESSIONID=") ? c.substring(11).split(";")[0] : Long.toHexString(RND.nextLong());
        RequestReq req = RequestReq.parseFrom(body);
        RequestRes.Builder res = RequestRes.newBuilder();
        synchronized (Backend.class) {
            token = req.getToken();
            me = tokens.get(token);
            // An unknown or empty token makes the caller a guest, and the answer then carries ""
            // so the app drops the old token.
            if (me == null) token = "";
            try {
                // substring(10) strips "/ProtoSvr/", so "/ProtoSvr/12" dispatches trans 12; a
                // non-numeric tail throws NumberFormatException, which is not a Fail and so
                // becomes a 500.
                Message m = call(Integer.parseInt(path.substring(10)), req.getBody());
                // The token is read after the call, so a login answers with its new token and a
                // logout with "".
                res.setType(1).setToken(token).setBody(m.toByteString());
            } catch (Fail f) {
                // Business errors still travel in an HTTP 200; only type 2 and the ExceptionRes
                // body mark them.
                res.setType(2).setBody(ExceptionRes.newBuilder().setId(f.id).setMsg(f.getMessage()).build().toByteString());
            }
        }
        // The cookie goes back on every answer, error or not.
        return new Object[] {200, "application/x-protobuf", res.build().toByteArray(), "JSESSIONID=" + sid + "; Path=/"};
    }

    static synchronized Object[] web(String method, String path, Map<String, String> h, byte[] body) throws Exception {
        // The query string is ignored for both pages and images.
        path = path.split("\\?")[0];
        // A page row has the path as its id, [2] the title and [3] the HTML body, wrapped by
        // html().
        String[] p = row("page", path);
        if (p != null) {
            return new Object[] {200, "text/html; charset=utf-8", html(p[2], p[3]).getBytes(StandardCharsets.UTF_8), null};
        }
        // Unknown .html paths are 404; every other unknown path is served as a generated image.
        if (path.endsWith(".html")) return notFound();
        // Uploaded head pictures are found here under "/head/<id>.png", the path buf() gives the
        // app.
        byte[] img = files.get(path);
        if (img == null) {
            int[] colours = {0x4a90d9, 0x50b848, 0xf5a623, 0xd0021b, 0x9b59b6, 0x1abc9c};
            // The colour comes from the path's hash, and floorMod keeps the index in 0 to 5 even
            // for a negative hash; the image is stored, so the same path always gets the same
            // bytes.
            files.put(path, img = png(160, 120, colours[Math.floorMod(path.hashCode(), colours.length)]));
        }
        return new Object[] {200, "image/png", img, null};
    }

    static synchronized Object[] apk(String method, String path, Map<String, String> h, byte[] body) throws Exception {
        // Versions appear in row order, oldest first, with attr() escaping the name and content
        // for the XML attributes.
        if (path.equals("/cbs_version_android.xml")) {
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<versions>\n");
            for (String[] v : rows("version")) {
                x.append("<v vCode=\"").append(v[1]).append("\" vName=\"").append(attr(v[2])).append("\" url=\"")
                        .append(apkUrl(v[1])).append("\" isMust=\"").append(v[3]).append("\" content=\"").append(attr(v[4])).append("\"/>\n");
            }
            return new Object[] {200, "text/xml; charset=utf-8", x.append("</versions>\n").toString().getBytes(StandardCharsets.UTF_8), null};
        }
        // Any path that one version's download address ends with, such as "/cbs_12.apk", is
        // answered.
        for (String[] v : rows("version")) {
            if (apkUrl(v[1]).endsWith(path)) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // The body is a zip archive with one README entry naming the version, not a
                // working package.
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    z.putNextEntry(new ZipEntry("README.txt"));
                    z.write(("Stand-in package for version " + v[2] + " (" + v[1] + ")\n").getBytes(StandardCharsets.UTF_8));
                }
                return new Object[] {200, "application/vnd.android.package-archive", b.toByteArray(), null};
            }
        }
        return notFound();
    }

    static ServerSocket tls() throws IOException {
        // The key store is read from a path relative to the working directory, so the process has
        // to start in the folder that holds stubs/.
        try (InputStream in = new FileInputStream("stubs/baidu-api.p12")) {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(in, "changeit".toCharArray());
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("PKIX");
            kmf.init(ks, "changeit".toCharArray());
            javax.net.ssl.SSLContext c = javax.net.ssl.SSLContext.getInstance("TLS");
            // No trust managers or random source are passed, so the defaults are used and only the
            // server side of TLS is set up.
            c.init(kmf.getKeyManagers(), null, null);
            return c.getServerSocketFactory().createServerSocket();
        } catch (java.security.GeneralSecurityException e) {
            // Wrapped so start() can keep throwing IOException only.
            throw new IOException(e);
        }
    }

    /** Reverse geocoding: the point itself, the stores within 3 km as the places nearby (nearest first),
     *  and the nearest one's address as the address ("" when none is near). */
    static synchronized Object[] geocoder(String method, String path, Map<String, String> h, byte[] body) throws Exception {
        // Only the reverse-geocoding path with a query string is served; everything else is 404.
        if (!path.startsWith("/geocoder/v2/?")) return notFound();
        Map<String, String> q = new HashMap<>();
        // Each value is URL-decoded, so "location=30.66%2C104.07" reads as "30.66,104.07".
        for (String kv : path.substring(path.indexOf('?') + 1).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        // A missing or malformed location makes parseDouble or the index throw here, which handle
        // answers with 500.
        String[] ll = q.getOrDefault("location", "").split(",");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        List<String[]> near = new ArrayList<>();
        // Store rows hold latitude at [4] and longitude at [5]; stores farther than 3000 m are
        // left out.
        for (String[] s : rows("store")) if (metres(lat, lng, s) <= 3000) near.add(s);
        near.sort(Comparator.comparingDouble(s -> metres(lat, lng, s)));
        StringJoiner pois = new StringJoiner(",");
        for (String[] s : near) {
            // The point's x is the longitude and y the latitude; store coordinates are copied as
            // the catalogue text.
            pois.add("{\"name\":" + json(s[3]) + ",\"addr\":" + json(s[6]) + ",\"point\":{\"x\":" + s[5] + ",\"y\":" + s[4] + "}}");
        }
        String r = "{\"status\":0,\"result\":{\"location\":{\"lng\":" + lng + ",\"lat\":" + lat + "},\"formatted_address\":"
                + json(near.isEmpty() ? "" : near.get(0)[6]) + ",\"pois\":[" + pois + "]}}";
        String cb = q.getOrDefault("callback", "");
        // With callback=f the body is "f({...})"; with no callback it is the bare JSON.
        return new Object[] {200, "text/javascript; charset=utf-8", (cb.isEmpty() ? r : cb + "(" + r + ")").getBytes(StandardCharsets.UTF_8), null};
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
     * not doubled again.
     */
    static String json(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    /**
     * Written into the version list; apk() matches request paths against its "/cbs_<code>.apk"
     * tail.
     */
    static String apkUrl(String code) { return "http://www.app.example:" + APK_PORT + "/cbs_" + code + ".apk"; }

    // ---------------------------------------------------------------- dispatch

    static Message call(int trans, ByteString b) throws Exception {
        // Stored before parsing, so lastRequest shows the body even when the handler fails.
        sent.put(trans, b);
        switch (trans) {
            case TransID.AD_LOAD_VALUE: return ads(LoadAdReq.parseFrom(b));
            case TransID.ACTIVITY_LIST_VALUE: return activities();
            case TransID.ISSURE_INFO_VALUE: return insureInfo();
            case TransID.ACTIVITY_NEW_VALUE: return NewActivityRes.newBuilder().setUrl(url(set("new_activity")[2])).build();
            case TransID.BRAND_LIST_VALUE: return brands(GetBrandListReq.parseFrom(b));
            case TransID.MODEL_LIST_VALUE: return models(GetModelListReq.parseFrom(b));
            case TransID.CAR_MODEL_LIST_VALUE: return carList();
            case TransID.CAR_MODEL_UPDATE_VALUE: return carUpdate(UpdateCarModelReq.parseFrom(b));
            case TransID.CAR_MODEL_DEL_VALUE: return carDelete(DeleteCarModelReq.parseFrom(b));
            case TransID.CAR_MODEL_DEFAULT_VALUE: return carDefault(DefaultCarModelReq.parseFrom(b));
            case TransID.MEMBER_LOGIN_VALUE: return login(LoginReq.parseFrom(b));
            case TransID.MEMBER_CODELOGIN_VALUE: return codeLogin(CodeLoginReq.parseFrom(b));
            case TransID.MEMBER_REG_VALUE: return register(RegReq.parseFrom(b));
            case TransID.MEMBER_GETCODE_VALUE: return sendCode(GetCodeReq.parseFrom(b));
            case TransID.MEMBER_FINDPWD_VALUE: return findPwd(FindPwdReq.parseFrom(b));
            case TransID.MEMBER_UPDATECHANNEL_VALUE:
                // Needs a session; a guest gets 10008.
                login().channel = UpdateChannelReq.parseFrom(b).getChannelId();
                return UpdateChannelRes.getDefaultInstance();
            case TransID.MEMBER_LOGOUT_VALUE:
                // Only the caller's token is dropped; any other token of the same member stays
                // valid.
                tokens.remove(token);
                token = "";
                return LogoutRes.getDefaultInstance();
            case TransID.MEMBER_UPDATEINFO_VALUE: return updateInfo(UpdateInfoReq.parseFrom(b));
            case TransID.MEMBER_CARD_LIST_VALUE: return myCards(GetMyCardReq.parseFrom(b));
            case TransID.MEMBER_APPOINT_LIST_VALUE: return GetMyAppointRes.newBuilder().addAllAppoints(list(appoints, login().id)).build();
            // A guest gets 0 unread messages instead of 10008.
            case TransID.MEMBER_MSG_CNT_VALUE: return GetMyMsgRes.newBuilder().setMsgCnt(me == null ? 0
                    : (int) list(msgs, me.id).stream().filter(m -> m.getReadState() == 0).count()).build();
            case TransID.MEMBER_SHARE_VALUE: return share(ShareReq.parseFrom(b));
            case TransID.STORE_LIST_VALUE: return stores(GetStoreListReq.parseFrom(b));
            case TransID.STORE_INFO_VALUE: return storeInfo(GetStoreInfoReq.parseFrom(b));
            case TransID.STORE_PIC_INFO_VALUE: return storePics(GetStorePicReq.parseFrom(b));
            case TransID.SYS_FEEDBACK_VALUE: return feedback(FeedBackReq.parseFrom(b));
            case TransID.SYS_MSG_LIST_VALUE: return msgList(GetMsgListReq.parseFrom(b));
            case TransID.SYS_MSG_INFO_VALUE: return msgInfo(GetMsgInfoReq.parseFrom(b));
            case TransID.SYS_URL_INFO_VALUE: return urls();
            case TransID.AREA_LIST_VALUE: return areas(GetAreaReq.parseFrom(b));
            case TransID.ADDR_LIST_VALUE: return GetAddrListRes.newBuilder().addAllAddrs(list(addrs, login().id)).build();
            case TransID.ADDR_UPDATE_VALUE: return addrUpdate(UpdateAddrlReq.parseFrom(b));
            case TransID.ADDR_DELETE_VALUE: return addrDelete(DeleteAddrReq.parseFrom(b));
            case TransID.ORDER_GET_PAINT_PRICE_VALUE: return paintPrice(GetPaintPriceReq.parseFrom(b));
            case TransID.ORDER_ADD_VALUE: return addOrder(AddOrderReq.parseFrom(b));
            case TransID.ORDER_PAY_VALUE: return payOrder(PayOrderReq.parseFrom(b));
            case TransID.ORDER_CANCEL_VALUE: return cancelOrder(CancelOrderReq.parseFrom(b));
            case TransID.ORDER_RETURN_VALUE: return returnOrder(ReturnOrderReq.parseFrom(b));
            case TransID.ORDER_LIST_VALUE: return orderList(GetOrderListReq.parseFrom(b));
            case TransID.ORDER_DETAIL_VALUE: return orderDetail(mine(OrderDetailReq.parseFrom(b).getOrderID()));
            case TransID.ORDER_PAINT_SUBMIT_VALUE: return paintSubmit(PaintSubmitReq.parseFrom(b));
            case TransID.PACK_BATCH_LIST_VALUE: return packs(GetPackBatchListReq.parseFrom(b));
            case TransID.PACK_BATCH_INFO_VALUE: return GetPackBatchInfoRes.newBuilder().setDesc(pack(GetPackBatchInfoReq.parseFrom(b).getBatchId())[8]).build();
            case TransID.PACK_CONVERT_VALUE: return convert(ConvertReq.parseFrom(b));
            case TransID.COIN_PAY_VALUE: return coinPay(CoinPayReq.parseFrom(b));
            case TransID.COIN_PROPERTY_VALUE: return property();
            case TransID.BIZ_RENT_CAR_LIST_VALUE: return rentCars(GetRentCarListReq.parseFrom(b));
            case TransID.BIZ_ADD_CAR_RENT_APPLY_VALUE: return rentApply(AddCarRentReq.parseFrom(b));
            case TransID.BIZ_ROUTE_LIST_VALUE: return routes(GetRouteListReq.parseFrom(b));
            case TransID.BIZ_ROUTE_INFO_VALUE: return GetRouteInfoRes.newBuilder().setContent(route(GetRouteInfoReq.parseFrom(b).getRouteId())[7]).build();
            case TransID.BIZ_ADD_DRIVE_APPLY_VALUE: return driveApply(AddDriveApplyReq.parseFrom(b));
            case TransID.BIZ_ADD_INSURE_VALUE: return insureApply(AddInsureReq.parseFrom(b));
            // Unknown trans IDs are business errors, not HTTP errors.
            default: throw fail("不支持的请求：" + trans);
        }
    }

    /**
     * Shorthand for the business error type that most handlers throw.
     */
    static Fail fail(String msg) { return new Fail(ExceptionType.BIZ_VALUE, msg); }

    static Mem login() {
        // The one place a missing session becomes 10008; every handler that needs a member goes
        // through here.
        if (me == null) throw new Fail(10008, "登录已过期，请重新登录");
        return me;
    }

    // ---------------------------------------------------------------- content, brands, cars

    static LoadAdRes ads(LoadAdReq q) {
        // Ad rows: [1] place id, compared as text, [2] picture, [3] view type, [4] link.
        LoadAdRes.Builder b = LoadAdRes.newBuilder();
        for (String[] r : rows("ad")) {
            if (r[1].equals(q.getPlaceId() + "")) {
                b.addAds(AdBuf.newBuilder().setPicUrl(url(r[2])).setUpdateTime(loaded).setViewType(Integer.parseInt(r[3])).setUrl(url(r[4])));
            }
        }
        return b.build();
    }

    static GetActivityListRes activities() {
        GetActivityListRes.Builder b = GetActivityListRes.newBuilder();
        for (String[] r : rows("activity")) b.addActivitys(ActivityBuf.newBuilder().setTitle(r[1]).setPicUrl(url(r[2])).setDetailUrl(url(r[3])));
        return b.build();
    }

    static GetInsureInfoRes insureInfo() {
        String[] r = rows("insure").get(0);
        GetInsureInfoRes.Builder b = GetInsureInfoRes.newBuilder().setUrl(url(r[1])).setLinkUrl(url(r[2])).setLinkName(r[3]);
        for (String[] c : rows("insurer")) b.addCompanys(InsureCompanyBuf.newBuilder().setCompanyId(Integer.parseInt(c[1])).setCompanyName(c[2]));
        return b.build();
    }

    static GetBrandListRes brands(GetBrandListReq q) {
        // Level 1 asks for top brands, whose parent field is "0"; any other level lists the
        // children of pId.
        String parent = q.getLevel() == 1 ? "0" : q.getPId() + "";
        GetBrandListRes.Builder b = GetBrandListRes.newBuilder();
        for (String[] r : rows("brand")) {
            // Brand rows: [1] id, [2] parent id, [3] index letter, [4] name, [5] picture.
            if (r[2].equals(parent)) {
                b.addBrands(BrandBuf.newBuilder().setBrandId(Integer.parseInt(r[1])).setLetter(r[3]).setBrandName(r[4]).setBrandPic(url(r[5])));
            }
        }
        return b.build();
    }

    static GetModelListRes models(GetModelListReq q) {
        GetModelListRes.Builder b = GetModelListRes.newBuilder();
        for (String[] r : rows("model")) {
            // Model rows: [1] id, [2] the series it belongs to, [3] name, [4] guide price.
            if (r[2].equals(q.getBrandId() + "")) {
                b.addModels(ModelBuf.newBuilder().setModelId(Integer.parseInt(r[1])).setModelName(r[3]).setGuideMoney(r[4]));
            }
        }
        return b.build();
    }

    static GetCarModelListRes carList() {
        return GetCarModelListRes.newBuilder().addAllCarModels(list(cars, login().id)).build();
    }

    static UpdateCarModelRes carUpdate(UpdateCarModelReq q) {
        // The list is the stored one, so the add or set below changes the member's cars directly.
        List<CarModelBuf> mine = list(cars, login().id);
        CarModelBuf in = q.getModelInfo();
        String num = plate(in.getCarNum());
        String[] series = row("brand", in.getBrandId() + ""), brand = row("brand", in.getPBrandId() + ""), model = row("model", in.getModelId() + "");
        // The chain must hold: the series' parent is the brand and the model's parent is the
        // series; for example brand 1, series 10 under 1 and model 100 under 10 passes, while a
        // model of another series fails.
        if (series == null || brand == null || model == null || !series[2].equals(brand[1]) || !model[2].equals(series[1])) {
            throw fail("请设置品牌及车型");
        }
        if (in.getMileage() < 0) throw fail("请输入正确的行驶里程");
        // Finds the car being edited and rejects a plate used by any other of the member's cars;
        // an edited car may keep its own plate.
        int at = -1;
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i).getCarModelId() == in.getCarModelId()) at = i;
            else if (mine.get(i).getCarNum().equals(num)) throw fail("该车牌号已添加");
        }
        // Id 0 or below means a new car; a positive id must already be one of this member's cars.
        if (in.getCarModelId() > 0 && at < 0) throw fail("车辆不存在");
        // A new car takes the next seq id; idPath lists brand, series and model ids.
        CarModelBuf car = CarModelBuf.newBuilder().setCarModelId(at < 0 ? ++seq : in.getCarModelId()).setCarNum(num)
                .setMileage(in.getMileage()).setBrandId(in.getBrandId()).setPBrandId(in.getPBrandId()).setModelId(in.getModelId())
                .setBrandPic(url(brand[5])).setBrandName(series[4]).setPBrandName(brand[4]).setModelName(model[3])
                .setGuideMoney(model[4]).setIdPath(brand[1] + "/" + series[1] + "/" + model[1])
                .setIsDefault(at < 0 ? (mine.isEmpty() ? 1 : 0) : mine.get(at).getIsDefault()).build();
        // A new car becomes the default only when the member had none; an edited car keeps its
        // flag.
        if (at < 0) mine.add(car);
        else mine.set(at, car);
        return UpdateCarModelRes.newBuilder().setIsSuc(1).build();
    }

    static DeleteCarModelRes carDelete(DeleteCarModelReq q) {
        List<CarModelBuf> mine = list(cars, login().id);
        // myCar fails before anything is removed when the id is not the member's.
        CarModelBuf car = myCar(q.getCarModelId());
        mine.remove(car);
        // When the default car goes, the first remaining car becomes the default, so a member with
        // cars always has one.
        if (car.getIsDefault() == 1 && !mine.isEmpty()) mine.set(0, mine.get(0).toBuilder().setIsDefault(1).build());
        return DeleteCarModelRes.newBuilder().setIsSuc(1).build();
    }

    static DefaultCarModelRes carDefault(DefaultCarModelReq q) {
        List<CarModelBuf> mine = list(cars, login().id);
        myCar(q.getCarModelId());
        // Rebuilds every car, since stored messages cannot change, leaving exactly one default.
        mine.replaceAll(c -> c.toBuilder().setIsDefault(c.getCarModelId() == q.getCarModelId() ? 1 : 0).build());
        return DefaultCarModelRes.newBuilder().setIsSuc(1).build();
    }

    /**
     * Scans only the calling member's cars, so another member's car id fails like an unknown one.
     */
    static CarModelBuf myCar(int id) {
        for (CarModelBuf c : list(cars, login().id)) if (c.getCarModelId() == id) return c;
        throw fail("车辆不存在");
    }

    static String plate(String s) {
        // Trimmed and upper-cased before the check, so "川a12345 " is stored as "川A12345".
        String p = s.trim().toUpperCase(Locale.ROOT);
        // One CJK character, one letter, then five or six letters or digits.
        if (!p.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) throw fail("车牌号格式不正确");
        return p;
    }

    // ---------------------------------------------------------------- members

    static Mem newMember(String mobile, String md5Pwd) {
        // newMember puts the member into members, replacing any entry for the mobile; register
        // checks for one first.
        Mem m = new Mem();
        m.id = ++seq;
        m.mobile = mobile;
        m.pwd = md5Pwd;
        // The invite code is derived from the id, for example CB1001.
        m.invite = "CB" + m.id;
        members.put(mobile, m);
        return m;
    }

    static MemberBuf buf(Mem m) {
        // The head picture URL is fixed per member, and headTime changes on each upload so the app
        // can tell a new picture. Card balance counts usable cards only, and paint value is exp.
        return MemberBuf.newBuilder().setMemberId(m.id).setMobileNum(m.mobile).setTrueName(m.name)
                .setHeadPic(host + "/head/" + m.id + ".png").setUpdateTime(m.headTime).setHasPayPwd(m.payPwd != null)
                .setInviteCode(m.invite).setPaintValue(m.exp).setScoreBalance(m.coins).setCardBalance(usable(m).size())
                .setPaintBalance(m.paint).setPaintValidTime(m.paintValid).build();
    }

    static MemberBuf signIn(Mem m, String channel) {
        // Two random longs as hex; toHexString drops leading zeros, so the length varies up to 32
        // characters.
        token = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
        // me is set too, so later steps of the same call act for the member who just signed in.
        tokens.put(token, me = m);
        // An empty channel keeps the one the member reported before.
        if (!channel.isEmpty()) m.channel = channel;
        return buf(m);
    }

    static void signOut(Mem m) {
        // Removes every token of the member, the caller's included.
        tokens.values().removeIf(x -> x == m);
        // When the caller is this member the answer carries "" so the app knows it is logged out.
        if (me == m) token = "";
    }

    static Mem registered(String mobile) {
        // Every path that needs an existing account checks here first.
        Mem m = members.get(mobile);
        if (m == null) throw fail("该手机号码未注册");
        return m;
    }

    static String mobile(String s) {
        // Eleven digits starting with 1; anything else, spaces included, fails.
        if (!s.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
        return s;
    }

    static LoginRes login(LoginReq q) {
        Mem m = registered(q.getMobileNum());
        // Compared ignoring case, so an upper-case hex digest matches a lower-case stored one.
        if (!m.pwd.equalsIgnoreCase(q.getPassword())) throw fail("密码错误");
        return LoginRes.newBuilder().setMemberInfo(signIn(m, q.getChannelId())).build();
    }

    static CodeLoginRes codeLogin(CodeLoginReq q) {
        // The mobile is checked before the code, so an unknown number leaves its code unused.
        Mem m = registered(q.getMobileNum());
        useCode(q.getMobileNum(), 2, q.getCode());
        return CodeLoginRes.newBuilder().setMemberInfo(signIn(m, q.getChannelId())).build();
    }

    static RegRes register(RegReq q) {
        // Checks run format, then duplicate, then password, then code, so a failure before useCode
        // leaves the SMS code usable.
        String mobile = mobile(q.getMobileNum());
        if (members.containsKey(mobile)) throw fail("该手机号码已注册");
        if (q.getPassword().isEmpty()) throw fail("请输入密码");
        useCode(mobile, 1, q.getCode());
        // The password is stored as the app sent it.
        Mem m = newMember(mobile, q.getPassword());
        // A missing reg_grant setting is "", which matches no grant kind and gives nothing.
        grant(m, set("reg_grant")[2]);
        message(m, set("welcome")[2], set("welcome")[3]);
        return RegRes.newBuilder().setMemberInfo(signIn(m, q.getChannelId())).build();
    }

    /** Types: 1 register, 2 log in, 3 reset the login password, 4 reset the pay password. */
    static GetCodeRes sendCode(GetCodeReq q) {
        // Type 1 needs an unregistered mobile, types 2 to 4 a registered one.
        String mobile = mobile(q.getMobileNum());
        if (q.getType() < 1 || q.getType() > 4) throw fail("验证码类型错误");
        if (q.getType() == 1 && members.containsKey(mobile)) throw fail("该手机号码已注册");
        if (q.getType() != 1) registered(mobile);
        // Six digits, zero-padded: 4821 becomes "004821".
        String code = String.format("%06d", RND.nextInt(1000000));
        // Replaces any earlier code of the same mobile and type, so only the newest one works.
        sms.put(mobile + "/" + q.getType(), new String[] {code, System.currentTimeMillis() + ""});
        lastCode.put(mobile, code);
        System.out.println("[SMS] " + mobile + " 验证码 " + code + " (type " + q.getType() + ")");
        return GetCodeRes.getDefaultInstance();
    }

    /** A code is good once, for its mobile and type, within 10 minutes. */
    static void useCode(String mobile, int type, String code) {
        String[] s = sms.get(mobile + "/" + type);
        // 600000 ms is ten minutes from sending; a wrong or late code leaves the entry in place.
        if (s == null || !s[0].equals(code) || System.currentTimeMillis() - Long.parseLong(s[1]) > 600000) {
            throw fail("验证码错误或已失效");
        }
        // Removed after success so the same code cannot be used twice.
        sms.remove(mobile + "/" + type);
    }

    static FindPwdRes findPwd(FindPwdReq q) {
        // Type 3 needs no session: mobile and code are enough.
        if (q.getMsgType() == 3) {
            Mem m = registered(q.getMobileNum());
            useCode(m.mobile, 3, q.getCode());
            m.pwd = q.getNewPwd();
            // Every session of that member ends, the caller's too if it is theirs.
            signOut(m);
        } else if (q.getMsgType() == 4) {
            // Type 4 needs a session whose mobile equals the one given.
            if (!login().mobile.equals(q.getMobileNum())) throw fail("手机号码与当前账户不一致");
            useCode(me.mobile, 4, q.getCode());
            me.payPwd = q.getNewPwd();
        } else {
            throw fail("验证码类型错误");
        }
        return FindPwdRes.getDefaultInstance();
    }

    /** Types: 1 head picture, 2 real name, 3 login password (logs out everywhere), 4 pay password. */
    static UpdateInfoRes updateInfo(UpdateInfoReq q) {
        Mem m = login();
        if (q.getUpdateType() == 1) {
            if (q.getHeadPic().isEmpty()) throw fail("请选择头像");
            // Stored under the path buf() gives as the head picture, so web() serves the upload
            // from then on.
            files.put("/head/" + m.id + ".png", q.getHeadPic().toByteArray());
            m.headTime = System.currentTimeMillis();
        } else if (q.getUpdateType() == 2) {
            String n = q.getTrueName().trim();
            // The trimmed name must be 1 to 20 characters.
            if (n.isEmpty() || n.length() > 20) throw fail("请输入正确的姓名");
            m.name = n;
        } else if (q.getUpdateType() == 3) {
            if (!m.pwd.equalsIgnoreCase(q.getOldLoginPwd())) throw fail("原密码错误");
            m.pwd = q.getNewLoginPwd();
            // The caller's own token goes as well, so the answer carries "" and the app must log
            // in again.
            signOut(m);
        } else if (q.getUpdateType() == 4) {
            // The old pay password is only checked when one is set, so the first one can be set
            // without it.
            if (m.payPwd != null && !m.payPwd.equalsIgnoreCase(q.getOldPayPwd())) throw fail("原支付密码错误");
            m.payPwd = q.getNewPayPwd();
        } else {
            throw fail("修改类型错误");
        }
        return UpdateInfoRes.newBuilder().setIsSuc(1).build();
    }

    static List<Card> usable(Mem m) {
        List<Card> l = new ArrayList<>();
        // A card stays usable through its last day, since until equal to today is not before
        // today.
        for (Card c : list(cards, m.id)) if (!c.used && !c.until.isBefore(LocalDate.now())) l.add(c);
        return l;
    }

    /** card_type 0 lists every group and the used or expired cards; 1-4 lists that group's usable cards only. */
    static GetMyCardRes myCards(GetMyCardReq q) {
        // login() runs first, so me is set for the loop below.
        List<Card> ok = usable(login());
        GetMyCardRes.Builder b = GetMyCardRes.newBuilder();
        for (Card c : list(cards, me.id)) {
            int group = Integer.parseInt(c.tpl[2]);
            // With a group asked for, only that group's usable cards pass; with 0 every card
            // passes, unusable ones going to the past list.
            if (q.getCardType() != 0 && (q.getCardType() != group || !ok.contains(c))) continue;
            CardBuf cb = CardBuf.newBuilder().setCardId(c.id).setCardName(c.tpl[5]).setMoney(Integer.parseInt(c.tpl[4]))
                    .setValidTime(c.until.toString()).setCardType(Integer.parseInt(c.tpl[3])).build();
            // Groups 1, 2 and 3 have their own lists and any other group goes with year
            // verification; a card of group 2 that has expired is listed as past.
            if (!ok.contains(c)) b.addPastCards(cb);
            else if (group == 1) b.addWashCards(cb);
            else if (group == 2) b.addMaintainCards(cb);
            else if (group == 3) b.addIssureCards(cb);
            else b.addYearVerifyCards(cb);
        }
        return b.build();
    }

    static ShareRes share(ShareReq q) {
        Mem m = login();
        String today = LocalDate.now().toString();
        // A second share on the same day answers an empty message and grants nothing.
        if (today.equals(m.lastShare)) return ShareRes.newBuilder().setMsg("").build();
        m.lastShare = today;
        return ShareRes.newBuilder().setMsg("分享成功，获得" + grant(m, set("share_grant")[2]) + "（每天一次）").build();
    }

    /** Applies coin=N, paint=N and card=<tpl>*N items; says what was given. */
    static String grant(Mem m, String spec) {
        List<String> got = new ArrayList<>();
        // A spec such as "coin=50;card=3*2" gives 50 coins and two cards of template 3; items of
        // any other kind are skipped.
        for (String g : spec.split(";")) {
            String[] kv = g.split("=");
            if (kv[0].equals("coin")) {
                m.coins += Integer.parseInt(kv[1]);
                got.add(kv[1] + "巴适币");
            } else if (kv[0].equals("paint")) {
                addPaint(m, Integer.parseInt(kv[1]));
                got.add("油漆宝" + kv[1] + "个");
            } else if (kv[0].equals("card")) {
                // "3*2" splits into template id 3 and count 2.
                String[] tn = kv[1].split("\\*");
                String[] tpl = row("cardtpl", tn[0]);
                for (int i = 0; i < Integer.parseInt(tn[1]); i++) {
                    Card c = new Card();
                    c.id = ++seq;
                    c.tpl = tpl;
                    // Each card runs from today for the template's number of days.
                    c.until = LocalDate.now().plusDays(Integer.parseInt(tpl[6]));
                    list(cards, m.id).add(c);
                }
                got.add(tpl[5] + tn[1] + "张");
            }
        }
        return String.join("、", got);
    }

    static void addPaint(Mem m, int n) {
        // Negative counts are subtracted here too, as charge does through its own field update.
        m.paint += n;
        // Only an addition moves the expiry, to a year from today; adding 0, as refund may, leaves
        // it.
        if (n > 0) m.paintValid = LocalDate.now().plusYears(1).toString();
    }

    static void message(Mem m, String title, String content) {
        // Inserted at the front, so lists are newest first and page 0 holds the latest messages.
        list(msgs, m.id).add(0, MsgBuf.newBuilder().setMsgId(++seq).setTitle(title).setContent(content)
                .setCreateTime(LocalDateTime.now().format(TIME)).setReadState(0).build());
    }

    // ---------------------------------------------------------------- stores

    /** Service type 4 (the home card) means car wash. The store type filters only maintenance and paint. */
    static GetStoreListRes stores(GetStoreListReq q) {
        // Type 4 is treated as type 1 both for the service filter and for the services shown.
        int type = q.getServiceType() == 4 ? 1 : q.getServiceType();
        // An unparsable or empty position falls back to these fixed coordinates.
        double lat = number(q.getLatitude(), 30.663463), lng = number(q.getLongitude(), 104.072227);
        List<String[]> found = new ArrayList<>();
        for (String[] s : rows("store")) {
            // Stores without a service of the type are skipped; type 0 keeps any store with
            // services at all.
            if (services(s[1], type).isEmpty()) continue;
            // The store-type filter is skipped for car wash and when the store type is 0.
            if (type != 1 && q.getStoreType() > 0 && !s[2].equals(q.getStoreType() + "")) continue;
            // The keyword matches the store name or its address.
            if (!q.getKeyWord().isEmpty() && !s[3].contains(q.getKeyWord()) && !s[6].contains(q.getKeyWord())) continue;
            found.add(s);
        }
        // Sorted by distance before paging, so page 0 holds the four nearest stores.
        found.sort(Comparator.comparingDouble(s -> metres(lat, lng, s)));
        GetStoreListRes.Builder b = GetStoreListRes.newBuilder();
        for (String[] s : page(found, q.getBegin())) {
            double d = metres(lat, lng, s);
            // 850.4 m shows as "850m" and 1234 m as "1.2km".
            b.addStores(store(s, type).setDistance(d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000)));
        }
        return b.build();
    }

    static GetStoreInfoRes storeInfo(GetStoreInfoReq q) {
        String[] s = storeRow(q.getStoreId());
        // Field 9 is the pickup fee that addOrder adds, field 10 its old price.
        return GetStoreInfoRes.newBuilder().setStore(store(s, q.getServiceType() == 4 ? 1 : q.getServiceType()))
                .setFreMoney(Integer.parseInt(s[9])).setOldFreMoney(Integer.parseInt(s[10])).build();
    }

    static GetStorePicRes storePics(GetStorePicReq q) {
        GetStorePicRes.Builder b = GetStorePicRes.newBuilder();
        // Field 11 lists pictures separated by semicolons; the first is also the store's picture.
        for (String p : storeRow(q.getStoreId())[11].split(";")) b.addPics(StorePicBuf.newBuilder().setPicUrl(url(p)));
        return b.build();
    }

    static String[] storeRow(int id) {
        String[] s = row("store", id + "");
        if (s == null) throw fail("商家不存在");
        return s;
    }

    /**
     * Store rows: [1] id, [2] store type, [3] name, [4] latitude, [5] longitude, [6] address, [7]
     * hours, [8] phone.
     */
    static StoreBuf.Builder store(String[] s, int type) {
        StoreBuf.Builder b = StoreBuf.newBuilder().setStoreId(Integer.parseInt(s[1])).setStoreType(Integer.parseInt(s[2]))
                .setStoreName(s[3]).setLatitude(s[4]).setLongitude(s[5]).setAddr(s[6]).setBusinessHour(s[7]).setLinkTel(s[8])
                .setPicUrl(url(s[11].split(";")[0]));
        // Service rows: [1] id, [2] store id, [3] type, [4] item name, [5] price, [6] old price,
        // [7] "1" when recommended.
        for (String[] v : services(s[1], type)) {
            b.addServices(StoreServiceBuf.newBuilder().setStoreServiceId(Integer.parseInt(v[1])).setItemName(v[4])
                    .setMoney(Integer.parseInt(v[5])).setOldMoney(Integer.parseInt(v[6])).setIsRec(v[7].equals("1")));
        }
        return b;
    }

    /** A store's services of one type (0: all). */
    static List<String[]> services(String storeId, int type) {
        List<String[]> l = new ArrayList<>();
        // Catalogue order is kept, so a store's first paint service gives a paint order its item
        // name.
        for (String[] v : rows("svc")) if (v[2].equals(storeId) && (type == 0 || v[3].equals(type + ""))) l.add(v);
        return l;
    }

    static double metres(double lat, double lng, String[] s) {
        // Great-circle distance by the haversine formula on a sphere of radius 6371 km.
        double la = Math.toRadians(Double.parseDouble(s[4]) - lat), lo = Math.toRadians(Double.parseDouble(s[5]) - lng);
        double a = Math.pow(Math.sin(la / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(s[4]))) * Math.pow(Math.sin(lo / 2), 2);
        // Two points 0.01 degree of latitude apart come out at about 1112 m.
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static double number(String s, double otherwise) {
        // Any unparsable text, the empty string included, gives the fallback.
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return otherwise; }
    }

    // ---------------------------------------------------------------- messages, feedback, URLs, addresses

    static FeedBackRes feedback(FeedBackReq q) {
        if (q.getContent().trim().isEmpty()) throw fail("请输入您的意见或建议");
        // Guests may send feedback; it is kept as a line with "guest" in place of a mobile.
        feedback.add((me == null ? "guest" : me.mobile) + " " + LocalDateTime.now().format(TIME) + " " + q.getContent().trim());
        return FeedBackRes.getDefaultInstance();
    }

    static GetMsgListRes msgList(GetMsgListReq q) {
        return GetMsgListRes.newBuilder().addAllMsgs(page(list(msgs, login().id), q.getBegin())).build();
    }

    static GetMsgInfoRes msgInfo(GetMsgInfoReq q) {
        List<MsgBuf> mine = list(msgs, login().id);
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i).getMsgId() == q.getMsgId()) {
                // Stored messages cannot change, so a copy marked read replaces the original.
                mine.set(i, mine.get(i).toBuilder().setReadState(1).build());
                return GetMsgInfoRes.newBuilder().setMsgInfo(mine.get(i)).build();
            }
        }
        throw fail("消息不存在");
    }

    static GetSetUrlRes urls() {
        SetUrlBuf.Builder b = SetUrlBuf.newBuilder();
        // Each url row names a SetUrlBuf field by its proto field name and sets it through the
        // descriptor.
        for (String[] r : rows("url")) b.setField(SetUrlBuf.getDescriptor().findFieldByName(r[1]), url(r[2]));
        return GetSetUrlRes.newBuilder().setUrls(b).build();
    }

    /** Every area below p_id (the whole tree for 0), parents before children. */
    static GetAreaRes areas(GetAreaReq q) {
        GetAreaRes.Builder b = GetAreaRes.newBuilder();
        // Breadth-first from pId: 0 gives the top areas, then their children, so every parent is
        // listed before its children.
        Deque<String> todo = new ArrayDeque<>(List.of(q.getPId() + ""));
        while (!todo.isEmpty()) {
            String p = todo.poll();
            for (String[] r : rows("area")) {
                if (r[2].equals(p)) {
                    b.addAreas(AreaBuf.newBuilder().setAreaId(Integer.parseInt(r[1])).setPId(Integer.parseInt(r[2])).setAreaName(r[3]));
                    todo.add(r[1]);
                }
            }
        }
        return b.build();
    }

    /** "四川省 成都市 武侯区" for a district; fails for an unknown area. */
    static String areaName(int id) {
        String[] r = row("area", id + "");
        if (r == null) throw fail("请选择地区");
        // Climbs parent by parent to a row whose parent is "0", joining names with spaces from the
        // top down.
        return r[2].equals("0") ? r[3] : areaName(Integer.parseInt(r[2])) + " " + r[3];
    }

    static UpdateAddrRes addrUpdate(UpdateAddrlReq q) {
        List<AddrBuf> mine = list(addrs, login().id);
        AddrBuf a = q.getAddrInfo();
        if (a.getReceiveName().trim().isEmpty()) throw fail("请输入您的真实姓名");
        mobile(a.getMobileNum());
        // The full area name is made here and replaces whatever the app sent.
        String all = areaName(a.getAreaId());
        if (a.getAddr().trim().isEmpty()) throw fail("请输入详细地址");
        AddrBuf.Builder b = a.toBuilder().setAllAreaName(all);
        // An id of 0 or below adds a new address with the next seq id.
        if (a.getAddrId() <= 0) {
            mine.add(b.setAddrId(++seq).build());
            return UpdateAddrRes.getDefaultInstance();
        }
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i).getAddrId() == a.getAddrId()) {
                // The edited address replaces the stored one whole, keeping its id.
                mine.set(i, b.build());
                return UpdateAddrRes.getDefaultInstance();
            }
        }
        throw fail("地址不存在");
    }

    static DeleteAddrRes addrDelete(DeleteAddrReq q) {
        // removeIf reports whether anything went, so an unknown id fails.
        if (!list(addrs, login().id).removeIf(a -> a.getAddrId() == q.getAddrId())) throw fail("地址不存在");
        return DeleteAddrRes.getDefaultInstance();
    }

    // ---------------------------------------------------------------- orders
    // States: 1 待支付, 2 待服务 (paid, has a code), 3 已完成, 0 待评估 (paint order submitted and paid),
    // -2 待提交 (paint order saved while short of coins or paint), -1 已取消, -3 已退单.

    static String stateName(int state) {
        switch (state) {
            case 1: return "待支付";
            case 2: return "待服务";
            case 3: return "已完成";
            case 0: return "待评估";
            case -2: return "待提交";
            case -1: return "已取消";
            // Every state not named above, -3 included, reads as returned.
            default: return "已退单";
        }
    }

    /** Paint price by store type and the car's guide price (万元): the first catalogue tier that holds it. */
    static GetPaintPriceRes paintPrice(GetPaintPriceReq q) {
        // Unparsable text becomes -1 and fails below.
        double guide = number(q.getGuideMoney(), -1);
        if (guide < 0) throw fail("估价失败，请选择您的爱车");
        for (String[] r : rows("paint")) {
            // Paint rows: [1] store type, [2] highest guide price of the tier, [3] coins, [4]
            // paint count; the first match in file order wins, so tiers must be listed ascending.
            // With tiers 10 and 20, a guide price of 15 gets the second.
            if (r[1].equals(q.getStoreType() + "") && guide <= Double.parseDouble(r[2])) {
                return GetPaintPriceRes.newBuilder().setMoney(Integer.parseInt(r[3])).setPaintCnt(Integer.parseInt(r[4])).build();
            }
        }
        throw fail("估价失败，该商家暂不提供油漆服务");
    }

    static AddOrderRes addOrder(AddOrderReq q) {
        Mem m = login();
        String[] s = storeRow(q.getStoreId());
        Ord o = new Ord();
        o.member = m.id;
        o.type = q.getOrderType();
        o.storeId = q.getStoreId();
        if (o.type == 1 || o.type == 2) {
            String[] v = row("svc", q.getOrderDetail().getStoreServiceId() + "");
            // The service must belong to this store and have the order's type, 1 or 2.
            if (v == null || !v[2].equals(s[1]) || !v[3].equals(o.type + "")) throw fail("请选择服务项目");
            o.item = v[4];
            o.price = o.money = Integer.parseInt(v[5]);
            if (q.getCardId() > 0) {
                Card c = card(m, q.getCardId(), o.type);
                o.cardId = c.id;
                // Card type "2" makes the service free; otherwise its money comes off, never below
                // 0: price 60 with a card of 20 gives 40, with 80 gives 0.
                o.money = c.tpl[3].equals("2") ? 0 : Math.max(0, o.money - Integer.parseInt(c.tpl[4]));
            }
        } else if (o.type == 3) {
            if (services(s[1], 3).isEmpty()) throw fail("该商家暂不提供油漆服务");
            // The car must be the member's; its guide price and the store's type pick the tier.
            GetPaintPriceRes p = paintPrice(GetPaintPriceReq.newBuilder().setStoreType(Integer.parseInt(s[2]))
                    .setGuideMoney(myCar(q.getCarModelId()).getGuideMoney()).build());
            // All three damage photos are needed.
            if (q.getCarPic1().isEmpty() || q.getCarPic2().isEmpty() || q.getCarPic3().isEmpty()) throw fail("请上传三张受损部位照片");
            o.item = services(s[1], 3).get(0)[4];
            o.price = o.money = p.getMoney();
            o.paintCnt = p.getPaintCnt();
        } else {
            throw fail("订单类型错误");
        }
        // Every order but a type 1 needs one of the member's cars.
        if (o.type != 1) {
            o.carId = myCar(q.getCarModelId()).getCarModelId();
            if (!q.getShopTime().isEmpty()) {
                try {
                    // The Fail thrown for a past date is not a DateTimeParseException, so it
                    // passes the catch below unchanged.
                    if (LocalDate.parse(q.getShopTime()).isBefore(LocalDate.now())) throw fail("预约日期不能早于今天");
                } catch (java.time.format.DateTimeParseException e) {
                    throw fail("预约日期格式错误");
                }
            }
            o.shopTime = q.getShopTime();
            o.period = q.getShopPeriod();
            if (q.getIsTakeCar()) {
                if (q.getTakeTime().isEmpty()) throw fail("请设置取车时间");
                o.area = areaName(q.getAreaId());
                if (q.getGetAddr().trim().isEmpty()) throw fail("请输入您的取车地址");
                o.takeCar = true;
                o.takeTime = q.getTakeTime();
                o.getAddr = q.getGetAddr();
                // A blank return address means the car comes back where it was taken.
                o.giveAddr = q.getGiveAddr().trim().isEmpty() ? q.getGetAddr() : q.getGiveAddr();
                // Pickup adds the store's pickup fee to the amount due.
                o.money += Integer.parseInt(s[9]);
            }
        }
        o.id = ++seq;
        // Today's digits followed by the id padded to six, so id 1005 gives <yyyyMMdd>001005.
        o.num = LocalDate.now().toString().replace("-", "") + String.format("%06d", o.id);
        o.created = LocalDateTime.now().format(TIME);
        o.state = 1;
        // Worked out before any charge, so a paint order charged at once still reports 1.
        int pay = afford(o);
        if (o.type == 3) {
            o.state = -2;
            // A paint order starts as -2; when the member can pay it is charged at once and moves
            // to 0, else it waits for paintSubmit.
            if (pay == 1) charge(o);
        }
        orders.add(o);
        return AddOrderRes.newBuilder().setOrderId(o.id).setPayState(pay).build();
    }

    /** A usable card of this member for this order type. */
    static Card card(Mem m, int id, int type) {
        // The card must be usable and of the order's group, so a wash card fails on a type 2
        // order.
        for (Card c : usable(m)) if (c.id == id && c.tpl[2].equals(type + "")) return c;
        throw fail("优惠券不可用");
    }

    /** 1 the member can pay what is still due, 2 coins short, 3 paint credit short. */
    static int afford(Ord o) {
        Mem m = byId(o.member);
        // Only what is still due counts: money 350 with 300 already paid needs 50 coins.
        if (m.coins < o.money - o.paidCoins) return 2;
        // Coins are checked first, so a member short of both is reported as short of coins.
        if (m.paint < o.paintCnt - o.paidPaint) return 3;
        return 1;
    }

    /** Takes what is still due; paint orders go to state 0 (the store assesses them), the rest are paid. */
    static void charge(Ord o) {
        // afford is checked again here, so nothing is taken when the member is short.
        int pay = afford(o);
        if (pay == 2) throw new Fail(ExceptionType.MONEY_NOT_ENOUGH_VALUE, "巴适币不足，请充值");
        if (pay == 3) throw new Fail(ExceptionType.PAINT_NOT_ENOUGH_VALUE, "油漆宝不足，请充值");
        Mem m = byId(o.member);
        // Only the part not yet paid is taken, which lets a paint surcharge be paid after the
        // first charge.
        int coins = o.money - o.paidCoins;
        m.coins -= coins;
        m.paint -= o.paintCnt - o.paidPaint;
        o.paidCoins = o.money;
        o.paidPaint = o.paintCnt;
        // Spent coins become exp.
        m.exp += coins;
        // Each 800 exp turns into one paint: 700 exp plus 250 spent gives one paint and leaves
        // 150.
        for (; m.exp >= 800; m.exp -= 800) addPaint(m, 1);
        // A saved paint order goes to assessment without a service code; storeQuote later
        // completes it.
        if (o.state == -2) o.state = 0;
        else paid(o);
    }

    static void paid(Ord o) {
        // Marks the order's card used; orders without a card have cardId 0, which matches no card
        // id.
        for (Card c : list(cards, o.member)) if (c.id == o.cardId) c.used = true;
        o.state = 2;
        // Six digits, zero-padded, for the member to show at the store.
        o.code = String.format("%06d", RND.nextInt(1000000));
        message(byId(o.member), "订单支付成功", "<p>订单 " + o.num + "（" + o.item + "）已支付，服务码 " + o.code + "，请到店出示。</p>");
    }

    static PayOrderRes payOrder(PayOrderReq q) {
        Ord o = mine(q.getOrderId());
        // Only state 1 can be paid, which covers new service orders and paint orders with a
        // surcharge.
        if (o.state != 1) throw fail("订单状态已变更，请刷新");
        // payOrder is reached through mine(), which ran login(), so me is set here.
        if (me.payPwd == null) throw fail("请先设置支付密码");
        if (!me.payPwd.equalsIgnoreCase(q.getPayPwd())) throw fail("支付密码错误");
        // On the first payment the card is checked again and fails if it expired or was used since
        // ordering.
        if (o.cardId > 0 && o.paidCoins == 0) card(me, o.cardId, o.type);
        charge(o);
        return PayOrderRes.getDefaultInstance();
    }

    static PaintSubmitRes paintSubmit(PaintSubmitReq q) {
        Ord o = mine(q.getOrderID());
        // Only a saved paint order; charge fails with the shortage when the member still cannot
        // pay.
        if (o.state != -2) throw fail("订单状态已变更，请刷新");
        charge(o);
        return PaintSubmitRes.getDefaultInstance();
    }

    static CancelOrderRes cancelOrder(CancelOrderReq q) {
        Ord o = mine(q.getOrderId());
        // States 1, 0 and -2 can be cancelled; anything already served or closed cannot.
        if (o.state != 1 && o.state != 0 && o.state != -2) throw fail("该订单不能取消");
        refund(o, -1);
        return CancelOrderRes.getDefaultInstance();
    }

    static ReturnOrderRes returnOrder(ReturnOrderReq q) {
        Ord o = mine(q.getOrderId());
        if (o.state != 2) throw fail("该订单不能退单");
        // A returned order frees its card again.
        for (Card c : list(cards, o.member)) if (c.id == o.cardId) c.used = false;
        refund(o, -3);
        return ReturnOrderRes.getDefaultInstance();
    }

    static void refund(Ord o, int state) {
        // Credits the caller, whom mine() has checked is the owner; exp gained from the payment is
        // kept.
        me.coins += o.paidCoins;
        addPaint(me, o.paidPaint);
        // Zeroed so a second refund of the same order gives nothing.
        o.paidCoins = o.paidPaint = 0;
        o.state = state;
    }

    /** order_state -5: all; 0: not finished (0 and -2); otherwise that state. Newest first. */
    static GetOrderListRes orderList(GetOrderListReq q) {
        List<Ord> l = new ArrayList<>();
        // Order state 0 also takes -2, so unfinished paint orders are listed together; -5 takes
        // all.
        int member = login().id, st = q.getOrderState();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Ord o = orders.get(i);
            // Only orders of the asked order type are listed.
            if (o.member == member && o.type == q.getOrderType() && (st == -5 || st == o.state || (st == 0 && o.state == -2))) l.add(o);
        }
        GetOrderListRes.Builder b = GetOrderListRes.newBuilder();
        // The newest-first list is paged after filtering.
        for (Ord o : page(l, q.getBegin())) {
            b.addOrders(OrderResBuf.newBuilder().setOrderID(o.id).setOrderState(o.state).setOrderStateStr(stateName(o.state))
                    .setOrderNum(o.num).setOrderCode(o.code).setOrderType(o.type).setStorePic(url(storeRow(o.storeId)[11].split(";")[0]))
                    .setStoreName(storeRow(o.storeId)[3]).setItemName(o.item).setSvrPrice(o.price).setPaintAddMoney(o.addMoney)
                    .setPaintDesc(o.paintDesc).setMoney(o.money).setPaintCnt(o.paintCnt).setCreateTime(o.created));
        }
        return b.build();
    }

    static OrderDetailRes orderDetail(Ord o) {
        String coupon = "";
        // The coupon name comes from the card's template whether or not the card is still usable.
        for (Card c : list(cards, o.member)) if (c.id == o.cardId) coupon = c.tpl[5];
        // payState is worked out only for states 1 and -2, the two that still wait for coins;
        // other states give 0.
        return OrderDetailRes.newBuilder().setOrderID(o.id).setOrderNum(o.num).setStoreName(storeRow(o.storeId)[3]).setSvrName(o.item)
                .setOrderState(o.state).setOrderCode(o.code).setOrderType(o.type).setPaintAddMoney(o.addMoney).setPaintDesc(o.paintDesc)
                .setUseCard(o.cardId > 0).setCouponName(coupon).setOrderMoney(o.money + "").setIsGetAndGive(o.takeCar)
                .setGetTime(o.takeTime).setGetArea(o.area).setGetAddr(o.getAddr).setGiveAddr(o.giveAddr).setPaintCnt(o.paintCnt)
                .setPayState(o.state == 1 || o.state == -2 ? afford(o) : 0).build();
    }

    static Ord order(int id) {
        // For test hooks: an unknown id throws IllegalArgumentException, not a Fail.
        for (Ord o : orders) if (o.id == id) return o;
        throw new IllegalArgumentException("no order " + id);
    }

    static Ord mine(int id) {
        // Another member's order fails like an unknown one.
        for (Ord o : orders) if (o.id == id && o.member == login().id) return o;
        throw fail("订单不存在");
    }

    // ---------------------------------------------------------------- packs, coins, recharges

    static GetPackBatchListRes packs(GetPackBatchListReq q) {
        // The coin price is the set row's text, passed through as it stands.
        GetPackBatchListRes.Builder b = GetPackBatchListRes.newBuilder().setCoinPrice(set("coin_price")[2]);
        for (String[] r : rows("pack")) {
            if (r[2].equals(q.getType() + "")) {
                b.addBatchs(PackBatchBuf.newBuilder().setBatchId(Integer.parseInt(r[1])).setBatchName(r[3]).setContent(r[4])
                        .setPicUrl(url(r[5])).setMoney(Integer.parseInt(r[6])));
            }
        }
        return b.build();
    }

    static String[] pack(int id) {
        String[] r = row("pack", id + "");
        if (r == null) throw fail("套餐不存在");
        return r;
    }

    static ConvertRes convert(ConvertReq q) {
        Mem m = login();
        for (String[] r : rows("code")) {
            // Code rows: [1] code, matched ignoring case, [2] verification code, matched exactly,
            // [3] grant spec, [4] text shown.
            if (r[1].equalsIgnoreCase(q.getConCode().trim()) && r[2].equals(q.getVerCode().trim())) {
                // add returns false when the code was already converted by anyone.
                if (!usedCodes.add(r[1])) throw fail("该兑换码已使用");
                grant(m, r[3]);
                return ConvertRes.newBuilder().setContent(r[4]).build();
            }
        }
        throw fail("兑换码或验证码错误");
    }

    /** Pay type 1: coin_cnt coins at coin_price; 2: a pack. Channels: 1 WeChat, 2 Alipay, 3 UnionPay web page. */
    static CoinPayRes coinPay(CoinPayReq q) {
        // A guest gets 10008 before anything is recorded.
        Rc rc = new Rc();
        rc.member = login().id;
        rc.payType = q.getPayType();
        rc.channel = q.getPayChannel();
        String subject;
        if (rc.payType == 1) {
            if (q.getCoinCnt() <= 0) throw fail("请输入充值数量");
            rc.coins = q.getCoinCnt();
            // coin_price times the count at two decimals: "0.10" times 30 gives "3.00"; a price
            // with more than two decimals makes setScale throw, since no rounding mode is given.
            rc.amount = new BigDecimal(set("coin_price")[2]).multiply(new BigDecimal(rc.coins)).setScale(2).toPlainString();
            subject = rc.coins + "巴适币";
        } else if (rc.payType == 2) {
            String[] p = pack(q.getPackBatchId());
            rc.pack = Integer.parseInt(p[1]);
            // Pack rows: [3] name, [6] price in yuan.
            rc.amount = new BigDecimal(p[6]).setScale(2).toPlainString();
            subject = p[3];
        } else {
            throw fail("支付类型错误");
        }
        if (rc.channel < 1 || rc.channel > 3) throw fail("不支持的支付方式");
        // "CZ", today's digits and the next seq value.
        rc.no = "CZ" + LocalDate.now().toString().replace("-", "") + (++seq);
        recharges.put(rc.no, rc);
        lastRecharge = rc.no;
        // The amount in fen: "3.00" gives "300".
        String fen = new BigDecimal(rc.amount).movePointRight(2).intValue() + "";
        String nonce = Long.toHexString(RND.nextLong());
        String value;
        if (rc.channel == 1) {
            // An XML answer in the shape of a WeChat prepay reply, whose prepay_id is "wx" plus
            // the recharge number.
            value = "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><appid>wxcbs00000000000</appid>"
                    + "<mch_id>1900000109</mch_id><nonce_str>" + nonce + "</nonce_str><prepay_id>wx" + rc.no + "</prepay_id>"
                    + "<trade_type>APP</trade_type><out_trade_no>" + rc.no + "</out_trade_no><total_fee>" + fen + "</total_fee></xml>";
        } else if (rc.channel == 2) {
            String order = "partner=\"2088000000000000\"&seller_id=\"pay@app.example\"&out_trade_no=\"" + rc.no
                    + "\"&subject=\"" + subject + "\"&body=\"洗车助手" + subject + "\"&total_fee=\"" + rc.amount
                    + "\"&notify_url=\"http://www.app.example:8860/notify\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            // sign is the MD5 hex of the order string itself.
            value = order + "&sign=\"" + md5(order) + "\"&sign_type=\"MD5\"";
        } else {
            // The page cannot finish the payment; its button calls closeWindow on the interface
            // the app registers under JS.
            value = html("银联在线支付", "<p>订单号：" + rc.no + "</p><p>商品：" + subject + "</p><p>金额：￥" + rc.amount + "</p>"
                    + "<p>测试环境未接入银联，本页不能完成支付。</p><button onclick=\"" + JS + ".closeWindow()\">返回</button>");
        }
        return CoinPayRes.newBuilder().setPayChannel(rc.channel).setPayValue(value).build();
    }

    /** The name NSBrowser registers JSInterface under (addJavascriptInterface). */
    static final String JS = "android";

    static PropertyRes property() {
        // Coupon count is the number of usable cards.
        Mem m = login();
        return PropertyRes.newBuilder().setPaintExp(m.exp).setCoinCnt(m.coins).setCouponCnt(usable(m).size())
                .setPaintCnt(m.paint).setPaintTimeLimit(m.paintValid).build();
    }

    // ---------------------------------------------------------------- rental, tours, insurance

    static GetRentCarListRes rentCars(GetRentCarListReq q) {
        GetRentCarListRes.Builder b = GetRentCarListRes.newBuilder();
        for (String[] r : rows("rentcar")) {
            // The keyword is matched against brand and model joined; an empty keyword matches
            // every car.
            if ((r[3] + r[4]).contains(q.getKeyword())) {
                b.addCarList(RentCarBuf.newBuilder().setRentCarId(Integer.parseInt(r[1])).setModelId(Integer.parseInt(r[2]))
                        .setBrandName(r[3]).setModelName(r[4]).setColor(r[5]).setSeatCnt(Integer.parseInt(r[6]))
                        .setMoneyDay(Integer.parseInt(r[7])).setMoneyMonth(Integer.parseInt(r[8])).setPicUrl(url(r[9])).setBigPicUrl(url(r[10])));
            }
        }
        return b.build();
    }

    static AddCarRentRes rentApply(AddCarRentReq q) {
        String[] r = row("rentcar", q.getRentCarId() + "");
        if (r == null) throw fail("车辆不存在");
        LocalDate begin, end;
        try {
            // Dates must be yyyy-MM-dd; anything else fails with the same message as a missing
            // date.
            begin = LocalDate.parse(q.getBeginDay());
            end = LocalDate.parse(q.getEndDay());
        } catch (java.time.format.DateTimeParseException e) {
            throw fail("请选择租车日期");
        }
        if (begin.isBefore(LocalDate.now())) throw fail("开始时间不能早于今天");
        // An end equal to the start is accepted.
        if (end.isBefore(begin)) throw fail("结束时间必须大于开始时间");
        // A guest may apply; the mobile format is checked here.
        appoint(mobile(q.getMobileNum()), "租车预约", r[3] + " " + r[4] + "  " + begin + " 至 " + end);
        return AddCarRentRes.getDefaultInstance();
    }

    static GetRouteListRes routes(GetRouteListReq q) {
        GetRouteListRes.Builder b = GetRouteListRes.newBuilder();
        for (String[] r : rows("route")) {
            // The keyword is matched against the route name; empty matches all.
            if (r[2].contains(q.getKeyword())) {
                b.addRouteList(RouteBuf.newBuilder().setRouteId(Integer.parseInt(r[1])).setRouteName(r[2]).setPicUrl(url(r[3]))
                        .setMoney(Integer.parseInt(r[4])).setDistance(Integer.parseInt(r[5])).setStartTime(r[6]));
            }
        }
        return b.build();
    }

    static String[] route(int id) {
        String[] r = row("route", id + "");
        if (r == null) throw fail("路线不存在");
        return r;
    }

    static AddDriveApplyRes driveApply(AddDriveApplyReq q) {
        String[] r = route(q.getRouteId());
        if (q.getJoinCnt() < 1) throw fail("请输入参团人数");
        if (q.getCarCnt() < 1) throw fail("请输入参团车辆");
        appoint(mobile(q.getMobileNum()), "自驾游报名", r[2] + "  " + q.getJoinCnt() + "人 " + q.getCarCnt() + "车");
        return AddDriveApplyRes.getDefaultInstance();
    }

    static AddInsureRes insureApply(AddInsureReq q) {
        // The plate is checked before the insurer and the name.
        String num = plate(q.getCarNum());
        String[] c = row("insurer", q.getCompanyId() + "");
        if (c == null) throw fail("请选择投保公司");
        if (q.getName().trim().isEmpty()) throw fail("请输入联系人姓名");
        // Counts how many of the two photos were sent.
        int pics = (q.getDrivePic().isEmpty() ? 0 : 1) + (q.getIdcardPic().isEmpty() ? 0 : 1);
        appoint(mobile(q.getMobileNum()), "车险预约", num + "  " + c[2] + "  " + q.getName().trim() + (q.getSex() == 1 ? "先生" : "女士")
                + (q.getIsTransfer() == 1 ? "  过户" : "") + (q.getIsLoan() == 1 ? "  贷款" : "") + "  照片" + pics + "张");
        return AddInsureRes.getDefaultInstance();
    }

    /** Kept for the logged-in member, else for the member with that mobile, else unclaimed (member 0). */
    static void appoint(String mobile, String name, String content) {
        // The session member wins over the mobile given; with neither, the request is kept under
        // member 0.
        Mem m = me != null ? me : members.get(mobile);
        // Inserted at the front, so the member's list is newest first.
        list(appoints, m == null ? 0 : m.id).add(0, AppointBuf.newBuilder().setItemName(name).setItemContent(content + "  " + mobile)
                .setAppointTime(LocalDateTime.now().format(TIME)).setAppointState("待确认").build());
    }

    // ---------------------------------------------------------------- helpers

    static List<String[]> rows(String kind) { return cat.getOrDefault(kind, List.of()); }

    /**
     * The first row of the kind whose field 1 equals id, or null; an unknown kind reads as no
     * rows.
     */
    static String[] row(String kind, String id) {
        for (String[] r : rows(kind)) if (r[1].equals(id)) return r;
        return null;
    }

    static String[] set(String key) {
        // A missing key gives a row of empty values, so callers can read [2] and [3] without a
        // null check.
        String[] r = row("set", key);
        return r != null ? r : new String[] {"set", key, "", ""};
    }

    /**
     * Paths starting with "/" get the host in front, for example "/img/a.png"; full URLs pass
     * unchanged.
     */
    static String url(String v) { return v.startsWith("/") ? host + v : v; }

    /**
     * An empty list is stored on first use, so callers can add to what they get back.
     */
    static <T> List<T> list(Map<Integer, List<T>> m, int member) { return m.computeIfAbsent(member, k -> new ArrayList<>()); }

    /**
     * begin is clamped to the list: -3 reads as 0, and a begin past the end gives an empty view;
     * with 6 items, begin 4 gives items 4 and 5.
     */
    static <T> List<T> page(List<T> l, int begin) { return l.subList(Math.min(Math.max(begin, 0), l.size()), Math.min(Math.max(begin, 0) + PAGE, l.size())); }

    static Mem byId(int id) {
        // Linear scan of all members by id.
        for (Mem m : members.values()) if (m.id == id) return m;
        throw new IllegalArgumentException("no member " + id);
    }

    /** Lower-case hex MD5 of the UTF-8 text, as the app sends passwords. */
    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            // %02x on a byte always gives two digits, and a negative byte prints as its unsigned
            // value, so -1 gives "ff".
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String title, String body) {
        // Title and body are inserted without escaping.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /**
     * & is replaced first, so the entities added after it are not escaped again.
     */
    static String attr(String s) { return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); }

    /** A w x h PNG of one colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        // Raw image data: each row is a filter byte 0 followed by one RGB triple per pixel, so a
        // row of 160 pixels is 481 bytes.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            // write(int) keeps the low 8 bits, so the shifts give red, green and blue.
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that PNG image data requires; closing it
        // finishes the stream.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed PNG file signature.
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // Width, height, then bit depth 8, colour type 2 (RGB), default compression and filter, no
        // interlace: 13 bytes.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        // Chunk layout per PNG: length, type, data, then a CRC over type and data.
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The length counts the data only; the CRC's 32 bits go out as an int.
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
