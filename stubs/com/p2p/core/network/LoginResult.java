/*
 * Stand-in for the Gwell camera cloud SDK's login answer (com.p2p.core.network.LoginResult):
 * the fields of NetManager.login's JSON, as text. error_code "0" is success, "2" an unknown
 * account, "3" a wrong password.
 */
package com.p2p.core.network;

import org.json.JSONObject;

public class LoginResult {

	public String error_code;
	public String contactId;
	public String rCode1;
	public String rCode2;
	public String phone;
	public String email;
	public String sessionId;
	public String countryCode;

	LoginResult(JSONObject json) {
		error_code = json.optString("error_code", "998");
		contactId = json.optString("contactId", "");
		rCode1 = json.optString("rCode1", "0");
		rCode2 = json.optString("rCode2", "0");
		phone = json.optString("phone", "");
		email = json.optString("email", "");
		sessionId = json.optString("sessionId", "");
		countryCode = json.optString("countryCode", "");
	}
}
