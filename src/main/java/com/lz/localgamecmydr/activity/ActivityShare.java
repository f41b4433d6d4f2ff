/*
 * Shows a share sheet that slides up from the bottom and lets the user copy a share text, which
 * arrives URL-encoded in the "shareInfo" intent extra. Clicks are ignored until the entry
 * animation ends, and then pass through an anti-shake check. Copying puts the text on the
 * clipboard and shows a confirmation panel. A main-looper handler hides that panel 2.5 s later.
 * finish() unregisters the activity from AppManager, plays the exit transition and drops any
 * pending hide callback.
 */
package com.lz.localgamecmydr.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.ShakeUtils.AntiShake;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;

import java.net.URLDecoder;

public class ActivityShare extends Activity {

    private String mStringShareInfo;
    private LinearLayout mLinearDes;
    private boolean mBooleanCanClick;
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };

    private void onPageViewClick(View view) {
        // Set only when the entry animation ends, so taps during the slide-in do nothing.
        if (!mBooleanCanClick) {
            return;
        }
        // A tap is dropped when AntiShake reports the view, which guards against repeated fast
        // taps.
        if (mAntiShake.check(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_close:
            // The backdrop closes the sheet just like the close icon.
            case R.id.ll_page:
                finish();
                break;
            case R.id.ll_copy:
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (cm != null) {
                        cm.setPrimaryClip(ClipData.newPlainText(null, mStringShareInfo));
                        if (cm.hasPrimaryClip()) {
                            cm.getPrimaryClip().getItemAt(0).getText();
                        }
                    }
                    // Cancels an earlier hide timer so that a second copy restarts the full 2.5 s
                    // instead of the panel vanishing early.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    // Stops any running animation so the fade-in restarts from its first frame.
                    mLinearDes.clearAnimation();
                    mLinearDes.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(ActivityShare.this, R.anim.grid_in);
                    animation.setDuration(50);
                    mLinearDes.startAnimation(animation);
                    // mHandler is set by its field initializer, so it is non-null here even
                    // without the check above.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mLinearDes != null) {
                                mLinearDes.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 2500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private AntiShake mAntiShake;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_share);
        mAntiShake = new AntiShake();

        int screenWidth = ScreenUtils.getScreenWidth(this);
        // The height is scaled from a 750-wide design at 535 units tall; a 1080 px screen gives
        // 535*1080/750 = 770 px (integer division drops the .4).
        int height = (535 * screenWidth) / 750;

        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_share);
        LayoutParamsUtil.setLinearLayoutParams(fl, LayoutParamsUtil.ORIGINNAL_SIZE, height, null);
        Animation enter = AnimationUtils.loadAnimation(this, R.anim.activity_bottom_in);
        enter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBooleanCanClick = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fl.startAnimation(enter);

        mStringShareInfo = getIntent().getStringExtra("shareInfo");
        // Null or empty becomes "". The one-argument decode uses the platform default charset.
        mStringShareInfo = TextUtils.isEmpty(mStringShareInfo) ? "" : URLDecoder.decode(mStringShareInfo);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        // Sizes use a 375-wide design; at 1080 px this gives closeWidth 144, closeLeft 28 and
        // padding 43.
        int closeWidth = screenWidth * 50 / 375;
        int closeLeft = screenWidth * 10 / 375;
        LayoutParamsUtil.setFrameLayoutParams(ivClose, closeWidth, closeWidth, new int[]{0, closeLeft, 0, 0});
        int padding = screenWidth * 15 / 375;
        ivClose.setPadding(padding, padding, padding, padding);
        LinearLayout llpage = (LinearLayout) findViewById(R.id.ll_page);
        ivClose.setOnClickListener(mClickListener);
        llpage.setOnClickListener(mClickListener);

        mLinearDes = (LinearLayout) findViewById(R.id.ll_success_des);
        int bottom = (screenWidth * 46 / 375);
        LayoutParamsUtil.setFrameLayoutParams(mLinearDes, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, new int[]{0, 0, 0, bottom});

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_copy);
        int top = (screenWidth * 123 / 375);
        LayoutParamsUtil.setFrameLayoutParams(ll, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, new int[]{0, top, 0, 0});
        ll.setOnClickListener(mClickListener);

        TextView tv = (TextView) findViewById(R.id.tv_share_appname);
        int top2 = (screenWidth * 73 / 375);
        LayoutParamsUtil.setFrameLayoutParams(tv, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, new int[]{0, top2, 0, 0});
        tv.setText("分享" + SharedPreferencesUtil.getInstance(this).getAppName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume because the system bars can come back while the activity is
        // paused.
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
    }

    @Override
    public void finish() {
        try {
            // Wrapped so that a failure in AppManager still lets the activity finish.
            AppManager.getInstance().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
        // Must follow super.finish() so that it replaces the default exit transition.
        overridePendingTransition(R.anim.bottom_silent, 0);
        // Removes the pending hide runnable so it cannot run after the activity closes.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Bound to the main looper so the posted runnable can change view visibility.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
}
