/*
 * Sends the app's two server requests over one shared OkHttp client: login posts the profile as a
 * form, and is_ad is a plain GET. Both use enqueue, so they return at once and the callback runs
 * later on an OkHttp background thread. The base address is read on every call, so a test can
 * point it at its own server.
 */
package com.bradavio.rebate.api;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiClient {

    private static final OkHttpClient client = new OkHttpClient();

    /** The server's base address: the system property rebate.api, by default this machine. */
    private static String base() {
        return System.getProperty("rebate.api", "http://localhost:8080/");
    }

    public static void login(Callback callback, String code, String userId, String type, String isAd,
                             String name, String sex, String cover, String openId) {
        FormBody body = new FormBody.Builder()
                .add("code", code)
                .add("account_id", userId)
                .add("type", type)
                .add("is_ad", isAd)
                .add("name", name)
                .add("sex", sex)
                .add("cover", cover)
                .add("open_id", openId)
                .build();
        // The path is appended straight to base(), so the property must end with a slash, as the
        // default does.
        client.newCall(new Request.Builder().url(base() + "login").post(body).build()).enqueue(callback);
    }

    public static void isAd(Callback callback) {
        client.newCall(new Request.Builder().url(base() + "is_ad").build()).enqueue(callback);
    }
}
