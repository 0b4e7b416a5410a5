/*
 * Holds the device model: lookup tables keyed by each nested device class's simple name, a
 * reflective factory, and one BaseDev subclass per device kind. A type string comes from a device
 * id prefix through getDevType(String) or from a settings index through getDevType(int). That same
 * string then picks an icon and a display-name resource, or createObj turns it into an empty
 * instance of the matching class. BaseDev holds the fields every kind shares, annotated for xUtils
 * storage, and declares accessors and has* capability flags. Each subclass either backs these with
 * a field or makes them no-ops that return null or false. toJson serializes any instance through
 * one Gson object held at class level.
 */
package com.hc.domain;

import com.google.gson.Gson;
import com.hc.common.ObjPools;
import com.hc.sleepmgr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

public class Device {
    /**
     * Key strings. DEV_ID, DEV_NAME, DEV_STATUS, CP_ID and ATTACH_DEV_ID equal the field names
     * devId, name, status, cpId and attachDevId declared below, so they stay in step only while
     * those field names do.
     */
    public static final String ATTACH = "attach";
    public static final String ATTACH_DEV_ID = "attachDevId";
    public static final String CP_ID = "cpId";
    public static final String DEATTACH = "deattach";
    public static final String DEV_ID = "devId";
    public static final String DEV_NAME = "name";
    public static final String DEV_STATUS = "status";
    public static final String MODIFY_NAME = "modify_name";
    /**
     * Binary-name prefix for the nested classes. createObj appends a simple name, so "Light"
     * becomes com.hc.domain.Device$Light, the form Class.forName needs for a static nested class.
     * Because this is a string literal, moving or renaming Device without editing it makes every
     * createObj call return null.
     */
    public static final String PACKAGE = "com.hc.domain.Device" + "$";
    /**
     * Each of these constants equals the simple name of a nested class, so each matches a key in
     * the maps below. IAQT, BLEScale and VoiceGateway have no such constant here.
     */
    public static final String CAMERA_GATWAY = "CameraGateway";
    public static final String LIGHT = "Light";
    public static final String CURTAIN = "Curtain";
    public static final String MATTRESS = "Mattress";
    public static final String HAMNATODYNAMOMETER = "Hamnatodynamometer";
    public static final String OXIMETER = "Oximeter";
    public static final String BLOODGLUCOSEMETER = "BloodGlucoseMeter";
    public static final String NURSINGBED = "NursingBed";
    public static final String STB_NAME = "STB";
    public static final String STATE_DELETED = "deleted";
    public static final String STATE_EXISTED = "existed";
    public static final String STATE_NOTEXISTED = "not_existed";
    /**
     * A single Gson taken from ObjPools when Device is loaded. Every toJson call on every instance
     * reuses it.
     */
    static Gson gson = ObjPools.getGson();

    /**
     * Maps each type string to its Class for all twelve nested device classes. The map is declared
     * raw, so get returns Object and a caller must cast. Like the other tables it is a public
     * mutable static, so a put anywhere changes lookups for the whole app. The double-brace form
     * is an anonymous HashMap subclass whose initializer fills it once, at class load.
     */
    public static Map _deviceClsMap = new HashMap<String, Class>() {{
        put(CameraGateway.class.getSimpleName(), CameraGateway.class);
        put(Light.class.getSimpleName(), Light.class);
        put(Curtain.class.getSimpleName(), Curtain.class);
        put(Mattress.class.getSimpleName(), Mattress.class);
        put(Hamnatodynamometer.class.getSimpleName(), Hamnatodynamometer.class);
        put(Oximeter.class.getSimpleName(), Oximeter.class);
        put(BloodGlucoseMeter.class.getSimpleName(),BloodGlucoseMeter.class);
        put(NursingBed.class.getSimpleName(), NursingBed.class);
        put(STB.class.getSimpleName(), STB.class);
        put(IAQT.class.getSimpleName(), IAQT.class);
        put(BLEScale.class.getSimpleName(), BLEScale.class);
        put(VoiceGateway.class.getSimpleName(), VoiceGateway.class);
    }};

