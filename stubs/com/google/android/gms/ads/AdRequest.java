// Stand-in for the Google Mobile Ads request, which is not rebuilt here: it asks no server for anything.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
