package com.wf.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hc.common.ContactDefenceStateHandler;
import com.hc.common.DeviceManager;
import com.hc.event.DeviceOptionsEvent;
import com.hc.sleepmgr.R;
import com.wf.data.Contact;
import com.wf.global.FList;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

/**
 * 手动添加摄像机：输入ID、名称、密码。摄像机加入本地列表，并作为摄像机网关提交到服务器。
 */
public class AddContactActivity extends BaseActivity {

	private EditText wf_add_contact_id;
	private EditText wf_add_contact_name;
	private EditText wf_add_contact_pwd;
	private NormalDialog _loadingDialog;
	private Contact _pendingContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_add_contact);
		wf_add_contact_id = (EditText) findViewById(R.id.wf_add_contact_id);
		wf_add_contact_name = (EditText) findViewById(R.id.wf_add_contact_name);
		wf_add_contact_pwd = (EditText) findViewById(R.id.wf_add_contact_pwd);
		_loadingDialog = new NormalDialog(this, getResources().getString(R.string.adding_equipment), null, null, null);
		findViewById(R.id.wf_add_contact_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact();
			}
		});
	}

	@Override
	public int getActivityId() {
		return 12;
	}

	private void addContact() {
		String id = wf_add_contact_id.getText().toString().trim();
		String name = wf_add_contact_name.getText().toString().trim();
		String password = wf_add_contact_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
			T.showShort(getApplicationContext(), R.string.err_input_null);
			return;
		}
		if (TextUtils.isEmpty(name)) {
			name = id;
		}
		Contact contact = new Contact();
		contact.contactId = id;
		contact.contactName = name;
		contact.contactPassword = password;
		contact.contactType = 7;
		_pendingContact = contact;

		// The add is stored as a pending camera gateway operation and then sent to the server.
		DeviceManager.saveCameraGatewayToSp(getApplicationContext(), id, name, password, "add");
		_loadingDialog.showLoadingDialog2();
		new ContactDefenceStateHandler(getApplicationContext(), id).start();
	}

	/**
	 * Result of the server add: 11 succeeded, anything else failed.
	 */
	public void onEventMainThread(DeviceOptionsEvent deviceOptionsEvent) {
		_loadingDialog.dismiss();
		if (deviceOptionsEvent.getOpt() == DeviceOptionsEvent.ADD_SUCCESS) {
			if (_pendingContact != null) {
				FList.getInstance().insert(_pendingContact);
				_pendingContact = null;
			}
			T.showShort(getApplicationContext(), R.string.add_success);
			finish();
		} else {
			T.showShort(getApplicationContext(), R.string.fail_add);
		}
	}

	public void onEventMainThread(DeviceOptionsEvent.DevExistedEvent devExistedEvent) {
		_loadingDialog.dismiss();
		T.showShort(getApplicationContext(), R.string.need_change_dev_to_add);
	}

	public void onEventMainThread(DeviceOptionsEvent.DevUnknownEvent devUnknownEvent) {
		_loadingDialog.dismiss();
		T.showShort(getApplicationContext(), R.string.device_no_exist);
	}
}
