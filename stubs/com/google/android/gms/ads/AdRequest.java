// Stand-in for the ad service's AdRequest and its Builder: Play services are not served here and
// ad services are not rebuilt. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
