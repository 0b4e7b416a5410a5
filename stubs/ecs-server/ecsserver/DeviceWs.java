/*
 * Part of the ECS server stand-in (test source root): the "devicewebservice" methods (ECSService)
 * and the two "devicews" methods (ECSService2) the app calls: devices, gateways, bindings to care
 * persons and gateways, alarm settings, upgrade list, device data, sleep reports and minutes.
 */
package ecsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import static ecsserver.EcsServer.fail;
import static ecsserver.EcsServer.ok;
import static ecsserver.EcsServer.template;

class DeviceWs {

    private static final String SVC = "devicewebservice/";
    private static final String SVC2 = "devicews/";
    /** A mattress whose latest minute is this recent counts as online. */
    private static final long ONLINE_WINDOW = 10 * 60 * 1000L;

    /** Device types that can be attached to a care person (Device.getCpDevList). */
    static final Set<String> CP_TYPES = new HashSet<>(Arrays.asList("CameraGateway", "Mattress",
            "Hamnatodynamometer", "Oximeter", "BloodGlucoseMeter", "NursingBed", "IAQT", "BLEScale", "VoiceGateway"));
    static final Set<String> GATEWAY_TYPES = new HashSet<>(Arrays.asList("CameraGateway", "VoiceGateway"));

    /** Field names of the sleep report classes the app reads (com.yf.smblib.domain.SleepDayBriefReport). */
    private static final List<String> REPORT_FIELDS = Arrays.asList("devId", "evalution", "bedTime", "wakeUpTime",
            "fallAsleepTime", "awakeTime", "deepSleepTime", "lightSleepTime", "offBedFrequency", "bodyMoveFrequency",
            "turnOverFrequency", "lastState", "maxHeartRate", "minHeartRate", "maxBreathRate", "minBreathRate",
            "avgHeartRate", "avgBreathRate", "sleepIntervalList", "lastEventOccTime", "dateString");
    /** The subset com.hc.domain.SleepDayBriefReport has (used inside the latest-data summary). */
    private static final List<String> BRIEF_FIELDS = Arrays.asList("devId", "evalution", "bedTime", "wakeUpTime",
            "fallAsleepTime", "awakeTime", "deepSleepTime", "lightSleepTime", "offBedFrequency", "bodyMoveFrequency",
            "turnOverFrequency", "lastState", "maxHeartRate", "minHeartRate", "sleepIntervalList", "lastEventOccTime",
            "dateString");
    /** Near-BLE value keys (HealthData's data classes) to the funcId labels the screens switch on. */
    private static final Map<String, String> FUNC = new LinkedHashMap<>();

    static {
        FUNC.put("systolic", "收缩压");
        FUNC.put("diastolic", "舒张压");
        FUNC.put("pulse", "脉搏");
        FUNC.put("weight", "体重");
        FUNC.put("water", "水含量");
        FUNC.put("bmi", "体质指数");
        FUNC.put("boneMass", "骨质含量");
        FUNC.put("fat", "脂肪含量");
        FUNC.put("muscle", "肌肉比例");
        FUNC.put("visceralFat", "内脏脂肪量");
        FUNC.put("bmr", "新陈代谢率");
        FUNC.put("electricResistance", "人体电阻值");
        FUNC.put("dumpPower", "体脂秤电量");
    }

    private final EcsServer server;
    private final State st;

    DeviceWs(EcsServer server) {
        this.server = server;
        this.st = server.state;
    }

