/*
 * Checks the floating ball: when it is attached, over which activity it sits, what its popup shows
 * and which user-centre screen each popup entry opens. The ball follows activity pause and resume.
 * So every change of foreground activity is modelled by pausing the old activity before resuming
 * or setting up the new one. ballShown and ballOver read the shared FloatUtils manager and the
 * FloatView singleton, and popup reads the latest PopupWindow from the application shadow. One
 * test edits the backend's seeded navigation through reflection and puts the original arrays back
 * in a finally block.
 */
package com.tellerel.sdk2.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tellerel.demo.MainActivity;
import com.tellerel.demo.OldMainActivity;
import com.tellerel.demo.R;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.pager.login.fragment.verify.VerifyFragment;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.pager.weal.fragment.ball.BallFragment;
import com.tellerel.sdk2.pager.weal.fragment.notice.NoticeFragment;
import com.tellerel.sdk2.pager.weal.fragment.pay.BuyCoinFragment;
import com.tellerel.sdk2.pager.weal.fragment.pay.PayRecordFragment;
import com.tellerel.sdk2.pager.weal.fragment.small.AddNumFragment;
import com.tellerel.sdk2.pager.weal.fragment.small.ChangeNumFragment;
import com.tellerel.sdk2.utils.sensor.SensorHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FloatBallTest extends SdkTestBase {

    @Test
    public void ballShowsWhileLoggedInFollowsTheForegroundActivityAndHides() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Init is asynchronous. The status line reports when it succeeds.
        waitUntil("init", () -> text(activity, R.id.tv_status).contains("SDK初始化成功"));
        idleFor(1100); // the demo's automatic login opens the login screen
        // The pause and resume make the ball re-check its state. While logged out it stays hidden.
        main.pause().resume();
        assertFalse("no ball before login", ballShown());

        // The nanoTime suffix keeps the account name from repeating names used in earlier runs on
        // the same backend.
        loginNewAccount("ball" + System.nanoTime() % 100000, "pw1234");
        waitUntil("login reported", () -> text(activity, R.id.tv_status).contains("登录成功"));
        main.pause().resume(); // the login screen closes, the game is in front again
        assertTrue(ballShown());
        // The ball's window token is the game activity's, so the ball is drawn over that activity.
        assertTrue(ballOver(activity));

        // An SDK screen in front does not get the ball; back in the game it returns.
        ActivityController<KyzhWealActivity> weal = Robolectric.buildActivity(KyzhWealActivity.class,
                new Intent(activity, KyzhWealActivity.class));
        // The game is paused before the user-centre screen is set up, in the order Android uses
        // when a new activity comes to the front.
        main.pause();
        weal.setup();
        assertFalse(ballShown());
        // Only after this does the test destroy the screen.
        waitForRequests(); // the user centre has loaded
        // The user-centre screen is destroyed before the game resumes, and the ball returns to the
        // game.
        weal.pause().stop().destroy();
        main.resume();
        assertTrue(ballShown());

        // Another game activity in front takes the ball.
        activity.findViewById(R.id.btn_goto_old_demo).performClick();
        // The button only records an intent, so the old demo activity is built from that intent
        // below.
        Intent old = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldMainActivity.class.getName(), old.getComponent().getClassName());
        main.pause();
        // With the game paused and nothing resumed, the ball is detached.
        assertFalse(ballShown());
        ActivityController<OldMainActivity> oldDemo = Robolectric.buildActivity(OldMainActivity.class, old).setup();
        assertTrue(ballShown());
        // The ball now sits over the old demo activity.
        assertTrue(ballOver(oldDemo.get()));
        // The ball's token no longer matches the first game activity.
        assertFalse(ballOver(activity));
        oldDemo.pause().stop().destroy();
        main.resume();
        assertTrue(ballShown());

        // The demo's hide and show buttons and KyzhLib's close and open calls each switch the ball
        // at once, with no pause and resume needed.
        activity.findViewById(R.id.btn_hide_float).performClick();
        assertFalse(ballShown());
        activity.findViewById(R.id.btn_show_float).performClick();
        assertTrue(ballShown());
        KyzhLib.closeFloatingView(activity);
        assertFalse(ballShown());
        KyzhLib.openFloatingView(activity);
        assertTrue(ballShown());

        activity.findViewById(R.id.btn_logout).performClick();
        waitUntil("logout", () -> text(activity, R.id.tv_status).contains("登出成功"));
        // Logout removes the ball, and a later resume does not bring it back.
        assertFalse(ballShown());
        main.pause().resume();
        assertFalse("no ball after logout", ballShown());
    }

    @Test
    public void tapOnTheBallOpensThePopupWithTheUserAndEachEntryOpensItsScreen() {
        MainActivity activity = loggedInGame();
        View pop = tapBall();
        // The popup fills in the user asynchronously; an empty name means the request has not
        // answered yet.
        waitUntil("user data in the popup", () -> !textOf(pop, "tvName").isEmpty());
        assertEquals(KyzhSpDatas.userName, textOf(pop, "tvName"));
        // A new account shows this coin label and a zero balance.
        assertEquals("平台币", textOf(pop, "tvCoinName"));
        assertEquals("0", textOf(pop, "tvCoin"));

        // The map's insertion order is the expected order of entries across both grids, checked
        // after the loop.
        Map<String, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        screens.put("公告", NoticeFragment.class);
        screens.put("充值记录", PayRecordFragment.class);
        screens.put("实名认证", VerifyFragment.class);
        screens.put("添加小号", AddNumFragment.class);
        screens.put("切换小号", ChangeNumFragment.class);
        List<String> entries = new ArrayList<>();
        for (String grid : new String[]{"grid1", "grid2"}) {
            GridView view = pop.findViewById(id(grid));
            assertEquals(View.VISIBLE, view.getVisibility());
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                // Each row is built from the adapter, so it can be clicked without a layout pass
                // of the grid.
                View row = view.getAdapter().getView(i, null, view);
                // The row's first visible text is its label, and that label is also its key in the
                // screens map.
                String entry = visibleTexts(row).get(0);
                entries.add(entry);
                row.performClick();
                // Each tap must open the user-centre screen on the mapped fragment. The label
                // serves as the assertion message.
                assertEquals(entry, screens.get(entry), openedScreen(activity));
            }
        }
        // Both grids together hold exactly these five labels, in this order.
        assertEquals(new ArrayList<>(screens.keySet()), entries);

        pop.findViewById(id("tvCoinEnter")).performClick();
        assertEquals(BuyCoinFragment.class, openedScreen(activity));
        pop.findViewById(id("tvSwitch")).performClick();
        // This button closes the popup and opens the user centre on the ball fragment.
        assertFalse("the user-centre button closes the popup", popup().isShowing());
        assertEquals(BallFragment.class, openedScreen(activity));
    }

    @Test
    public void popupSecondGridFollowsNav3AndATapAgainClosesIt() throws Exception {
        loggedInGame();
        // Edits to this object change the navigation the backend serves from then on.
        JsonObject nav = backendNav();
        JsonArray nav2 = nav.getAsJsonArray("nav_2"), nav3 = nav.getAsJsonArray("nav_3");
        try {
            // With nav_2 empty, the second grid shows one row for each nav_3 entry.
            nav.add("nav_2", new JsonArray());
            View pop = tapBall();
            waitUntil("user data", () -> !textOf(pop, "tvName").isEmpty());
            GridView grid2 = pop.findViewById(id("grid2"));
            assertEquals(View.VISIBLE, grid2.getVisibility());
            assertEquals(nav3.size(), grid2.getAdapter().getCount());

            // A second tap on the ball closes the open popup.
            FloatView.getInstance(null).performClick();
            assertFalse(popup().isShowing());

            // With nav_2 restored and nav_3 empty, the second grid is hidden.
            nav.add("nav_2", nav2);
            nav.add("nav_3", new JsonArray());
            View pop2 = tapBall();
            waitUntil("user data", () -> !textOf(pop2, "tvName").isEmpty());
            assertEquals(View.GONE, pop2.findViewById(id("grid2")).getVisibility());
        } finally {
            nav.add("nav_2", nav2);
            nav.add("nav_3", nav3);
        }
    }

    @Test
    public void aPressOnTheDimmedBallKeepsItOnScreenAndLogoutWorksWithTheShakeToggleOff() {
        // The test runs with this static flag set to true; the finally block sets it back to
        // false.
        SensorHelper.canClose = true;
        try {
            MainActivity activity = loggedInGame();
            FloatView ball = FloatView.getInstance(null);
            // A nonzero width shows the ball has been measured, so the touch at (10, 10) falls
            // inside it.
            assertTrue(ball.getMeasuredWidth() > 0);
            idleFor(4100); // dimmed, and tucked away 3 s later unless touched
            // After that idle time the ball is dimmed to 0.7 alpha.
            assertEquals(0.7f, ball.getAlpha(), 0f);
            long now = SystemClock.uptimeMillis();
            // Only a down event is sent, with no up, so the ball stays held.
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
            ball.dispatchTouchEvent(down);
            down.recycle();
            idleFor(3500); // still held
            // A held ball is not slid aside: its translation is still zero after the 3 s delay has
            // passed.
            assertEquals(0f, ball.getTranslationX(), 0f);

            activity.findViewById(R.id.btn_logout).performClick();
            waitUntil("logout", () -> text(activity, R.id.tv_status).contains("登出成功"));
            assertFalse(ballShown());
        } finally {
            SensorHelper.canClose = false;
        }
    }

    @Test
    public void popupWithARefusedSessionShowsTheServersMessage() {
        loggedInGame();
        // An invalid token makes the backend refuse the popup's user request.
        KyzhSpDatas.KYZHTOKEN = "not-a-token";
        View pop = tapBall();
        waitUntil("refusal", () -> "请先登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the refusal the name field stays empty.
        assertEquals("", textOf(pop, "tvName"));
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity loggedInGame() {
        // Starts the game, logs in a new account and confirms the ball is up before returning the
        // activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        waitUntil("init", () -> text(activity, R.id.tv_status).contains("SDK初始化成功"));
        // The same wait as in the first test, so the automatic login screen is open before
        // loginNewAccount runs.
        idleFor(1100);
        loginNewAccount("pop" + System.nanoTime() % 100000, "pw1234");
        // The pause and resume make the ball notice the new login.
        main.pause().resume();
        assertTrue(ballShown());
        return activity;
    }

    /** Taps the ball and returns the popup's content once it is showing. */
    private static View tapBall() {
        FloatView.getInstance(null).performClick();
        // The popup appears asynchronously. The null check covers the time before any popup
        // exists.
        waitUntil("popup", () -> popup() != null && popup().isShowing());
        return popup().getContentView();
    }

    private static PopupWindow popup() {
        // Returns the latest popup created in the application, whether or not it is showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The fragment shown by the user-centre screen the last tap started; that screen is then closed. */
    private static Class<?> openedScreen(Activity from) {
        // Takes the next started intent off the queue, so each call sees only the screen started
        // by the latest tap.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(KyzhWealActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<KyzhWealActivity> weal = Robolectric.buildActivity(KyzhWealActivity.class, next).setup();
        // Runs pending main-looper work, so the fragment is in place before the lookup.
        idleFor(0);
        Fragment shown = weal.get().getSupportFragmentManager().findFragmentById(id("frame_content"));
        // Lets the fragment's requests finish before the screen is destroyed.
        waitForRequests();
        weal.pause().stop().destroy();
        // Null when nothing is shown in frame_content.
        return shown == null ? null : shown.getClass();
    }

    private static JsonObject backendNav() throws Exception {
        // seed is a private field, read through reflection from the inherited backend instance.
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        return ((JsonObject) seed.get(backend)).getAsJsonObject("nav");
    }

    private static int id(String name) {
        // Looks up a view id by its resource name in the application package. getIdentifier
        // returns 0 for an unknown name.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String textOf(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private static boolean ballShown() {
        idleFor(100); // the window is attached on its first traversal
        // All three must hold: a manager exists, it reports its window added, and the singleton
        // view is attached.
        return FloatUtils.mFloatManager != null && FloatUtils.mFloatManager.isAddedWindow()
                && FloatView.getInstance(null).isAttachedToWindow();
    }

    /** Whether the ball's window belongs to the activity (added through its window manager). */
    private static boolean ballOver(Activity activity) {
        Object token = ((WindowManager.LayoutParams) FloatView.getInstance(null).getLayoutParams()).token;
        // Compares tokens by identity. A null token never counts as being over an activity.
        return token != null && token == activity.getWindow().getAttributes().token;
    }
}
