// Stand-in for the StartApp ad service, which is not rebuilt here: it shows and fetches no ads.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {

	public enum AdMode { AUTOMATIC }

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
	}

	public void loadAd(AdMode mode) {
	}

	public static void showSlider(Activity activity) {
	}
}
