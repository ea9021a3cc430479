/*
 * Shows the signed-in user's account page: an avatar, a set of InfoView rows (account safety,
 * phone, email, real-name, password, version, help, about) and a grid of navigation entries.
 * onCreate only binds the views, looking up resource ids by name through CPResourceUtil. Every
 * onResume calls setupViews, which writes fixed titles and default edit labels and then asks
 * ApiClient.loadBall for a BallInfo. When that callback fires, the user fields fill the rows,
 * NavAdapter receives ball.nav for the grid, and refreshUserInfo switches labels and click
 * handlers to match the bind and verify flags. userName is shared between the load callback and
 * the safety row's click handler.
 */
package com.tellerel.sdk2.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.BallInfo;
import com.tellerel.sdk2.listener.BallListener;
import com.tellerel.sdk2.ui.usercenter.about.KyzhAboutActivity;
import com.tellerel.sdk2.ui.usercenter.about.KyzhServiceActivity;
import com.tellerel.sdk2.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.sdk2.ui.usercenter.email.KyzhBindEmailActivity;
import com.tellerel.sdk2.ui.usercenter.email.KyzhUnbindemailActivity;
import com.tellerel.sdk2.ui.usercenter.gift.KyzhGiftActivity;
import com.tellerel.sdk2.ui.usercenter.news.KyzhNewsActivity;
import com.tellerel.sdk2.ui.usercenter.password.KyzhChangePasswordActivity;
import com.tellerel.sdk2.ui.usercenter.phone.KyzhBindphoneActivity;
import com.tellerel.sdk2.ui.usercenter.phone.KyzhUnbindphoneActivity;
import com.tellerel.sdk2.ui.usercenter.safe.LogoffActivity;
import com.tellerel.sdk2.ui.usercenter.verify.KyzhVerifyActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.InfoView;

import com.tellerel.sdk2.config.AppConfig;

import com.tellerel.sdk2.api.ApiClient;

import java.util.ArrayList;

/**
 * 用户中心
 */
public class KyzhUserCenterActivity extends KyzhBaseActivity {
    public InfoView emailView;
    public ImageView avatarView;
    public InfoView safeView;
    public InfoView phoneView;
    public InfoView realNameView;
    public InfoView versionView;
    public InfoView passwordView;
    public InfoView aboutView;
    public InfoView serviceView;
    public GridView ballGrid;
    /**
     * Stays null until the loadBall callback assigns it; the safety row reads it only when
     * clicked, not when the listener is attached.
     */
    public String userName;

