/*
 * Defines the data objects passed around for device management: an outer operation record plus
 * nested classes that each hold one result, list or flag. The outer class pairs an integer
 * operation code from the constants below with either a device type string or a BaseDev object,
 * depending on which constructor is used. Beyond constructors and accessors there is no behaviour.
 * Each object setter stores the reference it is given and each getter returns that same reference,
 * so a list placed in an event and later changed by its owner shows the change to every reader.
 * Fields not set by the chosen constructor stay null, false or 0.
 */
package com.hc.event;

import com.hc.domain.Device;
import com.hc.domain.DeviceInfo;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.wf.data.Contact;

import java.util.ArrayList;

//与设备管理相关的事件
public class DeviceOptionsEvent {

    /**
     * Operation codes come in pairs. The tens digit picks the operation (1 ADD, 2 DEL, 3 MODIFY, 4
     * ATTACH, 5 DEATTACH) and the units digit is 0 for failure and 1 for success. For example, 41
     * is ATTACH_SUCCESS and 50 is DEATTACH_ERROR.
     */
    public static final int ADD_ERROR = 10;                                 //给路由器添加设备失败
    public static final int ADD_SUCCESS = 11;
    public static final int DEL_ERROR = 20;                                 //删除路由器失败
    public static final int DEL_SUCCESS = 21;
    public static final int MODIFY_ERROR = 30;
    public static final int MODIFY_SUCCESS = 31;
    public static final int ATTACH_ERROR = 40;
    public static final int ATTACH_SUCCESS = 41;
    public static final int DEATTACH_ERROR = 50;
    public static final int DEATTACH_SUCCESS = 51;

    /**
     * Holds one of the codes above. The no-arg constructor leaves it 0, which matches none of
     * them, so the outcome is unknown until setOpt is called.
     */
    private int opt;                        //操作行为

    private String devType;
    private Device.BaseDev dev;

    public DeviceOptionsEvent() {
    }

    public DeviceOptionsEvent(int opt) {
        this.opt = opt;
    }

    /**
     * Sets only the type string; dev stays null.
     */
    public DeviceOptionsEvent(int opt, String devType) {
        this.opt = opt;
        this.devType = devType;
    }

