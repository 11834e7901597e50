// Stand-in for the ad service's banner view (not served by any registry here): never shown.
package com.google.android.gms.ads;

public class AdView {
}
