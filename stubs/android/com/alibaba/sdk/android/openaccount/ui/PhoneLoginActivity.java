/*
 * Stand-in for the sign-in SDK's phone login screen (no SMS is sent): a number field and a confirm
 * button. A number signs in with that number as the account id and a fresh authorization code;
 * an empty one shows a hint; back fails the sign-in.
 */
package com.alibaba.sdk.android.openaccount.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import java.util.UUID;

public class PhoneLoginActivity extends Activity {
    static LoginCallback callback;
    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        phone = new EditText(this);
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            if (number.isEmpty()) {
                phone.setError("请输入手机号");
                return;
            }
            callback.onSuccess(new OpenAccountSession(number, UUID.randomUUID().toString()));
            finish();
        });
        layout.addView(phone);
        layout.addView(confirm);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        callback.onFailure(-1, "cancelled");
        finish();
    }
}
