/*
 * Part of the ECS server stand-in (test source root): the "cpwebservice" (care persons),
 * "playerwebservice" (set-top boxes) and "syswebservice" (API support, APK version) methods the
 * app calls, plus the APK download and the uploaded-picture links.
 */
package ecsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static ecsserver.EcsServer.fail;
import static ecsserver.EcsServer.ok;

class CpPlayerSysWs {

    private final EcsServer server;
    private final State st;

    CpPlayerSysWs(EcsServer server) {
        this.server = server;
        this.st = server.state;
    }

    void register(Map<String, EcsServer.Handler> routes) {
        routes.put("cpwebservice/updateConcernPerson", this::updateConcernPerson);
        routes.put("cpwebservice/updateConcernPersonParam", this::updateConcernPersonParam);
        routes.put("cpwebservice/getCpAttachedDev", this::getCpAttachedDev);
        routes.put("cpwebservice/uploadThumb", this::uploadCpThumb);
        routes.put("playerwebservice/getPlayerIotcKey", this::getPlayerIotcKey);
        routes.put("playerwebservice/putPlayerCp", this::putPlayerCp);
        routes.put("playerwebservice/putPlayerCamera", this::putPlayerCamera);
        routes.put("playerwebservice/getSTBListByCpId", this::getSTBListByCpId);
        routes.put("playerwebservice/getSTBListByCameraId", this::getSTBListByCameraId);
        routes.put("syswebservice/isSupportedAPI", this::isSupportedAPI);
        routes.put("syswebservice/getApkLatestInfo", this::getApkLatestInfo);
        routes.put("download/HcSleepMgr", this::downloadApk);
        routes.put("thumb/*", this::thumb);
    }

    // ------------------------------------------------------------------ care persons

    static State.CarePerson newCarePerson(State st, State.User owner, String name, int age, int gender, int height, String contact) {
        State.CarePerson cp = new State.CarePerson();
        cp.cid = st.nextId("cp");
        cp.owner = owner;
        cp.name = name;
        cp.age = age;
        cp.gender = gender;
        cp.height = height;
        cp.contact = contact;
        st.carePersons.put(cp.cid, cp);
        return cp;
    }

    /** The Gson/Jackson form of com.hc.domain.ConcernPerson; devId is the DevIdTypeMap list as JSON text. */
    static JsonObject carePersonJson(State.CarePerson cp) {
        JsonObject o = new JsonObject();
        o.addProperty("cid", cp.cid);
        o.addProperty("uid", cp.owner.uid);
        o.addProperty("concernPersonName", cp.name);
        JsonArray devs = new JsonArray();
        for (Map.Entry<String, String> e : cp.devices.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("devId", e.getKey());
            m.addProperty("devType", e.getValue());
            devs.add(m);
        }
        o.addProperty("devId", devs.toString());
        o.addProperty("age", cp.age);
        o.addProperty("gender", cp.gender);
        o.addProperty("height", cp.height);
        o.addProperty("comment", cp.comment);
        o.addProperty("headPortrait", cp.headPortrait);
        o.addProperty("contact", cp.contact);
        return o;
    }

    private State.CarePerson ownedCp(State.User u, String cid) {
        State.CarePerson cp = cid == null ? null : st.carePersons.get(cid);
        return cp != null && cp.owner == u ? cp : null;
    }

