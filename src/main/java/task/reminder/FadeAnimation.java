package task.reminder;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view from its current alpha to the given one and keeps the end state.
 */
public class FadeAnimation extends AlphaAnimation {

    private final View view;

    public FadeAnimation(View view, float toAlpha) {
        super(view.getAlpha(), toAlpha);
        this.view = view;
        setFillAfter(true);
    }

    public void play(long duration) {
        setDuration(duration);
        view.startAnimation(this);
    }

    /**
     * Listener with empty callbacks, so a caller overrides only the ones it needs.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
