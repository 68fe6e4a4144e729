// Stand-in for Google Mobile Ads 17's AdMobAdapter: only its class names a request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
