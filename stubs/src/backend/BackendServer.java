// Stand-in for the app's backend server, which can't be had here. A small working replacement:
// it answers each request the app sends, POST /api_v_1/<Name> for every Name in its routes, from
// its own in-memory state (seeded from the classpath resource /backend.json), and serves the
// images, pages and PDFs its replies point at. JDK HttpServer on 127.0.0.1, org.json for JSON,
// PDFBox for the PDFs.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Answers JSON POSTs (and GETs whose last path segment is a route name) by mapping that last
 * segment, case-insensitively, to one of the handlers set up in registerRoutes, and serves
 * placeholder or uploaded images under /images/ and generated HTML pages. The constructor must
 * finish every step before the server accepts requests: it loads the seed, dates events and talks
 * relative to the current day and minute, renders each talk's PDF, registers routes, then binds to
 * the loopback address. Every route runs inside the synchronized api method, so handlers and the
 * public inspection methods all share the maps under this object's monitor. Protected routes look
 * up the "Token" value in tokens, which only signedIn fills, after Login or VerifyOtp succeeds.
 */
public class BackendServer {
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** Talk start_time / end_time format: 24-hour "HH:mm", e.g. "09:05", "14:30". */
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    static final class User {
        final String id, mobile, password, name, email, regCode, state, city;
        String photo;

        User(String id, String mobile, String password, String name, String email, String regCode, String state,
             String city, String photo) {
            this.id = id; this.mobile = mobile; this.password = password; this.name = name; this.email = email;
            this.regCode = regCode; this.state = state; this.city = city; this.photo = photo;
        }
    }

    static final class Event {
        String id, name, description, venue, image, url;
        LocalDate publish, from, to;
        final List<Talk> talks = new ArrayList<>();
    }

    static final class Talk {
        String id, topic, speaker, description, degrees, affiliations, image, topicUrl;
        LocalDateTime start, end;
        Event event;
        byte[] pdf;
    }

    static final class Question {
        String id, topicId, userId, text, answer = "";
        final Map<String, String> tags = new LinkedHashMap<>(); // user id -> tag id
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<JSONObject, JSONObject>> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    // State. Every access holds the monitor of this object.
    private int currentVersion;
    private final JSONArray states;
    private final Map<String, User> users = new LinkedHashMap<>();            // by doctor_id
    private final Map<String, String> devices = new LinkedHashMap<>();        // DeviceID -> MobileType
    private final Map<String, String> pushIds = new LinkedHashMap<>();        // DeviceID -> PushnotificationID
    private final Map<String, String> tokens = new HashMap<>();               // token -> doctor_id
    private final Map<String, String> otps = new HashMap<>();                 // mobile -> OTP
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Talk> talks = new LinkedHashMap<>();            // by event_topic_id
    private final Map<String, String> ratings = new HashMap<>();              // doctor_id|topic -> rating
    private final JSONArray news;
    private final List<JSONObject> newsTaps = new ArrayList<>();
    private final Map<String, JSONObject> surveys = new LinkedHashMap<>();    // by survey_id
    private final Map<String, JSONArray> surveyAnswers = new LinkedHashMap<>(); // survey_id|doctor_id -> surveyjson
    private final Map<String, Question> questions = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();               // file name -> bytes
    private final List<String> requestLog = new ArrayList<>();
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private int nextUserId = 1, nextQuestionId = 1, nextTagId = 1;

