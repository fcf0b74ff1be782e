// Stand-in for the ad service's banner view: a plain empty View that loads and shows no ads. It
// exists only so that the screens that place a banner in their AdLayout slot can run.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/** No ad unit is served here, so the id is not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	/** The banner slot in the layout sets the height, so the size is not kept. */
	public void setAdSize(AdSize adSize) {
	}

	/** Loads nothing: there is no ad service here. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