    /** setUserConcernPersonJson = SetUserConcernPerson {sessionId, cpId, cpOldName, cpNew*, contact, operation}. */
    private Object updateConcernPerson(EcsServer.Req r) {
        JsonObject q = r.json("setUserConcernPersonJson");
        if (q == null) return fail("bad param");
        State.User u = server.user(State.str(q, "sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String op = State.str(q, "operation");
        String name = State.str(q, "cpNewName");
        if ("add".equals(op)) {
            if (name == null || name.trim().isEmpty()) return fail("bad param");
            State.CarePerson cp = newCarePerson(st, u, name, State.integer(q, "cpNewAge", 0),
                    State.integer(q, "cpNewGender", 0), State.integer(q, "cpNewHeight", 0), State.str(q, "contact"));
            return ok(cp.cid);
        }
        State.CarePerson cp = ownedCp(u, State.str(q, "cpId"));
        if (cp == null) return fail("no_such_cp");
        if ("delete".equals(op)) {
            for (String devId : new ArrayList<>(cp.devices.keySet())) {
                State.Device d = st.devices.get(devId);
                if (d != null) DeviceWs.detach(cp, d);
            }
            for (java.util.Set<String> cps : st.playerCps.values()) cps.remove(cp.cid);
            st.carePersons.remove(cp.cid);
            return ok(cp.cid);
        }
        if ("modify".equals(op)) {
            if (name != null && !name.trim().isEmpty()) cp.name = name;
            cp.age = State.integer(q, "cpNewAge", cp.age);
            cp.gender = State.integer(q, "cpNewGender", cp.gender);
            cp.height = State.integer(q, "cpNewHeight", cp.height);
            if (q.has("contact") && !q.get("contact").isJsonNull()) cp.contact = State.str(q, "contact");
            return ok(cp.cid);
        }
        return fail("bad param");
    }

    private Object updateConcernPersonParam(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.CarePerson cp = ownedCp(u, r.get("cpId"));
        if (cp == null) return fail("no_such_cp");
        String name = r.get("paramName");
        String value = r.get("param");
        try {
            switch (String.valueOf(name)) {
                case "contact": cp.contact = value; break;
                case "comment": cp.comment = value; break;
                case "concernPersonName": cp.name = value; break;
                case "age": cp.age = Integer.parseInt(value); break;
                case "gender": cp.gender = Integer.parseInt(value); break;
                case "height": cp.height = Integer.parseInt(value); break;
                default: return fail("bad param");
            }
        } catch (NumberFormatException e) {
            return fail("bad param");
        }
        return ok(cp.cid);
    }

    /** getCpAttachedDev {sessionId, cpId}: the attached devices as DeviceInfo. */
    private Object getCpAttachedDev(EcsServer.Req r) {
        JsonObject q = r.json("getCpAttachedDev");
        if (q == null) return fail("bad param");
        State.User u = server.user(State.str(q, "sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.CarePerson cp = ownedCp(u, State.str(q, "cpId"));
        if (cp == null) return fail("no_such_cp");
        JsonArray list = new JsonArray();
        for (String devId : cp.devices.keySet()) {
            State.Device d = st.devices.get(devId);
            if (d != null) list.add(DeviceWs.deviceInfo(server, d));
        }
        return ok(list);
    }

    /** Keeps the uploaded "fileUpload" and returns the link it is served under, or null. */
    static String storeUpload(EcsServer server, EcsServer.Req r) {
        byte[] data = r.files.get("fileUpload");
        if (data == null || data.length == 0) return null;
        State.Upload up = new State.Upload();
        up.data = data;
        up.contentType = r.fileTypes.get("fileUpload");
        String id = server.state.nextId("img");
        server.state.uploads.put(id, up);
        return server.baseUrl() + "/thumb/" + id;
    }

    private Object uploadCpThumb(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.CarePerson cp = ownedCp(u, r.get("cpId"));
        if (cp == null) return fail("no_such_cp");
        String url = storeUpload(server, r);
        if (url == null) return fail("no_file");
        cp.headPortrait = url;
        return ok(carePersonJson(cp));
    }

    private Object thumb(EcsServer.Req r) {
        State.Upload up = st.uploads.get(r.method);
        return up == null ? null : new EcsServer.Bin(up.data, up.contentType);
    }

    // ------------------------------------------------------------------ set-top boxes

    /** The STB's IOTC key; "P2PKey is used" while another client holds it. */
    private Object getPlayerIotcKey(EcsServer.Req r) {
        State.Manufactured m = st.manufactured(r.get("playerId"));
        if (m == null || m.key == null) return fail("unknown_device");
        if (m.password != null && !m.password.equals(r.get("password"))) return fail("wrong_password");
        if (m.keyInUse) return fail("P2PKey is used");
        return ok(m.key);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    /** playerCpOperJson = [PlayerCpOper {playerId, cpId, operation put|delete}]. */
    private Object putPlayerCp(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        List<JsonObject> ops = objects(EcsServer.parseArray(r.get("playerCpOperJson")));
        if (ops.isEmpty()) return fail("bad param");
        for (JsonObject op : ops) {
            State.Device stb = st.devices.get(State.str(op, "playerId"));
            if (stb == null || !stb.owners.contains(u) || !"STB".equals(stb.type)) return fail("not_existed");
            if (ownedCp(u, State.str(op, "cpId")) == null) return fail("no_such_cp");
        }
        for (JsonObject op : ops) {
            java.util.Set<String> cps = st.playerCps.computeIfAbsent(State.str(op, "playerId"), k -> new LinkedHashSet<>());
            if ("delete".equals(State.str(op, "operation"))) cps.remove(State.str(op, "cpId"));
            else cps.add(State.str(op, "cpId"));
        }
        return ok("");
    }

    /** playerCameraOperJson = [PlayerCameraOper {playerId, cameraId, cameraName, operation}]. */
    private Object putPlayerCamera(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        List<JsonObject> ops = objects(EcsServer.parseArray(r.get("playerCameraOperJson")));
        if (ops.isEmpty()) return fail("bad param");
        for (JsonObject op : ops) {
            State.Device stb = st.devices.get(State.str(op, "playerId"));
            State.Device cam = st.devices.get(State.str(op, "cameraId"));
            if (stb == null || !stb.owners.contains(u) || cam == null || !cam.owners.contains(u)) return fail("not_existed");
        }
        for (JsonObject op : ops) {
            State.Device cam = st.devices.get(State.str(op, "cameraId"));
            if ("delete".equals(State.str(op, "operation"))) cam.players.remove(State.str(op, "playerId"));
            else cam.players.put(State.str(op, "playerId"), State.str(op, "cameraName") != null ? State.str(op, "cameraName") : cam.name);
        }
        return ok("");
    }

    private Object getSTBListByCpId(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String cpId = r.get("cpId");
        if (ownedCp(u, cpId) == null) return fail("no_such_cp");
        DeviceWs dw = new DeviceWs(server);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, java.util.Set<String>> e : st.playerCps.entrySet()) {
            State.Device stb = st.devices.get(e.getKey());
            if (stb != null && stb.owners.contains(u) && e.getValue().contains(cpId)) list.add(dw.deviceJson(stb, u));
        }
        return ok(list);
    }

    private Object getSTBListByCameraId(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.Device cam = st.devices.get(r.get("cameraId"));
        if (cam == null || !cam.owners.contains(u)) return fail("not_existed");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : cam.players.entrySet()) {
            State.Device stb = st.devices.get(e.getKey());
            if (stb == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("stbId", stb.devId);
            o.addProperty("stbName", stb.name);
            o.addProperty("cameraName", e.getValue());
            list.add(o);
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ sys

    /** Compares dotted versions numerically ("1.4.10" > "1.4.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /** apiSupportCheckJson = ApiSupportCheck {platform, platformVer, clientType, clientVer}; success carries ADUrlInfo. */
    private Object isSupportedAPI(EcsServer.Req r) {
        JsonObject q = r.json("apiSupportCheckJson");
        if (q == null) return fail("bad param");
        if (!"android".equals(State.str(q, "platform"))) return fail("unsupoort_plat");
        if (!"sleepmgr".equals(State.str(q, "clientType"))) return fail("unsupoort_app");
        String minPlat = State.str(st.sys, "minPlatformVer");
        String plat = State.str(q, "platformVer");
        if (minPlat != null && (plat == null || compareVersions(plat, minPlat) < 0)) return fail("unsupoort_plat_ver");
        String minClient = State.str(st.sys, "minClientVer");
        String client = State.str(q, "clientVer");
        if (minClient != null && (client == null || compareVersions(client, minClient) < 0)) return fail("unsupoort_app_ver");
        JsonObject ad = new JsonObject();
        if (State.str(st.sys, "guideUrl") != null) ad.addProperty("guideUrl", State.str(st.sys, "guideUrl"));
        if (State.str(st.sys, "adUrl") != null) ad.addProperty("adUrl", State.str(st.sys, "adUrl"));
        return ok(ad);
    }

    private JsonObject apk() {
        return st.sys.has("apk") && st.sys.get("apk").isJsonObject() ? st.sys.getAsJsonObject("apk") : null;
    }

    /** {"data": ApkInfo fields} of the published APK; fail when none is published under that name. */
    private Object getApkLatestInfo(EcsServer.Req r) {
        JsonObject apk = apk();
        String name = r.get("appName");
        if (apk == null || (State.str(apk, "apkName") != null && !State.str(apk, "apkName").equals(name))) {
            return fail("no_apk");
        }
        JsonObject data = new JsonObject();
        for (String k : new String[]{"versionCode", "versionName", "apkPackage", "minSdkVersion", "apkName", "uses_permission"}) {
            if (apk.has(k)) data.add(k, apk.get(k));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return ok(o);
    }

    private Object downloadApk(EcsServer.Req r) throws Exception {
        JsonObject apk = apk();
        String file = apk == null ? null : State.str(apk, "file");
        if (file == null) return null;
        Path p = Paths.get(file);
        if (!Files.isRegularFile(p)) return null;
        return new EcsServer.Bin(Files.readAllBytes(p), "application/vnd.android.package-archive");
    }
}
