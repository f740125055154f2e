// Stand-in for the native templates' style (com.google.android.ads.nativetemplates.NativeTemplateStyle,
// Builder as zv.a), under the names CommingSoonActivity calls.
package unnamed;

import android.graphics.drawable.ColorDrawable;

public class zv {

    public ColorDrawable mainBackgroundColor;

    public static class a {

        private final zv style = new zv();

        public a b(ColorDrawable color) {
            style.mainBackgroundColor = color;
            return this;
        }

        public zv a() {
            return style;
        }
    }
}