    /**
     * Type string to drawable resource id for the same twelve types. getIcon reads it, and a type
     * missing here makes that call throw rather than fall back to a default icon.
     */
    public static HashMap<String, Integer> _iconMap = new HashMap<String, Integer>() {{
        put(CameraGateway.class.getSimpleName(), R.drawable.ic_dev_camera_gateway);
        put(Light.class.getSimpleName(), R.drawable.ic_dev_bulb);
        put(Curtain.class.getSimpleName(), R.drawable.ic_dev_curtain);
        put(Mattress.class.getSimpleName(), R.drawable.ic_dev_mattress);
        put(Hamnatodynamometer.class.getSimpleName(), R.drawable.ic_dev_hamnatodynamometer);
        put(Oximeter.class.getSimpleName(), R.drawable.ic_dev_oximeter);
        put(BloodGlucoseMeter.class.getSimpleName(),R.drawable.ic_dev_blood_glucose_meter);
        put(NursingBed.class.getSimpleName(), R.drawable.ic_dev_nursing_bed);
        put(STB.class.getSimpleName(), R.drawable.ic_dev_stb);
        put(IAQT.class.getSimpleName(), R.drawable.ic_dev_environment_detecting_instrument);
        put(BLEScale.class.getSimpleName(), R.drawable.ic_dev_ble_scale);
        put(VoiceGateway.class.getSimpleName(), R.drawable.ic_dev_voip);
    }};

    /**
     * Type string to the string resource id of the display name, again twelve entries.
     * getDevTypeName unboxes the result, so the type passed in must be present here.
     */
    public static HashMap<String, Integer> _devTypeNameMap = new HashMap<String, Integer>() {{
        put(CameraGateway.class.getSimpleName(), R.string.setting_dev_ip_camera);
        put(Light.class.getSimpleName(), R.string.setting_dev_intelligent_lighting);
        put(Curtain.class.getSimpleName(), R.string.setting_dev_intelligent_curtain);
        put(Mattress.class.getSimpleName(), R.string.setting_dev_sleep_monitor);
        put(Hamnatodynamometer.class.getSimpleName(), R.string.setting_dev_hamnatodynamometer);
        put(Oximeter.class.getSimpleName(), R.string.setting_dev_oximeter);
        put(BloodGlucoseMeter.class.getSimpleName(),R.string.setting_dev_bloodglucose_meter);
        put(NursingBed.class.getSimpleName(), R.string.setting_dev_nursing_bed);
        put(STB.class.getSimpleName(), R.string.setting_dev_stb);
        put(IAQT.class.getSimpleName(), R.string.setting_dev_iaqt);
        put(BLEScale.class.getSimpleName(), R.string.setting_dev_blescale);
        put(VoiceGateway.class.getSimpleName(), R.string.setting_dev_voip_gateway);
    }};

    /**
     * Settings index to type string, read by getDevType(int). Only nine indices are mapped. Index
     * 1 has no entry, and Oximeter, BloodGlucoseMeter and VoiceGateway have no index. So
     * getDevType(1), or any index outside 0 to 9, returns null.
     */
    public static HashMap<Integer, String> _settingDevMap = new HashMap<Integer, String>() {{
        put(0, CameraGateway.class.getSimpleName());
        put(2, Mattress.class.getSimpleName());
        put(3, Hamnatodynamometer.class.getSimpleName());
        put(4, IAQT.class.getSimpleName());
        put(5, NursingBed.class.getSimpleName());
        put(6, Light.class.getSimpleName());
        put(7, Curtain.class.getSimpleName());
        put(8, STB.class.getSimpleName());
        put(9, BLEScale.class.getSimpleName());
    }};

    /**
     * First character of a device id, lower-cased, to type string. Only six kinds have a prefix
     * here. For example, devId "A1B2" gives key "a" and so Mattress, while an id starting with "b"
     * maps to nothing.
     */
    public static HashMap<String, String> _devTypeMap = new HashMap<String, String>() {{
        put("a", Mattress.class.getSimpleName());
        put("c", Hamnatodynamometer.class.getSimpleName());
        put("d", Oximeter.class.getSimpleName());
        put("e", BloodGlucoseMeter.class.getSimpleName());
        put("g", BLEScale.class.getSimpleName());
        put("i", IAQT.class.getSimpleName());
    }};

