/*
 * Wraps a title bar taken from an activity or a view and offers chained setters for its text,
 * image, colour, visibility and click listeners. A constructor looks up the bar and its child
 * widgets once and keeps them in fields. The setters work on those fields and return this, and
 * build or getTitleView hands back the bar itself. Text and image setters hide their widget when
 * given an empty value, and the listener setters attach only to a visible widget, so text or image
 * must be set before the listener.
 */
package com.hc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.hc.sleepmgr.R;
import com.hc.view.CustomTextView;
import com.hc.view.DraggableFlagView;

/**
 * A public title bar
 */
public class TitleBuilderUtil {

	/**
	 * Holds the application context rather than the activity, so keeping this object does not keep
	 * the activity alive.
	 */
	private Context _context = null;
	private View viewTitle;///<The title bar

	private TextView tv_mid_title;///< Title bar text
	private SearchView sv_mid;///<The search box in the title bar
	private TextView tv_right;///< Title bar right text button
	private TextView tv_left;///< Title bar left text button
	private ImageView iv_right;///< Title bar right image button
	private ImageView iv_left;///< Title bar left image button
	private DraggableFlagView dfv_mian;///< The draggable tag view with number
	private CustomTextView customTextView;///< Customize the right TextView

	private ReferenceUtils<Integer, Bitmap> referenceUtils;///< Image cache management class

	/**
	 * Finds the bar in the activity and each child inside the bar, but looks up customTextView in
	 * the whole activity, so that widget may sit outside the bar.
	 */
	public TitleBuilderUtil(Activity ctx) {
		_context = ctx.getApplicationContext();
		referenceUtils = new ReferenceUtils<>("soft");
		viewTitle = ctx.findViewById(R.id.viewTitle);
		tv_mid_title = (TextView) viewTitle.findViewById(R.id.tv_mid_title);
		sv_mid = (SearchView) viewTitle.findViewById(R.id.sv_mid);
		tv_left = (TextView) viewTitle.findViewById(R.id.tv_left);
		tv_right = (TextView) viewTitle.findViewById(R.id.tv_right);
		iv_left = (ImageView) viewTitle.findViewById(R.id.iv_left);
		iv_right = (ImageView) viewTitle.findViewById(R.id.iv_right);
		dfv_mian  = (DraggableFlagView)viewTitle.findViewById(R.id.dfv_main);
		customTextView = (CustomTextView)ctx.findViewById(R.id.customTextView);
	}

	/**
	 * Children are searched in the given view directly rather than inside viewTitle, so they are
	 * found even when they are not nested in the bar.
	 */
	public TitleBuilderUtil(View view) {
		_context = view.getContext().getApplicationContext();
		referenceUtils = new ReferenceUtils<>("soft");
		viewTitle = view.findViewById(R.id.viewTitle);
		tv_mid_title = (TextView) view.findViewById(R.id.tv_mid_title);
		sv_mid = (SearchView) view.findViewById(R.id.sv_mid);
		tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		dfv_mian  = (DraggableFlagView)view.findViewById(R.id.dfv_main);
		customTextView = (CustomTextView)view.findViewById(R.id.customTextView);
	}
	/**
	 * Takes the bar's id from the caller and does not look up customTextView, so that field stays
	 * null for objects built this way.
	 */
	public TitleBuilderUtil(View v, int id) {
		_context = v.getContext().getApplicationContext();
		referenceUtils = new ReferenceUtils<>("soft");
		viewTitle = v.findViewById(id);
		tv_mid_title = (TextView) v.findViewById(R.id.tv_mid_title);
		sv_mid = (SearchView) v.findViewById(R.id.sv_mid);
		tv_left = (TextView) v.findViewById(R.id.tv_left);
		tv_right = (TextView) v.findViewById(R.id.tv_right);
		iv_left = (ImageView) v.findViewById(R.id.iv_left);
		iv_right = (ImageView) v.findViewById(R.id.iv_right);
		dfv_mian  = (DraggableFlagView)v.findViewById(R.id.dfv_main);
	}
	/**
	 * Like the first activity constructor but with a caller-chosen bar id; customTextView is not
	 * looked up here either.
	 */
	public TitleBuilderUtil(Activity ctx, int id) {

        _context = ctx.getApplicationContext();
		referenceUtils = new ReferenceUtils<>("soft");
		viewTitle = ctx.findViewById(id);
		tv_mid_title = (TextView) viewTitle.findViewById(R.id.tv_mid_title);
		sv_mid = (SearchView) viewTitle.findViewById(R.id.sv_mid);
		tv_left = (TextView) viewTitle.findViewById(R.id.tv_left);
		tv_right = (TextView) viewTitle.findViewById(R.id.tv_right);
		iv_left = (ImageView) viewTitle.findViewById(R.id.iv_left);
		iv_right = (ImageView) viewTitle.findViewById(R.id.iv_right);
		dfv_mian  = (DraggableFlagView)viewTitle.findViewById(R.id.dfv_main);

	}

