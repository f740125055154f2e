/*
 * A RatingBar that passes its attributes and default style to an e2 helper. When that helper
 * returns a bitmap, the bar widens its measured width to the bitmap width times the star count.
 * Example: a 24-pixel bitmap with 5 stars asks for 120 pixels, resolved against the width spec,
 * while the height stays as the superclass measured it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;
import androidx.appcompat.R;
import androidx.appcompat.widget.ThemeUtils;

public class StarRatingBar extends RatingBar {
    public final e2 bitmapStars;

    public StarRatingBar(Context context2, AttributeSet attributeSet) {
        this(context2, attributeSet, R.attr.ratingBarStyle);
    }

    public StarRatingBar(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        ThemeUtils.checkAppCompatTheme(this, getContext());
        bitmapStars = new e2(this);
        bitmapStars.c(attributeSet, i);
    }

    @Override
    public synchronized void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        Bitmap bitmap = bitmapStars.b();
        if (bitmap != null) {
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(), i, 0), getMeasuredHeight());
        }
    }
}
