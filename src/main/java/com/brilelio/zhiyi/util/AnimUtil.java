/*
 * Wraps one ValueAnimator at a time. setValueAnimator must be called first, and then the listener
 * methods and startAnimator all act on that animator. The float the animator produces goes to
 * UpdateListener.progress, and the end event goes to EndListener.
 */
package com.brilelio.zhiyi.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * 数值动画工具：setValueAnimator 每次新建一个动画，之后添加的监听只作用于这一次动画
 */
public class AnimUtil {

    private ValueAnimator valueAnimator;

    //新建从 from 到 to、时长 duration 毫秒的动画
    public void setValueAnimator(float from, float to, long duration) {
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
    }

    //动画进行中的回调
    public void addUpdateListener(final UpdateListener updateListener) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: an animation from 0 to 100 over 300 ms passes progress values rising
                // from 0 to 100, one per animation frame.
                updateListener.progress((Float) animation.getAnimatedValue());
            }
        });
    }

    //动画结束的回调
    public void addEndListner(final EndListener endListener) {
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endListener.endUpdate(animation);
            }
        });
    }

    public void startAnimator() {
        valueAnimator.start();
    }

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }
}
