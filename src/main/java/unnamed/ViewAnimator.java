/*
 * Wraps one view and offers a small chained builder over its ViewPropertyAnimator for alpha,
 * duration and an end callback. Every builder call sets up the same animator and returns the
 * builder for the next call.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Animates one view. The animation built with builder() starts by itself on the next frame.
 */
public class ViewAnimator {
    public View view;

    public ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public Builder builder() {
        // view.animate() returns the view's single animator, so a second builder changes the same
        // animation.
        return new Builder(view.animate());
    }

    public static class Builder {
        public ViewPropertyAnimator animator;

        public Builder(ViewPropertyAnimator animator) {
            this.animator = animator;
        }

        public Builder alpha(float alpha) {
            animator.alpha(alpha);
            return this;
        }

        public Builder duration(long duration) {
            animator.setDuration(duration);
            return this;
        }

        public Builder setListener(final AnimationListener listener) {
            // withEndAction runs only when the animation ends normally, not when it is cancelled.
            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd();
                }
            });
            return this;
        }
    }
}
