// Stand-in for e2, appcompat's progress-bar helper (not public there): it loads the bar's star drawable through
// appcompat, sets it tiled on the bar, and keeps the star bitmap that StarRatingBar measures its width from.
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import androidx.appcompat.widget.AppCompatDrawableManager;

public class e2 {
    private final ProgressBar bar;
    private Bitmap star;

    public e2(ProgressBar bar) {
        this.bar = bar;
    }

    public void c(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray a = bar.getContext().obtainStyledAttributes(attributeSet, new int[]{android.R.attr.progressDrawable}, defStyleAttr, 0);
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(bar.getContext(), a.getResourceId(0, 0));
        a.recycle();
        bar.setProgressDrawableTiled(drawable);
        star = bitmapOf(drawable);
    }

    public Bitmap b() {
        return star;
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                Bitmap bitmap = bitmapOf(layers.getDrawable(i));
                if (bitmap != null) return bitmap;
            }
        }
        return null;
    }
}