    /**
     * Sets only the device object; devType stays null, so a reader has to check which of the two
     * was filled.
     */
    public DeviceOptionsEvent(int opt, Device.BaseDev dev) {
        this.opt = opt;
        this.dev = dev;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public Device.BaseDev getDev() {
        return dev;
    }

    public void setDev(Device.BaseDev dev) {
        this.dev = dev;
    }

    //请求检查设备升级信息的结果
    public static class RequestCheckDevUpgradeInfoEvent {

        /**
         * Starts false, so an event whose setter was never called reports a failed request.
         */
        private boolean isReqSucceed = false;

        public boolean isReqSucceed() {
            return isReqSucceed;
        }

        public void setReqSucceed(boolean isReqSucceed) {
            this.isReqSucceed = isReqSucceed;
        }
    }

    //关联到集中器下的路由器列表
    public static class GatewayAttachedLightListEvent {

        /**
         * Stays null with the no-arg constructor, so a reader has to check for null as well as for
         * an empty list.
         */
        private ArrayList<Device.Light> lightDevList;

        public GatewayAttachedLightListEvent() {
        }

        public GatewayAttachedLightListEvent(ArrayList<Device.Light> lightDevList) {
            this.lightDevList = lightDevList;
        }

        public ArrayList<Device.Light> getLightDevList() {
            return lightDevList;
        }

        public void setLightDevList(ArrayList<Device.Light> lightDevList) {
            this.lightDevList = lightDevList;
        }

    }

    //关联到集中器下的窗帘列表
    public static class GatewayAttachedCurtainListEvent {

        /**
         * Same as the light list: null until set, and held by reference rather than copied.
         */
        private ArrayList<Device.Curtain> curtainDevList;

        public GatewayAttachedCurtainListEvent() {
        }

        public GatewayAttachedCurtainListEvent(ArrayList<Device.Curtain> curtainDevList) {
            this.curtainDevList = curtainDevList;
        }

        public ArrayList<Device.Curtain> getCurtainDevList() {
            return curtainDevList;
        }

        public void setCurtainDevList(ArrayList<Device.Curtain> curtainDevList) {
            this.curtainDevList = curtainDevList;
        }

    }

    //存储服务器下发的已推送的机顶盒信息列表
    public static class PushedSTBInfoListEvent {

        /**
         * Stored by reference: the list handed in is the exact list readers get back.
         */
        private ArrayList<ECSParam.PushedSTBInfo> pushedSTBInfoList;

        public PushedSTBInfoListEvent() {
        }

        public PushedSTBInfoListEvent(ArrayList<ECSParam.PushedSTBInfo> pushedSTBInfoList) {
            this.pushedSTBInfoList = pushedSTBInfoList;
        }

        public ArrayList<ECSParam.PushedSTBInfo> getPushedSTBInfoList() {
            return pushedSTBInfoList;
        }

        public void setPushedSTBInfoList(ArrayList<ECSParam.PushedSTBInfo> pushedSTBInfoList) {
            this.pushedSTBInfoList = pushedSTBInfoList;
        }

    }

    /**
     * 存储机顶盒列表(添加机顶盒时不需要记录历史推送状态)
     */
    public static class PushedSTBListEvent {

        /**
         * A plain BaseDev list rather than PushedSTBInfo entries, so it carries no per-box push
         * state.
         */
        private ArrayList<Device.BaseDev> stbList;

        public PushedSTBListEvent() {
        }

        public PushedSTBListEvent(ArrayList<Device.BaseDev> stbList) {
            this.stbList = stbList;
        }

        public ArrayList<Device.BaseDev> getStbList() {
            return stbList;
        }

        public void setStbList(ArrayList<Device.BaseDev> stbList) {
            this.stbList = stbList;
        }

    }

    //存储服务器获取的设备列表
    public static class DevListEvent {

        /**
         * Null until passed in or set; the no-arg constructor leaves it empty of any list at all.
         */
        private ArrayList<Device.BaseDev> devList;

        public DevListEvent() {
        }

        public DevListEvent(ArrayList<Device.BaseDev> devList) {
            this.devList = devList;
        }

        public ArrayList<Device.BaseDev> getDevList() {
            return devList;
        }

        public void setDevList(ArrayList<Device.BaseDev> devList) {
            this.devList = devList;
        }

    }

    /**
     * 存储服务器下发的设备信息列表
     */
    public static class DevInfoListEvent {

        /**
         * Both constructors require this value, so every instance gets a target name, though it
         * can still be null if null is passed.
         */
        private String targetAct;   //目标Activity的类名
        private ArrayList<DeviceInfo> devInfoList;

        /**
         * Leaves devInfoList null until setDevInfoList is called.
         */
        public DevInfoListEvent(String targetAct) {
            this.targetAct = targetAct;
        }

        public DevInfoListEvent(String targetAct, ArrayList<DeviceInfo> devInfoList) {
            this.targetAct = targetAct;
            this.devInfoList = devInfoList;
        }

        public ArrayList<DeviceInfo> getDevInfoList() {
            return devInfoList;
        }

        public void setDevInfoList(ArrayList<DeviceInfo> devInfoList) {
            this.devInfoList = devInfoList;
        }

        public String getTargetAct() {
            return targetAct;
        }

        public void setTargetAct(String targetAct) {
            this.targetAct = targetAct;
        }
    }

    //Activity启动事件
    public static class StartDevListActEvent {

        /**
         * Null when the no-arg constructor is used.
         */
        private DeviceInfo deviceInfo;

        public StartDevListActEvent() {
        }

        public StartDevListActEvent(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

    }

    /**
     * 设备操作结果事件
     */
    public static class DevOptResultEvent{

        private String targetAct;   //目标Activity类名

        private BgsRetCode bgsRetCode;
        private ECSParam.SetDeviceToConcernPerson devOptInfo;

        /**
         * Leaves targetAct, bgsRetCode and devOptInfo all null until their setters are called.
         */
        public DevOptResultEvent() {
        }

        /**
         * Sets only devOptInfo; targetAct and bgsRetCode stay null.
         */
        public DevOptResultEvent(ECSParam.SetDeviceToConcernPerson devOptInfo) {
            this.devOptInfo = devOptInfo;
        }

        public DevOptResultEvent(ECSParam.SetDeviceToConcernPerson devOptInfo, BgsRetCode bgsRetCode) {
            this.devOptInfo = devOptInfo;
            this.bgsRetCode = bgsRetCode;
        }

        /**
         * Parameter order differs between constructors. The two-argument form takes devOptInfo
         * then bgsRetCode, while this one puts bgsRetCode before devOptInfo. A swap is caught by
         * the compiler only because the two types differ.
         */
        public DevOptResultEvent(String targetAct, BgsRetCode bgsRetCode, ECSParam.SetDeviceToConcernPerson devOptInfo) {
            this.targetAct = targetAct;
            this.bgsRetCode = bgsRetCode;
            this.devOptInfo = devOptInfo;
        }

        public String getTargetAct() {
            return targetAct;
        }

        public void setTargetAct(String targetAct) {
            this.targetAct = targetAct;
        }

        public ECSParam.SetDeviceToConcernPerson getDevOptInfo() {
            return devOptInfo;
        }

        public void setDevOptInfo(ECSParam.SetDeviceToConcernPerson devOptInfo) {
            this.devOptInfo = devOptInfo;
        }

        public BgsRetCode getBgsRetCode() {
            return bgsRetCode;
        }

        public void setBgsRetCode(BgsRetCode bgsRetCode) {
            this.bgsRetCode = bgsRetCode;
        }
    }

    /**
     * 服务器返回设备已被关联
     */
    public static class DevExistedEvent {}

    /**
     * 服务器返回未关联过此设备
     */
    public static class DevUnknownEvent {}

    //未添加过网关
    public static class DevAttachedGatewayEvent {}

    //添加摄像头网关
    public static class AddCameraGatewayEvent {}

    /*********************************************监控平台相关的事件********************************************************/

    /**
     * 删除监控平台设备网关
     */
    public static class DelCameraGatewayEvent {

        private int position;
        private Contact contact;

        /**
         * There is no no-arg constructor, so a position is always supplied; contact may still be
         * null if the caller passes null.
         */
        public DelCameraGatewayEvent(int position, Contact contact) {
            this.position = position;
            this.contact = contact;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public Contact getContact() {
            return contact;
        }

        public void setContact(Contact contact) {
            this.contact = contact;
        }
    }

    /**
     * 向服务器请求网关是否在线的请求是否成功
     */
    public static class CameraGatewayOnlineEvent {

        private String contactId;
        /**
         * Set only through the constructor or setOnline; the getter is named isOnline, and both
         * reach this field.
         */
        private boolean isOnline;

        public CameraGatewayOnlineEvent(String contactId, boolean isOnline) {
            this.contactId = contactId;
            this.isOnline = isOnline;
        }

        public String getContactId() {
            return contactId;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }
    }

    /**
     * 监控平台验证失败
     */
    public static class CameraGatewayVerifyFailedEvent {}


    /*****************************************服务器下发的推送摄像头分控并更新其信息的结果 start********************************************************/

    public static class PutPlayerCameraExistEvent {}

    /**
     * The failed and success outcomes are separate empty classes, so the type alone tells a reader
     * which result occurred; neither carries data.
     */
    public static class PutPlayerCameraFailedEvent {}

    public static class PutPlayerCameraSuccessEvent {}

    /*****************************************服务器下发的删除摄像头分控的结果 start********************************************************/
    public static class DelPlayerCameraFailedEvent {}

    /**
     * Carries the id of the player the camera was detached from.
     */
    public static class DelPlayerCameraSuccessEvent {
        /**
         * A public field read directly, with no getter; it can be reassigned after construction.
         */
        public String playerId;

        public DelPlayerCameraSuccessEvent(String playerId) {
            this.playerId = playerId;
        }
    }

    /*****************************************服务器下发的删除摄像头分控的结果 end********************************************************/


    /*****************************************服务器下发的推送摄像头联动并更新其信息的结果 start********************************************************/
    public static class PutPlayerCpFailedEvent {}

    /**
     * Like its failed counterpart above, it carries no data.
     */
    public static class PutPlayerCpSuccessEvent {}
    /*****************************************服务器下发的推送摄像头联动并更新其信息的结果 end********************************************************/


    /*****************************************服务器下发的删除摄像头联动的结果 start********************************************************/
    public static class DelPlayerCpFailedEvent {}

    /**
     * Carries the id of the player the care person was detached from.
     */
    public static class DelPlayerCpSuccessEvent {
        /**
         * A public field read directly, with no getter, just like DelPlayerCameraSuccessEvent.
         */
        public String playerId;

        public DelPlayerCpSuccessEvent(String playerId) {
            this.playerId = playerId;
        }
    }
    /*****************************************服务器下发的删除摄像头联动的结果 end********************************************************/

    /**
     * 连接服务器失败
     */
    public static class ConnectToServerFailedEvent {}
}
