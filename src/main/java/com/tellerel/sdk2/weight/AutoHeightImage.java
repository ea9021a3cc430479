/*
 * ImageView that takes its width from the measure spec and derives its height from the drawable's
 * intrinsic aspect ratio. With no drawable it falls back to normal ImageView measuring.
 */
package com.tellerel.sdk2.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AutoHeightImage extends ImageView {

    public AutoHeightImage(Context context) {
        super(context);
    }

    public AutoHeightImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = getDrawable();

        // 按图片宽高比根据宽度计算高度
        if (drawable != null) {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Rounded up: a 301-px width with a 200x100 drawable gives 150.5, then 151.
            // heightMeasureSpec is not consulted, so parent height limits are ignored.
            final int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() /
                    (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
