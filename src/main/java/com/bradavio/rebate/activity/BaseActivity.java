/*
 * Initialises the shared-preference singleton with the application context each time a derived
 * screen is created, so stored settings can be read and written afterwards.
 */
package com.bradavio.rebate.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bradavio.rebate.manager.SharePreferenceManager;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharePreferenceManager.INSTANCE.init(getApplicationContext());
    }
}