    /**
     * Starts this screen with a plain explicit Intent and no extras; everything it shows is loaded
     * in onResume rather than passed in.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, KyzhUserCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and every view id are resolved by name at run time rather than through R
        // constants, so these strings must match the resource names exactly.
        int layoutId = CPResourceUtil.getLayoutId("kyzh_activity_user_center");
        setContentView(layoutId);
        emailView = findViewById(CPResourceUtil.getId("infoEmail"));
        avatarView = findViewById(CPResourceUtil.getId("ivHead"));
        versionView = findViewById(CPResourceUtil.getId("ivVersion"));
        safeView = findViewById(CPResourceUtil.getId("ifv1"));
        phoneView = findViewById(CPResourceUtil.getId("infoPhone"));
        realNameView = findViewById(CPResourceUtil.getId("infoVerify"));
        passwordView = findViewById(CPResourceUtil.getId("infoPassword"));
        aboutView = findViewById(CPResourceUtil.getId("infoAbout"));
        serviceView = findViewById(CPResourceUtil.getId("infoService"));
        ballGrid = findViewById(CPResourceUtil.getId("gvBall"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running setupViews on every resume, not only on creation, reloads the ball data when the
        // user returns from a bind, unbind or verify screen, so the rows show the new state.
        setupViews();
    }

    public final void setupViews() {
        // The version text is a fixed literal and is not read from package info.
        versionView.setInfo("V2.1.5");
        safeView.setTitle(getResources().getString(CPResourceUtil.getStringId("amount_safe")));
        safeView.setEdit(">");
        safeView.setItemViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoffActivity.start(KyzhUserCenterActivity.this, userName);
            }
        });
        // These edit labels are defaults; refreshUserInfo later replaces the real-name, email and
        // phone ones with values based on the loaded flags.
        passwordView.setTitle(getResources().getString(CPResourceUtil.getStringId("password")));
        passwordView.setEdit(getResources().getString(CPResourceUtil.getStringId("change")));
        realNameView.setTitle(getResources().getString(CPResourceUtil.getStringId("real_name")));
        realNameView.setEdit(getResources().getString(CPResourceUtil.getStringId("have_real_name")));
        emailView.setTitle(getResources().getString(CPResourceUtil.getStringId("email1")));
        emailView.setEdit(getResources().getString(CPResourceUtil.getStringId("change")));
        phoneView.setTitle(getResources().getString(CPResourceUtil.getStringId("phone_num")));
        phoneView.setEdit(getResources().getString(CPResourceUtil.getStringId("unbind")));
        versionView.setTitle(getResources().getString(CPResourceUtil.getStringId("version")));
        serviceView.setTitle(getResources().getString(CPResourceUtil.getStringId("help")));
        serviceView.setEdit(">");
        aboutView.setTitle(getResources().getString(CPResourceUtil.getStringId("about")));
        aboutView.setEdit(">");
        // Only the one-argument ball callback updates this screen; the overload with showPreLogin
        // does nothing here.
        ApiClient.loadBall(this, new BallListener() {
            @Override
            public void ball(BallInfo ball) {
                // Storing the name here is what gives the safety row's click a value to pass to
                // LogoffActivity.
                userName = ball.user.user_name;
                emailView.setInfo(ball.user.email);
                safeView.setInfo(ball.user.user_name);
                phoneView.setInfo(ball.user.mobile);
                ImageUtils.loadImage(KyzhUserCenterActivity.this, ball.user.head, avatarView);
                // A new adapter is built on each load. Calling setNavs after setAdapter triggers
                // notifyDataSetChanged, which draws the items.
                NavAdapter adapter = new NavAdapter(KyzhUserCenterActivity.this);
                int orientation = KyzhUserCenterActivity.this.getResources().getConfiguration().orientation;
                // The column count depends on the orientation at load time: 3 in portrait, 1
                // otherwise. It is set before the adapter is attached.
                ballGrid.setNumColumns(Configuration.ORIENTATION_PORTRAIT == orientation ? 3 : 1);
                ballGrid.setAdapter(adapter);
                adapter.setNavs(ball.nav);
                refreshUserInfo(ball.user);
            }

            @Override
            public void ball(BallInfo ball, Boolean showPreLogin) {
            }
        });
        // Clicks are routed by grid position, not by the Nav item at that position. Position 0
        // opens gifts, 1 opens coupons, and every later position (2, 3, ...) opens news, so the
        // order of ball.nav must follow this mapping.
        ballGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        KyzhGiftActivity.launch(KyzhUserCenterActivity.this);
                        break;
                    case 1:
                        KyzhCouponActivity.start(KyzhUserCenterActivity.this);
                        break;
                    default:
                        KyzhNewsActivity.launch(KyzhUserCenterActivity.this);
                        break;
                }
            }
        });

    }


    /**
     * Each flag counts as set only when it equals the string "1". Any other value, including null,
     * which TextUtils.equals accepts without throwing, is treated as not verified or not bound.
     * The click listeners capture this user, so each click acts on the data from the latest load.
     */
    public final void refreshUserInfo(final BallInfo.User user) {
        // Writes the real-name state to the static AppConfig.verified, so it stays available after
        // this screen closes.
        AppConfig.verified = TextUtils.equals(user.idcard_verify, "1");
        realNameView.setEdit(TextUtils.equals(user.idcard_verify, "1") ? getResources().getString(CPResourceUtil.getStringId("have_real_name")) : getResources().getString(CPResourceUtil.getStringId("go_realname")));
        emailView.setEdit(TextUtils.equals(user.email_verify, "1") ? getResources().getString(CPResourceUtil.getStringId("already_bind")) : getResources().getString(CPResourceUtil.getStringId("bind")));
        phoneView.setEdit(TextUtils.equals(user.mobile_verify, "1") ? getResources().getString(CPResourceUtil.getStringId("unbind")) : getResources().getString(CPResourceUtil.getStringId("bind")));
        // With mobile_verify "1", the edit action opens the unbind screen with the current number;
        // otherwise it opens the bind screen. This matches the unbind or bind label chosen just
        // above.
        phoneView.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(user.mobile_verify, "1")) {
                    KyzhUnbindphoneActivity.start(KyzhUserCenterActivity.this, user.mobile);
                } else {
                    KyzhBindphoneActivity.start(KyzhUserCenterActivity.this);
                }

            }
        });
        // The email row follows the same pattern as the phone row, keyed on email_verify and
        // passing user.email to the unbind screen.
        emailView.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(user.email_verify, "1")) {
                    KyzhUnbindemailActivity.start(KyzhUserCenterActivity.this, user.email);
                } else {
                    KyzhBindEmailActivity.start(KyzhUserCenterActivity.this);
                }
            }
        });
        // A user who is already verified only gets a toast; the verify screen opens only when
        // idcard_verify is not "1".
        realNameView.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(user.idcard_verify, "1")) {
                    ToastUtils.showL(KyzhUserCenterActivity.this, getResources().getString(CPResourceUtil.getStringId("have_real_name")));
                } else {
                    KyzhVerifyActivity.start(KyzhUserCenterActivity.this);
                }
            }
        });
        serviceView.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhServiceActivity.start(KyzhUserCenterActivity.this);
            }
        });
        aboutView.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhAboutActivity.start(KyzhUserCenterActivity.this);
            }
        });
        // Changing the password requires a phone number. A null or empty mobile shows the
        // first_bind_phone toast instead of opening the password screen. The check is on mobile
        // itself, not on mobile_verify.
        passwordView.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(user.mobile)) {
                    ToastUtils.showL(KyzhUserCenterActivity.this, getResources().getString(CPResourceUtil.getStringId("first_bind_phone")));
                } else {
                    KyzhChangePasswordActivity.launchWithPhone(KyzhUserCenterActivity.this, user.mobile);
                }
            }
        });

    }


    /**
     * Backs the grid with the ball.nav list. As an inner class, it can read the activity's
     * resources to check orientation in getView. Until setNavs runs, getCount returns 0, so the
     * grid does not ask for items from the null list.
     */
    public class NavAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;

        /**
         * Replaces the list reference rather than copying it, then tells the grid to redraw.
         */
        public void setNavs(ArrayList<BallInfo.Nav> navs) {
            this.navs = navs;
            notifyDataSetChanged();
        }

        public ArrayList<BallInfo.Nav> navs;

        @Override
        public int getCount() {
            return navs == null ? 0 : navs.size();
        }

        public NavAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position) {
            // Indexes the list directly, so navs must be set and position must be within its size.
            return navs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids change whenever the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder recycling: a newly inflated cell stores its holder in the view tag, and
            // a recycled cell reads it back, so findViewById runs once per cell view rather than
            // once per bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_activity_usercenter_item"), null, false);
                holder.icon = convertView.findViewById(CPResourceUtil.getId("iv1"));
                holder.title = convertView.findViewById(CPResourceUtil.getId("title"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BallInfo.Nav nav = navs.get(position);
            // The cast to Activity holds because setupViews constructs the adapter with the
            // activity itself.
            ImageUtils.loadImage((Activity) context, nav.icon, holder.icon);
            holder.title.setText(nav.title);
            // The title colour follows the current orientation: the textColor_33 colour resource
            // in portrait and white otherwise, in step with the 3-versus-1 column choice made when
            // loading.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.title.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor_33")));
            } else {
                holder.title.setTextColor(Color.WHITE);
            }
            return convertView;
        }

        /**
         * Caches the icon and title views of one grid cell, so rebinding a recycled cell skips the
         * view lookups.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView title;
        }


    }


}
