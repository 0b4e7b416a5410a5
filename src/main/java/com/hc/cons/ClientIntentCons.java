/*
 * Groups the shared string keys and integer codes that the app's screens and components exchange:
 * broadcast action names, IOTC tunnel result codes, add-device method codes and the keys for
 * putting and reading Intent extras. The sender and the receiver must use the same constant, so
 * changing a value's text breaks any data passed or kept under the old text. The nested classes
 * are inner classes, not static ones. Their members are still compile-time constants reached
 * through the class name, such as ClientIntentCons.BroadcastAction.IOTC_IS_READY, with no outer
 * instance needed.
 */
package com.hc.cons;

public class ClientIntentCons {

    /**
     * Broadcast action strings; a receiver matches only the exact text, so the value, not the
     * field name, is what links sender and receiver.
     */
    public class BroadcastAction {
        /**
         * IOTC: device and apk use IOTC communication <br>
         * 设备和app 是否建立IOTC 连接完成 <br>
         */
        public static final String IOTC_IS_READY = "iotc_is_ready";
        /**
         * IOTC: device and apk use IOTC communication <br>
         * 设备和app 是否建立IOTC 连接失败 <br>
         */
        public static final String IOTC_IS_FAIL = "iotc_is_fail";

        /**
         * 接收到截屏数据 <br>
         */
        public static final String RECV_SCREENSHOT_COMPLETE = "recv_screenshot_complete";
        /**
         * 远程设备相册中的文件在本机上已经存在
         */
        public static final String REMOTE_DEV_FILE_EXIST = "remote_dev_file_exist";
        /**
         * 发送文件给设备，设备拒绝接收。
         */
        public static final String REMOTE_DEV_REJECT_RECV = "remote_dev_deject_recv";
        /**
         * 发送文件给设备，发送失败
         */
        public static final String SEND_FILE_FAIL = "send_file_fail";

        /**
         * 上传了所有的文件并且通知云端解压完成
         */
        public static final String SEND_ALL_FILE_FINISH = "send_all_file_finish";
        /**
         * 更新相册显示
         */
        public static final String UPDATE_MEDIA_SHOW = "update_media_show";

        /**
         * 相册
         */
        public static final String PHOTOGALLERY = "photo_gallery";
        /**
         * 注册完成
         */
        public static final String REGISTER_COMPLETE = "register_complete";
    }

    /**
     * IOTC tunnel outcome codes; the four values 0x88, 0x44, 0x66 and 0x22 are all distinct, so a
     * message handler can switch on them without two cases colliding.
     */
    public class IOTCTunnelReadyMessage {
        public static final int MSG_IOTC_OK = 0x88;

        public static final int MSG_IOTC_FAIL = 0x44;

        public static final int MSG_IOTC_CONNECT_FAIL = 0x66;

        public static final int MSG_IOTC_CONNECT_SUCCESS = 0x22;
    }

    /**
     * The three add-device codes are distinct small integers, 1 to 3, so they can be compared
     * directly or used as switch cases.
     */
    public class AddDeviceTypeParams {
        /**
         * 通过二维码扫描添加设备
         */
        public static final int ADD_DEVICE_TYPE_QR = 0x01;
        /**
         * 通过匹配蓝牙
         */
        public static final int ADD_DEVICE_TYPE_BT = 0x02;

        /**
         * 该设备不需要添加，可以直接使用。
         */
        public static final int ADD_DEVICE_TYPE_NONE = 0x03;
    }

    /**
     * Keys for Intent extras. Keys are matched by their text and are case-sensitive, so
     * "userDetail" (INTENT_USERDETAIL) and "userdetail" (INTENT_KEY_USERDETAIL) name two separate
     * extras.
     */
    public class IntentKey {

        /**
         * 设备ID<br>
         */
        public static final String INTENT_DEV_ID = "dev_id";
        /**
         * cp信息<br>
         */
        public static final String INTENT_CP = "concern_person";
        /**
         * This field holds "cp" while INTENT_CP holds "concern_person", so the two are different
         * extras and a value put under one is not found under the other.
         */
        public static final String INTENT_CONCERN_PERSON = "cp";
        /**
         * 用户名
         */
        public static final String INTENT_ACCOUNT = "account";
        /**
         * 用于进入Main界面区分从聊天界面还是从登录界面 <br>
         */
        public static final String INTENT_LAST_ACT = "last_act";

        /**
         * 用户ID<br>
         */
        public static final String INTENT_USERID = "UserId";// 用户ID

        /**
         * User Detail <br>
         */
        public static final String INTENT_USERDETAIL = "userDetail";

        /**
         * 用于快速添加普通版的CP <br>
         */
        public static final String INTENT_SIMPLE_DEVICE = "simple_added_dev";

        /**
         * These five keys each carry one concern person field with short camel-case text, separate
         * from the whole-object keys above.
         */
        public static final String INTENT_CONCERN_PERSON_NAME = "cpName";// 关心人姓名
        public static final String INTENT_CONCERN_PERSON_AGE = "cpAge";// 关心人年龄
        public static final String INTENT_CONCERN_PERSON_GENDER = "cpGender";// 关心人性别
        public static final String INTENT_CONCERN_PERSON_HEIGHT = "cpHeight";// 关心人身高
        public static final String INTENT_CONCERN_PERSON_ID = "cpId";// 关心人编号