    /**
     * Nine of the twelve kinds: exactly those whose setCpId stores the value and whose
     * hasConcernPerson returns true. It leaves out Light, Curtain and STB, whose setCpId does
     * nothing. The list, those setters and those flags agree kind by kind, so adding a kind
     * touches all three.
     */
    private static ArrayList<String> _cpDevList = new ArrayList<String>() {{
        add(CameraGateway.class.getSimpleName());
        add(Mattress.class.getSimpleName());
        add(Hamnatodynamometer.class.getSimpleName());
        add(Oximeter.class.getSimpleName());
        add(BloodGlucoseMeter.class.getSimpleName());
        add(NursingBed.class.getSimpleName());
        add(IAQT.class.getSimpleName());
        add(BLEScale.class.getSimpleName());
        add(VoiceGateway.class.getSimpleName());
    }};

    public static ArrayList<String> getCpDevList() {
        // Hands back the list itself, not a copy, so a caller that adds or removes entries changes
        // it for every later caller.
        return _cpDevList;
    }

    /**
     * 得到设备类型
     */
    public static String getDevType(String devId) {
        // Takes the first character of devId, lower-cases it and looks it up in _devTypeMap, so
        // prefixes "a" and "A" both give Mattress. A prefix not in the map returns null. A null
        // devId throws NullPointerException, and an id with no characters makes substring throw
        // StringIndexOutOfBoundsException.
        return _devTypeMap.get(devId.substring(0, 1).toLowerCase());
    }

    public static String getDevType(int devIndex) {
        // Autoboxes devIndex and returns the mapped type, or null for an unmapped index such as 1
        // or 10.
        return _settingDevMap.get(devIndex);
    }

    /**
     * 得到设备对应image
     */
    public static int getIcon(String devType){
        // The map yields an Integer that is unboxed to int. A devType not in _iconMap, or null,
        // therefore throws NullPointerException here instead of returning a default.
        return _iconMap.get(devType);
    }

    public static int getDevTypeName(String devType){
        // Same unboxing rule as getIcon: the result is a string resource id, and an unknown
        // devType throws NullPointerException.
        return _devTypeNameMap.get(devType);

    }

    /**
     * 得到设备对象
     */
    public static BaseDev createObj(String devType) {
        // Builds an empty device from a type string by loading PACKAGE + devType and calling its
        // public no-argument constructor, which every nested class here has. Any failure lands in
        // the catch, which prints the trace and returns null. That covers an unknown name, a null
        // devType (it becomes the class name ending in $null), or "BaseDev" itself, which is
        // abstract so newInstance fails. A null result must therefore be handled by the caller.
        Class<?> c;
        BaseDev dev;
        try {
            // The lookup is case-sensitive. "Mattress" builds com.hc.domain.Device$Mattress, while
            // "mattress" finds no class and ends in the catch.
            c = Class.forName(PACKAGE + devType);
            // A class that does not extend BaseDev makes this cast throw ClassCastException. The
            // broad catch turns that into null as well, together with any exception the
            // constructor itself throws.
            dev = (BaseDev) c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            dev = null;
        }
        return dev;
    }

    /**
     * 基类
     */
    public static abstract class BaseDev {
        @Column(name = "uid")
        public String uid;
        /**
         * devId is the primary key with autoGen false, so it must be set before saving. No value
         * is generated for it.
         */
        @Column(name = "devId", isId = true, autoGen = false)
        public String devId;
        @Column(name = "devName")
        public String name;
        // 设备状态
        @Column(name = "status")
        public int status;

        /**
         * uid is a column that no constructor sets. setUid is the only way this file gives it a
         * value.
         */
        public void setUid(String uid){this.uid = uid;}
        public String getUid(){return uid;}

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
        /**
         * Every subclass implements this whole set. A kind without a given capability returns null
         * or false from the getter and makes the setter do nothing. A value passed to such a
         * setter is dropped without error, and a later get returns null.
         */
        public abstract  void  setCpId(String cpId);
        public abstract  String  getCpId();
        public abstract  String  getAttachDevId();
        public abstract String getGateway();
        public abstract String getPassword();
        public abstract byte[] getMac();
        public abstract void setMac(byte[] mac);
        public abstract String getEnvironment();
        public abstract void setEnvironment(String environment);
        public abstract void setGateway(String Gateway);
        public abstract void setScreening(boolean screening);
        public abstract void setCloth(boolean cloth);
        /**
         * Each kind returns a constant from these flags; they never check whether the related
         * field is filled. hasMac can be true while getMac returns null, for example on a device
         * made by createObj.
         */
        public abstract boolean hasGateway();
        public abstract boolean hasConcernPerson();
        public abstract boolean hasMac();
        public abstract boolean hasEnvironment();
        /**
         * Only Hamnatodynamometer, NursingBed, IAQT and BLEScale store this flag. Every other kind
         * returns false and ignores the setter.
         */
        public abstract boolean getIsIpcBindExpired();
        public abstract void setIsIpcBindExpired(boolean isBindExpired);


