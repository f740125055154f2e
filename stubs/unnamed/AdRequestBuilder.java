// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest and its Builder),
// under the name the app calls. Carries nothing: no network.
package unnamed;

public class AdRequestBuilder {

    public static class Builder {

        public AdRequestBuilder build() {
            return new AdRequestBuilder();
        }
    }
}
