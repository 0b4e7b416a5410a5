/*
 * Stand-in for the infrared remote-control screen of the separate remote-control module
 * (et.song.remotestar.ActivityMain). That module is not available; the stand-in opens a screen
 * that says so, built in code. The callers pass the gateway as the extra "contact".
 */
package et.song.remotestar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ActivityMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Infrared remote control");
		setContentView(text);
	}
}
