/*
 * A text view that counts down from 3 on the main looper. start resets the count and calls run at
 * once, and run reposts itself every second. It shows and reports 3, 2 and 1, and on the fourth
 * pass, three seconds after start, it calls the finish callback. The view itself is the posted
 * Runnable, so stop and cancel remove the pending step by identity.
 */
package com.bradavio.rebate.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** Counts 3 seconds down once a second, showing the seconds left and "跳过" (skip). */
public class TimeCountDown extends TextView implements Runnable {

    public interface OnCountDownListener {
        void onCountDownStart();

        void onCountDownTick(int time);

        void onCountDownFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownListener listener;
    private int seconds;

    public TimeCountDown(Context context) {
        super(context);
    }

    public void setOnTimerCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removes any pending step so that a restart never runs two chains at once.
        stop();
        seconds = 3;
        if (listener != null) listener.onCountDownStart();
        run();
    }

    @Override
    public void run() {
        if (seconds == 0) {
            if (listener != null) listener.onCountDownFinish();
            return;
        }
        setText(seconds + " 跳过");
        if (listener != null) listener.onCountDownTick(seconds);
        seconds--;
        handler.postDelayed(this, 1000);
    }

    /** Ends the count without calling onCountDownFinish. */
    public void stop() {
        handler.removeCallbacks(this);
    }

    public void cancel() {
        stop();
    }
}
