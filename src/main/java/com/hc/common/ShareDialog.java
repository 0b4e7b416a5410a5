/*
 * Shows a dialog anchored at the bottom with a grid of four share targets and a cancel area. The
 * constructor builds the dialog and displays it at once. Callers attach click handling through the
 * two setters and close it with dismiss.
 */
package com.hc.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.hc.sleepmgr.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDialog {
    private AlertDialog _shareDialog;
    private GridView _shareGridView;
    public final static String ITEM_IMAGE = "ItemImage";
    public final static String ITEM_Text = "ItemText";
    /**
     * Icons and labels pair by index, so both arrays must keep the same length and order; the
     * position passed to an item click listener follows this order, starting at 0.
     */
    private int[] _shareIcon = { R.drawable.ssdk_oks_classic_wechatmoments, R.drawable.ssdk_oks_classic_wechat,
            R.drawable.ssdk_oks_classic_sinaweibo, R.drawable.ssdk_oks_classic_qq };
    private String[] _shareText = {
            "朋友圈","微信好友", "新浪微博","QQ"
    };
    private SimpleAdapter _simpleAdapter;
    private RelativeLayout rl_cancel;

    public ShareDialog(final Context context) {
        _shareDialog = new AlertDialog.Builder(context).create();
        // show must come before setContentView because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        _shareDialog.show();

        Window window = _shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        window.setContentView(R.layout.share_dialog);

        _shareGridView = (GridView) window.findViewById(R.id.share_gridView);
        rl_cancel = (RelativeLayout) window.findViewById(R.id.share_cancel);

        ArrayList<HashMap<String, Object>> shareList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < _shareIcon.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(ITEM_IMAGE, _shareIcon[i]);
            map.put(ITEM_Text, _shareText[i]);
            shareList.add(map);
        }

        // Binds each item's ITEM_IMAGE value to the icon view and its ITEM_Text value to the label
        // view of the share_item layout.
        _simpleAdapter = new SimpleAdapter(context, shareList, R.layout.share_item,
                new String[] {ITEM_IMAGE, ITEM_Text}, new int[] {R.id.imgv_icon, R.id.tv_item_name});
        _shareGridView.setAdapter(_simpleAdapter);

    }

    /**
     * The cancel area does not close the dialog by itself; the listener must call dismiss.
     */
    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        rl_cancel.setOnClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        _shareGridView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        _shareDialog.dismiss();
    }

}
