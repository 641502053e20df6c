package com.startapp.android.publish;

import android.content.Context;

/** Stand-in for the StartApp ads SDK: there is nothing to set up, since no ad is served. */
public final class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {}
}
