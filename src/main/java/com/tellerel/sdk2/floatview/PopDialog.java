/*
 * Shows a pop-up panel beside the floating ball with user, coin and navigation data. showPop
 * builds a new PopupWindow, fills it through showViewData, and places it once the anchor view has
 * been laid out, picking a gravity from the ball's side and its height on screen. The panel's
 * fields and buttons are filled only when the user request succeeds; a failure shows a toast. Any
 * dismissal resets FloatUtils.showOtherView, so the next click on the ball opens the panel again.
 */
package com.tellerel.sdk2.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.adapter.NavAdapter;
import com.tellerel.sdk2.adapter.NavAdapter2;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.AppUtils;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.ViewUtils;
import com.tellerel.sdk2.weight.CircleImageView;

import java.util.HashMap;

public class PopDialog {
    /**
     * Only the latest panel is kept; showPop replaces this reference each time.
     */
    private static PopupWindow window;

    public static void showPop(final Activity context, final View view, final boolean isLeftOrRight) {
        window = new PopupWindow(context);
        // Inflated with the application context, while the adapters and the request callbacks use
        // the activity.
        View inflate = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("kyzh_pop_float"), null);
        showViewData(context, inflate);
        window.setContentView(inflate);
        // Turning clipping off lets the panel extend past the screen edges.
        window.setClippingEnabled(false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent background together with outside touch lets a tap outside the panel close
        // it.
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FloatUtils.showOtherView = false;
            }
        });
        window.setTouchable(true);
        // Posted so that the location is read after the view has been laid out.
        view.post(new Runnable() {
            @Override
            public void run() {

                int[] locations = new int[2];
                view.getLocationOnScreen(locations);
                int y = locations[1];
                int gravity = Gravity.BOTTOM | Gravity.START;
                if (isLeftOrRight) {
                    // Thresholds are in dp. A ball nearer the top than 140 anchors the panel at
                    // the top. Below 200 in landscape, or below 727 in portrait, it anchors at the
                    // bottom; otherwise the panel is centred vertically. For example, a portrait
                    // ball 300 dp down gives START|CENTER_VERTICAL.
                    if (y < ViewUtils.dpToPx(context, 140.0F)) {
                        gravity = Gravity.START | Gravity.TOP;
                    } else if (AppUtils.isLand(context)) {
                        if (y > ViewUtils.dpToPx(context, 200.0F)) {
                            gravity = Gravity.START | Gravity.BOTTOM;
                        } else {
                            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        }
                    } else {
                        if (y > ViewUtils.dpToPx(context, 727.0F)) {
                            gravity = Gravity.START | Gravity.BOTTOM;
                        } else {
                            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        }
                    }
                } else {
                    // Mirrors the left-side thresholds, using END gravity.
                    if (y < ViewUtils.dpToPx(context, 140.0F)) {
                        gravity = Gravity.END | Gravity.TOP;
                    } else if (AppUtils.isLand(context)) {
                        if (y > ViewUtils.dpToPx(context, 200.0F)) {
                            gravity = Gravity.END | Gravity.BOTTOM;
                        } else {
                            gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        }
                    } else {
                        if (y > ViewUtils.dpToPx(context, 727.0F)) {
                            gravity = Gravity.END | Gravity.BOTTOM;
                        } else {
                            gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        }
                    }
                }

                // Offsets are 0, so the panel sits against the screen edge on the chosen side.
                window.showAtLocation(view, gravity, 0, 0);
            }
        });


    }

    private static void showViewData(final Activity context, View inflate) {
        // The adapters start empty and receive data only on success, so the grids stay empty until
        // then.
        NavAdapter navAdapter = new NavAdapter(context, 0);
        NavAdapter2 navAdapter2 = new NavAdapter2(context, 0);
        TextView tvSwitch = inflate.findViewById(CPResourceUtil.getId("tvSwitch"));
        CircleImageView head = inflate.findViewById(CPResourceUtil.getId("head"));
        TextView tvName = inflate.findViewById(CPResourceUtil.getId("tvName"));

        TextView tvCoin = inflate.findViewById(CPResourceUtil.getId("tvCoin"));
        TextView tvCoinName = inflate.findViewById(CPResourceUtil.getId("tvCoinName"));
        TextView tvCoinEnter = inflate.findViewById(CPResourceUtil.getId("tvCoinEnter"));

        TextView tvBind = inflate.findViewById(CPResourceUtil.getId("tvBind"));
        TextView tvBindName = inflate.findViewById(CPResourceUtil.getId("tvBindName"));
        TextView tvBindEnter = inflate.findViewById(CPResourceUtil.getId("tvBindEnter"));

        GridView grid1 = inflate.findViewById(CPResourceUtil.getId("grid1"));
        GridView grid2 = inflate.findViewById(CPResourceUtil.getId("grid2"));

        LinearLayout linCoin = inflate.findViewById(CPResourceUtil.getId("linCoin"));

        // The coin row is shown or hidden from the saved config before the request returns.
        ViewUtils.setVisibility(KyzhSpDatas.KYZHCONFIG.getIs_coin(), linCoin);
        grid2.setAdapter(navAdapter2);
        grid1.setAdapter(navAdapter);

        UserRequest.floatInfo(KyzhSpDatas.KYZHTOKEN, new RequestListener<UserBallBean>() {
            @Override
            public void onSuccess(final UserBallBean data) {

                ImageUtils.loadImage(context, data.getUser().getHead(), head);
                tvName.setText(data.getUser().getPet_name());
                tvCoinName.setText(data.getUser().getCoin_name());
                ViewUtils.setVisibility(data.getUser().getCoin_pay(), tvCoinEnter);
                tvBind.setText(data.getUser().getBind());
                tvBindName.setText(data.getUser().getBind_name());
                ViewUtils.setVisibility(data.getUser().getBind_pay(), tvBindEnter);
                tvCoin.setText(data.getUser().getCoin() );
                // Each grid is hidden when its list is null or empty.
                if (data.getNav_1() != null && !data.getNav_1().isEmpty()) {
                    ViewUtils.setVisibility(true, grid1);
                    navAdapter.setData(data.getNav_1());
                } else {
                    ViewUtils.setVisibility(false, grid1);
                }
                if (data.getNav_3() != null && !data.getNav_3().isEmpty()) {
                    ViewUtils.setVisibility(true, grid2);
                    navAdapter2.setData(data.getNav_3());
                } else {
                    ViewUtils.setVisibility(false, grid2);
                }

                // Listeners are attached only after success, so these buttons do nothing until the
                // data arrives.
                tvSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dissmiss();
                        KyzhWealActivity.start(context, data);
                    }
                });
                tvBindEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a navigation page with the bind URL taken from the response.
                        Nav nav = new Nav.NavBuilder("记录", "SDK2006").setBack(false).setUrl(data.getUser().getBind_url()).build();
                        KyzhWealActivity.startNav(context, nav);
                    }
                });
                tvCoinEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the user's coin amount and account name as a JSON string in the
                        // navigation content.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("coin", data.getUser().getCoin());
                        map.put("account", data.getUser().getUser_name());
                        String json = new Gson().toJson(map);
                        Nav nav = new Nav.NavBuilder("充值平台币", "SDK2004").setBack(false).setContent(json).build();
                        KyzhWealActivity.startNav(context, nav);
                    }
                });

            }

            @Override
            public void error(String msg) {
                ToastUtils.showL(context, msg);
            }
        });


    }

    public static void dissmiss() {
        if (window != null && window.isShowing()) {
            // The reference is cleared only when the window is showing, so a hidden window stays
            // referenced until the next showPop replaces it.
            window.dismiss();
            window = null;
        }
    }
}
