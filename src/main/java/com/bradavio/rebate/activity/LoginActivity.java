/*
 * Phone sign-in screen, unchanged from PhoneLoginActivity, that the splash opens for a plain
 * login.
 */
package com.bradavio.rebate.activity;

import com.alibaba.sdk.android.openaccount.ui.PhoneLoginActivity;

public class LoginActivity extends PhoneLoginActivity {
}
