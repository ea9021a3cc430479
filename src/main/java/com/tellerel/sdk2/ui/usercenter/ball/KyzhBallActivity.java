/*
 * Shows the floating-ball menu, whose background layout closes the screen on tap. initViews finds
 * the views, then asks ApiClient.loadBall for a BallInfo. The single-argument callback hides the
 * progress bar, shows the user's head image and name, and binds ballInfo.nav to a grid through
 * BallNavAdapter. A grid tap switches on the tapped entry's type to open one of seven screens or,
 * for any other type, clear the session and either call KyzhLib.logoutListener or finish the
 * tracked activities and exit the process.
 */
package com.tellerel.sdk2.ui.usercenter.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.BallInfo;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.BallListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.ui.usercenter.KyzhUserCenterActivity;
import com.tellerel.sdk2.ui.usercenter.about.KyzhServiceActivity;
import com.tellerel.sdk2.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.sdk2.ui.usercenter.gift.KyzhGiftActivity;
import com.tellerel.sdk2.ui.usercenter.news.KyzhNewsActivity;
import com.tellerel.sdk2.ui.usercenter.pay.KyzhPayHistoryActivity;
import com.tellerel.sdk2.ui.usercenter.verify.KyzhVerifyActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.ToastUtils;

import com.tellerel.sdk2.config.AppConfig;
import com.tellerel.sdk2.session.SessionStore;
import com.tellerel.sdk2.api.ApiClient;

import java.util.ArrayList;

/**
 * Floating-ball menu. It shows the user's head image and name, plus a grid of nav entries from
 * ApiClient.loadBall. Each entry's type picks what a tap does.
 */
