// Stand-in for the Google Mobile Ads banner size, which is not rebuilt here.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * This BANNER has no dimensions, unlike the library's, which is 320x50 dp.
	 */
	public static final AdSize BANNER = new AdSize();
}