        /**
         * The no-argument constructor that createObj relies on. Subclass constructors that assign
         * fields directly also run it implicitly, leaving status at 0 and the strings null until
         * set.
         */
        public BaseDev() {
        }

        public BaseDev(String devId, String name) {
            this.devId = devId;
            this.name = name;
        }

        /**
         * The only constructor that sets status; the other two leave it at 0.
         */
        public BaseDev(String devId, String name, int status) {
            this.devId = devId;
            this.name = name;
            this.status = status;
        }

        public String toJson() {
            // Gson.toJson(Object) works from the object's actual class, so a Light yields
            // environment and gateway along with the BaseDev fields. Static constants such as
            // CN_DEV_TYPE are skipped, because Gson leaves out static fields by default. A byte[]
            // mac becomes a JSON array of numbers, and null fields are omitted unless the shared
            // Gson was built to keep them.
            String jsonStr = gson.toJson(this);
            return jsonStr;
        }
    }

    /**
     * 摄像机网关
     */
    public static class CameraGateway extends BaseDev {
        /**
         * Camera gateway. It stores cpId, attachDevId and password, has no gateway, MAC or
         * environment, and reports hasConcernPerson true.
         */
        public static final String CN_DEV_TYPE ="摄像机网关";
        public static final String DEV_ATTACHED = "attachDevId";
        public static final String DEV_PASSWORD = "password";
        public String cpId;
        public String attachDevId;
        public String password;

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        public CameraGateway() {
            super();
        }

        /**
         * Leaves cpId and attachDevId null; setCpId and setAttachDevId fill them afterwards.
         */
        public CameraGateway(String devId, String name, String password) {
            super(devId, name);
            this.password = password;
        }

        /**
         * CameraGateway and STB are the only kinds whose getPassword returns a stored value; all
         * others return null.
         */
        @Override
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        public String getGateway() {
            // Returns null, and setGateway below discards its argument, in line with hasGateway
            // returning false.
            return null;
        }

        @Override
        public void setGateway(String gateway) {

        }

        /**
         * Only CameraGateway, Mattress and VoiceGateway keep attachDevId; the rest return null.
         * setAttachDevId exists only on these three, not on BaseDev, so a caller holding a BaseDev
         * must cast to use it.
         */
        @Override
        public String getAttachDevId() {
            return this.attachDevId;
        }

        public void setAttachDevId(String attachDevId) {
            this.attachDevId = attachDevId;
        }

        @Override
        public byte[] getMac() {
            return null;
        }

        @Override
        public void setMac(byte[] mac) {

        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return false;
        }

        @Override
        public boolean hasConcernPerson() {
            // Returning true places this kind in the same set as _cpDevList.
            return true;
        }

        @Override
        public boolean hasMac() {
            return false;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }
    }

    /**
     * 智能灯光
     */
    public static class Light extends BaseDev {
        /**
         * Lighting device, backed by the environment and gateway strings, with hasGateway and
         * hasEnvironment true. It stores no cpId, MAC, password or attachDevId.
         */
        public static final String CN_DEV_TYPE = "智能灯光";
        public static final String DEV_ENVIRONMENT = "environment";
        public static final String DEV_GATEWAY = "gateway";
        public String environment;
        public String gateway;

        public Light() {
            super();
        }

        /**
         * The cpId is ignored, which matches Light's absence from _cpDevList.
         */
        @Override
        public void setCpId(String cpId) {

        }

        @Override
        public String getCpId() {
            return null;
        }

        /**
         * Fills the two values keyed by DEV_ENVIRONMENT and DEV_GATEWAY and leaves status at 0.
         */
        public Light(String devId, String name, String environment, String gateway) {
            super(devId, name);
            this.environment = environment;
            this.gateway = gateway;
        }

