/* Stand-in for Umeng's push SDK: enable() registers with no push server and keeps a random device token. */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
	static final String PREFS = "umeng_push";
	static final String TOKEN = "device_token";
	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	/** Registers the device once; the token stays in the app's preferences. */
	public void enable() {
		if (UmengRegistrar.getRegistrationId(context).isEmpty()) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(TOKEN, UUID.randomUUID().toString().replace("-", "")).apply();
		}
	}

	public void onAppStart() {
	}
}
