/*
 * Runs the channel SDK's preInit once per process, at Application creation, before any activity
 * starts.
 */
package com.tellerel.demo;

import android.app.Application;

import com.tellerel.sdk2.channel.YeeGameSDK;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YeeGameSDK.getInstance().preInit(this);
    }
}
