/*
 * Plays a full-screen opening ad into splash_container and closes itself once the ad finishes or
 * fails to play. Both outcomes go through hideSpalshAd, which fades out ll_splashad with
 * splash_out and finishes the activity only when that animation ends. finish is overridden to
 * remove the exit transition, and a successful play is also reported as an ad event.
 */
package com.lz.localgamecmydr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

public class SplashActivity extends BaseActivity {


    private FrameLayout mFrameLayoutSplashAdContainer;
    private int mIntScreenWidth;
    private int mIntKpAdHeight;
    private LinearLayout mLinearSplash;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        mIntScreenWidth = ScreenUtils.getScreenWidth(this);
        // Ad height is the screen height plus the status bar height, because the status bar is
        // translucent and the ad is drawn beneath it too.
        mIntKpAdHeight = ScreenUtils.getScreenHeight(this) + StatusBarUtils.getStatusBarHeight(this);
        mFrameLayoutSplashAdContainer = this.findViewById(R.id.splash_container);
        mLinearSplash = this.findViewById(R.id.ll_splashad);
        //播放开屏广告
        AdPlayUtil.getInstance(this).playKpAd(this, mFrameLayoutSplashAdContainer, mIntScreenWidth, mIntKpAdHeight, new AdPlayUtil.AdPlayStatus() {
            @Override
            public void playShow(AdShowBean bean) {

            }

            @Override
            public void playSuccess(AdSuccessBean bean) {
                // Success also reports the ad under "kp2" when a bean is given; failure only hides
                // the splash.
                hideSpalshAd();
                if (bean != null) {
                    String codeid = bean.getCodeid();
                    String type = bean.getType();
                    int clickCnt = bean.getClickCnt();
                    GameActionUpLoadUtil.submitAdAction(SplashActivity.this, "kp2", type, codeid, clickCnt);
                }
            }

            @Override
            public void playFailed(AdErrorBean bean) {
                hideSpalshAd();
            }

        });
    }

    /**
     * Ad views are removed and the activity finishes inside onAnimationEnd, so the splash stays on
     * screen for the whole fade.
     */
    private void hideSpalshAd() {
        Animation splashAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_out);
        splashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLinearSplash.setVisibility(View.GONE);
                if (mFrameLayoutSplashAdContainer != null) {
                    mFrameLayoutSplashAdContainer.removeAllViews();
                }
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLinearSplash.startAnimation(splashAnim);
    }

    @Override
    public void finish() {
        // Zero enter and exit animations are set before super.finish, so the screen closes without
        // the default transition.
        overridePendingTransition(0, 0);
        super.finish();
    }


}
