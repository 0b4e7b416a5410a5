/*
 * Lists a fixed set of device types, each with a name and an icon, and opens AddedDevActivity for
 * the tapped type. The name and icon lists are parallel: index i in both describes the same row.
 * The list position is also what Device.getDevType turns into a type string, so all three orders
 * must agree. onCreate fills the lists and adapter first, then sets up the title bar and puts the
 * adapter on the list, then installs the item listener.
 */
package com.hc.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.dm.AddedDevActivity;
import com.hc.domain.Device;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;

import java.util.ArrayList;

public class SettingDeviceActivity extends BaseActivity {
    /**
     * Bound from R.id.list_dev through the FindView annotation rather than a findViewById call in
     * this class.
     */
    @FindView(R.id.list_dev)
    private ListView list_dev;

    private SettingDevAdapter _settingDevAdapter = null;
    /**
     * String resource ids of the row labels; its size sets the row count.
     */
    private ArrayList<Integer> _devList = null;
    /**
     * Drawable ids matched by index to _devList; it must hold at least as many entries, or getView
     * throws an IndexOutOfBoundsException.
     */
    private ArrayList<Integer> _devIconList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dev_manager);
        initVariable();
        initWidget();
        itemClickEvent();
    }

    private AdapterView.OnItemClickListener itemClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null type means the position has no type to open, so the tap is ignored.
            String devType = Device.getDevType(position);
            if (devType != null) {
	            Intent _intent = new Intent(getApplicationContext(), AddedDevActivity.class);
	            _intent.putExtra("device_type", devType);
	            // Besides the type, the target screen receives "no_set_ble" under device_opt.
	            _intent.putExtra("device_opt", "no_set_ble");
	            startActivity(_intent);
            }
        }
    };
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the left title icon is handled; any other id does nothing.
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * 初始化成员变量
     */
    private void initVariable() {
        // Both lists get ten entries in the same order; for example, index 2 pairs the sleep
        // monitor label with the mattress icon.
        _devList = new ArrayList<Integer>();
        _devIconList = new ArrayList<Integer>();
        _devList.add(R.string.setting_dev_ip_camera);
        _devList.add(R.string.setting_dev_voip_gateway);
        _devList.add(R.string.setting_dev_sleep_monitor);
        _devList.add(R.string.setting_dev_hamnatodynamometer);
        _devList.add(R.string.setting_dev_iaqt);
        _devList.add(R.string.setting_dev_nursing_bed);
        _devList.add(R.string.setting_dev_intelligent_lighting);
        _devList.add(R.string.setting_dev_intelligent_curtain);
        _devList.add(R.string.setting_dev_stb);
        _devList.add(R.string.setting_dev_blescale);
        _devIconList.add(R.drawable.ic_dev_camera_gateway);
        _devIconList.add(R.drawable.ic_dev_voip);
        _devIconList.add(R.drawable.ic_dev_mattress);
        _devIconList.add(R.drawable.ic_dev_hamnatodynamometer);
        _devIconList.add(R.drawable.ic_dev_environment_detecting_instrument);
        _devIconList.add(R.drawable.ic_dev_nursing_bed);
        _devIconList.add(R.drawable.ic_dev_bulb);
        _devIconList.add(R.drawable.ic_dev_curtain);
        _devIconList.add(R.drawable.ic_dev_stb);
        _devIconList.add(R.drawable.ic_dev_ble_scale);
        // Created after the lists are filled; initWidget needs it to be non-null.
        _settingDevAdapter = new SettingDevAdapter();
    }

    /**
     * 初始化成员控件
     */
    private void initWidget() {
        TitleBuilderUtil _titleBuilderUtil = new TitleBuilderUtil(this);
        _titleBuilderUtil.setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.equipment)).setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color).setLeftOnclickListener(clickListener);
        list_dev.setAdapter(_settingDevAdapter);
    }

    private void itemClickEvent() {
        list_dev.setOnItemClickListener(itemClickEvent);
    }

    class SettingDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _devList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, because getView reads both lists by position and rows
            // need no item object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            SettingItemHolder _settingItemHolder;
            // A recycled row already carries its holder as its tag, so its child views are not
            // looked up again.
            if (convertView != null) {
                itemView = convertView;
                _settingItemHolder = (SettingItemHolder) convertView.getTag();
            } else {
                // Inflated with a null parent, so the root's layout params from the XML are not
                // applied.
                itemView = LayoutInflater.from(SettingDeviceActivity.this).inflate(R.layout.setting_dev_list_item, null);
                _settingItemHolder = new SettingItemHolder();
                _settingItemHolder.imgV_setting_dev_icon = (ImageView) itemView.findViewById(R.id.imgV_setting_dev_icon);
                _settingItemHolder.tv_setting_dev_devType = (TextView) itemView.findViewById(R.id.tv_setting_dev_devType);
                itemView.setTag(_settingItemHolder);
            }
            // setText with an int treats it as a string resource id, and the icon is set as the
            // background, not the image source.
            _settingItemHolder.tv_setting_dev_devType.setText(_devList.get(position));
            _settingItemHolder.imgV_setting_dev_icon.setBackgroundResource(_devIconList.get(position));
            return itemView;
        }
    }

    /**
     * Caches the two child views of one row and is stored as that row view's tag.
     */
    class SettingItemHolder {
        private ImageView imgV_setting_dev_icon;
        private TextView tv_setting_dev_devType;
    }
}
