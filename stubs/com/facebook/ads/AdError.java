// Stand-in for the Audience Network ads SDK: no network, no creative.
package com.facebook.ads;

public class AdError {
}
