/*
 * Stand-in for the Gwell camera cloud SDK's registration answer
 * (com.p2p.core.network.RegisterResult). error_code "0" is success, "7" an account that exists
 * already, "4" a request that is not valid.
 */
package com.p2p.core.network;

import org.json.JSONObject;

public class RegisterResult {

	public String error_code;
	public String contactId;

	RegisterResult(JSONObject json) {
		error_code = json.optString("error_code", "998");
		contactId = json.optString("contactId", "");
	}
}
