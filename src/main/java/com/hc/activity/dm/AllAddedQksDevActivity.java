/*
 * Shows every device of the logged-in user in an expandable list, with one group per device type
 * and one row per device. Each refresh loads devices from the server when a network is present
 * (and rewrites the local table), or from the local database filtered by uid when offline.
 * refreshListView then clears the per-type lists, sorts devices into them through _listMap, and
 * builds or refreshes the adapter. The adapter reads _typeList for group order and _listMap for
 * rows. Delete and rename events edit those same lists in memory and persist the change on a
 * background task.
 */
package com.hc.activity.dm;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.Device;
import com.hc.domain.DeviceInfo;
import com.hc.event.DeleteOnlyOneDevEvent;
import com.hc.event.OperDevEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.ByteUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Every list and the adapter are touched only on the main thread. Background tasks return new
 * lists, and onPostExecute passes them to refreshListView.
 */
public class AllAddedQksDevActivity extends BaseActivity {

    @FindView(R.id.expLisV_all_added_dev)
    private ExpandableListView expLisV_all_added_dev;

    /**
     * A flat copy of the last device list loaded, filled again on each refresh.
     */
    private ArrayList<DeviceInfo> _deviceList = null;
    private ExpandableListViewAdapter _listAdapter = null;
    /**
     * Maps a type key (the simple name of a Device nested class) to its device list. Keys must
     * match DeviceInfo.getType(), since classifyQksDev looks each device up by that string.
     */
    private HashMap<String, ArrayList<DeviceInfo>> _listMap = null;
    /**
     * The distinct types seen in the last load. A set, so the order of groups depends on the hash,
     * apart from the mattress being moved first.
     */
    private HashSet<String> _devType = null;
    /**
     * Group order for the adapter. Index i is group i, and its string keys into _listMap.
     */
    private ArrayList<String> _typeList = null;
    private ArrayList<DeviceInfo> _ipcList = null;
    private ArrayList<DeviceInfo> _lightList = null;
    private ArrayList<DeviceInfo> _curtainList = null;
    private ArrayList<DeviceInfo> _smbList = null;
    private ArrayList<DeviceInfo> _hamnatodynamometerList = null;
    private ArrayList<DeviceInfo> _oximeterList = null;
    private ArrayList<DeviceInfo> _bloodGlucoseMeterList = null;
    private ArrayList<DeviceInfo> _nursingBedList = null;
    private ArrayList<DeviceInfo> _iaqtList = null;
    private ArrayList<DeviceInfo> _bleScaleList = null;
    private ArrayList<DeviceInfo> _stbList = null;
    private ArrayList<DeviceInfo> _vgList = null;//语音网关列表

