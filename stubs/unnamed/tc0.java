// Stand-in for Google Mobile Ads' native ad loader (com.google.android.gms.ads.AdLoader, Builder as tc0.a),
// under the names CommingSoonActivity calls. No network: a load delivers one blank placeholder ad.
package unnamed;

import android.content.Context;

public class tc0 {

    private final ce0.a listener;

    tc0(ce0.a listener) {
        this.listener = listener;
    }

    public void a(uc0 request) {
        listener.k(new ce0());
    }

    public static class a {

        private ce0.a listener;

        public a(Context context, String adUnitId) {
        }

        public a e(ce0.a listener) {
            this.listener = listener;
            return this;
        }

        public tc0 a() {
            return new tc0(listener);
        }
    }
}
