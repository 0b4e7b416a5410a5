/*
 * Part of the ECS server stand-in (test source root): the "userwebservice" methods the app calls
 * (ECSService): token, registration, login, sessions, user details, passwords, care-person list,
 * push messages, feedback and data sync.
 */
package ecsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static ecsserver.EcsServer.fail;
import static ecsserver.EcsServer.ok;

class UserWs {

    private static final String SVC = "userwebservice/";
    private static final long DAY = 86400000L;

    private final EcsServer server;
    private final State st;

    UserWs(EcsServer server) {
        this.server = server;
        this.st = server.state;
    }

    void register(Map<String, EcsServer.Handler> routes) {
        routes.put(SVC + "getToken", this::getToken);
        routes.put(SVC + "loginWOJpushRegId", this::login);
        routes.put(SVC + "userRegister", this::register);
        routes.put(SVC + "isRegisted", this::isRegisted);
        routes.put(SVC + "SMSUpdateUserPassword", this::smsUpdatePassword);
        routes.put(SVC + "sessionIsExpired", this::sessionIsExpired);
        routes.put(SVC + "userLogOut", this::logOut);
        routes.put(SVC + "getUserDetail", this::getUserDetail);
        routes.put(SVC + "updateUserDetail", this::updateUserDetail);
        routes.put(SVC + "updateUserPassword", this::updatePassword);
        routes.put(SVC + "uploadThumb", this::uploadThumb);
        routes.put(SVC + "getConcernPerson", this::getConcernPerson);
        routes.put(SVC + "getUserCpDevList", this::getUserCpDevList);
        routes.put(SVC + "getJPushMsgList", this::getJPushMsgList);
        routes.put(SVC + "getUnreadJPushMsgCount", this::getUnreadCount);
        routes.put(SVC + "markJPushMsgReadTag", this::markRead);
        routes.put(SVC + "putJpushRegId", this::putJpushRegId);
        routes.put(SVC + "submitFeedback", this::submitFeedback);
        routes.put(SVC + "syncUserData", this::syncUserData);
    }

