/*
 * Stand-in for the SMS verification SDK's country list page (cn.smssdk.gui.CountryPage). No list
 * is shown: showForResult picks the country at once and hands { "page": 1, "id": <id> } to the
 * caller's onResult. The id is the system property smssdk.countryId when set, otherwise the one
 * given to setCountryId; ids SMSSDK.getCountry knows are "42" (China, 86).
 */
package cn.smssdk.gui;

import android.content.Context;
import android.content.Intent;

import com.mob.tools.FakeActivity;

import java.util.HashMap;

public class CountryPage extends FakeActivity {

	private String countryId;

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
		String chosen = System.getProperty("smssdk.countryId", countryId);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("page", 1);
		data.put("id", chosen);
		resultReceiver.onResult(data);
	}
}
