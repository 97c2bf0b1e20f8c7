/*
 * Stand-in for the app's backend (the hosts in base/Config), which can't be had: own code written
 * from the app's callers. It serves the paths the app calls, in the reply shapes it parses, from
 * data held in memory, seeded from stub-data.json and changed by what is posted.
 * A front socket percent-encodes each request line before com.sun.net.httpserver reads it: the
 * JVM's HttpURLConnection sends the app's unencoded query text ({"...", Chinese) as raw bytes.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class StubServer {

    private static final String[] LEVELS = {"province", "city", "county", "town", "village"};
    private static final String NO_LOGIN = "登录已失效，请重新登录";

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final InetAddress loopback = InetAddress.getByName("127.0.0.1");
    private final HttpServer http;
    private final ServerSocket front;
    private final JSONObject db;
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // key -> user id
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // phone -> sms code
    final Map<String, byte[]> files = new ConcurrentHashMap<>(); // stored path -> bytes
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Random random = new Random();
    /** Job areas beside the main routes (one class each, sharing the helpers below), asked in turn. */
    private final List<Area> areas = new ArrayList<>();

    /** A job area's routes: the reply, or null where the path is not its own. */
    interface Area {
        Object route(String path, Map<String, String> p, JSONObject me);
    }

    private StubServer(int port) throws IOException {
        try (InputStream in = open("stub-data.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
        // job areas: one line each
        areas.add(new Photos(this));
        areas.add(new RiverTag(this));
        areas.add(new Tags(this));
        areas.add(new Online(this));
        areas.add(new DailyPatrol(this));
        areas.add(new Quality(this));
        areas.add(new Notices(this));
        areas.add(new Events(this));
        areas.add(new Patrol(this));
        areas.add(new Reaches(this));
        areas.add(new Spotcheck(this));
        areas.add(new Inspections(this));
        areas.add(new BaseData(this));
        areas.add(new OfflineMap(this));
        areas.add(new Account(this));
        areas.add(new DubanAncha(this));
        areas.add(new SocialSupervision(this));
        areas.add(new Worklogs(this));
        areas.add(new Meetings(this));
        areas.add(new MicroProjects(this));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, loopback);
        pool.execute(this::accept);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** The parameters of each request received on path, in order. */
    public List<Map<String, String>> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + server.url());
        Thread.currentThread().join();
    }

    // ---- front: one request per connection, request line made URI-safe ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> relay(c));
            } catch (IOException ignored) {
            }
        }
    }

    private void relay(Socket c) {
        try (Socket s = new Socket(loopback, http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
                if (b != '\r') line.write(b);
            }
            OutputStream out = s.getOutputStream();
            out.write(requestLine(line.toByteArray()));
            out.write("\r\nConnection: close\r\n".getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> {
                try {
                    s.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException ignored) {
                }
                close(c);
            });
            in.transferTo(out);
        } catch (IOException ignored) {
        }
        close(c);
    }

    private static byte[] requestLine(byte[] l) {
        String line = new String(l, StandardCharsets.ISO_8859_1);
        int a = line.indexOf(' '), z = line.lastIndexOf(' ');
        if (a < 0 || z <= a) return l;
        StringBuilder sb = new StringBuilder(line.substring(0, a + 1));
        for (int i = a + 1; i < z; i++) {
            char ch = line.charAt(i);
            boolean escape = ch == '%' && i + 2 < z && hex(line.charAt(i + 1)) >= 0 && hex(line.charAt(i + 2)) >= 0;
            if (ch == '%' ? escape : ch < 128 && (Character.isLetterOrDigit(ch) || "-._~:/?@!$&'()*+,;=".indexOf(ch) >= 0)) {
                sb.append(ch);
            } else {
                sb.append(String.format("%%%02X", (int) ch));
            }
        }
        return sb.append(line.substring(z)).toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void close(Socket c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> p = params(ex);
            synchronized (received) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            }
            if (path.startsWith("/fm/")) {
                file(ex, path.substring(3));
                return;
            }
            synchronized (this) {
                String key = p.containsKey("Access-Token") && tokens.containsKey(p.get("Access-Token")) ? p.get("Access-Token") : p.get("key");
                reply = route(path, p, key == null ? null : find("users", "id", tokens.get(key)));
            }
            if (reply instanceof byte[]) { // a file the app fetches by its own path (a page, update.xml, a package)
                String type = path.endsWith(".html") || new String((byte[]) reply, StandardCharsets.UTF_8).startsWith("<!DOCTYPE html>") ? "text/html;charset=UTF-8" : path.endsWith(".xml") ? "text/xml;charset=UTF-8" : "application/octet-stream";
                send(ex, 200, type, (byte[]) reply);
                return;
            }
            if (reply == null) {
                status = 404;
                reply = fail("接口不存在: " + path);
            }
        } catch (NoLogin e) {
            reply = fail(NO_LOGIN);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail(String.valueOf(e));
        }
        send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // the front closes it: no client may reuse it (a PUT isn't retried)
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** An upload stored earlier, or a plain one-colour icon for a work-grid module. */
    private void file(HttpExchange ex, String path) throws IOException {
        byte[] body = files.get(path);
        if (body == null && path.matches("/icon/[\\w-]+\\.png")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
            g.fillRoundRect(4, 4, 88, 88, 24, 24);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            body = out.toByteArray();
        }
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", body);
        }
    }

    /** Query, form or multipart fields, and the Access-Token header; repeated names are joined with ','. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(p, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            form(p, new String(body, StandardCharsets.UTF_8));
        }
        String token = ex.getRequestHeaders().getFirst("Access-Token");
        if (token != null) p.put("Access-Token", token);
        return p;
    }

    private static void form(Map<String, String> p, String s) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) put(p, decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private void multipart(Map<String, String> p, byte[] body, String boundary) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            String name = h < 0 ? null : attr(part.substring(0, h), "name"), file = h < 0 ? null : attr(part.substring(0, h), "filename");
            if (name == null) continue;
            byte[] value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            if (file == null) {
                put(p, name, new String(value, StandardCharsets.UTF_8));
            } else {
                String path = "/upload/" + id() + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
                files.put(path, value);
                put(p, name, path);
            }
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void put(Map<String, String> p, String k, String v) {
        p.merge(k, v, (a, b) -> a + "," + b);
    }

    /** Lenient form decoding: the app sends many values unencoded, '%' and all. */
    private static String decode(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '+') {
                out.write(' ');
            } else if (b[i] == '%' && i + 2 < b.length && hex((char) b[i + 1]) >= 0 && hex((char) b[i + 2]) >= 0) {
                out.write(hex((char) b[i + 1]) * 16 + hex((char) b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    // ---- the API ----

    private Object route(String path, Map<String, String> p, JSONObject me) {
        long now = System.currentTimeMillis();
        switch (path) {
            case "/login/validate": {
                String account = p.getOrDefault("username", "");
                for (JSONObject u : rows("users")) {
                    if ((account.equalsIgnoreCase(u.getString("username")) || account.equals(u.getString("cellphone")))
                            && passwordOk(u, account, p.get("password"))) {
                        return loggedIn(u, p.get("data"));
                    }
                }
                return fail("用户名或密码错误");
            }
            case "/login/singleLogin": {
                JSONObject u = find("users", "id", p.get("userId"));
                return u != null && passwordOk(u, u.getString("username"), p.get("password")) ? loggedIn(u, null) : fail("用户名或密码错误");
            }
            case "/login/getUsernameByPhone": {
                JSONObject u = find("users", "cellphone", p.get("phone"));
                return u == null ? fail("该手机号未注册") : ok(u.getString("username"));
            }
            case "/login/code": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
                if ("reset".equals(p.get("applied")) && find("users", "cellphone", phone) == null) return fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                return ok(code); // no SMS gateway here: the code goes back to the caller
            }
            case "/login/resetPasswrod": {
                String phone = p.getOrDefault("phone", ""), code = p.get("code");
                JSONObject u = find("users", "cellphone", phone);
                if (code == null || !code.equals(codes.get(phone))) return fail("验证码错误");
                if (u == null) return fail("该手机号未注册");
                String pwd = p.get("newPassword");
                if (pwd != null && weak(pwd)) return fail(WEAK);
                codes.remove(phone);
                u.put("password", pwd != null ? pwd : code);
                return ok(pwd != null ? "密码已修改" : "密码已重置为验证码");
            }
            case "/login/updateUserMsg": {
                JSONObject u = login(me);
                if (p.get("tellphone") != null) u.put("cellphone", p.get("tellphone"));
                if (p.get("name") != null) u.put("name", p.get("name"));
                if (p.get("idcard") != null) u.put("idcard", p.get("idcard"));
                return ok(userOut(u));
            }
            case "/uip/login/logout": {
                String id = p.getOrDefault("userId", me == null ? "" : me.getString("id"));
                tokens.values().removeIf(id::equals);
                JSONObject u = find("users", "id", id);
                if (u != null) u.put("online", false);
                return ok("");
            }
            case "/uip/smAttention/attention":
                login(me).put("attention", now);
                return ok(String.valueOf(now));
            case "/common/v1/common/time":
                return ok(now);
            case "/patrolMgr/v1/patrol/getPatrolSetting":
                return ok(db.getJSONObject("settings"));
            case "/patrolMgr/v1/patrol/online":
                login(me).put("online", true);
                me.put("onlineTime", now);
                return ok(String.valueOf(now));
            case "/patrolMgr/v1/patrol/offline":
                login(me).put("online", false);
                return ok(String.valueOf(now - me.getLongValue("onlineTime")));
            case "/uip/smAuthority/queryAppAuthorityFunctions":
                return ok(modules(login(me), p.getOrDefault("pid", "")));
            case "/workbench/permissions":
                return ok(modules(login(me), null));
            case "/patrolMgr/v1/patrol/selfReaches": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : rows("reaches")) {
                    if (chief(r, login(me).getString("id"))) out.add(reachOut(r));
                }
                return ok(out);
            }
            case "/watersource/v1/reach/findReachChild": {
                List<JSONObject> out = new ArrayList<>();
                children(p.getOrDefault("reachId", ""), "true".equals(p.get("allChilds")), out);
                return ok(out);
            }
            case "/patrolMgr/v1/worklog/listSelfLog": { // worklog rows: userId, reachid, starttime (ms) and what the app reads
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject w : rows("worklogs")) {
                    String month = String.valueOf(LocalDate.ofInstant(java.time.Instant.ofEpochMilli(w.getLongValue("starttime")), ZoneId.systemDefault())).substring(0, 7);
                    if (login(me).getString("id").equals(w.getString("userId")) && (p.get("yearMonth") == null || month.equals(p.get("yearMonth")))) out.add(w);
                }
                out.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("starttime")).reversed());
                out.replaceAll(w -> { // the times as the app shows them
                    JSONObject o = copy(w);
                    o.put("starttime", Worklogs.time(w.getLongValue("starttime")));
                    o.put("endtime", Worklogs.time(w.getLongValue("endtime")));
                    return o;
                });
                return ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
            }
            case "/patrolMgr/v1/worklog/addnew": { // a patrol log, one row per workLogId, read back by listSelfLog and detail
                JSONObject w = find("worklogs", "id", p.get("workLogId"));
                if (w == null) t("worklogs").add(w = obj("id", p.get("workLogId"), "userId", login(me).get("id"), "delayflag", 0, "commentflag", 0));
                String[] fields = {"reachId", "reachid", "reachName", "reachname", "title", "title", "content", "content", "logDate", "logDate",
                        "logDate", "formatDate", "beginPoint", "beginpoint", "endPoint", "endpoint", "weather", "weather", "reachLength", "reachlength",
                        "distanceTotal", "distancetotal", "durationTotal", "durationtotal", "checkItems", "checkitems"};
                for (int i = 0; i < fields.length; i += 2) w.put(fields[i + 1], p.getOrDefault(fields[i], ""));
                w.put("starttime", num(p.get("starttime"), w.getLongValue("starttime") > 0 ? w.getLongValue("starttime") : now));
                w.put("endtime", num(p.get("endtime"), now));
                return ok(w.get("id"));
            }
            case "/patrolMgr/v1/worklog/detail": {
                JSONObject w = find("worklogs", "id", p.get("id"));
                return w == null ? fail("日志不存在") : ok(w);
            }
            case "/patrolMgr/v1/patrol/add": { // one trail, points [{x, y, t, direction}]; the same patrolId again replaces it
                JSONObject r = find("patrols", "id", p.get("patrolId"));
                if (r == null) t("patrols").add(r = obj("id", p.get("patrolId"), "userId", login(me).get("id")));
                r.put("workLogId", p.getOrDefault("workLogId", ""));
                r.put("reachId", p.getOrDefault("reachId", ""));
                r.put("beginpoint", p.getOrDefault("beginPoint", ""));
                r.put("endpoint", p.getOrDefault("endPoint", ""));
                r.put("starttime", num(p.get("beginTime"), now));
                r.put("endtime", num(p.get("endTime"), now));
                r.put("distance", p.getOrDefault("distance", "0"));
                r.put("duration", p.getOrDefault("duration", "0"));
                r.put("coords", JSON.parseArray(p.getOrDefault("points", "[]")));
                return ok(r.get("id"));
            }
            case "/patrolMgr/v1/patrol/getWorkLogLocus": {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : rows("patrols")) {
                    if (!str(r, "workLogId").equals(p.get("workLogId"))) continue;
                    JSONObject o = copy(r);
                    o.put("starttime", f.format(new java.util.Date(r.getLongValue("starttime"))));
                    o.put("endtime", f.format(new java.util.Date(r.getLongValue("endtime"))));
                    out.add(o);
                }
                return ok(out);
            }
            case "/patrolMgr/v1/logAccessory/upload": { // a log's photo, voice or video; the file is served under /fm
                login(me);
                String file = p.getOrDefault("files", "");
                String type = file.matches(".*\\.(mp4|3gp)") ? "VEDIO" : file.matches(".*\\.(mp3|amr|aac|m4a)") ? "VOICE" : "PIC";
                t("accessories").add(obj("id", id(), "worklogid", p.get("workLogId"), "patrolid", p.getOrDefault("patrolId", ""),
                        "componentid", p.getOrDefault("componentId", ""), "longitude", p.getOrDefault("lon", "0"), "latitude", p.getOrDefault("lat", "0"),
                        "accessoryurl", file, "accessoryname", file.substring(file.lastIndexOf('/') + 1), "createtime", now, "type", type));
                return ok(file);
            }
            case "/patrolMgr/v1/logAccessory/list": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject a : rows("accessories")) {
                    if (!str(a, "worklogid").equals(p.get("workLogId")) || !str(a, "type").equals(p.get("type"))) continue;
                    JSONObject o = copy(a);
                    o.remove("type"); // the app's own field of that name is a number (local, from the server, to upload)
                    out.add(o);
                }
                return ok(out);
            }
            case "/patrolMgr/v1/logCheckItem/listTree": // check-item tree rows: id, name, remark, checked, children
                return ok(rows("checkItems"));
            case "/logworklog/weather": { // no weather service here: the weather seeded for the area, if any
                JSONObject w = find("weather", "area", p.get("area"));
                return w == null ? fail("暂无该地区天气") : ok(obj("weather", w.get("weather")));
            }
            case "/outfall": { // GET: the reach's outfall rows (outfallid, outfallname, checkitems); POST with worklogid: a log's check of one
                if (p.get("worklogid") == null) {
                    List<JSONObject> out = new ArrayList<>();
                    for (JSONObject o : rows("outfalls")) {
                        if (str(o, "reachid").equals(p.get("reachid"))) out.add(o);
                    }
                    return ok(out);
                }
                JSONObject check = new JSONObject(true);
                check.putAll(p);
                check.remove("key");
                check.put("userId", login(me).get("id"));
                t("outfallChecks").add(check);
                return ok("");
            }
            case "/event/reach": { // the events on a reach, with the fields the patrol log reads
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : rows("events")) {
                    if (!str(e, "reachId").equals(p.get("reachid"))) continue;
                    JSONObject u = find("users", "id", e.getString("reportUserId")), o = copy(e);
                    o.put("reportUser", u == null ? "" : u.getString("name"));
                    o.put("createtime", f.format(new java.util.Date(e.getLongValue("time"))));
                    for (String k : "serialno status content address lastUser".split(" ")) o.put(k, str(e, k));
                    o.put("exposure", e.getIntValue("exposure"));
                    for (String k : "reportImages closeImages instructions".split(" ")) o.putIfAbsent(k, new JSONArray());
                    out.add(o);
                }
                return ok(out);
            }
            case "/event/wroklog": // (sic) the events reported during a patrol log, as Event; the v1 list pages them
            case "/eventMgr/v1/event/list": {
                boolean v1 = path.startsWith("/eventMgr");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : rows("events")) {
                    if (!str(e, "worklogid").equals(p.getOrDefault("worklogid", p.get("worklogId")))) continue;
                    JSONObject u = find("users", "id", e.getString("reportUserId")), o = copy(e);
                    o.put(v1 ? "reportperson" : "reportUser", str(u, "name"));
                    o.put("createtime", v1 ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(e.getLongValue("time"))) : e.get("time"));
                    out.add(o);
                }
                return v1 ? ok(page(out, 1, -1)) : ok(out);
            }
            case "/patrolMgr/v1/logComment/getLogComment": { // comment rows: workLogId and what DailyComment reads
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject c : rows("logComments")) {
                    if (str(c, "workLogId").equals(p.get("workLogId"))) out.add(c);
                }
                return ok(page(out, 1, -1));
            }
            case "/reach/findNextLevelReach": { // the chiefs of the reach's sub-reaches
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : rows("reaches")) {
                    if (!str(r, "parent").equals(p.get("id"))) continue;
                    JSONObject u = find("users", "id", r.getString("chairmanId"));
                    out.add(obj("recID", r.get("chairmanId"), "name", r.get("name"), "chairmanname", str(u, "name"), "chairmanphone", str(u, "cellphone"),
                            "chairmanlevel", r.get("level"), "reachname", r.get("name"), "regionid", r.get("region"), "regionname", name(r.getString("region"))));
                }
                return ok(out);
            }
            case "/reach/reachEventStatistic": { // event rows: reachId, time (ms), closed
                long from = "0".equals(p.get("startTime")) ? 0 : num(p.get("startTime"), monthStart());
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : rows("reaches")) {
                    if (!login(me).getString("id").equals(r.getString("chairmanId"))) continue;
                    int total = 0, closed = 0;
                    for (JSONObject e : rows("events")) {
                        if (r.getString("id").equals(e.getString("reachId")) && e.getLongValue("time") >= from && e.getLongValue("time") <= num(p.get("endTime"), now)) {
                            total++;
                            if (e.getBooleanValue("closed")) closed++;
                        }
                    }
                    out.add(obj("reachId", r.get("id"), "reachName", r.get("name"), "total", total, "dealNum", closed, "undealNum", total - closed));
                }
                return ok(out);
            }
            case "/event/new": { // a reported event, kept as posted; the same eventid again updates it
                String uid = login(me).getString("id"), eid = p.getOrDefault("eventid", "").isEmpty() ? id() : p.get("eventid");
                JSONObject e = find("events", "id", eid);
                if (e == null) t("events").add(e = obj("id", eid, "closed", false));
                e.putAll(p);
                e.remove("key");
                e.put("reachId", p.get("reachid"));
                e.put("reportUserId", uid);
                try {
                    e.put("time", java.time.LocalDateTime.parse(p.get("createtime"), java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                } catch (RuntimeException ex) {
                    e.put("time", now);
                }
                return ok(eid);
            }
            case "/eventMgr/v1/event/uploadFiles": { // attachment rows: eventId, tacheId, url (served under /fm)
                List<String> urls = new ArrayList<>();
                for (String f : (p.getOrDefault("files", "") + "," + p.getOrDefault("files[]", "")).split(",")) {
                    if (f.startsWith("/upload/")) {
                        t("eventFiles").add(obj("eventId", p.get("eventId"), "tacheId", p.get("tacheId"), "url", f, "time", now));
                        urls.add(f);
                    }
                }
                return ok(urls); // none: nothing to keep (closing an event without photos)
            }
            case "/information/v1/administrativeRegion/string": {
                JSONObject page = page(rows("regions"), num(p.get("pageNumber"), 1), num(p.get("pageSize"), 400));
                StringBuilder sql = new StringBuilder();
                for (Object o : page.getJSONArray("list")) {
                    JSONObject r = (JSONObject) o;
                    String code = r.getString("code");
                    sql.append(sql.length() == 0 ? "" : ",").append('(').append(q(code)).append(',').append(q(code)).append(',').append(q(r.getString("name")))
                            .append(',').append(q(r.getString("parent"))).append(',').append(r.getIntValue("grade")).append(',').append(q(fullName(code)))
                            .append(',').append(q(r.getString("lng"))).append(',').append(q(r.getString("lat"))).append(",'1')");
                }
                return ok(obj("data", sql.toString(), "pageInfo", obj("pages", page.get("pages"), "total", page.get("total"))));
            }
            case "/eventMgr/v1/event/getEventTypes": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject t : rows("eventTypes")) {
                    if (p.get("type") != null && !p.get("type").equals(t.getString("type"))) continue;
                    out.add(obj("id", t.get("id"), "pId", t.get("pId"), "name", t.get("name"), "isParent", find("eventTypes", "pId", t.getString("id")) != null));
                }
                return ok(out);
            }
            case "/office/v1/announcement/list": { // notices published in the picked region or below it ("0" or none: all)
                login(me);
                List<JSONObject> out = new ArrayList<>();
                String region = p.getOrDefault("region", "");
                for (JSONObject n : rows("notices")) {
                    if (region.matches("0?") || within(n.getString("regionId"), region)) out.add(n);
                }
                out.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("createtime")).reversed());
                JSONObject reply = ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
                reply.put("result", 1); // this reader tests a numeric result
                return reply;
            }
            case "/micro/my": {
                String region = p.getOrDefault("region", login(me).getString("region"));
                List<JSONObject> out = new ArrayList<>();
                long updated = 0;
                int noPlace = 0;
                for (JSONObject m : rows("micros")) {
                    if (!within(m.getString("region"), region)) continue;
                    JSONObject o = microOut(m);
                    updated = Math.max(updated, m.getLongValue("updatetime"));
                    if (m.getDoubleValue("longitude") == 0 || m.getDoubleValue("latitude") == 0) noPlace++;
                    out.add(o);
                }
                return ok(obj("updatetime", updated, "nolanglat", noPlace, "data", out));
            }
            case "/workbench/userSection":
            case "/workbench/userRegionSection": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject s : rows("sections")) {
                    JSONObject reach = find("reaches", "id", s.getString("reach"));
                    boolean mine = path.endsWith("userSection") ? reach != null && login(me).getString("id").equals(reach.getString("chairmanId"))
                            : within(s.getString("regionId"), login(me).getString("region"));
                    if (mine) out.add(sectionOut(s));
                }
                return ok(out);
            }
            case "/workbench/myProjects":
            case "/workbench/myRegionProject": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject pr : rows("projects")) {
                    if (!within(pr.getString("regionId"), login(me).getString("region"))) continue;
                    JSONObject o = copy(pr);
                    o.put("regionName", name(pr.getString("regionId")));
                    out.add(o);
                }
                return ok(out);
            }
            default:
                for (Area a : areas) {
                    Object reply = a.route(path, p, me);
                    if (reply != null) return reply;
                }
                return null;
        }
    }

    // ---- users and login ----

    static final String WEAK = "密码不能少于6位";

    static boolean weak(String password) {
        return password == null || password.length() < 6;
    }

    /** The SMS the phone would get: the code last sent to it. */
    public String sms(String phone) {
        return codes.get(phone);
    }

    static boolean passwordOk(JSONObject u, String account, String hash) {
        return hash != null && (hash.equalsIgnoreCase(sha1(account.toUpperCase() + u.getString("password")))
                || hash.equalsIgnoreCase(sha1(u.getString("username").toUpperCase() + u.getString("password"))));
    }

    JSONObject loggedIn(JSONObject u, String device) {
        String key = id();
        tokens.put(key, u.getString("id"));
        JSONObject login = obj("userId", u.get("id"), "key", key, "time", System.currentTimeMillis());
        try {
            JSONObject d = JSON.parseObject(device);
            login.put("source", d.getString("source"));
            login.put("version", d.getString("version"));
            login.put("device", deviceId(d.getString("uuid")));
        } catch (Exception ignored) { // no or unreadable device info
        }
        t("logins").add(login);
        JSONObject reply = ok(userOut(u));
        reply.put("key", key);
        reply.put("user", reply.get("data"));
        return reply;
    }

    /** The device id the app sends RSA-encrypted (Base64) with rsa_public_key.pem. */
    static String deviceId(String uuid) throws Exception {
        try (InputStream in = open("rsa_private_key.pem")) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[^-]+-----|\\s", "");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(uuid.replace(' ', '+'))), StandardCharsets.UTF_8);
        }
    }

    /** The user as the app reads it: every field present, regions by level, roles as [{id, name}]. */
    JSONObject userOut(JSONObject u) {
        String region = u.getString("region");
        JSONObject o = obj("id", u.get("id"), "username", u.get("username"),
                "password", sha1(u.getString("username").toUpperCase() + u.getString("password")), "name", u.get("name"));
        for (String f : "birthday cellphone telephone unitid unitname departmentid duty usertype assistantid idcard userImage".split(" ")) {
            o.put(f, str(u, f));
        }
        o.putAll(chain(region));
        o.put("regionId", region);
        o.put("regionName", name(region));
        o.put("regionlevel", find("regions", "code", region).getIntValue("grade"));
        JSONArray roles = new JSONArray();
        for (String r : str(u, "roles").split(";")) {
            if (!r.isEmpty()) roles.add(obj("id", str(db.getJSONObject("roleIds"), r), "name", r));
        }
        o.put("roles", roles);
        return o;
    }

    static JSONObject login(JSONObject me) {
        if (me == null) throw new NoLogin();
        return me;
    }

    private static class NoLogin extends RuntimeException {
    }

    // ---- work-grid modules ----

    List<JSONObject> modules(JSONObject me, String pid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows("modules")) {
            if ((pid == null || pid.equals(m.getString("pid"))) && visible(m, me)) {
                out.add(obj("id", m.get("id"), "pid", m.get("pid"), "name", m.get("name"), "remark", m.get("remark"),
                        "funcUrl", str(m, "funcUrl"), "imageUrl", "/icon/" + m.getString("id") + ".png"));
            }
        }
        return out;
    }

    /** A group shows when one of its modules does; a module when the user holds one of its roles (none listed: all). */
    boolean visible(JSONObject m, JSONObject me) {
        boolean group = false;
        for (JSONObject c : rows("modules")) {
            if (m.getString("id").equals(c.getString("pid"))) {
                group = true;
                if (visible(c, me)) return true;
            }
        }
        if (group) return false;
        if (str(m, "roles").isEmpty()) return true;
        for (String r : str(me, "roles").split(";")) {
            if (!r.isEmpty() && (";" + m.getString("roles") + ";").contains(";" + r + ";")) return true;
        }
        return false;
    }

    // ---- reaches, sections ----

    JSONObject reachOut(JSONObject r) {
        String region = r.getString("region");
        JSONObject o = copy(r);
        o.putAll(chain(region));
        JSONObject chief = find("users", "id", r.getString("chairmanId"));
        o.put("reachName", r.get("name"));
        o.put("reachLevel", r.get("level"));
        o.put("regionId", region);
        o.put("regionName", name(region));
        o.put("chairman", chief == null ? "" : chief.get("name"));
        o.put("chairmanName", o.get("chairman"));
        StringBuilder parents = new StringBuilder();
        for (JSONObject a = find("reaches", "id", r.getString("parent")); a != null; a = find("reaches", "id", a.getString("parent"))) {
            parents.insert(0, a.getString("id") + ",");
        }
        o.put("parents", parents.toString());
        int done = 0;
        for (JSONObject w : rows("worklogs")) {
            if (r.getString("id").equals(w.getString("reachid")) && w.getLongValue("starttime") >= monthStart()) done++;
        }
        o.put("patroledNum", done);
        return o;
    }

    /** Whether the user is the reach's chief or bound to it as one of its chairmen (/reach/bindReach). */
    boolean chief(JSONObject r, String user) {
        for (JSONObject b : rows("reachChairMen")) {
            if (user.equals(b.getString("userId")) && r.getString("id").equals(b.getString("reachId"))) return true;
        }
        return user.equals(r.getString("chairmanId"));
    }

    /** The rivers that have a reach in the region or below it, each once. */
    List<JSONObject> rivers(String region) {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        for (JSONObject r : rows("reaches")) {
            JSONObject river = find("rivers", "id", r.getString("riverID"));
            if (river != null && within(r.getString("region"), region)) out.put(river.getString("id"), river);
        }
        return new ArrayList<>(out.values());
    }

    /** The reaches in a region and the regions under it, as the app reads a reach. */
    List<JSONObject> reachesIn(String region) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows("reaches")) {
            if (within(r.getString("region"), region)) out.add(reachOut(r));
        }
        return out;
    }

    void children(String id, boolean all, List<JSONObject> out) {
        for (JSONObject r : rows("reaches")) {
            if (id.equals(r.getString("parent"))) {
                out.add(reachOut(r));
                if (all) children(r.getString("id"), true, out);
            }
        }
    }

    /** A section with its latest reading's class as nowquality and waterLevel. */
    JSONObject sectionOut(JSONObject s) {
        JSONObject o = copy(s);
        o.remove("data");
        o.put("region", name(s.getString("regionId")));
        JSONObject last = null;
        for (Object d : s.getJSONArray("data")) {
            if (last == null || ((JSONObject) d).getLongValue("date") > last.getLongValue("date")) last = (JSONObject) d;
        }
        int level = last == null ? 8 : last.getIntValue("waterLevel");
        o.put("nowquality", level);
        o.put("waterLevel", String.valueOf(level));
        return o;
    }

    /** A micro water body with the names of its province ... village, and its photo lists. */
    JSONObject microOut(JSONObject m) {
        JSONObject o = copy(m);
        for (Map.Entry<String, Object> e : chain(m.getString("region")).entrySet()) {
            if (e.getKey().endsWith("Name")) o.put(e.getKey().substring(0, e.getKey().length() - 4), e.getValue());
        }
        o.putIfAbsent("wjm", new JSONArray());
        o.putIfAbsent("yjm", new JSONArray());
        return o;
    }

    // ---- regions ----

    /** provinceid/provinceName ... villageid/villageName of a region and its parents; "" where none. */
    Map<String, Object> chain(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String l : LEVELS) {
            m.put(l + "id", "");
            m.put(l + "Name", "");
        }
        for (JSONObject r = find("regions", "code", code); r != null; r = find("regions", "code", r.getString("parent"))) {
            m.put(LEVELS[r.getIntValue("grade") - 1] + "id", r.get("code"));
            m.put(LEVELS[r.getIntValue("grade") - 1] + "Name", r.get("name"));
        }
        return m;
    }

    boolean within(String code, String ancestor) {
        for (JSONObject r = find("regions", "code", code); r != null; r = find("regions", "code", r.getString("parent"))) {
            if (r.getString("code").equals(ancestor)) return true;
        }
        return false;
    }

    String name(String code) {
        JSONObject r = find("regions", "code", code);
        return r == null ? "" : r.getString("name");
    }

    String fullName(String code) {
        StringBuilder sb = new StringBuilder();
        for (Object n : chain(code).values()) {
            if (!String.valueOf(n).matches("\\d*")) sb.append(n);
        }
        return sb.toString();
    }

    // ---- helpers ----

    JSONArray t(String table) {
        if (db.getJSONArray(table) == null) db.put(table, new JSONArray());
        return db.getJSONArray(table);
    }

    List<JSONObject> rows(String table) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : t(table)) l.add((JSONObject) o);
        return l;
    }

    JSONObject find(String table, String field, String value) {
        for (JSONObject o : rows(table)) {
            if (value != null && value.equals(o.getString(field))) return o;
        }
        return null;
    }

    static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        return c;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Success in both envelopes at once: legacy result/message and v1 resCode/resMsg. */
    static JSONObject ok(Object data) {
        return obj("result", "success", "message", "success", "resCode", 1, "resMsg", "Success", "data", data);
    }

    static JSONObject fail(String message) {
        return obj("result", "failure", "message", message, "resCode", 0, "resMsg", message, "data", "");
    }

    /** A PageHelper-style page: list, pageNum, pageSize, total, pages and the is/has flags. */
    static JSONObject page(List<JSONObject> all, int num, int size) {
        int total = all.size(), pages = size > 0 ? (total + size - 1) / size : 1;
        num = Math.max(num, 1);
        List<JSONObject> list = size > 0 ? all.subList(Math.min((num - 1) * size, total), Math.min(num * size, total)) : all;
        return obj("pageNum", num, "pageSize", size, "total", total, "pages", pages, "list", new JSONArray(new ArrayList<>(list)),
                "isFirstPage", num == 1, "isLastPage", num >= pages, "hasPreviousPage", num > 1, "hasNextPage", num < pages);
    }

    static int num(String s, int def) {
        return (int) num(s, (long) def);
    }

    static long num(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static long monthStart() {
        return LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String q(String s) {
        return "'" + (s == null ? "" : s.replace("'", "''")) + "'";
    }

    static String str(JSONObject o, String k) {
        return o == null || o.getString(k) == null ? "" : o.getString(k);
    }

    static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static InputStream open(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/" + name);
        return in != null ? in : new FileInputStream("stubs/server/data/" + name);
    }
}