        @Override
        public byte[] getMac() {
            return null;
        }

        @Override
        public void setMac(byte[] mac) {

        }

        @Override
        public String getEnvironment() {
            return this.environment;
        }

        @Override
        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        @Override
        public String getGateway() {
            return gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return false;
        }

        @Override
        public boolean hasMac() {
            return false;
        }

        @Override
        public boolean hasEnvironment() {
            return true;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }

    }

    /**
     * 智能窗帘
     */
    public static class Curtain extends BaseDev {
        /**
         * Curtain device. Like Light it stores environment and gateway, and it adds the cloth and
         * screening booleans. It is the only kind whose setCloth and setScreening keep their
         * value; every other class makes them no-ops.
         */
        public static final String CN_DEV_TYPE = "智能窗帘";
        public static final String DEV_ENVIRONMENT = "environment";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_CLOTH = "cloth";
        public static final String DEV_SCREENING = "screening";

        public String environment;
        public String gateway;
        public boolean cloth;
        public boolean screening;

        @Override
        public void setCpId(String cpId) {

        }

        @Override
        public String getCpId() {
            return null;
        }

        @Override
        public byte[] getMac() {
            return null;
        }

        @Override
        public void setMac(byte[] mac) {

        }

        @Override
        public String getPassword() {
            return null;
        }

        public Curtain() {
            super();
        }

        /**
         * Sets every Curtain field except status, which stays 0.
         */
        public Curtain(String devId, String name, String environment, String gateway, boolean cloth, boolean screening) {
            super(devId, name);
            this.environment = environment;
            this.gateway = gateway;
            this.cloth = cloth;
            this.screening = screening;
        }

        @Override
        public String getEnvironment() {
            return environment;
        }

        @Override
        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        @Override
        public String getGateway() {
            return gateway;
        }

        @Override
        public void setGateway(String gateway) {

            this.gateway = gateway;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        /**
         * getCloth and getScreening are not declared on BaseDev, so reading them from a BaseDev
         * reference needs a cast to Curtain.
         */
        public boolean getCloth() {
            return cloth;
        }

        @Override
        public void setCloth(boolean cloth) {
            this.cloth = cloth;
        }

        public boolean getScreening() {
            return screening;
        }

        @Override
        public void setScreening(boolean screening) {
            this.screening = screening;
        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return false;
        }

        @Override
        public boolean hasMac() {
            return false;
        }

        @Override
        public boolean hasEnvironment() {
            return true;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }
    }

    /**
     * 床垫
     */
    public static class Mattress extends BaseDev {
        /**
         * Sleep monitor. It stores cpId, attachDevId and a byte[] MAC, and has no gateway or
         * environment.
         */
        public static final String CN_DEV_TYPE = "睡眠监测仪";
        public static final String DEV_MAC = "mac";
        public static final String DEV_ATTACHED = "attachDevId";
        public String cpId;
        public String attachDevId;
        public byte[] mac;

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        public Mattress() {
        }

        /**
         * Parameters come in name, devId order, the reverse of the BaseDev constructors and of
         * most subclasses, so swapping the arguments stores the id as the name. The implicit
         * super() runs first, then these assignments fill the fields.
         */
        public Mattress(String name, String devId, byte[] mac) {
            this.name = name;
            this.devId = devId;
            // The array is kept by reference, so later changes the caller makes to it show through
            // getMac.
            this.mac = mac;
        }

