/*
 * An ImageView that can play an endless mirror-flip animation. The constructors only pass through
 * to ImageView.
 */
package com.calveria.bypos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 水平来回翻转的图标（加载中动画）
 */
public class FlippingImageView extends ImageView {

    public FlippingImageView(Context context) {
        super(context);
    }

    public FlippingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlippingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 绕竖直中线翻转，无限重复
     */
    public void startAnimation() {
        // The X scale runs from 1 to -1 around the view's horizontal centre while Y stays at 1,
        // which mirrors the image left to right.
        ScaleAnimation flip = new ScaleAnimation(1f, -1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flip.setDuration(600);
        flip.setInterpolator(new LinearInterpolator());
        flip.setRepeatCount(Animation.INFINITE);
        // REVERSE plays every other 600 ms pass backwards, so the image flips away and back every
        // 1.2 s instead of jumping back to the start.
        flip.setRepeatMode(Animation.REVERSE);
        startAnimation(flip);
    }
}
