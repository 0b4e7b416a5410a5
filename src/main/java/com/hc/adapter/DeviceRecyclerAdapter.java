/*
 * Shows device types in a RecyclerView, pairing each name in deviceTypes with the icon at the same
 * index in resIds. Names found in DeviceManagerActivity's unsupported list are drawn in a gray
 * text colour and all others in black.
 */
package com.hc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.activity.dm.DeviceManagerActivity;
import com.hc.sleepmgr.R;

/**
 * 类描述：设备类型列表适配器
 *
 */
public class DeviceRecyclerAdapter extends BaseRecyclerAdapter{

    private Context _context;
    //数据
    private String[] deviceTypes;
    private int[] resIds;

    public DeviceRecyclerAdapter(Context context,String[] deviceTypes,int[] resIds) {
        super();
        this._context = context;
        this.deviceTypes = deviceTypes;
        this.resIds = resIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int iviewType) {
        // Inflating with the parent and attachToRoot false gives the item the RecyclerView's
        // layout params without adding it to the parent here.
        return new DeviceTypeViewHolder(LayoutInflater.from(_context).inflate(R.layout.device_type_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	// The base adapter's binding runs first, before this row's text, icon and colour are set.
    	super.onBindViewHolder(viewHolder, position);
        DeviceTypeViewHolder deviceTypeViewHolder = (DeviceTypeViewHolder) viewHolder;
        deviceTypeViewHolder.tv_type.setText(deviceTypes[position]);

        deviceTypeViewHolder.iv_item.setBackgroundResource(resIds[position]);
        
        /* 不支持的设备类型显示为灰色 */
        if (DeviceManagerActivity.getUnsupportDevList().contains(deviceTypes[position])) {
			 deviceTypeViewHolder.tv_type.setTextColor(_context.getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
		}else {
			// Black is set explicitly so a recycled holder that last showed an unsupported type
			// does not stay gray.
			deviceTypeViewHolder.tv_type.setTextColor(_context.getResources().getColor(com.yf.smblib.R.color.black_text_qinkeshi));
		}
    }

    @Override
    public int getItemCount() {
        // The count is the shorter of the two arrays, so neither array is indexed past its end;
        // e.g. 5 names and 4 icons give 4 rows.
        return deviceTypes.length<resIds.length?deviceTypes.length:resIds.length;
    }

    /**
     * Caches the name view (id group_title) and the type icon.
     */
    class DeviceTypeViewHolder extends RecyclerView.ViewHolder {

        TextView tv_type;
        ImageView iv_item;

        public DeviceTypeViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.group_title);
            iv_item = (ImageView) itemView.findViewById(R.id.iv_device_type);
        }
    }

}
