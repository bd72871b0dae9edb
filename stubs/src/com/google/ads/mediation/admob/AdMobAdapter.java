// Stand-in for the Google Mobile Ads SDK (not served by any registry here): it serves no ads.
package com.google.ads.mediation.admob;

/** Names the network whose extras an ad request carries. */
public class AdMobAdapter {
}