    private BackendServer(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        JSONObject seed = loadSeed();
        try {
            currentVersion = seed.optInt("current_version", 10001);
            states = seed.getJSONArray("states");
            news = seed.getJSONArray("news");
            loadUsers(seed.getJSONArray("users"));
            loadEvents(seed.getJSONArray("events"), LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES));
            JSONArray sv = seed.getJSONArray("surveys");
            for (int i = 0; i < sv.length(); i++) surveys.put(sv.getJSONObject(i).getString("survey_id"), sv.getJSONObject(i));
            loadQuestions(seed.getJSONArray("questions"));
        } catch (JSONException e) {
            throw new IOException("bad /backend.json: " + e.getMessage(), e);
        }
        for (Talk t : talks.values()) {
            t.pdf = BackendAssets.talkPdf(t.id, t.topic, t.speaker, t.event.name, t.start.format(DATE),
                    t.start.format(TIME), t.end.format(TIME), t.description);
        }
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The version AppVersion compares CurrentVersion against (10001 at start). */
    public synchronized void setCurrentVersion(int version) {
        currentVersion = version;
    }

    /** The OTP last sent to this mobile, or null (the same code Sendotp prints). */
    public synchronized String getOtp(String mobile) {
        return otps.get(mobile);
    }

    /** The endpoint names received so far, in order (e.g. "Device", "VerifyUser"). */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    /** The last JSON body received for this endpoint, or null (treat it as read-only). */
    public synchronized JSONObject getLastRequest(String name) {
        return lastRequests.get(name);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on " + s.getBaseUrl());
        // The HTTP dispatcher thread is not a daemon, so the process runs until killed.
    }

    // ---------------------------------------------------------------- seed

