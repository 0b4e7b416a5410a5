/*
 * Stand-in for the ECS cloud server's storage (test source root, not part of the app): the
 * server's in-memory state. Accounts, sessions, care persons and devices are filled by what the app
 * sends; the data devices produce (minutes, sleep reports, readings, push messages, cardio
 * sections, manufactured-device registry) comes from the loaded data file.
 */
package ecsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class State {

    static class User {
        String md5Name;          // the userName the app sends (md5_16bytes of "kshc"+phone)
        String encryptedName;
        String encryptedPasswd;
        String userType;
        String jpushRegId;
        String uid;
        String phone;
        String nickName;
        String headPortrait;
        long createdAt;
    }

    static class Session {
        String id;
        User user;
        long lastUsed;
    }

    static class CarePerson {
        String cid;
        User owner;
        String name;
        int age;
        int gender;
        int height;
        String comment;
        String headPortrait;
        String contact;
        /** devId -> devType, in attach order. */
        final Map<String, String> devices = new LinkedHashMap<>();
    }

    /** A device as a user added it. attrs holds the device JSON the app sent (Gson form). */
    static class Device {
        String devId;
        String type;
        String name;
        byte[] mac;
        String gateway;          // devId of the gateway it is bound to
        JsonObject attrs = new JsonObject();
        final Set<User> owners = new LinkedHashSet<>();
        /** cid of the care persons it is attached to. */
        final Set<String> cpIds = new LinkedHashSet<>();
        JsonObject alarm;        // mattress alarm setting (Gson form of MattressAlarmSetting)
        /** STB id -> camera name shown on it (putPlayerCamera, for cameras). */
        final Map<String, String> players = new LinkedHashMap<>();
    }

    /** What the factory/cloud knows about a device (data file "devices"). */
    static class Manufactured {
        String devId;
        String type;
        byte[] mac;
        String name;
        boolean online;
        String password;         // STB / voice gateway password
        String key;              // STB IOTC key or voice gateway P2P key
        boolean keyInUse;
        String connStatus;       // STB connection status text
        String firmwareCurrent;
        String firmwareLatest;
        String owner;            // plain user name of the user it is pre-added to, or null
    }

    static class Reading {
        String devId;
        String devType;
        String cpId;             // set for near-BLE data put by the app
        boolean near;
        long recordTime;
        JsonArray values;        // [{funcId, value, evaluation}]
    }

    static class PushMsg {
        String id;
        String devId;
        String devType;
        String content;
        long time;
        int priority;
        String userName;         // plain user name it is addressed to, or null for the device owners
        final Set<String> readBy = new LinkedHashSet<>();   // md5Name of users who read it
    }

    static class Cardio {
        String devId;
        byte[] mac;
        int dataType;
        final List<byte[]> sections = new ArrayList<>();
        int next;
    }

    static class Upload {
        String contentType;
        byte[] data;
    }

    final Map<String, User> users = new LinkedHashMap<>();            // by md5Name
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();         // proMacAddr -> token
    final Map<String, CarePerson> carePersons = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Manufactured> manufactured = new LinkedHashMap<>();
    final List<JsonObject> minutes = new ArrayList<>();               // SMBPerMinuteRecord form
    final List<JsonObject> sleepReports = new ArrayList<>();          // SleepDayBriefReport form
    final List<Reading> readings = new ArrayList<>();
    final List<PushMsg> pushMessages = new ArrayList<>();
    final Map<String, Cardio> cardio = new LinkedHashMap<>();         // by devId
    final Map<String, Set<String>> playerCps = new LinkedHashMap<>(); // STB id -> cpIds pushed to it
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<String> upgradeRequests = new ArrayList<>();

    JsonObject sys = new JsonObject();
    String smsCode;
    int counter;

    String nextId(String prefix) {
        counter++;
        return prefix + counter;
    }

    Manufactured manufactured(String devId) {
        return devId == null ? null : manufactured.get(devId);
    }

    User userByPlainName(String plain) {
        for (User u : users.values()) {
            if (plain != null && plain.equals(u.phone == null ? null : "kshc" + u.phone)) {
                return u;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int def) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) return def;
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long number(JsonObject o, String key, long def) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) return def;
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        String s = str(o, key);
        return s == null ? def : "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** A MAC given as a Gson byte array, a 12-digit hex text (with or without ':') or null. */
    static byte[] mac(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            byte[] b = new byte[a.size()];
            for (int i = 0; i < b.length; i++) b[i] = (byte) a.get(i).getAsInt();
            return b;
        }
        String hex = e.getAsString().replace(":", "").replace("-", "").trim();
        if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) return null;
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static JsonArray macJson(byte[] mac) {
        JsonArray a = new JsonArray();
        if (mac != null) for (byte b : mac) a.add(b);
        return a;
    }

    static String hex(byte[] mac) {
        if (mac == null) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
