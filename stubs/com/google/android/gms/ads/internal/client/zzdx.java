/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; named as in
 * play-services-ads-lite 23.3.0): an ad request in the SDK's internal form, which
 * AdRequest.zza() hands to the SDK's loaders. The stand-in carries nothing.
 */
package com.google.android.gms.ads.internal.client;

public final class zzdx {
}
