package com.google.android.gms.ads;

/** Stand-in for the Google mobile ads request; it carries nothing, since no ad is ever served. */
public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
