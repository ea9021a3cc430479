/*
 * Static wrappers that send the user-centre requests and adapt each reply for the calling screen.
 * Each method builds a RequestListener, usually a ToastOnError subclass, that reshapes the
 * returned bean and passes it to the screen's listener type. The private notice helper serves
 * every call whose success is only a confirmation string. getCouponList has its own listener so it
 * can close its loading dialog on both outcomes. getWallet is the one instance method, reached
 * through the getApi singleton; it returns an ApiCall instead of taking a listener.
 */
package com.tellerel.sdk2.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.BallInfo;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.Coupon;
import com.tellerel.sdk2.beans.Gift;
import com.tellerel.sdk2.beans.NewsListItem;
import com.tellerel.sdk2.beans.NoticeBean;
import com.tellerel.sdk2.beans.NoticeInfoBean;
import com.tellerel.sdk2.beans.Service;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.beans.Wallet;
import com.tellerel.sdk2.config.AppConfig;
import com.tellerel.sdk2.http.ApiCall;
import com.tellerel.sdk2.listener.BallListener;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.GiftListAdapter;
import com.tellerel.sdk2.listener.ListCouponAdapter;
import com.tellerel.sdk2.listener.NewListener;
import com.tellerel.sdk2.listener.NewsListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.listener.ServiceListener;
import com.tellerel.sdk2.listener.StringListener;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.request.center.CenterRequest;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.net.request.weal.WealRequest;
import com.tellerel.sdk2.utils.DialogUtils;
import com.tellerel.sdk2.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the ui/* screens. Each hands on to net/request (the new actions are in
 * CenterRequest); a failure is shown as a toast and the screen's listener is not called.
 * getWallet posts itself: PayRequest.payUserInfo sends the chosen sub-account's token, while the
 * pay screen passes its own.
 */
public class ApiClient {
    /**
     * Created eagerly when the class loads; getApi always returns this same instance, and only
     * getWallet needs it.
     */
    private static final ApiClient api = new ApiClient();

    public static ApiClient getApi() {
        return api;
    }

    public ApiCall<Code<Wallet>> getWallet(String path, String token, String appId) {
        // KyzhSpDatas.COID is read when the call is built, so it must already be set by then; the
        // token comes from the caller.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("member_id", KyzhSpDatas.COID);
        params.put("token", token);
        // The path is joined to HttpUrl.Baseurl by plain string concatenation, so it must supply
        // any separator the base lacks. The anonymous TypeToken subclass keeps the generic type
        // Code<Wallet>, so Gson can parse data into a Wallet instead of leaving it untyped.
        return new ApiCall<>(HttpUrl.Baseurl + path, params, new TypeToken<Code<Wallet>>() {
        }.getType());
    }

    /**
     * The user of the token saved by the last login, for the login screen to offer:
     * ball(info, true).
     */
    public static void fetchBallInfo(Activity activity, BallListener listener) {
        // AppConfig.preToken is the token saved by the last login, not the current session's
        // token.
        ball(activity, AppConfig.preToken, true, listener);
    }

    /**
     * The logged-in user and the nav list: ball(info).
     */
    public static void loadBall(Activity activity, BallListener listener) {
        ball(activity, AppConfig.token, false, listener);
    }

    /**
     * token chooses whose info is fetched; preLogin chooses which BallListener overload receives
     * the result.
     */
    private static void ball(final Activity activity, String token, final boolean preLogin, final BallListener listener) {
        UserRequest.floatInfo(token, new ToastOnError<UserBallBean>(activity) {
            @Override
            public void onSuccess(UserBallBean bean) {
                BallInfo info = new BallInfo();
                info.user = new BallInfo.User();
                // Copies the server user into BallInfo.User field by field; the server's phone
                // becomes mobile.
                info.user.user_name = bean.getUser().getUser_name();
                info.user.pet_name = bean.getUser().getPet_name();
                info.user.head = bean.getUser().getHead();
                info.user.idcard_verify = bean.getUser().getIdcard_verify();
                info.user.mobile = bean.getUser().getPhone();
                // The verify flags are derived from the values, not read from the server: a null
                // or "" phone gives "0", and any non-empty phone such as "13800000000" gives "1".
                // The same rule applies to email.
                info.user.mobile_verify = TextUtils.isEmpty(info.user.mobile) ? "0" : "1";
                info.user.email = bean.getUser().getEmail();
                info.user.email_verify = TextUtils.isEmpty(info.user.email) ? "0" : "1";
                // The nav list is passed on as the same reference, not copied.
                info.nav = bean.getNav();
                if (preLogin) {
                    listener.ball(info, true);
                } else {
                    listener.ball(info);
                }
            }
        });
    }

    /**
     * Hands back the session id to send with bindEmail / unbindEmail.
     */
    public static void sendEmailCode(final Activity activity, String email, final StringListener listener) {
        CenterRequest.sendEmail(email, new ToastOnError<String>(activity) {
            @Override
            public void onSuccess(String sessionid) {
                listener.token(sessionid);
            }
        });
    }

    public static void bindEmail(Activity activity, String email, String code, String token, EmptyListener listener) {
        // notice() drops the server's success string and only signals the listener.
        CenterRequest.bindEmail(email, code, token, notice(activity, listener));
    }

    public static void unbindEmail(Activity activity, String email, String code, String token, EmptyListener listener) {
        CenterRequest.unbindEmail(email, code, token, notice(activity, listener));
    }