    private Object getToken(EcsServer.Req r) {
        String mac = r.get("proMacAddr");
        if (mac == null) return fail("bad param");
        String token = st.tokens.get(mac);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            st.tokens.put(mac, token);
        }
        return ok(token);
    }

    /** authInfoJson = LoginInfo. Failures: 1 no user, 2 wrong password, 5 no token, 6 trial over. */
    private Object login(EcsServer.Req r) {
        JsonObject info = r.json("authInfoJson");
        if (info == null) return fail("bad param");
        State.User u = st.users.get(State.str(info, "userName"));
        if (u == null) return fail("1");
        if (u.encryptedPasswd == null || !u.encryptedPasswd.equals(State.str(info, "encryptedPasswd"))) return fail("2");
        String token = State.str(info, "token");
        if (token == null || token.isEmpty()) return fail("5");
        long left = 0;
        boolean trial = "SleepManagerExperience".equals(u.userType);
        if (trial) {
            left = u.createdAt + trialDays() * DAY - System.currentTimeMillis();
            if (left <= 0) return fail("6");
        }
        String regId = State.str(info, "jpushRegId");
        if (regId != null && !regId.isEmpty()) u.jpushRegId = regId;
        State.Session s = new State.Session();
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.user = u;
        s.lastUsed = System.currentTimeMillis();
        st.sessions.put(s.id, s);
        return ok(s.id + "#" + u.uid + (trial ? "#" + left : ""));
    }

    private long trialDays() {
        String d = State.str(st.sys, "trialDays");
        if (d == null) d = System.getProperty("ecs.trialDays", "30");
        return Long.parseLong(d);
    }

    /** null when the SMS check passes, else the failure value SMSVerifyActivity checks for. */
    private String smsCheck(JsonObject sms) {
        if (sms == null) return null; // quick registration sends "null"
        String code = State.str(sms, "verifyCode");
        if (code == null || code.trim().isEmpty()) return "invalid_verify_code";
        if (st.smsCode != null && !st.smsCode.equals(code.trim())) return "error_verify_code";
        String sent = st.smsCode != null ? null : sentSmsCode(State.str(sms, "countryCode"), State.str(sms, "phoneNum"));
        if (sent != null && !sent.equals(code.trim())) return "error_verify_code";
        return null;
    }

    /** The code the SMS SDK stand-in (cn.smssdk.SMSSDK, by reflection) sent to this phone, or null. */
    private static String sentSmsCode(String country, String phone) {
        try {
            return (String) Class.forName("cn.smssdk.SMSSDK").getMethod("getCode", String.class, String.class)
                    .invoke(null, country, phone);
        } catch (Exception e) {
            return null;
        }
    }

    private Object register(EcsServer.Req r) {
        JsonObject info = r.json("userJosn");
        if (info == null || State.str(info, "userName") == null) return fail("0x8003");
        JsonObject sms = r.json("smsVerifyJson");
        String smsFail = smsCheck(sms);
        if (smsFail != null) return fail(smsFail);
        String md5 = State.str(info, "userName");
        if (st.users.containsKey(md5)) return fail("0x8001");
        State.User u = new State.User();
        u.md5Name = md5;
        u.encryptedName = State.str(info, "encryptedName");
        u.encryptedPasswd = State.str(info, "encryptedPasswd");
        u.userType = State.str(info, "userType");
        u.jpushRegId = State.str(info, "jpushRegId");
        u.phone = State.str(sms, "phoneNum");
        u.uid = st.nextId("u");
        u.createdAt = System.currentTimeMillis();
        st.users.put(md5, u);
        return ok(u.uid);
    }

    /** GET isRegisted&lt;md5 user name&gt;: 0x8001 when the account exists, 1 when not. */
    private Object isRegisted(EcsServer.Req r) {
        return st.users.containsKey(r.get("userName")) ? ok("0x8001") : fail("1");
    }

    private Object smsUpdatePassword(EcsServer.Req r) {
        JsonObject info = r.json("userAuthInfoJson");
        if (info == null) return fail("0x8003");
        String smsFail = smsCheck(r.json("smsVerifyJson"));
        if (smsFail != null) return fail(smsFail);
        State.User u = st.users.get(State.str(info, "userName"));
        if (u == null) return fail("1");
        if (State.str(info, "encryptedPasswd") == null) return fail("0x8011");
        u.encryptedName = State.str(info, "encryptedName");
        u.encryptedPasswd = State.str(info, "encryptedPasswd");
        return ok(u.uid);
    }

    private Object sessionIsExpired(EcsServer.Req r) {
        return server.user(r.get("sessionId")) != null ? ok(EcsServer.SESSION_LIVE) : fail(EcsServer.SESSION_INVALID);
    }

    private Object logOut(EcsServer.Req r) {
        State.Session s = st.sessions.remove(r.get("sessionId"));
        if (s == null) return fail(EcsServer.SESSION_INVALID);
        String regId = r.get("jpushRegId");
        if (regId != null && regId.equals(s.user.jpushRegId)) s.user.jpushRegId = null;
        return ok("");
    }

    static JsonObject userDetail(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickName", u.nickName);
        o.addProperty("phoneNum", u.phone);
        o.addProperty("headPortrait", u.headPortrait);
        o.addProperty("userType", u.userType);
        return o;
    }

    private Object getUserDetail(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        return ok(userDetail(u));
    }

    private Object updateUserDetail(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject d = r.json("userDetailJson");
        if (d == null) return fail("bad param");
        if (d.has("nickName")) u.nickName = State.str(d, "nickName");
        if (d.has("phoneNum")) u.phone = State.str(d, "phoneNum");
        return ok(userDetail(u));
    }

    /** 0x8012 when the old password is wrong. */
    private Object updatePassword(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject old = r.json("userAuthInfoJson");
        JsonObject nw = r.json("newUserAuthInfoJson");
        if (old == null || nw == null || State.str(nw, "encryptedPasswd") == null) return fail("0x8011");
        if (!String.valueOf(u.encryptedPasswd).equals(State.str(old, "encryptedPasswd"))) return fail("0x8012");
        if (State.str(nw, "encryptedName") != null) u.encryptedName = State.str(nw, "encryptedName");
        u.encryptedPasswd = State.str(nw, "encryptedPasswd");
        return ok("");
    }

    private Object uploadThumb(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String url = CpPlayerSysWs.storeUpload(server, r);
        if (url == null) return fail("no_file");
        u.headPortrait = url;
        return ok(userDetail(u));
    }

    private Object getConcernPerson(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonArray list = new JsonArray();
        for (State.CarePerson cp : st.carePersons.values()) {
            if (cp.owner == u) list.add(CpPlayerSysWs.carePersonJson(cp));
        }
        return ok(list);
    }

    private Object getUserCpDevList(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonArray list = new JsonArray();
        for (State.Device d : st.devices.values()) {
            if (d.owners.contains(u) && DeviceWs.CP_TYPES.contains(d.type)) list.add(DeviceWs.deviceInfo(server, d));
        }
        return ok(list);
    }

    /** The messages addressed to this user (by name) or about devices the user owns, oldest first. */
    private List<State.PushMsg> messages(State.User u) {
        List<State.PushMsg> out = new ArrayList<>();
        for (State.PushMsg m : st.pushMessages) {
            boolean mine;
            if (m.userName != null) {
                mine = u.phone != null && m.userName.equals("kshc" + u.phone);
            } else {
                State.Device d = st.devices.get(m.devId);
                mine = d != null && d.owners.contains(u);
            }
            if (mine && m.time <= System.currentTimeMillis()) out.add(m);
        }
        out.sort(Comparator.comparingLong(m -> m.time));
        return out;
    }

    private Object getJPushMsgList(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        List<State.PushMsg> list = messages(u);
        String after = r.get("jpushMsgId");
        if (after != null) {
            int idx = -1;
            for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(after)) idx = i;
            list = list.subList(idx + 1, list.size());
        }
        String userName = EcsServer.md5(u.md5Name);
        JsonArray arr = new JsonArray();
        for (State.PushMsg m : list) {
            JsonObject o = new JsonObject();
            o.addProperty("jpushMsgId", m.id);
            o.addProperty("uid", u.uid);
            o.addProperty("devType", m.devType == null ? "" : m.devType);
            o.addProperty("devId", m.devId == null ? "" : m.devId);
            o.addProperty("content", m.content == null ? "" : m.content);
            o.addProperty("time", String.valueOf(m.time));
            o.addProperty("priority", m.priority);
            o.addProperty("jpushRegId", u.jpushRegId == null ? "" : u.jpushRegId);
            o.addProperty("userName", userName);
            o.addProperty("wayView", m.readBy.contains(u.md5Name) ? 1 : 0); // lowest bit: viewed
            arr.add(o);
        }
        return ok(arr);
    }

    private Object getUnreadCount(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        int unread = 0;
        int alarm = 0;
        for (State.PushMsg m : messages(u)) {
            if (!m.readBy.contains(u.md5Name)) {
                unread++;
                if (m.priority == 0) alarm++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("alarmMsgCount", alarm);
        o.addProperty("unreadMsgCount", unread);
        return ok(o);
    }

    private Object markRead(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        JsonObject req = r.json("markJPushMsgJson");
        if (req == null) return fail("bad param");
        String id = State.str(req, "jpushMsgId");
        for (State.PushMsg m : messages(u)) {
            if (m.id.equals(id)) {
                if (State.bool(req, "readTag", true)) m.readBy.add(u.md5Name);
                else m.readBy.remove(u.md5Name);
                return ok("");
            }
        }
        return fail("no_such_msg");
    }

    private Object putJpushRegId(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String regId = r.get("jpushRegId");
        if (regId == null || regId.isEmpty()) return fail("bad param");
        u.jpushRegId = regId;
        return ok("");
    }

    private Object submitFeedback(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        String text = r.get("suggestion");
        if (text == null || text.trim().isEmpty()) return fail("bad param");
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("contentType", r.get("contentType"));
        o.addProperty("suggestion", text);
        o.addProperty("feedbackId", r.get("feedbackId"));
        st.feedback.add(o);
        return ok("");
    }

    /** Copies the other account's care persons and shares its devices. 1 = no such account. */
    private Object syncUserData(EcsServer.Req r) {
        State.User u = server.user(r.get("sessionId"));
        if (u == null) return fail(EcsServer.SESSION_INVALID);
        State.User other = st.users.get(r.get("userName"));
        if (other == null) return fail("1");
        if (other == u) return ok("");
        for (State.Device d : new ArrayList<>(st.devices.values())) {
            if (d.owners.contains(other)) d.owners.add(u);
        }
        for (State.CarePerson cp : new ArrayList<>(st.carePersons.values())) {
            if (cp.owner != other) continue;
            State.CarePerson copy = CpPlayerSysWs.newCarePerson(st, u, cp.name, cp.age, cp.gender, cp.height, cp.contact);
            copy.comment = cp.comment;
            copy.headPortrait = cp.headPortrait;
            for (String devId : cp.devices.keySet()) {
                State.Device d = st.devices.get(devId);
                if (d != null) DeviceWs.attach(copy, d);
            }
        }
        return ok("");
    }
}
