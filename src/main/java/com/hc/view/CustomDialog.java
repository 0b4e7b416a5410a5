/*
 * Builds a centered dialog from the alert_dialog layout with a title row, a message area that can
 * be swapped for any view, and up to three text buttons. Each constructor inflates the layout,
 * then findView installs it and caches its child views, and initDialog sizes the window. Setters,
 * on the dialog itself or on the nested Builder, store the title and button texts in fields and
 * write them into the cached views at once. show reads the stored texts back to decide which rows,
 * buttons and separators are visible before displaying. Any button given a null listener gets one
 * that just dismisses the dialog.
 */
package com.hc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import com.hc.sleepmgr.R;
import com.hc.util.FileUtils;

public class CustomDialog extends Dialog {

	private LinearLayout ButtonLinearLayout, TitleLinearLayout,contentLinearLayout;
	private Button positiveButton;
	private Button neutralButton;
	private Button negativeButton;
	private TextView tv_title;
	private TextView tv_message;
	private Context _context;
	private LinearLayout _view;
	private TextView tv_back1, tv_back2;
	private View v_line;
	private View _addView;
	private Drawable _drawable;
	private String _title;
	/**
	 * These stored texts are what show tests for emptiness, so a button whose text is null or
	 * empty is hidden even when a listener was set for it.
	 */
	private String _negativeText,_positiveText,_neutralText,_message;
	private View.OnClickListener _negativeButtononClickListener, _neutralButtonClickListener, _positiveButtonClickListener;

