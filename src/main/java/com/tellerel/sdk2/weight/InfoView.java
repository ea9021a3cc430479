/*
 * Compound row that inflates a layout looked up by name through CPResourceUtil and shows a title,
 * an info text and an optional edit label. Setters cover text, color and click listeners. Only the
 * two-argument constructor, the one used for XML inflation, calls initView. Every setter
 * dereferences the TextViews or rootView that initView assigns, so initView must run first.
 */
package com.tellerel.sdk2.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerel.sdk2.utils.CPResourceUtil;

public class InfoView extends LinearLayout {

    public TextView titleView;
    public TextView infoView;
    public TextView editView;
    public String title;
    public String info;
    public String edit;

    public View rootView;
    public Boolean editVisible = true;


    public InfoView(Context context) {
        super(context);
        Log.e("TAG", "InfoView1: "  );
    }
    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void initView(Context context){


        // Inflated with attachToRoot true, so the returned rootView is this InfoView itself, with
        // the layout's children added to it.
        rootView  = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("kyzh_info_view"), this, true);
        titleView = (TextView) rootView.findViewById(CPResourceUtil.getId("infoTitle"));
        infoView = (TextView) rootView.findViewById(CPResourceUtil.getId("infoInfo"));
        editView = (TextView) rootView.findViewById(CPResourceUtil.getId("infoEdit"));
        // title, info and edit are read only here; assigning those fields later does not reach the
        // views, so use setTitle, setInfo or setEdit instead.
        titleView.setText(title);
        infoView.setText(info);
        editView.setText(edit);
        // editVisible defaults to true, so the label ends up visible unless the flag was set false
        // before initView; the branch below overrides this GONE.
        editView.setVisibility(View.GONE);
        if(editVisible){
            editView.setVisibility(View.VISIBLE);
        }else {


            editView.setVisibility(View.GONE);
        }





     }

    public void setViewClickListener(OnClickListener listener){
        this.setOnClickListener(listener);
    }
    public void setEditClickListener(OnClickListener listener){
        this.editView.setOnClickListener(listener);
    }

    /**
     * Only the title and info texts change color; the edit label keeps its own.
     */
    public void setColor(int color){
          titleView.setTextColor(color);
          infoView.setTextColor(color);
    }

    public void setEdit(String text){

        // Shown regardless of editVisible.
        editView.setVisibility(View.VISIBLE);
        editView.setText(text);

    }

    public void setInfo(String info){
        infoView.setText(info);
    }

    public void setItemViewClick(OnClickListener onClickListener){
        // rootView is this view, so this replaces any listener set through setViewClickListener,
        // and vice versa.
        rootView.setOnClickListener(onClickListener);
    }


    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
