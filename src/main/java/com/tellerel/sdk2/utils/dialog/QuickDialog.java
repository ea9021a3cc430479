/*
 * Builds a two-button confirmation dialog from values gathered in the nested Builder. build copies
 * those values into a new instance, and show inflates the layout, fills in the title, message and
 * button labels, and opens a non-cancelable dialog. A button with no listener dismisses the dialog
 * itself; a button with a listener hands the dialog to that listener, which decides whether to
 * close it. Each call to show creates a fresh dialog and overwrites the field, so dissmiss only
 * reaches the latest one.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ViewUtils;

public class QuickDialog {

    /**
     * Null until show runs, and set back to null by dissmiss once it has closed a showing dialog.
     */
    private AlertDialog dialog;

    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private Context context;

    private buttonClick cancleListener;
    private buttonClick sureListener;

    /**
     * Copies the builder's values, so later setter calls on the builder don't change this
     * instance.
     */
    public QuickDialog(Context context, Builder builder) {
        this.context = context;
        this.title = builder.title;
        this.content = builder.content;
        this.leftText = builder.leftText;
        this.rightText = builder.rightText;
        this.cancleListener = builder.cancleListener;
        this.sureListener = builder.sureListener;
    }

    public void dissmiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show() {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_quick"), null);
        TextView tvContent = (TextView) view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tv2 = (TextView) view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tv3 = (TextView) view.findViewById(CPResourceUtil.getId("tv3"));
        // 设置标题
        TextView tvTitle = (TextView) view.findViewById(CPResourceUtil.getId("title"));
        // The title view is hidden when the title is null or empty; its text is set in both cases.
        ViewUtils.setVisibility(!TextUtils.isEmpty(title), tvTitle);
        tvTitle.setText(title);
        tv3.setText(rightText);
        tv2.setText(leftText);
        tvContent.setText(content);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancleListener == null) {
                    dissmiss();
                } else {
                    // With a listener set, nothing here closes the dialog; the listener must
                    // dismiss it through the passed reference.
                    cancleListener.click(dialog);
                }
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sureListener == null) {
                    dissmiss();
                } else {
                    sureListener.click(dialog);
                }
            }
        });

        // Not cancelable, so back presses and outside touches leave it open; the buttons or
        // dissmiss close it.
        dialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog"))
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.show();
    }


    /**
     * The left label defaults to cancel text and the right label to confirm text; title and
     * content start as null.
     */
    public static class Builder {
        private String title;
        private String content;
        private String leftText = "取消";
        private String rightText = "确定";

        private Context context;

        private buttonClick cancleListener;
        private buttonClick sureListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCancleListener(buttonClick cancleListener) {
            this.cancleListener = cancleListener;
            return this;
        }

        public Builder setSureListener(buttonClick sureListener) {
            this.sureListener = sureListener;
            return this;
        }

        /**
         * The context passed here, not one set through setContext, is the one the dialog is shown
         * with.
         */
        public QuickDialog build(Context context) {
            return new QuickDialog(context, this);
        }
    }

    /**
     * Receives the dialog the button belongs to, so the callback can dismiss it or keep it open.
     */
    public interface buttonClick {
        void click(AlertDialog dialog);
    }
}
