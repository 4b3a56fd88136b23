/* Stand-in for the sign-in SDK's UI service: opens the given login screen and hands it the callback. */
package com.alibaba.sdk.android.openaccount.ui;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

public class OpenAccountUIService {

    public void showNoPasswordLogin(Activity activity, Class<?> screen, LoginCallback callback) {
        PhoneLoginActivity.callback = callback;
        activity.startActivity(new Intent(activity, screen));
    }
}
