/* Stand-in for the ad SDK's splash ad view: a plain placeholder that shows "广告" (ad). */
package cn.com.ad4.quad.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class QuadSplashAd extends TextView {

    public QuadSplashAd(Context context) {
        super(context);
        setText("广告");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3949AB);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Tells the SDK whether the splash is in front, and asks for the next ad: the stand-in has no ads to pace. */
    public void setSplash(boolean splash) {
    }

    public void next() {
    }
}