public class KyzhBallActivity extends KyzhBaseActivity {
    /**
     * Assigned in initViews and kept public so the static getters at the end can return them.
     */
    public RelativeLayout closeLayout;
    public ProgressBar progressBar;
    public ImageView headView;
    public TextView userNameView;
    public GridView ballGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_ball"));
        initViews();

    }

    /**
     * Must run after setContentView, because every findViewById here searches the inflated layout;
     * called earlier, the fields stay null and setOnClickListener throws.
     */
    public final void initViews() {
        closeLayout = findViewById(CPResourceUtil.getId("rev_closs"));
        progressBar = findViewById(CPResourceUtil.getId("pbLoading"));
        headView = findViewById(CPResourceUtil.getId("ivHead"));
        userNameView = findViewById(CPResourceUtil.getId("tvUserName"));
        ballGrid = findViewById(CPResourceUtil.getId("gvBall"));
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // parseColor reads an eight-digit string as ARGB, so its first two hex digits set the
        // layer's alpha.
        closeLayout.setBackgroundColor(Color.parseColor("#5c262626"));
        ApiClient.loadBall(KyzhBallActivity.this, new BallListener() {
            @Override
            public void ball(final BallInfo ballInfo) {
                // The spinner is hidden only here, so it stays visible until data comes through
                // this callback.
                progressBar.setVisibility(View.GONE);
                ImageUtils.loadImage(KyzhBallActivity.this,ballInfo.user.head,headView);
                userNameView.setText(ballInfo.user.pet_name);
                // A new adapter is set on the grid before it has a list; getCount returns 0 until
                // setNavList, whose notifyDataSetChanged then draws the entries.
                BallNavAdapter adapter = new BallNavAdapter(KyzhBallActivity.this);
                ballGrid.setAdapter(adapter);
                adapter.setNavList(ballInfo.nav);
                // The listener closes over the same ballInfo the adapter shows, so position
                // indexes both lists alike.
                ballGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // type values 0 to 6 each open one screen; any other value, negatives
                        // included, falls to default and logs the user out.
                        switch (ballInfo.nav.get(position).type){
                            case 0://用户中心
                                KyzhUserCenterActivity.launch(KyzhBallActivity.this);
                                break;
                            case 1://实名认证
                                // Verification opens only while AppConfig.verified is false;
                                // otherwise a toast is shown and nothing opens.
                                if(!AppConfig.verified){
                                    KyzhVerifyActivity.start(KyzhBallActivity.this);
                                }else {
                                    ToastUtils.showL(KyzhBallActivity.this,"您已实名,无需重复认证");
                                }
                                break;
                            case 2://支付明细
                                KyzhPayHistoryActivity.start(KyzhBallActivity.this);
                                break;
                            case 3://礼包中心
                                KyzhGiftActivity.launch(KyzhBallActivity.this);
                                break;
                            case 4://劵
                                KyzhCouponActivity.start(KyzhBallActivity.this);
                                break;
                            case 5://我的消息
                                KyzhNewsActivity.launch(KyzhBallActivity.this);
                                break;
                            case 6://客服
                                KyzhServiceActivity.start(KyzhBallActivity.this);

                                break;
                            default:
                                // The uid, token and userName are emptied and SessionStore is
                                // cleared before any listener runs, so logoutListener.success
                                // already sees a signed-out state.
                                AppConfig.uid = "";
                                AppConfig.token = "";
                                AppConfig.userName = "";
                                SessionStore.clear();
                                LogoutListener logoutListener = KyzhLib.logoutListener;
                                // With a listener registered, only this activity finishes and the
                                // process keeps running; without one, every activity in
                                // KyzhSdk.finishActivitys is finished and System.exit(0) ends the
                                // process.
                                if (logoutListener != null) {
                                    logoutListener.success();
                                    finish();
                                } else {
                                    for (Activity activity : KyzhSdk.finishActivitys) {
                                        activity.finish();
                                    }
                                    System.exit(0);
                                }
                                break;
                        }
                    }
                });
            }
            // The overload that carries showPreLogin is left empty on this screen.
            @Override
            public void ball(BallInfo ballInfo, Boolean showPreLogin) {

            }
        });
    }

    /**
     * Keeps the list reference it is given rather than a copy, so changes made later to that list
     * appear after the next notifyDataSetChanged.
     */
    public class BallNavAdapter extends BaseAdapter {
        public ArrayList<BallInfo.Nav> navList;
        public LayoutInflater inflater;
        public Context context;

        public void setNavList(ArrayList<BallInfo.Nav> navList) {
            this.navList = navList;
            notifyDataSetChanged();
        }
        public BallNavAdapter(Context context){
            inflater = LayoutInflater.from(context);
            this.context = context;
        }
        @Override
        public int getCount() {
            // A null list, as before setNavList or after setNavList(null), counts as empty, so the
            // grid shows nothing.
            if(navList == null){
                return 0;
            }
            return navList.size();
        }

        @Override
        public Object getItem(int position) {
            // The grid only asks for positions below getCount, so getItem and getView are reached
            // only with a non-null list and a valid index.
            return navList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids run from 0 to size minus 1 and follow the
            // list order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // A row is inflated and its two views looked up only when the grid offers no recycled
            // view; otherwise the holder stored in the tag is reused. Inflating with a null parent
            // drops the item root's layout_ attributes.
            if(convertView == null){
                convertView = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_activity_ball_item"),null,false);
                holder = new ItemViewHolder();
                holder.iconView = convertView.findViewById(CPResourceUtil.getId("iv1"));
                holder.titleView = convertView.findViewById(CPResourceUtil.getId("tv1"));
                convertView.setTag(holder);
            }else{
                holder = (ItemViewHolder) convertView.getTag();
            }
            BallInfo.Nav nav = navList.get(position);
            // The cast requires context to be an Activity; the only construction here passes
            // KyzhBallActivity.this.
            ImageUtils.loadImage((Activity) context,nav.icon,holder.iconView);
            holder.titleView.setText(nav.title);
            return convertView;
        }

        public class ItemViewHolder {
            public ImageView iconView;
            public TextView titleView;
        }
    }

    /**
     * These static accessors return the given activity's view fields, which are null until its
     * initViews has run.
     */
    public static ProgressBar getProgressBar(KyzhBallActivity context) {
        return context.progressBar;
    }

    public static ImageView getHeadView(KyzhBallActivity context) {
        return context.headView;
    }

    public static TextView getUserNameView(KyzhBallActivity context) {
        return context.userNameView;
    }

    public static GridView getBallGrid(KyzhBallActivity context) {
        return context.ballGrid;
    }
}
