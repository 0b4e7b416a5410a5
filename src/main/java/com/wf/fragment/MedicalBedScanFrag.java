/*
 * Fragment that lists the Bluetooth devices attached to one network camera and sends control
 * commands to the camera over the P2P channel. The camera contact comes from the fragment
 * arguments, and its ID and password address every vSendDataToURAT call. Device lists and camera
 * status arrive as EventBus events while the fragment is started, and they drive the list adapter
 * and the connect and scan buttons. A tap posts a ReturnBedControlEvent for a connected medical
 * bed. A long press opens a dialog to link, unlink or rename a device, and names are kept as JSON
 * in SharedPreferences keyed by device MAC.
 */
package com.wf.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hc.activity.BaseFragment;
import com.hc.common.ObjPools;
import com.hc.event.ReturnBedControlEvent;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.IPCCtrlCmdUtil;
import com.p2p.core.P2PHandler;
import com.wf.data.BTDevListUpdateEvent;
import com.wf.data.Contact;
import com.wf.data.IPCReqTimeStampEvent;
import com.wf.data.IPCStatusRespEvent;
import com.wf.data.IPCVerReqEvent;
import com.wf.data.SharedPreferencesManager;
import com.wf.entity.BTDeviceInfo;
import com.wf.entity.IPCInfo;
import com.wf.thread.BleDevReqThread;
import com.wf.utils.NetWorkInfoUtil;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MedicalBedScanFrag extends BaseFragment {

    /**
     * Set to the host activity in both onCreate and onCreateView; used for inflating, toasts,
     * network checks and preferences.
     */
    private Context _context = null;

    // IPC连接模式和操作代码
    private static String AUTO_CONN;
    /**
     * Labels filled from resources in initVariable. The connect button text is compared against
     * them to learn the current mode, so they hold values only after onCreateView has run.
     */
    private static String MANUAL_CONN;
    /**
     * Command name for the connect button, chosen from the button label at click time.
     */
    private String _CommandCode = null;

    // 蓝牙设备连接、断开状态和连接模式
    private boolean _isConnected = false;
    /**
     * Refreshed from the button label on each long press; true hides the link/unlink action in the
     * device dialog.
     */
    private boolean _isAutoModel = true;

    /**
     * Display strings for the two connection states, matched against getDevConnState() in
     * showDialog.
     */
    private static String CONNECTED;
    private static String DISCONNECTED;

    // 摄像头联系人、ID、连接密码、版本
    private Contact _IPCContact;
    /**
     * Taken from the contact in onCreate; the ID and password go with every command sent to the
     * camera.
     */
    private String _IPC_ID;
    private String _IPC_PWD;
    /**
     * Set by the version event on a background thread and stored with the camera ID.
     */
    private String _IPC_Ver;

    // 操作Json字符串生成对象
    private IPCInfo _IPCInfo;

    // Json格式转换和缓存对象
    private Gson _gson = null;
    /**
     * Link or unlink command built by the device dialog; rebuilt on each press.
     */
    private byte[] _IPCOperaCmd = null;

    // SharedPreferences相关参数
    private SharedPreferencesManager _SPManager;

    // 蓝牙设备序列
    private ArrayList<BTDeviceInfo> _BTDevList = null;

    // 蓝牙设备请求线程
    private BleDevReqThread _bleBleDevReqThread = null;

    /**
     * Time of the last list request, starting at construction. Example: construct at 0 ms and
     * press refresh at 800 ms, and the press is refused; press at 1500 ms, and a request is sent.
     */
    private long _operateTime = System.currentTimeMillis();

    /**
     * Created anew each time the rename dialog opens, and read by that dialog's OK handler.
     */
    private EditText edt_devName;

    @FindView(R.id.layout_title)
    private RelativeLayout layout_title;

    @FindView(R.id.back_btn_comfort)
    private ImageView back_btn_comfort;
    @FindView(R.id.listview_ble)
    private ListView listview_ble;
    @FindView(R.id.tv_bt_dev_num)
    private TextView tv_bt_dev_num;

    @FindView(R.id.btn_connect)
    private Button btn_connect;

    @FindView(R.id.btn_scan)
    private Button btn_scan;
    @FindView(R.id.btn_refresh)
    private Button btn_refresh;

    // 蓝牙设备信息适配器
    private BleDevAdapter _bleDevApater;

    // 蓝牙设备对话框
    private AlertDialog _dialog;

    private Animation _rotateAnim;
    private LinearInterpolator _lir;

    /**
     * Without a network this only shows a toast. With one, a tap posts the contact and MAC bytes
     * only when the entry's type contains the medical bed label and its state equals the connected
     * label; any other tap does nothing.
     */
    private AdapterView.OnItemClickListener bleDevListLis = new AdapterView.OnItemClickListener() {
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            if (!NetWorkInfoUtil.isNetworkAvailable(_context.getApplicationContext())) {
                T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.no_network));
            } else {
                if (_BTDevList.get(position).getDevType().contains(getResources().getString(R.string.medical_bed))) {
                    if (_BTDevList.get(position).getDevConnState().equals(getResources().getString(R.string.dev_connected))) {
                        byte[] devMac = _BTDevList.get(position).getDevMac_Bytes();
                        EventBus.getDefault().post(new ReturnBedControlEvent(_IPCContact, devMac));
                    }
                }
            }

        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {


        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The label follows the last mode the camera reported. If it matches neither label,
            // the previous mode is kept, which starts as automatic.
            if (btn_connect.getText().equals(AUTO_CONN)) {
                _isAutoModel = true;
            } else if (btn_connect.getText().equals(MANUAL_CONN)) {
                _isAutoModel = false;
            }
            showDialog(_isAutoModel, _BTDevList.get(position));
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = getActivity();
        // The arguments must hold a serialized Contact under "contact"; its ID and password are
        // cached for all later commands.
        _IPCContact = (Contact) getArguments().getSerializable("contact");
        _IPC_ID = _IPCContact.contactId;
        _IPC_PWD = _IPCContact.contactPassword;
        // 启动蓝牙设备请求线程
        _bleBleDevReqThread = new BleDevReqThread(_IPC_ID, _IPC_PWD);
        _bleBleDevReqThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medical_bed_list_activity, container, false);
        // Order matters. initView is called before initWidget and listen, which use the bound
        // widget fields. initVariable fills the labels and the animation before any listener can
        // fire.
        initView(view);
        _context = getActivity();
        initVariable();
        initWidget(view);
        listen();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 注销订阅者
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _bleBleDevReqThread.interrupt();
    }

    private void initVariable() {
        _gson = ObjPools.getGson();

        _IPCInfo = new IPCInfo();

        // Assigning these static fields from resources ties them to the current locale at view
        // creation.
        AUTO_CONN = getResources().getString(R.string.auto_connect);
        MANUAL_CONN = getResources().getString(R.string.manual_connect);

        CONNECTED = getResources().getString(R.string.dev_connected);
        DISCONNECTED = getResources().getString(R.string.dev_disconnected);

        _SPManager = SharedPreferencesManager.getInstance();

        // Rotation for the refresh icon; the linear interpolator keeps its speed constant.
        _rotateAnim = AnimationUtils.loadAnimation(_context, R.anim.refreshanim);
        _lir = new LinearInterpolator();
        _rotateAnim.setInterpolator(_lir);

    }

    public void initWidget(View view) {
        layout_title.setVisibility(View.GONE);
        // 初始化蓝牙设备信息适配器
        _bleDevApater = new BleDevAdapter();
        // The count reads 0 until the first list event arrives.
        tv_bt_dev_num.setText(getResources().getString(R.string.ble_dev) + " : " + "0");
        // 设置自动连接模式
        btn_scan.setEnabled(false);
        listview_ble.setAdapter(_bleDevApater);
    }

    public void listen() {
        back_btn_comfort.setOnClickListener(clickListener);

        btn_connect.setOnClickListener(clickListener);
        btn_scan.setOnClickListener(clickListener);
        btn_refresh.setOnClickListener(clickListener);

        btn_connect.setOnTouchListener(touchListener);
        btn_scan.setOnTouchListener(touchListener);

        listview_ble.setOnItemClickListener(bleDevListLis);
        listview_ble.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Scales the connect or scan button to 90% while pressed and back to full size on release.
     * Returning false lets the click listener still receive the touch.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.btn_connect) {
                        btn_connect.setScaleX((float) 0.9);
                        btn_connect.setScaleY((float) 0.9);
                    } else if (v.getId() == R.id.btn_scan) {
                        btn_scan.setScaleX((float) 0.9);
                        btn_scan.setScaleY((float) 0.9);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.btn_connect) {
                        btn_connect.setScaleX((float) 1.0);
                        btn_connect.setScaleY((float) 1.0);
                    } else if (v.getId() == R.id.btn_scan) {
                        btn_scan.setScaleX((float) 1.0);
                        btn_scan.setScaleY((float) 1.0);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Every branch first checks the network and only shows a toast when it is missing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] connect_cmd;
            switch (v.getId()) {
                case R.id.btn_refresh:
                    if (!NetWorkInfoUtil.isNetworkAvailable(_context.getApplicationContext())) {
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.no_network));
                    } else {
                        // The spin starts even when the request is then refused as too frequent.
                        btn_refresh.startAnimation(_rotateAnim);
                        // Requests are spaced more than 1000 ms apart; the timestamp is updated
                        // inside the thread when it sends.
                        if (System.currentTimeMillis() - _operateTime > 1000) {
                            RefreshTableThread refreshTableThread = new RefreshTableThread();
                            refreshTableThread.start();
                        } else {
                            T.showShort(getActivity().getApplicationContext(), R.string.you_are_frequent_please_try_again_later);
                        }
                    }
                    break;
                case R.id.btn_connect:
                    if (!NetWorkInfoUtil.isNetworkAvailable(_context.getApplicationContext())) {
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.no_network));
                    } else {
                        // The command is the opposite of the current label, so pressing in auto
                        // mode asks for manual. The label itself changes only when the camera
                        // answers with a status event.
                        if (btn_connect.getText().equals(AUTO_CONN)) {
                            _CommandCode = "connection_manual";
                        } else if (btn_connect.getText().equals(MANUAL_CONN)) {
                            _CommandCode = "connection_auto";
                        }
                        connect_cmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd(_CommandCode, null);
                        P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, connect_cmd, connect_cmd.length, false);
                    }
                    break;
                case R.id.btn_scan:
                    if (!NetWorkInfoUtil.isNetworkAvailable(_context.getApplicationContext())) {
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.no_network));
                    } else {
                        // Reachable only while scan is enabled, which happens only in manual mode.
                        byte[] scan_dev_cmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("device_scan", null);
                        P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, scan_dev_cmd, scan_dev_cmd.length, false);
                    }
                    break;
            }
        }
    };


    /**
     * When the event reports devices, its list replaces the field, which the adapter reads
     * directly. Otherwise any existing list is emptied in place and the count is reset. Either way
     * the adapter redraws.
     */
    public void onEventMainThread(BTDevListUpdateEvent listUpdateEvent) {
        if (listUpdateEvent.isExitDevice()) {
            _BTDevList = listUpdateEvent.getBTDevice();
            tv_bt_dev_num.setText(getResources().getString(R.string.ble_dev) + " : " + _BTDevList.size());
        } else {
            if (_BTDevList != null) {
                // removeAll with the list itself clears it; if no list has arrived yet, nothing is
                // cleared and the count is left unchanged.
                _BTDevList.removeAll(_BTDevList);
                tv_bt_dev_num.setText(getResources().getString(R.string.ble_dev) + " : " + "0");
            }
        }
        _bleDevApater.notifyDataSetChanged();
    }

    /**
     * Busy, scanning, limit and in-use states only show a toast. The two mode states also set the
     * connect label and the scan button's state and style, which the click and long-press handlers
     * read later.
     */
    public void onEventMainThread(IPCStatusRespEvent ipcStatusRespEvent) {
        int IPCStatus = ipcStatusRespEvent.getIPCStatus();
        if (IPCStatus == IPCCtrlCmdUtil.CENTRAL_SCANING) {
            T.showShort(_context.getApplicationContext(), R.string.IPC_is_scanning_the_dev);
        } else if (IPCStatus == IPCCtrlCmdUtil.CENTRAL_BUSY) {
            T.showShort(_context.getApplicationContext(), R.string.IPC_is_busy_please_wait);
        } else if (IPCStatus == IPCCtrlCmdUtil.CENTRAL_CONN_MAX) {
            T.showShort(_context.getApplicationContext(), R.string.IPC_conn_up_to_three_ble_dev);
        } else if (IPCStatus == IPCCtrlCmdUtil.IPC_CONNECTED_BY_OTHERS) {
            T.showShort(_context.getApplicationContext(), R.string.IPC_operating_please_wait);
        } else if (IPCStatus == IPCCtrlCmdUtil.AUTO_CONN) {
            T.showShort(_context.getApplicationContext(), R.string.auto_connect);
            btn_connect.setText(AUTO_CONN);
            btn_scan.setEnabled(false);
            btn_scan.setBackgroundResource(R.drawable.btn_style_no);
            btn_scan.setTextColor(getResources().getColor(R.color.actionbar_res_color));
        } else if (IPCStatus == IPCCtrlCmdUtil.MANUAL_CONN) {
            T.showShort(_context.getApplicationContext(), R.string.manual_connect);
            btn_connect.setText(MANUAL_CONN);
            btn_scan.setEnabled(true);
            btn_scan.setBackgroundResource(R.drawable.btn_login_background);
            btn_scan.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Runs on an EventBus background thread. It stores the camera ID and version as JSON in the
     * "wfvisio" file under the camera ID.
     */
    public void onEventBackgroundThread(IPCVerReqEvent ipcVerReqEvent) {
        _IPC_Ver = ipcVerReqEvent.get_IPCVer();

        _IPCInfo.setIPC_ID(_IPC_ID);
        _IPCInfo.setIPC_Ver(_IPC_Ver);

        String IPCInfo_Str = _gson.toJson(_IPCInfo);
        saveBTDevInfoToLocal("wfvisio", _IPC_ID, IPCInfo_Str);
    }

    /**
     * Forwards the event's timestamp bytes to the camera unchanged, off the main thread.
     */
    public void onEventBackgroundThread(IPCReqTimeStampEvent ipcReqTimeStampEvent) {
        P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, ipcReqTimeStampEvent.getTimeStamp(), ipcReqTimeStampEvent.getTimeStamp().length, false);
    }

    private void showDialog(boolean isAutoModel, final BTDeviceInfo btDeviceInfo) {
        View view = LayoutInflater.from(_context).inflate(R.layout.bluetoothdevdialog, null);
        TextView content = (TextView) view.findViewById(R.id.btdev_content_text);
        TextView btdev_btn_text = (TextView) view.findViewById(R.id.btdev_btn_text);
        TextView btdev_btn_cancel = (TextView) view.findViewById(R.id.btdev_btn_cancel);
        TextView btdev_btn_modify = (TextView) view.findViewById(R.id.btdev_btn_modify);
        // In automatic mode the link/unlink action is hidden, so the dialog offers only rename and
        // cancel.
        if (isAutoModel) {
            btdev_btn_text.setVisibility(View.GONE);
        } else {
            btdev_btn_text.setVisibility(View.VISIBLE);
        }
        content.setText(getResources().getString(R.string.remotedevice_nickname) + ": " + btDeviceInfo.getDevName() + "\n"
                + getResources().getString(R.string.dev_type) + ": " + btDeviceInfo.getDevType() + "\n"
                + getResources().getString(R.string.connection_status) + ": " + btDeviceInfo.getDevConnState() + "\n"
                + getResources().getString(R.string.bluetooth_dev_mac) + ": " + btDeviceInfo.getDevMac());
        // Sets _isConnected, which the click handler below reads. A state matching neither label
        // leaves both the flag and the layout's button text as they were.
        if (btDeviceInfo.getDevConnState().equals(CONNECTED)) {
            btdev_btn_text.setText(getResources().getString(R.string.btdev_disconn));
            _isConnected = true;
        } else if (btDeviceInfo.getDevConnState().equals(DISCONNECTED)) {
            btdev_btn_text.setText(getResources().getString(R.string.btdev_conn));
            _isConnected = false;
        }
        btdev_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_isConnected == true) {
                    _IPCOperaCmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("device_unlink", btDeviceInfo.getDevMac_Bytes());
                } else {
                    _IPCOperaCmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("device_link", btDeviceInfo.getDevMac_Bytes());
                }
                if (_IPCOperaCmd != null) {
                    P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, _IPCOperaCmd, _IPCOperaCmd.length, false);
                }
                // The dialog closes whether or not a command was built and sent.
                _dialog.dismiss();
            }
        });
        btdev_btn_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
                // Closes this dialog first, then opens the rename dialog for the same entry.
                showModifyDevNameDialog(btDeviceInfo);
            }
        });
        btdev_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        _dialog = builder.create();
        // The custom view is set after show, because AlertDialog builds its own layout when first
        // shown and would replace a view set earlier.
        _dialog.show();
        _dialog.setContentView(view);
        // After setContentView the view sits in a FrameLayout, so its params are FrameLayout
        // params; only the width is changed, to the dimension resource.
        android.widget.FrameLayout.LayoutParams layout = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
        layout.width = (int) getResources().getDimension(R.dimen.normal_dialog_width);
        view.setLayoutParams(layout);
        _dialog.setCanceledOnTouchOutside(true);
        Window window = _dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_normal);
    }

    /**
     * On OK with a network, a trimmed non-empty name is set on the entry in place. It is then
     * saved under the camera ID file keyed by MAC, where getView reads it back on redraw. A blank
     * name is ignored.
     */
    private void showModifyDevNameDialog(final BTDeviceInfo btDeviceInfo) {
        final BTDeviceInfo deviceInfo = btDeviceInfo;
        edt_devName = new EditText(_context);
        new AlertDialog.Builder(_context).setTitle(R.string.modify_device_name).setIcon(android.R.drawable.ic_dialog_info).setView(edt_devName)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetWorkInfoUtil.isNetworkAvailable(_context.getApplicationContext())) {
                            T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.no_network));
                        } else {
                            if (!edt_devName.getText().toString().trim().equals("") && (edt_devName.getText().toString().trim() != null)) {//输入不能为空判断
                                deviceInfo.setDevName(edt_devName.getText().toString().trim());
                                saveBTDevInfoToLocal(_IPC_ID, deviceInfo.getDevMac(), deviceInfo);
                                _bleDevApater.notifyDataSetChanged();
                            }
                        }
                    }
                }).setNegativeButton(R.string.Cancel, null).show();
    }

    /**
     * Serializes any object with Gson and stores the string under the given key. The device code
     * uses the camera ID as the file name and the MAC as the key.
     */
    private void saveBTDevInfoToLocal(String SPFileName, String devMac, Object devInfo) {
        String devInfo_Str = _gson.toJson(devInfo);
        _SPManager.putData(_context, SPFileName, devMac, devInfo_Str);
    }

    /**
     * Parses the stored string as a BTDeviceInfo. Gson returns null for a null string, and getView
     * handles that case.
     */
    private Object getBTDevInfoFromLocal(String SPFileName, String devMac) {
        String devInfo_Str = _SPManager.getData(_context, SPFileName, devMac);
        return _gson.fromJson(devInfo_Str, BTDeviceInfo.class);
    }


    /**
     * Row view holder, kept as the row's tag so recycled rows skip findViewById.
     */
    class BleDevHolder {
        TextView tv_ble_dev_name;
        TextView tv_ble_dev_status;
    }


    /**
     * Reads _BTDevList directly with no copy of its own, so list changes need
     * notifyDataSetChanged; the count is 0 while the list is null.
     */
    class BleDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _BTDevList != null ? _BTDevList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position, not the device; callers index _BTDevList themselves.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            BleDevHolder holder;
            View view;
            if (convertView != null) {
                view = convertView;
                holder = (BleDevHolder) view.getTag();
            } else {
                view = LayoutInflater.from(_context).inflate(R.layout.ble_dev_item, null);
                holder = new BleDevHolder();
                holder.tv_ble_dev_name = (TextView) view.findViewById(R.id.tv_ble_dev_name);
                holder.tv_ble_dev_status = (TextView) view.findViewById(R.id.tv_ble_dev_status);
                view.setTag(holder);
            }
            BTDeviceInfo deviceInfo = _BTDevList.get(position);
            // A stored name takes priority. A stored record without a name, or no record at all,
            // shows the device type instead.
            BTDeviceInfo btDeviceInfo = (BTDeviceInfo) getBTDevInfoFromLocal(_IPC_ID, _BTDevList.get(position).getDevMac());
            if (btDeviceInfo != null) {
                if (btDeviceInfo.getDevName() != null) {
                    holder.tv_ble_dev_name.setText(btDeviceInfo.getDevName());
                } else {
                    holder.tv_ble_dev_name.setText(_BTDevList.get(position).getDevType());
                }
                // Copies the stored name, even when null, onto the live entry so the dialog and
                // the save below use it.
                deviceInfo.setDevName(btDeviceInfo.getDevName());
            } else {
                holder.tv_ble_dev_name.setText(_BTDevList.get(position).getDevType());
            }
            // Runs on every row draw, so each device shown gets a stored record with its current
            // fields. Example: a new MAC with no record shows its type, then its list entry is
            // saved under that MAC.
            saveBTDevInfoToLocal(_IPC_ID, _BTDevList.get(position).getDevMac(), deviceInfo);
            holder.tv_ble_dev_status.setText(_BTDevList.get(position).getDevConnState());
            return view;
        }
    }

    /**
     * Sends the list request off the main thread; the answer arrives later as a
     * BTDevListUpdateEvent.
     */
    class RefreshTableThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Marks the start of the one-second window checked by the refresh button.
            _operateTime = System.currentTimeMillis();
            byte[] bt_dev_req_cmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("bt_device_request", null);
            P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, bt_dev_req_cmd, bt_dev_req_cmd.length, false);
        }
    }
}
