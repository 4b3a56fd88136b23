/*
 * Robolectric tests that drive SplashActivity through its launch paths: the countdown and the ad,
 * the preference bookkeeping, the first-run guide, the ad-status request, and sign-in by login or
 * binding. A MockWebServer serves the API by way of the rebate.api property. Its fail-fast queue
 * answers any request that has no queued reply with an error at once instead of waiting. Started
 * screens are followed through the shadow application's queue of started intents. The main looper
 * is advanced by hand, and network results are awaited by polling.
 */
package com.bradavio.rebate.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradavio.rebate.R;
import com.bradavio.rebate.model.ActivityMsgInfo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and a
     * fresh posted field.
     */
    final MockWebServer server = new MockWebServer();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file name as SharePreferenceManager uses, so tests read and seed exactly what the app
     * stores.
     */
    final SharedPreferences sp = app.getSharedPreferences("rebate", Context.MODE_PRIVATE);
    /**
     * The last ActivityMsgInfo received by onMessage while this test is registered on EventBus.
     */
    ActivityMsgInfo posted;

    @Before
    public void setUp() throws Exception {
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        // server.url("/") ends with a slash, which ApiClient needs because it appends paths
        // directly.
        System.setProperty("rebate.api", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clears the ad-fill switch that one test sets, so later tests get no ad. rebate.api needs
        // no clearing because setUp sets it again each time.
        System.clearProperty("quad.fill");
    }

    /** Starts the app as the launcher does. */
    SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its onCreate work has
        // run when this returns.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Launches a started install with the given login id, last date, daily count and last hour. */
    void launchWith(String userId, String lastDate, int count, String lastHour) {
        // clear() drops whatever earlier launches saved. With is_first_start true the splash runs
        // its countdown instead of the guide, as the guide test shows by omitting it. commit
        // writes synchronously, so the values are in place before launch reads them.
        sp.edit().clear().putBoolean("is_first_start", true).putBoolean("hourly_flag", true).putString("user_id", userId)
                .putString("last_date", lastDate).putInt("daily_count", count).putString("last_hour", lastHour).commit();
        launch();
    }

    String next() {
        // Pops the next queued intent, so each call uses up one; null once none is left.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The short name is relative to the app package, for example ".activity.MainActivity".
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static void idleFor(int seconds) {
        // Moves the paused main looper's clock forward and runs every task due by then; idleFor(0)
        // only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), and runs due main-looper tasks between
        // polls so that work posted to the main thread gets done; fails if the condition never
        // holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(0);
        }
        assertTrue(done.getAsBoolean());
    }

    static void touch(View view, int x, int y) {
        long time = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the guide checks expect a reaction to the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static View countDown(Activity splash) {
        ViewGroup layout = splash.findViewById(R.id.splash_layout);
        // The countdown is taken to be the last child added to splash_layout.
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    /** Starts the splash for a login type, with the profile extras that a 400 reply hands on. */
    SplashActivity loginScreen(String type) {
        // These extras match those that the registered-number test expects a 400 reply to pass on,
        // so either sign-in flow can be started directly.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("login", type).putExtra("sex", "1")
                .putExtra("name", "Li").putExtra("cover", "c.png").putExtra("open_id", "wx9");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Opens the sign-in screen that the splash started, checking which one it is. */
    Activity signInScreen(String name) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(name, intent.getComponent().getShortClassName());
        // Resolving the class from the intent lets Robolectric build whichever sign-in screen was
        // started, with the intent it was given.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void signIn(Activity screen, String number) {
        // Depends on PhoneLoginActivity's layout: the content view's first child is the form,
        // whose children are the number field and then the confirm button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(number);
        // Confirming a non-empty number signs in through the stored LoginCallback and finishes the
        // sign-in screen.
        form.getChildAt(1).performClick();
    }

    /** A plain login of 13800000000 that the server answers with the given reply. */
    void login(String reply) throws Exception {
        // The reply is queued before anything is sent, because the fail-fast dispatcher would
        // otherwise answer the login with an error.
        server.enqueue(new MockResponse().setBody(reply));
        SplashActivity splash = loginScreen("login");
        signIn(signInScreen(".activity.LoginActivity"), "13800000000");
        // A finished splash is the sign that the login reply was handled.
        await(splash::isFinishing);
    }

    @Test
    public void countdownEndOrTapOpensMain() {
        sp.edit().putBoolean("is_first_start", true).commit();
        SplashActivity splash = launch();
        // Two seconds into the three-second countdown, nothing has been started yet.
        idleFor(2);
        assertNull(next());
        // The third second ends the countdown: Main opens and the splash finishes.
        idleFor(1);
        assertEquals(".activity.MainActivity", next());
        assertTrue(splash.isFinishing());
        // A second launch is cut short by tapping the countdown view instead of waiting.
        countDown(launch()).performClick();
        assertEquals(".activity.MainActivity", next());
    }

    @Test
    public void filledAdCoversTheSplashUntilDismissed() {
        sp.edit().putBoolean("is_first_start", true).commit();
        // With quad.fill set, the splash ad loader delivers a placeholder ad and dismisses it
        // after 5 s.
        System.setProperty("quad.fill", "true");
        SplashActivity splash = launch();
        // Runs the ready and shown callbacks that the loader posted.
        idleFor(0);
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_ad)).getChildCount());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_img).getVisibility());
        assertEquals(View.GONE, countDown(splash).getVisibility());
        // Four seconds in, the ad is still up. Its dismissal at 5 s opens Main, not the
        // three-second countdown.
        idleFor(4);
        assertNull(next());
        idleFor(1);
        assertEquals(".activity.MainActivity", next());
    }

    @Test
    public void bookkeepingSavesFirstStartOnceCapsDailyShowsAndClearsTheHourlyFlag() {
        // Seconds since the epoch; the saved value must fall between this reading and the one
        // taken after launch.
        long before = System.currentTimeMillis() / 1000;
        launch();
        long saved = sp.getLong("first_start_time", 0);
        assertTrue(saved >= before && saved <= System.currentTimeMillis() / 1000);
        assertTrue(sp.getBoolean("is_first_start", false));
        // A planted time survives the next launch, so first_start_time is only ever written once.
        sp.edit().putLong("first_start_time", 5).commit();
        launch();
        assertEquals(5, sp.getLong("first_start_time", 0));

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A logged-in user (id 7) on today's date, with a count of 3 and the current hour: display
        // is still allowed, hourly_flag stays true and splash_shown is set. Compare the last case,
        // which has no user and no hour stamp.
        launchWith("7", today, 3, new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()));
        assertTrue(sp.getBoolean("can_show", false));
        assertTrue(sp.getBoolean("hourly_flag", false));
        assertTrue(sp.getBoolean("splash_shown", false));
        // A past date resets the count to 0 and stores today, so a count of 3 no longer blocks
        // display.
        launchWith("", "2000-01-01", 3, "");
        assertTrue(sp.getBoolean("can_show", false));
        assertTrue(sp.getBoolean("hourly_flag", false));
        assertEquals(0, sp.getInt("daily_count", -1));
        assertEquals(today, sp.getString("last_date", ""));
        // A past hour with 2 shows today still allows display but clears hourly_flag.
        launchWith("", today, 2, "2000-01-01 00");
        assertTrue(sp.getBoolean("can_show", false));
        assertFalse(sp.getBoolean("hourly_flag", true));
        // No user, today's date and 3 shows already make can_show false, so 3 is the daily cap.
        launchWith("", today, 3, "");
        assertFalse(sp.getBoolean("can_show", true));
    }

    @Test
    public void guideLeadsToMainFromTheCornerOrTheLastPage() {
        SplashActivity splash = launch();
        // Without is_first_start the splash shows the guide instead of counting down, so 5 s later
        // nothing has been started.
        idleFor(5);
        assertNull(next());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.guide_layout).getVisibility());
        ViewPager pager = splash.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        int width = pager.getWidth(), height = pager.getHeight();
        // A tap in the middle of the first page does nothing.
        touch(pager, width / 2, height / 2);
        assertNull(next());
        // A tap 10 px from the top-right corner leads to Main.
        touch(pager, width - 10, 10);
        assertEquals(".activity.MainActivity", next());
        // On the last page (index 2), a tap anywhere leads to Main. false skips the scroll
        // animation, and idleFor(0) lets the page change settle.
        pager.setCurrentItem(2, false);
        idleFor(0);
        touch(pager, width / 2, height / 2);
        assertEquals(".activity.MainActivity", next());
    }

    @Test
    public void adStatusIsSavedOrSwitchedOff() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"is_open\":1}"));
        launch();
        // The is_open value of the is_ad reply is stored as an int.
        await(() -> sp.getInt("is_open", 0) == 1);
        assertEquals("/is_ad", server.takeRequest().getPath());
        // Nothing is expected to listen on port 1, so the request fails, and the failure stores 0.
        System.setProperty("rebate.api", "http://localhost:1/");
        launch();
        // The default of 1 in this check makes sure that 0 was really written, not just missing.
        await(() -> sp.getInt("is_open", 1) == 0);
    }

    @Test
    public void loginSavesTheUserAndOpensTheScreenTheReplyCallsFor() throws Exception {
        // A reply with sex 1 leads to Main.
        login("{\"code\":200,\"user_id\":7,\"sex\":1}");
        assertEquals("13800000000", sp.getString("account_id", ""));
        // The sign-in's authorization code is random, so only that one was saved is checked.
        assertFalse(sp.getString("auth_code", "").isEmpty());
        assertEquals("7", sp.getString("user_id", ""));
        assertEquals("1", sp.getString("sex", ""));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(".activity.MainActivity", next());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("account_id=13800000000"));

        // A reply with sex 2 leads to sex selection instead of Main.
        login("{\"code\":200,\"user_id\":7,\"sex\":2}");
        assertEquals(".activity.SexSelectionActivity", next());

        // With in_app_login set, a login posts a 201 message on EventBus instead of opening a
        // screen.
        sp.edit().putBoolean("in_app_login", true).commit();
        // Registering lets onMessage catch the posted message; unregistering before the checks
        // keeps later tests unaffected.
        EventBus.getDefault().register(this);
        login("{\"code\":200,\"user_id\":7,\"sex\":1}");
        EventBus.getDefault().unregister(this);
        assertEquals(201, posted.getCode());
        assertNull(next());
    }

    /**
     * EventBus's default thread mode runs this on whichever thread posts, so posted is set before
     * post returns.
     */
    @Subscribe
    public void onMessage(ActivityMsgInfo info) {
        posted = info;
    }

    @Test
    public void failedSignInFinishesAndFailedRequestIsLogged() throws Exception {
        SplashActivity splash = loginScreen("login");
        // Backing out of the sign-in screen fails the login callback, and the splash finishes.
        signInScreen(".activity.LoginActivity").onBackPressed();
        assertTrue(splash.isFinishing());
        // With the server unreachable, a successful sign-in leads to a failed login request, which
        // is logged under the tag user and leaves the splash open.
        System.setProperty("rebate.api", "http://localhost:1/");
        SplashActivity retry = loginScreen("login");
        signIn(signInScreen(".activity.LoginActivity"), "13800000000");
        await(() -> !ShadowLog.getLogsForTag("user").isEmpty());
        assertFalse(retry.isFinishing());
    }

    @Test
    public void registeredNumberRelaunchesBindingWithTheProfile() throws Exception {
        // Code 400 means the number is already registered: a toast shows, and the splash
        // relaunches itself in binding mode with the same profile extras.
        login("{\"code\":400}");
        assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(".activity.SplashActivity", relaunch.getComponent().getShortClassName());
        assertEquals("binding", relaunch.getStringExtra("login"));
        assertEquals("1 Li c.png wx9", relaunch.getStringExtra("sex") + " " + relaunch.getStringExtra("name")
                + " " + relaunch.getStringExtra("cover") + " " + relaunch.getStringExtra("open_id"));
    }

    @Test
    public void bindingSendsTheProfileAndAFailureFallsBackOrFinishes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"user_id\":8,\"sex\":1}"));
        SplashActivity splash = loginScreen("binding");
        signIn(signInScreen(".activity.BindingActivity"), "13900000000");
        String body = server.takeRequest().getBody().readUtf8();
        // Binding sends the profile extras together with the number; the body is the assertion
        // message, so a failure shows what was sent.
        assertTrue(body, body.contains("account_id=13900000000") && body.contains("name=Li&sex=1&cover=c.png&open_id=wx9"));
        await(splash::isFinishing);
        assertEquals(".activity.MainActivity", next());

        // With no saved user, backing out of binding falls back to the plain login screen, and the
        // splash stays open.
        sp.edit().clear().commit();
        splash = loginScreen("binding");
        signInScreen(".activity.BindingActivity").onBackPressed();
        assertEquals(".activity.LoginActivity", next());
        assertFalse(splash.isFinishing());
        // With a user_id saved, the same back press finishes the splash and opens nothing.
        sp.edit().putString("user_id", "7").commit();
        splash = loginScreen("binding");
        signInScreen(".activity.BindingActivity").onBackPressed();
        assertTrue(splash.isFinishing());
        assertNull(next());
    }

    @Test
    public void currentProcessNameIsThisAppsOrNull() {
        assertEquals(app.getPackageName(), SplashActivity.getCurrentProcessName(app));
        // An empty process list has no entry for this app's process, so the lookup returns null.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        assertNull(SplashActivity.getCurrentProcessName(app));
    }
}