	/**
	 * The argument is passed straight to setBackgroundColor, so it is used as a colour value, not
	 * as a resource id.
	 */
	public TitleBuilderUtil setTitleColor(int ResId) {
		viewTitle.setBackgroundColor(ResId);
		return this;
	}

	public View getTitleView() {
		return viewTitle;
	}



	public TitleBuilderUtil setTitleRes(int resId) {
        viewTitle.setBackgroundResource(resId);
		return this;
	}

	/**
	 * A count of zero or below hides the flag view, while the count is still passed on; for
	 * example, 0 hides it and 3 shows it.
	 */
	public void setDraggableFlagViewCount(int nCount){
		// Show the view only when the count is greater than 0
		dfv_mian.setVisibility(nCount <= 0 ? View.GONE : View.VISIBLE);
		dfv_mian.setMainMsgCount(nCount);
	}

	public TitleBuilderUtil setMidTitle(String text) {
		// Uses String.isEmpty, so text must not be null here, unlike the left and right setters,
		// which also hide the widget on null.
		tv_mid_title.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
		tv_mid_title.setText(text);
		return this;
	}

	public TitleBuilderUtil setMidSearch(boolean visible) {
		sv_mid.setVisibility( visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public TitleBuilderUtil setRightText(String text) {
		// TextUtils.isEmpty treats both null and "" as empty and hides the button in either case.
		tv_right.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		tv_right.setText(text);
		return this;
	}

	public TitleBuilderUtil setLeftText(String text) {
		tv_left.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		tv_left.setText(text);
		return this;
	}
	public TitleBuilderUtil setRightImageView(int resId) {
		// Only a positive resource id shows the image; 0 hides it.
		iv_right.setVisibility(resId > 0? View.VISIBLE: View.GONE);

		iv_right.setImageResource(resId);

		return this;
	}



	/**
	 * If setting the given colour on any of the three labels throws, all three fall back to black.
	 */
	public TitleBuilderUtil setTextColor(int color) {
		try {
			tv_left.setTextColor(color);
			tv_mid_title.setTextColor(color);
			tv_right.setTextColor(color);
		}
		catch (Exception ex){
			tv_left.setTextColor(Color.BLACK);
			tv_mid_title.setTextColor(Color.BLACK);
			tv_right.setTextColor(Color.BLACK);
		}

		return this;
	}
	public TitleBuilderUtil setLeftImageView(int resId) {
		iv_left.setVisibility(resId > 0? View.VISIBLE: View.GONE);
		// The image is set only for a positive id, so a hidden left image keeps its old drawable.
		if(resId>0) {

			iv_left.setImageResource(resId);
		}

		return this;
	}



	/**
	 * Prefers the right image over the right text; if neither is visible, no listener is attached,
	 * so call this after setRightImageView or setRightText.
	 */
	public TitleBuilderUtil setRightOnclickListener(View.OnClickListener ls) {
		if (iv_right.getVisibility() == View.VISIBLE) {
			iv_right.setOnClickListener(ls);
		} else if (tv_right.getVisibility() == View.VISIBLE) {
			tv_right.setOnClickListener(ls);
		}
		return this;
	}

	/**
	 * Same rule as the right side: the image wins over the text, and nothing is attached when both
	 * are hidden.
	 */
	public TitleBuilderUtil setLeftOnclickListener(View.OnClickListener ls) {
		if (iv_left.getVisibility() == View.VISIBLE) {
			iv_left.setOnClickListener(ls);
		} else if (tv_left.getVisibility() == View.VISIBLE) {
			tv_left.setOnClickListener(ls);
		}
		return this;
	}

	public TitleBuilderUtil setDraggableFlagViewListener(DraggableFlagView.OnDraggableFlagViewListener onDraggableFlagViewListener) {
		// Attaching the listener also hides the flag view; a later setDraggableFlagViewCount with
		// a positive count shows it again.
		dfv_mian.setVisibility(View.GONE);
		dfv_mian.setOnDraggableFlagViewListener(onDraggableFlagViewListener);

		return this;
	}

	public TitleBuilderUtil setCustomTextView(String text){
		customTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		customTextView.setText(text);
		return this;
	}


	/**
	 * Returns the same bar view as getTitleView and ends a setter chain.
	 */
	public View build() {
		return viewTitle;
	}

	public TextView getTv_left() {
		return tv_left;
	}

	public TextView getTv_right() {
		return tv_right;
	}
	public TextView getTv_mid_title() {
		return tv_mid_title;
	}

	public ImageView getIv_left() {
		return iv_left;
	}
	public ImageView getIv_right() {
		return iv_right;
	}
	public DraggableFlagView getDraggableFlagView(){
		return dfv_mian;
	}
}
