/*
 * Shows the concern persons to choose from, each as an avatar and a name. A non-empty portrait URL
 * is loaded through `ImageLoader`. Otherwise `CpManager` supplies an icon based on the person's
 * age and gender. A null list yields no rows, and views are recycled via a tag-held `ViewHolder`.
 */
package com.hc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.common.CpManager;
import com.hc.domain.ConcernPerson;
import com.hc.sleepmgr.R;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.view.CircleImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectCpAdapter extends BaseAdapter {
	
	private List<ConcernPerson> _cpList;
	private Context _context;
	
	public SelectCpAdapter(Context context, List<ConcernPerson> list) {
		this._context = context;
		this._cpList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so `getView` is never called for it.
		return _cpList != null ? _cpList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return _cpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.list_select_cp_item, null);
			
			holder = new ViewHolder();
			
			holder.im_item_image = (CircleImage) convertView.findViewById(R.id.im_item_image);
			holder.tv_item_cp_name = (TextView) convertView.findViewById(R.id.tv_item_cp_name);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConcernPerson cp = _cpList.get(position);
		// `TextUtils.isEmpty` treats both null and "" as no portrait.
		if (!TextUtils.isEmpty(cp.getHeadPortrait())) {
			// Default user-icon options with `account_icon` as the placeholder while loading or on
			// failure.
			ImageLoader.getInstance().displayImage(cp.getHeadPortrait(), holder.im_item_image,
					ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
		} else {
			// no portrait: fall back to an icon chosen by age and gender
			holder.im_item_image.setImageResource(CpManager.getCpAgeIcon(cp.getAge(), cp.getGender()));
		}
		// Visibility is set on every bind, so the image always shows and the delete icon always
		// stays hidden, whatever the recycled view held before.
		holder.im_item_image.setVisibility(View.VISIBLE);
		holder.iv_del.setVisibility(View.GONE);
		// The name is refreshed on each bind, since recycled views still show the previous
		// person's text.
		holder.tv_item_cp_name.setText(cp.getConcernPersonName());
		return convertView;
	}

	class ViewHolder {
		CircleImage im_item_image;
		TextView tv_item_cp_name;
		ImageView iv_del;
	}
}