        @Override
        public byte[] getMac() {
            return mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getAttachDevId() {
            return this.attachDevId;
        }

        public void setAttachDevId(String attachDevId) {
            this.attachDevId = attachDevId;
        }

        @Override
        public String getGateway() {
            return null;
        }

        @Override
        public void setGateway(String gateway) {

        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {
        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return false;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }
    }

    /**
     * 血压计
     */
    public static class Hamnatodynamometer extends BaseDev {
        /**
         * Blood pressure meter. It stores cpId, MAC, gateway and its own isIpcBindExpired flag,
         * and every has* check except hasEnvironment returns true.
         */
        public static final String CN_DEV_TYPE = "血压仪";
        public static final String DEV_MAC = "mac";
        public static final String DEV_GATEWAY = "gateway";
        public String cpId;
        /**
         * A primitive, so it starts false and Gson always writes it, even when false.
         */
        public boolean isIpcBindExpired;
        public byte[] mac;
        public String gateway;

        public Hamnatodynamometer() {
        }

        /**
         * This form leaves mac and gateway null, even though hasMac and hasGateway are true.
         */
        public Hamnatodynamometer(String devId, String name) {
            super(devId, name);
        }

        /**
         * Assigns the fields after the implicit super(), which has the same effect as chaining to
         * BaseDev(devId, name) and then setting mac and gateway.
         */
        public Hamnatodynamometer(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public byte[] getMac() {
            return mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getGateway() {
            return this.gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;

        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired) {
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * 血氧仪
     */
    public static class Oximeter extends BaseDev {
        /**
         * Same storage as Hamnatodynamometer minus the bind-expired flag, so getIsIpcBindExpired
         * always returns false here. _devTypeMap maps prefix "d" to it, but it has no index in
         * _settingDevMap.
         */
        public static final String CN_DEV_TYPE = "血氧仪";
        public static final String DEV_MAC = "mac";
        public static final String DEV_GATEWAY = "gateway";
        public String cpId;
        public byte[] mac;
        public String gateway;

        public Oximeter() {
        }

        public Oximeter(String devId, String name) {
            super(devId, name);
        }

        public Oximeter(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public byte[] getMac() {
            return this.mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getGateway() {
            return this.gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }
    }

    /**
     * 血糖仪
     */
    public static class BloodGlucoseMeter extends BaseDev {
        /**
         * Field for field the same as Oximeter. It is reached from devId prefix "e" but, like
         * Oximeter, from no settings index.
         */
        public static final String CN_DEV_TYPE = "血糖仪";
        public static final String DEV_MAC = "mac";
        public static final String DEV_GATEWAY = "gateway";
        public String cpId;
        public byte[] mac;
        public String gateway;

        public BloodGlucoseMeter() {
        }

        public BloodGlucoseMeter(String devId, String name) {
            super(devId, name);
        }

        public BloodGlucoseMeter(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }



        @Override
        public byte[] getMac() {
            return this.mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getGateway() {
            return this.gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }
    }

    /**
     * 护理床
     */
    public static class NursingBed extends BaseDev {
        /**
         * Nursing bed, with the same fields and flags as Hamnatodynamometer, including a stored
         * isIpcBindExpired. It has settings index 5 but no devId prefix in _devTypeMap.
         */
        public static final String CN_DEV_TYPE = "智能护理床";
        public static final String DEV_MAC = "mac";
        public static final String DEV_GATEWAY = "gateway";
        public String cpId;
        public boolean isIpcBindExpired;
        public byte[] mac;
        public String gateway;

        public NursingBed() {
        }

        public NursingBed(String devId, String name) {
            super(devId, name);
        }

        public NursingBed(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }
        @Override
        public byte[] getMac() {
            return this.mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getGateway() {
            return this.gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired) {
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * 平板/机顶盒
     */
    @Table(name = "STB")
    public static class STB extends BaseDev {
        public static final String CN_DEV_TYPE = "平板/机顶盒";
        public static final String DEV_PASSWORD = "password";
        public static final String DEV_CONNSTATUS = "connStatus";
        public static final String DEV_GATEWAY = "gateway";
        /**
         * xUtils reads and writes this field under exactly the column name given here, which
         * differs from the DEV_PASSWORD key string. Changing the name points the field at a
         * different column.
         */
        @Column(name = "passwrod")
        public String password;
        /**
         * A String kept apart from the int status inherited from BaseDev; setting one does not
         * change the other.
         */
        @Column(name = "connStatus")
        public String connStatus; // 连接状态
        @Column(name = "gateway")
        public String gateway;

        public STB() {
        }

        /**
         * gateway is not a parameter and stays null until setGateway is called.
         */
        public STB(String devId, String name, String password, String connStatus) {
            super(devId, name);
            this.password = password;
            this.connStatus = connStatus;
        }

        @Override
        public byte[] getMac() {
            return null;
        }

        @Override
        public void setMac(byte[] mac) {

        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return false;
        }

        @Override
        public boolean hasConcernPerson() {
            return false;
        }

        @Override
        public boolean hasMac() {
            return false;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }

        public void setPassword(String pwd) {
            this.password = pwd;
        }

        @Override
        public String getPassword() {
            return this.password;
        }

        @Override
        public void setCpId(String cpId) {

        }

        @Override
        public String getCpId() {
            return null;
        }

        public String getConnStatus() {
            return connStatus;
        }

        public void setConnStatus(String connStatus) {
            this.connStatus = connStatus;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getGateway() {
            return this.gateway;
        }

        @Override
        public void setGateway(String Gateway) {
            this.gateway = Gateway;
        }
    }

    /**
     * 环境监测仪
     */
    public static class IAQT extends BaseDev {
        /**
         * Environment monitor, with MAC, gateway, cpId and bind-expired flag like NursingBed.
         * hasEnvironment is false and getEnvironment returns null here; only Light and Curtain
         * keep an environment value.
         */
        public static final String CN_DEV_TYPE = "环境监测仪";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";
        public String cpId;
        public boolean isIpcBindExpired;
        public byte[] mac;
        public String gateway;

        public IAQT() {
        }

        /**
         * Takes name before devId, the same order as Mattress and unlike the other MAC-based
         * kinds.
         */
        public IAQT(String name, String devId, byte[] mac, String gateway) {
            this.name = name;
            this.devId = devId;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public byte[] getMac() {
            return this.mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getGateway() {
            return this.gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired) {
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * 体脂秤
     */
    public static class BLEScale extends BaseDev {
        /**
         * Body fat scale with the same storage and flags as IAQT. Prefix "g" and settings index 9
         * both lead here.
         */
        public static final String CN_DEV_TYPE = "体脂秤";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";
        public String cpId;
        public boolean isIpcBindExpired;
        public byte[] mac;
        public String gateway;

        public BLEScale() {
        }

        /**
         * Has no two-argument constructor, unlike Hamnatodynamometer, and devId comes first here.
         */
        public BLEScale(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public byte[] getMac() {
            return this.mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getGateway() {
            return this.gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public String getAttachDevId() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return true;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired) {
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * 语音网关
     */
    public static class VoiceGateway extends BaseDev {
        /**
         * Voice gateway. It stores cpId, attachDevId, a MAC and a connStatus string, and hasMac
         * and hasConcernPerson are true but it has no gateway. It appears in neither
         * _settingDevMap nor _devTypeMap, so getDevType never yields it.
         */
        public static final String CN_DEV_TYPE = "语音网关";
        public static final String DEV_MAC = "mac";
        public static final String DEV_ATTACHED = "attachDevId";
        public String cpId;
        public String attachDevId;
        public byte[] mac;
        /**
         * Declared separately from STB's field of the same name. getConnStatus is not on BaseDev,
         * so reading it through a BaseDev reference needs a cast.
         */
        public String connStatus;

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        public VoiceGateway() {
        }

        /**
         * Sets only cpId, mac and attachDevId; devId and name stay null until their setters run.
         */
        public VoiceGateway(String cpId, byte[] mac, String attachDevId) {
            this.cpId = cpId;
            this.mac = mac;
            this.attachDevId= attachDevId;
        }

        @Override
        public byte[] getMac() {
            return mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        @Override
        public String getAttachDevId() {
            return this.attachDevId;
        }

        public void setAttachDevId(String attachDevId) {
            this.attachDevId = attachDevId;
        }

        /**
         * Discards its argument, and getGateway returns null, in line with hasGateway returning
         * false.
         */
        @Override
        public void setGateway(String gateway) {

        }

        public String getConnStatus() {
            return connStatus;
        }

        public void setConnStatus(String connStatus) {
            this.connStatus = connStatus;
        }

        @Override
        public String getGateway() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }

        @Override
        public String getEnvironment() {
            return null;
        }

        @Override
        public void setEnvironment(String environment) {

        }

        @Override
        public void setScreening(boolean screening) {

        }

        @Override
        public void setCloth(boolean cloth) {

        }

        @Override
        public boolean hasGateway() {
            return false;
        }

        @Override
        public boolean hasConcernPerson() {
            return true;
        }

        @Override
        public boolean hasMac() {
            return true;
        }

        @Override
        public boolean hasEnvironment() {
            return false;
        }

        @Override
        public boolean getIsIpcBindExpired() {
            return false;
        }

        @Override
        public void setIsIpcBindExpired(boolean isBindExpired) {

        }
    }
}
