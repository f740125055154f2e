// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads.AdSize), under the name the app calls.
package unnamed;

public class AdSizes {

    public static final AdSizes DEFAULT = new AdSizes();
}
