/*
 * Stand-in for the Mob tools page base (com.mob.tools.FakeActivity): a page that is shown for a
 * result; the page that was asked for hands its result to the caller's onResult.
 */
package com.mob.tools;

import java.util.HashMap;

public class FakeActivity {

	/** Receives the result of a page shown with showForResult; null when it was closed. */
	public void onResult(HashMap<String, Object> data) {
	}
}
