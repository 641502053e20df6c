package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for a received StartApp native ad; the stand-in never hands one out. */
public interface NativeAdDetails {
	void sendImpression(Context context);

	void sendClick(Context context);

	Bitmap getImageBitmap();

	String getTitle();

	String getInstalls();

	String getDescription();

	String getCategory();
}