    private NormalDialog _normlDialog = null;
    private DbManager _dbManager = null;
    private String _uid = null;//用户id
    /**
     * Time of the last accepted refresh click, used to ignore repeat clicks within one second.
     */
    private long _currentClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVariable must run before getDevDate, because the tasks use _dbManager and the lists
        // it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_added_qks_dev);
        // The stored uid is read under the session id as key. It filters the offline query and is
        // stamped on rows saved from the server.
        _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
        initVariable();
        initWidget();
        widgetEvent();
        getDevDate();//获取设备信息
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed only when the activity is really closing, not when it merely
        // goes to the background.
        if (isFinishing()) {
            _normlDialog.dismiss();//dismiss掉dialog
        }
    }

    private void getDevDate() {
        //网络状态 0为没连接,此时从db中获取设备信息
        if (getNetState(this) == InternetHelper.NET_NONE) {
            if (_uid != null) {
                // When offline and no uid is stored, no task starts and the list keeps what it
                // showed before.
                new DbAsyncTask().execute(_uid);
            }
        } else {
            new GetDevListTask().execute();//去服务器获取设备信息
        }
    }

    private void initVariable() {
        _normlDialog = new NormalDialog(this);
        _dbManager = DBManagerUtil.getDBInstance();
        _deviceList = new ArrayList<>();
        _listMap = new HashMap<>();
        _devType = new HashSet<>();
        _typeList = new ArrayList<>();
        _ipcList = new ArrayList<>();
        _lightList = new ArrayList<>();
        _curtainList = new ArrayList<>();
        _smbList = new ArrayList<>();
        _hamnatodynamometerList = new ArrayList<>();
        _oximeterList = new ArrayList<>();
        _bloodGlucoseMeterList = new ArrayList<>();
        _nursingBedList = new ArrayList<>();
        _iaqtList = new ArrayList<>();
        _bleScaleList = new ArrayList<>();
        _stbList = new ArrayList<>();
        _vgList = new ArrayList<>();

        // Each field list is registered under its type name. classifyQksDev may later put new list
        // objects in the map, so the fields and the map values can stop being the same objects.
        _listMap.put(Device.CameraGateway.class.getSimpleName(), _ipcList);
        _listMap.put(Device.Light.class.getSimpleName(), _lightList);
        _listMap.put(Device.Curtain.class.getSimpleName(), _curtainList);
        _listMap.put(Device.Mattress.class.getSimpleName(), _smbList);
        _listMap.put(Device.Hamnatodynamometer.class.getSimpleName(), _hamnatodynamometerList);
        _listMap.put(Device.Oximeter.class.getSimpleName(), _oximeterList);
        _listMap.put(Device.BloodGlucoseMeter.class.getSimpleName(), _bloodGlucoseMeterList);
        _listMap.put(Device.NursingBed.class.getSimpleName(), _nursingBedList);
        _listMap.put(Device.IAQT.class.getSimpleName(), _iaqtList);
        _listMap.put(Device.BLEScale.class.getSimpleName(), _bleScaleList);
        _listMap.put(Device.STB.class.getSimpleName(), _stbList);
        _listMap.put(Device.VoiceGateway.class.getSimpleName(), _vgList);
    }

    private void initWidget() {
        new TitleBuilderUtil(this, R.id.all_added_dev_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.all_device))
                .setRightText(getResources().getString(R.string.refresh))
                .setRightOnclickListener(simpleClickListener).setLeftOnclickListener(simpleClickListener);
        expLisV_all_added_dev.setGroupIndicator(null);//隐藏ExpandableListView 自带箭头
        expLisV_all_added_dev.setChildIndicator(null);//去掉子项箭头
    }

    private void widgetEvent() {
        expLisV_all_added_dev.setOnGroupClickListener(groupClickListener);
        expLisV_all_added_dev.setOnChildClickListener(childClickListener);
    }

    /**
     * 清除list中数据
     * */
    private void initList() {
        // The field lists and the map values are both cleared. After classifyQksDev has put new
        // lists into _listMap, clearing the fields alone would leave the old rows in the map.
        _devType.clear();
        _typeList.clear();
        _ipcList.clear();
        _lightList.clear();
        _curtainList.clear();
        _smbList.clear();
        _hamnatodynamometerList.clear();
        _oximeterList.clear();
        _bloodGlucoseMeterList.clear();
        _nursingBedList.clear();
        _iaqtList.clear();
        _bleScaleList.clear();
        _stbList.clear();
        _vgList.clear();
        for (ArrayList<DeviceInfo> list : _listMap.values()) {
            list.clear();
        }
    }

    private void classifyQksDev(ArrayList<DeviceInfo> devList) {
        for (DeviceInfo dev : devList) {
            _devType.add(dev.getType());
            // indexOf and the HashSet below compare devices by DeviceInfo's equals and hashCode. A
            // device equal to one already listed replaces it instead of being added twice.
            int index = _listMap.get(dev.getType()).indexOf(dev);
            if (index >= 0) {
                _listMap.get(dev.getType()).set(index, dev);//处理重复的设备
            } else {
                _listMap.get(dev.getType()).add(dev);
            }
        }
        for (String key : _devType) {
            _typeList.add(key);
            // Each type's list is passed through a HashSet and stored as a new ArrayList. This
            // drops equal entries, but the row order becomes the set's order rather than arrival
            // order.
            HashSet<DeviceInfo> hashSet = new HashSet<>(_listMap.get(key));//处理重复的设备
            _listMap.put(key, new ArrayList<>(hashSet));//处理重复的设备
        }

        // remove returns true only if a mattress group exists, so the mattress is moved to index 0
        // only when present. For example, types [Light, Mattress, STB] become [Mattress, Light,
        // STB].
        if (_typeList.remove(Device.Mattress.class.getSimpleName())) {//排序,将床垫移到列表第一项
            _typeList.add(0, Device.Mattress.class.getSimpleName());
        }
    }

    private void refreshListView(ArrayList<DeviceInfo> list) {
        // A null list means loading failed, and the rows on screen stay as they were. An empty
        // list is valid: it clears all groups.
        if (list == null) {
            T.showShort(getApplicationContext(), R.string.err_net);
        } else {
            initList();//清空设备列表,防止刷新的时候出现重复项
            _deviceList.clear();
            // The app-wide flag is true only when exactly one device came back. Zero or two and
            // more set it false.
            if (list.size() == 1) {//只有一个设备
                MyApp._isOnlyOneDev = true;
            } else {
                MyApp._isOnlyOneDev = false;
            }
            for (DeviceInfo deviceInfo : list) {
                _deviceList.add(deviceInfo);//将获取到的所有设备都给_deviceList
            }
            classifyQksDev(list);//设备分类
            // The adapter is created on the first load and only notified on later ones, because it
            // reads the shared lists directly.
            if (_listAdapter == null) {
                _listAdapter = new ExpandableListViewAdapter();
                expLisV_all_added_dev.setAdapter(_listAdapter);
            } else {
                _listAdapter.notifyDataSetChanged();
            }
            // Expanding each group after the data change keeps every type open. Groups from a new
            // load would otherwise start collapsed.
            for (int i = 0; i < _listAdapter.getGroupCount(); i++) {
                expLisV_all_added_dev.expandGroup(i);//实现默认全部展开
            }
        }
        // This runs on both the success and the failure path, so the loading dialog closes about
        // 700 ms after the list is drawn or the error is shown.
        handler.sendEmptyMessageDelayed(0, 700L);
    }

    private View.OnClickListener simpleClickListener = new View.OnClickListener() {//通用点击事件监听器
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    AllAddedQksDevActivity.this.finish();
                    break;
                case R.id.tv_right://刷新
                    // Clicks closer than 1000 ms to the last accepted one are ignored. For
                    // example, clicks at 5000 ms and 5600 ms give a difference of 600, so only the
                    // first reloads.
                    if (System.currentTimeMillis() - _currentClickTime > 1000L) {
                        _currentClickTime = System.currentTimeMillis();
                        _normlDialog.showLoadingDialog2();
                        getDevDate();
                    }
                    break;
            }
        }
    };

    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            Intent intent = new Intent(AllAddedQksDevActivity.this, AddedDevActivity.class);
            intent.putExtra("device_type", _typeList.get(groupPosition));
            intent.putExtra("device_opt", "no_set_ble");
            startActivityForResult(intent, 1);
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Intent intent = new Intent(AllAddedQksDevActivity.this, AddedDevActivity.class);
            intent.putExtra("device_type", _typeList.get(groupPosition));
            intent.putExtra("device_opt", "no_set_ble");
            // The device id is looked up in the same list the adapter draws from, so groupPosition
            // and childPosition match what the user tapped.
            intent.putExtra("simple_added_dev", _listMap.get(_typeList.get(groupPosition)).get(childPosition).getDevId());
            startActivityForResult(intent, 1);
            return true;
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is the only message handled; it is posted by refreshListView to close the
            // loading dialog.
            switch (msg.what) {
                case 0://关闭加载框
                    _normlDialog.dismiss();
                    break;
            }
        }
    };

    class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return _typeList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The count comes from the type's list in _listMap, so the rows shown follow any
            // in-place edits made by the event handlers.
            return _listMap.get(_typeList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return _typeList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return _listMap.get(_typeList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are simply the positions, so a group's id moves with it when a group is removed
            // or reordered.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is never reused.
            View childView = LayoutInflater.from(AllAddedQksDevActivity.this).inflate(R.layout.expandlist_item, null);
            TextView tv_dev_name = (TextView) childView.findViewById(R.id.tv_dev_name);
            TextView tv_dev_macId = (TextView) childView.findViewById(R.id.tv_dev_macId);
            TextView tv_link_status = (TextView) childView.findViewById(R.id.tv_link_status);
            if (_listMap == null || _typeList == null || _listMap.size() <= 0 || _typeList.size() <= 0) {
                return childView;//数据错误直接返回
            }
            DeviceInfo deviceInfo = _listMap.get(_typeList.get(groupPosition)).get(childPosition);
            // Only mattresses and set-top boxes show a link status. A mattress is online at
            // getHasHB() 1 and offline at 0. A set-top box is online at 1 or 3 and offline at 0.
            // Any other type or value gets empty, transparent text.
            if (Device.Mattress.class.getSimpleName().equals(deviceInfo.getType()) && deviceInfo.getHasHB() == 1) {
                tv_link_status.setText(getResources().getText(R.string.status));
                tv_link_status.setTextColor(getResources().getColor(R.color.green_qinkeshi));
            } else if (Device.Mattress.class.getSimpleName().equals(deviceInfo.getType()) && deviceInfo.getHasHB() == 0) {
                tv_link_status.setText(getResources().getText(R.string.offline_state));
                tv_link_status.setTextColor(getResources().getColor(R.color.gray_title_qinkeshi));
            } else if (Device.STB.class.getSimpleName().equals(deviceInfo.getType()) && (deviceInfo.getHasHB() == 1 || deviceInfo.getHasHB() == 3)) {//设备状态有1,3
                tv_link_status.setText(getResources().getText(R.string.status));
                tv_link_status.setTextColor(getResources().getColor(R.color.green_qinkeshi));
            } else if (Device.STB.class.getSimpleName().equals(deviceInfo.getType()) && deviceInfo.getHasHB() == 0) {
                tv_link_status.setText(getResources().getText(R.string.offline_state));
                tv_link_status.setTextColor(getResources().getColor(R.color.gray_title_qinkeshi));
            } else {
                tv_link_status.setText("");
                tv_link_status.setTextColor(Color.TRANSPARENT);//字体颜色为透明色
            }
            tv_dev_name.setText(deviceInfo.getName());
            byte[] mac = _listMap.get(_typeList.get(groupPosition)).get(childPosition).getMac();
            // Only a 6-byte MAC is formatted and upper-cased. A null MAC, or one of any other
            // length, falls back to showing the device id.
            if (mac != null && mac.length == 6) {
                tv_dev_macId.setText(ByteUtils.bytes2Len12Mac(mac).toUpperCase(Locale.CHINA));
            } else {
                tv_dev_macId.setText(deviceInfo.getDevId());
            }
            return childView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View groupView = LayoutInflater.from(AllAddedQksDevActivity.this).inflate(R.layout.expandlist_group, null);
            ImageView imgV_dev_icon = (ImageView) groupView.findViewById(R.id.imgV_dev_icon);
            TextView tv_dev_num = (TextView) groupView.findViewById(R.id.tv_dev_num);
            TextView tv_dev_type = (TextView) groupView.findViewById(R.id.tv_dev_type);
            if (_listMap == null || _typeList == null || _listMap.size() <= 0 || _typeList.size() <= 0) {
                return groupView;//数据错误直接返回
            }
            imgV_dev_icon.setBackgroundResource(Device.getIcon(_typeList.get(groupPosition)));
            // The header shows the number of devices currently in that type's list, for example "(
            // added ： 3)" for three rows.
            tv_dev_num.setText("( " + getResources().getString(R.string.added) + " ： " +
                    String.valueOf(_listMap.get(_typeList.get(groupPosition)).size()) + ")");
            tv_dev_type.setText(Device.getDevTypeName(_typeList.get(groupPosition)));
            return groupView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    //到服务器获取设备列表
    class GetDevListTask extends AsyncTask<Void, Void, ArrayList<DeviceInfo>> {
        @Override
        protected ArrayList<DeviceInfo> doInBackground(Void... params) {
            ArrayList<DeviceInfo> list = null;
            try {
                // The local device table is dropped before the server request. The rows are then
                // saved again one by one from the reply, so a reply with no devices leaves the
                // table empty.
                _dbManager.dropTable(DeviceInfo.class);//删除本地数据库中的数据
                String result = ECSService.getAllDevInfoList(LoginActivity.getSessionId());
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
                // Any reply other than "success" with a non-blank value leaves list null, which
                // onPostExecute reports as a load error. A "success" reply holding an empty JSON
                // array gives a non-null empty list.
                if (bgsRetCode == null) {
                    return list;
                }
                String retCode = bgsRetCode.getRetCode();
                if ("fail".equals(retCode)) {
                    return list;
                } else if ("success".equals(retCode)) {
                    String retValue = bgsRetCode.getRetValue();
                    if (!EcsStringUtils.isNullorWhiteSpace(retValue)) {
                        Type listType = new TypeToken<ArrayList<DeviceInfo>>() {
                        }.getType();
                        list = (ArrayList<DeviceInfo>) ObjPools.getGson().fromJson(retValue, listType);
                        if (list != null && list.size() > 0) {
                            for (DeviceInfo deviceInfo : list) {
                                try {
                                    // The uid is stamped on each row before saving, so the offline
                                    // query by uid can find these rows later.
                                    deviceInfo.setUid(_uid);//本地补充uid
                                    _dbManager.saveOrUpdate(deviceInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the request or parsing lands here, and list keeps whatever value
                // it had reached.
                T.showShort(AllAddedQksDevActivity.this.getApplicationContext(), R.string.err_obtain_data);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<DeviceInfo> lis) {
            if (lis != null) {
                refreshListView(lis);
            } else {
                _normlDialog.dismiss();
                T.showShort(getApplicationContext(), R.string.err_obtain_data);
            }
        }
    }

    class DbAsyncTask extends AsyncTask<String, Void, ArrayList<DeviceInfo>> {
        @Override
        protected ArrayList<DeviceInfo> doInBackground(String... params) {
            ArrayList<DeviceInfo> list = null;
            try {
                list = (ArrayList<DeviceInfo>) _dbManager.selector(DeviceInfo.class).where("uid", "=", params[0]).findAll();
                // Lists are cleared by refreshListView on the main thread, once a list has come
                // back. If the query throws, the old groups stay and onPostExecute only closes
                // the wait dialog.
            } catch (DbException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<DeviceInfo> lis) {
            // A null result, meaning the query threw, leaves the screen as it was and only closes
            // the dialog.
            if (lis != null) {
                refreshListView(lis);
            } else {
                _normlDialog.dismiss();
            }
        }
    }

    class DbModifyDevTask extends AsyncTask<DeviceInfo, Void, Boolean> {
        @Override
        protected Boolean doInBackground(DeviceInfo... params) {
            try {
                // Writes a device that was changed in memory back to the local table. The result
                // is returned but onPostExecute takes no action on it.
                _dbManager.saveOrUpdate(params[0]);
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

        }
    }

    class DbDelDevTask extends AsyncTask<DeviceInfo, Void, Boolean> {
        @Override
        protected Boolean doInBackground(DeviceInfo... params) {
            try {
                // Removes a device from the local table after it has already been removed from the
                // in-memory list.
                _dbManager.delete(params[0]);
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

        }
    }

    /**
     * Handles delete and rename events for one device, identified by type and id. It edits the
     * shown list in place, without reloading.
     */
    public void onEventMainThread(OperDevEvent event) {
        String operaCode = event.getOperation();
        String devId = event.getDeviceId();
        String devType = event.getDeviceType();
        String devName = event.getDevName();
        // The list comes from _listMap, the same object the adapter reads, so the edits below
        // appear after notifyDataSetChanged.
        ArrayList<DeviceInfo> list = _listMap.get(devType);
        if (OperDevEvent.OPER_DELETE.equals(operaCode)) {
            for (Iterator<DeviceInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                DeviceInfo devInfo = iterator.next();
                if (devInfo.getDevId().equals(devId)) {
                    iterator.remove();
                    new DbDelDevTask().execute(devInfo);//数据库删除该设备
                    // The loop stops at the first device with a matching id, so at most one device
                    // is removed or renamed per event.
                    break;
                }
            }
        } else if (OperDevEvent.OPER_MODIFY_NAME.equals(operaCode)) {
            for (Iterator<DeviceInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                DeviceInfo devInfo = iterator.next();
                if (devInfo.getDevId().equals(devId)) {
                    devInfo.setName(devName);
                    new DbModifyDevTask().execute(devInfo);//db修改名字
                    break;
                }
            }
        }
        // When the last device of a type is deleted, the type is dropped from the group order and
        // from the type set, so its group disappears. The empty list stays in _listMap.
        if (list.size() == 0) {//特定设备列表已为空
            _typeList.remove(devType);
            _devType.remove(devType);
        }
        // The list is refreshed for every operation code, including codes not handled above.
        _listAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(DeleteOnlyOneDevEvent event) {
        // Closes the screen when a DeleteOnlyOneDevEvent is received.
        AllAddedQksDevActivity.this.finish();
    }
}
