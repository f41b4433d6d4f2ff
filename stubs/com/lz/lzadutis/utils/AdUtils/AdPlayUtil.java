/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. Ads "play" as plain placeholder views: an opening (kp) ad puts a placeholder in its
 * container, and it and a rewarded (jl) ad report playShow and then playSuccess on the main
 * looper, after the call has returned; a feed (xxl) ad puts a placeholder in its container and
 * reports playShow, and hideXXLAd takes it out again.
 */
package com.lz.lzadutis.utils.AdUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.bean.Adids;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;

public class AdPlayUtil {
    private static AdPlayUtil sInstance;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mXxlView;

    public interface AdPlayStatus {
        void playShow(AdShowBean showBean);

        void playSuccess(AdSuccessBean successBean);

        void playFailed(AdErrorBean errorBean);
    }

    public static synchronized AdPlayUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdPlayUtil();
        }
        return sInstance;
    }

    public void playKpAd(Activity activity, FrameLayout container, int widthPx, int heightPx, AdPlayStatus status) {
        container.addView(placeholder(activity), new FrameLayout.LayoutParams(widthPx, heightPx));
        String codeid = adids(activity).getCsj_kp_codeid();
        play(new AdShowBean(codeid), new AdSuccessBean(codeid, "type_csj_kp", 0), status);
    }

    public void playJlAd(Activity activity, AdPlayStatus status) {
        String codeid = adids(activity).getCsj_aw_codeid();
        play(new AdShowBean(codeid), new AdSuccessBean(codeid, "type_csj_jl", 0), status);
    }

    public void showXxlAd(Activity activity, FrameLayout container, int widthDp, int heightDp, final AdPlayStatus status) {
        hideXXLAd();
        mXxlView = placeholder(activity);
        container.addView(mXxlView, new FrameLayout.LayoutParams(dp(activity, widthDp), dp(activity, heightDp)));
        final AdShowBean showBean = new AdShowBean(LzAdAndOcpcSharedPreferencesUtil.getInstance(activity).getCsjXxlId());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                status.playShow(showBean);
            }
        });
    }

    public void hideXXLAd() {
        if (mXxlView != null && mXxlView.getParent() != null) {
            ((ViewGroup) mXxlView.getParent()).removeView(mXxlView);
        }
        mXxlView = null;
    }

    private void play(final AdShowBean showBean, final AdSuccessBean successBean, final AdPlayStatus status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                status.playShow(showBean);
                status.playSuccess(successBean);
            }
        });
    }

    private static Adids adids(Context context) {
        try {
            Adids adids = new Gson().fromJson(LzAdAndOcpcSharedPreferencesUtil.getInstance(context).getAdShowIds(), Adids.class);
            if (adids != null) {
                return adids;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Adids();
    }

    private static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#333333"));
        view.setBackgroundColor(Color.parseColor("#dddddd"));
        return view;
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
