/* Stand-in for Umeng's native analytics bridge: keeps the activity that the native side reports from. */
package com.umeng.mobclickcpp;

import android.app.Activity;

public class MobClickCppHelper {
	static Activity activity;

	public static void init(Activity activity) {
		MobClickCppHelper.activity = activity;
	}
}
