/*
 * Stand-in for the Mob tools resource lookup (com.mob.tools.utils.R): finds an app resource id
 * by name at run time.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {

	/** The id of the string resource of that name in the app's package, or 0. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
