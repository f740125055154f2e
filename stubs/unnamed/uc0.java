// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest, Builder as uc0.a),
// under the names CommingSoonActivity calls. Carries nothing.
package unnamed;

public class uc0 {

    public static class a {

        public uc0 d() {
            return new uc0();
        }
    }
}