        /**
         * 关心人ID列表 <br>
         */
        public static final String INTENT_CP_ID_LIST = "cpIdList";
        public static final String INTENT_BLUETOOTH_DEVICE = "bluetooth_device";
        public static final String INTENT_BT_NAME = "bluetooth_name";
        /**
         * INTENT_BT_MAC ("bluetooth_mac") and INTENT_BTMAC ("BtMac") are different keys, so a MAC
         * stored under one cannot be read through the other.
         */
        public static final String INTENT_BT_MAC = "bluetooth_mac";
        public static final String INTENT_BT_TYPE = "bt_type";
        public static final String INTENT_BTMAC = "BtMac";

        /** 扫描二维码传送的功能类型 */
        public static final String SCANNER_FUNCTION_TYPE = "function_type";
        /** 扫描得到的数据 */
        public static final String SCANNER_RESULT = "result";
        /** 添加的设备类型 */
        public static final String INTENT_ADD_DEVICE_TYPE = "add_device_type";
        /** 用户选择手机设备,扫描二维码传递设备名称 */
        public static final String INTENT_DEVICE_TYPE = "device_type";

        /** 设备选项 */
        public static final String INTENT_DEVICE_OPT = "device_opt";
        /** 选中的设备选项列表 */
        public static final String INTENT_DEVICE_OPT_SELECT = "device_opt_select";

        /**
         * 关心人对应的蓝牙设备类型<br>
         */
        public static final String INTENT_CP_ATTACHED_DEV_TYPE = "cp_attached_dev_type";

        public static final String INTENT_VG_P2PKEY = "voicegataway_p2p_key";

        public static final String INTENT_MEDIAFILE_LIST = "mediaFile_list";

        public static final String KEY_FILE_ALBUM_INDEX = "file_album_index";

        public static final String INTENT_IR_CTRL = "ir_ctrl";

        public static final String INTENT_SETTING_CTRL = "setting_ctrl";

        public static final String INTENT_REMOTE_FILELIST = "remote_resp_list";

        /**
         * The screenshot length and the screenshot data travel under two separate keys, so a
         * receiver reads them as two extras.
         */
        public static final String INTENT_RECV_SCREENSHOT_LEN = "recv_screenshot_len";

        public static final String INTENT_RECV_SCREENSHOT = "recv_screenshot";

        /**
         * The key text "AlreadyPushSTBList" does not follow the field name, so search for the
         * string when tracing where this extra is read.
         */
        public static final String INTENT_KEY_STBID = "AlreadyPushSTBList";
        public static final String INTENT_KEY_MODIFT_TYPE = "account_modify_type";
        public static final String INTENT_USER_ENTER_OLD_QKS = "user_enter_old_qks";

        public static final String INTENT_JUMP_FROM_PLAYFRAG = "jump_from_playfrag";

        /** 是否从推送消息界面跳转进MessageActivity */
        public static final String INTENT_JUMP_TO_PUSHMSG_ACT = "jump_to_pushmsg_act";

        /**
         * key for user detail pushed from model to client
         */
        public static final String INTENT_KEY_USERDETAIL = "userdetail";
        /**
         * key for concern person pushed from model to client
         */
        public static final String INTENT_KEY_PUSH_CP = "push_cp";
        /**
         * key for camera pushed from model to client
         */
        public static final String INTENT_KEY_PUSH_CAMERA = "push_camera";
        /**
         * key for pushing to player
         */
        public static final String INTENT_KEY_PUSH_TO_PLAYER = "push_to_player";

        public static final String INTENT_HAMNATODYNAMOMETER_ID = "hamnatodynamometer_id";

        public static final String INTENT_BLE_SCALE_ID = "ble_scale_id";

        /**
         * 存储当前模块
         */
        public static final String INTENT_CURRENT_MEDIA = "current_media";

        public static final String INTENT_DEV_NO_BOUND = "dev_no_bound_cp";

        /**
         * 快速添加设备
         */
        public static final String INTENT_QUICK_ADD_DEVICE = "quick_add_device";
        /**
         * 二维码的设备号(扫描二维码添加设备)
         */
        public static final String INTENT_QR_DEV_ID = "qr_dev_id";
        /**
         * 添加设备方式
         */
        public static final String INTENT_DEVICE_ADD_MODE = "device_add_mode";

        /**
         * 设备方式参数值 自动
         */
        public static final String ADD_MODE_AUTO = "auto";

        /**
         * 设备方式参数值 人工
         */
        public static final String ADD_MODE_MANUAL = "manual";
        /**
         * Distinct from INTENT_ACCOUNT ("account"); a value put under one key is not visible under
         * the other.
         */
        public static final String INTENT_ACCOUNT_NAME = "account_name";

        public static final String INTENT_ACCOUNT_PWD = "account_pwd";
        /** 是否点击消息推送查看具体报警内容 */
        public final static String KEY_IS_VIEW_ALARM_MSG = "is_view_alarm_msg";
        /**
         * 扫描二维码添加设备 跳转传递参数
         */
        public static final String INTENT_ADD_DEV_BY_QR = "add_dev_by_qr";

        /**
         * 选择多网关标识 <br>
         */
        public static final String INTENT_SELECT_All_GATEWAY = "select_all_gateway";
        public static final String INTENT_CP_HEALTH_DATA = "cp_health_data";
        public static final String INTENT_PHOTOLIST = "photo_list";
        public static final String INTENT_CP_ICON_RESID = "cpIconResId";

    }

}
