package unnamed;

/**
 * Told when a ViewAnimator animation has finished.
 */
public interface AnimationListener {
    void onAnimationEnd();
}
