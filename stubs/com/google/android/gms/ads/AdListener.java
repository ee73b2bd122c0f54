// Stand-in for the ad SDK's AdListener. The stand-in ads never load, so nothing calls it.
package com.google.android.gms.ads;

/**
 * Declares none of the library's callbacks, such as onAdLoaded.
 */
public abstract class AdListener {
}
