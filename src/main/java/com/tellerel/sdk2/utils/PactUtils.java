/*
 * Turns the user-agreement and privacy-policy titles inside a TextView's existing text into
 * colored, clickable links. Each link builds a webPage-type Nav with the matching URL from
 * KyzhSpDatas.KYZHCONFIG and passes it to NavUtils.jumpTo, which opens it in BrowserActivity. If
 * that URL is empty, jumpTo shows its upgrade toast instead. The titles must appear in the text
 * with their full-width book-title brackets.
 */
package com.tellerel.sdk2.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.utils.log.LogU;

public class PactUtils {

    public static void setSpan(final FragmentActivity context, TextView textView) {
        //获取textView的内容
        String textViewContentString = textView.getText().toString();

//        定义两部分span的起始位置
        int protocolStartIndex = textViewContentString.indexOf("《用户协议》");

        // indexOf gives -1 when a title is missing from the text.
        int privacyStartIndex = textViewContentString.indexOf("《隐私政策》");
//        生成带有超链接的文字
        SpannableStringBuilder spannable = new SpannableStringBuilder(textViewContentString);
        // updateDrawState paints the link in the button background color from StyleUtil, with no
        // underline, instead of the default link style.
        ClickableSpan protocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The config is read at click time, so the link uses whatever agreement URL is
                // current when the user taps.
                NavUtils.jumpTo(context, new Nav.NavBuilder("用户协议", NavUtils.webPage).setUrl(KyzhSpDatas.KYZHCONFIG.getXieyi()).build());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(StyleUtil.getBtnBgColor());
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NavUtils.jumpTo(context, new Nav.NavBuilder("隐私政策", NavUtils.webPage).setUrl(KyzhSpDatas.KYZHCONFIG.getZhengce()).build());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(StyleUtil.getBtnBgColor());
                ds.setUnderlineText(false);
            }
        };

        try {
            // Each span is 6 characters, the length of a bracketed title: in 请阅读《用户协议》 the
            // protocol span starts at 3 and ends at 9.
            spannable.setSpan(protocol,
                    protocolStartIndex,
                    protocolStartIndex + 6,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(privacy,
                    privacyStartIndex,
                    privacyStartIndex + 6,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            // Reached when a title is missing and setSpan rejects the -1 start. A failure on the
            // first span also skips the second, and the text is still set below.
            LogU.getInstance("Kyzh").e("出现隐私政策崩溃");
        }
//        将修改后的内容设置回textView
        textView.setText(spannable);
//TextVIew设置MovementMethod，为Link Movement Method
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