    private static JSONObject loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.json")) {
            if (in == null) throw new IOException("classpath resource /backend.json not found (stubs/data)");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad /backend.json: " + e.getMessage(), e);
        }
    }

    private void loadUsers(JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = new User(o.getString("doctor_id"), o.getString("mobile"), o.getString("password"), o.getString("name"),
                    o.optString("email"), o.optString("registration_code"), o.optString("state"), o.optString("city"),
                    o.optString("photo"));
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
        }
    }

    private void loadEvents(JSONArray arr, LocalDateTime now) throws JSONException {
        LocalDate today = now.toLocalDate();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Event e = new Event();
            e.id = o.getString("event_id");
            e.name = o.getString("name");
            e.description = o.optString("description");
            e.venue = o.optString("venue");
            e.image = o.optString("image");
            e.url = o.optString("url");
            e.publish = today.plusDays(o.optInt("publish_day", 0));
            e.from = today.plusDays(o.getInt("from_day"));
            e.to = today.plusDays(o.getInt("to_day"));
            JSONArray ts = o.optJSONArray("talks");
            for (int j = 0; ts != null && j < ts.length(); j++) {
                JSONObject x = ts.getJSONObject(j);
                Talk t = new Talk();
                t.id = x.getString("event_topic_id");
                t.topic = x.getString("topic");
                t.speaker = x.getString("speaker_name");
                t.description = x.optString("description");
                t.degrees = x.optString("degrees");
                t.affiliations = x.optString("affiliations");
                t.image = x.optString("image");
                t.topicUrl = x.optString("topic_url");
                if (x.has("start_offset_min")) {
                    int off = x.getInt("start_offset_min");
                    LocalDateTime s = now.plusMinutes(off);
                    // Keep the talk on today when that still leaves it on the same side of now.
                    LocalDateTime clamp = off < 0 ? today.atStartOfDay() : today.atTime(23, 59);
                    if (!s.toLocalDate().equals(today) && (off < 0 ? clamp.isBefore(now) : clamp.isAfter(now))) s = clamp;
                    t.start = s;
                } else {
                    t.start = today.plusDays(x.optInt("day", 0)).atTime(LocalTime.parse(x.getString("start"), TIME));
                }
                t.end = t.start.plusMinutes(x.optInt("duration_min", 45));
                if (t.end.toLocalDate().isAfter(t.start.toLocalDate())) t.end = t.start.toLocalDate().atTime(23, 59);
                t.event = e;
                e.talks.add(t);
                talks.put(t.id, t);
            }
            events.add(e);
        }
    }

    private void loadQuestions(JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Question q = new Question();
            q.id = o.getString("event_question_id");
            q.topicId = o.getString("topic_id");
            q.userId = o.getString("doctor_id");
            q.text = o.getString("question");
            q.answer = o.optString("answer");
            JSONArray tb = o.optJSONArray("tagged_by");
            for (int j = 0; tb != null && j < tb.length(); j++) q.tags.put(tb.getString(j), String.valueOf(nextTagId++));
            questions.put(q.id, q);
            nextQuestionId = Math.max(nextQuestionId, Integer.parseInt(q.id) + 1);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (method.equals("GET") && path.startsWith("/images/")) {
                send(ex, 200, contentTypeFor(last), image(last));
            } else if (method.equals("GET") && path.startsWith("/pages/") && !last.isEmpty()) {
                System.out.println("backend: GET " + path);
                send(ex, 200, "text/html; charset=utf-8", BackendAssets.page(last).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") || (method.equals("GET") && routes.containsKey(last))) {
                byte[] body = ex.getRequestBody().readAllBytes();
                JSONObject reply = api(last, new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/api_v_1/") && !last.isEmpty()) {
                // The app's static pages (terms, privacy policy, disclaimer) live under /api_v_1/.
                System.out.println("backend: GET " + path);
                send(ex, 200, "text/html; charset=utf-8", BackendAssets.page(last).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String contentTypeFor(String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private synchronized byte[] image(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            b = BackendAssets.placeholderPng(name);
            images.put(name, b);
        }
        return b;
    }

    private synchronized JSONObject api(String name, String body) {
        JSONObject req;
        try {
            req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            req = null;
        }
        Function<JSONObject, JSONObject> route = routes.get(name);
        JSONObject reply;
        if (route == null) reply = reply(false, "NOTFOUND", "Unknown request " + name);
        else if (req == null) reply = reply(false, "INVALIDREQ", "The request body is not valid JSON.");
        else {
            requestLog.add(name);
            lastRequests.put(name, req);
            try {
                reply = route.apply(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = reply(false, "SERVERERROR", "Something went wrong, please try again.");
            }
        }
        System.out.println("backend: " + name + " -> " + reply.optString("status") + " (" + reply.optString("success") + ")");
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject reply(boolean success, String status, String message) {
        JSONObject o = new JSONObject();
        put(o, "status", status);
        put(o, "success", success ? "true" : "false");
        put(o, "message", message);
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** A failed reply for a list endpoint: the app reads "data" before "success" there. */
    private static JSONObject failList(String status, String message) {
        return put(reply(false, status, message), "data", new JSONArray());
    }

    private static JSONObject loginFail() {
        return reply(false, "USRLOGINFAIL", "Your session has expired. Please sign in again.");
    }

    private static String str(JSONObject req, String key) {
        Object v = req.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    private User auth(JSONObject req, String key) {
        String id = tokens.get(str(req, key));
        return id == null ? null : users.get(id);
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private String abs(String s) {
        return s != null && s.startsWith("/") ? getBaseUrl() + s : (s == null ? "" : s);
    }

    private JSONObject state(String id) {
        for (int i = 0; i < states.length(); i++) {
            JSONObject s = states.optJSONObject(i);
            if (s != null && s.optString("state_id").equals(id)) return s;
        }
        return null;
    }

    private Event currentEvent() {
        LocalDate today = LocalDate.now();
        for (Event e : events) if (!e.from.isAfter(today) && !e.to.isBefore(today)) return e;
        return null;
    }

    private JSONObject talkJson(Talk t, User u) {
        String rating = ratings.get(u.id + "|" + t.id);
        return obj("event_topic_id", t.id, "topic", t.topic, "speaker_name", t.speaker, "description", t.description,
                "degrees", t.degrees, "affiliations", t.affiliations, "image", abs(t.image), "topic_url", abs(t.topicUrl),
                "event_date", t.start.format(DATE), "start_time", t.start.format(TIME), "end_time", t.end.format(TIME),
                "rating", rating == null ? "0" : rating, "israted", rating == null ? "0" : "1");
    }

    private JSONArray talksJson(Event e, User u) {
        JSONArray a = new JSONArray();
        for (Talk t : e.talks) a.put(talkJson(t, u));
        return a;
    }

    private JSONArray pastEventsJson(User u) {
        JSONArray a = new JSONArray();
        LocalDate today = LocalDate.now();
        for (Event e : events) {
            if (!e.to.isBefore(today)) continue;
            JSONObject o = obj("event_id", e.id, "name", e.name, "publishdate", e.publish.format(DATE),
                    "eventfromdate", e.from.format(DATE), "eventtodate", e.to.format(DATE),
                    "description", e.description, "image", abs(e.image));
            if (!e.url.isEmpty()) put(o, "url", abs(e.url));
            if (!e.talks.isEmpty()) put(o, "topic", talksJson(e, u));
            a.put(o);
        }
        return a;
    }

    private JSONArray newsJson() {
        JSONArray a = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.optJSONObject(i);
            a.put(obj("news_id", n.optString("news_id"), "title", n.optString("title"), "url", abs(n.optString("url")),
                    "image", abs(n.optString("image")), "publish_date", today.plusDays(n.optInt("publish_day")).format(DATE),
                    "content", n.optString("content"), "description", n.optString("description")));
        }
        return a;
    }

    /** The first open survey this user has not filled, or null. */
    private JSONObject openSurveyFor(User u) {
        for (JSONObject s : surveys.values()) {
            String id = s.optString("survey_id");
            if (s.optBoolean("open", true) && !surveyAnswers.containsKey(id + "|" + u.id)) return s;
        }
        return null;
    }

    private JSONObject signedIn(User u, String message) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return put(put(reply(true, "USRLOGIN", message), "token", token), "user_data",
                obj("name", u.name, "photo", abs(u.photo)));
    }

    // ---------------------------------------------------------------- endpoints

    private void registerRoutes() {
        routes.put("AppVersion", this::appVersion);
        routes.put("Device", this::device);
        routes.put("VerifyUser", this::verifyUser);
        routes.put("Sendotp", this::sendOtp);
        routes.put("VerifyOtp", this::verifyOtp);
        routes.put("Login", this::login);
        routes.put("Logout", this::logout);
        routes.put("ForgotPassword", this::forgotPassword);
        routes.put("States", this::states);
        routes.put("Cities", this::cities);
        routes.put("Register", this::register);
        routes.put("CurrentEvent", this::currentEventCall);
        routes.put("PastEvents", this::pastEvents);
        routes.put("FutureEvents", this::futureEvents);
        routes.put("PastEventDetail", this::pastEventDetail);
        routes.put("DownloadAllPDF", this::downloadAllPdf);
        routes.put("DownloadPDF", this::downloadPdf);
        routes.put("PDFRating", this::pdfRating);
        routes.put("ViewQuestions", this::viewQuestions);
        routes.put("Question", this::question);
        routes.put("TagQuestion", this::tagQuestion);
        routes.put("Unanswered", r -> myQuestions(r, false));
        routes.put("Answered", r -> myQuestions(r, true));
        routes.put("News", this::newsCall);
        routes.put("ActivityDoctor", this::activityDoctor);
        routes.put("Survey", this::survey);
        routes.put("SubmitSurvey", this::submitSurvey);
        routes.put("Pushnotification", this::pushNotification);
    }

    private JSONObject appVersion(JSONObject req) {
        if (!req.has("CurrentVersion")) return reply(false, "INVALIDREQ", "CurrentVersion is required.");
        int v = req.optInt("CurrentVersion", -1);
        if (v < 0) return reply(false, "INVALIDREQ", "CurrentVersion must be a number.");
        boolean update = v < currentVersion;
        return put(reply(true, update ? "UPDATEAVAIL" : "UPTODATE",
                update ? "A newer version of the app is available." : "The app is up to date."), "update", update ? "true" : "false");
    }

    private JSONObject device(JSONObject req) {
        String id = str(req, "DeviceID");
        if (id.isEmpty()) return reply(false, "INVALIDREQ", "DeviceID is required.");
        String type = str(req, "MobileType");
        boolean known = devices.containsKey(id);
        devices.put(id, type.isEmpty() ? "Android" : type);
        return reply(true, known ? "DEVICEEXIST" : "DEVICEADDED", known ? "Device already registered." : "Device registered.");
    }

    private JSONObject verifyUser(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        JSONObject r = reply(true, "USRVERIFIED", "Welcome back, " + u.name + ".");
        put(r, "user_data", obj("name", u.name, "photo", abs(u.photo), "doctor_id", u.id));
        JSONObject survey = openSurveyFor(u);
        put(r, "surveyid", survey == null ? "0" : survey.optString("survey_id"));
        Event e = currentEvent();
        if (e != null) put(r, "currentevent", obj("eventname", e.name, "data", talksJson(e, u)));
        put(r, "news", newsJson());
        put(r, "pastevent", pastEventsJson(u));
        return r;
    }

    private JSONObject sendOtp(JSONObject req) {
        String mobile = str(req, "mobile");
        if (mobile.isEmpty()) return reply(false, "INVALIDREQ", "Please enter your mobile number.");
        User u = userByMobile(mobile);
        if (u == null) return reply(false, "USRNOTFOUND", "This mobile number is not registered. Please sign up first.");
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
        return reply(true, "OTPSENT", "An OTP has been sent to " + mobile + ".");
    }

    private JSONObject verifyOtp(JSONObject req) {
        String mobile = str(req, "mobile"), otp = str(req, "otp");
        User u = userByMobile(mobile);
        if (u == null) return reply(false, "USRNOTFOUND", "This mobile number is not registered.");
        if (otp.isEmpty() || !otp.equals(otps.get(mobile))) return reply(false, "OTPFAIL", "The OTP you entered is incorrect.");
        otps.remove(mobile);
        return signedIn(u, "Your mobile number has been verified.");
    }

    private JSONObject login(JSONObject req) {
        User u = userByMobile(str(req, "UserName"));
        String password = req.optString("Password", "");
        if (u == null || password.isEmpty() || !u.password.equals(password))
            return reply(false, "USRLOGINFAIL", "Invalid mobile number or password.");
        return signedIn(u, "Signed in successfully.");
    }

    private JSONObject logout(JSONObject req) {
        if (tokens.remove(str(req, "Token")) == null) return loginFail();
        return reply(true, "USRLOGOUT", "You have been signed out.");
    }

    private JSONObject forgotPassword(JSONObject req) {
        String mobile = str(req, "UserName");
        if (userByMobile(mobile) == null) return reply(false, "USRNOTFOUND", "This mobile number is not registered.");
        System.out.println("Password reminder SMS for " + mobile);
        return reply(true, "PWDSENT", "Your password has been sent to your registered mobile number.");
    }

    private JSONObject states(JSONObject req) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < states.length(); i++) {
            JSONObject s = states.optJSONObject(i);
            a.put(obj("state_id", s.optString("state_id"), "state_name", s.optString("state_name")));
        }
        if (a.length() == 0) return reply(false, "NORECRDFOUND", "No states found.");
        return put(reply(true, "STATESUCC", "States found."), "data", a);
    }

    private JSONObject cities(JSONObject req) {
        JSONObject s = state(str(req, "stateid"));
        JSONArray cs = s == null ? null : s.optJSONArray("cities");
        if (cs == null || cs.length() == 0) return reply(false, "NORECRDFOUND", "No cities found for this state.");
        JSONArray a = new JSONArray();
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.optJSONObject(i);
            a.put(obj("city_id", c.optString("city_id"), "city_name", c.optString("city_name")));
        }
        return put(reply(true, "CITYSUCC", "Cities found."), "data", a);
    }

    private JSONObject register(JSONObject req) {
        String mobile = str(req, "Mobile"), password = req.optString("Password", ""), name = str(req, "Name");
        String email = str(req, "EmailID"), code = str(req, "RegistrationCode"), stateId = str(req, "State"), cityId = str(req, "City");
        if (name.isEmpty()) return reply(false, "INVALIDREQ", "Please enter your name.");
        if (!mobile.matches("\\d{10}")) return reply(false, "INVALIDREQ", "Please enter a valid 10-digit mobile number.");
        if (password.isEmpty()) return reply(false, "INVALIDREQ", "Please enter a password.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(false, "INVALIDREQ", "Please enter a valid email address.");
        if (code.isEmpty()) return reply(false, "INVALIDREQ", "Please enter your registration code.");
        JSONObject st = state(stateId);
        if (st == null) return reply(false, "INVALIDREQ", "Please select a valid state.");
        boolean cityOk = false;
        JSONArray cs = st.optJSONArray("cities");
        for (int i = 0; cs != null && i < cs.length(); i++) cityOk |= cs.optJSONObject(i).optString("city_id").equals(cityId);
        if (!cityOk) return reply(false, "INVALIDREQ", "Please select a valid city.");
        if (userByMobile(mobile) != null) return reply(false, "USREXIST", "This mobile number is already registered. Please sign in.");
        User u = new User(String.valueOf(nextUserId++), mobile, password, name, email, code, stateId, cityId, "");
        String photo = str(req, "Photo");
        if (!photo.isEmpty()) {
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(photo);
                String file = "user" + u.id + (BackendAssets.contentTypeOf(bytes).equals("image/jpeg") ? ".jpg" : ".png");
                images.put(file, bytes);
                u.photo = "/images/" + file;
            } catch (IllegalArgumentException e) {
                return reply(false, "INVALIDREQ", "The photo could not be read.");
            }
        }
        String device = str(req, "DeviceID");
        if (!device.isEmpty()) devices.put(device, str(req, "MobileType"));
        users.put(u.id, u);
        return reply(true, "USRCRTSUCC", "Registration successful. Please verify your mobile number.");
    }

    private JSONObject currentEventCall(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        Event e = currentEvent();
        if (e == null || e.talks.isEmpty()) return reply(false, "NORECRDFOUND", "There is no current event.");
        return put(put(reply(true, "RECORDSUCC", "Current event found."), "eventname", e.name), "data", talksJson(e, u));
    }

    private JSONObject pastEvents(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return put(loginFail(), "data", new JSONArray());
        JSONArray a = pastEventsJson(u);
        if (a.length() == 0) return failList("NORECRDFOUND", "No past events found.");
        return put(reply(true, "RECORDSUCC", "Past events found."), "data", a);
    }

    private JSONObject futureEvents(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return put(loginFail(), "data", new JSONArray());
        JSONArray a = new JSONArray();
        LocalDate today = LocalDate.now();
        for (Event e : events) {
            if (!e.from.isAfter(today)) continue;
            a.put(obj("event_id", e.id, "name", e.name, "eventfromdate", e.from.format(DATE),
                    "eventtodate", e.to.format(DATE), "description", e.description, "venue", e.venue));
        }
        if (a.length() == 0) return failList("NORECRDFOUND", "No future events found.");
        return put(reply(true, "RECORDSUCC", "Future events found."), "data", a);
    }

    private JSONObject pastEventDetail(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        String id = str(req, "EventID");
        for (Event e : events) {
            if (!e.id.equals(id)) continue;
            if (e.talks.isEmpty()) return reply(false, "NORECRDFOUND", "No talks found for this event.");
            return put(reply(true, "RECORDSUCC", "Event details found."), "data", talksJson(e, u));
        }
        return reply(false, "NORECRDFOUND", "No such event.");
    }

    private JSONObject downloadAllPdf(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        Event e = currentEvent();
        if (e == null || e.talks.isEmpty()) return reply(false, "NORCDFOUND", "There are no PDFs to download.");
        JSONArray a = new JSONArray();
        for (Talk t : e.talks) a.put(obj("event_topic_id", t.id));
        return put(reply(true, "RECORDSUCC", "PDFs found."), "data", a);
    }

    private JSONObject downloadPdf(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        Talk t = talks.get(str(req, "TopicID"));
        if (t == null) return reply(false, "NORCDFOUND", "No PDF found for this topic.");
        return put(reply(true, "RECORDSUCC", "PDF found."), "userdata",
                obj("pdfdata", Base64.getEncoder().encodeToString(t.pdf)));
    }

    private JSONObject pdfRating(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        Talk t = talks.get(str(req, "TopicID"));
        if (t == null) return reply(false, "NORECRDFOUND", "No such topic.");
        String rating = str(req, "Rating");
        if (rating.isEmpty()) return reply(false, "INVALIDREQ", "Please select a rating.");
        double value;
        try {
            value = Double.parseDouble(rating);
        } catch (NumberFormatException e) {
            return reply(false, "INVALIDREQ", "The rating must be a number.");
        }
        if (value < 0 || value > 5) return reply(false, "INVALIDREQ", "The rating must be between 0 and 5.");
        ratings.put(u.id + "|" + t.id, rating);
        return reply(true, "UPDATESUCC", "Thank you for rating this talk.");
    }

    private JSONObject viewQuestions(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        String topic = str(req, "TopicID");
        if (!talks.containsKey(topic)) return reply(false, "NORECRDFOUND", "No such topic.");
        JSONArray a = new JSONArray();
        for (Question q : questions.values()) {
            if (!q.topicId.equals(topic)) continue;
            a.put(obj("event_question_id", q.id, "question", q.text, "doctor_id", q.userId,
                    "askquestion", String.valueOf(q.tags.size()), "istagged", q.tags.containsKey(u.id) ? "1" : "0"));
        }
        if (a.length() == 0) return reply(false, "NORECRDFOUND", "No questions have been asked yet.");
        return put(reply(true, "RECORDSUCC", "Questions found."), "data", a);
    }

    private JSONObject question(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        String topic = str(req, "TopicID"), text = str(req, "Question");
        if (!talks.containsKey(topic)) return reply(false, "NORECRDFOUND", "No such topic.");
        if (text.isEmpty()) return reply(false, "INVALIDREQ", "Please enter a question.");
        Question q = new Question();
        q.id = String.valueOf(nextQuestionId++);
        q.topicId = topic;
        q.userId = u.id;
        q.text = text;
        questions.put(q.id, q);
        return put(reply(true, "UPDATESUCC", "Thank you, your question has been sent to the speaker."), "recentid", q.id);
    }

    private JSONObject tagQuestion(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        Question q = questions.get(str(req, "QuestionID"));
        if (q == null) return reply(false, "NORECRDFOUND", "No such question.");
        if (q.userId.equals(u.id)) return reply(false, "OWNQUESTION", "You cannot tag your own question.");
        if (q.tags.containsKey(u.id)) return reply(false, "ALREADYTAGGED", "You have already asked this question.");
        String tagId = String.valueOf(nextTagId++);
        q.tags.put(u.id, tagId);
        return put(reply(true, "RECORDSUCC", "Your interest in this question has been recorded."), "data", tagId);
    }

    private JSONObject myQuestions(JSONObject req, boolean answered) {
        User u = auth(req, "Token");
        if (u == null) return put(loginFail(), "data", new JSONArray());
        JSONArray a = new JSONArray();
        for (Question q : questions.values()) {
            if (!q.userId.equals(u.id) || q.answer.isEmpty() == answered) continue;
            a.put(obj("question_id", q.id, "question", q.text, "answer", q.answer));
        }
        if (a.length() == 0) return failList("NORECRDFOUND", answered ? "No answered questions." : "No unanswered questions.");
        return put(reply(true, "RECORDSUCC", "Questions found."), "data", a);
    }

    private JSONObject newsCall(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return put(loginFail(), "data", new JSONArray());
        JSONArray a = newsJson();
        if (a.length() == 0) return failList("NORECRDFOUND", "No news found.");
        return put(reply(true, "RECORDSUCC", "News found."), "data", a);
    }

    private JSONObject activityDoctor(JSONObject req) {
        User u = auth(req, req.has("token") ? "token" : "Token");
        if (u == null) return loginFail();
        newsTaps.add(obj("doctor_id", u.id, "type", str(req, "type"), "event", str(req, "event"), "newsid", str(req, "newsid")));
        return reply(true, "RECORDSUCC", "Activity recorded.");
    }

    private JSONObject survey(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        String id = str(req, "Surveyid");
        JSONObject s = surveys.get(id);
        if (s == null || !s.optBoolean("open", true)) return reply(false, "NORECRDFOUND", "There is no open survey.");
        if (surveyAnswers.containsKey(id + "|" + u.id)) return reply(false, "SURVEYFILLED", "You have already filled this survey.");
        // The seed holds each survey's "surveydata" in reply form already.
        return put(reply(true, "RECORDSUCC", "Survey found."), "data", obj("surveydata", s.optJSONArray("surveydata")));
    }

    private JSONObject submitSurvey(JSONObject req) {
        User u = auth(req, "Token");
        if (u == null) return loginFail();
        String id = str(req, "Surveyid");
        JSONObject s = surveys.get(id);
        if (s == null || !s.optBoolean("open", true)) return reply(false, "NORECRDFOUND", "There is no open survey.");
        if (surveyAnswers.containsKey(id + "|" + u.id)) return reply(false, "SURVEYFILLED", "You have already filled this survey.");
        JSONArray answers = req.optJSONArray("surveyjson");
        if (answers == null && req.opt("surveyjson") instanceof String) {
            try {
                answers = new JSONArray(req.optString("surveyjson"));
            } catch (JSONException ignored) {
            }
        }
        if (answers == null || answers.length() == 0) return reply(false, "INVALIDREQ", "Please choose at least one topic.");
        JSONArray cats = s.optJSONArray("surveydata");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.optJSONObject(i);
            if (a == null || !surveyHas(cats, a.optString("category_id"), a.optString("topic_id")))
                return reply(false, "INVALIDREQ", "Your answer " + (i + 1) + " does not match this survey.");
        }
        surveyAnswers.put(id + "|" + u.id, answers);
        return reply(true, "UPDATESUCC", "Thank you for taking the survey.");
    }

    private static boolean surveyHas(JSONArray cats, String categoryId, String topicId) {
        for (int i = 0; cats != null && i < cats.length(); i++) {
            JSONObject c = cats.optJSONObject(i);
            if (!c.optString("survey_category_id").equals(categoryId)) continue;
            JSONArray ts = c.optJSONArray("surveytopic");
            for (int j = 0; ts != null && j < ts.length(); j++)
                if (ts.optJSONObject(j).optString("survey_category_topic_id").equals(topicId)) return true;
        }
        return false;
    }

    private JSONObject pushNotification(JSONObject req) {
        String device = str(req, "DeviceID"), push = str(req, "PushnotificationID");
        if (device.isEmpty() || push.isEmpty()) return reply(false, "INVALIDREQ", "DeviceID and PushnotificationID are required.");
        devices.putIfAbsent(device, str(req, "MobileType").isEmpty() ? "Android" : str(req, "MobileType"));
        pushIds.put(device, push);
        return reply(true, "UPDATESUCC", "Push notification id saved.");
    }
}
