package com.startapp.android.publish;

/** Stand-in for the StartApp ad listener. */
public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
