package com.google.android.gms.ads;

/** Stand-in for the Google mobile ads listener; the stand-in ads never call it. */
public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}
}
