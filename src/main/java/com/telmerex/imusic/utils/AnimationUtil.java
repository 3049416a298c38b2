/*
 * Static helpers for views: one starts a frame animation in an ImageView, one stops it, and one
 * crossfades one view out and another in. The private constructor keeps the class from being
 * instantiated.
 */
package com.telmerex.imusic.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public final class AnimationUtil {

    /**
     * Sets the drawable now but starts the animation on the first pre-draw pass. The listener
     * removes itself, so it starts only once. Returning false cancels that one draw pass.
     */
    public static void startAnimation(final ImageView imageView, final AnimationDrawable animationDrawable) {
        if (null == imageView || null == animationDrawable) {
            return;
        }

        imageView.setImageDrawable(animationDrawable);
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                animationDrawable.start();
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                return false;
            }
        });
    }

    /**
     * Acts only when the current drawable is an AnimationDrawable that is running; any other
     * drawable is left alone.
     */
    public static void stopAnimation(ImageView imageView) {
        if (null == imageView) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * 淡出旧View，淡入新View
     */
    public static void crossfadeView(final View newView, final View oldView) {
        //  API level 兼容性处理
        if (Build.VERSION.SDK_INT >= 12) {

            // 使旧View 逐渐淡出
            if (oldView != null) {
                // View.animate() exists from API 12. The old view fades over 200 ms and is then
                // set to GONE, so it stops taking layout space.
                oldView.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                oldView.setVisibility(View.GONE);
                            }
                        });
            }

            // 使新View 逐渐显示
            if (newView != null) {
                // The new view must start transparent yet visible so the fade from 0 to 1 over 300
                // ms is shown. The end listener sets VISIBLE again.
                newView.setAlpha(0f);
                newView.setVisibility(View.VISIBLE);
                newView.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                newView.setVisibility(View.VISIBLE);
                            }
                        });
            }
        } else {
            // 直接 View 设置可见  不等待 300ms
            if (oldView != null)
                oldView.setVisibility(View.GONE);
            // Below API 12 both views switch at once, with no animation.
            if (newView != null)
                newView.setVisibility(View.VISIBLE);
        }
    }


    // 禁止外部实例化
    private AnimationUtil() {

    }
}
