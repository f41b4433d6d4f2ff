/*
 * Home tab screen that lays out a daily riddle card, a config-driven banner and a set of game-mode
 * entries, all sized as fractions of the screen width. onPageVisible drives every refresh: the
 * first visit loads today's and yesterday's riddle, later visits only recheck the answer's ad
 * icon, and each visit reloads the banner and either the user's VIP and avatar data or the
 * logged-out defaults. Lock badges are recomputed from LockUtil after the VIP flag is stored, or
 * at once when logged out. Taps pass a debounce check and land in onPageViewClick, which reveals
 * today's answer (directly or after a rewarded ad), opens the banner target, or calls openCmPage
 * to unlock and launch a game. getMrycData fills mStringTodayMyid and mLongTodayMyid, which
 * together form the preference key that marks today's answer as revealed.
 */
package com.lz.localgamecmydr.fragment;

import android.content.Intent;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.KtGameActivity;
import com.lz.localgamecmydr.activity.NjjzwGameActivity;
import com.lz.localgamecmydr.activity.ZHGameActivity;
import com.lz.localgamecmydr.activity.ZhuTiGameActivity;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.IndexMrycBean;
import com.lz.localgamecmydr.bean.LockPointBean;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.bean.TiLiBean;
import com.lz.localgamecmydr.bean.UserInfoBean;
import com.lz.localgamecmydr.bean.VipInfoBean;
import com.lz.localgamecmydr.bean.ZhuTiBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.ISuccess;
import com.lz.localgamecmydr.interfac.IUnlockSuccess;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.CalendarUtil;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.FloatShowDialog;
import com.lz.localgamecmydr.utils.GlideUtils.GlideUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
import com.lz.localgamecmydr.utils.LockUtil;
import com.lz.localgamecmydr.utils.PageUtils;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.localgamecmydr.utils.UserAccountUtil;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

/**
 * mActivity, mGson and mAntiShake are inherited members, used here for context, JSON parsing and
 * the click debounce.
 */
public class FragmentIndex extends BaseLazyFragment {

    /**
     * Lock badges for the "kt" and "njjzw" entries and the banner image. The banner's height is
     * set from the server's image dimensions.
     */
    private ImageView mImagektSuo;
    private ImageView mImageNjjzwSuo;
    private ImageView mImageZhutiBanner;

    /**
     * Banner click target from the last response that had a usable image; while it is null, banner
     * taps do nothing.
     */
    private ZhuTiBean.ClickBean mZhuTiClickBean;

    private ImageView mImageVipIcon;
    private ImageView mImageHead;
    private TextView mTextYesterdayMiYu;
    private TextView mTextTodayMiMian;
    private TextView mTextTodayAnswerType;
    private TextView mTextTodayAnswer;
    private LinearLayout mLinearTodayAnswerAd;
    private ImageView mImageTodayAnswerAd;

    private ImageView mImageZhSuo;
    private ImageView mImageCzmSuo;
    private ImageView mImageCdwSuo;
    private ImageView mImageCzwSuo;
    private ImageView mImageCdmSuo;


    /**
     * Today's riddle id as sent by the server. It is null or empty until getMrycData succeeds, and
     * while empty no answer-visibility check runs.
     */
    private String mStringTodayMyid;
    /**
     * Start of the current day in seconds. It is joined with the id as "id_seconds", so a saved
     * reveal stops matching once the day changes.
     */
    private long mLongTodayMyid;

    private int mIntScreenWidth;
    /**
     * Yesterday's riddle, handed to the float dialog when its label is tapped; it stays null if
     * the server sends none.
     */
    private MiYuBean mYesterdayMiYu;

