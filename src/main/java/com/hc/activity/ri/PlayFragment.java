/*
 * Shows the logged-in user's remote STB devices and lets the user connect to one, attach a camera
 * gateway to it, or delete it. With a network the list comes from the server through
 * GetStbListTask, which also rewrites the local STB table and a JSON copy in shared preferences.
 * Without one, getSTBFromDBTask reads the saved rows for _uid. Tapping an online row starts
 * ConnTutkThread, which posts a TUTKConnectEvent or OtherRemoteConnEvent that the
 * onEventMainThread handlers turn into toasts, dialogs or opening RemoteInteractActivity.
 * _STBList, _contactList and _clickItemPosition are shared between background threads and the main
 * thread, and EventBus registration runs from onViewCreated to onDestroy.
 */
package com.hc.activity.ri;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.LocalDevAdapter;
import com.hc.common.DeviceManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.domain.Device;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.LoginEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.NoRemoteDevEvent;
import com.hc.event.OtherRemoteConnEvent;
import com.hc.event.STBListEvent;
import com.hc.event.TUTKConnectEvent;
import com.hc.event.TutkErrEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 播放
 **/
public class PlayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Compared with each device's getConnStatus(): only this value lets a tap connect, and it
     * picks the green state colour in the row.
     */
    private static final String ONLINE = "在线";

    private Context _context;

    private TextView tv_no_remote_dev;//没设备时候的提示
    private PullRefreshLayout _pullRefresh;//刷新

    private DbManager _dbManager = null;

    private ListView lstv_remoteDev;
    private RemoteDevAdapter _remoteDevAdapter;
    /**
     * Null until the first load. The DB path replaces this reference, while the server path clears
     * and refills it in place. Rows, clicks and the connect thread all index into it by position.
     */
    private ArrayList<Device.STB> _STBList;
    private NormalDialog _normalDialog;
    /**
     * Camera gateways from the server. ObtainMonitorTask fills it the first time a row's monitor
     * button is used, and ConnTutkThread fetches it again on every connect. While it is non-null,
     * addDialog reuses it without another request.
     */
    private List<Device.CameraGateway> _contactList;//摄像头列表
    private LocalDevAdapter _localDevAdapter;//摄像头适配器
    private Button btn_remotedevice;//添加设备
    private CustomDialog.Builder _deleteDialogBuilder;//删除弹框

    /**
     * Read from shared preferences under the session id. It filters the offline DB query and is
     * stamped onto every device fetched from the server.
     */
    private String _uid = null;

    private Gson _gson;
    private SharedPreUtil _sharedPreUtil;

    private ClientTunnelService _clientTunnelService;

    /**
     * One instance is reused and its result is set before each post: 0 opens the device screen, 1
     * shows the connect failure, 2 shows the data failure, 3 shows the busy message.
     */
    private TUTKConnectEvent _tutkConnectEvent;
    private OtherRemoteConnEvent _otherRemoteConnEvent;

    private CustomDialog.Builder _dialogBuilder;
    /**
     * Loading dialog for the connect and interrupt flows. The TUTKConnectEvent,
     * OtherRemoteConnEvent and StopCurrentRemoteConn paths dismiss it. _normalDialog serves the
     * add-camera flow.
     */
    private NormalDialog _dialog;
    /**
     * Set on the main thread before ConnTutkThread starts. The thread and the TUTKConnectEvent
     * handler both use it to find the tapped device.
     */
    private int _clickItemPosition;


    /**
     * Checks run in this order: no network, then a position past the device list, then the status
     * text. The footer row with the add button sits at position _STBList.size(), so the size check
     * ignores it. For example, with 2 devices, tapping position 2 does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (InternetHelper.getNetState(getActivity()) == InternetHelper.NET_NONE) {
                T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.net_error));
            } else if (_STBList == null || position >= _STBList.size()) {
                return;
            } else if (_STBList.get(position).getConnStatus().equals("离线")) {
                T.showShort(getActivity().getApplicationContext(), "设备离线，无法连接");
            } else if (_STBList.get(position).getConnStatus().equals(ONLINE)) {
                _dialog.showLoadingDialog2();
                T.showShort(getActivity().getApplicationContext(), _STBList.get(position).getDevId());
                _clickItemPosition = position;
                // Normally already set by the online load path, but a tap can come before that
                // when the list came from the DB.
                if (_clientTunnelService == null) {
                    _clientTunnelService = ClientTunnelService.getClientInst(getActivity().getApplicationContext());
                }
                // The connect work runs off the main thread because ConnTutkThread makes blocking
                // server calls and polls the tunnel state. Its result only reaches the UI through
                // EventBus.
                new ConnTutkThread(_STBList.get(position).getDevId(), _STBList.get(position).getPassword()).start();
            }
        }

    };

    /**
     * Returning false for the footer row leaves the long press unconsumed. For a device row it
     * opens the delete dialog and consumes it.
     */
    private AdapterView.OnItemLongClickListener longItemClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (_STBList == null || position >= _STBList.size()) {
                return false;
            }
            showRemoteDevOperaDialog(position);//长按弹出删除操作框
            return true;
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_two, container, false);

        _uid = SharedPreUtil.getInstance(getActivity().getApplicationContext()).getString(LoginActivity.getSessionId());
        _context = getActivity().getApplicationContext();

        // Runs before the view is returned. The NetStateChangeEvent handler later shows or hides
        // the net hint through _netBrokenHintUtils.
        initNetHint(view);

        _normalDialog = new NormalDialog(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the first load, because the adapter's getCount may post
        // NoRemoteDevEvent as soon as the adapter is attached.
        EventBus.getDefault().register(this);

        _dbManager = DBManagerUtil.getDBInstance();

        // Must run before listen() and itemClickEvent(), which use btn_remotedevice and
        // lstv_remoteDev. It also sets _sharedPreUtil and _gson, which GetStbListTask needs.
        initWidget(view);

        listen();

        itemClickEvent();

        obtainSTBListByNetWorkStatus();

        // A pull-to-refresh goes through the same network-dependent load as the first display.
        _pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                obtainSTBListByNetWorkStatus();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the helpers, the title bar and the list. The footer is added here, before
     * refreshAdapter later calls setAdapter. Older ListView versions require footers to be added
     * before an adapter is set.
     */
    private void initWidget(View view) {

        _gson = ObjPools.getGson();
        _sharedPreUtil = SharedPreUtil.getInstance(getActivity());
        _dialog = new NormalDialog(getActivity());

        _tutkConnectEvent = new TUTKConnectEvent();
        _otherRemoteConnEvent = new OtherRemoteConnEvent();

        TitleBuilderUtil _titleBuilderUtil=new TitleBuilderUtil(view);
        _titleBuilderUtil.setLeftImageView(R.drawable.b_left);
        _titleBuilderUtil.setMidTitle(getString(R.string.family));
        _titleBuilderUtil.setTitleRes(R.color.actionbar_res_color);
        _titleBuilderUtil.setLeftOnclickListener(this);

        _pullRefresh = (PullRefreshLayout) view.findViewById(R.id.pullRefresh);
        _pullRefresh.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        _pullRefresh.setDurations(1000, 0);

        lstv_remoteDev = (ListView) view.findViewById(R.id.lstv_remote_dev);
        tv_no_remote_dev = (TextView) view.findViewById(R.id.tv_no_remote_dev);

        // The footer's add button stays visible under the device rows even when the list is empty.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.play_dev_list_footer, null, false);//注册设备的布局
        btn_remotedevice = (Button) footerView.findViewById(R.id.btn_add);
        btn_remotedevice.setText(getResources().getText(R.string.add_device));
        lstv_remoteDev.addFooterView(footerView);

    }

    private void itemClickEvent() {
        lstv_remoteDev.setOnItemLongClickListener(longItemClickListener);
    }

    private void listen() {
        btn_remotedevice.setOnClickListener(this);
        lstv_remoteDev.setOnItemClickListener(itemClickListener);
    }

    /**
     * Handles the footer add button and the title bar's left image, which initWidget wired to this
     * fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add://添加设备
                Intent intent = new Intent(getActivity(), AddRemoteDeviceActivity.class);
                // The list is reloaded when an STBListEvent.AddStbOperEvent arrives, in the
                // handler below.
                intent.putExtra("jump_from_playfrag", true);
                startActivity(intent);
                break;
            case R.id.iv_left:
                getActivity().finish();
                break;
        }
    }

    /**
     * Delete sends the request on a DeleteDev thread only when a network is present. The
     * DeviceOptionsEvent handler below shows the outcome and reloads the list.
     */
    private void showRemoteDevOperaDialog(final int remoteDevIndex) {
        _deleteDialogBuilder = new CustomDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_system_prompt))
                .setIcon(android.R.drawable.ic_dialog_info);

        _deleteDialogBuilder.setMessage(_context.getString(R.string.please_select_you_opera))
                .setPositiveButton(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetHelper.getNetState(getActivity()) == InternetHelper.NET_NONE) {
                            T.showShort(getActivity().getApplicationContext(), getString(R.string.net_error));
                        } else {
                            new DeleteDev(remoteDevIndex).start();
                        }
                        // Runs whether or not the delete request was sent, so any open tunnel is
                        // closed as soon as Delete is pressed.
                        if (_clientTunnelService != null) {
                            _clientTunnelService.stopConnRemote();
                        }
                        _deleteDialogBuilder.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _deleteDialogBuilder.dismiss();
                    }
                }).builder();
    }

    //设备适配器
    class RemoteDevAdapter extends BaseAdapter {

        /**
         * Besides counting, this method switches visibility. A non-null list shows the ListView
         * and hides the empty hint, even when it holds zero devices. A null list returns 0 and
         * posts NoRemoteDevEvent, whose handler does the reverse.
         */
        public int getCount() {
            int deviceCount = 0;
            if (_STBList != null) {
                tv_no_remote_dev.setVisibility(View.GONE);
                lstv_remoteDev.setVisibility(View.VISIBLE);
                deviceCount = _STBList.size();
            } else {
                EventBus.getDefault().post(new NoRemoteDevEvent());
            }

            return deviceCount;
        }

        /**
         * Returns the position, not the device. Callers read devices straight from _STBList by
         * index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through a holder stored in the view tag. The monitor button's listener is
         * set again on every bind, so it always captures the row's current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View _view;
            final RemoteDevHolder tvHolder;
            if (convertView != null) {
                _view = convertView;
                tvHolder = (RemoteDevHolder) _view.getTag();
            } else {
                _view = LayoutInflater.from(getActivity()).inflate(R.layout.remote_dev_item, null);
                tvHolder = new RemoteDevHolder();
                tvHolder.tv_remote_Dev_name = (TextView) _view.findViewById(R.id.tv_remote_Dev_name);
                tvHolder.tv_remote_Dev_state = (TextView) _view.findViewById(R.id.tv_remote_Dev_state);
                tvHolder.add_monitor = (ImageView) _view.findViewById(R.id.add_monitor);
                _view.setTag(tvHolder);
            }
            if (_STBList.size() > 0) {
                tvHolder.tv_remote_Dev_name.setText(_STBList.get(position).getName() + ": " + _STBList.get(position).getDevId());
                tvHolder.tv_remote_Dev_state.setText(_STBList.get(position).getConnStatus());

                // Only the exact ONLINE text gets green. Any other status, offline included, gets
                // the grey colour.
                if (ONLINE.equals(_STBList.get(position).getConnStatus())) {
                    tvHolder.tv_remote_Dev_state.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                } else {
                    tvHolder.tv_remote_Dev_state.setTextColor(getResources().getColor(R.color.gray_title_qinkeshi));
                }
            }

            tvHolder.add_monitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetHelper.getNetState(getActivity().getApplicationContext()) == InternetHelper.NET_NONE) {
                        T.showShort(getActivity().getApplicationContext(), _context.getString(R.string.net_not_available));
                    } else {
                        // A fresh loading dialog is kept in _normalDialog, so addDialog can
                        // dismiss this one on both the cached and the fetched path.
                        _normalDialog = new NormalDialog(getActivity());
                        _normalDialog.showLoadingDialog2();


                        // A cached camera list opens the picker at once. Otherwise
                        // ObtainMonitorTask fetches it first and then opens the same picker.
                        if (_contactList != null) {
                            addDialog(position);
                        } else {
                            new ObtainMonitorTask().execute(position);
                        }
                    }
                }
            });

            return _view;
        }

    }

    class RemoteDevHolder {
        TextView tv_remote_Dev_name;
        TextView tv_remote_Dev_state;
        ImageView add_monitor;
    }

    /**
     * Fetches camera gateways off the main thread and passes the tapped row's index through as its
     * result, so onPostExecute opens the picker for that same device.
     */
    public class ObtainMonitorTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // A null server result is stored as is. addDialog then shows the no-camera message
            // instead of the list.
            _contactList = (List<Device.CameraGateway>) DeviceManager.getDevListFromServer(Device.CameraGateway.class);
            return params[0];//返回的是STB的列表号
        }

        @Override
        protected void onPostExecute(Integer result) {
            addDialog(result);
        }
    }

    /**
     * Runs on its own thread and reads the device at pos, then sends a "delete" operation for its
     * devId. The type is the simple class name "STB". The response is not examined here.
     */
    class DeleteDev extends Thread {
        private int pos = 0;

        public DeleteDev(int pos) {
            this.pos = pos;
        }

        @Override
        public void run() {
            super.run();

            Device.STB equip = _STBList.get(pos);
            String id = equip.getDevId();
            ECSParam.UserDevOper userDevOper = new ECSParam.UserDevOper();
            userDevOper.setType(Device.STB.class.getSimpleName());
            userDevOper.setOperator("delete");
            userDevOper.setDevId(id);
            DeviceManager.updateDevAtServer(userDevOper, LoginActivity.getSessionId());

        }
    }

    /**
     * Stops the tunnel off the main thread. It is started after a successful delete.
     */
    class StopTutkConn extends Thread {

        @Override
        public void run() {
            super.run();
            if (_clientTunnelService != null) {
                _clientTunnelService.stopConnRemote();
            }
        }
    }

    /**
     * Both load tasks finish here on the main thread. The first call attaches the adapter, after
     * the footer was added; later calls only notify it.
     */
    private void refreshAdapter() {
        if (_remoteDevAdapter == null) {
            _remoteDevAdapter = new RemoteDevAdapter();
            lstv_remoteDev.setAdapter(_remoteDevAdapter);
        } else {
            _remoteDevAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dismisses the loading dialog the row button opened, then shows the camera picker for the
     * device at stbIndex. With no cameras it shows a hint message instead. Add saves the chosen
     * camera into the device and sends a modify request.
     */
    public void addDialog(final int stbIndex) {
        _normalDialog.dismiss();

        View view = LayoutInflater.from(_context).inflate(R.layout.play_add_monitor, null);
        final ListView listView = (ListView) view.findViewById(R.id.lv_add_monitor);

        _localDevAdapter = new LocalDevAdapter(getActivity(), _contactList);
        listView.setFadingEdgeLength(0);
        // Single choice, so LocalDevAdapter's _checkId gives the one picked camera.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(_localDevAdapter);

        final CustomDialog dialog = new CustomDialog.Builder(getActivity()).getDialog();

        if (_contactList == null || _contactList.size() == 0) {//平板没有摄像头设备的提示框
            dialog.setMessage(_context.getString(R.string.play_hint_camera_hint));
        } else {
            dialog.addView(view);
        }

        dialog.setTitle(getString(R.string.add_ipc));
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getString(R.string.add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The picked row index as kept by LocalDevAdapter, used to index _contactList.
                    final int positon = _localDevAdapter._checkId;
                    if (InternetHelper.getNetState(_context) == InternetHelper.NET_NONE) {
                        T.showShort(getActivity().getApplicationContext(), getString(R.string.net_error));
                    } else {

                        if (_contactList != null && _contactList.size() != 0) {
                            // The device's gateway field holds the camera as JSON. For example,
                            // picking the second camera stores the JSON of _contactList.get(1).
                            // ConnTutkThread later parses it back, and RemoteInteractActivity
                            // receives it. The local device changes before the server answers.
                            _STBList.get(stbIndex).setGateway(JacksonUtil.obj2Json(_contactList.get(positon)));
                            _normalDialog.showLoadingDialog2();
                            new playerAddMonitorAysnc().execute(_STBList.get(stbIndex));
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }


            }
        });

        dialog.show();

    }

    //添加摄像头到柜机键值对
    public class playerAddMonitorAysnc extends AsyncTask<Device.STB, Void, String> {

        /**
         * Sends the whole device, with its new gateway, as a "modify" operation. It returns the
         * raw server reply for onPostExecute to parse.
         */
        @Override
        protected String doInBackground(Device.STB... params) {
            ECSParam.UserDevOper userDevOper = new ECSParam.UserDevOper();
            userDevOper.setDevice(JacksonUtil.obj2Json(params[0]));
            userDevOper.setOperator("modify");
            userDevOper.setType(Device.STB.class.getSimpleName());
            userDevOper.setDevId(params[0].devId);

            return ECSService.updateDevice(LoginActivity.getSessionId(), JacksonUtil.obj2Json(userDevOper));
        }

        @Override
        protected void onPostExecute(String result) {
            // Checks the inner dialog too before dismissing the loading dialog opened in
            // addDialog.
            if (_normalDialog.dialog!=null&&_normalDialog.isShowing()) {
                    _normalDialog.dismiss();
            }
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            // Only a parsed reply whose retCode is "success" counts as added. A null parse or any
            // other code shows the failure toast.
            if (bgsRetCode != null && "success".equals(bgsRetCode.getRetCode())) {
                T.showShort(getActivity().getApplicationContext(), getString(R.string.add_success));
            } else {
                T.showShort(getActivity().getApplicationContext(), getString(R.string.fail_add));
            }
        }

    }

    /**
     * key is the tapped device's devId and password its password. Together they ask the server for
     * the key that the tunnel connects with.
     */
    class ConnTutkThread extends Thread {

        private String key = null;
        private String password = null;

        public ConnTutkThread(String key, String password) {
            this.key = key;
            this.password = password;
        }

        @Override
        public void run() {
            // The list can be emptied by a reload between the tap and this thread running. Then
            // nothing is posted.
            if (_STBList == null || _STBList.size() == 0) {
                return;
            }

            // Cameras are fetched again on each connect, to refresh the tapped device's stored
            // gateway. If no camera's devId matches it, the gateway is cleared. If the fetch
            // returns null, the gateway is left unchanged.
            _contactList = (List<Device.CameraGateway>) DeviceManager.getDevListFromServer(Device.CameraGateway.class);

            if (_contactList != null) {
                boolean isMonitorDelete = true;

                for (Device.CameraGateway cameraGateway : _contactList) {

                    // An empty gateway leaves the loop at once with isMonitorDelete still true, so
                    // it is set to "" again.
                    if (TextUtils.isEmpty(_STBList.get(_clickItemPosition).getGateway())) {
                        break;
                    }
                    Device.CameraGateway cameraGateway2 = (Device.CameraGateway) JacksonUtil.json2Obj(_STBList.get(_clickItemPosition).getGateway(), Device.CameraGateway.class);
                    // Example: the stored gateway has devId A and the server returns [B, A]. The
                    // match on A stores A's fresh JSON. If it returns only [B], nothing matches
                    // and the gateway becomes "".
                    if (cameraGateway.getDevId().equals(cameraGateway2.getDevId())) {
                        _STBList.get(_clickItemPosition).setGateway(JacksonUtil.obj2Json(cameraGateway));
                        isMonitorDelete = false;
                    }
                }
                if (isMonitorDelete) {
                    _STBList.get(_clickItemPosition).setGateway("");
                }
            }

            boolean isConnectedNow = false;
            // Snapshot taken before asking the server. It decides how a "P2PKey is used" reply is
            // read: already connected from here becomes result 0, otherwise result 3.
            boolean _isRemoteDevConnected = _clientTunnelService.getConnectedStatus();//ture：已连接
            if (_isRemoteDevConnected) {
                isConnectedNow = true;
            }

            String result = ECSService.getPlayerIotcKey(key, password);
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            String strUID = "";
            if (bgsRetCode != null) {
                if ("success".equals(bgsRetCode.getRetCode())) {
                    // On success the returned value is the key passed to startRemoteConn and
                    // stored in _playerTutkInfo.
                    strUID = bgsRetCode.getRetValue();

                } else if ("fail".equals(bgsRetCode.getRetCode())) {
                    if ("P2PKey is used".equals(bgsRetCode.getRetValue())) {
                        if (isConnectedNow) {
                            _tutkConnectEvent.setResult(0);
                        } else {
                            _tutkConnectEvent.setResult(3);
                        }
                    } else {
                        // Any other failure reason becomes result 2, the data-failure toast.
                        _tutkConnectEvent.setResult(2);
                    }
                    EventBus.getDefault().post(_tutkConnectEvent);
                    return;
                }

                // Read again after the server call. An open tunnel with a key different from the
                // one recorded in _playerTutkInfo means another device is connected. The user is
                // then offered to interrupt it instead of connecting.
                _isRemoteDevConnected = _clientTunnelService.getConnectedStatus();
                if (_isRemoteDevConnected) {//已连接
                    if (!strUID.equals(ClientTunnelService._playerTutkInfo.getIotcKey())) {
                        _otherRemoteConnEvent.setRemoteOnlineStatus(true);//平板对机器的连接满了 发event提示
                        EventBus.getDefault().post(_otherRemoteConnEvent);
                        return;
                    }
                }

                // Records the device id and key so a later connect can tell whether an open tunnel
                // is for this device.
                ClientTunnelService._playerTutkInfo.setShortUid(key);
                ClientTunnelService._playerTutkInfo.setIotcKey(strUID);
                long startTime = System.currentTimeMillis();
                if (!_isRemoteDevConnected) {
                    _clientTunnelService.startRemoteConn(strUID);
                } else {
                    _tutkConnectEvent.setResult(0);
                    EventBus.getDefault().post(_tutkConnectEvent);
                    return;
                }
                // Polls the tunnel state without sleeping until it is connected (result 0) or 8000
                // ms have passed since startTime. Example: connected after 3 s, so result 0 is
                // posted. Never connected, so after 8 s result 1 is posted and the attempt is
                // stopped.
                while (true) {
                    if (_isRemoteDevConnected) {
                        break;
                    }

                    _isRemoteDevConnected = _clientTunnelService.getConnectedStatus();
                    if (_isRemoteDevConnected) {
                        _tutkConnectEvent.setResult(0);
                        EventBus.getDefault().post(_tutkConnectEvent);
                        break;
                    } else {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - startTime >= 8000L) {
                            _tutkConnectEvent.setResult(1);
                            EventBus.getDefault().post(_tutkConnectEvent);
                            _clientTunnelService.stopConnRemote();
                            break;
                        }
                    }
                }
            } else {
                // The server reply could not be parsed, so result 2 is posted.
                _tutkConnectEvent.setResult(2);
                EventBus.getDefault().post(_tutkConnectEvent);
            }
        }
    }


    /**
     * Offline loads the saved rows for _uid from the DB. Online makes sure _STBList exists, gets
     * the tunnel service and fetches from the server.
     */
    private void obtainSTBListByNetWorkStatus() {

        int NetWorkStatus = InternetHelper.getNetState(getActivity());//type of net connection
        switch (NetWorkStatus) {
            case InternetHelper.NET_NONE:

                new getSTBFromDBTask().execute(_uid);
                break;

            default:
                // GetStbListTask only copies into an existing list. Without this, the first online
                // load would leave the list null.
                if (null == _STBList) {//创建远程设备的列表
                    _STBList = new ArrayList<Device.STB>();
                }

                // The tunnel service is obtained on the online path and, if still missing, on an
                // item click.
                _clientTunnelService = ClientTunnelService.getClientInst(getActivity().getApplicationContext());

                new GetStbListTask().execute();
                break;
        }
    }

    /**
     * Selects the STB rows whose uid column equals the saved _uid. A DbException gives null.
     */
    class getSTBFromDBTask extends AsyncTask<String, Void, ArrayList<Device.STB>> {

        @Override
        protected ArrayList<Device.STB> doInBackground(String... params) {
            ArrayList<Device.STB> stbList = null;
            try {
                stbList = (ArrayList<Device.STB>) _dbManager.selector(Device.STB.class).where("uid", "=", params[0]).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            return stbList;
        }

        @Override
        protected void onPostExecute(ArrayList<Device.STB> result) {
            // A null result empties the current list but keeps its reference. A non-null result
            // replaces the reference outright.
            if (result == null) {
                if (_STBList != null) {
                    _STBList.clear();
                }
            } else {
                _STBList = result;
            }
            refreshAdapter();
        }
    }

    /**
     * Drops the STB table and refetches from the server. Each device gets _uid and is saved again,
     * and the list is cached as JSON in shared preferences under "STB". A null server result
     * yields an empty list, so the UI shows no devices.
     */
    class GetStbListTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Device.STB> _fetched = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                _dbManager.dropTable(Device.STB.class);//连接网络时候执行此方法 删除已存在的STB表

                ArrayList<Device.STB> deviceStbs = (ArrayList<Device.STB>) DeviceManager.getDevListFromServer(Device.STB.class);//从网络获取远程设备的列表

                if (deviceStbs != null) {
                    _fetched = new ArrayList<Device.STB>();

                    for (Device.STB stb : deviceStbs) {
                        stb.setUid(_uid);
                        _fetched.add(stb);
                        _dbManager.saveOrUpdate(stb);
                    }
                    _sharedPreUtil.putDevInfoListJson(Device.STB.class.getSimpleName(), _gson.toJson(deviceStbs));
                    // Clearing the server's list does not touch _fetched, which holds the same
                    // devices in its own list.
                    deviceStbs.clear();
                } else {
                    _fetched = new ArrayList<Device.STB>();
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // _fetched stays null if a DbException came before it was assigned. Then the current
            // list is kept, and the adapter is refreshed anyway.
            if (_fetched != null && _STBList != null) {
                _STBList.clear();
                _STBList.addAll(_fetched);
            }
            refreshAdapter();
        }

    }

    /**
     * A new login may belong to another account, so the list is loaded again.
     */
    public void onEventMainThread(LoginEvent.LoginSuccessByNetEvent event) {//登录成功后刷新设备列表
        obtainSTBListByNetWorkStatus();
    }

    public void onEventMainThread(NetStateChangeEvent event) {//net type change
        // Reads the current state again instead of using the event's content.
        if (InternetHelper.getNetState(getActivity().getApplicationContext()) == InternetHelper.NET_NONE) {
            _netBrokenHintUtils.showNetHint();
        } else {
            _netBrokenHintUtils.hideNetHint();
        }
    }

    /**
     * Reloads after a device was added elsewhere.
     */
    public void onEventMainThread(STBListEvent.AddStbOperEvent event) {//add device
        obtainSTBListByNetWorkStatus();
    }


    //一台设备连多台平板的对话框
    public void onEventMainThread(OtherRemoteConnEvent event) {
        // Closes the connect loading dialog first. The interrupt prompt only appears when the
        // event reports the device's connections as taken.
        if (_dialog != null) {
            _dialog.dismiss();
        }

        if (event.getRemoteOnlineStatus()) {
            _dialogBuilder = new CustomDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_system_prompt)).setIcon(android.R.drawable.ic_dialog_info);
            _dialogBuilder.setMessage(getString(R.string.tutk_connect_busy_hint))
                    .setPositiveButton(getString(R.string.interrupt), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetHelper.getNetState(getActivity()) == InternetHelper.NET_NONE) {
                                T.showShort(getActivity().getApplicationContext(), getString(R.string.net_error));
                            } else {
                                // StopCurrentRemoteConn dismisses this loading dialog once the
                                // stop attempt has finished.
                                _dialog.showLoadingDialog2();
                                new StopCurrentRemoteConn().execute();
                                _dialogBuilder.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _dialogBuilder.dismiss();
                        }
                    }).builder();
        }
    }

    public void onEventMainThread(TutkErrEvent event) {
        // Shows the error text carried by the event.
        T.showShort(getActivity().getApplicationContext(), event.getTutkErr());
    }

    public void onEventMainThread(TUTKConnectEvent event) {//连接tutk
        // The connected device's gateway JSON is passed under the key "CameraGateway". It can be
        // "" when ConnTutkThread found its camera gone.
        if (event.getResult() == 0) {
            T.showShort(getActivity().getApplicationContext(), getString(R.string.success_connect));
            Intent intent = new Intent(getActivity(), RemoteInteractActivity.class);
            intent.putExtra(Device.CameraGateway.class.getSimpleName(), _STBList.get(_clickItemPosition).getGateway());
            startActivity(intent);
        } else if (event.getResult() == 1) {
            T.showShort(getActivity().getApplicationContext(), getString(R.string.fail_connect));
        } else if (event.getResult() == 2) {
            T.showShort(getActivity().getApplicationContext(), getString(R.string.fail_obtain_data));
        } else if (event.getResult() == 3) {
            T.showShort(getActivity().getApplicationContext(), _context.getString(R.string.play_busy));
        }
        // Runs for every result code, so the loading dialog from the tap is always closed.
        _dialog.dismiss();
    }

    public void onEventMainThread(NoRemoteDevEvent event) {
        tv_no_remote_dev.setVisibility(View.VISIBLE);
        lstv_remoteDev.setVisibility(View.GONE);
    }

    /**
     * After a successful delete, the tunnel is stopped on a background thread and the list is
     * refetched from the server. This calls GetStbListTask directly, which refills only an
     * existing _STBList.
     */
    public void onEventMainThread(DeviceOptionsEvent event) {
        int opt = event.getOpt();
        if (opt == DeviceOptionsEvent.DEL_SUCCESS) {
            T.showShort(getActivity().getApplicationContext(), getString(R.string.delete_success));
            new StopTutkConn().start();
            new GetStbListTask().execute();
        } else if (opt == DeviceOptionsEvent.DEL_ERROR) {
            T.showShort(getActivity().getApplicationContext(), getString(R.string.fail_delete));
        }

    }

    /**
     * Stops the current tunnel off the main thread. A result of 0 is reported only after a
     * one-second wait. It is shown as the interrupted message, -3 as the no-connection hint, and
     * other codes only close the dialog.
     */
    class StopCurrentRemoteConn extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Kept when there is no tunnel service. The switch below treats it like any other
            // unlisted code.
            int result = -1000;
            if (_clientTunnelService != null) {
                result = _clientTunnelService.stopConnRemote();
            }
            if (result == 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case 0://断开成功
                    T.showShort(getActivity().getApplicationContext(), getString(R.string.tutk_connect_interrupt));
                    break;

                case -3:
                    T.showShort(getActivity().getApplicationContext(), getString(R.string.tutk_no_connect_hint));
                    break;

                default:
                    break;
            }
            if (_dialog != null) {
                _dialog.dismiss();
            }
        }

    }

}