    void register(Map<String, EcsServer.Handler> routes) {
        routes.put(SVC + "getDevListByType", this::getDevListByType);
        routes.put(SVC + "getAllDevInfoList", this::getAllDevInfoList);
        routes.put(SVC + "getAllGatewayInfoList", this::getAllGatewayInfoList);
        routes.put(SVC + "updateDevice", this::updateDevice);
        routes.put(SVC + "updateDeviceAttachState", this::updateDeviceAttachState);
        routes.put(SVC + "getGatewayAttachedDevList", this::getGatewayAttachedDevList);
        routes.put(SVC + "getGatewayBindDevByType", this::getGatewayBindDevByType);
        routes.put(SVC + "bindDevToGateway", this::bindDevToGateway);
        routes.put(SVC + "getManufactDev", this::getManufactDev);
        routes.put(SVC + "getVoiceGatawayP2PKey", this::getVoiceGatewayKey);
        routes.put(SVC + "getDevLatestData", this::getDevLatestData);
        routes.put(SVC + "getCpDevHistoryData", this::getCpDevHistoryData);
        routes.put(SVC + "putNearBleCpHealthData", this::putNearBleCpHealthData);
        routes.put(SVC + "getDevAlarmSetting", this::getDevAlarmSetting);
        routes.put(SVC + "updateDevAlarmSetting", this::updateDevAlarmSetting);
        routes.put(SVC + "getSleepBriefReport", this::getSleepBriefReport);
        routes.put(SVC + "getSmbDevConnectStatus", this::getSmbDevConnectStatus);
        routes.put(SVC + "getNewSmbPerMinuteRecord", this::getNewSmbPerMinuteRecord);
        routes.put(SVC + "getStatisticsReportByDevId", this::getStatisticsReport);
        routes.put(SVC + "getDevUpgradeInfoList", this::getDevUpgradeInfoList);
        routes.put(SVC2 + "getLatestSmbPerMinuteRecord.json", this::getLatestMinute);
        routes.put(SVC2 + "getManufactDev", this::getManufactDev2);
    }

    // ------------------------------------------------------------------ shared model operations

    static State.Device addDevice(State st, State.User u, String type, String devId, JsonObject attrs, byte[] mac, String gateway) {
        State.Device d = new State.Device();
        d.devId = devId;
        d.type = type;
        d.attrs = attrs == null ? new JsonObject() : attrs;
        d.name = State.str(d.attrs, "name");
        State.Manufactured m = st.manufactured(devId);
        if (d.name == null && m != null) d.name = m.name;
        if (d.name == null) d.name = devId;
        d.mac = mac != null ? mac : m != null ? m.mac : null;
        d.gateway = gateway;
        d.owners.add(u);
        st.devices.put(devId, d);
        return d;
    }

    static void attach(State.CarePerson cp, State.Device d) {
        cp.devices.put(d.devId, d.type);
        d.cpIds.add(cp.cid);
    }

    static void detach(State.CarePerson cp, State.Device d) {
        cp.devices.remove(d.devId);
        d.cpIds.remove(cp.cid);
    }

    boolean online(String devId) {
        State.Manufactured m = st.manufactured(devId);
        if (m != null && m.online) return true;
        JsonObject last = latestMinute(devId);
        return last != null && System.currentTimeMillis() - State.number(last, "occurTime", 0) <= ONLINE_WINDOW;
    }

