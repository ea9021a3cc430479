/*
 * Builds a title bar by inflating a layout with a close button, a title and a right-hand text, and
 * exposes methods that set their text, visibility and colors. The close button finishes the host
 * Activity when the view's context is one. textColor colors the close text, tints its back icon
 * and is the fallback color in setTitle. Some setters only store a field without touching any
 * view.
 */
package com.tellerel.sdk2.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.StyleUtil;

public class TitleView extends LinearLayout {
    private TextView title;
    private TextView close;
    private TextView tvRight;
    /**
     * Holds a color resource id until initView resolves it with getColor; from then on, and after
     * setTextColor, it holds the color value itself.
     */
    private int textColor = CPResourceUtil.getColorId("kyzh_font_33");
    private int bgColor = Color.WHITE;
    private String text;
    private Boolean closeVisibility = true;
    private Context context;

    public TitleView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Each constructor inflates the layout and sets context; the view methods below rely on it.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextView getClose() {
        return close;
    }

    public void setClose(TextView close) {
        this.close = close;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Expects a color value, not a resource id as setTitle's styleColor does; the back icon is
     * reloaded and tinted to match.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        title.setTextColor(textColor);
        close.setTextColor(textColor);
        Drawable drawable = context.getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_ic_back"));
        drawable.setTint(textColor);
        close.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }


    public int getBgColor() {
        return bgColor;
    }

    /**
     * Only stores the value; no view background is changed here.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public Boolean getCloseVisibility() {
        return closeVisibility;
    }

    /**
     * Only stores the flag; the close button's visibility is applied once in initView, and later
     * changes go through setTitle's showClose.
     */
    public void setCloseVisibility(Boolean closeVisibility) {
        this.closeVisibility = closeVisibility;
    }

    public void setTitle(String titleText, int styleColor, Boolean showClose, Boolean showRight) {
        close.setVisibility(showClose ? VISIBLE : GONE);
        tvRight.setVisibility(showRight ? VISIBLE : GONE);
        // A styleColor of 0 falls back to the resolved textColor, any other value is read as a
        // color resource id; so setTitle("Pay", 0, true, false) shows the close button, hides the
        // right text and paints both texts in textColor.
        int color = styleColor == 0 ? textColor : getResources().getColor(styleColor);
        title.setTextColor(color);
        close.setTextColor(color);
        title.setText(titleText);
        Drawable drawable = context.getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_ic_back"));
        drawable.setTint(color);
        close.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * drawableName is a drawable resource name, drawn left of the text; the text takes the button
     * background color.
     */
    public void setRight(String text, String drawableName) {
        Drawable drawable = context.getResources().getDrawable(CPResourceUtil.getDrawableId(drawableName));
        tvRight.setText(text);
        tvRight.setTextColor(StyleUtil.getBtnBgColor());
        tvRight.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public TextView getTvRight() {
        return tvRight;
    }

    /**
     * Replaces only the reference; the inflated view stays in the layout while setTitle and
     * setRight act on the new one.
     */
    public void setTvRight(TextView tvRight) {
        this.tvRight = tvRight;
    }

    public void setText(String text) {
        // The text is kept even when title is null, and getText returns it either way.
        this.text = text;
        if (null != title) {
            title.setText(text);
        }
    }

    public String getText() {
        return text;
    }

    public TextView getTitle() {
        return title;
    }

    private void initView(final Context context) {
        this.context = context;
        // With attachToRoot true the children are added to this view and root is this view itself,
        // so root.findViewById and findViewById search the same tree.
        View root = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("kyzh_titleview"), this, true);
        tvRight = (TextView) root.findViewById(CPResourceUtil.getId("tvRight"));
        close = (TextView) root.findViewById(CPResourceUtil.getId("close"));
        title = (TextView) findViewById(CPResourceUtil.getId("tvTitle"));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        close.setVisibility(closeVisibility ? VISIBLE : GONE);
        // The title starts in the kyzh_style color while the back icon is tinted with textColor;
        // setTitle or setTextColor later give both one color.
        title.setTextColor(getResources().getColor(CPResourceUtil.getColorId("kyzh_style")));
        // Runs once per instance, since each constructor calls initView once; the icon tint below
        // and setTitle's fallback both rely on textColor being a value from here on.
        textColor = getResources().getColor(textColor);
        Drawable drawable = context.getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_ic_back"));
        drawable.setTint(textColor);
        close.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

    }


}
