// Stand-in for the Renren SDK's client: authorize() signs in at once and keeps the session key in SharedPreferences.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renren.api.connect.android.view.RenrenAuthListener;

public class Renren {

	private static final String PREFS = "renren_sdk_session";
	private static final String SESSION_KEY = "session_key";

	private final String apiKey;
	private final String secret;
	private final String appId;
	private Context context;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.secret = secret;
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 授权：记下会话并回调 onComplete，values 中带 session_key */
	public void authorize(Activity activity, String[] permissions, RenrenAuthListener listener) {
		// Unlike the Renren SDK, which opens a login dialog first, this stub signs in at once with
		// a key built from appId and the clock.
		String sessionKey = appId + "-" + System.currentTimeMillis();
		prefs().edit().putString(SESSION_KEY, sessionKey).commit();
		Bundle values = new Bundle();
		values.putString(SESSION_KEY, sessionKey);
		listener.onComplete(values);
	}

	public boolean isSessionKeyValid() {
		return prefs().getString(SESSION_KEY, null) != null;
	}

	public void logout(Context context) {
		prefs().edit().remove(SESSION_KEY).commit();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
