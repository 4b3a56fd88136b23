/* Stand-in for the ad SDK's entry point (the real SDK is not to be had here). */
package cn.com.ad4.quad.sqyhq;

import android.content.Context;

import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.QuadSplashAdLoader;

public class QUAD {
    public static QuadSplashAdLoader getSplashAdLoader(Context context, String adId, QuadSplashAdLoadListener listener) {
        return new QuadSplashAdLoader(context, listener);
    }
}
