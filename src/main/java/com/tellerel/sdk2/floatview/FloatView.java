/*
 * A single shared frame view for the floating ball, built from the layout resource named
 * "kyzh_round_view", with its ids looked up by name through CPResourceUtil. The constructor shows
 * the image only when the config enables the ball. It loads the configured icon into the image
 * when that icon string is non-empty.
 */
package com.tellerel.sdk2.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;

public class FloatView extends FrameLayout {


    private RelativeLayout.LayoutParams params  ;
    private boolean isShowLayout;

    private FloatView(Context context) {
        this(context, null);
    }

    private static FloatView windowView;

    /**
     * The cached view keeps the first context passed in; contexts passed on later calls are
     * ignored.
     */
    public static FloatView getInstance(Context context) {
        if (windowView==null) {
            windowView = new FloatView(context);
        }
        return windowView;
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        params = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("kyzh_round_view"), this);
        ImageView iv_content = (ImageView) view.findViewById(CPResourceUtil.getId("iv_content"));
        if (KyzhSpDatas.KYZHCONFIG.getFloatball()) {
            iv_content.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(KyzhSpDatas.KYZHCONFIG.getFloatball_icon())) {
                // Clears any current image before the configured icon is loaded.
                iv_content.setImageURI(null);
                ImageUtils.loadImage(KyzhSpDatas.KYZHCONFIG.getFloatball_icon(), iv_content);
            }
        } else {
            iv_content.setVisibility(View.GONE);
        }
    }
}
