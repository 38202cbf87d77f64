/* Stand-in for Umeng's push registrar: the token that PushAgent.enable() got, "" before it. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.TOKEN, "");
	}
}
