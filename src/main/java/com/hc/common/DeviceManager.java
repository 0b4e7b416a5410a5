/*
 * Device helpers: input checks that show a toast and return false, blood-pressure grading, and
 * server calls through ECSService whose replies are parsed by BgsRetCode into a retCode of
 * "success" or "fail" plus a retValue. Replies are either turned into device lists, cached in
 * SharedPreUtil under a type- or id-based key, or reported as EventBus events. The nested Thread
 * subclasses wrap single requests and hand their outcome to subscribers only through EventBus,
 * with no return value. Requests take the session id from LoginActivity.getSessionId at call time,
 * and all parsing goes through one shared Gson.
 */
package com.hc.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.um.LoginActivity;
import com.hc.domain.Device;
import com.hc.domain.Device.BaseDev;
import com.hc.domain.Device.CameraGateway;
import com.hc.domain.DeviceInfo;
import com.hc.domain.HealthData.DisplayHealthData;
import com.hc.domain.IPCDevBind;
import com.hc.event.AttachDeviceEvent.NoDevAttchedEvent;
import com.hc.event.DevDataEvent.DevDataListEvent;
import com.hc.event.DevDataEvent.EmptyDataEvent;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.DeviceOptionsEvent.ConnectToServerFailedEvent;
import com.hc.event.DeviceOptionsEvent.DevAttachedGatewayEvent;
import com.hc.event.DeviceOptionsEvent.DevExistedEvent;
import com.hc.event.DeviceOptionsEvent.DevListEvent;
import com.hc.event.DeviceOptionsEvent.DevOptResultEvent;
import com.hc.event.DeviceOptionsEvent.DevUnknownEvent;
import com.hc.event.IpcBindDevEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam.BindDevToGateway;
import com.hc.iaparam.ECSParam.GetCpAttachedDev;
import com.hc.iaparam.ECSParam.GetCpDevHistoryDataReq;
import com.hc.iaparam.ECSParam.GetDevListByType;
import com.hc.iaparam.ECSParam.GetGatewayAttachedDevList;
import com.hc.iaparam.ECSParam.SetDeviceToConcernPerson;
import com.hc.iaparam.ECSParam.UserDevOper;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.EcsStringUtils;
import com.hc.util.JacksonUtil;
import com.hc.util.SharedPreUtil;
import com.wf.global.MyApp;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceManager {
	/**
	 * Shared Gson from ObjPools, used by every static method and nested thread here for both
	 * request and reply JSON.
	 */
	private static Gson _gson = ObjPools.getGson();
	
	/**
	 * Looks up the device class registered for a type string in Device._deviceClsMap; the cast is
	 * unchecked, and updateDevAtServer tests the result for null before using it.
	 */
	public static Class<BaseDev> getDeviceClass(String devType) {
		@SuppressWarnings("unchecked")
		Class<BaseDev> devCls = (Class<Device.BaseDev>)Device._deviceClsMap.get(devType);
		return devCls;
	}
	/**
	 * 参数均不为空且不包含空格时返回true，否则提示并返回false
	 * @param context
	 * @param params 数组长度必须大于等于1
	 * @return
	 */
    public static boolean isCorrectFormatContent(final Context context, String... params){
    	// Null or zero-length params skip the loop and return false without any toast.
    	boolean result = false;
    	if (params != null && params.length != 0) {
			// Stops at the first bad value, so only one toast is shown. Example: ("a", "b c")
			// passes "a", then toasts content_contain_space and returns false. Only the space
			// character is tested, not other whitespace.
			for (String par : params) {
				if (TextUtils.isEmpty(par)) {
					Toast.makeText(context, R.string.content_null, Toast.LENGTH_SHORT).show();
					return result;
				}
				if (par.contains(" ")) {
					Toast.makeText(context, R.string.content_contain_space, Toast.LENGTH_SHORT).show();
					return result;
				}
			}
			result = true;
		}
    	return result;
    }
    
    public static boolean isAttachedGateway(Context context, String gwId) {
		boolean isAttached = true;
		// An empty or null gateway id toasts please_bind_gateway and returns false; any other
		// value returns true.
		if (TextUtils.isEmpty(gwId)) {
			isAttached = false;
			T.showShort(context.getApplicationContext(), R.string.please_bind_gateway);
			return isAttached;
		}
		return isAttached;
	}
    
    public static boolean isChoosedCurtainParam(Context context, boolean isHasCloth, boolean isHasScreening) {
		boolean isChoosed = true;
		// Fails only when neither curtain option is chosen; one of the two is enough.
		if (!isHasCloth && !isHasScreening) {
			isChoosed = false;
			T.showShort(context.getApplicationContext(), R.string.please_configure_dev_param);
			return isChoosed;
		}
		return isChoosed;
	}
    
    /**
	 * 获得一个不以0开头的新ID
	 * @param srcId
	 * @return
	 */
    public static String getValidId(String srcId) {
		String result = null;
		// Finds the first non-'0' character and cuts everything before it: "00123" gives "123".
		// For an all-zero id such as "000" the loop never breaks, startIndex stays 0 and the whole
		// string comes back. An empty id returns null, and a null id throws here.
		if (!srcId.isEmpty()) {
			int len = srcId.length();
			int startIndex = 0;
			char[] strs = srcId.toCharArray();
			for (int i = 0; i < len; i++) {
				if ('0' != strs[i]) {
					startIndex = i;
					break;
				}
			}
			result = srcId.substring(startIndex, len);				
		}
		return result;
	}
    
    
    /**
	 * 由简单设备名称获得中文名称
	 * @param type
	 * @return 
	 */
	public static String getCNDevType(String type){
		String result = "";
		// Returns "" both for null and for a type with no entry in Device._devTypeNameMap, so
		// callers cannot tell the two apart.
		if (type == null) { // 错误默认传递空字符串
			return result;
		} else if (!Device._devTypeNameMap.containsKey(type)) {
			return result;
		} else {
			// Known types map to a string resource id, resolved through the application instance
			// so no Context is needed.
			int resId = Device.getDevTypeName(type);
			result = MyApp.app.getString(resId);
			return result;
		}
	}
	
	/**
	 * 计算收缩压血压值评价
	 * @param systolicPressure 收缩压血压值
	 * @return 血压程度
	 */
	public static int getSystolicEvaluation(int systolicPressure) {
		// Grades systolic pressure into 0..4 with half-open bands: [40,90)=0, [90,120)=1,
		// [120,140)=2, [140,160)=3, 160 and above=4. Example: 135 falls in [120,140) and gives 2.
		// Values below 40 match no band and keep the default 1.
		int num = 1;
		if (systolicPressure >= 40 && systolicPressure < 90) {
			num = 0;
		} else if (systolicPressure >= 90 && systolicPressure < 120) {
			num = 1;
		} else if (systolicPressure >= 120 && systolicPressure < 140) {
			num = 2;
		} else if (systolicPressure >=140 && systolicPressure < 160) {
			num = 3;
		} else if (systolicPressure >= 160) {
			num = 4;
		}
		return num;
	}
	
	/**
	 * 计算舒张压血压值评价
	 * @param diastolicPressure 舒张压血压值
	 * @return 血压程度
	 */
	public static int getDiastolicEvaluation(int diastolicPressure) {
		// Same 0..4 scale for diastolic pressure: [40,60)=0, [60,80)=1, [80,90)=2, [90,100)=3, 100
		// and above=4. Example: 85 gives 2. Values below 40 keep the default 1.
		int num = 1;
		if (diastolicPressure >= 40 && diastolicPressure < 60) {
			num = 0;
		} else if (diastolicPressure >= 60 && diastolicPressure < 80) {
			num = 1;
		} else if (diastolicPressure >= 80 && diastolicPressure < 90) {
			num = 2;
		} else if (diastolicPressure >= 90 && diastolicPressure < 100) {
			num = 3;
		} else if (diastolicPressure >= 100) {
			num = 4;
		}
		return num;
	}
	
	/**
	 * 血压评估值与文字映射
	 */
	public static HashMap<Integer, String> _hamEvalutionMap = new HashMap<Integer, String>() {
		{
			// Keys 0..4 match the grades returned by getSystolicEvaluation and
			// getDiastolicEvaluation, so either result can be used directly as a key here.
			put(0, "\u4f4e\u8840\u538b");
			put(1, "\u7406\u60f3\u8840\u538b");
			put(2, "\u6b63\u5e38\u8840\u538b\u9ad8\u9650");
			put(3, "\u4e2d\u5ea6\u9ad8\u8840\u538b");
			put(4, "\u91cd\u5ea6\u9ad8\u8840\u538b");
		}
	};
	
	/**
	 * 由服务器获得对应设备类型文本的列表
	 * @param devCls
	 * @return 对应类型列表，无返回null
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ArrayList<? extends BaseDev> getDevListFromServer(Class devCls){
		GetDevListByType params = new GetDevListByType();
		// The server is asked by the class's simple name, so devCls must not be null; that name is
		// also the key getDevListFromSP reads.
		params.setType(devCls.getSimpleName());
		params.setSessionId(LoginActivity.getSessionId());
		String paramsJson = _gson.toJson(params);
		// The service call sits outside the try, so anything it throws reaches the caller; only
		// reply parsing below is caught.
		String result = ECSService.getDevListByType(paramsJson);		
		try {
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
			ArrayList<BaseDev> devList = null;
			// Returns null for a connection failure, a "fail" code, any other code, a blank
			// retValue or a parse error. A list, possibly empty, comes back only for "success"
			// with a non-blank JSON array.
			if (bgsRetCode == null) {
				// 连接服务器失败
			} else {
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					
				} else if ("success".equals(retCode)) {
					String retValue = bgsRetCode.getRetValue();
					if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
						
					} else {
						JsonArray devArray = new JsonParser().parse(retValue).getAsJsonArray();
						devList = new ArrayList<Device.BaseDev>();
						for (JsonElement ele:devArray) {
							// Each array element is deserialized as devCls and collected under the
							// common BaseDev type.
							devList.add((BaseDev) _gson.fromJson(ele, devCls));
						}
					}
				}
			}
			return devList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 直接由SharedPre获得对应设备类型文本的列表
	 * @param context
	 * @param devCls
	 * @return 对应类型列表，无返回null
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ArrayList<? extends BaseDev> getDevListFromSP(Context context, Class devCls) {
		try {
			SharedPreUtil helper = SharedPreUtil.getInstance(context);
			// Reads the JSON cached by saveDevList under the class's simple name. A blank entry
			// leaves devList null, and any parse failure is caught and also yields null.
			String devListJson = helper.getDevListJson(devCls.getSimpleName());
			ArrayList<BaseDev> devList = null;
			if (EcsStringUtils.isNullorWhiteSpace(devListJson)) {
			} else {
				JsonArray devArray = new JsonParser().parse(devListJson).getAsJsonArray();
				devList = new ArrayList<Device.BaseDev>();
				for (JsonElement ele:devArray) {
					devList.add((BaseDev) _gson.fromJson(ele,devCls));
				}
			}
			return devList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 直接由SharedPre获得对应设备类型带info的列表
	 * @param type
	 * @return 对应类型列表，无返回null
	 */
	public static ArrayList<DeviceInfo> getDevInfoListFromSP(Context context, String type) {
		ArrayList<DeviceInfo> devList = null;
		try {
			SharedPreUtil helper = SharedPreUtil.getInstance(context);
			String devListJson = helper.getDevInfoListJson(type);
			if (EcsStringUtils.isNullorWhiteSpace(devListJson)) {
			} else {
				// TypeToken keeps the element type DeviceInfo, so Gson builds DeviceInfo objects
				// rather than generic maps.
				devList = _gson.fromJson(devListJson, 
						new TypeToken<ArrayList<DeviceInfo>>() {}.getType());
				// An empty array is turned into null, so callers only need a null test for
				// "nothing cached".
				if (devList == null || devList.size() == 0) {
					devList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devList;
	}
	
	/**
	 * 获取指定网关下的某一类设备
	 * @param clazz
	 * @param gwServerId
	 * @param gwType
	 * @param type
	 * @return 设备列表
	 */
	public static <T> ArrayList<T> getGatewayAttachedDevListFromServer(Class<T> clazz,
			String gwServerId, String gwType, String type) {
		// Unlike getDevListFromServer, the element class is passed separately from the server-side
		// device type, so the result is typed as clazz rather than BaseDev.
		GetGatewayAttachedDevList params = new GetGatewayAttachedDevList();
		params.setGatewayType(gwType);
		params.setSessionId(LoginActivity.getSessionId());
		params.setGatewayId(gwServerId);
		params.setDevType(type);
		String paramsJson = _gson.toJson(params);
		// Same outcome rules as getDevListFromServer: null for any failure or blank reply, and
		// this call is outside the try.
		String result = ECSService.getGatewayAttachedDevList(paramsJson);		
		try {
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
			ArrayList<T> devList = null;
			if (bgsRetCode == null) {
				// 连接服务器失败
			} else {
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					
				} else if ("success".equals(retCode)) {
					String retValue = bgsRetCode.getRetValue();
					if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
						
					} else {
						JsonArray devArray = new JsonParser().parse(retValue).getAsJsonArray();
						devList = new ArrayList<T>();
						for (JsonElement ele:devArray) {
							devList.add( _gson.fromJson(ele, clazz));
						}
					}
				}
			}
			return devList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Sends one add, delete or modify operation and reports the result only through EventBus, as
	 * one DeviceOptionsEvent or one of its specific subtypes. The operator must be one of those
	 * three words for an event to be posted; any other value posts nothing on a "fail" or
	 * "success" reply.
	 */
	public static void updateDevAtServer (UserDevOper userDOpr, String sessionId) {
		try {
			String devOprJson = _gson.toJson(userDOpr);
			String result = ECSService.updateDevice(sessionId, devOprJson);
			
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
			// A null BgsRetCode means the reply could not be parsed or no connection was made, and
			// is reported as the operator's generic error.
			if (bgsRetCode == null) { // 连接服务器失败
				postErrorEvent(userDOpr.getOperator());
			} else {
				String retCode = bgsRetCode.getRetCode();
				String devValue = bgsRetCode.getRetValue();
				if ("fail".equals(retCode)) {
					// Only a failed add is told apart by retValue, so the screen can show existed,
					// unknown or already-attached messages; any other value falls back to
					// ADD_ERROR.
					if ("add".equals(userDOpr.getOperator())) {
						if ("existed_device".equals(devValue)) {
							EventBus.getDefault().post(new DevExistedEvent());
						} else if ("unknown_device".equals(devValue)) {
							EventBus.getDefault().post(new DevUnknownEvent());
						} else if ("device_attched_gateway".equals(devValue)){
							EventBus.getDefault().post(new DevAttachedGatewayEvent());
						} else {
							EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.ADD_ERROR));
						}
					} else if ("delete".equals(userDOpr.getOperator())) {
						EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.DEL_ERROR));
					} else if ("modify".equals(userDOpr.getOperator())) {
						EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.MODIFY_ERROR));
					}
				} else if ("success".equals(retCode)) {
					if ("add".equals(userDOpr.getOperator())) {
						// On a successful add the reply carries the new device as JSON. An
						// unregistered type or an empty body still posts ADD_SUCCESS, just without
						// the device object.
						Class<BaseDev> devCls = DeviceManager.getDeviceClass(userDOpr.type);
						if (devCls == null) {
							EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.ADD_SUCCESS));
						} else {
							BaseDev newEq = _gson.fromJson(devValue, devCls);
							if (newEq == null) {
								EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.ADD_SUCCESS));
							} else {
								EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.ADD_SUCCESS, newEq));
							}
						}
					} else if ("delete".equals(userDOpr.getOperator())) {
						EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.DEL_SUCCESS));
					} else if ("modify".equals(userDOpr.getOperator())) {
						EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.MODIFY_SUCCESS));
					}
				} else {
					// A retCode that is neither "fail" nor "success" is handled like a connection
					// failure.
					postErrorEvent(userDOpr.getOperator());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors while parsing the reply are also turned into the operator's error event.
			// operator must not be null here, because postErrorEvent calls equals on it.
			postErrorEvent(userDOpr.getOperator());
		}
	}
	
	/**
	 * Maps the operator word to its *_ERROR constant; any other word posts nothing.
	 */
	private static void postErrorEvent(String operator) {
		if (operator.equals("add")) {
			EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.ADD_ERROR));
		} else if (operator.equals("delete")) {
			EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.DEL_ERROR));
		}  else if (operator.equals("modify")) {
			EventBus.getDefault().post(new DeviceOptionsEvent(DeviceOptionsEvent.MODIFY_ERROR));
		}
	}
	
	public static void saveCameraGatewayToSp(Context context, String gatewayid,
			String gatewayUser, String gatewayPassword, String operation) {
		// Builds an add/modify-style UserDevOper for the camera gateway and stores it locally
		// only; no request is sent.
		CameraGateway gateway = new CameraGateway(gatewayid, gatewayUser, gatewayPassword);
		UserDevOper userDev = new UserDevOper();
		userDev.setType(CameraGateway.class.getSimpleName());
		userDev.setDevice(gateway.toJson());
		userDev.setOperator(operation);
		userDev.setDevId(gatewayid);
		
		SharedPreUtil helper = SharedPreUtil.getInstance(context);
		// The key is the class simple name followed by the gateway id, so each gateway has its own
		// entry and a later call with the same id overwrites it.
		helper.putString( (CameraGateway.class.getSimpleName() + gatewayid), _gson.toJson(userDev));
	}
	
	@SuppressWarnings("unchecked")
	public static void saveDevList(Context context, String type) {
		Class<BaseDev> devCls = DeviceManager.getDeviceClass(type);
		// Refreshes the cached list for one device type from the server. A null result, from any
		// failure, leaves the existing cache untouched instead of clearing it.
		ArrayList<BaseDev> devList = (ArrayList<BaseDev>)DeviceManager.getDevListFromServer(devCls);
		if (devList != null) {
			String devListJson =_gson.toJson(devList);
			SharedPreUtil helper = SharedPreUtil.getInstance(context);
			helper.putDevListJson(type, devListJson);
			// The list is serialized before clear, so clearing only empties this local object and
			// does not affect the stored JSON.
			devList.clear();
		}
	}
	
	public static void saveAllCpDevInfoList(Context context) {
		String result = ECSService.getUserCpDevList(LoginActivity.getSessionId());
		try {
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
			if (bgsRetCode == null) { // 连接服务器失败				
			} else {
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					
				} else if ("success".equals(retCode)) {
					String retValue = bgsRetCode.getRetValue();
					if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
						
					} else {
						SharedPreUtil helper = SharedPreUtil.getInstance(context);
						// The raw retValue JSON is cached under the fixed key all_cp_dev_info. A
						// failed or blank reply stores nothing and keeps the previous value.
						helper.putDevInfoListJson("all_cp_dev_info", retValue);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void saveCpDevInfoList(Context context, String cpId) {
		GetCpAttachedDev params = new GetCpAttachedDev();
		params.setSessionId(LoginActivity.getSessionId());
		params.setCpId(cpId);
		// Unlike the other calls here, the parameter object itself is passed to ECSService rather
		// than Gson JSON.
		String result = ECSService.getCpAttachedDev(params);		
		try {
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
			if (bgsRetCode == null) { // 连接服务器失败				
			} else {
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
				} else if ("success".equals(retCode)) {
					String retValue = bgsRetCode.getRetValue();
					SharedPreUtil helper = SharedPreUtil.getInstance(context);
					// The cache key is the cpId with all_attached_cp_dev_info appended, giving one
					// entry per concerned person. retValue is stored even when blank.
					helper.putDevInfoListJson((cpId + "all_attached_cp_dev_info"), 
							retValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static class UpdateCpDeviceAttachStateThread extends Thread {

		/**
		 * Request object for the attach-state change; it is echoed back in every result event so
		 * subscribers know which change finished.
		 */
		private SetDeviceToConcernPerson setDeviceToConcernPerson;
		/**
		 * Null when the single-argument constructor was used; it is passed through untouched in
		 * the result event.
		 */
		private String targetAct;

		public UpdateCpDeviceAttachStateThread(SetDeviceToConcernPerson concernpararm) {
			this.setDeviceToConcernPerson = concernpararm;
		}
		public UpdateCpDeviceAttachStateThread(String target, SetDeviceToConcernPerson concernpararm) {
			this.targetAct = target;
			this.setDeviceToConcernPerson = concernpararm;
		}
		@Override
		public void run() {
			super.run();
			// A null request makes the thread do nothing and post no event.
			if (setDeviceToConcernPerson != null) {
				try {
					String result = ECSService.updateDeviceAttachState(setDeviceToConcernPerson);
					BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);					
					if (bgsRetCode == null) {
						// A missing reply posts the one-argument DevOptResultEvent, while a parsed
						// reply posts the three-argument form with the BgsRetCode whatever its
						// retCode; subscribers judge success themselves.
						EventBus.getDefault().post(new DevOptResultEvent(setDeviceToConcernPerson));
					} else {
						EventBus.getDefault().post(new DevOptResultEvent(targetAct, bgsRetCode, setDeviceToConcernPerson));
					}
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new DevOptResultEvent(setDeviceToConcernPerson));
				}
			}
		}
	}

	public static class BindDevToGatewayThread extends Thread {

		private String targetAct;
		private String ipcId;
		private byte[] ipcMac;
		private String devType;
		private byte[] devMac;
		
		/**
		 * ipcMac and devMac are raw byte arrays; devMac is carried in every resulting
		 * IpcBindDevEvent so the subscriber can tell which device the outcome belongs to.
		 */
		public BindDevToGatewayThread(String targetAct, String ipcId, byte[] ipcMac, String devType, byte[] devMac) {
			this.targetAct = targetAct;
			this.ipcId = ipcId;
			this.ipcMac = ipcMac;
			this.devType = devType;
			this.devMac = devMac;
		}

		@Override
		public void run() {
			super.run();
			try {
				BindDevToGateway bindDevToGateway = new BindDevToGateway(ipcId, ipcMac, devType, devMac);
				String sessionId = LoginActivity.getSessionId();
				String paramsJson = _gson.toJson(bindDevToGateway);
				// Each outcome ends in one IpcBindDevEvent, either posted here or by the
				// GetGatewayBindDevThread started below. The two-argument form, with no
				// IPCDevBind, signals failure.
				String result = ECSService.bindDevToGateway(sessionId, paramsJson);
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				if (bgsRetCode == null) { // 连接服务器失败
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
				} else {
					String retCode = bgsRetCode.getRetCode();
					if ("fail".equals(retCode)) {
						EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					} else if ("success".equals(retCode)) {
						String retValue = bgsRetCode.getRetValue();
						// dev_bind_send_success means the bind was only sent to the gateway, so
						// the result is fetched later by a second thread instead of being read
						// from this reply.
						if ("dev_bind_send_success".equals(retValue)) {
							GetGatewayBindDevThread getGBDThread = new GetGatewayBindDevThread(
									targetAct, ipcId, devType, devMac);					
							getGBDThread.start();
						} else {
							// Any other success value is taken to be the bind result JSON and
							// posted directly.
							IPCDevBind ipcDevBind = _gson.fromJson(retValue, IPCDevBind.class);
							EventBus.getDefault().post(new IpcBindDevEvent(targetAct, ipcDevBind, devMac));
						}
					} else {
						EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					}
				}			
			} catch (Exception e){
				e.printStackTrace();
				EventBus.getDefault()
				.post(new IpcBindDevEvent(targetAct, devMac));
			}
		}
		
	}
	
	public static class GetGatewayBindDevThread extends Thread {

		private String targetAct;
		private String ipcId;
		private String devType;
		private byte[] devMac;

		public GetGatewayBindDevThread(String targetAct, String ipcId, String devType, byte[] devMac) {
			this.targetAct = targetAct;
			this.ipcId = ipcId;
			this.devType = devType;
			this.devMac = devMac;
		}

		@Override
		public void run() {
			super.run();
			try {
				// Waits 2000 ms so the gateway has time to act on the bind sent by
				// BindDevToGatewayThread before it is queried. An interrupt lands in the catch and
				// posts the failure event.
				Thread.sleep(2000);
				String sessionId = LoginActivity.getSessionId();
				String getGBDById = ECSService.getGatewayBindDevByType(sessionId, ipcId, devType);
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(getGBDById);
				if (bgsRetCode == null) { // 连接服务器失败
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
				} else {
					String retCode = bgsRetCode.getRetCode();
					if ("fail".equals(retCode)) {
						EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					} else if ("success".equals(retCode)) {
						String retValue = bgsRetCode.getRetValue();
						// dev_bind_no_need is reported as a success with an IPCDevBind built only
						// from devMac, since the reply has no result JSON.
						if (("dev_bind_no_need").equals(retValue)) {
							EventBus.getDefault().post(new IpcBindDevEvent(targetAct, 
									new IPCDevBind(devMac), devMac));
						} else {
							IPCDevBind ipcBindRet = _gson.fromJson(retValue, IPCDevBind.class);
							EventBus.getDefault()
							.post(new IpcBindDevEvent(targetAct, ipcBindRet, devMac));
						}
					} else {
						EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					}
				}			
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault()
				.post(new IpcBindDevEvent(targetAct, devMac));
			}
		}
		
	}
	
	public static class GetDevListThread extends Thread {
		private String _devType;
		public GetDevListThread(String devType) {
			_devType = devType;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// Any failure inside getDevListFromServer arrives as a null list, so DevListEvent may
			// carry null and subscribers must test for it.
			ArrayList<BaseDev> devList = null;
			Class<?> devCls = getDeviceClass(_devType);
			devList = (ArrayList<BaseDev>) getDevListFromServer(devCls);
			EventBus.getDefault()
				.post(new DevListEvent(devList));
		}
	}
	
	
	/**
	 * 获得关注人设备的最新数据
	 */
	public static class GetDevLatestDataThread extends Thread{
		/**
		 * Tag copied into the DevDataListEvent, NoDevAttchedEvent and EmptyDataEvent instances
		 * posted below so subscribers can match them to this request; ConnectToServerFailedEvent
		 * does not carry it.
		 */
		private int _hashCode;
		private String _cpId;
		public GetDevLatestDataThread(int hashCode, String cpId) {
			_hashCode = hashCode;
			_cpId = cpId;
		}
		@Override
		public void run() {			
			super.run();		
			getData();
		}
		
		
		private void getData() {
			try {
				// The helper returns the search window as an array: index 0 is the start and index
				// 1 the end, sent to the server as decimal strings.
				long[] time = AppUtils.obtainSmbDataSearchTime();
				long startTime = time[0];
				long endTime = time[1];
				BgsRetCode result = BgsRetCode.toBgsRetCode(
						ECSService.getDevLatestData(LoginActivity.getSessionId(), _cpId, 
								String.valueOf(startTime), String.valueOf(endTime)));
				if (result == null) { // 连接服务器失败					
					EventBus.getDefault()
						.post(new ConnectToServerFailedEvent());
				} else if ("fail".equals(result.getRetCode())){
					// A "fail" with no_device_attached posts two events, an empty DevDataListEvent
					// and a NoDevAttchedEvent; any other "fail" value posts nothing.
					if ("no_device_attached".equals(result.getRetValue())) {						
						EventBus.getDefault()
							.post(new DevDataListEvent(_hashCode));
						EventBus.getDefault()
							.post(new NoDevAttchedEvent(_hashCode));
					}
				} else if ("success".equals(result.getRetCode())) {
					// An empty success body is reported as EmptyDataEvent rather than an empty
					// list.
					if (!TextUtils.isEmpty(result.getRetValue())) {
						ArrayList<DisplayHealthData> latestDataList = 
								_gson.fromJson(result.getRetValue(),
										new TypeToken<ArrayList<DisplayHealthData>>(){}.getType());
						EventBus.getDefault()
							.post(new DevDataListEvent(_hashCode, latestDataList));
					} else {
						EventBus.getDefault()
							.post(new EmptyDataEvent(_hashCode));						
					}				
				} else {					
					EventBus.getDefault()
						.post(new DevDataListEvent(_hashCode));
				}				
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault()
					.post(new DevDataListEvent(_hashCode));
			}
		
		}
	}
	
	
	public static class GetDevDataListThread extends Thread {
		
		private String cpId;
		private String devId;
		private String devType;    
		
	    public GetDevDataListThread(String cpId, String devId, String devType) {
	    	this.cpId = cpId;
	        this.devId = devId;
	        this.devType = devType;
	    }

	    @Override
	    public void run() {
	        super.run();
	        getDevDataList();
	    }

	    private void getDevDataList() {
	        try {
	        	GetCpDevHistoryDataReq params = new GetCpDevHistoryDataReq();
				params.setCpId(cpId);
				params.setDevId(devId);
				params.setDevType(devType);
	            // The request body is built with JacksonUtil while the reply is read with the
	            // shared Gson.
	            String result = ECSService.getCpDevHistoryData(LoginActivity.getSessionId(), 
	            		JacksonUtil.obj2Json(params));
	            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
	            // Each failure path posts a DevDataListEvent with no arguments, so subscribers can
	            // tell failure apart from the one-argument success form.
	            if (bgsRetCode == null) {
					EventBus.getDefault().post(new DevDataListEvent());
	            } else {
	                String retCode = bgsRetCode.getRetCode();
	                if ("fail".equals(retCode)) {           	
	                	EventBus.getDefault().post(new DevDataListEvent());
	                } else if ("success".equals(retCode)) {
	                	String retValue = bgsRetCode.getRetValue();
	                	// On success the whole retValue is read as a DisplayHealthData list and
	                	// posted without any check for an empty body.
	                	ArrayList<DisplayHealthData> dataList = _gson.fromJson(retValue, 
	                			new TypeToken<ArrayList<DisplayHealthData>>(){}.getType());
						EventBus.getDefault().post(new DevDataListEvent(dataList));
	                } else {
	                	EventBus.getDefault().post(new DevDataListEvent());
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        	EventBus.getDefault().post(new DevDataListEvent());
	        }
	    }
	}
}
