/*
 * Routes SDK navigation requests, described by a Nav object, to the right screen. jumpTo picks a
 * branch in a fixed order: a non-empty URL opens in an external browser, a native browser activity
 * or a web fragment. Otherwise an android_app value launches an activity in the companion app, and
 * failing that the type string selects a native fragment. Every fragment goes through
 * switchFragment, which replaces the content of the frame_content container and optionally keeps
 * the old fragment on the back stack.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.pager.browser.BrowserActivity;
import com.tellerel.sdk2.pager.login.fragment.login.FastLoginFragment;
import com.tellerel.sdk2.pager.login.fragment.login.PhoneLoginFragment;
import com.tellerel.sdk2.pager.login.fragment.login.UserLoginFragment;
import com.tellerel.sdk2.pager.login.fragment.register.RegisterFragment;
import com.tellerel.sdk2.pager.login.fragment.result.LoginResultFragment;
import com.tellerel.sdk2.pager.login.fragment.small.AddSmallFragment;
import com.tellerel.sdk2.pager.login.fragment.small.SmallFragment;
import com.tellerel.sdk2.pager.login.fragment.verify.VerifyFragment;
import com.tellerel.sdk2.pager.weal.fragment.ball.BallFragment;
import com.tellerel.sdk2.pager.weal.fragment.ball.KyzhWebFragment;
import com.tellerel.sdk2.pager.weal.fragment.bindphone.PhoneFragment;
import com.tellerel.sdk2.pager.weal.fragment.changepwd.ChangePswFragment;
import com.tellerel.sdk2.pager.weal.fragment.notice.NoticeDetailFragment;
import com.tellerel.sdk2.pager.weal.fragment.notice.NoticeFragment;
import com.tellerel.sdk2.pager.weal.fragment.pay.BuyCoinFragment;
import com.tellerel.sdk2.pager.weal.fragment.pay.PayRecordFragment;
import com.tellerel.sdk2.pager.weal.fragment.small.AddNumFragment;
import com.tellerel.sdk2.pager.weal.fragment.small.ChangeNumFragment;
import com.tellerel.sdk2.utils.log.LogU;

public class NavUtils {
    //页面标识
    public static final String payRecord = "8";//订单充值
    public static final String addNumLogin = "SDK1004";//添加小号登录
    public static final String smallLList = "SDK1006";//小号登陆
    public static final String loginResult = "SDK1007";//登陆页面
    public static final String phoneLogin = "SDK1000";//手机登陆
    public static final String account = "account";//账号中心
    public static final String userLogin = "SDK1001";// 账号登陆
    public static final String coin = "coin";// 咔币充值
    public static final String fastLogin = "SDK1002";//快速登陆
    public static final String notice = "7";//公告
    public static final String noticeDetail = "SDK2003";//公告详情
    public static final String verify = "3";//实名认证
    public static final String phoneBind = "11";
    public static final String changePsw = "12";
    public static final String smallManager = "4";//管理小号
    public static final String addNum = "SDK2001";//添加小号
    public static final String switchNum = "SDK2002";//切换小号
    public static final String firstLogin = "SDK0000";//一键注册登录
    public static final String register = "SDK1003";//注册
    public static final String KyzhBall = "SDK2000";//个人中心
    public static final String buy = "SDK2004";// 立即充值
    public static final String H5page = "999";//h5页面
    public static final String webPage = "998";//本地非h5页
    public static final String h5 = "SDK2006";// 会员中心

    public static void jumpTo(FragmentActivity context, Nav nav) {
        LogU.getInstance("").i("jumpTo: "+nav.toString());
        // A URL takes priority over the type: a Nav with type 7 and a URL opens as a web fragment,
        // not the notice list.
        if (!TextUtils.isEmpty(nav.getUrl())) {//存在url
            // Within the URL branch only 999 and 998 are special; every other type shows the URL
            // in KyzhWebFragment.
            switch (nav.getType()) {
                case H5page://webView打开
                    navH5Utils(context, nav);
                    break;
                case webPage://native打开
                    BrowserActivity.start(context, nav.getName(), nav.getUrl());
                    break;
                default:
                    switchFragment(context, KyzhWebFragment.newInstance(nav), nav.getBack());
            }
        } else if (!TextUtils.isEmpty(nav.getAndroid_app())) {//携带有activity，跳转到App
            // Only reached when the URL is empty.
            navAppUtils(context, nav);
        } else {

            switch (nav.getType()) {
                case firstLogin://第一登录
                    if (KyzhSpDatas.KYZHCONFIG != null) {
                        // first_login from the config chooses the initial login screen: 1 is phone
                        // code, 2 is username, and any other value is quick login.
                        switch (KyzhSpDatas.KYZHCONFIG.getFirst_login()) {
                            case 1:
                                // Login screens pass false, so they replace the current screen
                                // without a back-stack entry.
                                switchFragment(context, PhoneLoginFragment.newInstance(), false);
                                break;
                            case 2:
                                switchFragment(context, UserLoginFragment.newInstance(), false);
                                break;
                            default:
                                switchFragment(context, FastLoginFragment.newInstance(), false);
                                break;
                        }
                        // Leaves the outer case here, so the fallback below runs only when
                        // KYZHCONFIG is null.
                        break;
                    }
                    LogU.getInstance("NavUtils").e("KYZHCONFIG is null, using default FastLogin");
                    switchFragment(context, FastLoginFragment.newInstance(), false);
                    break;
                case phoneLogin://手机验证码登陆
                    switchFragment(context, PhoneLoginFragment.newInstance(), false);
                    break;
                case userLogin://用户名登陆
                    switchFragment(context, UserLoginFragment.newInstance(), false);
                    break;
                case fastLogin://快速登陆
                    switchFragment(context, FastLoginFragment.newInstance(), false);
                    break;
                case addNumLogin://添加小号登录
                    switchFragment(context, AddSmallFragment.newInstance(), nav.getBack());
                    break;
                case smallLList://小号列表登录
                    switchFragment(context, SmallFragment.newInstance(), false);
                    break;
                case loginResult://登陆成功
                    // Login result and register are always pushed onto the back stack, so Back
                    // returns to the previous login screen.
                    switchFragment(context, LoginResultFragment.newInstance(), true);
                    break;
                case KyzhBall://跳转我的咔招主页
                    try {
                        Gson gson = new Gson();
                        // Nav.getO is an untyped payload; round-tripping it through JSON converts
                        // whatever it holds into a UserBallBean, and a mismatch ends in the toast
                        // below.
                        String json = gson.toJson(nav.getO());
                        UserBallBean userBallBean = gson.fromJson(json, UserBallBean.class);
                        switchFragment(context, BallFragment.newInstance(userBallBean), nav.getBack());

                    } catch (Exception e) {
                        ToastUtils.showL(context, "出现异常");
                    }
                    break;
                case buy://购买
                    switchFragment(context, BuyCoinFragment.newInstance(nav), nav.getBack());
                    break;
                case verify://实名认证
                    try {
                        switchFragment(context, VerifyFragment.newInstance(nav), nav.getBack());
                    } catch (Exception e) {
                        ToastUtils.showL(context, "出现异常");
                    }
                    break;
                case phoneBind://绑定手机号
                    switchFragment(context, PhoneFragment.newInstance(nav), nav.getBack());
                    break;
                case changePsw://修改密码
                    switchFragment(context, ChangePswFragment.newInstance(nav), nav.getBack());
                    break;
                case addNum://添加小号
                    switchFragment(context, AddNumFragment.newInstance(), nav.getBack());
                    break;
                case switchNum://切换小号
                    switchFragment(context, ChangeNumFragment.newInstance(nav), nav.getBack());
                    break;
                case register://注册
                    switchFragment(context, RegisterFragment.newInstance(), true);
                    break;
                case notice://公告
                    switchFragment(context, NoticeFragment.newInstance(nav), nav.getBack());
                    break;
                case noticeDetail://公告详情
                    switchFragment(context, NoticeDetailFragment.newInstance(nav), nav.getBack());
                    break;
                case payRecord://订单记录
                    switchFragment(context, PayRecordFragment.newInstance(nav), nav.getBack());
                    break;
                // Any unmatched type lands here and only shows a toast; account, coin,
                // smallManager and h5 have no case in this switch.
                default://功能升级中
                    ToastUtils.showL(context, "功能升级中");
            }
        }
    }


    /**
     * 跳转h5页面
     *
     * @param context
     * @param nav
     */
    private static void navH5Utils(FragmentActivity context, Nav nav) {
        // The intent here carries no component, action or data. If nothing resolves it, the URL
        // opens with ACTION_VIEW in whatever app handles it, and a toast appears when none does.
        Intent intent = new Intent();
        String url = nav.getUrl();
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (it.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(it);
            } else {
                Toast.makeText(context, "网址输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Request code 1000 is also used by navAppUtils.
            context.startActivityForResult(intent, 1000);
        }
    }

    /**
     * Public Activity overload with the same steps as the private FragmentActivity version, for
     * callers outside this class.
     */
    public static void navH5Utils(Activity context, Nav nav) {
        Intent intent = new Intent();
        String url = nav.getUrl();
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (it.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(it);
            } else {
                Toast.makeText(context, "网址输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
            }
        } else {
            context.startActivityForResult(intent, 1000);
        }
    }

    private static void navAppUtils(FragmentActivity context, Nav nav) {
        Intent intent = new Intent();
        // android_app must have the form "activityClass||type": "com.app.MainActivity||3" gives
        // class com.app.MainActivity and int extra type=3. A value without "||", or with a
        // non-numeric second part, throws out of this method.
        String[] activityAndType = nav.getAndroid_app().split("\\|\\|");
        intent.setClassName(KyzhSpDatas.PACKGAE_NAME, activityAndType[0]);
        intent.putExtra("type", Integer.parseInt(activityAndType[1]));
        // When that activity is not installed, the configured download page opens instead; with no
        // config or an empty download URL, only a toast asks the user to initialize the SDK.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            if (KyzhSpDatas.KYZHCONFIG != null && !TextUtils.isEmpty(KyzhSpDatas.KYZHCONFIG.getAppdown())) {
                Uri uri = Uri.parse(KyzhSpDatas.KYZHCONFIG.getAppdown());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (it.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(it);
                } else {
                    Toast.makeText(context, "网址输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
                }
            } else {
                LogU.getInstance("NavUtils").e("KYZHCONFIG is null or getAppdown() is empty");
                Toast.makeText(context, "配置未初始化，请先初始化SDK", Toast.LENGTH_SHORT).show();
            }
        } else {
            context.startActivityForResult(intent, 1000);
        }
    }

    /**
     * Resolves the container ID by name on each call, so the host layout must contain a view with
     * id frame_content. A true isadd adds a back-stack entry so Back restores the replaced
     * fragment. commit schedules the transaction rather than running it immediately.
     */
    private static void switchFragment(FragmentActivity context, Fragment fragment, Boolean isadd) {
        FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(CPResourceUtil.getId("frame_content"), fragment);
        if (isadd) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }


}
