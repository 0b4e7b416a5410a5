/*
 * Stand-in for the app's ECS cloud server (ECSServer REST services plus the cardio and
 * firmware-upgrade UDP ports), for tests and local runs; it is not part of the app. It listens on
 * 127.0.0.1 only, keeps its state in memory and sets the system properties that SysConfig reads
 * (ecs.host, ecs.port, cardio.host, cardio.port, fmupgrade.port), so it must be started before
 * SysConfig is first loaded.
 */
package ecsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EcsServer {

    /** retValue of a session check for a live session (GuideActivity, BaseActivity). */
    static final String SESSION_LIVE = "0x0021";
    /** retValue for an unknown, logged-out or expired session. */
    static final String SESSION_INVALID = "0x0022";

    interface Handler {
        /** Returns the reply body: a String (JSON) or a Bin; null answers 404. */
        Object handle(Req req) throws Exception;
    }

    /** A binary reply body. */
    static class Bin {
        final byte[] data;
        final String type;

        Bin(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    /** One request: the form fields (urlencoded or multipart) and the uploaded files. */
    static class Req {
        String service;
        String method;
        String query;
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileTypes = new HashMap<>();

        String get(String key) {
            return form.get(key);
        }

        JsonObject json(String key) {
            return EcsServer.parseObject(form.get(key));
        }
    }

    // Ports of the last server of this JVM, reused by the next start so that SysConfig (whose URLs
    // are built once per class loader) keeps pointing at a live server.
    private static int lastHttpPort;
    private static int lastCardioPort;
    private static int lastUpgradePort;

    final State state = new State();
    long loadTime = System.currentTimeMillis();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private CardioUdp udp;

    /** Starts a server with the data file named by the system property ecs.data, if any. */
    public static EcsServer start() throws IOException {
        EcsServer server = new EcsServer();
        String dataFile = System.getProperty("ecs.data");
        if (dataFile != null && !dataFile.isEmpty()) {
            server.loadData(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        }
        server.startServing();
        return server;
    }

    /**
     * Runs the server until killed: java ecsserver.EcsServer [data.json] (default: the ecs.data
     * property, else stubs/ecs-server/sample-data.json). Prints the ports.
     */
    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : System.getProperty("ecs.data", "stubs/ecs-server/sample-data.json");
        System.setProperty("ecs.data", data);
        EcsServer server = start();
        System.out.println("ECS stand-in on 127.0.0.1: http " + server.port() + ", cardio udp " + server.cardioPort()
                + ", firmware udp " + server.upgradePort() + ", data " + data);
        Thread.currentThread().join();
    }

    public EcsServer() {
        new UserWs(this).register(routes);
        new DeviceWs(this).register(routes);
        new CpPlayerSysWs(this).register(routes);
    }

    private void startServing() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = bind(local, lastHttpPort);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        udp = new CardioUdp(this, local, lastCardioPort, lastUpgradePort);
        lastHttpPort = port();
        lastCardioPort = udp.cardioPort();
        lastUpgradePort = udp.upgradePort();
        System.setProperty("ecs.host", "127.0.0.1");
        System.setProperty("ecs.port", String.valueOf(port()));
        System.setProperty("cardio.host", "127.0.0.1");
        System.setProperty("cardio.port", String.valueOf(cardioPort()));
        System.setProperty("fmupgrade.port", String.valueOf(upgradePort()));
    }

    private static HttpServer bind(InetAddress local, int preferred) throws IOException {
        if (preferred != 0) {
            try {
                return HttpServer.create(new InetSocketAddress(local, preferred), 0);
            } catch (IOException e) {
                // taken: fall back to a free port
            }
        }
        return HttpServer.create(new InetSocketAddress(local, 0), 0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int cardioPort() {
        return udp.cardioPort();
    }

    public int upgradePort() {
        return udp.upgradePort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        if (udp != null) udp.close();
    }

    // ------------------------------------------------------------------ test and run controls

    /** Forgets everything: accounts, sessions, devices and loaded data. */
    public void reset() {
        synchronized (state) {
            State fresh = new State();
            state.users.clear();
            state.sessions.clear();
            state.tokens.clear();
            state.carePersons.clear();
            state.devices.clear();
            state.manufactured.clear();
            state.minutes.clear();
            state.sleepReports.clear();
            state.readings.clear();
            state.pushMessages.clear();
            state.cardio.clear();
            state.playerCps.clear();
            state.uploads.clear();
            state.feedback.clear();
            state.upgradeRequests.clear();
            state.sys = fresh.sys;
            state.smsCode = null;
        }
    }

    /** Adds the data file's content (format in sample-data.json and the report) to the state. */
    public void loadData(String json) {
        synchronized (state) {
            loadTime = System.currentTimeMillis();
            DataLoader.load(this, parseObject(json));
        }
    }

    /** Registers "kshc"+phone with this password, as the app's SMS registration does. */
    public String addUser(String phone, String password) {
        return addUser(phone, password, "SleepManager");
    }

    public String addUser(String phone, String password, String userType) {
        synchronized (state) {
            return DataLoader.addUser(this, phone, password, userType).uid;
        }
    }

    /** Adds a care person to the user with this phone; returns its cid. */
    public String addCarePerson(String phone, String name, int age, int gender, int height) {
        synchronized (state) {
            State.User u = state.userByPlainName("kshc" + phone);
            if (u == null) throw new IllegalArgumentException("no user " + phone);
            return CpPlayerSysWs.newCarePerson(state, u, name, age, gender, height, null).cid;
        }
    }

    /** Adds a device to the user with this phone (mac as 12 hex digits or null). */
    public void addDevice(String phone, String devId, String type, String name, String mac) {
        synchronized (state) {
            State.User u = state.userByPlainName("kshc" + phone);
            if (u == null) throw new IllegalArgumentException("no user " + phone);
            JsonObject attrs = new JsonObject();
            attrs.addProperty("devId", devId);
            attrs.addProperty("name", name);
            DeviceWs.addDevice(state, u, type, devId, attrs, State.mac(mac == null ? null : new com.google.gson.JsonPrimitive(mac)), null);
        }
    }

    /** Adds a device bound to a gateway (the gateway's devId) to the user with this phone. */
    public void addDevice(String phone, String devId, String type, String name, String mac, String gatewayId) {
        addDevice(phone, devId, type, name, mac);
        synchronized (state) {
            state.devices.get(devId).gateway = gatewayId;
        }
    }

    /** Attaches a device to a care person, as updateDeviceAttachState "attach" does. */
    public void attach(String cid, String devId) {
        synchronized (state) {
            State.CarePerson cp = state.carePersons.get(cid);
            State.Device d = state.devices.get(devId);
            if (cp == null || d == null) throw new IllegalArgumentException("no care person or device");
            DeviceWs.attach(cp, d);
        }
    }

    /** Number of devices the user with this phone has added. */
    public int deviceCount(String phone) {
        synchronized (state) {
            State.User u = state.userByPlainName("kshc" + phone);
            int n = 0;
            for (State.Device d : state.devices.values()) {
                if (u != null && d.owners.contains(u)) n++;
            }
            return n;
        }
    }

    /** A device as the server keeps it: its name and type, its MAC (hex), its gateway and persons; null if none. */
    public String device(String devId) {
        synchronized (state) {
            State.Device d = state.devices.get(devId);
            if (d == null) return null;
            return d.name + " " + d.type + " mac=" + State.hex(d.mac) + " gateway=" + d.gateway + " cps=" + d.cpIds;
        }
    }

    /** Device ids attached to the care person, in attach order. */
    public List<String> attachedDevices(String cid) {
        synchronized (state) {
            State.CarePerson cp = state.carePersons.get(cid);
            return cp == null ? new ArrayList<String>() : new ArrayList<>(cp.devices.keySet());
        }
    }

    /** Makes every open session expired, as after a server-side timeout. */
    public void expireSessions() {
        synchronized (state) {
            state.sessions.clear();
        }
    }

    public int sessionCount() {
        synchronized (state) {
            return state.sessions.size();
        }
    }

    /** Device ids received on the firmware-upgrade UDP port, in order. */
    public List<String> upgradeRequests() {
        synchronized (state) {
            return new ArrayList<>(state.upgradeRequests);
        }
    }

    /** Feedback entries received (sessionId, contentType, suggestion, feedbackId, user). */
    public List<JsonObject> feedback() {
        synchronized (state) {
            return new ArrayList<>(state.feedback);
        }
    }

    /** The JPush registration id the server holds for the user with this phone, or null. */
    public String jpushRegId(String phone) {
        synchronized (state) {
            State.User u = state.userByPlainName("kshc" + phone);
            return u == null ? null : u.jpushRegId;
        }
    }

    /** Whether the user with this phone has marked the push message with this id read. */
    public boolean isRead(String phone, String msgId) {
        synchronized (state) {
            State.User u = state.userByPlainName("kshc" + phone);
            for (State.PushMsg m : state.pushMessages) {
                if (m.id.equals(msgId)) return u != null && m.readBy.contains(u.md5Name);
            }
            return false;
        }
    }

    private final Map<String, String> refusals = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The next call of service/method (e.g. "userwebservice/loginWOJpushRegId") answers fail with
     * this retValue, as the real server does for its own errors ("404" version too old, "500",
     * "503", "504").
     */
    public void refuseNext(String serviceMethod, String retValue) {
        refusals.put(serviceMethod, retValue);
    }

    /** The account detail (uid, nickName, phoneNum, headPortrait, userType) of "kshc"+phone, or null. */
    public JsonObject userDetail(String phone) {
        synchronized (state) {
            State.User u = state.userByPlainName("kshc" + phone);
            return u == null ? null : UserWs.userDetail(u);
        }
    }

    /** The mattress alarm setting the server keeps for a device (null until one is saved). */
    public JsonObject alarmSetting(String devId) {
        synchronized (state) {
            State.Device d = state.devices.get(devId);
            return d == null || d.alarm == null ? null : d.alarm.deepCopy();
        }
    }

    /** Readings put from the phone (putNearBleCpHealthData): cpId, devType, devId, values. */
    public List<JsonObject> nearReadings() {
        synchronized (state) {
            List<JsonObject> out = new ArrayList<>();
            for (State.Reading rd : state.readings) {
                if (!rd.near) continue;
                JsonObject o = new JsonObject();
                o.addProperty("cpId", rd.cpId);
                o.addProperty("devType", rd.devType);
                o.addProperty("devId", rd.devId);
                o.add("values", rd.values.deepCopy());
                out.add(o);
            }
            return out;
        }
    }

    /** The care persons of the user with this phone, as getConcernPerson lists them. */
    public List<JsonObject> carePersons(String phone) {
        synchronized (state) {
            List<JsonObject> out = new ArrayList<>();
            for (State.CarePerson cp : state.carePersons.values()) {
                if (cp.owner.phone != null && cp.owner.phone.equals(phone)) out.add(CpPlayerSysWs.carePersonJson(cp));
            }
            return out;
        }
    }

    /** Names of the care persons of the user "kshc"+phone, in the order they were added. */
    public List<String> carePersonNames(String phone) {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            State.User u = state.userByPlainName("kshc" + phone);
            for (State.CarePerson cp : state.carePersons.values()) {
                if (cp.owner == u) out.add(cp.name);
            }
            return out;
        }
    }

    /** The cids of the care persons whose health data is pushed to this set-top box. */
    public List<String> pushedCarePersons(String stbId) {
        synchronized (state) {
            java.util.Set<String> cps = state.playerCps.get(stbId);
            return cps == null ? new ArrayList<>() : new ArrayList<>(cps);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Req req = new Req();
            req.query = ex.getRequestURI().getRawQuery();
            String[] parts = path.split("/");
            // "", "ECSServer", service, method
            if (parts.length < 4 || !"ECSServer".equals(parts[1])) {
                reply(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            req.service = parts[2];
            req.method = URLDecoder.decode(parts[3], "UTF-8");
            readBody(ex, req);
            if (req.query != null) parseForm(req.query, req.form);
            Handler h = routes.get(req.service + "/" + req.method);
            if (h == null && "userwebservice".equals(req.service) && req.method.startsWith("isRegisted")) {
                // GETSYNC appends the user name straight after the method name.
                req.form.put("userName", req.method.substring("isRegisted".length()));
                h = routes.get("userwebservice/isRegisted");
            }
            if (h == null && "thumb".equals(req.service)) {
                h = routes.get("thumb/*");
            }
            Object out = null;
            String refusal = refusals.remove(req.service + "/" + req.method);
            if (refusal != null) {
                out = fail(refusal);
            } else if (h != null) {
                synchronized (state) {
                    out = h.handle(req);
                }
            }
            if (out == null) {
                reply(ex, 404, "text/plain", ("no such method " + req.service + "/" + req.method).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Bin) {
                reply(ex, 200, ((Bin) out).type, ((Bin) out).data);
            } else {
                reply(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Multipart.parse(body, type, req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.form);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static void parseForm(String s, Map<String, String> form) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            form.put(k, v);
        }
    }

    // ------------------------------------------------------------------ replies and helpers

    static String ok(String value) {
        return ret("success", value);
    }

    static String ok(JsonElement value) {
        return ret("success", value.toString());
    }

    static String fail(String value) {
        return ret("fail", value);
    }

    static String ret(String code, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("retValue", value);
        return o.toString();
    }

    /** RetTemplate form used by the ECSService2 ".json" methods: retValue is an object. */
    static String template(String code, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.add("retValue", value);
        return o.toString();
    }

    static JsonObject parseObject(String json) {
        if (json == null || json.trim().isEmpty() || "null".equals(json.trim())) return null;
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JsonArray parseArray(String json) {
        if (json == null || json.trim().isEmpty()) return null;
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The user of a live session, or null. */
    State.User user(String sessionId) {
        State.Session s = sessionId == null ? null : state.sessions.get(sessionId);
        if (s == null) return null;
        s.lastUsed = System.currentTimeMillis();
        return s.user;
    }

    /** Base URL of this server, for the picture links it hands out. */
    String baseUrl() {
        return "http://127.0.0.1:" + port() + "/ECSServer";
    }

    // ------------------------------------------------------------------ the app's own crypto

    /**
     * The app's EcsEncryptor (com.hc.util), called by reflection so this server compiles without
     * the app: md5_16bytes for user names, and LoginActivity.encryptUser's AES for seeded users.
     */
    static String md5(String s) {
        try {
            Method m = Class.forName("com.hc.util.EcsEncryptor").getMethod("md5_16bytes", String.class);
            return (String) m.invoke(null, s);
        } catch (Exception e) {
            throw new IllegalStateException("com.hc.util.EcsEncryptor.md5_16bytes unavailable", e);
        }
    }

    /** {encryptedName, encryptedPasswd} exactly as LoginActivity.encryptUser builds them. */
    static String[] encrypt(String userName, String password) {
        try {
            Class<?> c = Class.forName("com.hc.util.EcsEncryptor");
            Method key = c.getMethod("encryptHashCode", int.class);
            Method aes = c.getMethod("aesEncrypt", String.class, byte[].class);
            byte[] nameKey = (byte[]) key.invoke(null, (userName + password).hashCode());
            byte[] pwdKey = (byte[]) key.invoke(null, (password + userName).hashCode());
            return new String[]{(String) aes.invoke(null, userName, nameKey), (String) aes.invoke(null, password, pwdKey)};
        } catch (Exception e) {
            throw new IllegalStateException("com.hc.util.EcsEncryptor unavailable", e);
        }
    }
}
