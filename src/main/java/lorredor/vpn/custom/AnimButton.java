/*
 * Makes a plain view pulse about its centre, for as long as isScaling stays true. It grows to 110%
 * over 500 ms and shrinks back over 500 ms. Every constructor builds both animations in initAnim,
 * so on any instance beginAnim can start the loop with the grow step and endAnim can stop it.
 */
package lorredor.vpn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimButton extends View {

    Animation scaleDownAnim, scaleUpAnim;
    /**
     * Both animation listeners read this before chaining the next step, so clearing it is what
     * ends the loop.
     */
    public boolean isScaling = false;

    public AnimButton(Context context) {
        super(context);
        initAnim(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim(context);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnim(context);
    }

    public void beginAnim() {
        // The guard keeps a second call from stacking another loop, and clearAnimation drops any
        // animation already on the view before the grow step starts.
        if (!isScaling) {
            clearAnimation();
            isScaling = true;
            startAnimation(scaleUpAnim);
        }
    }

    public void endAnim() {
        if (isScaling) {
            // The flag is cleared before cancelling because a cancelled animation still reports
            // its end, and with the flag still set that listener would start the other step again.
            isScaling = false;
            scaleUpAnim.cancel();
            scaleDownAnim.cancel();
        }
    }

    void initAnim(Context context) {
        // Pivots of 0.5 relative to self scale from the centre, so a 100 px wide view grows to 110
        // px, 5 px on each side.
        scaleUpAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnim.setDuration(500);
        scaleDownAnim.setDuration(500);
        // Each animation starts the other when it ends, while scaling is active
        scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isScaling) startAnimation(scaleUpAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isScaling) startAnimation(scaleDownAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
