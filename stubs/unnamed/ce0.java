// Stand-in for Google Mobile Ads' native ad (com.google.android.gms.ads.nativead.NativeAd, its loaded
// listener as ce0.a), under the names CommingSoonActivity calls. A blank placeholder ad.
package unnamed;

public class ce0 {

    public interface a {
        void k(ce0 ad);
    }
}
