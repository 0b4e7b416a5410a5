/*
 * Part of the ECS server stand-in (test source root): loads a data file (JSON) into the server
 * state. Sections, all optional: sys, smsCode, users, devices, carePersons, minutes, sleepReports,
 * readings, pushMessages, cardio. A time field given as a negative number is an offset in
 * milliseconds from the moment the data is loaded (e.g. -600000 = ten minutes before).
 */
package ecsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

class DataLoader {

    private static final String[] REPORT_TIMES = {"bedTime", "wakeUpTime", "fallAsleepTime", "awakeTime", "lastEventOccTime"};

    static void load(EcsServer server, JsonObject data) {
        if (data == null) throw new IllegalArgumentException("data is not a JSON object");
        State st = server.state;
        if (data.has("sys") && data.get("sys").isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> e : data.getAsJsonObject("sys").entrySet()) {
                st.sys.add(e.getKey(), e.getValue());
            }
        }
        if (State.str(data, "smsCode") != null) st.smsCode = State.str(data, "smsCode");
        for (JsonObject u : objects(data, "users")) {
            State.User user = addUser(server, State.str(u, "phone"), State.str(u, "password"),
                    State.str(u, "userType") != null ? State.str(u, "userType") : "SleepManager");
            if (State.str(u, "nickName") != null) user.nickName = State.str(u, "nickName");
        }
        for (JsonObject d : objects(data, "devices")) {
            State.Manufactured m = new State.Manufactured();
            m.devId = State.str(d, "devId");
            m.type = State.str(d, "type");
            m.mac = State.mac(d.get("mac"));
            m.name = State.str(d, "name");
            m.online = State.bool(d, "online", false);
            m.password = State.str(d, "password");
            m.key = State.str(d, "key");
            m.keyInUse = State.bool(d, "keyInUse", false);
            m.connStatus = State.str(d, "connStatus");
            if (d.has("firmware") && d.get("firmware").isJsonObject()) {
                m.firmwareCurrent = State.str(d.getAsJsonObject("firmware"), "current");
                m.firmwareLatest = State.str(d.getAsJsonObject("firmware"), "latest");
            }
            m.owner = State.str(d, "owner");
            st.manufactured.put(m.devId, m);
            if (m.owner != null) {
                State.User owner = st.userByPlainName("kshc" + m.owner);
                if (owner == null) throw new IllegalArgumentException("device owner not a user: " + m.owner);
                JsonObject attrs = new JsonObject();
                if (m.password != null) attrs.addProperty("password", m.password);
                DeviceWs.addDevice(st, owner, m.type, m.devId, attrs, m.mac, null);
            }
        }
        for (JsonObject c : objects(data, "carePersons")) {
            State.User owner = st.userByPlainName("kshc" + State.str(c, "owner"));
            if (owner == null) throw new IllegalArgumentException("care person owner not a user: " + State.str(c, "owner"));
            State.CarePerson cp = CpPlayerSysWs.newCarePerson(st, owner, State.str(c, "name"),
                    State.integer(c, "age", 0), State.integer(c, "gender", 0), State.integer(c, "height", 0),
                    State.str(c, "contact"));
            if (c.has("cid")) {
                st.carePersons.remove(cp.cid);
                cp.cid = State.str(c, "cid");
                st.carePersons.put(cp.cid, cp);
            }
            if (c.has("devIds")) {
                for (JsonElement id : c.getAsJsonArray("devIds")) {
                    State.Device dev = st.devices.get(id.getAsString());
                    if (dev == null) throw new IllegalArgumentException("care person device not added: " + id);
                    DeviceWs.attach(cp, dev);
                }
            }
        }
        for (JsonObject m : objects(data, "minutes")) {
            JsonObject rec = m.deepCopy();
            rec.addProperty("occurTime", time(server, m, "occurTime"));
            st.minutes.add(rec);
        }
        for (JsonObject r : objects(data, "sleepReports")) {
            JsonObject rep = r.deepCopy();
            for (String k : REPORT_TIMES) {
                if (rep.has(k)) rep.addProperty(k, time(server, rep, k));
            }
            if (rep.has("sleepIntervalList") && rep.get("sleepIntervalList").isJsonArray()) {
                for (JsonElement q : rep.getAsJsonArray("sleepIntervalList")) {
                    JsonObject tq = q.getAsJsonObject();
                    for (String k : new String[]{"inBedTime", "offBedTime", "fallInSleepTime", "wakeUpTime"}) {
                        if (tq.has(k)) tq.addProperty(k, time(server, tq, k));
                    }
                }
            }
            st.sleepReports.add(rep);
        }
        for (JsonObject r : objects(data, "readings")) {
            State.Reading reading = new State.Reading();
            reading.devId = State.str(r, "devId");
            reading.devType = State.str(r, "devType");
            if (reading.devType == null && st.manufactured(reading.devId) != null) {
                reading.devType = st.manufactured(reading.devId).type;
            }
            reading.recordTime = time(server, r, "recordTime");
            reading.values = r.has("values") ? r.getAsJsonArray("values").deepCopy() : new JsonArray();
            if (State.str(r, "cpId") != null) {
                // A reading the phone measured (near BLE) and assigned to this care person.
                reading.cpId = State.str(r, "cpId");
                reading.near = true;
            }
            st.readings.add(reading);
        }
        for (JsonObject p : objects(data, "pushMessages")) {
            State.PushMsg msg = new State.PushMsg();
            msg.id = State.str(p, "id") != null ? State.str(p, "id") : st.nextId("msg");
            msg.devId = State.str(p, "devId");
            msg.devType = State.str(p, "devType");
            if (msg.devType == null && st.manufactured(msg.devId) != null) msg.devType = st.manufactured(msg.devId).type;
            msg.content = State.str(p, "content");
            msg.time = time(server, p, "time");
            msg.priority = State.integer(p, "priority", 1);
            msg.userName = State.str(p, "user") != null ? "kshc" + State.str(p, "user") : null;
            st.pushMessages.add(msg);
        }
        for (JsonObject c : objects(data, "cardio")) {
            State.Cardio cardio = new State.Cardio();
            cardio.devId = State.str(c, "devId");
            State.Manufactured m = st.manufactured(cardio.devId);
            cardio.mac = c.has("mac") ? State.mac(c.get("mac")) : m != null ? m.mac : null;
            cardio.dataType = State.integer(c, "dataType", 18);
            for (JsonElement s : c.getAsJsonArray("sections")) {
                cardio.sections.add(Base64.getDecoder().decode(s.getAsString()));
            }
            st.cardio.put(cardio.devId, cardio);
        }
    }

    static State.User addUser(EcsServer server, String phone, String password, String userType) {
        State st = server.state;
        String userName = "kshc" + phone;
        String md5 = EcsServer.md5(userName);
        State.User u = st.users.get(md5);
        if (u == null) {
            u = new State.User();
            u.md5Name = md5;
            u.uid = st.nextId("u");
            u.createdAt = System.currentTimeMillis();
            st.users.put(md5, u);
        }
        String[] enc = EcsServer.encrypt(userName, password);
        u.encryptedName = enc[0];
        u.encryptedPasswd = enc[1];
        u.userType = userType;
        u.phone = phone;
        return u;
    }

    private static long time(EcsServer server, JsonObject o, String key) {
        long t = State.number(o, key, 0);
        return t < 0 ? server.loadTime + t : t;
    }

    private static java.util.List<JsonObject> objects(JsonObject data, String key) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        if (data.has(key) && data.get(key).isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray(key)) {
                if (e.isJsonObject()) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