	/**
	 * Default click handler: buttons set up with a null listener fall back to this one, so
	 * pressing them closes the dialog.
	 */
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CustomDialog.this.dismiss();

		}
	};

	/**
	 * Uses the dialog_builder style and gives the root layout a minimum of 200 by 600 pixels
	 * before it becomes the content view.
	 */
	public CustomDialog(Context context) {
		super(context, R.style.dialog_builder);
		LinearLayout _view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, null);
		_view.setMinimumHeight(200);
		_view.setMinimumWidth(600);

		findView(_view);
		initDialog();

	}

	/**
	 * Same setup as the one-argument constructor, but with a caller-chosen theme and no minimum
	 * size on the root layout.
	 */
	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);

		LinearLayout _view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, null);
		findView(_view);
		initDialog();

	}

	public void findView(View view) {
		// The content view is set first because the divider lookup at the end goes through the
		// dialog's own findViewById, which only finds views that are already part of the content
		// view.
		setContentView(view);
		ButtonLinearLayout = (LinearLayout) view.findViewById(R.id.ll_button);
		TitleLinearLayout = (LinearLayout) view.findViewById(R.id.ll_title);
		contentLinearLayout = (LinearLayout) view.findViewById(R.id.ll_content);
		negativeButton = (Button) view.findViewById(R.id.btn_cancel);
		positiveButton = (Button) view.findViewById(R.id.btn_ok);
		neutralButton = (Button) view.findViewById(R.id.btn_neutral);
		tv_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_back1 = (TextView) view.findViewById(R.id.tv_back1);
		tv_back2 = (TextView) view.findViewById(R.id.tv_back2);
		v_line = findViewById(R.id.v_line);
	}

	public void initDialog() {

		// The window width becomes 80% of the default display width, for example 864 px on a 1080
		// px wide screen, while the height is left as the attributes give it.
		Window dialogWindow = getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager m = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(p);
		getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	public void setTitle(String title) {
		_title = title;
		tv_title.setText(title);
	}

	public void setNegativeButton(String negativeContent, final View.OnClickListener onClickListener) {
		_negativeText = negativeContent;
		_negativeButtononClickListener = onClickListener;
		negativeButton.setText(negativeContent);
		// A null listener is replaced by the dismissing default; the positive and neutral setters
		// follow the same rule.
		negativeButton.setOnClickListener(onClickListener == null ? l : onClickListener);

	}

	public void setPositiveButton(String positiveContent, final View.OnClickListener onClickListener) {
		_positiveText = positiveContent;
		_positiveButtonClickListener = onClickListener;
		positiveButton.setText(positiveContent);
		positiveButton.setOnClickListener(onClickListener == null ? l : onClickListener);

	}

	public void setNeutralButton(String neutralContent, View.OnClickListener onClickListener) {
		_neutralText = neutralContent;
		neutralButton.setText(neutralContent);
		_neutralButtonClickListener = onClickListener;
		neutralButton.setOnClickListener(onClickListener == null ? l : onClickListener);

	}

	public void setMessage(String message) {
		_message = message;
		tv_message.setText(message);
	}

	/**
	 * The message TextView is removed from the content area and the given view is added in its
	 * place, so message text set before or after this call no longer shows.
	 */
	public void addView(View view) {
		_addView = view;
		contentLinearLayout.removeView(tv_message);
		contentLinearLayout.addView(view);
	}

	/**
	 * Takes a resource id, such as a color or drawable, and uses it as the background of the
	 * content area.
	 */
	public void MessageBackground(int colorId) {
		contentLinearLayout.setBackgroundResource(colorId);
	}

	public Button getNegativeButton() {
		return negativeButton;
	}

	public Button getPositiveButton() {
		return positiveButton;
	}

	public Button getNeutralButton() {
		return neutralButton;
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public TextView getTv_message() {
		return tv_message;
	}

	@Override
	public void show() {
		// Visibility is recomputed from the stored texts on every call, so texts changed between
		// two shows take effect; the title row is hidden when _title is null or empty.
		isShowLine();
		if(TextUtils.isEmpty(_title)){
			TitleLinearLayout.setVisibility(View.GONE);
		}else {
			TitleLinearLayout.setVisibility(View.VISIBLE);
		}
		negativeButton.setVisibility(TextUtils.isEmpty(_negativeText)?View.GONE:View.VISIBLE);
		positiveButton.setVisibility(TextUtils.isEmpty(_positiveText)?View.GONE:View.VISIBLE);
		neutralButton.setVisibility(TextUtils.isEmpty(_neutralText)?View.GONE:View.VISIBLE);
		if (TextUtils.isEmpty(_positiveText) && TextUtils.isEmpty(_negativeText) && TextUtils.isEmpty(_neutralText)) {
			// The button row and divider are hidden while no button text is set, and shown again
			// otherwise.
			ButtonLinearLayout.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		} else {
			ButtonLinearLayout.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		}
		
		super.show();
	}

	/**
	 * tv_back1 is made visible when both the positive and negative texts are set, and tv_back2
	 * when the neutral text is set together with either of the others. For example, with only
	 * positive and neutral set, tv_back2 shows alone.
	 */
	public void isShowLine() {
		if ((!TextUtils.isEmpty(_positiveText)) && (!TextUtils.isEmpty(_negativeText))) {
			tv_back1.setVisibility(View.VISIBLE);
		}
		if ((!TextUtils.isEmpty(_neutralText)) && (!TextUtils.isEmpty(_negativeText))) {
			tv_back2.setVisibility(View.VISIBLE);
		}
		if ((!TextUtils.isEmpty(_positiveText)) && (!TextUtils.isEmpty(_neutralText))) {
			tv_back2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chained wrapper that creates one CustomDialog up front and writes straight into its private
	 * fields and views, so every call changes that same instance; builder() shows it.
	 */
	public static class Builder {
		private Context _context;
		public final CustomDialog customDialog;
		/**
		 * Fallback listener for buttons given a null listener; it closes the wrapped dialog.
		 */
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		};

		public Builder(Context context) {
			this._context = context;
			// Goes through the two-argument constructor with the dialog_builder theme, so the
			// minimum size applied by the one-argument constructor is not used here.
			customDialog = new CustomDialog(_context, R.style.dialog_builder);

		}

		public CustomDialog getDialog() {
			return customDialog;
		}

		public Builder setTitle(String title) {

			customDialog._title = title;
			customDialog.tv_title.setText(title);
			return this;
		}

		public Builder setNegativeButton(String negativeContent, final View.OnClickListener onClickListener) {
			customDialog._negativeText = negativeContent;
			customDialog._negativeButtononClickListener = onClickListener;
			customDialog.negativeButton.setText(negativeContent);
			customDialog.negativeButton.setOnClickListener(onClickListener == null ? l : onClickListener);
			return this;
		}

		public Builder setPositiveButton(String positiveContent, final View.OnClickListener onClickListener) {
			customDialog._positiveText = positiveContent;
			customDialog._positiveButtonClickListener = onClickListener;
			customDialog.positiveButton.setText(positiveContent);
			customDialog.positiveButton.setOnClickListener(onClickListener == null ? l : onClickListener);
			return this;
		}

		public Builder setNeutralButton(String neutralContent, View.OnClickListener onClickListener) {
			customDialog._neutralText = neutralContent;
			customDialog.neutralButton.setText(neutralContent);
			customDialog._neutralButtonClickListener = onClickListener;
			customDialog.neutralButton.setOnClickListener(onClickListener == null ? l : onClickListener);
			return this;
		}

		public Builder setMessage(String message) {
			customDialog._message = message;
			customDialog.tv_message.setText(message);
			return this;
		}

		public Builder addView(View view) {
			customDialog._addView = view;
			customDialog.contentLinearLayout.removeView(customDialog.tv_message);
			customDialog.contentLinearLayout.addView(view);
			return this;
		}

		public void MessageBackground(int colorId) {
			customDialog.contentLinearLayout.setBackgroundResource(colorId);
		}

		/**
		 * Decodes the raw resource into a drawable and places it left of the title with 10 px
		 * padding. The bounds are set to the drawable's minimum size first, because
		 * setCompoundDrawables draws with the bounds already on the drawable. The stream is closed
		 * as soon as decoding is done.
		 */
		public Builder setIcon(int resId) {
			InputStream is = _context.getResources().openRawResource(resId);
			Drawable drawable = BitmapDrawable.createFromStream(is, "");
			FileUtils.closeQuietly(is);
			customDialog._drawable = drawable;
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			customDialog.tv_title.setCompoundDrawables(drawable, null, null, null);
			customDialog.tv_title.setCompoundDrawablePadding(10);
			return this;
		}

		public void builder() {
			customDialog.show();
		}

		public void dismiss() {
			if(customDialog!=null){
				customDialog.dismiss();
			}
		
		}

	}
	
	

}
