package com.startapp.android.publish.nativead;

/** Stand-in for the StartApp native ad request settings; the stand-in ad ignores them. */
public class NativeAdPreferences {
	public enum NativeAdBitmapSize { SIZE100X100 }

	public NativeAdPreferences setAdsNumber(int number) {
		return this;
	}

	public NativeAdPreferences setAutoBitmapDownload(boolean download) {
		return this;
	}

	public NativeAdPreferences setImageSize(NativeAdBitmapSize size) {
		return this;
	}
}
