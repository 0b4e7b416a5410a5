/*
 * Runs on its own thread to push a pending device operation to the server. It reads JSON stored
 * under the CameraGateway class name plus the contact id, parses it into ECSParam.UserDevOper and
 * sends it with the current login session id; a blank entry ends the run at once.
 */
package com.hc.common;

import android.content.Context;

import com.google.gson.Gson;
import com.hc.activity.um.LoginActivity;
import com.hc.domain.Device;
import com.hc.iaparam.ECSParam;
import com.hc.util.EcsStringUtils;
import com.hc.util.SharedPreUtil;

public class ContactDefenceStateHandler extends Thread {

    private Context _context;
    private String _contactId;
    private Gson _gson = ObjPools.getGson();

    public ContactDefenceStateHandler(Context context, String contactId) {
        this._context = context;
        this._contactId = contactId;
    }

    @Override
    public void run() {
        super.run();
        try {
            String userDevOper = SharedPreUtil.getInstance(this._context).getString(Device.CameraGateway.class.getSimpleName() + this._contactId);
            if (EcsStringUtils.isNullorWhiteSpace(userDevOper)) {
                return;
            }

            ECSParam.UserDevOper userDevOperObj = this._gson.fromJson(userDevOper, ECSParam.UserDevOper.class);
            DeviceManager.updateDevAtServer(userDevOperObj, LoginActivity.getSessionId());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The finally block clears the stored entry in every case, including a blank entry or
            // a parse or upload failure, so a failed upload is not retried from this stored copy.
            SharedPreUtil.getInstance(this._context).putString(Device.CameraGateway.class.getSimpleName() + this._contactId, null);
        }
    }
}
