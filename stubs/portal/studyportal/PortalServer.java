/*
 * PortalServer: the stand-in for StudyApp's study-portal server, for tests and the start command.
 *
 * The app talks to one web service at hard-coded https URLs (hosts studyportal.example,
 * learning-portal.example, learnhub.example, api.example, api.studyapp.example; paths under
 * /app_nativ/). That server cannot be had, so this class answers the same requests on
 * 127.0.0.1 (port 443 by default), whatever Host they name. Every answer is computed from the
 * data file (stubs/portal/portal-data.txt) and from what the app sent before: OTPs made, login
 * keys, topics watched, test answers, profile edits. Nothing is canned.
 *
 * Only the JDK is used: com.sun.net.httpserver for HTTP, a tiny JSON writer below.
 *
 * System properties read by start():
 *   portal.keystore  PKCS12 file with the server key (password "studyportal", alias "portal"); required
 *   portal.port      port to listen on, default 443
 *   portal.data      the data file, default stubs/portal/portal-data.txt (relative to the working dir)
 *
 * A pack becomes paid only through setPackPaid (a purchase made by a test); no data field, date,
 * setting or endpoint can set it. OTPs are printed on System.out, the SMS gateway's stand-in.
 * The server's threads are daemon threads: it runs as long as the JVM that started it.
 */
package studyportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {

    /**
     * The same password opens the keystore file, unlocks the key entry and protects the in-memory
     * copy that sslContext builds, so all three must share it.
     */
    private static final char[] PASSWORD = "studyportal".toCharArray();
    private static final String ALIAS = "portal";
    /** Read by TestResultAdapter, e.g. 2026-12-15 02:30:05PM. */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ssa", Locale.US);
    /** Read by AttemptedTopicAdapter (24-hour hour, then the marker), e.g. 2026-12-15 14:30:05PM. */
    private static final DateTimeFormatter TOPIC_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssa", Locale.US);
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    /**
     * The option columns a question row has, in the order optionsOf lists them; a selOpt sent by
     * the app must be one of these or empty.
     */
    private static final String[] OPTIONS = {"opt1", "opt2", "opt3", "opt4"};

    /**
     * At most one server per JVM, set by start() under the class lock and never cleared; reset()
     * clears the state but keeps the same socket.
     */
    private static PortalServer instance;

    /**
     * Read again by every reset(), so edits to the data file take effect at the next reset without
     * a restart.
     */
    private final Path dataFile;
    private final HttpsServer server;
    /**
     * Makes the OTPs, the attempt ids and the guest user ids.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Built once and served for every path that ends in ".png".
     */
    private final byte[] placeholderPng = placeholderPng();

    // Everything below is guarded by "this" and cleared by reset().
    private Data data;
    private final Map<String, String> otps = new HashMap<>();        // mobile -> last OTP
    private final Map<String, String> loginKeys = new HashMap<>();   // mobile -> current kash
    private final Set<String> paidPhones = new HashSet<>();
    /**
     * Each key names one viewing; views are ordered by their sequence field, not by this map's
     * order.
     */
    private final Map<String, View> views = new LinkedHashMap<>();   // mobile|topic|token -> view
    /**
     * Insertion order is the order attempts were created (by getTestQuestions, or by the first
     * answer to an unknown id). attemptsOf relies on this for "oldest first", and
     * resultsPerAttempt for its attempt numbers.
     */
    private final Map<String, Attempt> attempts = new LinkedHashMap<>(); // unikid -> attempt
    private final List<String[]> devices = new ArrayList<>();        // savefcm: token, device, mobile
    /**
     * Grows with every request until reset(); requests() hands out a copy.
     */
    private final List<String> requestLog = new ArrayList<>();
    /**
     * Only view times read it; attempt times use the system clock, so setClock does not move them.
     */
    private Clock clock;
    /**
     * Counts up across all mobiles, from 0 after a reset, so the first view recorded gets 1.
     */
    private long viewSequence;
    /**
     * The source of student_req_test_id: 1 for the first attempt after a reset, then 2, 3 and so
     * on.
     */
    private int attemptSequence;

    // ---------------------------------------------------------------- public API

    /**
     * Starts the server once (loads the data, binds 127.0.0.1 on portal.port with the key in
     * portal.keystore); later calls return the same running instance.
     */
    public static synchronized PortalServer start() {
        // If the constructor throws (no keystore, port taken, unreadable data), instance stays
        // null and the next call tries again.
        if (instance == null) {
            instance = new PortalServer();
        }
        return instance;
    }

    /** Back to the data file's state: forgets OTPs, login keys, paid packs, history, answers, profile edits and the request log. */
    public synchronized void reset() {
        // The file is parsed before anything is cleared, so a data file that fails to load throws
        // and leaves the previous state as it was.
        data = Data.load(dataFile);
        otps.clear();
        loginKeys.clear();
        paidPhones.clear();
        views.clear();
        attempts.clear();
        devices.clear();
        requestLog.clear();
        // Any clock set by a test is dropped, and view times follow the system clock again.
        clock = Clock.systemDefaultZone();
        viewSequence = 0;
        attemptSequence = 0;
    }

    /** The clock that stamps views from now on, for a test that needs a given hour. */
    public synchronized void setClock(Clock clock) {
        // Views already recorded keep their time; only the first record of a new token reads the
        // clock.
        this.clock = clock;
    }

    /** The last OTP made for that mobile, or null. */
    public synchronized String lastOtp(String mobile) {
        // Lets a test read the code that sendOtp printed, so it can send it back with action
        // "verifyotp".
        return otps.get(mobile);
    }

    /** A purchase: the only way a phone's pack becomes paid (or unpaid again). */
    public synchronized void setPackPaid(String phone, boolean paid) {
        // Keyed by the phone text exactly as given, so it must match the phone that packstat and
        // standardForStd receive.
        if (paid) {
            paidPhones.add(phone);
        } else {
            paidPhones.remove(phone);
        }
    }

    /** Every request received, in order, as "METHOD host path" (path as received, with query). */
    public synchronized List<String> requests() {
        // A copy, so a caller may keep it or change it while requests still arrive.
        return new ArrayList<>(requestLog);
    }

    // ---------------------------------------------------------------- start-up

    private PortalServer() {
        // A relative path resolves against the JVM's working directory.
        dataFile = Path.of(System.getProperty("portal.data", "stubs/portal/portal-data.txt"));
        // reset() loads the data and sets the clock and sequences before the socket is bound, so a
        // bad data file fails start-up before the port is taken.
        reset();
        // A missing or non-numeric portal.port gives 443.
        int port = Integer.getInteger("portal.port", 443);
        String keystore = System.getProperty("portal.keystore");
        if (keystore == null || keystore.isEmpty()) {
            throw new IllegalStateException("system property portal.keystore is not set");
        }
        try {
            // Bound to the loopback address only; 50 is the backlog of pending connections.
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext(Path.of(keystore))));
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the portal on port " + port + ": " + e, e);
        }
        // Four daemon workers. handle() runs route() under the lock on this, so the workers
        // overlap only while reading bodies and writing replies.
        server.setExecutor(Executors.newFixedThreadPool(4, daemonThreads()));
        // A single context for every path; route() does all the dispatching.
        server.createContext("/", this::handle);
        startAsDaemon(server);
        System.out.println("[portal] listening on https://127.0.0.1:" + port + " with data " + dataFile);
    }

    /** TLS with the default provider, serving only the "portal" key of the keystore. */
    private static SSLContext sslContext(Path keystoreFile) throws Exception {
        // The whole file is loaded, but only the "portal" entry is copied into an empty in-memory
        // store. The key manager therefore can only present that key, whatever else the file
        // holds.
        KeyStore all = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystoreFile)) {
            all.load(in, PASSWORD);
        }
        KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(PASSWORD);
        if (!all.isKeyEntry(ALIAS)) {
            throw new IllegalStateException(keystoreFile + " has no key named " + ALIAS);
        }
        KeyStore only = KeyStore.getInstance("PKCS12");
        // load(null, null) makes an empty keystore that setEntry can fill.
        only.load(null, null);
        only.setEntry(ALIAS, all.getEntry(ALIAS, protection), protection);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(only, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random take the provider's defaults; no client
        // certificate is set up here.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static java.util.concurrent.ThreadFactory daemonThreads() {
        // Threads are named portal-1, portal-2 and so on, in the order the pool creates them.
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread t = new Thread(task, "portal-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /** The server's dispatcher thread inherits the daemon flag of the thread that starts it. */
    private static void startAsDaemon(HttpServer server) {
        // HttpServer.start() creates the dispatcher thread from the calling thread, so starting it
        // from a daemon thread makes the dispatcher a daemon too. The JVM can then exit while the
        // server runs.
        Thread starter = new Thread(server::start, "portal-start");
        starter.setDaemon(true);
        starter.start();
        try {
            // Waits until server.start() has returned, so the dispatcher exists before the
            // constructor goes on and prints that it is listening.
            starter.join();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller; the server is then started, or being
            // started, by the daemon thread.
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** What the routing needs of one request. */
    private record Request(String method, String path, Map<String, String> form, Map<String, String> cookies) {
        /**
         * An exact match: "POST" in capitals, as HttpExchange reports the request method.
         */
        boolean isPost() {
            return method.equals("POST");
        }
    }

    /** One answer: status, content type, body and an optional Set-Cookie value. */
    private record Reply(int status, String type, byte[] body, String cookie) {
    }

    /**
     * Logs each request, reads its body, routes it under the lock on this and sends the reply,
     * always closing the exchange. A RuntimeException from routing becomes a JSON 500. An
     * IOException ends the exchange without a reply.
     */
    private void handle(HttpExchange exchange) {
        try {
            // A request without a Host header is logged with "-" in its place.
            String host = exchange.getRequestHeaders().getFirst("Host");
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            // The raw path and raw query go into the log, so percent-escapes appear there as they
            // were sent.
            String entry = exchange.getRequestMethod() + " " + (host == null ? "-" : host) + " "
                    + rawPath + (rawQuery == null ? "" : "?" + rawQuery);
            // The log has its own short lock, so a request is logged even if routing it later
            // fails.
            synchronized (this) {
                requestLog.add(entry);
            }
            System.out.println("[portal] " + entry);

            // The body is read before the lock is taken, so a slow client does not hold up the
            // other workers.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The query string is logged but never parsed: GET arguments come from path segments
            // and POST arguments from the body's form fields.
            Request request = new Request(exchange.getRequestMethod(), rawPath,
                    parseForm(new String(body, StandardCharsets.UTF_8)),
                    parseCookies(exchange.getRequestHeaders().getFirst("Cookie")));
            Reply reply;
            try {
                // All of the server state is read and changed only under this lock, so requests
                // are answered one at a time.
                synchronized (this) {
                    reply = route(request);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = json(500, obj("status", "0", "message", "server error: " + e));
            }
            send(exchange, reply);
        } catch (IOException e) {
            System.out.println("[portal] could not answer: " + e);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        // no-store keeps clients from reusing an earlier answer, since answers depend on state
        // that changes with every request.
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        if (reply.cookie() != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.cookie());
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        // -1 tells HttpExchange there is no body; a length of 0 would instead start a chunked
        // body. So both HEAD replies and empty bodies use -1.
        exchange.sendResponseHeaders(reply.status(), head || reply.body().length == 0 ? -1 : reply.body().length);
        if (!head) {
            // Closing the stream ends the response body; the exchange is still closed in
            // handle()'s finally block.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        }
    }

    /** Path segments, URL-decoded, keeping empty ones ("a//b" gives a, "", b). */
    private static List<String> segments(String path) {
        List<String> parts = new ArrayList<>();
        // The limit of -1 keeps trailing empty segments, so ".../a/" gives a last segment "". That
        // matters for empty arguments such as a skipped selOpt.
        for (String part : path.split("/", -1)) {
            // URLDecoder turns "+" into a space, as form decoding does, so "+" is escaped first to
            // keep it literal in a path: "a+b" becomes "a%2Bb", which decodes back to "a+b".
            parts.add(decode(part.replace("+", "%2B")));
        }
        return parts;
    }

    /** application/x-www-form-urlencoded fields; a body that is not a form gives no fields. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        // An empty body gives one empty pair with no "=", and so no fields.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no "=" or no name ("=x") is dropped. A repeated name keeps its last
            // value, and "+" in a value decodes to a space.
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // Names and values are trimmed but not decoded; a repeated cookie name keeps
                    // its last value.
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static String decode(String s) {
        try {
            // Decodes %XX escapes as UTF-8 and "+" as a space. URLDecoder throws
            // IllegalArgumentException on a malformed escape, e.g. "50%", which is then returned
            // as it is.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray "%": take it as it is
        }
    }

    private static String arg(List<String> args, int index) {
        // A missing segment becomes "" rather than an exception. A short path therefore still
        // reaches the handlers, whose lookups find no row for "".
        return index < args.size() ? args.get(index) : "";
    }

    private static Reply json(Object value) {
        return json(200, value);
    }

    private static Reply json(int status, Object value) {
        // No cookie: only expiredUsers builds a Reply with a Set-Cookie value.
        return new Reply(status, JSON, Json.write(value).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply text(String type, String body) {
        // Always status 200; the type is given by the caller.
        return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply notFound(Request r) {
        return json(404, obj("status", "0", "message", "no such page: " + r.path()));
    }

    private static Reply notAllowed(Request r) {
        return json(405, obj("status", "0", "message", r.method() + " is not allowed for " + r.path()));
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Request r) {
        String path = r.path();
        // Checked before the /app_nativ/ prefix and without a method check, so any path ending in
        // ".png" gets the placeholder image.
        if (path.endsWith(".png")) {
            return new Reply(200, "image/png", placeholderPng, null);
        }
        // Likewise any path ending in ".m3u8" gets a playlist named after its last segment.
        if (path.endsWith(".m3u8")) {
            return text("application/vnd.apple.mpegurl", playlist(path));
        }
        if (!path.startsWith("/app_nativ/")) {
            return notFound(r);
        }
        // For example "/app_nativ/app_api.php/tests/12/98765" gives the segments app_api.php,
        // tests, 12 and 98765. The name is then "tests" and the args are 12 and 98765.
        List<String> seg = segments(path.substring("/app_nativ/".length()));
        // Math.min keeps subList in range when the path has fewer than two segments; the args are
        // then empty.
        List<String> args = seg.subList(Math.min(2, seg.size()), seg.size());
        String name = arg(seg, 1);
        // split always gives at least one element, so seg.get(0) exists, and it is "" when nothing
        // follows the prefix.
        switch (seg.get(0)) {
            case "sendotp.php":
                return r.isPost() ? json(sendOtp(r.form())) : notAllowed(r);
            case "app_api.php":
                // appApi checks the method itself, because updateProfile needs POST while the rest
                // need GET.
                return appApi(r, name, args);
            case "get_api.php":
                return r.method().equals("GET") ? getApi(r, name, args) : notAllowed(r);
            case "samplepapers.php":
                // Any method is answered, and a missing standard id gives the index page.
                return text(HTML, samplePapers(name));
            case "savefcm.php":
                // savefcm.php/{token}/{device}/{mobile}: the segment after the script name is the
                // token, so it arrives as name.
                return json(saveFcm(name, arg(args, 0), arg(args, 1)));
            case "expiredusers.php":
                return expiredUsers(r);
            default:
                return notFound(r);
        }
    }

    /** app_api.php/{name}/...: phones and mobiles identify the student. */
    private Reply appApi(Request r, String name, List<String> a) {
        // Checked before the GET rule, since it is the only app_api call that takes a form body.
        if (name.equals("updateProfile")) {
            return r.isPost() ? json(updateProfile(r.form())) : notAllowed(r);
        }
        if (!r.method().equals("GET")) {
            return notAllowed(r);
        }
        switch (name) {
            // For example packstat/98765/ab/cd gives phone "98765" and key "ab/cd".
            case "packstat":
                // the key travels unencoded, so a "/" in it splits it over several segments
                return text(TEXT, packStat(arg(a, 0), String.join("/", a.subList(Math.min(1, a.size()), a.size()))));
            case "standardForStd":
                return json(obj("std", standardsOfPhone(arg(a, 0))));
            case "subjects":
                return json(obj("subjects", subjects(arg(a, 0), arg(a, 1))));
            case "chapters":
                return json(chapters(arg(a, 0)));
            case "topics":
                return json(obj("topics", topics(arg(a, 0), "lesson")));
            case "exercises":
                return json(obj("excercise", topics(arg(a, 0), "exercise")));
            case "insertUserHistory":
                // insertUserHistory/{mobile}/{topicId}/{token}/{watchedTime}; the reply is the
                // same whether or not the view was recorded.
                return json(insertUserHistory(arg(a, 0), arg(a, 1), arg(a, 2), arg(a, 3)));
            case "recentlyLearned":
                return json(obj("recent", recentlyLearned(arg(a, 0))));
            case "tests":
                return json(obj("test", tests(arg(a, 0), arg(a, 1))));
            case "getTestQuestions":
                return json(obj("quest", testQuestions(arg(a, 0))));
            case "insertTestAnswers":
                // insertTestAnswers/{testId}/{questionId}/{selOpt}/{unikid}/{mobile}. A skip is
                // sent as an empty segment ("//"), and segments() keeps it, so the unikid and
                // mobile stay in place.
                return json(insertTestAnswer(arg(a, 0), arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4)));
            case "getLastAppeared":
                // getLastAppeared/{mobile}/{testId}/{unikid}: the attempt must belong to that
                // mobile and test, or the list is empty.
                return json(obj("result", lastAppeared(arg(a, 0), arg(a, 1), arg(a, 2))));
            case "getreviewresults":
                return json(obj("qr", reviewForMobile(arg(a, 0), arg(a, 1), arg(a, 2))));
            default:
                return notFound(r);
        }
    }

    /** get_api.php/{name}/{studentId}/...: student ids identify the student. */
    private Reply getApi(Request r, String name, List<String> a) {
        // null for an unknown or missing student id; each report then returns its empty form
        // rather than a 404.
        Map<String, String> student = data.find("students", "student_id", arg(a, 0));
        String id = arg(a, 1);
        switch (name) {
            case "percent":
                // An empty second segment means "all the student's standards" to percent().
                return json(percent(student, id.isEmpty() ? null : id));
            case "getStdList":
                return json(obj("list", standardList(student)));
            case "TotalViews":
                return json(totalViews(student, id));
            case "getTotalperSubject":
                return json(obj("history", totalPerSubject(student, id)));
            case "getOverVwBySub":
                return json(obj("history", overviewBySubject(student, id)));
            case "getTotalTpVwbyChapter":
                return json(obj("history", chapterViews(student, id)));
            case "getTopicByChapterid":
                return json(obj("history", topicsViewedInChapter(student, id)));
            case "getTestOverVwBySub":
                return json(obj("history", testOverviewBySubject(student, id)));
            case "getTestCountPerChapter":
                return json(obj("history", testCountPerChapter(student, id)));
            case "getTestPerChapter":
                return json(obj("history", testsPerChapter(student, id)));
            case "getResPerAttmpt":
                return json(obj("result", resultsPerAttempt(student, id)));
            case "getreviewresults":
                return json(obj("qr", reviewForStudent(student, id, arg(a, 2))));
            default:
                return notFound(r);
        }
    }

    // ---------------------------------------------------------------- login and pack

    /** sendotp.php: action "sendotp" (username, mobile) or "verifyotp" (mobile, otp, kash). */
    private Map<String, Object> sendOtp(Map<String, String> form) {
        // A missing action gives "" and falls through to "Unknown action".
        String action = form.getOrDefault("action", "");
        // The mobile is trimmed for both actions, so " 98765" and "98765" share one OTP entry.
        String mobile = form.getOrDefault("mobile", "").trim();
        if (action.equals("sendotp")) {
            // Only phones of students in the data get an OTP; the reply then names the number and
            // gives status "0".
            if (data.find("students", "phone", mobile) == null) {
                return obj("status", "0", "message", "The mobile number " + mobile + " is not registered");
            }
            // 1000 + nextInt(9000) always gives a four-digit code, from 1000 to 9999.
            String otp = String.valueOf(1000 + random.nextInt(9000));
            // A new OTP replaces the last one, so only the most recent code verifies.
            otps.put(mobile, otp);
            System.out.println("[portal] OTP for " + mobile + ": " + otp);
            return obj("status", "1", "message", "OTP sent to " + mobile);
        }
        if (action.equals("verifyotp")) {
            String otp = form.getOrDefault("otp", "").trim();
            String kash = form.getOrDefault("kash", "");
            // When no OTP was ever sent, otps.get gives null, which no string equals, so the check
            // fails.
            if (!otp.equals(otps.get(mobile))) {
                return obj("status", "0", "message", "The OTP is not correct");
            }
            if (kash.isEmpty()) {
                return obj("status", "0", "message", "No login key (kash) was sent");
            }
            // A new login replaces the phone's key, so packstat answers "logout" to the key of the
            // earlier login.
            loginKeys.put(mobile, kash);
            return obj("status", "1", "message", "OTP verified");
        }
        return obj("status", "0", "message", "Unknown action: " + action);
    }

    /** "logout" unless hashkey is the phone's current login key; else "on" when paid, "off" when not. */
    private String packStat(String phone, String hashkey) {
        // A phone that never logged in has no key, so the null from get never matches and the
        // answer is "logout". The key is checked before the paid state.
        if (!hashkey.equals(loginKeys.get(phone))) {
            return "logout";
        }
        return packOf(phone);
    }

    private String packOf(String phone) {
        return paidPhones.contains(phone) ? "on" : "off";
    }

    // ---------------------------------------------------------------- student and subjects

    /** One row per registration of the student with that phone. */
    private List<Object> standardsOfPhone(String phone) {
        List<Object> rows = new ArrayList<>();
        // An unknown phone gives an empty list, which the app receives as "std": [].
        Map<String, String> s = data.find("students", "phone", phone);
        if (s == null) {
            return rows;
        }
        // One row per registration in file order. The same student fields and the same packstats
        // value repeat in every row.
        for (Map<String, String> reg : data.where("registrations", "student_id", s.get("student_id"))) {
            Map<String, String> std = data.find("standards", "standard_id", reg.get("standard_id"));
            // A registration whose standard is missing from the data is skipped, not reported.
            if (std == null) {
                continue;
            }
            rows.add(obj("standard_id", std.get("standard_id"), "board_id", std.get("board_id"),
                    "standard_name", std.get("standard_name"), "status", reg.get("status"),
                    "student_id", s.get("student_id"), "name", s.get("name"), "city", s.get("city"),
                    "location", s.get("location"), "school", s.get("school"), "phone", s.get("phone"),
                    "expiryDate", reg.get("expiry_date"), "startDate", reg.get("start_date"),
                    "type", s.get("type"), "pic", s.get("pic"), "packstats", packOf(phone)));
        }
        return rows;
    }

    /** updateProfile: the sent fields replace the student's; fields not sent stay. */
    private Map<String, Object> updateProfile(Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "").trim();
        Map<String, String> s = data.find("students", "phone", mobile);
        if (s == null) {
            return obj("status", "0", "message", "No student has the mobile number " + mobile);
        }
        // Only these four fields can change. The edit goes into the loaded data row, so it shows
        // in every later answer until reset() reloads the file.
        for (String field : List.of("name", "city", "location", "school")) {
            if (form.containsKey(field)) {
                // A field sent empty clears it, while a field not sent keeps its value.
                s.put(field, form.get(field).trim());
            }
        }
        return obj("status", "1");
    }

    private List<Object> subjects(String standardId, String phone) {
        List<Object> rows = new ArrayList<>();
        Map<String, String> std = data.find("standards", "standard_id", standardId);
        if (std == null) {
            return rows;
        }
        // Watched topics are by phone, so the percentage is the share of the subject's topics,
        // lesson and exercise alike, that the phone has any view of.
        Set<String> watched = watchedTopics(phone);
        for (Map<String, String> sub : data.where("subjects", "standard_id", standardId)) {
            Set<String> topicIds = topicIdsOfSubject(sub.get("sub_id"));
            rows.add(obj("standard_id", standardId, "sub_id", sub.get("sub_id"), "sub_name", sub.get("sub_name"),
                    "standard_name", std.get("standard_name"), "std", std.get("std"), "status", sub.get("status"),
                    "btn_bg", sub.get("button"), "btn_bg_png", sub.get("button"),
                    "percent", percentOf(countIn(topicIds, watched), topicIds.size())));
        }
        return rows;
    }

    // ---------------------------------------------------------------- chapters and topics

    private Map<String, Object> chapters(String subId) {
        List<Object> rows = new ArrayList<>();
        int lessons = 0;
        int exercises = 0;
        int tests = 0;
        Map<String, String> sub = data.find("subjects", "sub_id", subId);
        // An unknown subject gives no chapters and zero totals. When sub is found, it is non-null
        // for every row below.
        List<Map<String, String>> chapters = sub == null ? List.of() : data.where("chapters", "sub_id", subId);
        for (Map<String, String> ch : chapters) {
            String chapterId = ch.get("chapter_id");
            int l = topicsOfChapter(chapterId, "lesson").size();
            int e = topicsOfChapter(chapterId, "exercise").size();
            int t = data.where("tests", "chapter_id", chapterId).size();
            lessons += l;
            exercises += e;
            tests += t;
            // Counts are sent both as bare numbers and as labelled text.
            rows.add(obj("sub_id", subId, "chapter_id", chapterId, "chapter_title", ch.get("chapter_title"),
                    "video", str(l), "Exercise", str(e), "test", str(t), "state", ch.get("state"),
                    "std_id", sub.get("standard_id"), "sub_name", sub.get("sub_name"), "bg_img", ch.get("bg_img"),
                    // the app hides the count only on exactly "0 Exercise" and "0 Tests"
                    "topic_count", l + " Topics", "exercise_count", e + " Exercise", "test_count", t + " Tests"));
        }
        // The totals are a one-element list, summed over all chapters of the subject.
        return obj("chapters", rows, "totals", List.of(obj("test", str(tests), "les", str(lessons), "exc", str(exercises))));
    }

    /** The lesson or exercise topics of a chapter, in the app's row form. */
    private List<Object> topics(String chapterId, String kind) {
        List<Object> rows = new ArrayList<>();
        Map<String, String> ch = data.find("chapters", "chapter_id", chapterId);
        if (ch == null) {
            return rows;
        }
        // A chapter whose subject is missing still lists its topics, with an empty sub_name.
        Map<String, String> sub = data.find("subjects", "sub_id", ch.get("sub_id"));
        for (Map<String, String> t : topicsOfChapter(chapterId, kind)) {
            String video = t.get("video_url");
            rows.add(obj("topic_id", t.get("topic_id"), "sub_id", ch.get("sub_id"), "Chapter_id", chapterId,
                    "topic_name", t.get("topic_name"), "video_url", video, "imgurl", t.get("imgurl"),
                    "chapter_title", ch.get("chapter_title"), "video", video.substring(video.lastIndexOf('/') + 1),
                    "sub_name", sub == null ? "" : sub.get("sub_name")));
        }
        return rows;
    }

    // ---------------------------------------------------------------- watching history

    /** One view of a topic by a mobile; the app re-sends it under the same token to update it. */
    private static final class View {
        final String mobile;
        final String topicId;
        String watchedTime;   // "m:s" as the app sent it
        LocalDateTime at;
        /**
         * Given once, at a token's first record; a re-send never changes it.
         */
        long sequence;        // orders views, newest highest

        View(String mobile, String topicId) {
            this.mobile = mobile;
            this.topicId = topicId;
        }
    }

    private Map<String, Object> insertUserHistory(String mobile, String topicId, String token, String time) {
        // An unknown topic or an empty mobile records nothing, while the reply stays the same.
        if (data.find("topics", "topic_id", topicId) != null && !mobile.isEmpty()) {
            // A token names one viewing: its first record fixes its time and order, a re-send
            // only updates the watched time.
            View view = views.computeIfAbsent(mobile + "|" + topicId + "|" + token, k -> new View(mobile, topicId));
            // Every re-send replaces the watched time, whatever the earlier value was.
            view.watchedTime = time;
            if (view.at == null) {
                // Only the first record of a token sets the time and the sequence, so re-sends do
                // not move a view up the recent list.
                view.at = LocalDateTime.now(clock);
                view.sequence = ++viewSequence;
            }
        }
        // Always an empty topics list.
        return obj("topics", List.of());
    }

    /** The latest view of each topic that mobile watched, newest first. */
    private List<View> latestViews(String mobile) {
        Map<String, View> latest = new HashMap<>();
        for (View v : views.values()) {
            if (v.mobile.equals(mobile)) {
                // Keeps one view per topic, the one with the higher sequence. A topic viewed under
                // tokens with sequences 3 and 5 keeps the view numbered 5.
                latest.merge(v.topicId, v, (a, b) -> a.sequence >= b.sequence ? a : b);
            }
        }
        List<View> list = new ArrayList<>(latest.values());
        // Newest first: the highest sequence comes first.
        list.sort(Comparator.comparingLong((View v) -> v.sequence).reversed());
        return list;
    }

    private Set<String> watchedTopics(String mobile) {
        Set<String> ids = new HashSet<>();
        // Any recorded view counts as watched, whatever its watched time.
        for (View v : views.values()) {
            if (v.mobile.equals(mobile)) {
                ids.add(v.topicId);
            }
        }
        return ids;
    }

    private List<Object> recentlyLearned(String mobile) {
        List<Object> rows = new ArrayList<>();
        for (View v : latestViews(mobile)) {
            // A view is only recorded for a topic in the data, and reset() clears views and
            // reloads data together, so the topic lookup here finds its row.
            Map<String, String> t = data.find("topics", "topic_id", v.topicId);
            Map<String, String> ch = data.find("chapters", "chapter_id", t.get("chapter_id"));
            Map<String, String> sub = data.find("subjects", "sub_id", ch.get("sub_id"));
            rows.add(obj("topic_id", v.topicId, "topic_name", t.get("topic_name"), "chapter_id", ch.get("chapter_id"),
                    "chapter_title", ch.get("chapter_title"), "sub_name", sub.get("sub_name"),
                    "date_time", TIME.format(v.at), "sub_icon", sub.get("icon")));
        }
        return rows;
    }

    // ---------------------------------------------------------------- tests and attempts

    /** One sitting of a test: made by getTestQuestions, owned by the first mobile that answers. */
    private static final class Attempt {
        /**
         * Sent as student_req_test_id; reviewForMobile matches it as text.
         */
        final int recordId;         // student_req_test_id
        final String unikId;
        final String testId;
        final LocalDateTime started;
        LocalDateTime lastAnswer;
        /**
         * Set by the first accepted answer; insertTestAnswer then refuses answers from other
         * mobiles.
         */
        String mobile;              // null until the first answer
        /**
         * Question id mapped to "optN" or "" for a skip. Answering a question again replaces the
         * value but keeps its first position.
         */
        final Map<String, String> answers = new LinkedHashMap<>(); // question id -> "optN" or ""

        Attempt(int recordId, String unikId, String testId) {
            this.recordId = recordId;
            this.unikId = unikId;
            this.testId = testId;
            // The system clock, not the server's clock field. appeared_on and the time taken are
            // therefore real times even after setClock.
            this.started = LocalDateTime.now();
            // Until an answer comes, no time has passed, which score() rounds up to one minute.
            this.lastAnswer = started;
        }
    }

    private List<Object> tests(String chapterId, String phone) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> t : data.where("tests", "chapter_id", chapterId)) {
            String testId = t.get("ch_test_id");
            rows.add(obj("ch_test_id", testId, "chapter_id", chapterId, "ch_test_name", t.get("ch_test_name"),
                    "description", t.get("description"), "valid_from", t.get("valid_from"), "valid_to", t.get("valid_to"),
                    "instruction", t.get("instruction"), "duration", t.get("duration"), "test_type", t.get("test_type"),
                    "status", t.get("status"), "marks", t.get("marks"), "negative_marks", t.get("negative_marks"),
                    "total_question", str(questionsOf(testId).size()), "created_on", t.get("created_on"),
                    "created_by", t.get("created_by"), "attempt", str(attemptsOf(phone, testId).size())));
        }
        return rows;
    }

    /** The questions of a test, all carrying the id of a new attempt. */
    private List<Object> testQuestions(String testId) {
        List<Object> rows = new ArrayList<>();
        Map<String, String> test = data.find("tests", "ch_test_id", testId);
        List<Map<String, String>> questions = questionsOf(testId);
        // An unknown test or a test without questions gives an empty list and makes no attempt.
        if (test == null || questions.isEmpty()) {
            return rows;
        }
        // Every fetch makes a new attempt, even for the same test and the same student.
        Attempt attempt = newAttempt(newUnikId(), testId);
        List<Map<String, String>> allQuestions = data.rows("questions");
        for (Map<String, String> q : questions) {
            // ch_test_question_id is the question's 1-based position in the whole questions table
            // in file order, e.g. "3" for the table's third row, not its position within the test.
            rows.add(obj("ch_test_question_id", str(allQuestions.indexOf(q) + 1), "ch_test_id", testId,
                    "question_id", q.get("question_id"), "aquest", q.get("question"),
                    "opt1", q.get("opt1"), "opt2", q.get("opt2"), "opt3", q.get("opt3"), "opt4", q.get("opt4"),
                    "answer", q.get("answer"), "level", q.get("level"), "image", q.get("image"), "type", q.get("type"),
                    "display_order", q.get("display_order"), "unikid", attempt.unikId,
                    "opt", str(optionsOf(q).size()), "questions", q.get("question"), "duration", test.get("duration")));
        }
        return rows;
    }

    private Attempt newAttempt(String unikId, String testId) {
        // The record id is taken when the attempt is made, so ids follow creation order and not
        // the order of first answers.
        Attempt attempt = new Attempt(++attemptSequence, unikId, testId);
        attempts.put(unikId, attempt);
        return attempt;
    }

    private String newUnikId() {
        String id;
        do {
            // & binds tighter than |, so this keeps the low 40 bits and sets bit 40. The hex text
            // therefore always has 11 digits and starts with "1".
            id = Long.toHexString(random.nextLong() & 0xffffffffffL | 0x10000000000L);
        } while (attempts.containsKey(id));
        return id;
    }

    /** Records (or replaces) the answer to one question of an attempt; an empty selOpt is a skip. */
    private Map<String, Object> insertTestAnswer(String testId, String questionId, String selOpt, String unikId, String mobile) {
        Map<String, String> q = data.find("questions", "question_id", questionId);
        // The question must exist and belong to this very test.
        boolean known = data.find("tests", "ch_test_id", testId) != null && q != null && q.get("ch_test_id").equals(testId);
        // selOpt must be empty (a skip) or an option the question has; "opt4" is refused for a
        // question whose opt4 is "0". An empty unikid or mobile is refused too.
        if (!known || unikId.isEmpty() || mobile.isEmpty() || !(selOpt.isEmpty() || optionsOf(q).contains(selOpt))) {
            return obj("status", "0");
        }
        Attempt attempt = attempts.get(unikId);
        if (attempt == null) {
            // The attempt made here takes the next record id, like one from getTestQuestions.
            attempt = newAttempt(unikId, testId); // an id this server did not hand out: start it now
        }
        // An attempt stays bound to its first test and to the first mobile that answered it.
        if (!attempt.testId.equals(testId) || (attempt.mobile != null && !attempt.mobile.equals(mobile))) {
            return obj("status", "0");
        }
        attempt.mobile = mobile;
        // A second answer to the same question replaces the first, so the last answer sent is the
        // one scored.
        attempt.answers.put(questionId, selOpt);
        // Moves on with every accepted answer, replaced ones included, and so sets the time taken.
        attempt.lastAnswer = LocalDateTime.now();
        return obj("status", "1");
    }

    /** Attempts of that phone on that test with at least one answer, oldest first. */
    private List<Attempt> attemptsOf(String phone, String testId) {
        List<Attempt> list = new ArrayList<>();
        for (Attempt a : attempts.values()) {
            // Attempts without answers have a null mobile, which equals no phone, so they never
            // count.
            if (phone != null && phone.equals(a.mobile) && a.testId.equals(testId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** The marks of one attempt, per its test's marks and negative marks. */
    private record Score(int right, int wrong, int skipped, int questions, String scored, String total, String minutes) {
    }

    private Score score(Attempt attempt) {
        Map<String, String> test = data.find("tests", "ch_test_id", attempt.testId);
        // BigDecimal keeps the data's text exact: "0.25" stays 0.25 with no binary rounding.
        BigDecimal marks = new BigDecimal(test.get("marks"));
        BigDecimal negative = new BigDecimal(test.get("negative_marks"));
        int right = 0;
        int wrong = 0;
        int skipped = 0;
        List<Map<String, String>> questions = questionsOf(attempt.testId);
        for (Map<String, String> q : questions) {
            // A question with no recorded answer counts as skipped, like an explicit "".
            String sel = attempt.answers.getOrDefault(q.get("question_id"), "");
            if (sel.isEmpty()) {
                skipped++;
            } else if (sel.equals(q.get("answer"))) {
                right++;
            } else {
                wrong++;
            }
        }
        // For example, marks "2" and negative_marks "0.5" with 2 right and 1 wrong give 4 - 0.5 =
        // "3.5" scored. Four questions give a total of "8".
        BigDecimal scored = marks.multiply(BigDecimal.valueOf(right)).subtract(negative.multiply(BigDecimal.valueOf(wrong)));
        BigDecimal total = marks.multiply(BigDecimal.valueOf(questions.size()));
        // From the start of the attempt to its last accepted answer, in whole seconds.
        long seconds = Duration.between(attempt.started, attempt.lastAnswer).getSeconds();
        // Examples: 0 s gives 1, 60 s gives (60 + 59) / 60 = 1, and 61 s gives 2.
        long minutes = Math.max(1, (seconds + 59) / 60); // time taken, whole minutes rounded up
        return new Score(right, wrong, skipped, questions.size(), number(scored), number(total), str(minutes));
    }

    private List<Object> lastAppeared(String mobile, String testId, String unikId) {
        Attempt a = attempts.get(unikId);
        if (a == null || !a.testId.equals(testId) || !mobile.equals(a.mobile)) {
            return new ArrayList<>();
        }
        Score s = score(a);
        // appeared_on is when the attempt was made, not when it was last answered.
        return new ArrayList<>(List.of(obj("Scored_Marks", s.scored(), "appeared_on", TIME.format(a.started),
                "unik_test_id", a.unikId, "Total_Marks", s.total(), "duration", s.minutes(),
                "total_question", str(s.questions()), "ri", str(s.right()), "wr", str(s.wrong()),
                "un", str(s.skipped()), "student_req_test_id", str(a.recordId))));
    }

    /** app_api getreviewresults/{mobile}/{studentReqTestId}/{unikTestId}. */
    private List<Object> reviewForMobile(String mobile, String recordId, String unikId) {
        Attempt a = attempts.get(unikId);
        // The record id is compared as text with the number's decimal form, so "07" does not match
        // record 7.
        if (a == null || !mobile.equals(a.mobile) || !recordId.equals(str(a.recordId))) {
            return new ArrayList<>();
        }
        return reviewRows(a, false);
    }

    /** One row per question of the attempt: options, right option, the student's choice, marks. */
    private List<Object> reviewRows(Attempt attempt, boolean withTotal) {
        List<Object> rows = new ArrayList<>();
        Map<String, String> test = data.find("tests", "ch_test_id", attempt.testId);
        List<Map<String, String>> questions = questionsOf(attempt.testId);
        for (Map<String, String> q : questions) {
            String sel = attempt.answers.getOrDefault(q.get("question_id"), "");
            String answer = q.get("answer");
            // A skip scores "0" and a right answer scores the test's marks text as written in the
            // data. A wrong answer scores the negative marks, negated and normalised: "0.5" gives
            // "-0.5".
            String marks = sel.isEmpty() ? "0"
                    : sel.equals(answer) ? test.get("marks")
                    : number(new BigDecimal(test.get("negative_marks")).negate());
            // submit_ans and correct_ans look up the chosen and the right option column: a
            // selection of "opt2" gives that question's opt2 text.
            Map<String, Object> row = obj("opt1", q.get("opt1"), "opt2", q.get("opt2"), "opt3", q.get("opt3"),
                    "opt4", q.get("opt4"), "answer", answer, "submit_ans", sel.isEmpty() ? "" : q.get(sel),
                    "correct_ans", q.get(answer), "marks_obtained", marks, "selectedAns", sel,
                    "questions", q.get("question"));
            if (withTotal) {
                // Added after the row is built, as a JSON number, while the other fields are
                // strings.
                row.put("total", questions.size());
            }
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- get_api: reports

    private Map<String, Object> percent(Map<String, String> student, String standardId) {
        List<Object> rows = new ArrayList<>();
        if (student == null) {
            return obj("overallPercent", "0", "history", rows);
        }
        // A null standard id means every standard the student is registered for.
        List<String> standards = standardId != null ? List.of(standardId) : standardIdsOf(student);
        Set<String> watched = watchedTopics(student.get("phone"));
        int seen = 0;
        int all = 0;
        for (String std : standards) {
            for (Map<String, String> sub : data.where("subjects", "standard_id", std)) {
                Set<String> topicIds = topicIdsOfSubject(sub.get("sub_id"));
                int w = countIn(topicIds, watched);
                seen += w;
                all += topicIds.size();
                rows.add(obj("sub_icon", sub.get("icon"), "sub_name", sub.get("sub_name"), "percent", percentOf(w, topicIds.size())));
            }
        }
        // The overall figure is summed over topics, not averaged over subjects. Subjects at 1 of 2
        // and 0 of 8 give 1 * 100 / 10 = 10, not (50 + 0) / 2 = 25.
        return obj("overallPercent", percentOf(seen, all), "history", rows);
    }

    private List<Object> standardList(Map<String, String> student) {
        List<Object> rows = new ArrayList<>();
        if (student != null) {
            for (String id : standardIdsOf(student)) {
                // standardIdsOf only returns ids that exist among the standards, so find is never
                // null here.
                rows.add(obj("standard_id", id, "standard_name", data.find("standards", "standard_id", id).get("standard_name")));
            }
        }
        return rows;
    }

    /** Per subject (with chapters) of a standard: chapters and topics watched; tests given in it. */
    private Map<String, Object> totalViews(Map<String, String> student, String standardId) {
        List<Object> rows = new ArrayList<>();
        if (student == null) {
            return obj("totalTestGiven", "0", "history", rows);
        }
        String phone = student.get("phone");
        Set<String> watched = watchedTopics(phone);
        int testsGiven = 0;
        for (Map<String, String> sub : data.where("subjects", "standard_id", standardId)) {
            String subId = sub.get("sub_id");
            for (Map<String, String> t : testsOfSubject(subId)) {
                // Adds every attempt, not every distinct test, so a test taken twice counts 2.
                testsGiven += attemptsOf(phone, t.get("ch_test_id")).size();
            }
            List<Map<String, String>> chapters = data.where("chapters", "sub_id", subId);
            if (chapters.isEmpty()) {
                continue; // the app divides by the chapter count
            }
            rows.add(obj("sub_name", sub.get("sub_name"), "sub_icon", sub.get("icon"), "sub_id", subId,
                    "total_chapter", str(chapters.size()), "totalChapterViewed", str(chaptersViewed(chapters, watched)),
                    "totalTopicViewed", str(countIn(topicIdsOfSubject(subId), watched))));
        }
        return obj("totalTestGiven", str(testsGiven), "history", rows);
    }

    private List<Object> totalPerSubject(Map<String, String> student, String subId) {
        List<Object> rows = new ArrayList<>();
        Map<String, String> sub = data.find("subjects", "sub_id", subId);
        List<Map<String, String>> chapters = data.where("chapters", "sub_id", subId);
        if (student == null || sub == null || chapters.isEmpty()) {
            return rows;
        }
        List<Map<String, String>> tests = testsOfSubject(subId);
        // testCompleted counts distinct tests with at least one attempt, and totalTest counts all
        // tests of the subject.
        rows.add(obj("sub_name", sub.get("sub_name"), "sub_id", subId, "totalChapters", str(chapters.size()),
                "totalLearned", str(chaptersViewed(chapters, watchedTopics(student.get("phone")))),
                "testCompleted", str(testsAttempted(student.get("phone"), tests)), "totalTest", str(tests.size())));
        return rows;
    }

    private List<Object> overviewBySubject(Map<String, String> student, String standardId) {
        List<Object> rows = new ArrayList<>();
        if (student == null) {
            return rows;
        }
        for (Map<String, String> sub : data.where("subjects", "standard_id", standardId)) {
            List<Object> details = new ArrayList<>();
            for (Map<String, Object> ch : chapterViewRows(student, sub.get("sub_id"))) {
                // The row maps are new on each call of chapterViewRows, so adding sub_id here
                // changes nothing shared.
                ch.put("sub_id", sub.get("sub_id"));
                details.add(ch);
            }
            // A subject without chapters still gets a row, with empty details.
            rows.add(obj("sub_id", sub.get("sub_id"), "sub_name", sub.get("sub_name"), "details", details));
        }
        return rows;
    }

    private List<Object> chapterViews(Map<String, String> student, String subId) {
        // Copied into a List<Object>, the type obj() and Json expect for these lists.
        return student == null ? new ArrayList<>() : new ArrayList<>(chapterViewRows(student, subId));
    }

    /** Per chapter (with topics) of a subject: topics and how many of them the student watched. */
    private List<Map<String, Object>> chapterViewRows(Map<String, String> student, String subId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> watched = watchedTopics(student.get("phone"));
        for (Map<String, String> ch : data.where("chapters", "sub_id", subId)) {
            // Counts lesson and exercise topics alike.
            Set<String> topicIds = ids(data.where("topics", "chapter_id", ch.get("chapter_id")), "topic_id");
            if (!topicIds.isEmpty()) { // the app divides by the topic count
                rows.add(obj("chapter_title", ch.get("chapter_title"), "totalTopics", str(topicIds.size()),
                        "totalViews", str(countIn(topicIds, watched)), "ch_id", ch.get("chapter_id")));
            }
        }
        return rows;
    }

    private List<Object> topicsViewedInChapter(Map<String, String> student, String chapterId) {
        List<Object> rows = new ArrayList<>();
        if (student == null) {
            return rows;
        }
        // Newest first and one row per topic, taken from the latest view of each.
        for (View v : latestViews(student.get("phone"))) {
            Map<String, String> t = data.find("topics", "topic_id", v.topicId);
            if (t.get("chapter_id").equals(chapterId)) {
                // This list uses TOPIC_TIME, unlike recentlyLearned, which uses TIME.
                rows.add(obj("date_time", TOPIC_TIME.format(v.at), "topic_name", t.get("topic_name"),
                        "topic_id", v.topicId, "chapter_id", chapterId));
            }
        }
        return rows;
    }

    /** Per subject of a standard that has tests: one row per chapter with tests. */
    private List<Object> testOverviewBySubject(Map<String, String> student, String standardId) {
        List<Object> rows = new ArrayList<>();
        if (student == null) {
            return rows;
        }
        for (Map<String, String> sub : data.where("subjects", "standard_id", standardId)) {
            List<Object> details = new ArrayList<>();
            for (Map<String, String> ch : data.where("chapters", "sub_id", sub.get("sub_id"))) {
                List<Map<String, String>> tests = data.where("tests", "chapter_id", ch.get("chapter_id"));
                if (!tests.isEmpty()) { // the app divides by the test count
                    // ch_test_id is the chapter's first test in file order; attempted counts
                    // distinct tests with an attempt.
                    details.add(obj("toatlTest", str(tests.size()), "chapter_title", ch.get("chapter_title"),
                            "ch_test_id", tests.get(0).get("ch_test_id"), "chapter_id", ch.get("chapter_id"),
                            "attempted", str(testsAttempted(student.get("phone"), tests))));
                }
            }
            // Subjects without any test are left out, unlike in overviewBySubject.
            if (!details.isEmpty()) {
                rows.add(obj("sub_id", sub.get("sub_id"), "sub_name", sub.get("sub_name"), "details", details));
            }
        }
        return rows;
    }

    private List<Object> testCountPerChapter(Map<String, String> student, String subId) {
        List<Object> rows = new ArrayList<>();
        if (student == null) {
            return rows;
        }
        for (Map<String, String> ch : data.where("chapters", "sub_id", subId)) {
            List<Map<String, String>> tests = data.where("tests", "chapter_id", ch.get("chapter_id"));
            if (!tests.isEmpty()) {
                // testAppeared is an int, so it is written as a JSON number, while tests is a
                // string.
                rows.add(obj("chapter_title", ch.get("chapter_title"), "tests", str(tests.size()),
                        "ch_test_id", tests.get(0).get("ch_test_id"), "chapter_id", ch.get("chapter_id"),
                        "testAppeared", testsAttempted(student.get("phone"), tests)));
            }
        }
        return rows;
    }

    /** The tests of a chapter that the student attempted, with how often. */
    private List<Object> testsPerChapter(Map<String, String> student, String chapterId) {
        List<Object> rows = new ArrayList<>();
        Map<String, String> ch = data.find("chapters", "chapter_id", chapterId);
        if (student == null || ch == null) {
            return rows;
        }
        for (Map<String, String> t : data.where("tests", "chapter_id", chapterId)) {
            int count = attemptsOf(student.get("phone"), t.get("ch_test_id")).size();
            // Tests the student never attempted are left out; attempt is a JSON number.
            if (count > 0) {
                rows.add(obj("chapter_title", ch.get("chapter_title"), "ch_test_id", t.get("ch_test_id"),
                        "ch_test_name", t.get("ch_test_name"), "attempt", count));
            }
        }
        return rows;
    }

    private List<Object> resultsPerAttempt(Map<String, String> student, String testId) {
        List<Object> rows = new ArrayList<>();
        if (student == null) {
            return rows;
        }
        List<Attempt> list = attemptsOf(student.get("phone"), testId);
        // Attempt numbers run 1, 2 and so on in creation order, so the first attempt made is "1".
        for (int i = 0; i < list.size(); i++) {
            Attempt a = list.get(i);
            Score s = score(a);
            rows.add(obj("Scored_Marks", s.scored(), "appeared_on", TIME.format(a.started), "unik_test_id", a.unikId,
                    "student_req_test_id", str(a.recordId), "Total_Marks", s.total(), "duration", s.minutes(),
                    "total_question", str(s.questions()), "right", str(s.right()), "wrong", str(s.wrong()),
                    "skipped", str(s.skipped()), "attempt", str(i + 1)));
        }
        return rows;
    }

    /** get_api getreviewresults/{studentId}/{chTestId}/{unikTestId}. */
    private List<Object> reviewForStudent(Map<String, String> student, String testId, String unikId) {
        Attempt a = attempts.get(unikId);
        // The attempt must be on that test and belong to the student's phone, or the list is
        // empty.
        if (student == null || a == null || !a.testId.equals(testId) || !student.get("phone").equals(a.mobile)) {
            return new ArrayList<>();
        }
        return reviewRows(a, true);
    }

    // ---------------------------------------------------------------- pages and devices

    private Map<String, Object> saveFcm(String token, String deviceId, String mobile) {
        // Every call adds a row, and duplicates are kept; only expiredUsers reads them, taking the
        // last one.
        devices.add(new String[] {token, deviceId, mobile});
        return obj("status", "1");
    }

    /** samplepapers.php/{standardId}: links to that standard's papers; without an id, the standards that have some. */
    private String samplePapers(String standardId) {
        StringBuilder body = new StringBuilder();
        // Without a standard id, the page lists each standard that has papers, once, in the order
        // of its first paper.
        if (standardId.isEmpty()) {
            body.append("<h1>Sample papers</h1>\n<ul>\n");
            Set<String> seen = new HashSet<>();
            for (Map<String, String> p : data.rows("sample_papers")) {
                Map<String, String> std = data.find("standards", "standard_id", p.get("standard_id"));
                // seen.add is false for a standard already listed. Papers of a standard missing
                // from the data are skipped.
                if (std != null && seen.add(p.get("standard_id"))) {
                    body.append("<li><a href=\"/app_nativ/samplepapers.php/").append(html(p.get("standard_id")))
                            .append("\">").append(html(std.get("standard_name"))).append("</a></li>\n");
                }
            }
            return page("Sample papers", body.append("</ul>\n").toString());
        }
        Map<String, String> std = data.find("standards", "standard_id", standardId);
        // An unknown standard still gets a page, headed "Standard " plus the id, e.g. "Standard
        // 7".
        String name = std == null ? "Standard " + standardId : std.get("standard_name");
        body.append("<h1>Sample papers: ").append(html(name)).append("</h1>\n");
        List<Map<String, String>> papers = data.where("sample_papers", "standard_id", standardId);
        if (papers.isEmpty()) {
            body.append("<p>No sample papers for this standard yet.</p>\n");
        } else {
            body.append("<ul>\n");
            for (Map<String, String> p : papers) {
                // The file value goes into href as written in the data, only HTML-escaped.
                body.append("<li><a href=\"").append(html(p.get("file"))).append("\">")
                        .append(html(p.get("title"))).append("</a></li>\n");
            }
            body.append("</ul>\n");
        }
        body.append("<p><a href=\"/app_nativ/samplepapers.php\">Sample papers of all standards</a></p>\n");
        return page("Sample papers", body.toString());
    }

    /** expiredusers.php: about renewing the pack; sets the "userid" cookie. */
    private Reply expiredUsers(Request r) {
        String userId = r.cookies().get("userid");
        // A cookie value that is absent or holds characters other than letters, digits, "_" or "-"
        // is ignored.
        if (!isCookieValue(userId)) {
            userId = devices.isEmpty() ? null : devices.get(devices.size() - 1)[1]; // the last device seen
        }
        // A device id saved as the text "null" is treated like no id at all.
        if (!isCookieValue(userId) || userId.equals("null")) {
            // The low 32 bits in hex, from 1 to 8 digits.
            userId = "guest" + Long.toHexString(random.nextLong() & 0xffffffffL);
        }
        String body = "<h1>Your pack is not active</h1>\n"
                + "<p>Videos, exercises and tests open again once the pack is renewed.</p>\n"
                + "<p>To renew, ask your school or the StudyApp office and quote your user id <b>"
                + html(userId) + "</b>.</p>\n";
        byte[] bytes = page("Renew your pack", body).getBytes(StandardCharsets.UTF_8);
        // The cookie is set on every visit, so a later visit sends the same id back and sees it
        // again.
        return new Reply(200, HTML, bytes, "userid=" + userId + "; Path=/");
    }

    private static boolean isCookieValue(String s) {
        // Keeps characters such as ";" or spaces out of the Set-Cookie header.
        return s != null && s.matches("[A-Za-z0-9_-]+");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    private static String html(String s) {
        // "&" goes first, so the entities made by the later replacements are not escaped again:
        // "<" gives "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small HLS media playlist with one segment, named after the requested playlist. */
    private static String playlist(String path) {
        // "/v/lesson1.m3u8" gives the name "lesson1" and the single segment "lesson1-0.ts".
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".m3u8", "");
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:10.0,\n" + name + "-0.ts\n#EXT-X-ENDLIST\n";
    }

    /** A 16x16 light-blue PNG, built with java.util.zip. */
    private static byte[] placeholderPng() {
        try {
            int size = 16;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                // Each scanline of PNG image data starts with its filter byte.
                pixels.write(0); // filter type "none" for this scanline
                for (int x = 0; x < size; x++) {
                    pixels.write(new byte[] {(byte) 0x9f, (byte) 0xc5, (byte) 0xe8});
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // DeflaterOutputStream writes the zlib format that a PNG IDAT chunk must hold. Closing
            // it finishes the stream before its bytes are read.
            try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                pixels.writeTo(out);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The fixed PNG file signature, which must open every PNG.
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // width, height, bit depth 8, colour type 2 (RGB), compression, filter, interlace
            pngChunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            pngChunk(png, "IDAT", zipped.toByteArray());
            // IEND has no content, but its length, type and CRC are still written.
            pngChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        // The CRC covers the type and the content but not the length, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.write(intBytes(content.length));
        out.write(typeBytes);
        out.write(content);
        // The CRC's long value fits in 32 bits, so the cast keeps all of it.
        out.write(intBytes((int) crc.getValue()));
    }

    private static byte[] intBytes(int v) {
        // Big-endian: 300 gives the bytes 0, 0, 1, 44.
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    // ---------------------------------------------------------------- data helpers

    private List<Map<String, String>> topicsOfChapter(String chapterId, String kind) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> t : data.where("topics", "chapter_id", chapterId)) {
            // An exact match on the kind column, "lesson" or "exercise"; any other kind is in
            // neither list.
            if (t.get("kind").equals(kind)) {
                list.add(t);
            }
        }
        return list;
    }

    private Set<String> topicIdsOfSubject(String subId) {
        // A set, so a topic id that appears twice counts once in the percentages.
        Set<String> topicIds = new HashSet<>();
        for (Map<String, String> ch : data.where("chapters", "sub_id", subId)) {
            topicIds.addAll(ids(data.where("topics", "chapter_id", ch.get("chapter_id")), "topic_id"));
        }
        return topicIds;
    }

    private List<Map<String, String>> testsOfSubject(String subId) {
        List<Map<String, String>> tests = new ArrayList<>();
        for (Map<String, String> ch : data.where("chapters", "sub_id", subId)) {
            tests.addAll(data.where("tests", "chapter_id", ch.get("chapter_id")));
        }
        return tests;
    }

    /** The questions of a test in display order. */
    private List<Map<String, String>> questionsOf(String testId) {
        List<Map<String, String>> list = new ArrayList<>(data.where("questions", "ch_test_id", testId));
        // A display_order that is not a whole number throws here, and handle() turns that into a
        // 500.
        list.sort(Comparator.comparingInt(q -> Integer.parseInt(q.get("display_order"))));
        return list;
    }

    /** "opt1".."opt4" for the options a question has ("0" marks an absent one). */
    private static List<String> optionsOf(Map<String, String> question) {
        List<String> present = new ArrayList<>();
        for (String opt : OPTIONS) {
            // An option whose text is exactly "0" counts as absent.
            if (!question.get(opt).equals("0")) {
                present.add(opt);
            }
        }
        return present;
    }

    private List<String> standardIdsOf(Map<String, String> student) {
        List<String> list = new ArrayList<>();
        for (Map<String, String> reg : data.where("registrations", "student_id", student.get("student_id"))) {
            // Registrations whose standard is missing from the data are left out.
            if (data.find("standards", "standard_id", reg.get("standard_id")) != null) {
                list.add(reg.get("standard_id"));
            }
        }
        return list;
    }

    private int chaptersViewed(List<Map<String, String>> chapters, Set<String> watched) {
        int n = 0;
        for (Map<String, String> ch : chapters) {
            // A chapter counts as viewed once any of its topics has a view.
            if (countIn(ids(data.where("topics", "chapter_id", ch.get("chapter_id")), "topic_id"), watched) > 0) {
                n++;
            }
        }
        return n;
    }

    private int testsAttempted(String phone, List<Map<String, String>> tests) {
        int n = 0;
        for (Map<String, String> t : tests) {
            // Counts the tests with at least one attempt, however many attempts each has.
            if (!attemptsOf(phone, t.get("ch_test_id")).isEmpty()) {
                n++;
            }
        }
        return n;
    }

    private static Set<String> ids(List<Map<String, String>> rows, String column) {
        Set<String> set = new HashSet<>();
        for (Map<String, String> row : rows) {
            set.add(row.get(column));
        }
        return set;
    }

    private static int countIn(Set<String> ids, Set<String> watched) {
        int n = 0;
        for (String id : ids) {
            if (watched.contains(id)) {
                n++;
            }
        }
        return n;
    }

    /** A whole-number percentage (the app reads it with Integer.parseInt); 0 when there is nothing. */
    private static String percentOf(int part, int whole) {
        // Integer division rounds down: 1 of 3 gives 33, and 2 of 3 gives 66.
        return str(whole == 0 ? 0 : part * 100 / whole);
    }

    private static String str(long n) {
        return String.valueOf(n);
    }

    /** 2, 5.5, -1: no trailing zeros, no exponent. */
    private static String number(BigDecimal n) {
        // A zero gives a plain "0" whatever its scale, e.g. 0.00; other values lose trailing
        // zeros: 2.50 gives "2.5" and 8.0 gives "8".
        return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys keep the order given. A repeated key replaces the value at its first position,
            // and an odd number of arguments throws.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- the data file

    /** The tables of the data file: "[table]", a header line, then rows of "|"-separated values. */
    private static final class Data {
        /**
         * Rows are mutable maps shared with every caller, which is what lets updateProfile change
         * a student until the next load.
         */
        private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

        static Data load(Path file) {
            Data data = new Data();
            List<String> lines;
            try {
                lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the portal data " + file.toAbsolutePath() + ": " + e, e);
            }
            List<Map<String, String>> table = null;
            List<String> columns = null;
            // n counts from 1 so that error messages give the file's own line number.
            for (int n = 1; n <= lines.size(); n++) {
                String line = lines.get(n - 1).strip();
                // Blank lines and lines starting with "#" are skipped everywhere, including
                // between a header and its rows.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // A table name seen again replaces the earlier table with a new, empty one.
                if (line.startsWith("[") && line.endsWith("]")) {
                    table = new ArrayList<>();
                    data.tables.put(line.substring(1, line.length() - 1).strip(), table);
                    // The next non-blank, non-comment line is the new table's header.
                    columns = null;
                    continue;
                }
                if (table == null) {
                    throw new IllegalStateException(file + ":" + n + ": a row before any [table]");
                }
                // The limit of -1 keeps trailing empty cells: "a|b|" gives three cells, the last
                // one "".
                List<String> cells = Arrays.stream(line.split("\\|", -1)).map(String::strip).toList();
                if (columns == null) {
                    columns = cells;
                    continue;
                }
                // Every row must have exactly as many cells as the header; a mismatch stops the
                // load with the file and line number.
                if (cells.size() != columns.size()) {
                    throw new IllegalStateException(file + ":" + n + ": " + cells.size() + " values for " + columns.size() + " columns");
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cells.size(); i++) {
                    row.put(columns.get(i), cells.get(i));
                }
                table.add(row);
            }
            return data;
        }

        List<Map<String, String>> rows(String table) {
            // A table missing from the file gives an empty list.
            return tables.getOrDefault(table, List.of());
        }

        /** The rows whose column has that value, in file order. */
        List<Map<String, String>> where(String table, String column, String value) {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> row : rows(table)) {
                // A null value matches no row, so a lookup with a missing id finds nothing.
                if (value != null && value.equals(row.get(column))) {
                    found.add(row);
                }
            }
            return found;
        }

        /** The first such row, or null. */
        Map<String, String> find(String table, String column, String value) {
            List<Map<String, String>> found = where(table, column, value);
            // The first in file order when several rows match.
            return found.isEmpty() ? null : found.get(0);
        }
    }

    // ---------------------------------------------------------------- JSON

    /** Writes maps, collections, strings and numbers as JSON. */
    private static final class Json {
        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map<?, ?> map) {
                out.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    out.append(sep);
                    // Keys are written with String.valueOf, so a non-string key is quoted as its
                    // text.
                    quote(out, String.valueOf(e.getKey()));
                    out.append(':');
                    write(out, e.getValue());
                    sep = ",";
                }
                out.append('}');
            } else if (value instanceof Collection<?> list) {
                out.append('[');
                String sep = "";
                for (Object item : list) {
                    out.append(sep);
                    write(out, item);
                    sep = ",";
                }
                out.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                // Numbers and booleans go out unquoted; obj() values that are ints, such as
                // attempt counts, come out as JSON numbers.
                out.append(value);
            } else {
                // Anything else is quoted by its toString(), including strings.
                quote(out, value.toString());
            }
        }

        private static void quote(StringBuilder out, String s) {
            out.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"' -> out.append("\\\"");
                    case '\\' -> out.append("\\\\");
                    case '\n' -> out.append("\\n");
                    case '\r' -> out.append("\\r");
                    case '\t' -> out.append("\\t");
                    case '\b' -> out.append("\\b");
                    case '\f' -> out.append("\\f");
                    default -> {
                        if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                    }
                }
            }
            out.append('"');
        }
    }
}
