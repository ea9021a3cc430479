/*
 * Shows a single notice. It reads a Nav from the fragment arguments, fetches that Nav's notice by
 * id, puts the title and time into two text views and renders the body in a WebView. The close
 * button either pops the back stack or finishes the host activity, depending on the Nav's back
 * flag. The WebView is configured and loaded only after the request succeeds.
 */
package com.tellerel.sdk2.pager.weal.fragment.notice;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.NoticeInfoBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.weal.WealRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.TitleView;

/**
 * 资讯公告
 */
public class NoticeDetailFragment extends BaseFragment {

    private WebView webView;
    private TextView tv1, tv2;

    /**
     * Stores the Nav as a Serializable under the key "nav", which onViewCreated casts back; a
     * fragment created any other way has no arguments to read.
     */
    public static NoticeDetailFragment newInstance(Nav nav) {
        Bundle args = new Bundle();
        args.putSerializable("nav", nav);
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_noticedetail"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept as an effectively final local so the anonymous click listener and request callback
        // below can capture it.
        Nav nav = (Nav) getArguments().getSerializable("nav");
        TitleView titleView = view.findViewById(CPResourceUtil.getId("titleView"));
        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When true, this fragment is popped to reveal the previous one in the same
                // activity; when false, the whole activity closes.
                if (nav.getBack())
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });
        titleView.setTitle(nav.getName(), CPResourceUtil.getColorId("kyzh_font_33"), true, false);
        tv1 = view.findViewById(CPResourceUtil.getId("tv1"));
        tv2 = view.findViewById(CPResourceUtil.getId("tv2"));
        webView = view.findViewById(CPResourceUtil.getId("webview"));
        // The callback writes into the views looked up just above, so those lookups must stay
        // before the request starts.
        WealRequest.getNoticeDetail(nav.getId(), new RequestListener<NoticeInfoBean.Data>() {

            @Override
            public void onSuccess(NoticeInfoBean.Data data) {
                tv1.setText(data.getTitle());
                tv2.setText(data.getTime());
                // content arrives Base64-encoded HTML
                byte[] asBytes = Base64.decode(data.getContent(), Base64.NO_WRAP);
                // The decoded bytes become text using the platform default charset, and the page
                // is then declared as utf-8 when loaded.
                initBrowser(new String(asBytes));
            }

            @Override
            public void error(String error) {
                ToastUtils.showL(getContext(), error);
            }
        });
    }

    /**
     * Applies all WebView settings on each call, then loads the HTML as an in-memory page with a
     * null base URL, so relative links in the content have nothing to resolve against.
     */
    private void initBrowser(String html) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBuiltInZoomControls(false);
        // LOAD_NO_CACHE makes resources referenced by the HTML come from the network on every
        // load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // A plain WebViewClient keeps link navigation inside this WebView rather than handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

}