    /**
     * Set in initView so that the first onPageVisible loads the riddle, and cleared there so that
     * later visits skip the request.
     */
    private boolean mBooleanIsFirstVisible;
    /**
     * Raw body of the last banner response. An identical later body is skipped, so the banner is
     * not decoded, resized and reloaded again.
     */
    private String mStringZhuTiResult;

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_index;
    }


    /**
     * Runs on every visit to the page and on onPageResume. Which branch runs depends on the
     * first-visit flag and on the login flag in preferences.
     */
    @Override
    protected void onPageVisible() {

        // The host activity decides whether a version check is due; this page only triggers it.
        if (mActivity.isCanVercheck()) {
            mActivity.versionCheck();
        }

        // Only the first visit fetches the riddle. Later visits reuse the loaded id and just
        // recompute whether the answer icon should still show.
        if (mBooleanIsFirstVisible) {
            mBooleanIsFirstVisible = false;

            // 今日谜面功能
            getMrycData();
        } else {
            // This is skipped until a riddle id has been loaded, for example when the first
            // request failed or is still in flight.
            if (!TextUtils.isEmpty(mStringTodayMyid)) {
                String indexScanAdShowAnswer = SharedPreferencesUtil.getInstance(mActivity).getIndexScanAdShowAnswer();
                boolean isShowAnswer = false;
                // VIP users always see the answer. Others see it only if the saved key equals
                // today's key, e.g. id "42" with a day start of 86400000 ms gives "42_86400".
                if (UserAccountUtil.canUseVip(mActivity)) {
                    isShowAnswer = true;
                } else {
                    if (!TextUtils.isEmpty(indexScanAdShowAnswer)) {
                        if (indexScanAdShowAnswer.equals(mStringTodayMyid + "_" + mLongTodayMyid)) {
                            isShowAnswer = true;
                        }
                    }
                }
                // Only the ad icon is toggled here, not the answer text or the ad row. A user who
                // became VIP since the first load loses the icon, and tapping the row then reveals
                // the answer without an ad.
                if (isShowAnswer) {
                    mImageTodayAnswerAd.setVisibility(View.GONE);
                } else {
                    mImageTodayAnswerAd.setVisibility(View.VISIBLE);
                }
            }
        }


        // 刷新最新的用户VIP信息
        if (SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()) {
            getUserVipData();
            // 刷新用户头像
            getUserData();
        } else {
            mImageHead.setImageResource(R.mipmap.head_default);
            mImageVipIcon.setImageResource(R.mipmap.vip_sg);

            // 刷新用户锁状态
            synclizeLockStatus();
        }

        // 获取第一个banner数据
        getZhutiData();

    }

    /**
     * Public hook for the host to rerun the full visit refresh, including the VIP, avatar, lock
     * and banner updates.
     */
    public void onPageResume() {
        onPageVisible();
    }

    /**
     * Fetches the VIP state. Network failures and empty bodies are ignored, so the icon and the
     * stored flag keep their previous values.
     */
    private void getUserVipData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getUserVipInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://api.service.example//miniapp/com/vip/vip.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {

            }

            @Override
            public void requestSuccess(String result) throws Exception {

                if (TextUtils.isEmpty(result)) {
                    return;
                }

                // 解析json
                VipInfoBean vipInfoBean = mGson.fromJson(result, VipInfoBean.class);

                // Status 0 is success. Any other status is passed with the raw body to
                // RequestFailStausUtil.
                if (vipInfoBean.getStatus() == 0) {

                    String tzZhengshu = vipInfoBean.getIsvip();

                    // Only the exact string "1" counts as VIP. The flag is stored before the icon
                    // and badges are updated, so later checks read the new value.
                    SharedPreferencesUtil.getInstance(mActivity).setIsVip("1".equals(tzZhengshu));

                    if ("1".equals(tzZhengshu)) {
                        // vip
                        mImageVipIcon.setImageResource(R.mipmap.vip_sh);
                    } else {
                        // 非VIP
                        mImageVipIcon.setImageResource(R.mipmap.vip_sg);
                    }

                    // 刷新用户锁状态
                    synclizeLockStatus();

                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }
        });
    }

    /**
     * Fetches the profile and loads the avatar as a circle from the URL-decoded head URL. An empty
     * URL or a failed request leaves the current image in place.
     */
    public void getUserData() {

        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getUserInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://api.service.example//webservice/account/UserInfo.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {

            }

            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                UserInfoBean userInfoBean = mGson.fromJson(result, UserInfoBean.class);

                if (userInfoBean.getStatus() == 0) {
                    String headurl = userInfoBean.getHeadurl();
                    if (!TextUtils.isEmpty(headurl)) {
                        // 刷新头像
                        GlideUtil.loadCircleBitmap(mActivity, mImageHead, URLDecoder.decode(headurl));
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }
        });
    }

    /**
     * Builds the page once. Most sizes scale with the screen width against a 375-unit design
     * width, so the layout keeps its proportions on any device.
     */
    @Override
    protected void initView(View view) {
        // Arms the one-time riddle load for the first onPageVisible.
        mBooleanIsFirstVisible = true;
        mIntScreenWidth = ScreenUtils.getScreenWidth(mActivity);
        FrameLayout fl_title = view.findViewById(R.id.fl_title);
        // Top padding equal to the status bar height keeps the title bar clear of the status bar.
        fl_title.setPadding(0, StatusBarUtils.getStatusBarHeight(mActivity), 0, 0);
        // 头像
        view.findViewById(R.id.fl_head).setOnClickListener(mClickListener);
        mImageHead = view.findViewById(R.id.iv_head);
        mImageVipIcon = view.findViewById(R.id.iv_vip_icon);


        // Card height keeps a 738:346 ratio after 8 dp of side space. E.g. a width of 1080 px at
        // 3x density gives (1080 - 24) * 346 / 738 = 495 px.
        int topMrycHeight = (mIntScreenWidth - ScreenUtils.dp2px(mActivity, 8)) * 346 / 738;
        // 上半部分
        FrameLayout fl_top_mryc = view.findViewById(R.id.fl_top_mryc);
        LayoutParamsUtil.setLinearLayoutParams(fl_top_mryc, LinearLayout.LayoutParams.MATCH_PARENT, topMrycHeight, null);

        FrameLayout fl_yesterday_midi = view.findViewById(R.id.fl_yesterday_midi);
        // Yesterday's strip is 35/173 of the card height and has a 6/173 margin. With a card of
        // 495 px that is 100 px high with a 17 px margin, using integer division.
        LayoutParamsUtil.setFrameLayoutParams(fl_yesterday_midi, FrameLayout.LayoutParams.MATCH_PARENT, topMrycHeight * 35 / 173, new int[]{0, 0, 0, topMrycHeight * 6 / 173});

        mTextYesterdayMiYu = view.findViewById(R.id.tv_yesterday_miyu);
        // The yesterday label scales with the width. At 1080 px it is 184 by 63 px, and its text
        // is 13/22 of that height, 37 px.
        int yesterdayMiyuWidth = mIntScreenWidth * 64 / 375;
        int yesterdayMiyuHeight = mIntScreenWidth * 22 / 375;
        LayoutParamsUtil.setFrameLayoutParams(mTextYesterdayMiYu, yesterdayMiyuWidth, yesterdayMiyuHeight, new int[]{mIntScreenWidth * 30 / 375, 0, 0, 0});
        mTextYesterdayMiYu.setTextSize(TypedValue.COMPLEX_UNIT_PX, yesterdayMiyuHeight * 13 / 22);
        mTextYesterdayMiYu.setOnClickListener(mClickListener);
        mTextTodayAnswer = view.findViewById(R.id.tv_today_answer);
        LayoutParamsUtil.setFrameLayoutParams(mTextTodayAnswer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, new int[]{0, 0, mIntScreenWidth * 30 / 375, 0});

        TextView tvMrycLabel = view.findViewById(R.id.tv_mryc);
        // The riddle card's label fills the card, offset from one edge by 22/375 of the width, and
        // its text size is 14/375 of the width.
        LayoutParamsUtil.setFrameLayoutParams(tvMrycLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, mIntScreenWidth * 22 / 375, 0, 0});
        tvMrycLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntScreenWidth * 14 / 375);

        mTextTodayAnswerType = view.findViewById(R.id.tv_mryc_answer_type);
        // The answer-type label is inset by 50/375 of the width on two sides, with 12/375-of-width
        // text.
        LayoutParamsUtil.setFrameLayoutParams(mTextTodayAnswerType, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, 0, mIntScreenWidth * 50 / 375, mIntScreenWidth * 50 / 375});
        mTextTodayAnswerType.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntScreenWidth * 12 / 375);


        mTextTodayMiMian = view.findViewById(R.id.tv_mryc_question);
        // The riddle text box is 66/375 of the width high, with margins of 50, 47 and 48 units of
        // 375.
        LayoutParamsUtil.setFrameLayoutParams(mTextTodayMiMian, ViewGroup.LayoutParams.MATCH_PARENT, mIntScreenWidth * 66 / 375, new int[]{mIntScreenWidth * 50 / 375, mIntScreenWidth * 47 / 375, mIntScreenWidth * 48 / 375, 0});

        // The text starts at 18/375 of the width. Uniform autosize may then shrink it in 1 px
        // steps down to 6/375 of the width, e.g. from 51 px to 17 px on a 1080 px screen, so that
        // long riddles fit the fixed box.
        mTextTodayMiMian.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntScreenWidth * 18 / 375);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(mTextTodayMiMian, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTextTodayMiMian, mIntScreenWidth * 6 / 375, mIntScreenWidth * 18 / 375, 1, TypedValue.COMPLEX_UNIT_PX);


        mLinearTodayAnswerAd = view.findViewById(R.id.ll_today_anwser_ad);
        // The "watch ad for answer" row is 83 by 22 units of 375 and shares the 30-unit side
        // offset used by the answer text.
        LayoutParamsUtil.setFrameLayoutParams(mLinearTodayAnswerAd, mIntScreenWidth * 83 / 375, mIntScreenWidth * 22 / 375, new int[]{0, 0, mIntScreenWidth * 30 / 375, 0});
        mLinearTodayAnswerAd.setOnClickListener(mClickListener);

        mImageTodayAnswerAd = view.findViewById(R.id.iv_today_anwser_ad);
        // The ad icon is a square of 18/375 of the width. Its visibility is what the answer-row
        // click later tests to decide whether an ad is needed.
        LayoutParamsUtil.setLinearLayoutParams(mImageTodayAnswerAd, mIntScreenWidth * 18 / 375, mIntScreenWidth * 18 / 375, new int[]{0, 0, mIntScreenWidth * 3 / 375, 0});


        TextView tvAnswerAd = view.findViewById(R.id.tv_today_anwser_ad_text);
        tvAnswerAd.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntScreenWidth * 13 / 375);


        // Each game entry gets the shared listener. Its lock badge is kept so that openCmPage can
        // hide it after an unlock.
        FrameLayout fl_zhcm = view.findViewById(R.id.fl_zhcm);
        fl_zhcm.setOnClickListener(mClickListener);
        mImageZhSuo = view.findViewById(R.id.iv_zh_suo);
        LinearLayout ll_czm = view.findViewById(R.id.ll_czm);
        ll_czm.setOnClickListener(mClickListener);
        LinearLayout ll_cdw = view.findViewById(R.id.ll_cdw);
        ll_cdw.setOnClickListener(mClickListener);

        LinearLayout ll_czw = view.findViewById(R.id.ll_czw);
        ll_czw.setOnClickListener(mClickListener);

        LinearLayout ll_cdm = view.findViewById(R.id.ll_cdm);
        ll_cdm.setOnClickListener(mClickListener);

        mImageCzmSuo = view.findViewById(R.id.iv_czm_suo);

        mImageCdwSuo = view.findViewById(R.id.iv_cdw_suo);
        mImageCzwSuo = view.findViewById(R.id.iv_czw_suo);

        mImageCdmSuo = view.findViewById(R.id.iv_cdm_suo);

        FrameLayout fl_kt = view.findViewById(R.id.fl_kt);
        fl_kt.setOnClickListener(mClickListener);
        mImagektSuo = view.findViewById(R.id.iv_kt_suo);

        FrameLayout fl_njjzw = view.findViewById(R.id.fl_njjzw);
        fl_njjzw.setOnClickListener(mClickListener);
        mImageNjjzwSuo = view.findViewById(R.id.iv_njjzw_suo);

        // Badges are set from local lock state as soon as the views exist, before any network
        // response arrives.
        synclizeLockStatus();

        ImageView iv_czvip_btn = view.findViewById(R.id.iv_czvip_btn);
        iv_czvip_btn.setOnClickListener(mClickListener);

        mImageZhutiBanner = view.findViewById(R.id.iv_zhuti_banner);
        mImageZhutiBanner.setOnClickListener(mClickListener);

        ScrollView scrollView = view.findViewById(R.id.scrollview);
        // Adds overscroll bounce to the page's scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }


    /**
     * Loads the banner config. Network failures are ignored and an empty body leaves the banner as
     * it is.
     */
    private void getZhutiData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "queryIndexHdCfg");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://api.service.example//miniapp/miyu/miyu.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {

            }

            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                // 判断json是否变化,变化了才更新
                if (!TextUtils.isEmpty(mStringZhuTiResult) && mStringZhuTiResult.equals(result)) {
                    return;
                }

                mStringZhuTiResult = result;


                // 解析json数据
                ZhuTiBean zhuTiBean = mGson.fromJson(result, ZhuTiBean.class);

                if (zhuTiBean.getStatus() == 0) {

                    String img = zhuTiBean.getImg();

                    int height = zhuTiBean.getImg_height();
                    int width = zhuTiBean.getImg_width();
                    // The banner is hidden when the image is missing or either dimension is not
                    // positive, which also keeps the height calculation from dividing by zero.
                    if (TextUtils.isEmpty(img) || height <= 0 || width <= 0) {
                        mImageZhutiBanner.setVisibility(View.GONE);
                    } else {
                        mImageZhutiBanner.setVisibility(View.VISIBLE);
                        // The height keeps the image's aspect ratio at full width. E.g. a 750 by
                        // 300 image on a 1080 px screen gets 1080 * 300 / 750 = 432 px.
                        LayoutParamsUtil.setLinearLayoutParams(mImageZhutiBanner, ViewGroup.LayoutParams.MATCH_PARENT, mIntScreenWidth * height / width, null);
                        GlideUtil.loadBitmap(mActivity, mImageZhutiBanner, URLDecoder.decode(img));
                        mZhuTiClickBean = zhuTiBean.getClick();
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }
        });
    }

    /**
     * Sets each of the seven mode badges from LockUtil. An unlocked mode hides its badge. A locked
     * one shows the VIP badge when locktype is "2" and the padlock for any other value, including
     * null.
     */
    private void synclizeLockStatus() {
        LockPointBean zhLockPointBean = LockUtil.checkUnLockStatus("zh");
        if (zhLockPointBean.isUnlock()) {
            mImageZhSuo.setVisibility(View.GONE);
        } else {
            mImageZhSuo.setVisibility(View.VISIBLE);
            String locktype = zhLockPointBean.getLocktype();
            if ("2".equals(locktype)) {
                mImageZhSuo.setImageResource(R.mipmap.vip_s);
            } else {
                mImageZhSuo.setImageResource(R.mipmap.lock);
            }
        }

        LockPointBean zmLockPointBean = LockUtil.checkUnLockStatus("zm");
        if (zmLockPointBean.isUnlock()) {
            mImageCzmSuo.setVisibility(View.GONE);
        } else {
            mImageCzmSuo.setVisibility(View.VISIBLE);
            String locktype = zmLockPointBean.getLocktype();
            if ("2".equals(locktype)) {
                mImageCzmSuo.setImageResource(R.mipmap.vip_s);
            } else {
                mImageCzmSuo.setImageResource(R.mipmap.lock);
            }
        }


        LockPointBean dwLockPointBean = LockUtil.checkUnLockStatus("dw");
        if (dwLockPointBean.isUnlock()) {
            mImageCdwSuo.setVisibility(View.GONE);
        } else {
            mImageCdwSuo.setVisibility(View.VISIBLE);
            String locktype = dwLockPointBean.getLocktype();
            if ("2".equals(locktype)) {
                mImageCdwSuo.setImageResource(R.mipmap.vip_s);
            } else {
                mImageCdwSuo.setImageResource(R.mipmap.lock);
            }
        }

        LockPointBean zwLockPointBean = LockUtil.checkUnLockStatus("zw");
        if (zwLockPointBean.isUnlock()) {
            mImageCzwSuo.setVisibility(View.GONE);
        } else {
            mImageCzwSuo.setVisibility(View.VISIBLE);
            String locktype = zwLockPointBean.getLocktype();
            if ("2".equals(locktype)) {
                mImageCzwSuo.setImageResource(R.mipmap.vip_s);
            } else {
                mImageCzwSuo.setImageResource(R.mipmap.lock);
            }
        }


        LockPointBean dmLockPointBean = LockUtil.checkUnLockStatus("dm");
        if (dmLockPointBean.isUnlock()) {
            mImageCdmSuo.setVisibility(View.GONE);
        } else {
            mImageCdmSuo.setVisibility(View.VISIBLE);
            String locktype = dmLockPointBean.getLocktype();
            if ("2".equals(locktype)) {
                mImageCdmSuo.setImageResource(R.mipmap.vip_s);
            } else {
                mImageCdmSuo.setImageResource(R.mipmap.lock);
            }
        }


        LockPointBean ktLockPointBean = LockUtil.checkUnLockStatus("kt");
        if (ktLockPointBean.isUnlock()) {
            mImagektSuo.setVisibility(View.GONE);
        } else {
            mImagektSuo.setVisibility(View.VISIBLE);
            String locktype = ktLockPointBean.getLocktype();
            if ("2".equals(locktype)) {
                mImagektSuo.setImageResource(R.mipmap.vip_s);
            } else {
                mImagektSuo.setImageResource(R.mipmap.lock);
            }
        }

        LockPointBean njjzwLockPointBean = LockUtil.checkUnLockStatus("njjzw");
        if (njjzwLockPointBean.isUnlock()) {
            mImageNjjzwSuo.setVisibility(View.GONE);
        } else {
            mImageNjjzwSuo.setVisibility(View.VISIBLE);
            String locktype = njjzwLockPointBean.getLocktype();
            if ("2".equals(locktype)) {
                mImageNjjzwSuo.setImageResource(R.mipmap.vip_s);
            } else {
                mImageNjjzwSuo.setImageResource(R.mipmap.lock);
            }
        }

    }


    /**
     * Loads the daily riddle. Each text field is URL-decoded and set only when non-empty, so a
     * missing field keeps whatever the view already shows.
     */
    private void getMrycData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "queryMrMiyu");

        HttpUtil.getInstance().postFormRequest(mActivity, "https://api.service.example//miniapp/miyu/miyu.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {

            }

            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                IndexMrycBean indexMrycBean = mGson.fromJson(result, IndexMrycBean.class);

                if (indexMrycBean.getStatus() == 0) {
                    MiYuBean todayMiyu = indexMrycBean.getToday();
                    if (todayMiyu != null) {

                        String mimian = todayMiyu.getMimian();
                        if (!TextUtils.isEmpty(mimian)) {
                            // Line count is known only after layout, so the text is kept invisible
                            // until the posted runnable has chosen the gravity. This avoids a
                            // visible jump.
                            mTextTodayMiMian.setVisibility(View.INVISIBLE);
                            mTextTodayMiMian.setText(URLDecoder.decode(mimian));
                            mTextTodayMiMian.post(new Runnable() {
                                @Override
                                public void run() {
                                    int lineCount = mTextTodayMiMian.getLineCount();
                                    // Multi-line riddles are only centred vertically, while a
                                    // single line is centred both ways.
                                    if (lineCount > 1) {
                                        mTextTodayMiMian.setGravity(Gravity.CENTER_VERTICAL);
                                    } else {
                                        mTextTodayMiMian.setGravity(Gravity.CENTER);
                                    }
                                    mTextTodayMiMian.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        String type = todayMiyu.getType();
                        if (!TextUtils.isEmpty(type)) {
                            mTextTodayAnswerType.setText(URLDecoder.decode(type));
                        }

                        String midi = todayMiyu.getMidi();
                        if (!TextUtils.isEmpty(midi)) {
                            mTextTodayAnswer.setText("谜底：" + URLDecoder.decode(midi));
                        }

                        // The key parts are refreshed on each successful load. getTodayFirstTime
                        // is divided by 1000 to turn milliseconds into seconds, matching the
                        // format the preference stores.
                        mStringTodayMyid = todayMiyu.getMyid();
                        mLongTodayMyid = CalendarUtil.getTodayFirstTime() / 1000;

                        if (!TextUtils.isEmpty(mStringTodayMyid)) {
                            String indexScanAdShowAnswer = SharedPreferencesUtil.getInstance(mActivity).getIndexScanAdShowAnswer();

                            // 谜面看广告:成为vip可直接显示
                            boolean isShowAnswer = false;
                            // Here the answer text, the ad row and the icon are all set together,
                            // unlike the later-visit path in onPageVisible, which touches only the
                            // icon.
                            if (UserAccountUtil.canUseVip(mActivity)) {
                                isShowAnswer = true;
                            } else {
                                if (!TextUtils.isEmpty(indexScanAdShowAnswer)) {
                                    if (indexScanAdShowAnswer.equals(mStringTodayMyid + "_" + mLongTodayMyid)) {
                                        isShowAnswer = true;
                                    }
                                }
                            }

                            if (isShowAnswer) {
                                mTextTodayAnswer.setVisibility(View.VISIBLE);
                                mLinearTodayAnswerAd.setVisibility(View.GONE);
                                mImageTodayAnswerAd.setVisibility(View.GONE);

                            } else {
                                mTextTodayAnswer.setVisibility(View.GONE);
                                mLinearTodayAnswerAd.setVisibility(View.VISIBLE);
                                mImageTodayAnswerAd.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    // The yesterday label is made visible only when the server sent yesterday's
                    // riddle, and its object is stored for the dialog.
                    mYesterdayMiYu = indexMrycBean.getYestoday();
                    if (mYesterdayMiYu != null) {
                        mTextYesterdayMiYu.setVisibility(View.VISIBLE);
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }
        });
    }


    /**
     * All taps go through this CustClickListener, which forwards them to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };

    /**
     * Drops taps that the shared debounce rejects, then dispatches on the view id.
     */
    private void onPageViewClick(View view) {

        if (mAntiShake.check(view)) {
            // 防抖点击
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.ll_today_anwser_ad) {

            // Disabling the row blocks repeat taps while an ad plays. Only the direct path,
            // playSuccess and playFailed make it clickable again.
            mLinearTodayAnswerAd.setClickable(false);
            // A hidden icon means the answer is already earned, either as a VIP or by a watched ad
            // today, so the reveal is saved and shown without an ad.
            if (mImageTodayAnswerAd.getVisibility() != View.VISIBLE) {
                SharedPreferencesUtil.getInstance(mActivity).setIndexScanAdShowAnswer(mStringTodayMyid, mLongTodayMyid);
                mLinearTodayAnswerAd.setVisibility(View.GONE);
                mTextTodayAnswer.setVisibility(View.VISIBLE);
                mLinearTodayAnswerAd.setClickable(true);
            } else {
                // Rewarded ad through AdPlayUtil. Only a success callback saves today's key and
                // reveals the answer.
                AdPlayUtil.getInstance(mActivity).playJlAd(mActivity, new AdPlayUtil.AdPlayStatus() {
                    @Override
                    public void playSuccess(AdSuccessBean bean) {
                        SharedPreferencesUtil.getInstance(mActivity).setIndexScanAdShowAnswer(mStringTodayMyid, mLongTodayMyid);
                        mLinearTodayAnswerAd.setVisibility(View.GONE);
                        mTextTodayAnswer.setVisibility(View.VISIBLE);
                        mLinearTodayAnswerAd.setClickable(true);
                        if(bean!=null){
                            String codeid = bean.getCodeid();
                            String type = bean.getType();
                            int clickCnt = bean.getClickCnt();
                            // When the ad reports details, its code id, type and click count are
                            // uploaded under the "mryc" tag.
                            GameActionUpLoadUtil.submitAdAction(mActivity, "mryc",type,codeid,clickCnt);
                        }
                    }

                    @Override
                    public void playFailed(AdErrorBean bean) {
                        mLinearTodayAnswerAd.setClickable(true);
                        if(bean!=null){
                            // An error code of -1 produces no toast. Every other failure that
                            // comes with a bean shows "ad failed to load".
                            if(bean.getErrorCode()!=-1){
                                ToastUtils.showShortToast("广告加载失败");
                            }
                        }
                    }

                    @Override
                    public void playShow(AdShowBean bean) {
                    }
                });
            }
        } else if (viewId == R.id.tv_yesterday_miyu) {
            FloatShowDialog.getInstance().showYesterdayMyFloat(mActivity, mYesterdayMiYu);
        } else if (viewId == R.id.fl_zhcm) {
            // "zh" is given no badge, so only a later synclizeLockStatus updates its icon. The
            // other entries pass theirs so that an unlock can hide it at once.
            openCmPage("zh", null);
        } else if (viewId == R.id.ll_czm) {
            openCmPage("zm", mImageCzmSuo);
        } else if (viewId == R.id.ll_cdw) {
            openCmPage("dw", mImageCdwSuo);
        } else if (viewId == R.id.ll_czw) {
            openCmPage("zw", mImageCzwSuo);
        } else if (viewId == R.id.ll_cdm) {
            openCmPage("dm", mImageCdmSuo);
        } else if (viewId == R.id.fl_kt) {
            openCmPage("kt", mImagektSuo);
        } else if (viewId == R.id.fl_njjzw) {
            openCmPage("njjzw", mImageNjjzwSuo);
        } else if (viewId == R.id.iv_zhuti_banner) {
            // banner 第一个主题:
            if (mZhuTiClickBean == null) {
                return;
            }

            String mtype = mZhuTiClickBean.getMtype();
            String action = mZhuTiClickBean.getAction();
            if (TextUtils.isEmpty(mtype) || TextUtils.isEmpty(action)) {
                return;
            }

            if ("openDaTi".equals(action)) {
                Intent intent = new Intent();
                // "xccm", "kt" and "njjzw" map to their own activities, and any other mtype falls
                // back to ZHGameActivity. The mtype is always passed as an extra.
                if("xccm".equals(mtype)){
                    intent.setClass(mActivity, ZhuTiGameActivity.class);
                }else if("kt".equals(mtype)){
                    intent.setClass(mActivity, KtGameActivity.class);
                }else if("njjzw".equals(mtype)){
                    intent.setClass(mActivity, NjjzwGameActivity.class);
                }else{
                    intent.setClass(mActivity, ZHGameActivity.class);
                }
                intent.putExtra("mtype", mtype);
                startActivity(intent);
            }


        } else if (viewId == R.id.fl_head) {
            // Tapping the avatar switches the host to its mine tab.
            PageUtils.selectPage(mActivity, IndexActivity.MENU_MINE, "");
        } else if (viewId == R.id.iv_czvip_btn) {
            // Clears any runnable left by openCmPage, so that buying VIP from this button does not
            // also launch a game chosen earlier.
            mActivity.setmRunnableAfterBuyVip(null);
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(mActivity, clickBean);
        }
    }

    /**
     * 打开闯关页面
     * mtype: 游戏类型
     * ivSuo: 需要取消显示的锁图标
     */
    private void openCmPage(String mtype, ImageView ivSuo) {
        // Reads the lock state for mtype, then builds the launch step, the post-VIP-purchase step
        // and the unlock request that share it.
        LockPointBean lockPointBean = LockUtil.checkUnLockStatus(mtype);

        // "zh", "zm", "dw", "zw" and "dm" all open ZHGameActivity. "kt" and "njjzw" have their own
        // activities, and any other value launches nothing.
        final Runnable intoRunnable = new Runnable() {
            @Override
            public void run() {
                if ("zh".equals(mtype) || "zm".equals(mtype)
                        || "dw".equals(mtype) || "zw".equals(mtype)
                        || "dm".equals(mtype)
                ) {
                    Intent intent = new Intent(mActivity, ZHGameActivity.class);
                    intent.putExtra("mtype", mtype);
                    startActivity(intent);
                } else if ("kt".equals(mtype)) {
                    Intent intent = new Intent(mActivity, KtGameActivity.class);
                    intent.putExtra("mtype", mtype);
                    startActivity(intent);
                } else if ("njjzw".equals(mtype)) {
                    Intent intent = new Intent(mActivity, NjjzwGameActivity.class);
                    intent.putExtra("mtype", mtype);
                    startActivity(intent);
                }
            }
        };

        // 设置VIP购买成功执行的后续动作
        mActivity.setmRunnableAfterBuyVip(new Runnable() {
            @Override
            public void run() {
                // If the user buys VIP during this unlock, the badge, when given, is hidden and
                // the game opens. The host activity holds this runnable until it is replaced or
                // cleared.
                if (ivSuo != null) {
                    ivSuo.setVisibility(View.GONE);
                }
                intoRunnable.run();
            }
        });

        // LockUtil decides how the scene is unlocked and calls back with a status. Each success
        // first records the unlock for this mtype in preferences.
        LockUtil.unLockScene(mActivity, lockPointBean, new IUnlockSuccess() {
            @Override
            public void onSuccess(int status) {

                SharedPreferencesUtil.getInstance(mActivity).setUnlockStatusByUser(mtype, true);

                // status 为 1 时先增加体力再进入
                if (status == 1) {
                    // 隐藏本类型锁
                    if (ivSuo != null) {
                        ivSuo.setVisibility(View.GONE);
                    }
                    // Status 1 grants stamina before entering. The five modes that share
                    // ZHGameActivity also share the "zh" stamina pool, while "kt" and "njjzw" use
                    // their own.
                    String tiliType = mtype;
                    if ("zh".equals(mtype) || "zm".equals(mtype)
                            || "dw".equals(mtype) || "zw".equals(mtype)
                            || "dm".equals(mtype)) {
                        tiliType = "zh";
                    }
                    // The game opens only after addTili reports success, so a failed stamina
                    // request leaves the user on this page.
                    addTili(tiliType, new ISuccess() {
                        @Override
                        public void success() {
                            intoRunnable.run();
                        }
                    });
                } else {
                    // Any other status enters at once, without a stamina request and without
                    // hiding the badge.
                    intoRunnable.run();
                }
            }
        });
    }

    /**
     * 增加体力
     *
     * @param mtype    类型
     * @param iSuccess 完成后回调操作
     */
    private void addTili(final String mtype, final ISuccess iSuccess) {
        // Posts an addTili request for the given type with a fixed tl value of 9999. iSuccess runs
        // only on a status-0 reply.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "addTili");
        map.put("mtype", mtype);
        map.put("tl", "9999");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://api.service.example//miniapp/com/tili.ashx", map, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        // A network failure shows a toast and never calls iSuccess, so the pending
                        // game launch is dropped.
                        ToastUtils.showShortToast("网络异常，请检查当前网络");
                    }


                    @Override
                    public void requestSuccess(String result) throws Exception {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        Gson gson = new Gson();
                        TiLiBean tiLiBean = gson.fromJson(result, TiLiBean.class);
                        // A body that parses to null is ignored without a callback.
                        if (tiLiBean == null) {
                            return;
                        }
                        // A non-zero status is handed to the shared error handler and stops there.
                        // Only status 0 with a non-null callback continues to the game.
                        if (tiLiBean.getStatus() != 0) {
                            RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                            return;
                        } else {
                            if (iSuccess != null) {
                                iSuccess.success();
                            }
                        }
                    }
                });
    }
}
