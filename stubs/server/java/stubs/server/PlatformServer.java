/*
 * Stand-in for the exam platform's servers, which can't be reached here. It covers the gateway
 * (session keys, and the signed service calls of the app and the SDK), the native sign-in check,
 * the maintenance notice, the version check and its APK, the paper zips, the users' photos, and
 * the resource server (uploads, and signed download and image addresses). State is kept in
 * memory, loaded from stubs/seed.json; every call reads or changes it. It listens on
 * 127.0.0.1:80, and with TLS on 127.0.0.1:443, and stubs/hosts points the code's host names here.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    public static final String APP_ID = "YOUR_APP_ID", APP_KEY = "YOUR_APP_KEY", SMP_ID = "40007";
    public static final String PAPER_URL = "http://m.exam-portal.example/paper/";
    public static final String APK_URL = "http://autoupdate.mobilebase.example/apk/";
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
    // Robolectric loads this class again in each sandbox; one HTTP server per JVM is kept in the
    // system properties, and start() points it at the calling copy's handler.
    private static final String HTTP_KEY = "stubs.server.http", HTTPS_KEY = "stubs.server.https", OWNER_KEY = "stubs.server.owner";
    private static final long HOUR = 3600_000L;
    private static PlatformServer instance;

    private final HttpHandler handler = this::handle;
    private long loadedAt;
    private String notice;
    private boolean maintain;
    private int counter;
    private final Map<String, JsonObject> versions = new HashMap<>();  // smpId -> record
    private final Map<String, JsonArray> papers = new HashMap<>();     // paperid -> questions
    private final Map<String, JsonObject> exams = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // userid -> user, with exams, signups, results
    private final Map<String, JsonObject> resources = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();          // resource id -> bytes
    private final Map<String, String> sessions = new HashMap<>();       // session key -> userid
    private final Set<String> online = new HashSet<>();                 // users signed in (cas.user.status.islogin)

    public static synchronized PlatformServer start() {
        if (instance == null) {
            instance = new PlatformServer();
            instance.reset();
        }
        Properties props = System.getProperties();
        synchronized (props) {
            try {
                if (props.get(HTTP_KEY) == null) {
                    props.put(HTTP_KEY, listen(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64)));
                    props.put(HTTPS_KEY, listen(tls(HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64))));
                }
                if (props.get(OWNER_KEY) != instance.handler) {
                    for (String key : new String[] {HTTP_KEY, HTTPS_KEY}) {
                        HttpServer server = (HttpServer) props.get(key);
                        try { server.removeContext("/"); } catch (IllegalArgumentException none) { }
                        server.createContext("/", instance.handler);
                    }
                    props.put(OWNER_KEY, instance.handler);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:80 and 443", e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        Properties props = System.getProperties();
        synchronized (props) {
            for (String key : new String[] {HTTP_KEY, HTTPS_KEY}) {
                HttpServer server = (HttpServer) props.remove(key);
                if (server != null) server.stop(0);
            }
            props.remove(OWNER_KEY);
        }
        instance = null;
    }

    private static HttpServer listen(HttpServer server) {
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    // TLS for the https:// addresses: the build makes one key pair (target/stubs-tls.p12), which the
    // test JVM is given as its trust store too.
    private static HttpsServer tls(HttpsServer https) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        return https;
    }

    /** Reloads the seed; issued session keys, sign-ins and uploads are forgotten. */
    public synchronized void reset() {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("stubs.seed", "stubs/seed.json"))), UTF8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read the seed", e);
        }
        loadedAt = System.currentTimeMillis();
        counter = 0;
        for (Map<?, ?> m : Arrays.asList(versions, papers, exams, users, resources, files, sessions)) m.clear();
        online.clear();
        notice = seed.get("notice").getAsString();
        maintain = seed.getAsJsonObject("maintain").get(SMP_ID).getAsBoolean();
        for (JsonElement e : seed.getAsJsonArray("versions")) versions.put(str(e, "smpId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("papers")) papers.put(str(e, "paperid"), e.getAsJsonObject().getAsJsonArray("questions"));
        for (JsonElement e : seed.getAsJsonArray("exams")) {
            JsonObject x = e.getAsJsonObject();
            x.addProperty("starttime", String.valueOf(loadedAt + x.get("start").getAsLong() * HOUR));
            x.addProperty("endtime", String.valueOf(loadedAt + x.get("end").getAsLong() * HOUR));
            exams.put(str(x, "examid"), x);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement r : u.getAsJsonArray("results")) {
                long h = r.getAsJsonObject().remove("submitted").getAsLong();
                r.getAsJsonObject().addProperty("submit_time", h == 0 ? 0 : loadedAt + h * HOUR);
            }
            users.put(str(u, "userid"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("resources")) {
            JsonObject r = e.getAsJsonObject();
            resources.put(str(r, "id"), r);
            files.put(str(r, "id"), image(str(r, "image")));
        }
    }

    // ---- accessors for tests ----

    public synchronized void setMaintain(boolean maintain) { this.maintain = maintain; }

    /** Makes the seed's version record name a newer build (versionCode, versionName "a.b.c" from its digits). */
    public synchronized void setLatestVersion(int versionCode) {
        JsonObject v = versions.get(SMP_ID);
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", String.join(".", String.valueOf(versionCode).split("")));
    }

    /** A session key the gateway accepts for this user, as the sign-in service hands out; marks the user signed in. */
    public synchronized String issueSessionKey(String userId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, userId);
        online.add(userId);
        return key;
    }

    /** The user counts as signed out (cas.user.status.islogin answers false); session keys stay valid. */
    public synchronized void signOut(String userId) { online.remove(userId); }

    public synchronized String examState(String userId, String examId) {
        JsonObject en = en(userId, examId);
        return en == null ? null : refresh(en, exams.get(examId));
    }

    /** Sets (or adds) the user's exam state; deviceId "" means started on a PC. */
    public synchronized void setExamState(String userId, String examId, String status, String deviceId) {
        if (!exams.containsKey(examId)) throw new IllegalArgumentException("no seed exam " + examId);
        JsonObject en = en(userId, examId);
        if (en == null) {
            en = new JsonObject();
            en.addProperty("examid", examId);
            user(userId).getAsJsonArray("exams").add(en);
        }
        en.addProperty("status", status);
        en.addProperty("deviceid", deviceId == null ? "" : deviceId);
    }

    /** Copy of the user's record for an exam: examid, status, deviceid, submits, answers (last upanswer). */
    public synchronized JsonObject enrolment(String userId, String examId) {
        JsonObject en = en(userId, examId);
        return en == null ? null : en.deepCopy();
    }

    private JsonObject en(String userId, String examId) {
        JsonObject u = users.get(userId);
        if (u == null) return null;
        for (JsonElement e : u.getAsJsonArray("exams")) if (examId.equals(str(e, "examid"))) return e.getAsJsonObject();
        return null;
    }

    /** Copy of the user's sign-ups: [{examid, status}] (status -1 refused, 0 pending, 1 approved). */
    public synchronized JsonArray signups(String userId) { return user(userId).getAsJsonArray("signups").deepCopy(); }

    /** Copy of the user's result rows, newest first, with ExamScore's fields. */
    public synchronized JsonArray results(String userId) { return sortedResults(userId).deepCopy(); }

    /** Bytes of a stored resource (seeded or uploaded), or null. */
    public synchronized byte[] resource(String resourceId) { return files.get(resourceId); }

    // ---- used by SignInPage ----

    synchronized String checkAccount(String loginname, String password) {
        JsonObject u = byLogin(loginname);
        return u != null && str(u, "password").equals(password) ? str(u, "userid") : null;
    }

    synchronized boolean hasLogin(String loginname) { return byLogin(loginname) != null; }

    // ---- HTTP ----

    static final class Reply {
        final int code; final String type; final byte[] bytes;
        Reply(int code, String type, byte[] bytes) { this.code = code; this.type = type; this.bytes = bytes; }
        Reply(int code, String text) { this(code, "text/plain; charset=utf-8", text.getBytes(UTF8)); }
        static Reply json(JsonElement json) { return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(UTF8)); }
    }

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) { r = route(ex, body); }
        } catch (Exception e) {
            r = new Reply(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.bytes.length == 0 ? -1 : r.bytes.length);
            if (r.bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(r.bytes); }
        } catch (java.io.IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String[] seg = path.substring(1).split("/");
        if (host.startsWith("userhome.")) return photo(path.substring(1));
        if (path.matches("/(external-gateway|external-session|service-gateway)/.*")) {
            String[] rest = Arrays.copyOfRange(seg, 1, seg.length);
            if (rest.length == 3 && "GET".equals(method)) return session(rest);
            if (rest.length == 6 && "POST".equals(method)) return gateway(rest, new String(body, UTF8));
            return new Reply(404, "no such gateway address");
        }
        if (path.endsWith("/mobileLoginValidate")) {
            if (!(ex instanceof HttpsExchange) || !"POST".equals(method)) return new Reply(403, "credentials are posted over TLS");
            Map<String, String> f = form(new String(body, UTF8));
            return nativeSignIn(f.get("loginname"), f.get("password"));
        }
        if (path.endsWith("/maintain_notice.json")) {
            JsonObject o = new JsonObject();
            o.addProperty(SMP_ID, maintain);
            return Reply.json(o);
        }
        if (seg.length == 3 && seg[0].equals("Check")) return versionCheck(seg[1]);
        if (seg.length == 2 && seg[0].equals("apk")) return apk(seg[1]);
        if (seg.length == 2 && seg[0].equals("paper") && seg[1].endsWith(".zip")) return paper(seg[1].replace(".zip", ""));
        if (seg[0].equals("home") && seg.length == 1 && "POST".equals(method)) return upload(ex, body);
        if (seg[0].equals("home") && seg.length == 5 && (seg[1].equals("download") || seg[1].equals("img")))
            return download(seg[2], seg[3], seg[4], seg[1].equals("img") ? q.get("resource_id") : null);
        return new Reply(404, "not found: " + path);
    }

    // Session key: {appId}/{userId}/{DES hex of a timestamp under the app key}
    private Reply session(String[] seg) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(APP_KEY.getBytes(UTF8), 8), "DES"));
            Long.parseLong(new String(c.doFinal(unhex(seg[2])), UTF8));
        } catch (Exception e) {
            return new Reply(401, "bad signature");
        }
        if (!APP_ID.equals(seg[0]) || !users.containsKey(seg[1])) return new Reply(401, "unknown app or user");
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, seg[1]);
        return new Reply(200, key);
    }

    // Gateway call: {sessionKey}/{appId}/{provider}/{service}/{version}/{sign}
    private Reply gateway(String[] seg, String body) {
        String key = seg[0], provider = seg[2], service = seg[3];
        if (!sessions.containsKey(key)) return new Reply(401, "unknown session key");
        if (!APP_ID.equals(seg[1]) || !md5(body + "#" + key + "#" + APP_KEY).equalsIgnoreCase(seg[5]))
            return new Reply(403, "bad sign");
        JsonArray p = body.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(body).getAsJsonArray();
        if (service.startsWith("mexam.") || service.startsWith("exam.")) {
            if (!"40016".equals(provider)) return new Reply(404, "no service " + provider + "/" + service);
            JsonObject payload = appService(service, p);
            return payload == null ? new Reply(404, "no service " + service) : envelope(10000, "", payload);
        }
        switch (service) {
            case "cas.user.status.islogin":
                return envelope(10000, "", new JsonPrimitive(online.contains(arg(p, 0))));
            case "cas.certificate.dologin": {
                JsonObject u = byLogin(arg(p, 1));
                String domain = String.valueOf(arg(p, 0)).toUpperCase();
                if (u == null || !md5(domain + "#" + str(u, "password").toUpperCase()).equalsIgnoreCase(String.valueOf(arg(p, 2))))
                    return envelope(10001, "用户名或密码错误", JsonNull.INSTANCE);
                online.add(str(u, "userid"));
                return envelope(10000, "", certificate(u, arg(p, 0)));
            }
            case "certificate.getCertificateInfo": {
                JsonObject u = byLogin(arg(p, 0));
                return u == null ? envelope(10001, "账号不存在", JsonNull.INSTANCE) : envelope(10000, "", certificate(u, arg(p, 1)));
            }
            default:
                return new Reply(404, "no service " + service);
        }
    }

    private JsonObject appService(String service, JsonArray p) {
        switch (service) {
            case "mexam.appservice.myexam.getmyexamlist":
            case "mexam.appservice.myexam.getmyexamlistnew": {
                JsonObject u = users.get(arg(p, 0));
                if (u == null) return result("10001", "用户不存在", null);
                JsonArray data = new JsonArray();
                for (JsonElement e : u.getAsJsonArray("exams")) data.add(examItem(e.getAsJsonObject()));
                JsonObject r = result("10000", "", data);
                r.addProperty("content", notice);
                return r;
            }
            case "mexam.appservice.myexam.getexamplatform": {
                JsonObject en = en(arg(p, 0), String.valueOf(arg(p, 1)));
                boolean pc = en != null && onPc(en);
                return result("10000", "", new JsonPrimitive(pc ? "1" : "0"));
            }
            case "mexam.appservice.registerexam.startexam": return startExam(arg(p, 0), arg(p, 1), arg(p, 2), arg(p, 3));
            case "mexam.appservie.answerhandler.upanswer": return upAnswer(p);
            case "mexam.appservice.myexam.getsignuplist": {
                JsonObject u = users.get(arg(p, 0));
                if (u == null) return result("10001", "用户不存在", null);
                JsonArray data = new JsonArray();
                for (JsonElement e : u.getAsJsonArray("signups")) {
                    JsonObject x = exams.get(str(e, "examid")), row = new JsonObject();
                    for (String f : new String[] {"examid", "examname", "starttime", "endtime", "paperid"}) row.add(f, x.get(f));
                    row.addProperty("status", str(e, "status"));
                    data.add(row);
                }
                return result("10000", "", data);
            }
            case "exam.app.service.signupexam":
            case "mexam.appservice.myexam.signup": return signUp(arg(p, 0), arg(p, 1));
            case "mexam.appservice.myresult.queryscore":
            case "mexam.appservice.myresult.queryscorenew": {
                if (!users.containsKey(arg(p, 0))) return result("10001", "用户不存在", null);
                JsonArray all = sortedResults(arg(p, 0)), items = new JsonArray();
                int size = Math.max(1, num(arg(p, 1), 20)), page = Math.max(1, num(arg(p, 2), 1));
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
                JsonObject data = new JsonObject();
                data.addProperty("totalpage", String.valueOf(Math.max(1, (all.size() + size - 1) / size)));
                data.addProperty("pagenum", String.valueOf(page));
                data.add("items", items);
                return result("10000", "", data);
            }
            case "mexam.appservice.individualcenter.getuserinfo": {
                // UserApi.getUserInfo sends [userId]; getUserInfoAsync sends [[userId], null]
                JsonArray args = p.size() > 0 && p.get(0).isJsonArray() ? p.get(0).getAsJsonArray() : p;
                JsonObject u = users.get(arg(args, 0));
                if (u == null) return result("10001", "用户不存在", null);
                JsonObject data = new JsonObject();
                data.addProperty("name", str(u, "name"));
                data.addProperty("account", str(u, "userid"));
                data.addProperty("photo", str(u, "photo"));
                data.addProperty("organization", str(u, "organization"));
                data.addProperty("mobile", str(u, "mobile"));
                return result("10000", "", data);
            }
            default:
                return null;
        }
    }

    /** [userId, deviceId, examId, paperId, version, "0", ip] */
    private JsonObject startExam(String userId, String deviceId, String examId, String paperId) {
        JsonObject en = examId == null ? null : en(userId, examId);
        if (en == null) return result("10003", "您不在该考试的考生名单中", null);
        JsonObject x = exams.get(examId);
        String status = refresh(en, x);
        long now = System.currentTimeMillis();
        if (!str(x, "paperid").equals(paperId)) return result("10003", "试卷已更新，请重新下载", null);
        if (status.equals("3")) return result("10003", "考试还未开始", null);
        if (status.equals("6")) return result("10003", "您已完成该考试", null);
        if (!status.matches("[012]") || now > Long.parseLong(str(x, "endtime"))) return result("10003", "考试已结束", null);
        if (onPc(en) && x.get("examlib").getAsInt() == 0) return result("10003", "已使用电脑参加考试，请在电脑上继续答题", null);
        en.addProperty("status", "1");
        en.addProperty("deviceid", deviceId == null ? "" : deviceId);
        return result("10000", "考试登记成功", new JsonPrimitive(""));
    }

    /** [userId, deviceId, examId, paperId, objectiveScore, answers [{testid, answer, score}], md5] */
    private JsonObject upAnswer(JsonArray p) {
        String userId = arg(p, 0), examId = arg(p, 2);
        JsonObject en = examId == null ? null : en(userId, examId);
        if (en == null) return result("10001", "您不在该考试的考生名单中", null);
        JsonObject x = exams.get(examId);
        String status = refresh(en, x);
        if (status.equals("6")) return result("10004", "您已提交过该考试的答卷，请勿重复提交", null);
        if (!status.matches("[012]")) return result("10001", "该考试当前不能交卷", null);
        if (!str(x, "paperid").equals(arg(p, 3))) return result("10001", "试卷与考试不符", null);
        JsonArray answers = p.size() > 5 && p.get(5).isJsonArray() ? p.get(5).getAsJsonArray() : new JsonArray();
        StringBuilder digest = new StringBuilder();
        for (JsonElement a : answers) {
            JsonObject o = a.getAsJsonObject();
            digest.append(o.has("testid") && !o.get("testid").isJsonNull() ? o.get("testid").getAsString() : "null")
                    .append(':').append(str(o, "answer")).append(';');
        }
        if (!md5(digest.toString()).equalsIgnoreCase(String.valueOf(arg(p, 6))))
            return result("10005", "答案校验失败，请重新提交", null);
        double objscore;
        try {
            objscore = Double.parseDouble(arg(p, 4));
        } catch (Exception e) {
            return result("10001", "客观题成绩有误", null);
        }
        int submits = (en.has("submits") ? en.get("submits").getAsInt() : 0) + 1;
        int times = x.get("times").getAsInt();
        boolean again = x.get("examlib").getAsInt() == 1 && (times == 0 || submits < times);
        en.addProperty("status", again ? "0" : "6");
        en.addProperty("submits", submits);
        en.add("answers", answers);
        boolean subjective = false;
        for (JsonElement q : papers.get(str(x, "paperid"))) subjective |= str(q, "type").startsWith("text");
        JsonObject row = new JsonObject();
        row.addProperty("examid", examId);
        row.addProperty("exam_name", str(x, "examname"));
        row.add("totalscore", x.get("totalscore"));
        row.addProperty("status", subjective ? 1 : 2);
        row.addProperty("submit_time", System.currentTimeMillis());
        row.addProperty("objscore", objscore);
        row.add("queslib", x.get("examlib"));
        row.add("shieldResult", x.get("shieldResult"));
        user(userId).getAsJsonArray("results").add(row);
        return result("10000", "交卷成功", new JsonPrimitive(String.valueOf(objscore)));
    }

    /** [examId, userId] */
    private JsonObject signUp(String examId, String userId) {
        JsonObject u = users.get(userId), x = examId == null ? null : exams.get(examId);
        if (u == null) return result("10001", "用户不存在", null);
        if (x == null) return result("10001", "考试不存在", null);
        if (!x.has("signup") || !x.get("signup").getAsBoolean()) return result("10001", "该考试无需报名", null);
        if (System.currentTimeMillis() > Long.parseLong(str(x, "endtime"))) return result("10001", "报名已截止", null);
        for (JsonElement e : u.getAsJsonArray("signups"))
            if (examId.equals(str(e, "examid"))) return result("10001", "您已报名该考试，请勿重复报名", null);
        JsonObject s = new JsonObject();
        s.addProperty("examid", examId);
        s.addProperty("status", "0");
        u.getAsJsonArray("signups").add(s);
        return result("10000", "报名成功，请等待审核", new JsonPrimitive(examId));
    }

    private JsonObject examItem(JsonObject en) {
        JsonObject x = exams.get(str(en, "examid")), item = new JsonObject();
        for (String f : new String[] {"examid", "examname", "starttime", "endtime", "effecttime", "totalscore",
                "passscore", "paperid", "introduce", "times", "examlib", "shieldResult"}) item.add(f, x.get(f));
        item.addProperty("url", PAPER_URL + str(x, "paperid") + ".zip");
        item.addProperty("total", papers.get(str(x, "paperid")).size());
        item.addProperty("status", refresh(en, x));
        item.addProperty("deviceid", str(en, "deviceid"));
        return item;
    }

    /** Time moves an exam on: not started (3) opens at its start, an unentered open exam (0) ends as 7. */
    private String refresh(JsonObject en, JsonObject x) {
        long now = System.currentTimeMillis();
        String s = str(en, "status");
        if (s.equals("3") && now >= Long.parseLong(str(x, "starttime"))) s = "0";
        if (s.equals("0") && now > Long.parseLong(str(x, "endtime"))) s = "7";
        en.addProperty("status", s);
        return s;
    }

    private static boolean onPc(JsonObject en) {
        return str(en, "status").matches("[12]") && str(en, "deviceid").isEmpty();
    }

    private JsonArray sortedResults(String userId) {
        List<JsonElement> rows = new ArrayList<>();
        user(userId).getAsJsonArray("results").forEach(rows::add);
        rows.sort((a, b) -> Long.compare(b.getAsJsonObject().get("submit_time").getAsLong(), a.getAsJsonObject().get("submit_time").getAsLong()));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    private Reply nativeSignIn(String loginname, String password) {
        JsonObject u = byLogin(loginname), body = new JsonObject(), out = new JsonObject();
        boolean ok = u != null && str(u, "password").equals(password);
        body.addProperty("validateresult", ok ? 1 : 0);
        if (ok) {
            online.add(str(u, "userid"));
            body.addProperty("userid", str(u, "userid"));
            body.addProperty("loginname", loginname);
            body.addProperty("name", str(u, "name"));
            JsonObject receipt = new JsonObject();
            receipt.addProperty("name", "CASTGC");
            receipt.addProperty("value", "TGT-" + (++counter) + "-" + UUID.randomUUID().toString().replace("-", ""));
            body.add("receipt", receipt);
        } else {
            body.addProperty("message", u == null ? "用户不存在" : "密码错误");
        }
        out.add("header", header(ok ? 10000 : 10001, ok ? "" : "用户名或密码错误"));
        out.add("body", body);
        return Reply.json(out);
    }

    private Reply versionCheck(String smpId) {
        JsonObject v = versions.get(smpId);
        if (v == null) return new Reply(404, "no version record for " + smpId);
        JsonObject o = new JsonObject();
        o.add("versionCode", v.get("versionCode"));
        o.add("versionName", v.get("versionName"));
        o.add("description", v.get("description"));
        o.addProperty("downloadUrl", APK_URL + "exam-" + v.get("versionCode").getAsInt() + ".apk");
        return Reply.json(o);
    }

    private Reply apk(String file) {
        JsonObject v = versions.get(SMP_ID);
        if (v == null || !file.equals("exam-" + v.get("versionCode").getAsInt() + ".apk")) return new Reply(404, "no such apk");
        // Not an Android package: 40 KiB of pseudo-random bytes from a Random seeded with the
        // versionCode, so one version always yields the same bytes, where a real update server
        // serves an installable APK.
        byte[] b = new byte[40 * 1024];
        new java.util.Random(v.get("versionCode").getAsInt()).nextBytes(b);
        return new Reply(200, "application/vnd.android.package-archive", b);
    }

    /** <paperid>.json, one <sequence>.html per question and the shared exam.js: total + 2 entries. */
    private Reply paper(String paperId) throws java.io.IOException {
        JsonArray qs = papers.get(paperId);
        if (qs == null) return new Reply(404, "no such paper");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JsonArray list = new JsonArray();
            for (JsonElement e : qs) {
                JsonObject q = new JsonObject();
                for (String f : new String[] {"testid", "type", "sequence", "correct", "score"}) q.add(f, e.getAsJsonObject().get(f));
                list.add(q);
                entry(zip, str(e, "sequence") + ".html", page(e.getAsJsonObject()));
            }
            JsonObject json = new JsonObject();
            json.add("questions", list);
            entry(zip, paperId + ".json", json.toString());
            entry(zip, "exam.js", SCRIPT);
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws java.io.IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(UTF8));
        zip.closeEntry();
    }

    private static String page(JsonObject q) {
        String type = str(q, "type");
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><script src=\"exam.js\"></script></head>"
                + "<body data-type=\"" + type + "\"><p>" + str(q, "sequence") + ". " + esc(str(q, "title"))
                + "（" + str(q, "score") + "分）</p>\n");
        if (type.equals("radio") || type.equals("checkbox")) {
            for (JsonElement o : q.getAsJsonArray("options")) {
                String text = o.getAsString();
                b.append("<label><input type=\"").append(type).append("\" name=\"q\" value=\"").append(text, 0, 1)
                        .append("\">").append(esc(text)).append("</label><br>\n");
            }
        } else if (type.equals("text")) {
            for (int i = 1; i <= q.get("blanks").getAsInt(); i++) b.append("<p>（").append(i).append("）<input type=\"text\" name=\"q\"></p>\n");
        } else {
            b.append("<textarea name=\"q\" rows=\"8\" style=\"width:100%\"></textarea>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // The page side of ExamFragment's bridge "exam": setTest() asks for the saved answer
    // (exam.getData(), answered by onload(answer)); setValue() hands the answer to exam.saveData in the
    // forms MySQLiteHelper decodes.
    static final String SCRIPT = String.join("\n",
            "function b64e(s){return btoa(unescape(encodeURIComponent(s)));}",
            "function b64d(s){return decodeURIComponent(escape(atob(s||'')));}",
            "function qType(){return document.body.getAttribute('data-type');}",
            "function fields(){return document.getElementsByName('q');}",
            "function setTest(){if(window.exam){window.exam.getData();}}",
            "function onload(answer){",
            "  if(typeof answer!='string'||!answer){return;}",
            "  var a;try{a=JSON.parse(answer);}catch(e){return;}if(!a){return;}",
            "  var t=qType(),f=fields(),i,k,sel={};",
            "  if(t=='radio'){for(i=0;i<f.length;i++){f[i].checked=(f[i].value==b64d(a.rad));}}",
            "  else if(t=='checkbox'){for(k in a){sel[b64d(a[k])]=true;}for(i=0;i<f.length;i++){f[i].checked=!!sel[f[i].value];}}",
            "  else if(t=='text'){for(i=0;i<f.length;i++){f[i].value=b64d(a['text'+(i+1)]);}}",
            "  else if(t=='textarea'){f[0].value=b64d(a.txt);}",
            "}",
            "function getValue(){",
            "  var t=qType(),f=fields(),i,n=0,o={};",
            "  if(t=='radio'){for(i=0;i<f.length;i++){if(f[i].checked){return JSON.stringify({rad:b64e(f[i].value)});}}return '';}",
            "  if(t=='checkbox'){for(i=0;i<f.length;i++){if(f[i].checked){n++;o['che'+n]=b64e(f[i].value);}}return n?JSON.stringify(o):'';}",
            "  if(t=='text'){for(i=0;i<f.length;i++){o['text'+(i+1)]=b64e(f[i].value);}return JSON.stringify(o);}",
            "  if(t=='textarea'){return f[0].value?JSON.stringify({txt:b64e(f[0].value)}):'';}",
            "  return '';",
            "}",
            "function setValue(){if(window.exam){window.exam.saveData(getValue());}}",
            "");

    private Reply photo(String path) throws java.io.IOException {
        for (JsonObject u : users.values()) {
            String p = str(u, "photo").replaceFirst("^http://userhome\\.example/", "");
            // Every matching photo address gets the same generated 24x24 picture from image(), in
            // the format its extension names, rather than a stored picture of that user.
            if (!p.isEmpty() && p.equals(path)) return new Reply(200, p.endsWith(".png") ? "image/png" : "image/jpeg", image(p.endsWith(".png") ? "png" : "jpg"));
        }
        return new Reply(404, "no such photo");
    }

    // Upload (MBBaseApi.uploadAttachmentAsync): multipart fields app_id, creator, domain,
    // resource_type and the file myfile. A body that isn't multipart (MBHttpHelper.postString)
    // is stored as is.
    private Reply upload(HttpExchange ex, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = "", boundary = null;
        for (String ct : ex.getRequestHeaders().getOrDefault("Content-Type", List.of()))
            if (ct.contains("boundary=")) boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int at = boundary == null ? -1 : indexOf(body, delim, 0);
        if (at < 0) {
            file = body;
        } else {
            while (true) {
                int start = at + delim.length, next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, UTF8);
                    byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    String name = attr(head, "name");
                    if (head.contains("filename=")) {
                        file = content;
                        fileName = attr(head, "filename");
                    } else if (name != null) {
                        fields.put(name, new String(content, UTF8));
                    }
                }
                at = next;
            }
        }
        if (file == null) return Reply.json(message(10001, "没有上传文件", JsonNull.INSTANCE));
        int n = resources.size() + 1;
        while (files.containsKey("r" + n)) n++;
        String id = "r" + n;
        JsonObject r = new JsonObject();
        r.addProperty("resource_id", id);
        r.addProperty("creator", fields.getOrDefault("creator", ""));
        r.addProperty("domain", fields.getOrDefault("domain", "telecom"));
        r.addProperty("resource_type", fields.getOrDefault("resource_type", ""));
        r.addProperty("app_id", fields.getOrDefault("app_id", ""));
        r.addProperty("file_name", fileName);
        r.addProperty("size", file.length);
        resources.put(id, r);
        files.put(id, file);
        return Reply.json(message(10000, "", r));
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // Signed address (MBImageApi): sign = Blowfish hex, key the domain, of creater@expire@resource_id@
    private Reply download(String domain, String creater, String sign, String resourceParam) {
        String[] parts;
        try {
            Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(domain.getBytes(UTF8), "Blowfish"));
            parts = new String(c.doFinal(unhex(sign)), UTF8).split("@", -1);
        } catch (Exception e) {
            return new Reply(403, "bad signature");
        }
        if (parts.length < 3 || !parts[0].equals(creater)) return new Reply(403, "signature does not match the creator");
        if (Long.parseLong(parts[1]) < System.currentTimeMillis()) return new Reply(403, "address expired");
        if (resourceParam != null && !resourceParam.equals(parts[2])) return new Reply(403, "signature does not match the resource");
        byte[] b = files.get(parts[2]);
        JsonObject r = resources.get(parts[2]);
        if (b == null) return new Reply(404, "no such resource");
        String name = r.has("file_name") ? str(r, "file_name") : str(r, "name");
        return new Reply(200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", b);
    }

    // ---- helpers ----

    private Reply envelope(int code, String description, JsonElement payload) {
        return Reply.json(message(code, description, payload));
    }

    private static JsonObject message(int code, String description, JsonElement payload) {
        JsonObject o = new JsonObject(), body = new JsonObject();
        body.add("payload", payload);
        o.add("header", header(code, description));
        o.add("body", body);
        return o;
    }

    private static JsonObject header(int code, String description) {
        JsonObject h = new JsonObject();
        h.addProperty("messageId", UUID.randomUUID().toString());
        h.addProperty("op_code", 0);
        h.addProperty("message_code", code);
        h.addProperty("description", description);
        h.addProperty("timestamp", System.currentTimeMillis());
        return h;
    }

    private static JsonObject result(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject certificate(JsonObject u, String domain) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", str(u, "userid"));
        c.addProperty("loginName", str(u, "loginname"));
        c.addProperty("name", str(u, "name"));
        c.addProperty("domain", domain);
        c.addProperty("mobile", str(u, "mobile"));
        c.addProperty("organizationName", str(u, "organization"));
        return c;
    }

    private JsonObject user(String userId) {
        JsonObject u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no seed user " + userId);
        return u;
    }

    private JsonObject byLogin(String loginname) {
        for (JsonObject u : users.values()) if (str(u, "loginname").equals(loginname)) return u;
        return null;
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String arg(JsonArray p, int i) {
        return i < p.size() && !p.get(i).isJsonNull() && p.get(i).isJsonPrimitive() ? p.get(i).getAsString() : null;
    }

    private static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
    }

    private static Map<String, String> form(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF8), URLDecoder.decode(kv.substring(i + 1), UTF8));
        }
        return m;
    }

    static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unhex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A small picture (24x24) as PNG or JPEG bytes. */
    static byte[] image(String format) {
        try {
            BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 24; y++) for (int x = 0; x < 24; x++)
                img.setRGB(x, y, (x - 12) * (x - 12) + (y - 12) * (y - 12) < 100 ? new Color(0x2e, 0x7d, 0xd2).getRGB() : Color.WHITE.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png".equals(format) ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
