/*
 * Contract for one channel as ChannelManager drives it: initialize with a Context, config and
 * InitCallback, then read its login, pay, data and float sub-providers and receive forwarded
 * Activity events while current; destroy is called on switching away or teardown.
 */
package com.tellerel.sdk2.channel.core.interfaces;

import android.content.Context;
import android.content.Intent;

import com.tellerel.sdk2.channel.core.callback.InitCallback;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;

public interface IChannelProvider {
    void initialize(Context context, ChannelConfig config, InitCallback callback);

    String getChannelName();

    String getChannelVersion();

    ILoginProvider getLoginProvider();

    IPayProvider getPayProvider();

    IDataProvider getDataProvider();

    IFloatProvider getFloatProvider();

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void destroy();
}
