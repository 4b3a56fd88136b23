/*
 * Runs app launch. With no "login" extra it shows a full-screen splash with a countdown overlay
 * and a loaded splash ad, shows guide pages on first run, updates stored display counters, and
 * then moves to MainActivity. With a "login" extra it opens a no-password login screen, sends the
 * resulting session to the backend through ApiClient, and routes on the reply. OkHttp callbacks
 * run off the main thread, so they store the parsed result in a field and post a numbered Message
 * to messageHandler, which does the UI work. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.bradavio.rebate.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.QuadSplashAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;
import cn.com.ad4.quad.view.QuadSplashAd;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.bradavio.rebate.R;
import com.bradavio.rebate.adapter.GuidePagerAdapter;
import com.bradavio.rebate.api.ApiClient;
import com.bradavio.rebate.manager.SharePreferenceManager;
import com.bradavio.rebate.model.ActivityMsgInfo;
import com.bradavio.rebate.model.BindingInfo;
import com.bradavio.rebate.model.IsAdInfo;
import com.bradavio.rebate.model.UserInfo;
import com.bradavio.rebate.utils.JsonUtil;
import com.bradavio.rebate.utils.AppState;
import com.bradavio.rebate.utils.PrefUtil;
import com.bradavio.rebate.utils.ScreenUtil;
import com.bradavio.rebate.view.TimeCountDown;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the countdown listener so the countdown view built in showSplashAd can report its
 * finish to this activity.
 */
public class SplashActivity extends BaseActivity implements TimeCountDown.OnCountDownListener {


    private ImageView splashImage;
    private RelativeLayout splashLayout;
    /**
     * Read from the "is_first_start" preference in showSplashAd; false means the guide pages are
     * shown on this launch.
     */
    private boolean          isFirstStart;
    private RelativeLayout adContainer;
    private QuadSplashAd splashAd;
    private QuadSplashAdLoader adLoader;
    private OpenAccountUIService accountUiService;
    private OpenAccountSession accountSession;
    /**
     * Holds the "login" extra; null selects the splash path in onCreate, while "login" or
     * "binding" selects the login flow.
     */
    private String loginType = "";
    private String userId;
    private String authCode;
    private ActivityMsgInfo msgInfo;
    private UserInfo userInfo;
    private Boolean flagA = true;
    private Boolean flagB = true;
    private IsAdInfo adInfo;
    private BindingInfo bindingInfo = new BindingInfo();
    private String userName;
    private String userSex;
    private String userCover;
    private String openId;
    private RelativeLayout guideLayout;
    private ViewPager guidePager;
    private GuidePagerAdapter guideAdapter;
    private ArrayList<ImageView> guideViews;
    /**
     * Guide page drawables in page order; the last entry gets the touch-anywhere-to-leave listener
     * in initGuidePages.
     */
    private static int[] guideImages = {R.mipmap.yda, R.mipmap.ydb, R.mipmap.ydc};
    private int currentPage;

    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler is
     * bound to the main looper and its messages run there; loginCallback posts what 1 for a 200
     * reply and what 2 for a 400 reply.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // loginCallback assigns userInfo before sending message 1; the code is checked
                // again on the parsed object.
                if (userInfo.getCode() == 200) {

                    PrefUtil.saveAccountId(userId);
                    PrefUtil.saveAuthCode(authCode);
                    PrefUtil.saveUserId(userInfo.getUser_id() + "");
                    PrefUtil.saveSex(userInfo.getSex() + "");
                    // Marks first start as done so a later splash launch skips the guide pages.
                    SharePreferenceManager.INSTANCE.saveBoolean("is_first_start", true);

                    // A sex value of 2 routes to SexSelectionActivity; otherwise the in-app login
                    // flag decides between opening MainActivity and only closing.
                    if (userInfo.getSex() == 2) {
                        Intent intent = new Intent(SplashActivity.this, SexSelectionActivity.class);
                        startActivity(intent);
                        finish();

                    } else if (!PrefUtil.isInAppLogin()) {
                        Toast.makeText(SplashActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // For a login started from inside the app, posts an ActivityMsgInfo with
                        // code 201 on EventBus and finishes back to the caller instead of starting
                        // a new screen.
                        msgInfo = new ActivityMsgInfo();
                        msgInfo.setCode(201);
                        EventBus.getDefault().post(msgInfo);
                        finish();
                    }
                }


            }
            // On a 400 reply, relaunches this activity in binding mode and forwards the profile
            // fields from the current intent; the string concatenation turns any null field into
            // the text "null".
            if (msg.what == 2) {
                Toast.makeText(SplashActivity.this, "该手机号已被注册", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                intent.putExtra("login", "binding");
                intent.putExtra("sex", userSex + "");
                intent.putExtra("name", userName + "");
                intent.putExtra("cover", userCover + "");
                intent.putExtra("open_id", openId + "");
                startActivity(intent);
                finish();
            }


        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loginType = getIntent().getStringExtra("login");
        // Registered on both paths so the unconditional unregister in onDestroy always has a
        // matching register.
        EventBus.getDefault().register(this);
        if (loginType == null) {
            // requestWindowFeature must run before setContentView, otherwise the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.splashlayout);
            // The returned process name is not used here.
            getCurrentProcessName(this);
            // Asks the backend whether ads are enabled; adCallback stores the answer, and
            // requestLogin later reads it through PrefUtil.getAdOpen.
            ApiClient.isAd(adCallback);
            showSplashAd();

        } else {
            // On the binding path these profile fields come from the extras written by
            // messageHandler's what 2 branch.
            userSex = getIntent().getStringExtra("sex");
            userName = getIntent().getStringExtra("name");
            userCover = getIntent().getStringExtra("cover");
            openId = getIntent().getStringExtra("open_id");
            accountUiService = new OpenAccountUIService();
            login();
        }
    }

