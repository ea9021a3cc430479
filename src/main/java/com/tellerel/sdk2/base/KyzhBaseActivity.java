package com.tellerel.sdk2.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tellerel.sdk2.init.KyzhSdk;

/**
 * Base of the SDK's own screens. Each one is tracked in KyzhSdk.activitys (skipped by the float
 * window logic); KyzhSdk removes it again when it is destroyed.
 */
public class KyzhBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KyzhSdk.activitys.add(this);
    }
}
