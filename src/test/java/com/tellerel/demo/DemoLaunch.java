package com.tellerel.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the demo app the way its users start it: the stand-in backend comes up on 127.0.0.1, the
 * host creates MyApp and launches MainActivity, and what the screens then show is printed. Run it
 * with the README's start command; it is not part of the test suite.
 */
public class DemoLaunch extends SdkTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in backend: " + backend.baseUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("init", () -> !text(main, R.id.tv_status).contains("正在"));
        print(main);

        waitUntil("automatic login", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(type, next).setup().get();
        idleFor(1000);
        print(login);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        // A login screen shows its fragments on top of its own form: print what is on top.
        View fragments = activity.findViewById(activity.getResources().getIdentifier("frame_content", "id", activity.getPackageName()));
        View shown = fragments instanceof ViewGroup && ((ViewGroup) fragments).getChildCount() > 0
                ? fragments : activity.getWindow().getDecorView();
        for (String text : visibleTexts(shown)) {
            System.out.println(text);
        }
    }
}