    /** The device in the Gson form of its com.hc.domain.Device class. */
    JsonObject deviceJson(State.Device d, State.User u) {
        JsonObject o = d.attrs.deepCopy();
        o.addProperty("uid", u.uid);
        o.addProperty("devId", d.devId);
        o.addProperty("name", d.name);
        boolean on = online(d.devId);
        o.addProperty("status", on ? 1 : 0);
        if (d.mac != null) o.add("mac", State.macJson(d.mac));
        else o.remove("mac");
        if (d.gateway != null) {
            String sent = State.str(d.attrs, "gateway");
            o.addProperty("gateway", sent != null && d.gateway.equals(gatewayId(sent)) ? sent : gatewayJson(d.gateway));
        }
        JsonArray cps = new JsonArray();
        for (String cid : d.cpIds) {
            State.CarePerson cp = st.carePersons.get(cid);
            if (cp == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("cid", cp.cid);
            c.addProperty("cpName", cp.name);
            cps.add(c);
        }
        o.addProperty("cpId", cps.toString());
        State.Manufactured m = st.manufactured(d.devId);
        if ("STB".equals(d.type)) {
            o.addProperty("connStatus", m != null && m.connStatus != null ? m.connStatus : on ? "在线" : "离线");
        }
        return o;
    }

    /**
     * The gateway as the app keeps it in a device's "gateway" field: the text the app sent for
     * it, else the gateway's DeviceInfo as JSON text.
     */
    private String gatewayJson(String gatewayId) {
        State.Device g = st.devices.get(gatewayId);
        if (g != null) return deviceInfo(server, g).toString();
        JsonObject o = new JsonObject();
        o.addProperty("devId", gatewayId);
        return o.toString();
    }

    /** The gateway id of a "gateway" field: the devId of the DeviceInfo JSON text, or the text itself. */
    private static String gatewayId(String gateway) {
        JsonObject o = EcsServer.parseObject(gateway);
        return o != null && State.str(o, "devId") != null ? State.str(o, "devId") : gateway;
    }

    /** The device in the Gson form of com.hc.domain.DeviceInfo. */
    static JsonObject deviceInfo(EcsServer server, State.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", d.devId);
        o.addProperty("name", d.name);
        o.addProperty("type", d.type);
        if (d.mac != null) o.add("mac", State.macJson(d.mac));
        int hasHB = 0;
        if ("Mattress".equals(d.type) || "STB".equals(d.type)) {
            hasHB = new DeviceWs(server).online(d.devId) ? 1 : 0;
        }
        o.addProperty("hasHB", hasHB);
        return o;
    }

    private State.Device owned(State.User u, String devId) {
        State.Device d = devId == null ? null : st.devices.get(devId);
        return d != null && d.owners.contains(u) ? d : null;
    }

    private State.CarePerson ownedCp(State.User u, String cid) {
        State.CarePerson cp = cid == null ? null : st.carePersons.get(cid);
        return cp != null && cp.owner == u ? cp : null;
    }

    // ------------------------------------------------------------------ device lists

    private Object getDevListByType(EcsServer.Req r) {
        JsonObject q = r.json("getListByType");
        if (q == null) return fail("bad param");
        State.User u = server.user(State.str(q, "sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String type = State.str(q, "type");
        JsonArray list = new JsonArray();
        for (State.Device d : st.devices.values()) {
            if (d.owners.contains(u) && d.type.equals(type)) list.add(deviceJson(d, u));
        }
        return ok(list);
    }

    private Object getAllDevInfoList(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonArray list = new JsonArray();
        for (State.Device d : st.devices.values()) {
            if (d.owners.contains(u)) list.add(deviceInfo(server, d));
        }
        return ok(list);
    }

    private Object getAllGatewayInfoList(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonArray list = new JsonArray();
        for (State.Device d : st.devices.values()) {
            if (d.owners.contains(u) && GATEWAY_TYPES.contains(d.type)) list.add(deviceInfo(server, d));
        }
        return ok(list);
    }

    /**
     * devJson = UserDevOper {type, devId, device, operator add|delete|modify, gatewayType, gatewayId}.
     * add: a device sent by MAC only takes the id of the factory record with that MAC; an id
     * already added answers existed_device, or device_attched_gateway when it is bound to a
     * gateway other than the one given; a factory record of another type, or none for a MAC,
     * answers unknown_device.
     */
    private Object updateDevice(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject op = r.json("devJson");
        if (op == null) return fail("bad param");
        String type = State.str(op, "type");
        String devId = State.str(op, "devId");
        JsonObject dev = EcsServer.parseObject(State.str(op, "device"));
        String gatewayId = State.str(op, "gatewayId");
        String operator = State.str(op, "operator");
        if ("add".equals(operator)) {
            if ((devId == null || devId.trim().isEmpty()) && dev != null) devId = manufacturedIdByMac(State.mac(dev.get("mac")));
            if (devId == null || devId.trim().isEmpty() || type == null) return fail("unknown_device");
            State.Manufactured m = st.manufactured(devId);
            if (m != null && m.type != null && !m.type.equals(type)) return fail("unknown_device");
            State.Device known = st.devices.get(devId);
            if (known != null && known.gateway != null && gatewayId != null && !known.gateway.equals(gatewayId)) {
                return fail("device_attched_gateway");
            }
            if (known != null) return fail("existed_device");
            JsonObject attrs = dev == null ? new JsonObject() : dev;
            for (String k : new String[]{"uid", "cpId", "status", "attachDevId"}) attrs.remove(k);
            State.Device d = addDevice(st, u, type, devId, attrs, State.mac(attrs.get("mac")), gatewayId);
            return ok(deviceJson(d, u));
        }
        State.Device d = owned(u, devId);
        if (d == null) return fail(Device_NOT_EXISTED);
        if ("delete".equals(operator)) {
            d.owners.remove(u);
            for (State.CarePerson cp : st.carePersons.values()) {
                if (cp.owner == u && cp.devices.containsKey(devId)) detach(cp, d);
            }
            if (d.owners.isEmpty()) st.devices.remove(devId);
            return ok("");
        }
        if ("modify".equals(operator)) {
            if (dev != null) {
                for (Map.Entry<String, JsonElement> e : dev.entrySet()) {
                    String k = e.getKey();
                    if (k.equals("uid") || k.equals("devId") || k.equals("cpId") || k.equals("status")) continue;
                    d.attrs.add(k, e.getValue());
                }
                if (State.str(dev, "name") != null) d.name = State.str(dev, "name");
                if (dev.has("mac") && State.mac(dev.get("mac")) != null) d.mac = State.mac(dev.get("mac"));
                if (State.str(dev, "gateway") != null) d.gateway = gatewayId(State.str(dev, "gateway"));
            }
            if (gatewayId != null) d.gateway = gatewayId;
            return ok(deviceJson(d, u));
        }
        return fail("bad param");
    }

    private static final String Device_NOT_EXISTED = "not_existed";

    /** A device added by its MAC only (no id) is known by the factory record with that MAC. */
    private String manufacturedIdByMac(byte[] mac) {
        if (mac == null) return null;
        for (State.Manufactured m : st.manufactured.values()) {
            if (Arrays.equals(mac, m.mac)) return m.devId;
        }
        return null;
    }

    /** setDeviceToConcernPerson {sessionId, cpId, cpName, devIdTypeMapJson, operator attach|deattach}. */
    private Object updateDeviceAttachState(EcsServer.Req r) {
        JsonObject q = r.json("setDeviceToConcernPerson");
        if (q == null) return fail("bad param");
        State.User u = server.user(State.str(q, "sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.CarePerson cp = ownedCp(u, State.str(q, "cpId"));
        if (cp == null) return fail("no_such_cp");
        JsonArray maps = EcsServer.parseArray(State.str(q, "devIdTypeMapJson"));
        if (maps == null || maps.size() == 0) return fail("bad param");
        List<State.Device> devs = new ArrayList<>();
        for (JsonElement e : maps) {
            State.Device d = owned(u, State.str(e.getAsJsonObject(), "devId"));
            if (d == null) return fail(Device_NOT_EXISTED);
            devs.add(d);
        }
        String operator = State.str(q, "operator");
        for (State.Device d : devs) {
            if ("attach".equals(operator)) attach(cp, d);
            else if ("deattach".equals(operator)) detach(cp, d);
            else return fail("bad param");
        }
        return ok(cp.cid);
    }

    // ------------------------------------------------------------------ gateways

    private Object getGatewayAttachedDevList(EcsServer.Req r) {
        JsonObject q = r.json("getGatewayAttachedDevList");
        if (q == null) return fail("bad param");
        State.User u = server.user(State.str(q, "sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String gw = State.str(q, "gatewayId");
        String type = State.str(q, "devType");
        JsonArray list = new JsonArray();
        for (State.Device d : st.devices.values()) {
            if (d.owners.contains(u) && gw != null && gw.equals(d.gateway) && (type == null || type.equals(d.type))) {
                list.add(deviceJson(d, u));
            }
        }
        return ok(list);
    }

    private JsonObject ipcDevBind(State.Device gateway, String gatewayId, State.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("ipcId", gatewayId);
        if (gateway != null && gateway.mac != null) o.add("ipcMac", State.macJson(gateway.mac));
        o.addProperty("ipcType", gateway != null ? gateway.type : "CameraGateway");
        o.addProperty("devId", d.devId);
        o.addProperty("devType", d.type);
        if (d.mac != null) o.add("devMac", State.macJson(d.mac));
        return o;
    }

    /** The device of this type bound to the gateway (latest added), as IPCDevBind. */
    private Object getGatewayBindDevByType(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String ipcId = r.get("ipcId");
        State.Device found = null;
        for (State.Device d : st.devices.values()) {
            if (d.owners.contains(u) && ipcId != null && ipcId.equals(d.gateway) && d.type.equals(r.get("devType"))) found = d;
        }
        if (found == null) return fail("no_bind_device");
        return ok(ipcDevBind(st.devices.get(ipcId), ipcId, found));
    }

    /** bindDevToGatewayJson = BindDevToGateway {ipcId, ipcMac, devType, devMac}. */
    private Object bindDevToGateway(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject q = r.json("bindDevToGatewayJson");
        if (q == null) return fail("bad param");
        String ipcId = State.str(q, "ipcId");
        byte[] devMac = State.mac(q.get("devMac"));
        State.Device gateway = owned(u, ipcId);
        if (gateway == null) return fail(Device_NOT_EXISTED);
        if (gateway.mac == null) gateway.mac = State.mac(q.get("ipcMac"));
        for (State.Device d : st.devices.values()) {
            if (d.owners.contains(u) && d.type.equals(State.str(q, "devType")) && devMac != null && Arrays.equals(devMac, d.mac)) {
                d.gateway = ipcId;
                return ok(ipcDevBind(gateway, ipcId, d));
            }
        }
        return fail(Device_NOT_EXISTED);
    }

    private JsonObject manufactMap(String devId) {
        State.Manufactured m = st.manufactured(devId);
        State.Device d = st.devices.get(devId);
        if (m == null && d == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("type", m != null && m.type != null ? m.type : d.type);
        byte[] mac = d != null && d.mac != null ? d.mac : m != null ? m.mac : null;
        if (mac != null) o.add("macAddr", State.macJson(mac));
        return o;
    }

    /** getDev {sessionId, devId}: ManufactDevMap {type, macAddr}. */
    private Object getManufactDev(EcsServer.Req r) {
        JsonObject q = r.json("getDev");
        if (q == null) return fail("bad param");
        if (server.user(State.str(q, "sessionId")) == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject map = manufactMap(State.str(q, "devId"));
        return map == null ? fail("unknown_device") : ok(map);
    }

    private Object getManufactDev2(EcsServer.Req r) {
        if (server.user(r.get("sessionId")) == null) return template("fail", new JsonPrimitive(EcsServer.SESSION_INVALID));
        JsonObject map = manufactMap(r.get("devId"));
        return map == null ? template("fail", new JsonPrimitive("unknown_device")) : template("success", map);
    }

    /**
     * Keyed devId/devPwd: a voice gateway's id and password; the app puts its session id and the
     * gateway id in those two fields, which is served too.
     */
    private Object getVoiceGatewayKey(EcsServer.Req r) {
        String devId = r.get("devId");
        String pwd = r.get("devPwd");
        State.Manufactured m = st.manufactured(devId);
        if (m != null && m.key != null && (m.password == null || m.password.equals(pwd))) return ok(m.key);
        State.User u = server.user(devId);
        if (u != null) {
            State.Device d = owned(u, pwd);
            State.Manufactured gm = st.manufactured(pwd);
            if (d != null && gm != null && gm.key != null) return ok(gm.key);
        }
        return fail("unknown_device");
    }

    // ------------------------------------------------------------------ device data

    private JsonObject latestReport(String devId, long start, long end) {
        JsonObject best = null;
        for (JsonObject rep : st.sleepReports) {
            if (!devId.equals(State.str(rep, "devId"))) continue;
            long t = reportTime(rep);
            if (t >= start && t <= end && (best == null || t >= reportTime(best))) best = rep;
        }
        return best;
    }

    private static long reportTime(JsonObject rep) {
        long t = State.number(rep, "wakeUpTime", 0);
        if (t == 0) t = State.number(rep, "lastEventOccTime", 0);
        if (t == 0) t = State.number(rep, "bedTime", 0);
        return t;
    }

    private static String reportDay(JsonObject rep) {
        String day = State.str(rep, "dateString");
        if (day != null && !day.isEmpty()) return day;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(reportTime(rep)));
    }

    private static JsonObject pick(JsonObject src, List<String> fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (src.has(f)) o.add(f, src.get(f));
        }
        return o;
    }

    private static JsonObject latestData(String devId, String devType, JsonArray values, long time, boolean near) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", devId);
        o.addProperty("devType", devType);
        o.addProperty("value", values.toString());
        o.addProperty("recordTime", time);
        o.addProperty("isNearBleData", near);
        return o;
    }

    private static JsonObject func(String funcId, String value, String evaluation) {
        JsonObject o = new JsonObject();
        o.addProperty("funcId", funcId);
        o.addProperty("value", value);
        o.addProperty("evaluation", evaluation);
        return o;
    }

    /** Mattress summary: a few rows, the last one carrying the sleep report JSON in evaluation. */
    private static JsonArray mattressValues(JsonObject rep) {
        JsonArray a = new JsonArray();
        a.add(func("睡眠质量", "", State.str(rep, "evalution")));
        a.add(func("深睡时长", "", String.valueOf(State.number(rep, "deepSleepTime", 0))));
        a.add(func("浅睡时长", "", String.valueOf(State.number(rep, "lightSleepTime", 0))));
        a.add(func("离床次数", "", String.valueOf(State.number(rep, "offBedFrequency", 0))));
        a.add(func("翻身次数", "", String.valueOf(State.number(rep, "turnOverFrequency", 0))));
        a.add(func("睡眠简报", "", pick(rep, BRIEF_FIELDS).toString()));
        return a;
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Latest data of each device attached to the care person, and its latest near-BLE data, in the window. */
    private Object getDevLatestData(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.CarePerson cp = ownedCp(u, r.get("cpId"));
        if (cp == null) return fail("no_such_cp");
        long start = parseLong(String.valueOf(r.get("startTime")), 0);
        long end = parseLong(String.valueOf(r.get("endTime")), Long.MAX_VALUE);
        JsonArray list = new JsonArray();
        boolean anyNear = false;
        for (Map.Entry<String, String> e : cp.devices.entrySet()) {
            String devId = e.getKey();
            String type = e.getValue();
            if ("Mattress".equals(type)) {
                JsonObject rep = latestReport(devId, start, end);
                if (rep != null) list.add(latestData(devId, type, mattressValues(rep), reportTime(rep), false));
            } else {
                State.Reading best = null;
                for (State.Reading rd : st.readings) {
                    if (!rd.near && devId.equals(rd.devId) && rd.recordTime >= start && rd.recordTime <= end
                            && (best == null || rd.recordTime >= best.recordTime)) best = rd;
                }
                if (best != null) list.add(latestData(devId, type, best.values, best.recordTime, false));
            }
        }
        Map<String, State.Reading> nearByType = new LinkedHashMap<>();
        for (State.Reading rd : st.readings) {
            if (rd.near && cp.cid.equals(rd.cpId)) {
                anyNear = true;
                State.Reading best = nearByType.get(rd.devType);
                if (rd.recordTime >= start && rd.recordTime <= end && (best == null || rd.recordTime >= best.recordTime)) {
                    nearByType.put(rd.devType, rd);
                }
            }
        }
        for (State.Reading rd : nearByType.values()) {
            list.add(latestData(rd.devId, rd.devType, rd.values, rd.recordTime, true));
        }
        if (cp.devices.isEmpty() && !anyNear) return fail("no_device_attached");
        return list.size() == 0 ? ok("") : ok(list);
    }

    /** getCpDevHistoryDataReq {cpId, devId, devType}: the device's readings and the person's near-BLE ones, newest first. */
    private Object getCpDevHistoryData(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject q = r.json("getCpDevHistoryDataReq");
        if (q == null) return fail("bad param");
        String cpId = State.str(q, "cpId");
        String devId = State.str(q, "devId");
        String devType = State.str(q, "devType");
        if (cpId != null && ownedCp(u, cpId) == null) return fail("no_such_cp");
        if (cpId == null && owned(u, devId) == null) return fail(Device_NOT_EXISTED);
        List<State.Reading> found = new ArrayList<>();
        for (State.Reading rd : st.readings) {
            boolean mine = rd.near ? cpId != null && cpId.equals(rd.cpId) && (devType == null || devType.equals(rd.devType))
                    : devId != null && devId.equals(rd.devId);
            if (mine) found.add(rd);
        }
        found.sort(Comparator.comparingLong((State.Reading x) -> x.recordTime).reversed());
        JsonArray list = new JsonArray();
        for (State.Reading rd : found) list.add(latestData(rd.devId, rd.devType, rd.values, rd.recordTime, rd.near));
        return ok(list);
    }

    /** dataJson = NearBleCpHealthData {cpId, cpName, devType, mac, value, recordTime}. */
    private Object putNearBleCpHealthData(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject q = r.json("dataJson");
        if (q == null) return fail("bad param");
        State.CarePerson cp = ownedCp(u, State.str(q, "cpId"));
        if (cp == null) return fail("no_such_cp");
        JsonObject value = EcsServer.parseObject(State.str(q, "value"));
        if (value == null) return fail("bad param");
        JsonArray values = new JsonArray();
        for (Map.Entry<String, String> f : FUNC.entrySet()) {
            String v = State.str(value, f.getKey());
            if (v == null) continue;
            if ("weight".equals(f.getKey())) values.add(func(f.getValue(), v, String.valueOf(State.str(value, "weightEvaluate"))));
            else if ("dumpPower".equals(f.getKey())) values.add(func(f.getValue(), v, v));
            else values.add(func(f.getValue(), v, ""));
        }
        State.Reading rd = new State.Reading();
        rd.cpId = cp.cid;
        rd.near = true;
        rd.devType = State.str(q, "devType");
        byte[] mac = State.mac(q.get("mac"));
        rd.devId = mac != null ? State.hex(mac) : rd.devType;
        rd.recordTime = State.number(q, "recordTime", System.currentTimeMillis());
        rd.values = values;
        st.readings.add(rd);
        return ok("");
    }

    // ------------------------------------------------------------------ alarm settings

    private static JsonObject defaultAlarm(String devId) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", devId);
        for (String k : new String[]{"onLine", "offLine", "goToBed", "offBed", "turnOver", "offBedUnback"}) {
            o.addProperty(k, true);
        }
        o.addProperty("offBedAlarmTime", 30);
        o.add("alarmTimeQuantum", State.macJson(new byte[]{0, 0, 0, 0}));
        return o;
    }

    private Object getDevAlarmSetting(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.Device d = owned(u, r.get("devId"));
        if (d == null) return fail(Device_NOT_EXISTED);
        return ok(d.alarm != null ? d.alarm : defaultAlarm(d.devId));
    }

    /** updateDevAlarmSettingJson = UpdateDevAlarmSetting {devType, devId, alarmKey, alarmValue}. */
    private Object updateDevAlarmSetting(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject q = r.json("updateDevAlarmSettingJson");
        if (q == null) return fail("bad param");
        State.Device d = owned(u, State.str(q, "devId"));
        if (d == null) return fail(Device_NOT_EXISTED);
        JsonObject alarm = d.alarm != null ? d.alarm.deepCopy() : defaultAlarm(d.devId);
        String key = State.str(q, "alarmKey");
        String value = State.str(q, "alarmValue");
        if (key == null || value == null) return fail("bad param");
        try {
            switch (key) {
                case "onLine":
                case "offLine":
                case "goToBed":
                case "offBed":
                case "turnOver":
                case "offBedUnback":
                    if (!"0".equals(value) && !"1".equals(value)) return fail("bad param");
                    alarm.addProperty(key, "1".equals(value));
                    break;
                case "offBedAlarmTime":
                    alarm.addProperty(key, Integer.parseInt(value));
                    break;
                case "alarmTimeQuantum":
                    String[] p = value.split(":");
                    if (p.length != 4) return fail("bad param");
                    byte[] q4 = new byte[4];
                    for (int i = 0; i < 4; i++) q4[i] = Byte.parseByte(p[i]);
                    alarm.add(key, State.macJson(q4));
                    break;
                default:
                    return fail("bad param");
            }
        } catch (NumberFormatException e) {
            return fail("bad param");
        }
        d.alarm = alarm;
        return ok("");
    }

    // ------------------------------------------------------------------ sleep data

    /** getSleepBriefReportJson = GetSleepBriefReport {devId, startTime, endTime}. */
    private Object getSleepBriefReport(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject q = r.json("getSleepBriefReportJson");
        if (q == null) return fail("bad param");
        String devId = State.str(q, "devId");
        if (owned(u, devId) == null) return fail(Device_NOT_EXISTED);
        JsonObject rep = latestReport(devId, State.number(q, "startTime", 0), State.number(q, "endTime", Long.MAX_VALUE));
        return rep == null ? fail("no_report") : ok(pick(rep, REPORT_FIELDS));
    }

    /** Daily reports whose day (yyyy-MM-dd) lies in [startTime, endTime]. */
    private Object getStatisticsReport(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String devId = r.get("devId");
        if (owned(u, devId) == null) return fail(Device_NOT_EXISTED);
        String from = r.get("startTime");
        String to = r.get("endTime");
        if (from == null || to == null) return fail("bad param");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rep : st.sleepReports) {
            String day = reportDay(rep);
            if (devId.equals(State.str(rep, "devId")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) found.add(rep);
        }
        if (found.isEmpty()) return fail("no_report");
        found.sort(Comparator.comparing(DeviceWs::reportDay));
        JsonArray list = new JsonArray();
        for (JsonObject rep : found) {
            JsonObject o = pick(rep, REPORT_FIELDS);
            if (!o.has("dateString")) o.addProperty("dateString", reportDay(rep));
            list.add(o);
        }
        return ok(list);
    }

    private Object getSmbDevConnectStatus(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String devId = r.get("devId");
        if (owned(u, devId) == null && st.manufactured(devId) == null) return fail("unknown_device");
        return ok(online(devId) ? "1" : "0");
    }

    /** One minute record in the form the app's SMBPerMinuteRecord reads (bean names inBed/offBed). */
    private static JsonObject minuteJson(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", State.str(m, "devId"));
        o.addProperty("occurTime", State.number(m, "occurTime", 0));
        o.addProperty("heartRateCount", State.integer(m, "heartRateCount", 0));
        o.addProperty("breathRateCount", State.integer(m, "breathRateCount", 0));
        o.addProperty("turnOverCount", State.integer(m, "turnOverCount", 0));
        o.addProperty("bodyMoveCount", State.integer(m, "bodyMoveCount", 0));
        o.addProperty("inBed", State.bool(m, m.has("isInBed") ? "isInBed" : "inBed", false));
        o.addProperty("offBed", State.bool(m, m.has("isOffBed") ? "isOffBed" : "offBed", false));
        return o;
    }

    private JsonObject latestMinute(String devId) {
        JsonObject best = null;
        long now = System.currentTimeMillis();
        for (JsonObject m : st.minutes) {
            long t = State.number(m, "occurTime", 0);
            if (devId != null && devId.equals(State.str(m, "devId")) && t <= now
                    && (best == null || t >= State.number(best, "occurTime", 0))) best = m;
        }
        return best;
    }

    /** The minutes of [startTime, endTime] as gzipped reply JSON (the app un-gzips the body itself). */
    private Object getNewSmbPerMinuteRecord(EcsServer.Req r) throws Exception {
        String reply;
        State.User u = server.user(r.get("sessionId"));
        String devId = r.get("devId");
        if (u == null) {
            reply = fail(EcsServer.SESSION_INVALID);
        } else if (owned(u, devId) == null) {
            reply = fail(Device_NOT_EXISTED);
        } else {
            long start = parseLong(String.valueOf(r.get("startTime")), 0);
            long end = parseLong(String.valueOf(r.get("endTime")), Long.MAX_VALUE);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : st.minutes) {
                long t = State.number(m, "occurTime", 0);
                if (devId.equals(State.str(m, "devId")) && t >= start && t <= end) found.add(m);
            }
            found.sort(Comparator.comparingLong(m -> State.number(m, "occurTime", 0)));
            JsonArray list = new JsonArray();
            for (JsonObject m : found) list.add(minuteJson(m));
            reply = found.isEmpty() ? fail("no_data") : ok(list);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(reply.getBytes(StandardCharsets.UTF_8));
        }
        return new EcsServer.Bin(bos.toByteArray(), "application/octet-stream");
    }

    /** devicews/getLatestSmbPerMinuteRecord.json: RetTemplate with the record object, or fail. */
    private Object getLatestMinute(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return template("fail", new JsonPrimitive(EcsServer.SESSION_INVALID));
        String devId = r.get("devId");
        if (owned(u, devId) == null) return template("fail", new JsonPrimitive(Device_NOT_EXISTED));
        JsonObject m = latestMinute(devId);
        return m == null ? template("fail", new JsonPrimitive("no_data")) : template("success", minuteJson(m));
    }

    // ------------------------------------------------------------------ firmware

    private Object getDevUpgradeInfoList(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonArray list = new JsonArray();
        for (State.Device d : st.devices.values()) {
            State.Manufactured m = st.manufactured(d.devId);
            if (!d.owners.contains(u) || m == null || m.firmwareCurrent == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("devId", d.devId);
            o.addProperty("type", d.type);
            o.addProperty("name", d.name);
            String latest = m.firmwareLatest != null ? m.firmwareLatest : m.firmwareCurrent;
            String status = !online(d.devId) ? "2" : latest.equals(m.firmwareCurrent) ? "0" : "1";
            o.addProperty("upgradeStatus", status);
            o.addProperty("currSoftVers", m.firmwareCurrent);
            o.addProperty("latestSoftVers", latest);
            list.add(o);
        }
        return ok(list);
    }

    /** A device asked (UDP) to upgrade: when it is online and behind, it now runs the latest version. */
    static void upgrade(EcsServer server, String devId) {
        State st = server.state;
        st.upgradeRequests.add(devId);
        State.Manufactured m = st.manufactured(devId);
        if (m == null || m.firmwareCurrent == null || m.firmwareLatest == null
                || m.firmwareLatest.equals(m.firmwareCurrent) || !new DeviceWs(server).online(devId)) {
            return;
        }
        m.firmwareCurrent = m.firmwareLatest;
        State.PushMsg msg = new State.PushMsg();
        msg.id = st.nextId("msg");
        msg.devId = devId;
        msg.devType = m.type;
        msg.content = devId + " " + m.firmwareLatest;
        msg.time = System.currentTimeMillis();
        msg.priority = 3;
        st.pushMessages.add(msg);
    }
}
