/* Stand-in for the ad SDK's splash listener (the real SDK is not to be had here). */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadSplashAd;

public interface QuadSplashAdLoadListener {
    void onAdReady(QuadSplashAd splashAd);

    void onAdFailed(int code, String message);

    void onAdDismissed();

    void onAdClick();

    void onAdShowed();
}
