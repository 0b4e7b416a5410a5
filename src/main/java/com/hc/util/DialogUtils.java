/*
 * Shows a dialog that cannot be cancelled and offers to log in again. Both buttons dismiss it,
 * post a FINISH_ALL event on the default EventBus and clear all JPush notifications. Only the
 * positive button also deletes the stored user through SharedPreUtil and starts LoginActivity,
 * with the passed-in context doing the launch.
 */
package com.hc.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.hc.activity.um.LoginActivity;
import com.hc.event.FinishEvent;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import de.greenrobot.event.EventBus;

/**
 * @Description: 弹出提示框的工具类
 * 
 */
public class DialogUtils {
	/**
	 * 点击注销，重新登陆时，弹出的提示框
	 */
	public static void dialog(final Context context, String contentmessage) {
		final CustomDialog customDialog = new CustomDialog.Builder(context).getDialog();
		customDialog
				.setTitle(context.getResources().getString(R.string.prompt_info));
		customDialog.setMessage(contentmessage);
		customDialog.setCancelable(false);// 不可取消
		customDialog.setPositiveButton(
				context.getResources().getString(R.string.relogin),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));

						// The stored user is deleted before LoginActivity starts, so the new login
						// screen begins without the previous account.
						SharedPreUtil.getInstance(context).DeleteUser();
						Intent intent = new Intent(context,LoginActivity.class);

						context.startActivity(intent);
						JPushInterface.clearAllNotifications(context);
					}
				});
		customDialog.setNegativeButton(
				context.getResources().getString(R.string.btn_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
						JPushInterface.clearAllNotifications(context);
					}
				});
		customDialog.getPositiveButton().setTextColor(
				context.getResources().getColor(R.color.actionbar_res_color));
		customDialog.show();
	}
}
