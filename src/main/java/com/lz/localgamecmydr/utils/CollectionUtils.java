/*
 * Manages the user's saved-item collection and its capacity limit. Items are stored through
 * DbService. The capacity is a per-user SharedPreferences value that falls back to 20 and grows by
 * 10 each time a rewarded ad succeeds, and VIP users skip the check entirely. When a non-VIP user
 * is full and the context is an Activity, checkVolumeEnough overlays a full-screen panel on the
 * window offering the ad or the VIP screen. It still returns false, so the add is refused.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamecmydr.utils.db.DbService;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

public class CollectionUtils {
    /**
     * Created lazily on the first getInstance call; the class keeps no other state of its own.
     */
    private static CollectionUtils instance;

    public static CollectionUtils getInstance() {
        if (instance == null) {
            instance = new CollectionUtils();
        }
        return instance;
    }

    private CollectionUtils() {

    }

    /**
     * 获取容量大小
     */
    public int queryMaxVolume(Context context) {
        int maxVolume = SharedPreferencesUtil.getInstance(context).getMaxCollectionVolumeByUser();
        // A stored value of zero or less falls back to a capacity of 20.
        if (maxVolume <= 0) {
            maxVolume = 20;
        }
        return maxVolume;
    }

    /**
     * 添加收藏
     *
     * @return 添加收藏成功
     */
    public boolean addCollect(final Context context, MiYuBean mMiyuBean) {
        if (mMiyuBean == null || TextUtils.isEmpty(mMiyuBean.getMyid())) {
            return false;
        }
        boolean hasCollectMy = DbService.getInstance().hasCollectMy(context, mMiyuBean.getMyid());
        // An id that is already saved counts as success without a capacity check or a second
        // insert.
        if (hasCollectMy) {
            return true;
        }
        // The capacity check comes after the duplicate check, so saving an item again never shows
        // the full panel.
        if (!checkVolumeEnough(context)) {
            return false;
        }
        return DbService.getInstance().insertCollectMY(context, mMiyuBean);
    }

    /**
     * 移除收藏
     *
     * @param context
     * @param myid
     */
    public boolean removeCollect(final Context context, String myid) {
        // No capacity check; the result is whatever DbService reports.
        return DbService.getInstance().removeCollectMy(context, myid);
    }

    /**
     * 容量是否足够
     *
     * @param context
     * @return
     */
    public boolean checkVolumeEnough(final Context context) {
        if (UserAccountUtil.canUseVip(context)) {
            return true;
        }
        // With 20 saved and a limit of 20, the check 20 < 20 fails and the panel path runs; with
        // 19 saved it returns true.
        int volume = DbService.getInstance().queryCollectMyCnt(context);
        if (volume < queryMaxVolume(context)) {
            return true;
        }
        // The panel appears only for Activity contexts and is posted through runOnUiThread; either
        // way this call returns false.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View childView = View.inflate(activity, R.layout.view_full_sc, null);
                    final Window window = activity.getWindow();
                    if (window != null) {
                        // The panel is added over the window's existing content rather than as a
                        // new screen; removing childView from its parent dismisses it.
                        window.addContentView(childView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    int screenWidth = ScreenUtils.getScreenWidth(activity);
                    FrameLayout fl_content = childView.findViewById(R.id.fl_content);
                    // Panel width is the screen width minus 96dp; height keeps a 558:464 ratio. On
                    // a 1080px screen at 3x density that is 1080-288=792 wide and 792*464/558=658
                    // tall after integer division.
                    int flWidth = screenWidth - ScreenUtils.dp2px(activity, 48 * 2);
                    int flHeight = flWidth * 464 / 558;
                    LayoutParamsUtil.setLinearLayoutParams(fl_content, ViewGroup.LayoutParams.MATCH_PARENT, flHeight, null);

                    TextView tv_full = childView.findViewById(R.id.tv_full);
                    // Offsets scale from a 375-unit design width; on a 1080px screen this top
                    // margin is 1080*61/375=175px.
                    LayoutParamsUtil.setFrameLayoutParams(tv_full, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, screenWidth * 61 / 375, 0, 0});
                    ImageView iv_icon = childView.findViewById(R.id.iv_icon);
                    int iconWidth = screenWidth * 70 / 375;
                    int iconHeight = screenWidth * 69 / 375;
                    // The negative top margin lifts the icon above the panel's top edge by 31/375
                    // of the screen width.
                    int iconTopMar = -screenWidth * 31 / 375;
                    LayoutParamsUtil.setFrameLayoutParams(iv_icon, iconWidth, iconHeight, new int[]{0, iconTopMar, 0, 0});
                    final FrameLayout fl_getbtn = childView.findViewById(R.id.fl_getbtn);
                    int btnWidth = screenWidth * 140 / 375;
                    int btnHeight = screenWidth * 40 / 375;
                    int btnTopMar = screenWidth * 105 / 375;
                    // Both buttons use the 140x40 design size, and the VIP button sits 50 design
                    // units below the ad button.
                    LayoutParamsUtil.setFrameLayoutParams(fl_getbtn, btnWidth, btnHeight, new int[]{0, btnTopMar, 0, 0});
                    final FrameLayout fl_czvip = childView.findViewById(R.id.fl_czvip);
                    int vipTopMar = screenWidth * 155 / 375;
                    LayoutParamsUtil.setFrameLayoutParams(fl_czvip, btnWidth, btnHeight, new int[]{0, vipTopMar, 0, 0});

                    LinearLayout ll_kuorong_page_float = childView.findViewById(R.id.ll_kuorong_page_float);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.main_in);
                    ll_kuorong_page_float.startAnimation(animation);
                    final FrameLayout flPage = childView.findViewById(R.id.fl_kuorong_page);
                    // Tapping the page root detaches the overlay from whichever parent holds it;
                    // the two buttons call performClick on it to reuse this dismissal.
                    flPage.setOnClickListener(new CustClickListener() {

                        private boolean isclick;

                        @Override
                        public void onViewClick(View v) {
                            if (isclick) {
                                return;
                            }
                            isclick = true;
                            ViewParent parent = childView.getParent();
                            if (parent != null && parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(childView);
                            }
                            isclick = false;
                        }
                    });
                    //看广告增加10条收藏容量
                    fl_getbtn.setOnClickListener(new CustClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            AdPlayUtil.getInstance(activity)
                                    .playJlAd(activity, new AdPlayUtil.AdPlayStatus() {
                                        @Override
                                        public void playShow(AdShowBean adShowBean) {

                                        }

                                        @Override
                                        public void playSuccess(AdSuccessBean adSuccessBean) {
                                            SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(activity);
                                            // Adds 10 to the current effective limit, so a first
                                            // reward from the default gives 30; the overlay is
                                            // then dismissed and the ad is reported under
                                            // "add_collection".
                                            int maxVolume = queryMaxVolume(activity) + 10;
                                            sharedPreferencesUtil.setMaxCollectionVolumeByUser(maxVolume);
                                            flPage.performClick();
                                            ToastUtils.showShortToast("已增加10条收藏容量!");
                                            if (adSuccessBean != null) {
                                                String codeid = adSuccessBean.getCodeid();
                                                String type = adSuccessBean.getType();
                                                int clickCnt = adSuccessBean.getClickCnt();
                                                GameActionUpLoadUtil.submitAdAction(activity, "add_collection", type, codeid, clickCnt);
                                            }
                                        }

                                        @Override
                                        public void playFailed(AdErrorBean adErrorBean) {
                                            // An error code of -1 shows no toast; any other
                                            // non-null error shows the load-failure toast.
                                            if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                                                ToastUtils.showShortToast("广告加载失败");
                                            }
                                        }
                                    });
                        }
                    });
                    fl_czvip.setOnClickListener(new CustClickListener() {

                        @Override
                        public void onViewClick(View v) {
                            // Dismisses the overlay first, then goes through ClickUtil's "czVip"
                            // action, which opens the VIP screen for result.
                            flPage.performClick();
                            ClickBean clickBean = new ClickBean();
                            clickBean.setMethod("czVip");
                            ClickUtil.click(activity, clickBean);
                        }
                    });
                }
            });

        }
        return false;
    }
}