    public void showSplashAd() {
        // The countdown overlay is created in code and pinned to the top-right of splashLayout; a
        // tap on it, its finish callback or the ad's dismissal each lead to goToMain.
        final TimeCountDown countDown = new TimeCountDown(this);
        splashImage = findViewById(R.id.splash_img);
        splashLayout = findViewById(R.id.splash_layout);
        guideLayout = findViewById(R.id.guide_layout);
        guidePager = findViewById(R.id.guide_pager);
        isFirstStart = SharePreferenceManager.INSTANCE.getBoolean("is_first_start");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 10, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countDown.setLayoutParams(layoutParams);
        countDown.setTextColor(Color.WHITE);
        adContainer = this.findViewById(R.id.splash_ad);
        countDown.setPadding(10, 10, 10, 10);
        countDown.setBackgroundColor(0x80000000); //十六进制：80000000 透明黑色背景
        splashLayout.addView(countDown);
        countDown.start();
        countDown.setOnTimerCountDownListener(this);
        countDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                goToMain();
                countDown.cancel();
            }
        });
        // Gives onPause and onResume a non-null object before the loader delivers a real ad in
        // onAdReady.
        splashAd = new QuadSplashAd(this);
        adLoader = QUAD.getSplashAdLoader(this, "1889101", new QuadSplashAdLoadListener() {
            @Override
            public void onAdReady(QuadSplashAd mSplashAd) {
                // Removing the view first avoids the exception addView throws when the same ad
                // view, already a child of this container, is delivered again.
                adContainer.removeView(mSplashAd);
                adContainer.addView(mSplashAd);
                splashAd = mSplashAd;
            }

            @Override
            public void onAdFailed(int i, String s) {
            }

            @Override
            public void onAdDismissed() {
                finish();
                goToMain();
                countDown.cancel();
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdShowed() {
                // Once the ad is visible, the static image and the countdown are hidden and the
                // timer is stopped, so the ad's own dismissal in onAdDismissed becomes the exit
                // path.
                splashImage.setVisibility(View.GONE);
                countDown.setVisibility(View.GONE);
              countDown.stop();
            }
        });
        if (adLoader != null) {
            adLoader.loadAds();
        }
        // On first launch this records the start time in seconds, sets the flag, shows the guide
        // over the splash and stops the countdown, leaving navigation to the guide touch handlers.
        if (!isFirstStart) {
            PrefUtil.saveFirstStartTime(System.currentTimeMillis() / 1000);

            SharePreferenceManager.INSTANCE.saveBoolean("is_first_start", true);
            initGuidePages();
            countDown.stop();
        }
        // Both strings come from the device clock in the default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String currentHour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());

        // Clears the hourly flag only when a previous hour is stored and differs from the current
        // one; an empty stored hour leaves the flag as it is.
        if (!currentHour.equals(PrefUtil.getLastHour()) && !PrefUtil.getLastHour().equals(""))
            PrefUtil.setHourlyFlag(false);
        // A stored login id always allows showing; for guests the daily count caps it. Example: a
        // guest on the same date with count 3 gets canShow false, while on the next date the count
        // resets to 0 and canShow is true.
        if (!PrefUtil.getLoginId().equals("")) {
            PrefUtil.setCanShow(true);
        } else {
            String lastDate = PrefUtil.getLastDate();
            if (!lastDate.equals(today)) {
                PrefUtil.setDailyCount(0);
                PrefUtil.setCanShow(true);

            } else {
                if (PrefUtil.getDailyCount() < 3)
                    PrefUtil.setCanShow(true);
                else
                    PrefUtil.setCanShow(false);
            }
        }

        // Saved after the comparison so the next launch compares against today.
        PrefUtil.saveLastDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        PrefUtil.setSplashShown(true);
    }

    /**
     * Opens the no-password login UI with LoginActivity or BindingActivity as its screen; on
     * success the session's user id and authorization code go to requestLogin.
     */
    public void login() {

        if (loginType == null || loginType.equals("login")) {
            accountUiService.showNoPasswordLogin(SplashActivity.this, LoginActivity.class, new LoginCallback() {
                @Override
                public void onSuccess(OpenAccountSession session) {

                    accountSession = session;
                    SharePreferenceManager.INSTANCE.saveBoolean("is_first_start", true);
                    userId = accountSession.getUserId();
                    authCode = accountSession.getAuthorizationCode();
                    // A plain login sends empty profile fields, type "0" and no open id.
                    requestLogin(authCode, userId, "", "", "", "0", "");

                }

                @Override
                public void onFailure(int i, String s) {
                    finish();

                }
            });
        } else if (loginType.equals("binding")) {
            accountUiService.showNoPasswordLogin(SplashActivity.this, BindingActivity.class, new LoginCallback() {
                @Override
                public void onSuccess(OpenAccountSession session) {

                    accountSession = session;
                    SharePreferenceManager.INSTANCE.saveBoolean("is_first_start", true);
                    userId = accountSession.getUserId();
                    authCode = accountSession.getAuthorizationCode();
                    // A binding login forwards the profile and open id received through the intent
                    // extras.
                    requestLogin(authCode, userId, userSex, userName, userCover, "0", openId);


                }

                @Override
                public void onFailure(int i, String s) {
                    // When binding fails, a stored login id simply closes the screen; otherwise
                    // the flow falls back to the plain login screen.
                    if (!PrefUtil.getLoginId().equals("")) {
                        finish();
                    } else {
                                accountUiService.showNoPasswordLogin(SplashActivity.this, LoginActivity.class, new LoginCallback() {
                        @Override
                        public void onSuccess(OpenAccountSession session) {

                            accountSession = session;
                            SharePreferenceManager.INSTANCE.saveBoolean("is_first_start", true);
                            userId = accountSession.getUserId();
                            authCode = accountSession.getAuthorizationCode();
                            requestLogin(authCode, userId, "", "", "", "0", "");
                            finish();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            finish();

                        }
                    });
                    }

                }
            });

        }
    }

    @Override
    public void onCountDownStart() {

    }

    @Override
    public void onCountDownTick(int time) {

    }

    @Override
    public void onCountDownFinish() {
        // Reached when the countdown runs out before an ad is shown or the overlay is tapped.
        goToMain();
    }


    /**
     * Starts MainActivity and closes the splash so that back does not return here.
     */
    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagMessage(String s) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The order differs from ApiClient.login's: type comes before the ad flag, and userName comes
     * before sex. The ad flag is the stored isAd result, which is 0 if that request failed.
     */
    public void requestLogin(String code, String userId, String sex, String userName, String userCover, String type, String openId) {
        ApiClient.login(loginCallback, code, userId, type, PrefUtil.getAdOpen() + "", userName, sex, userCover, openId);
    }

    private Callback loginCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            AppState.logError("user", e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Reads the whole body on OkHttp's worker thread, so any UI work is handed to
            // messageHandler.
            String info = response.body().string();

            try {
                JSONObject object = new JSONObject(info);
                // Only codes 200 and 400 are acted on; any other code, or JSON that fails to
                // parse, is dropped with a stack trace and the screen stays as it is.
                if (object.optInt("code") == 200) {

                    // Assigned before the message is sent so the handler sees the parsed user when
                    // message 1 arrives.
                    userInfo = JsonUtil.fromJson(info, UserInfo.class);
                    Message msg = new Message();
                    msg.what = 1;
                    messageHandler.sendMessage(msg);

                } else if (object.optInt("code") == 400) {
                    Message msg = new Message();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private Callback adCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            PrefUtil.saveAdOpen(0);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String info = response.body().string();
            // A quick substring check comes before full parsing; the parsed code must still equal
            // 200 before is_open is stored.
            if (info.indexOf("200") != -1) {
                adInfo = JsonUtil.fromJson(info, IsAdInfo.class);
                if (adInfo.getCode() == 200)
                    PrefUtil.saveAdOpen(adInfo.getIs_open());
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Turns splash mode off on the ad while the activity is paused; onResume advances the ad
        // with next() and turns splash mode back on.
        if (splashAd != null) {
            splashAd.setSplash(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashAd != null) {
            splashAd.next();
            splashAd.setSplash(true);
        }
    }
    /**
     * Scans the running processes for the one whose pid matches this process; returns null when
     * the list is null or no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                if (appProcess.pid == android.os.Process.myPid() && appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Builds one FIT_XY ImageView per guide image, attaches the touch handlers, hands the views to
     * the pager adapter and reveals guide_layout over the splash.
     */
    private void initGuidePages() {
        ViewPager.LayoutParams mParams = new ViewPager.LayoutParams();
        guideViews = new ArrayList<ImageView>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView guideImage = new ImageView(this);
            guideImage.setLayoutParams(mParams);
            guideImage.setImageResource(guideImages[i]);
            guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            guideViews.add(guideImage);
            // On the last page any touch event leaves the guide.
            if (i == guideImages.length - 1) {
                guideImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        finish();
                        goToMain();
                        return false;
                    }
                });
            } else {
                guideImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // x0 and y0 are reset on every event, so only an ACTION_DOWN can pass the
                        // corner test; other actions leave them at 0. Example on a 1080x1920
                        // screen: 1080/7*2 = 308, so x must exceed 772, and y must be below 1920/8
                        // = 240.
                        int x0 = 0, y0 = 0;
                        int action = motionEvent.getAction();
                        int widthPixels = ScreenUtil.getScreenWidth(SplashActivity.this);
                        int heightPixels = ScreenUtil.getScreenHeight(SplashActivity.this);
                        if (action == MotionEvent.ACTION_DOWN) {
                            x0 = (int) motionEvent.getX();
                            y0 = (int) motionEvent.getY();
                        }
                        // a touch-down in the top-right corner skips the guide
                        if (x0 > widthPixels - widthPixels / 7 * 2 && y0 < heightPixels / 8) {
                            finish();
                            goToMain();
                        }
                        // Returning false leaves the event unconsumed, so normal touch handling
                        // continues.
                        return false;
                    }
                });
            }
        }
        guideAdapter = new GuidePagerAdapter(guideViews);
        guidePager.setAdapter(guideAdapter);
        guideLayout.setVisibility(View.VISIBLE);
    }


}
