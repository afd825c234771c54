/*
 * Moves a view vertically by its own height through ViewPropertyAnimator. slideToUp starts the
 * view one height down and returns it to 0; slideToDown moves it down by its height and then calls
 * the optional listener.
 */
package lorredor.vpn.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slides a view in from below its place and back out again.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    public interface AnimationListener {
        void onFinish();
    }

    public static void slideToUp(final View view) {
        // Posted so the view is laid out first; read any earlier, getHeight could still be 0 and
        // the view would not start below its place.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setTranslationY(view.getHeight());
                // The view's animator is shared, so the listener left by slideToDown is cleared
                // here; otherwise its onFinish would fire at the end of this slide up.
                view.animate().translationY(0).setDuration(DURATION).setListener(null);
            }
        });
    }

    public static void slideToDown(View view, final AnimationListener listener) {
        view.animate().translationY(view.getHeight()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) listener.onFinish();
                    }
                });
    }
}