    /**
     * Does not use ToastOnError, because the loading dialog must be dismissed on success as well
     * as on failure.
     */
    public static void getCouponList(final Activity activity, final boolean isShowDialog, final ListCouponAdapter listener) {
        if (isShowDialog) {
            DialogUtils.loadingStart(activity, "加载中...");
        }
        CenterRequest.coupons(new RequestListener<ArrayList<Coupon>>() {
            @Override
            public void onSuccess(ArrayList<Coupon> coupons) {
                if (isShowDialog) {
                    // Both callbacks test the same isShowDialog flag, so a dialog is dismissed
                    // only when this call started one.
                    DialogUtils.dismissLoadingDialog();
                }
                listener.getCouponList(coupons);
            }

            @Override
            public void error(String msg) {
                if (isShowDialog) {
                    DialogUtils.dismissLoadingDialog();
                }
                // On failure the list listener is not called, so the screen keeps whatever it
                // already shows.
                ToastUtils.showL(activity, msg);
            }
        });
    }

    public static void receiveCoupon(Activity activity, String id, EmptyListener listener) {
        CenterRequest.getCoupon(id, notice(activity, listener));
    }

    public static void verify(Activity activity, String name, String idNumber, EmptyListener listener) {
        // The real name and ID number go to UserRequest.setIdCard; success only triggers the
        // listener's notice.
        UserRequest.setIdCard(name, idNumber, notice(activity, listener));
    }

    /**
     * The about and service screens both show it.
     */
    public static void getService(final Activity activity, final ServiceListener listener) {
        CenterRequest.service(new ToastOnError<Service>(activity) {
            @Override
            public void onSuccess(Service service) {
                listener.getService(service);
            }
        });
    }

    public static void bindPhone(Activity activity, String phone, String code, String token, EmptyListener listener) {
        UserRequest.bindPhone("", phone, code, token, notice(activity, listener));
    }

    public static void unbindPhone(Activity activity, String phone, String code, String token, EmptyListener listener) {
        // Unbinding goes through UserRequest.signPhone, not a separate unbind call.
        UserRequest.signPhone(phone, code, token, notice(activity, listener));
    }

    public static void loadGifts(final Activity activity, final GiftListAdapter listener) {
        CenterRequest.gifts(new ToastOnError<ArrayList<Gift>>(activity) {
            @Override
            public void onSuccess(ArrayList<Gift> gifts) {
                listener.getListGift(gifts);
            }
        });
    }

    /**
     * Shows the gift code in the gift dialog, which copies it.
     */
    public static void receiveGift(final Activity activity, String id) {
        CenterRequest.getGift(id, new ToastOnError<String>(activity) {
            @Override
            public void onSuccess(String giftCode) {
                // Nothing goes to a listener; the gift code goes straight to the gift dialog.
                DialogUtils.showGiftDialog(activity, giftCode);
            }
        });
    }

    /**
     * Notices (WealRequest.getNotice); count is the number of pages.
     */
    public static void fetchNews(final Activity activity, final int page, final NewsListener listener) {
        // The requested page is captured so it can be echoed back with the result, letting the
        // screen tell which page arrived.
        WealRequest.getNotice(page, new ToastOnError<NoticeBean>(activity) {
            @Override
            public void onSuccess(NoticeBean bean) {
                // Converts NoticeBean.Data rows into News by writing them to JSON and parsing
                // back, so fields match by JSON name. id, title and time carry over; content stays
                // null because list rows have none.
                ArrayList<NewsListItem.News> news = new Gson().fromJson(new Gson().toJson(bean.getData()), new TypeToken<ArrayList<NewsListItem.News>>() {
                }.getType());
                // max_p is the page count the server reports; for example, 3 with page 3 means
                // this was the last page.
                listener.listener(bean.getMax_p(), page, news);
            }
        });
    }

    public static void fetchNewsDetail(final Activity activity, String id, final NewListener listener) {
        WealRequest.getNoticeDetail(id, new ToastOnError<NoticeInfoBean.Data>(activity) {
            @Override
            public void onSuccess(NoticeInfoBean.Data data) {
                // The same JSON round trip as fetchNews: title, time and content carry over, but
                // NoticeInfoBean.Data has no id, so the resulting News.id is null.
                listener.getNew(new Gson().fromJson(new Gson().toJson(data), NewsListItem.News.class));
            }
        });
    }

    /**
     * Sets a new password with an SMS code (UserRequest.changePsw); on success the screen closes.
     */
    public static void changePassword(final Activity activity, String phone, String password, String code, String token) {
        // The argument order differs: this method takes phone, password, code, token, while
        // changePsw takes phone, code, token, password.
        UserRequest.changePsw(phone, code, token, password, new ToastOnError<String>(activity) {
            @Override
            public void onSuccess(String msg) {
                // Shows the server's own success message, then closes the screen.
                ToastUtils.showL(activity, msg);
                activity.finish();
            }
        });
    }

    /**
     * Shared by every call whose success payload is an unused string; failures still toast through
     * ToastOnError.
     */
    private static RequestListener<String> notice(final Activity activity, final EmptyListener listener) {
        return new ToastOnError<String>(activity) {
            @Override
            public void onSuccess(String s) {
                listener.notice();
            }
        };
    }

    /**
     * A request listener whose failure is shown to the user as a toast on the calling screen.
     */
    abstract static class ToastOnError<T> implements RequestListener<T> {
        /**
         * Held only so error can show the toast on the screen that made the request.
         */
        private final Activity activity;

        ToastOnError(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void error(String msg) {
            ToastUtils.showL(activity, msg);
        }
    }
}
