/*
 * Stand-in for the ad SDK's splash loader: no ad network is reached. By default there is no fill
 * and onAdFailed is posted on the main thread; with -Dquad.fill=true a placeholder ad is posted
 * (onAdReady, then onAdShowed), a tap on it calls onAdClick, and after 5 s onAdDismissed.
 */
package cn.com.ad4.quad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.view.QuadSplashAd;

public class QuadSplashAdLoader {
    private final Context context;
    private final QuadSplashAdLoadListener listener;

    public QuadSplashAdLoader(Context context, QuadSplashAdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAds() {
        Handler main = new Handler(Looper.getMainLooper());
        if (!Boolean.getBoolean("quad.fill")) {
            main.post(() -> listener.onAdFailed(204, "no fill"));
            return;
        }
        QuadSplashAd ad = new QuadSplashAd(context);
        ad.setOnClickListener(v -> listener.onAdClick());
        main.post(() -> {
            listener.onAdReady(ad);
            listener.onAdShowed();
        });
        main.postDelayed(listener::onAdDismissed, 5000);
    }
}
