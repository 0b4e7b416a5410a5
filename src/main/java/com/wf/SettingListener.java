package com.wf;

import com.hc.sleepmgr.R;
import com.hc.util.IPCCtrlCmdUtil;
import com.p2p.core.ISetting;
import com.p2p.core.P2PHandler;
import com.wf.data.BTDevListUpdateEvent;
import com.wf.data.IPCReqTimeStampEvent;
import com.wf.data.IPCStatusRespEvent;
import com.wf.data.IPCVerReqEvent;
import com.wf.data.LostDataPackageEvent;
import com.wf.entity.BTDeviceInfo;
import com.wf.global.MyApp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 设备串口（UART）数据的回调。发送失败时发出 LostDataPackageEvent；IPC 发回的蓝牙模块数据帧
 * 解析后以事件发出。
 * <p>
 * IPC 的数据帧与 IPCCtrlCmdUtil 组的帧相同："IPC2"、0x06 0x1A、用户ID(4)、IPC MAC(6)、
 * 消息体长度(2)、模块 0x24、模块长度(控制码 + 数据的字节数)、控制码、数据、校验和、0xFF 0x1A。
 * 控制码与数据：
 * <ul>
 * <li>0x8A 设备表（回复 bt_device_request）：版本号长度 n、版本号 n 字节(ASCII)、设备数 m、
 * m 个 [设备类型, 连接状态(1 已连接), MAC 6 字节(低字节在前)]；</li>
 * <li>0x8B IPC 状态：状态 1 字节（见 IPCCtrlCmdUtil 的 CENTRAL_SCANING 等）；</li>
 * <li>0x84 / 0x85 已切换为自动 / 手动连接；</li>
 * <li>0x88 IPC 请求时间，回复当前时间（秒）。</li>
 * </ul>
 */
public class SettingListener implements ISetting {

	private static final byte[] FRAME_HEAD = { 'I', 'P', 'C', '2' };
	private static final int OFFSET_MODULE = 18;
	private static final int OFFSET_MODULE_LEN = 19;
	private static final int OFFSET_CTRL = 20;
	private static final int OFFSET_DATA = 21;
	/** 校验和与帧尾 */
	private static final int FRAME_TAIL_LEN = 3;
	private static final int DEV_ITEM_LEN = 8;

	@Override
	public void vRetSendDataToURAT(String deviceId, int result) {
		if (result != P2PHandler.SEND_OK) {
			EventBus.getDefault().post(new LostDataPackageEvent());
		}
	}

	@Override
	public void vRetURATData(String deviceId, byte[] data, int length) {
		if (length < OFFSET_DATA + FRAME_TAIL_LEN || length > data.length
				|| !Arrays.equals(FRAME_HEAD, Arrays.copyOf(data, FRAME_HEAD.length))
				|| data[OFFSET_MODULE] != IPCCtrlCmdUtil.CENTRAL_BT) {
			return;
		}
		int dataLen = (data[OFFSET_MODULE_LEN] & 0xFF) - 1;
		if (dataLen < 0 || OFFSET_DATA + dataLen + FRAME_TAIL_LEN > length) {
			return;
		}
		byte ctrl = data[OFFSET_CTRL];
		byte[] body = Arrays.copyOfRange(data, OFFSET_DATA, OFFSET_DATA + dataLen);
		if (ctrl == IPCCtrlCmdUtil.CENTRAL_DEV_TABLE) {
			onDevTable(body);
		} else if (ctrl == IPCCtrlCmdUtil.CENTRAL_IPC_STATUS) {
			if (body.length > 0) {
				// The status keeps its signed byte value, as the screens compare it with the byte
				// constants of IPCCtrlCmdUtil.
				EventBus.getDefault().post(new IPCStatusRespEvent(body[0]));
			}
		} else if (ctrl == IPCCtrlCmdUtil.AUTO_CONN || ctrl == IPCCtrlCmdUtil.MANUAL_CONN) {
			EventBus.getDefault().post(new IPCStatusRespEvent(ctrl));
		} else if (ctrl == IPCCtrlCmdUtil.TIME_STAMP) {
			long seconds = System.currentTimeMillis() / 1000;
			// Most significant byte first; unifiedIPCOperaCmd writes them in reverse order.
			byte[] time = { (byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds };
			EventBus.getDefault().post(new IPCReqTimeStampEvent(
					IPCCtrlCmdUtil.unifiedIPCOperaCmd(IPCCtrlCmdUtil.TIME_RESPOND, time)));
		}
	}

	private void onDevTable(byte[] body) {
		if (body.length < 1) {
			return;
		}
		int verLen = body[0] & 0xFF;
		if (body.length < 1 + verLen + 1) {
			return;
		}
		// Only a newer IPC answers the device request.
		MyApp.setIsIPCNewVer(true);
		String version = new String(body, 1, verLen);
		EventBus.getDefault().post(new IPCVerReqEvent(version));

		int count = body[1 + verLen] & 0xFF;
		int pos = 2 + verLen;
		ArrayList<BTDeviceInfo> devList = new ArrayList<BTDeviceInfo>();
		for (int i = 0; i < count && pos + DEV_ITEM_LEN <= body.length; i++, pos += DEV_ITEM_LEN) {
			byte type = body[pos];
			boolean connected = body[pos + 1] == 1;
			// The MAC arrives low byte first and is kept high byte first; the command builders
			// reverse it again.
			byte[] mac = new byte[6];
			for (int j = 0; j < 6; j++) {
				mac[j] = body[pos + 2 + 5 - j];
			}
			StringBuilder macStr = new StringBuilder();
			for (int j = 0; j < 6; j++) {
				if (j > 0) {
					macStr.append(':');
				}
				macStr.append(String.format("%02X", mac[j] & 0xFF));
			}
			String devType = type == IPCCtrlCmdUtil.DEVICE_BED
					? MyApp.app.getString(R.string.medical_bed)
					: String.format("0x%02X", type & 0xFF);
			String connState = MyApp.app.getString(connected ? R.string.dev_connected : R.string.dev_disconnected);
			devList.add(new BTDeviceInfo(null, connState, devType, macStr.toString(), mac));
		}
		EventBus.getDefault().post(new BTDevListUpdateEvent(!devList.isEmpty(), devList));
	}
}
