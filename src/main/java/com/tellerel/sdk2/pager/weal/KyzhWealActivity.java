/*
 * Hosts a navigation screen whose content is chosen by Nav objects sent as JSON strings over the
 * SDK EventBus. Each launch helper puts either a UserBallBean or a Nav into the intent. onCreate
 * reads both extras, subscribes the activity and posts one Nav as JSON. onMessage parses each
 * posted string back into a Nav and passes it to NavUtils.jumpTo, and this continues until
 * onDestroy unsubscribes.
 */
package com.tellerel.sdk2.pager.weal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.utils.AppUtils;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;
import com.tellerel.sdk2.utils.eventbus.KyzhSubscribe;

public class KyzhWealActivity extends KyzhBaseActivity {

    private FrameLayout frame_content;
    private Nav jumpNav;

    public static void start(Context context, UserBallBean bean) {
        Intent intent = new Intent(context, KyzhWealActivity.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    public static void startNav(Context context, Nav nav) {
        Intent intent = new Intent(context, KyzhWealActivity.class);
        intent.putExtra("nav", nav);
        context.startActivity(intent);
    }

    @KyzhSubscribe
    public void onMessage(String message) {
        // A string that does not parse as a Nav, or any exception from jumpTo, is silently
        // dropped.
        try {
            NavUtils.jumpTo(KyzhWealActivity.this, new Gson().fromJson(message, Nav.class));
        } catch (Exception ignored) {
        }
    }

    private UserBallBean userBallBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (AppUtils.isLand(this)) {
            setContentView(CPResourceUtil.getLayoutId("kyzh_activity_weal_land"));
            initView();
        } else {
            setContentView(CPResourceUtil.getLayoutId("kyzh_activity_weal"));
            initView();
            // Only the portrait layout replaces the container's params, making it fill its parent
            // and anchoring it to the bottom.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.BOTTOM;
            frame_content.setLayoutParams(layoutParams);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        userBallBean = (UserBallBean) getIntent().getSerializableExtra("bean");
        jumpNav = (Nav) getIntent().getSerializableExtra("nav");
        // Registration happens before the post below, so this activity is already subscribed when
        // its first Nav is sent.
        EventBus.getInstance().register(this);
        // With no Nav extra, a default Nav with code SDK2000 is built, carrying the UserBallBean
        // (possibly null) with back set to false.
        if (jumpNav == null) {
            EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("悬浮球", "SDK2000").setO(userBallBean).setBack(false).build()));
        } else {
            EventBus.getInstance().post(new Gson().toJson(jumpNav));
        }
    }

    private void initView() {
        frame_content = (FrameLayout) findViewById(CPResourceUtil.getId("frame_content"));
        view = findViewById(CPResourceUtil.getId("view"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Enables or disables the view whose click closes the activity.
     */
    public void rightViewEnable(Boolean enable){
        view.setEnabled(enable);
    }
    private View view;
}
