/*
 * Builds byte frames for commands sent to a control host: Bluetooth central operations, infrared
 * sends, bed or 433M light and curtain writes, and raw 433M frames. The three unified builders
 * share one layout. It is 'IPC2', two start bytes, a little-endian user ID, six MAC bytes and a
 * two-byte body length. Then come a module byte with its own length byte, an operation byte, an
 * optional length-prefixed payload and three end bytes. The first end byte is replaced by an
 * additive checksum over everything after the first six bytes. The header pieces are static arrays
 * that every call rewrites in place, and each builder calls setUserID first so the user ID bytes
 * follow the current NpcCommon.mThreeNum.
 */
package com.hc.util;

import com.wf.global.MyApp;
import com.wf.global.NpcCommon;
import com.wf.global.U8CRC8Table;
import com.wf.utils.Utils;

public class IPCCtrlCmdUtil {
    /**
     * These strings are the operation codes accepted by unifiedIPCOperaCmd (BT_DEV_REQ through
     * TIME_RESPOND) and the device types accepted by unifiedDevCtrlCmd and M433CtrlCmd (TYPE_BED,
     * TYPE_LIGHT, TYPE_CURTAIN).
     */
    public static final String BT_DEV_REQ = "bt_device_request";
    public static final String CONNECTION_AUTO = "connection_auto";
    public static final String CONNECTION_MANUAL = "connection_manual";
    public static final String DEVICE_SCAN = "device_scan";
    public static final String DEVICE_LINK = "device_link";
    public static final String DEVICE_UNLINK = "device_unlink";
    public static final String TIME_RESPOND = "time";
    public static final String TYPE_BED = "bed";
    public static final String TYPE_LIGHT = "light";
    public static final String TYPE_CURTAIN = "curtain";
    /**
     * Module bytes for the first byte of _cmd_IPCModule: the infrared path writes CENTRAL_IR, the
     * light and curtain path CENTRAL_433M, the operation path CENTRAL_BT and the bed path
     * DEVICE_BED.
     */
    public static byte CENTRAL_OTHERS = 0x20;
    public static byte CENTRAL_IR = 0x21;
    public static byte CENTRAL_433M = 0x22;
    public static byte CENTRAL_BT = 0x24;
    public static byte DEVICE_UNKNOWN = 0x00;
    public static byte DEVICE_BED = 0x41;// 'A'
    public static byte DEVICE_HEART = 0x42;// 'B'
    public static byte DEVICE_SLEEP = 0x44;// 'D'
    public static byte DEVICE_KANGTAI_BLOOD = 0x48;// 'H'
    public static byte DEVICE_RUIDIEN_BLOOD = 0x49;// 'I'
    public static byte DEVICE_IAQT = 0x4A;// 'J'
    public static byte DEVICE_BLE_SCALE = 0x50;// 'P'
    public static byte CENTRAL_SCANING = 1;
    public static byte CENTRAL_BUSY = 4;
    public static byte CENTRAL_CONN_MAX = 5;
    public static byte IPC_CONNECTED_BY_OTHERS = 6;
    /**
     * Operation bytes for _cmd_CentralCtrl: unifiedIPCOperaCmd maps each of its seven string codes
     * to one of these, IR_Send is fixed for infrared, M433_SEND for 433M and PERIPHREAL_WRITE for
     * the bed.
     */
    public static byte IR_Send = 0x71;
    public static byte IR_LEARN = 0x72;
    public static byte M433_SEND = 0x74;
    public static byte M433_STATE = 0x75;
    public static byte SCAN_DEV = (byte) 0x81;
    public static byte DEV_LINK = (byte) 0x82;
    public static byte DEV_UNLINK = (byte) 0x83;
    public static byte AUTO_CONN = (byte) 0x84;
    public static byte MANUAL_CONN = (byte) 0x85;
    public static byte TIME_STAMP = (byte) 0x88;
    public static byte DEV_ATTACH = (byte) 0x89;
    public static byte CENTRAL_DEV_TABLE = (byte) 0x8A;
    public static byte CENTRAL_IPC_STATUS = (byte) 0x8B;
    public static byte PERIPHREAL_WRITE = (byte) 0x8E;
    public static byte PERIPHREAL_RESPON = (byte) 0x8F;
    /**
     * Opens every frame; the old-version branch of unifiedDevCtrlCmd sends only these four bytes
     * followed by the raw control code.
     */
    public static byte[] _cmd_IPC2 = {
            'I', 'P', 'C', '2'
    };
    /**
     * Together with the four 'IPC2' bytes these form the six leading bytes that every checksum
     * skips.
     */
    public static byte[] _cmd_Start = {0x06, 0x1A};
    /**
     * Header fields reused across calls; each builder overwrites the bytes it needs before
     * merging, and nothing in this class writes to _cmd_IPCMac.
     */
    private static byte _cmd_UserID[] = {0x00, 0x00, 0x00, 0x00};
    private static byte _cmd_IPCMac[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Little-endian length of everything from the module bytes through the payload.
     */
    private static byte _cmd_MsgbodyTotalLen[] = {0x00, 0x00};
    /**
     * Byte 0 selects the module; byte 1 counts the operation byte plus the payload that follow it.
     */
    private static byte _cmd_IPCModule[] = {0x00, 0x00};//CentralCtrl中要求的最基本的长度是两字节，一个是集中控制，一个是长度
    private static byte _cmd_CentralCtrl[] = {0x00};// mulit type

    /**
     * One-byte length prefix placed before a payload; only the low 8 bits of the length are kept.
     */
    private static byte[] _cmd_DevCtrlLen = {0x00};
    /**
     * Bed path only: bytes 0 to 5 receive the device MAC in reverse order and byte 6 the length of
     * the control code.
     */
    private static byte _cmd_DevCtrl[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * The first end byte is overwritten with the checksum in each unified builder's returned
     * buffer.
     */
    public static byte[] _cmdEnd = {0x0A, (byte) 0xFF, 0x1A};
    public static byte[] _cmdTimeStamp = {0, 0, 0, 0};

    private static long _serialID;

    /**
     * Parses NpcCommon.mThreeNum as a decimal long and stores its low four bytes least significant
     * first, e.g. 258 gives 02 01 00 00; a non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public static void setUserID() {
        _serialID = Long.parseLong(NpcCommon.mThreeNum);
        _cmd_UserID[0] = (byte) (_serialID & 0xFF);
        _cmd_UserID[1] = (byte) ((_serialID & 0xFF00) >> 8);
        _cmd_UserID[2] = (byte) ((_serialID & 0xFF0000) >> 16);
        _cmd_UserID[3] = (byte) ((_serialID & 0xFF000000) >> 24);
    }

    /**
     * ipcOperCode 见类成员常量
     */
    public static byte[] unifiedIPCOperaCmd(String ipcOperCode, byte[] devMac) {
        setUserID();
        int mac_len = 0;
        byte checkSum = 0;

        byte[] operateDevMac = null;
        // With a MAC the payload becomes a length byte plus the reversed MAC, so 6-byte A B C D E
        // F gives 06 F E D C B A and mac_len 7; without one mac_len stays 0.
        if (devMac != null) {
            _cmd_DevCtrlLen[0] = (byte) (devMac.length & 0xFF);
            operateDevMac = ByteUtils.getMergeBytes(_cmd_DevCtrlLen, devMac);
            mac_len = operateDevMac.length;
            // The merge copies the MAC in order; this loop rewrites indices 1 to n back to front
            // and leaves the length byte at index 0.
            for (int i = 0; i < devMac.length; i++) {
                operateDevMac[operateDevMac.length - 1 - i] = devMac[i];
            }
        }

        _cmd_IPCModule[0] = CENTRAL_BT;
        // Operation byte plus payload: 1 with no MAC, 8 with a 6-byte MAC.
        _cmd_IPCModule[1] = (byte) ((_cmd_CentralCtrl.length + mac_len) & 0xFF);

        //判断控制何种命令
        if (ipcOperCode.equals(BT_DEV_REQ)) {
            _cmd_CentralCtrl[0] = CENTRAL_DEV_TABLE;
        } else if (ipcOperCode.equals(CONNECTION_AUTO)) {
            _cmd_CentralCtrl[0] = AUTO_CONN;
        } else if (ipcOperCode.equals(CONNECTION_MANUAL)) {
            _cmd_CentralCtrl[0] = MANUAL_CONN;
        } else if (ipcOperCode.equals(DEVICE_SCAN)) {
            _cmd_CentralCtrl[0] = SCAN_DEV;
        } else if (ipcOperCode.equals(DEVICE_LINK)) {
            _cmd_CentralCtrl[0] = DEV_LINK;
        } else if (ipcOperCode.equals(DEVICE_UNLINK)) {
            _cmd_CentralCtrl[0] = DEV_UNLINK;
        } else if (ipcOperCode.equals(TIME_RESPOND)) {
            _cmd_CentralCtrl[0] = TIME_STAMP;
        }

        /********************************************** 确定长度 ********************************************/
        int ipc_userId_len = _cmd_UserID.length;
        int ipc_Mac_len = _cmd_IPCMac.length;
        int ipc_MsgBodyLen_len = _cmd_MsgbodyTotalLen.length;
        int ipc_IPCModule_len = _cmd_IPCModule.length;
        int ipc_CentralCtrl_len = _cmd_CentralCtrl.length + mac_len;

        // totalLen spans user ID, MAC, body length, module bytes, operation byte and payload, so
        // 15 with no MAC; the body length field leaves out the first three fields, giving 3.
        int totalLen = ipc_userId_len + ipc_Mac_len + ipc_MsgBodyLen_len + ipc_IPCModule_len + ipc_CentralCtrl_len;
        _cmd_MsgbodyTotalLen[0] = (byte) ((ipc_IPCModule_len + ipc_CentralCtrl_len) & 0xFF);
        _cmd_MsgbodyTotalLen[1] = (byte) (((ipc_IPCModule_len + ipc_CentralCtrl_len) & 0xFF00) >> 8);

        /********************************************** 确定要发送的内容 ********************************************************/
        byte[] sendbuf;

        // Only link, unlink and time append the length-prefixed MAC; other codes send the header
        // and operation byte alone.
        if (ipcOperCode.equals(DEVICE_LINK) || ipcOperCode.equals(DEVICE_UNLINK) || ipcOperCode.equals(TIME_RESPOND)) {
            sendbuf = ByteUtils.getMergeBytes(_cmd_IPC2, _cmd_Start, _cmd_UserID, _cmd_IPCMac, _cmd_MsgbodyTotalLen
                    , _cmd_IPCModule, _cmd_CentralCtrl, operateDevMac, _cmdEnd);
        } else {
            sendbuf = ByteUtils.getMergeBytes(_cmd_IPC2, _cmd_Start, _cmd_UserID, _cmd_IPCMac, _cmd_MsgbodyTotalLen
                    , _cmd_IPCModule, _cmd_CentralCtrl, _cmdEnd);
        }

        // Sums totalLen bytes from index 6 into a byte, wrapping modulo 256, and the sum is stored
        // three bytes from the end.
        for (int i = 0; i < totalLen; i++) {
            checkSum += sendbuf[i + 6];// 跳过前6字节
        }
        sendbuf[sendbuf.length - 3] = (byte) (checkSum & 0xFF);

        String s = Utils.BinaryToHexString(sendbuf);
        System.out.println(s);
        return sendbuf;
    }

    /**
     * 红外控制命令统一接口
     *
     * @param irCtrlCmd 例如：Utils.hexStringToByte("AA5500000000")
     */
    public static byte[] unifiedIRCtrlCmd(byte[] irCtrlCmd) {
        setUserID();
        int mac_len;
        byte checkSum = 0;

        //加入一个字节长度
        _cmd_DevCtrlLen[0] = (byte) (irCtrlCmd.length & 0xFF);
        byte[] operateDevMac = ByteUtils.getMergeBytes(_cmd_DevCtrlLen, irCtrlCmd);

        mac_len = operateDevMac.length;

        //配置集中控制模块
        _cmd_IPCModule[0] = CENTRAL_IR;
        // For a 6-byte IR code the payload is 7 bytes, this byte 8, the body length 10 and
        // totalLen 22, so the checksum covers indices 6 through 27.
        _cmd_IPCModule[1] = (byte) ((_cmd_CentralCtrl.length + mac_len) & 0xFF);
        //判断控制何种命令
        _cmd_CentralCtrl[0] = IR_Send;

        /********************************************** 确定长度 ********************************************/
        int ipc_userId_len = _cmd_UserID.length;
        int ipc_Mac_len = _cmd_IPCMac.length;
        int ipc_MsgBodyLen_len = _cmd_MsgbodyTotalLen.length;
        int ipc_IPCModule_len = _cmd_IPCModule.length;
        int ipc_CentralCtrl_len = _cmd_CentralCtrl.length + mac_len;

        int totalLen = ipc_userId_len + ipc_Mac_len + ipc_MsgBodyLen_len + ipc_IPCModule_len + ipc_CentralCtrl_len;
        _cmd_MsgbodyTotalLen[0] = (byte) ((ipc_IPCModule_len + ipc_CentralCtrl_len) & 0xFF);
        _cmd_MsgbodyTotalLen[1] = (byte) (((ipc_IPCModule_len + ipc_CentralCtrl_len) & 0xFF00) >> 8);

        /********************************************** 确定要发送的内容 ********************************************************/
        byte[] sendbuf;
        sendbuf = ByteUtils.getMergeBytes(_cmd_IPC2, _cmd_Start, _cmd_UserID, _cmd_IPCMac, _cmd_MsgbodyTotalLen
                , _cmd_IPCModule, _cmd_CentralCtrl, operateDevMac, _cmdEnd);

        for (int i = 6; i < totalLen + 6; i++) {
            checkSum += sendbuf[i];
        }
        sendbuf[sendbuf.length - 3] = (byte) (checkSum & 0xFF);

        String s = Utils.BinaryToHexString(sendbuf);
        System.out.println(s);
        return sendbuf;
    }

    /**
     * deviceType 见类成员常量
     * <br>控制器（如接在WiFi控制主机上的蓝牙、433M控制器)</br>
     * ctrlCode是发送的控制码
     *
     * @param ctrlCode 例如：Utils.hexStringToByte("AA5500000000")
     */
    public static byte[] unifiedDevCtrlCmd(String deviceType, byte[] devMac, byte[] ctrlCode) {
        byte[] sendbuf = null;
        // The new-version flag chooses between the full header with checksum and 'IPC2' followed
        // directly by ctrlCode.
        if (MyApp.isIPCNewVer()) {
            byte checkSum = 0;
            setUserID();
            // deviceType must be bed, light or curtain; any other value leaves sendbuf null and
            // the length read after these branches throws NullPointerException.
            if (deviceType.equals(TYPE_BED)) {//床
                _cmd_IPCModule[0] = DEVICE_BED;

                int devControlLen = ctrlCode.length;
                // devMac may have at most six bytes, since index 5 - i goes negative beyond that.
                _cmd_DevCtrl[6] = (byte) (devControlLen & 0xff);
                _cmd_DevCtrlLen[0] = (byte) (devMac.length & 0xff);

                //注意这里mac地址要反转字节
                for (int i = 0; i < devMac.length; i++) {
                    _cmd_DevCtrl[5 - i] = devMac[i];
                }
                _cmd_CentralCtrl[0] = PERIPHREAL_WRITE;
                // Bed payload is the MAC length, seven device-control bytes, then the code, e.g. 1
                // + 7 + 5 = 13 bytes for a 6-byte MAC and a 5-byte code.
                sendbuf = ByteUtils.getMergeBytes(_cmd_DevCtrlLen, _cmd_DevCtrl, ctrlCode);
            } else if (deviceType.equals(TYPE_LIGHT) || deviceType.equals(TYPE_CURTAIN)) {//灯光或窗帘
                // Light and curtain payload is only the length-prefixed code, routed through the
                // 433M module.
                _cmd_DevCtrlLen[0] = (byte) (ctrlCode.length & 0xff);
                sendbuf = ByteUtils.getMergeBytes(_cmd_DevCtrlLen, ctrlCode);
                _cmd_IPCModule[0] = CENTRAL_433M;
                _cmd_CentralCtrl[0] = M433_SEND;
            }
            // afterIPCModulelen is operation byte plus payload; lenRealTotal adds two more
            // one-byte arrays, matching the two module bytes, so a 13-byte payload gives 14 and 16
            // and a 7-byte light payload gives 8 and 10.
            int afterIPCModulelen = sendbuf.length + _cmd_CentralCtrl.length;
            int lenRealTotal = _cmd_CentralCtrl.length + afterIPCModulelen + _cmd_DevCtrlLen.length;
            _cmd_IPCModule[1] = (byte) (afterIPCModulelen & 0xff);

            _cmd_MsgbodyTotalLen[0] = (byte) (lenRealTotal & 0xff);
            _cmd_MsgbodyTotalLen[1] = (byte) ((0xff00 & lenRealTotal) >> 8);
            sendbuf = ByteUtils.getMergeBytes(_cmd_IPC2, _cmd_Start, _cmd_UserID, _cmd_IPCMac, _cmd_MsgbodyTotalLen
                    , _cmd_IPCModule, _cmd_CentralCtrl, sendbuf, _cmdEnd);
            int checkSumPointStart = 6;
            // Adding user ID, body, length field and MAC sizes to 6 makes the sum cover the same
            // span as the other builders, e.g. 6 + 4 + 16 + 2 + 6 = 34 for the bed example.
            int checkSumPointEnd = checkSumPointStart + _cmd_UserID.length + lenRealTotal + _cmd_MsgbodyTotalLen.length + _cmd_IPCMac.length;
            for (int i = checkSumPointStart; i < checkSumPointEnd; i++) {
                checkSum += sendbuf[i];// 跳过前6字节
            }
            sendbuf[sendbuf.length - 3] = (byte) (checkSum & 0xFF);
            String s = Utils.BinaryToHexString(sendbuf);
            System.out.println(s);

        } else {
            // This form carries no header, length or checksum.
            sendbuf = ByteUtils.getMergeBytes(_cmd_IPC2, ctrlCode);
        }
        return sendbuf;
    }

    /**
     * Builds a raw 433M frame in the layout chosen by the new-version flag; addr is parsed as a
     * decimal long whose low four bytes go most significant first, e.g. "305419896" fills 12 34 56
     * 78.
     */
    public static byte[] M433CtrlCmd(String devType, String addr, byte controlCmd, byte devNum) {
        long addrNum = Long.parseLong(addr);
        byte[] ctrlCmd;

        if (MyApp.isIPCNewVer()) {
            byte[] newLayoutFrame = {
                    (byte) 0xD2, 0x04, 0x00,
                    0x01, //第几路
                    0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00,
                    0x00, 0x00, 0x67, 0x18,
                    0x00, 0x00, 0x00, 0x01,
                    0x00};
            //转换433模块设备地址
            newLayoutFrame[2] = controlCmd;
            newLayoutFrame[13] = (byte) (addrNum & 0xff);
            newLayoutFrame[12] = (byte) ((addrNum & 0xff00) >> 8);
            newLayoutFrame[11] = (byte) ((addrNum & 0xff0000) >> 16);
            newLayoutFrame[10] = (byte) ((addrNum & 0xff000000) >> 24);
            //需要转换窗帘还是灯光
            if (devType.equals(TYPE_CURTAIN)) {//电机控制
                newLayoutFrame[1] = 0x04;//表示电机
                newLayoutFrame[3] = devNum;
            } else if (devType.equals(TYPE_LIGHT)) {//灯
                newLayoutFrame[1] = 0x03;//表示灯
                newLayoutFrame[3] = 1;
            }
            // The new layout is returned without any checksum.
            ctrlCmd = ByteUtils.getMergeBytes(newLayoutFrame);
        } else {
            // The old layout holds the same fields six bytes later (kind 7, command 8, channel 9,
            // address 16 to 19) and ends with a CRC byte in place of 'T'.
            byte[] oldLayoutFrame = {
                    'U', 0x00, 0x13,
                    0x06, 0x01, 'f', (byte) 0xD2,
                    0x03, 0x00,
                    0x01, //第几路
                    0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00,
                    0x00, 0x00, 0x67, 0x18, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00,
                    'T'
            };
            //转换433模块设备地址
            oldLayoutFrame[8] = controlCmd;
            oldLayoutFrame[19] = (byte) (addrNum & 0xff);
            oldLayoutFrame[18] = (byte) ((addrNum & 0xff00) >> 8);
            oldLayoutFrame[17] = (byte) ((addrNum & 0xff0000) >> 16);
            oldLayoutFrame[16] = (byte) ((addrNum & 0xff000000) >> 24);
            //需要转换窗帘还是灯光
            if (devType.equals(TYPE_CURTAIN)) {//电机控制
                oldLayoutFrame[7] = 0x04;//表示电机
                oldLayoutFrame[9] = devNum;
            } else if (devType.equals(TYPE_LIGHT)) {//灯
                oldLayoutFrame[7] = 0x03;//表示灯
                oldLayoutFrame[9] = 1;
            }
            byte checkSun = 0;
            // Table-driven CRC-8 from index 6 up to the last byte: each step indexes the table
            // with the data byte XOR the running value.
            for (int i = 6; i < oldLayoutFrame.length - 1; i++) {
                checkSun = new U8CRC8Table().u8CRC8Table[(oldLayoutFrame[i] ^ checkSun) & 0xFF];
            }
            oldLayoutFrame[oldLayoutFrame.length - 1] = checkSun;
            ctrlCmd = ByteUtils.getMergeBytes(oldLayoutFrame);
        }
        return ctrlCmd;
    }
}
