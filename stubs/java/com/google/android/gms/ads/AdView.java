package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the Google mobile ads banner: an empty view that never loads or shows an ad. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {}

	public void loadAd(AdRequest request) {}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}
