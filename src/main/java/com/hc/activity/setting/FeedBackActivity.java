/*
 * Collects a text suggestion and a category from the user and submits it to the server in the
 * background. A radio group sets the category code, and a text watcher caps the input by a
 * weighted length and updates the remaining-count label. Submitting checks for blank text, stamps
 * a time-based id and runs SubmitFeedbackTask. The task maps the server reply to a success or
 * failure toast. A shared click listener handles both the submit button and the title-bar back
 * icon.
 */
package com.hc.activity.setting;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.FeedbackPicAdapter;
import com.hc.common.ECSService;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.TitleBuilderUtil;
import com.wf.utils.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FeedBackActivity extends BaseActivity {
	/**
	 * Limit in calculateLength units, not characters: 200 allows up to 400 ASCII characters or 200
	 * others.
	 */
	private static final int MAX_COUNT = 200;
	
	/**
	 * Category codes sent to the server; _contentType starts as OTHER ("4") until a radio button
	 * is checked.
	 */
	private static final String ERROR = "2";
	private static final String UI = "1";
	private static final String OTHER = "4";
	private static final String DATA = "3";
	
	private String _contentType = OTHER;
	private FeedbackPicAdapter _feedbackPicAdapter;

	private Button btn_submit;
	private TextView tv_count;

	private EditText edit_feedback;
	
	private RadioGroup radioGroup;
	private RadioButton radioBtn_ui;
	private RadioButton radioBtn_error;
	private RadioButton radioBtn_data;
	private RadioButton radioBtn_other;

	private GridView grid_pic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initWidget();
		widgetListener();
	}
	
	private void initWidget(){
		new TitleBuilderUtil(this).setLeftImageView(R.drawable.b_left)
									.setMidTitle(getResources().getString(R.string.feedback))
									.setTitleColor(Color.BLACK)
									.setTitleRes(R.color.actionbar_res_color)
									.setLeftOnclickListener(clickListener);
		
		edit_feedback = (EditText)findViewById(R.id.edit_feedback);
		tv_count = (TextView)findViewById(R.id.tv_count);
		grid_pic = (GridView)findViewById(R.id.grid_pic);
		btn_submit = (Button)findViewById(R.id.btn_submit);

		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);	
		radioBtn_ui = (RadioButton)findViewById(R.id.radioBtn_ui);
		radioBtn_error = (RadioButton)findViewById(R.id.radioBtn_error);
		radioBtn_data = (RadioButton)findViewById(R.id.radioBtn_data);
		radioBtn_other = (RadioButton)findViewById(R.id.radioBtn_other);
		
		ArrayList<File> picList = new ArrayList<File>();
		_feedbackPicAdapter = new FeedbackPicAdapter(picList, this);
		grid_pic.setAdapter(_feedbackPicAdapter);
	}
	
	private void widgetListener(){
		edit_feedback.addTextChangedListener(textWatcher);
        edit_feedback.setSelection(edit_feedback.length());
		btn_submit.setOnClickListener(clickListener);
		btn_submit.setOnTouchListener(touchListener);
		radioGroup.setOnCheckedChangeListener(checkedChangerListener);
	}
	
	/**
	 * Maps the checked radio id to its category code; any other id leaves the previous code in
	 * place.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangerListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radioBtn_ui:
				_contentType = UI;
				break;
			case R.id.radioBtn_error:
				_contentType = ERROR;
				break;
			case R.id.radioBtn_data:
				_contentType = DATA;
				break;
			case R.id.radioBtn_other:
				_contentType = OTHER;
				break;

			default:
				break;
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				String suggestion = edit_feedback.getText().toString().trim();
				// Whitespace-only input shows a toast and sends no request.
				if(EcsStringUtils.isNullorWhiteSpace(suggestion)){
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_input_null));
					break;
				}
				
				// The id is the current time in epoch milliseconds as a decimal string.
				String feedbackId = String.valueOf(new Date().getTime());
				// Argument order must match params[0..2] in doInBackground: category, text, id.
				new SubmitFeedbackTask().execute(_contentType, suggestion ,feedbackId);
				break;

			case R.id.iv_left:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = edit_feedback.getSelectionStart();
            editEnd = edit_feedback.getSelectionEnd();
            
            // Detached so the setText below does not re-enter afterTextChanged; it is re-attached
            // before returning.
            edit_feedback.removeTextChangedListener(textWatcher);
            
            
            // Each pass deletes the character just before the cursor, plus any selected range, and
            // moves both ends back one. For example, typing one ASCII character onto 400 gives
            // weight 200.5, which rounds to 201, so that character is removed.
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作  
                s.delete(editStart-1, editEnd);  
                editStart--;  
                editEnd--;
            }
            edit_feedback.setText(s);
            edit_feedback.setSelection(editStart);
            edit_feedback.addTextChangedListener(textWatcher);
            setLeftCount();  
		}
		
	};

	/**
	 * Characters with codes 1 to 126 weigh 0.5 and all others weigh 1, and the sum is rounded half
	 * up. For example, "abc" gives 1.5, which rounds to 2, and "a" plus one CJK character also
	 * gives 2.
	 */
	private long calculateLength(CharSequence c) {  
        double len = 0;  
        for (int i = 0; i < c.length(); i++) {  
            int tmp = (int) c.charAt(i);  
            if (tmp > 0 && tmp < 127) {  
                len += 0.5;  
            } else {  
                len++;  
            }  
        }  
        return Math.round(len);  
    }  
	
	private void setLeftCount() {  
        // Shows the remaining allowance; 10 ASCII characters weigh 5, so the label reads 195.
        tv_count.setText("" + (MAX_COUNT - getInputCount())); 
    }  
	
	private long getInputCount() {  
        return calculateLength(edit_feedback.getText().toString());  
    }  
	
	/**
	 * Shrinks the button to 98% on press and restores it on release. Returning false lets the
	 * click listener still receive the tap.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setScaleX(0.98f);
				v.setScaleY(0.98f);
				break;
			case MotionEvent.ACTION_UP:
				v.setScaleX(1.0f);
				v.setScaleY(1.0f);
				break;
			default:
				break;
			}
			
			return false;
		}
	};
	
	private class SubmitFeedbackTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread, with the session id taken from LoginActivity.
			String result = ECSService.submitFeedback(LoginActivity.getSessionId(), 
					params[0], params[1], params[2]);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a parsed return code equal to "success" shows the success toast; a blank reply,
			// an unparsable reply, "fail" and any other code all show the failure toast.
			if(EcsStringUtils.isNullorWhiteSpace(result)){
				T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
			}else{
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				if(bgsRetCode == null){
					T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
				}else{
					if(bgsRetCode.getRetCode().equals("fail")){
						T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
					}else if(bgsRetCode.getRetCode().equals("success")){
						T.showShort(getApplicationContext(), getResources().getString(R.string.submit_success));
					}else{
						T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
					}
				}
			}
		}
	}
	
}
