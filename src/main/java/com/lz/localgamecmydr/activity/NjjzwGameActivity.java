/*
 * Drives a level-by-level question screen. After the ad configuration request finishes or fails,
 * it asks the server for the next level, fills the question and tips views, and lets the player
 * reveal the tips panel, collect the current item, or move on. Revealing the tips costs one unit
 * of the "njjzw_answer" stamina unless the user can use VIP; with none left, the player can watch
 * a reward ad or buy VIP. Moving on first submits the level, then records the item id locally and
 * loads the next level, which always starts with levelClear. mBooleanCanGameClick and
 * mBooleanIsShowTishi gate the clicks, and mRunnableAfterBuyVip holds one deferred action that
 * onActivityResult runs after a successful purchase.
 */
package com.lz.localgamecmydr.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.GameLevelBean;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.ISuccess;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.CollectionUtils;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.JsonUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ThreadPoolUtils;
import com.lz.localgamecmydr.utils.TiLiUtil;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.localgamecmydr.utils.UserAccountUtil;
import com.lz.localgamecmydr.utils.db.DbService;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

public class NjjzwGameActivity extends BaseActivity {
    private LinearLayout mLinearLevelInfo;
    private TextView mTextLevel;
    private FrameLayout mFrameTips;
    private TextView mTextTips;
    private TextView mTextQuestion;
    private FrameLayout mFrameAnswerBtns;
    private TextView mTextAnswerSee;
    private LinearLayout mLinearAnswerSeeCnt;
    private TextView mTextAnswerCnt;
    private ImageView mImageSc;
    private FrameLayout mFrameNoChanceArea;
    private FrameLayout mFrameForceVipFloat;
    private FrameLayout mFrameTongGuan;
    private FrameLayout mFrameBottom;
    private FrameLayout mFrameXXL;

    /**
     * Game type taken from the "mtype" extra, or "njjzw" when the extra is missing or empty. It is
     * sent with every level request and used to build the action names reported for ads ("xxl_"
     * and "ts_" prefixes).
     */
    private String mStringMtype;
    /**
     * Whether the current item is in the local collection. It is set from the database lookup in
     * setLevelData and flipped by the collect icon; the icon image follows it.
     */
    private boolean mBooleanHasCollection;
    /**
     * Snapshot of the current level (id, question, answer field, type, mtype) that is handed to
     * CollectionUtils when the player collects it. It is null between levelClear and setLevelData.
     */
    private MiYuBean mCurrentMiYuBean;
    private int mIntScreenWidth;
    private boolean mBooleanCanGameClick;//问题内容是否加载完成，才可以点击进入下一题
    /**
     * Id of the current level's item. It is emptied by levelClear, which makes the collect click a
     * no-op until the next level arrives.
     */
    private String mStringMyid;
    /**
     * Set while an updateUserLevel request is in flight, so a second call to upDateUserLevel
     * returns without sending anything until that request succeeds or fails.
     */
    private boolean mBooleanIsUpload;
    /**
     * True while the tips fade-in is playing. The reveal and reward-ad clicks ignore input until
     * onAnimationEnd or onAnimationCancel clears it.
     */
    private boolean mBooleanIsShowTishi;
    /**
     * Handle on the running tips fade-in, kept so a new reveal or levelClear can stop it before
     * starting again.
     */
    private YoYo.YoYoString mTishiAnimation;
    /**
     * Overwritten from the server's "tl_num" field when the ad configuration request returns
     * status 0.
     */
    private int mIntTLNum=3;//体力数量，由广告配置下发

    /**
     * Feed-ad slot id read from the ad preferences in setLevelData. The feed ad is laid out only
     * when this id is non-empty and the user cannot use VIP.
     */
    private String mStringXXLid;
    private int mIntXxlWidthDp;
    private int mIntXxlHeightDp;
    /**
     * Pixel height given to the feed-ad container on the previous layout pass, 0 before the first.
     * A later pass that computes a different height hides the current ad so it can be shown again
     * at the new size.
     */
    private int mIntLastXXlHieght;


    /**
     * Single listener shared by every clickable view; all clicks are routed to onPageViewClick,
     * which branches on the view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    /**
     * Main-thread handler used only for the 1500 ms re-enable of the next button. finish clears it
     * so that callback cannot fire after the screen closes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private int mIntXXlStatus = -1;//-1未设置，0可以获取题目而且有提示剩余机会，1没有剩余提示机会
    private Runnable mRunnableAfterBuyVip;//购买、续费完成后处理逻辑


    /**
     * Inflates the layout, then initView sizes the views and starts the config-then-level request
     * chain.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_njjzw_game);
        initView();
    }

    private void initView() {
        // Full-screen mode with a translucent status bar. The page's root layout is then padded by
        // the status bar height so content starts below it.
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        LinearLayout ll = findViewById(R.id.ll_game_page);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        ll.setPadding(0, statusBarHeight, 0, 0);
        // mIntTopImageHeight accumulates 128dp plus the status bar height plus the scroll-top
        // image height. It becomes the top margin of the force-VIP float, so that float sits below
        // the header area.
        int mIntTopImageHeight = ScreenUtils.dp2px(this, 128);
        mIntTopImageHeight = mIntTopImageHeight+statusBarHeight;

        mIntScreenWidth = ScreenUtils.getScreenWidth(this);
        Intent intent = getIntent();
        mStringMtype = intent.getStringExtra("mtype");
        mStringMtype = TextUtils.isEmpty(mStringMtype) ? "njjzw" : mStringMtype;//预防mtype为空值
        ImageView imageBack = findViewById(R.id.iv_back);
        imageBack.setOnClickListener(mClickListener);
        ImageView mImageJuanzhouTop = findViewById(R.id.iv_juanzhou_top);
        // The scroll images keep a 710:26 ratio across the screen width minus 20dp. For example, a
        // 1080 px wide screen where 20dp is 60 px gives (1080 - 60) * 26 / 710 = 37 px after
        // integer division.
        int imageHeight = (mIntScreenWidth - ScreenUtils.dp2px(this, 20)) * 26 / 710;//默认照片比例710*26
        LayoutParamsUtil.setLinearLayoutParams(mImageJuanzhouTop, LinearLayout.LayoutParams.MATCH_PARENT, imageHeight, null);
        mIntTopImageHeight = mIntTopImageHeight+imageHeight;
        ImageView mImageJuanZHouBottom = findViewById(R.id.iv_juanzhou_bottom);
        LayoutParamsUtil.setLinearLayoutParams(mImageJuanZHouBottom, LinearLayout.LayoutParams.MATCH_PARENT, imageHeight, null);

        LinearLayout mLinearQusetionContent = findViewById(R.id.ll_question_content);
        // Side margins scale with width: 10dp plus 7/375 of the screen width. On a 1080 px screen
        // where 10dp is 30 px, that is 30 + 7560 / 375 = 30 + 20 = 50 px on each side.
        LayoutParamsUtil.setLinearLayoutParams(mLinearQusetionContent, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, new int[]{ScreenUtils.dp2px(this, 10) + mIntScreenWidth * 7 / 375, 0, ScreenUtils.dp2px(this, 10) + mIntScreenWidth * 7 / 375, 0});

        mLinearLevelInfo = findViewById(R.id.ll_level_info);
        // Level info stays invisible until a level is actually shown, so no stale or empty level
        // number appears while the first request is pending.
        mLinearLevelInfo.setVisibility(View.INVISIBLE);
        mTextLevel = findViewById(R.id.tv_level);
        ImageView imageBg = findViewById(R.id.iv_bg);
        // Background height is 102/375 of the screen width, e.g. 1080 * 102 / 375 = 293 px.
        LayoutParamsUtil.setFrameLayoutParams(imageBg, FrameLayout.LayoutParams.MATCH_PARENT, mIntScreenWidth * 102 / 375, null);

        TextView textNext = findViewById(R.id.tv_next);
        textNext.setOnClickListener(mClickListener);
        LayoutParamsUtil.setFrameLayoutParams(textNext, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, new int[]{0, mIntScreenWidth * 32 / 375, 0, 0});

        mFrameTips = findViewById(R.id.fl_answer);

        mTextTips = findViewById(R.id.tv_tips);
        mTextQuestion = findViewById(R.id.tv_question);

        mFrameAnswerBtns = findViewById(R.id.fl_answer_btn);
        mFrameAnswerBtns.setOnClickListener(mClickListener);
        // The reveal button, the collect icon and the no-chance area start hidden; setLevelData
        // decides which of them the current user sees.
        mFrameAnswerBtns.setVisibility(View.GONE);
        mTextAnswerSee = findViewById(R.id.tv_answer_see_answer);
        mLinearAnswerSeeCnt = findViewById(R.id.ll_answer_cnt);
        mTextAnswerCnt = findViewById(R.id.iv_answer_cnt);
        mImageSc = findViewById(R.id.iv_sc);
        mImageSc.setOnClickListener(mClickListener);
        mImageSc.setVisibility(View.GONE);

        mFrameNoChanceArea = findViewById(R.id.fl_no_answer_area);
        FrameLayout mFrameSeeAd = findViewById(R.id.fl_see_ad);
        mFrameSeeAd.setOnClickListener(mClickListener);
        FrameLayout mFrameCvip = findViewById(R.id.fl_czvip);
        mFrameCvip.setOnClickListener(mClickListener);
        mFrameNoChanceArea.setVisibility(View.GONE);

        mFrameBottom = findViewById(R.id.fl_bottom);
        mFrameXXL = findViewById(R.id.fl_xxl);
        //强制开通vip的页面
        mFrameForceVipFloat = findViewById(R.id.fl_froce_vip_page);
        TextView mTextForceVip = findViewById(R.id.tv_force_vip);
        TextView mTextForceBackIndex = findViewById(R.id.tv_force_back_index);
        mTextForceVip.setOnClickListener(mClickListener);
        mTextForceBackIndex.setOnClickListener(mClickListener);
        FrameLayout mFrameForceVip = findViewById(R.id.fl_froce_vip_float);
        LayoutParamsUtil.setLinearLayoutParams(mFrameForceVip, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, new int[]{ScreenUtils.dp2px(this, 48), mIntTopImageHeight, ScreenUtils.dp2px(this, 48), 0});
        //全部通关页面
        mFrameTongGuan = findViewById(R.id.fl_tongguan_page);
        TextView mTextTongguanBackIndex = findViewById(R.id.tv_tongguan_back);
        mTextTongguanBackIndex.setOnClickListener(mClickListener);
        // The level is requested only after the ad configuration call returns, whether it
        // succeeded or failed, so mIntTLNum has been updated before the first level when the
        // server answers with status 0.
        getAdConfig(new ISuccess() {
            @Override
            public void success() {
                getLevelData();
            }
        });

    }


    /**
     * 获取广告配置
     */
    private void getAdConfig(final ISuccess onSuccess) {

        HashMap<String, String> mapRequest = new HashMap<>();
        mapRequest.put("action", "getAdConfig");
        mapRequest.put("scene", "njjzw_answer");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//webservice/config/adConfig.ashx", mapRequest, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result))
                    return;
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                if (status == 0) {
                    String strTlNum = JsonUtil.getStringInJson(jsonObject, "tl_num", "8");
                    if (!TextUtils.isEmpty(strTlNum)) {
                        mIntTLNum = Integer.parseInt(strTlNum);
                    }
                }
                if (onSuccess != null) onSuccess.success();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
                if (onSuccess != null) onSuccess.success();
            }
        });

    }


    /**
     * 从服务器获取下一关数据
     */
    private void getLevelData() {
        // Reset runs before the request, so clicks are blocked and the old question, tips and id
        // are gone while the next level loads.
        levelClear();
        HashMap<String, String> mapRequest = new HashMap<>();
        mapRequest.put("action", "queryNextMiyu");
        mapRequest.put("mtype", mStringMtype);
        mapRequest.put("classid", "0");
        // The server is always asked with classid and myid of "0"; the next level is chosen by the
        // server from mtype.
        mapRequest.put("myid", "0");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//miniapp/miyu/miyu.ashx", mapRequest, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result))
                    return;
                GameLevelBean gameLevelBean = mGson.fromJson(result, GameLevelBean.class);
                int status = gameLevelBean.getStatus();
                // Status 0 carries a level. When lv_for_vip is "1", the level is shown only to a
                // user who can use VIP; anyone else sees the force-VIP float and setLevelData is
                // not called. Status 100 means every level is cleared and shows the completion
                // page. Any other status is handed to RequestFailStausUtil with the raw reply.
                if (status == 0) {
                    if ("1".equals(gameLevelBean.getLv_for_vip())) {//需要VIP
                        boolean canUseVip = UserAccountUtil.canUseVip(NjjzwGameActivity.this);
                        if (canUseVip) {
                            mLinearLevelInfo.setVisibility(View.VISIBLE);
                            mFrameForceVipFloat.setVisibility(View.GONE);
                            setLevelData(gameLevelBean);
                        } else {
                            mFrameForceVipFloat.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLinearLevelInfo.setVisibility(View.VISIBLE);
                        mFrameForceVipFloat.setVisibility(View.GONE);
                        setLevelData(gameLevelBean);
                    }
                } else if (status == 100) {//全部通关
                    mFrameTongGuan.setVisibility(View.VISIBLE);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(NjjzwGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * 设置关卡信息
     */
    private void setLevelData(final GameLevelBean gameLevelBean) {
        if (gameLevelBean == null)
            return;
        boolean canUseVip = UserAccountUtil.canUseVip(this);
        // 0 means the reveal button is offered and 1 means the player has no stamina left. VIP
        // users keep 0 and skip the feed-ad status check entirely.
        int mIntTmpXxlStatus = 0;
        if (canUseVip) {
            mFrameAnswerBtns.setVisibility(View.VISIBLE);
            mFrameNoChanceArea.setVisibility(View.GONE);
            mLinearAnswerSeeCnt.setVisibility(View.GONE);
            // VIP users see no remaining-count row, so the "see answer" label is pushed 33dp down
            // instead of 23dp to stay centred in the button.
            LayoutParamsUtil.setFrameLayoutParams(mTextAnswerSee, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, new int[]{0, ScreenUtils.dp2px(this, 33), 0, 0});
        } else {
            mLinearAnswerSeeCnt.setVisibility(View.VISIBLE);
            LayoutParamsUtil.setFrameLayoutParams(mTextAnswerSee, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, new int[]{0, ScreenUtils.dp2px(this, 23), 0, 0});
            if (TiLiUtil.hasTili(NjjzwGameActivity.this, "njjzw_answer")) {
                mFrameAnswerBtns.setVisibility(View.VISIBLE);
                // Shows how many "njjzw_answer" stamina units remain; the reveal click consumes
                // one of them.
                mTextAnswerCnt.setText("" + TiLiUtil.getHasTiliCnt(NjjzwGameActivity.this, "njjzw_answer"));
                mFrameNoChanceArea.setVisibility(View.GONE);
            } else {
                mFrameAnswerBtns.setVisibility(View.GONE);
                mFrameNoChanceArea.setVisibility(View.VISIBLE);
                mIntTmpXxlStatus = 1;
            }
            // The feed ad is hidden only when the status changes from the last level, including
            // the first change from -1. Consecutive levels with the same status keep the ad that
            // is already showing.
            if (mIntTmpXxlStatus != mIntXXlStatus) {
                mIntXXlStatus = mIntTmpXxlStatus;
                try {
                    AdPlayUtil.getInstance(NjjzwGameActivity.this).hideXXLAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mStringMyid = gameLevelBean.getMyid();

        String tips = gameLevelBean.getTips();
        if (!TextUtils.isEmpty(tips)) {
            // The text is set while invisible and shown in a posted runnable, after layout has
            // produced a line count. This avoids a visible jump in gravity. Multi-line text uses
            // CENTER_VERTICAL so its lines are not each centred horizontally; a single line is
            // fully centred.
            mTextTips.setVisibility(View.INVISIBLE);
            mTextTips.setText(URLDecoder.decode(tips));
            mTextTips.post(new Runnable() {
                @Override
                public void run() {
                    if (mTextTips.getLineCount() > 1) {
                        mTextTips.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        mTextTips.setGravity(Gravity.CENTER);
                    }
                    mTextTips.setVisibility(View.VISIBLE);
                }
            });

        }
        String strLevel = gameLevelBean.getLv();
        if (!TextUtils.isEmpty(strLevel)) {
            mTextLevel.setText(strLevel);
        }
        String mimian = gameLevelBean.getMimian();
        if (!TextUtils.isEmpty(mimian)) {
            mTextQuestion.setVisibility(View.INVISIBLE);
            // Question text arrives URL-encoded and is decoded with the platform default charset
            // before display; it is laid out the same way as the tips.
            mTextQuestion.setText(URLDecoder.decode(mimian));
            mTextQuestion.post(new Runnable() {
                @Override
                public void run() {
                    if (mTextQuestion.getLineCount() > 1) {
                        mTextQuestion.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        mTextQuestion.setGravity(Gravity.CENTER);
                    }
                    mTextQuestion.setVisibility(View.VISIBLE);
                }
            });
        }
        String tips2 = gameLevelBean.getTips();
        if (!TextUtils.isEmpty(tips2)) {
            mTextTips.setText(URLDecoder.decode(tips2));//提示内容
        }
        // Built fresh for every level so that a collect click always stores the level currently on
        // screen.
        mCurrentMiYuBean = new MiYuBean();
        mCurrentMiYuBean.setMyid(gameLevelBean.getMyid());
        mCurrentMiYuBean.setMimian(gameLevelBean.getMimian());
        mCurrentMiYuBean.setMidi(gameLevelBean.getMidi());
        mCurrentMiYuBean.setType(gameLevelBean.getType());
        mCurrentMiYuBean.setMtype(mStringMtype);

        // The database lookup runs on the pool thread, and the icon and flag are updated back on
        // the UI thread. Until that finishes, mBooleanHasCollection keeps the false value set by
        // levelClear.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (gameLevelBean != null) {
                    final boolean hasCollectYy = DbService.getInstance().hasCollectMy(NjjzwGameActivity.this, mStringMyid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int imgRes;
                            if (hasCollectYy) {
                                mBooleanHasCollection = true;
                                imgRes = R.mipmap.mydq_sc;
                            } else {
                                mBooleanHasCollection = false;
                                imgRes = R.mipmap.public_btn_unsc;
                            }
                            if (mImageSc != null) mImageSc.setImageResource(imgRes);
                        }
                    });
                }
            }
        });
        mStringXXLid = LzAdAndOcpcSharedPreferencesUtil.getInstance(this).getCsjXxlId();
        if (!TextUtils.isEmpty(mStringXXLid) && !UserAccountUtil.canUseVip(this)) {
            // The feed-ad size depends on the bottom area's real height, so it is computed in a
            // one-shot global layout listener, removed at once so it does not run on every layout.
            // A bottom height of 0 or less skips the ad for this level.
            mFrameBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mFrameBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int mIntTmpFrameBottomHight = mFrameBottom.getHeight();
                    if (mIntTmpFrameBottomHight <= 0) return;
                    int mIntTmpXxlWidthPx = mIntScreenWidth - ScreenUtils.dp2px(NjjzwGameActivity.this, 24);//左右边距各12dp
                    mIntXxlWidthDp = ScreenUtils.px2dp(NjjzwGameActivity.this, mIntTmpXxlWidthPx);
                    // Default ad height keeps a 375:211 ratio to a width of the screen minus 24dp.
                    // If that plus a 12dp gap does not fit in the bottom area, the height shrinks
                    // to the bottom height minus 12dp. Example: width 1080 px where 24dp is 72 px
                    // and 12dp is 36 px gives 1008 * 211 / 375 = 567 px; with a 500 px bottom
                    // area, 500 < 36 + 567, so the height becomes 464 px.
                    int mIntTmpXxlHeightPx = mIntTmpXxlWidthPx * 211 / 375;
                    if (mIntTmpFrameBottomHight < ScreenUtils.dp2px(NjjzwGameActivity.this, 12) + mIntTmpXxlHeightPx) {
                        mIntTmpXxlHeightPx = mIntTmpFrameBottomHight - ScreenUtils.dp2px(NjjzwGameActivity.this, 12);
                    }
                    FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) mFrameXXL.getLayoutParams();
                    frameParam.height = mIntTmpXxlHeightPx;
                    mFrameXXL.setLayoutParams(frameParam);
                    boolean needClearAd =mIntLastXXlHieght>0&&mIntLastXXlHieght != mIntTmpXxlHeightPx;
                    mIntLastXXlHieght = mIntTmpXxlHeightPx;
                    if(needClearAd) AdPlayUtil.getInstance(NjjzwGameActivity.this).hideXXLAd();
                    mIntXxlHeightDp = ScreenUtils.px2dp(NjjzwGameActivity.this, mIntTmpXxlHeightPx);
                    // A new ad is requested only when the container is empty. An ad already inside
                    // it stays until hideXXLAd runs, which happens on a status change, a size
                    // change, a purchase or finish.
                    if (mFrameXXL.getChildCount() <= 0) {
                        AdPlayUtil.getInstance(NjjzwGameActivity.this).showXxlAd(NjjzwGameActivity.this,
                                mFrameXXL,
                                mIntXxlWidthDp,
                                mIntXxlHeightDp,
                                new AdPlayUtil.AdPlayStatus() {
                                    @Override
                                    public void playSuccess(AdSuccessBean adSuccessBean) {
                                    }

                                    @Override
                                    public void playFailed(AdErrorBean errorBean) {
                                    }

                                    @Override
                                    public void playShow(AdShowBean showBean) {
                                        if (showBean != null) {
                                            String codeid = showBean.getCodeid();
                                            // Each feed-ad impression is reported with the action
                                            // "xxl_" plus mtype and the slot id, with a click
                                            // count of 0.
                                            GameActionUpLoadUtil.submitAdAction(NjjzwGameActivity.this, "xxl_" + mStringMtype, "type_csj_xxl", codeid, 0);
                                        }
                                    }
                                });
                    }

                }
            });
        }
        // Set last, so the next, reveal and reward-ad clicks are accepted only once this level's
        // data is on screen.
        mBooleanCanGameClick = true;//问题内容是否加载完成，才可以点击进入下一题
    }

    /**
     * 每一关之间的初始重置
     */
    private void levelClear() {
        mBooleanHasCollection = false;
        mCurrentMiYuBean = null;
        mBooleanCanGameClick = false;//问题内容是否加载完成，才可以点击进入下一题
        if (mTextQuestion != null) mTextQuestion.setText("");
        if (mTextTips != null) mTextTips.setText("");
        mStringMyid = "";
        if (mTishiAnimation != null && mTishiAnimation.isRunning()) mTishiAnimation.stop();
        if (mFrameTips != null) mFrameTips.setVisibility(View.GONE);
        if (mImageSc != null) mImageSc.setVisibility(View.GONE);
    }

    /**
     * Throttle for the next button only. The first click turns it off, and the handler turns it
     * back on 1500 ms later, whatever the request outcome.
     */
    private boolean canClickNext = true;

    /**
     * Dispatches every click by view id after mAntiShake.check has had the chance to drop it. Next
     * submits and advances, the answer button spends stamina to reveal the tips, see-ad reveals
     * after a reward ad, czvip and force-vip store a post-purchase action before opening the
     * purchase flow, the collect icon toggles the collection, and the back buttons close the
     * screen.
     */
    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) return;
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_next) {
            if (!canClickNext)
                return;
            canClickNext = false;
            // The re-enable is posted before the mBooleanCanGameClick check, so a click rejected
            // while a level is loading still locks the button for 1500 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClickNext = true;
                }
            }, 1500);
            if (!mBooleanCanGameClick)
                return;
            mBooleanCanGameClick = false;//防止重复点击
            // Advancing happens only after the server accepts the level, which is read from
            // mTextLevel. On failure the player stays on the same level and only a toast is shown.
            upDateUserLevel(new ISuccess() {
                @Override
                public void success() {
                    // The id is copied before getLevelData runs, because levelClear empties
                    // mStringMyid. The pool thread then records the id of the level just finished,
                    // together with mtype.
                    final String myid = mStringMyid;
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DbService.getInstance().insertMYid(NjjzwGameActivity.this, myid, mStringMtype);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    getLevelData();
                }
            });

        } else if (id == R.id.fl_answer_btn) {
            // The tips reveal is ignored while a previous fade-in is still running or a level is
            // loading.
            if (mBooleanIsShowTishi) return;
            if (!mBooleanCanGameClick)
                return;
            mBooleanCanGameClick = false;
            mBooleanIsShowTishi = true;
            mFrameAnswerBtns.setVisibility(View.GONE);
            mFrameNoChanceArea.setVisibility(View.GONE);
            mImageSc.setVisibility(View.VISIBLE);
            boolean canUseVip = UserAccountUtil.canUseVip(NjjzwGameActivity.this);
            // VIP users reveal for free; everyone else spends one "njjzw_answer" stamina unit
            // here. The count label is not refreshed until the next setLevelData.
            if (!canUseVip) {
                TiLiUtil.cutTili(NjjzwGameActivity.this, "njjzw_answer");
            }
            if (mTishiAnimation != null && mTishiAnimation.isRunning()) mTishiAnimation.stop();
            // Alpha is forced to 1 and the panel made visible before the 500 ms accelerated FadeIn
            // starts on it. Any earlier fade is stopped first so two listeners never race on
            // mBooleanIsShowTishi.
            mFrameTips.setAlpha(1);
            mFrameTips.setVisibility(View.VISIBLE);
            mFrameAnswerBtns.setVisibility(View.GONE);
            mTishiAnimation = YoYo.with(Techniques.FadeIn)
                    .interpolate(new AccelerateInterpolator())
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBooleanIsShowTishi = false;
                            if (mFrameTips != null) mFrameTips.setVisibility(View.VISIBLE);
                            if (mFrameAnswerBtns != null)
                                mFrameAnswerBtns.setVisibility(View.GONE);
                            if (mFrameNoChanceArea != null)
                                mFrameNoChanceArea.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mBooleanIsShowTishi = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).playOn(mFrameTips);
            mBooleanCanGameClick = true;
        } else if (id == R.id.fl_see_ad) {
            if (mBooleanIsShowTishi) return;
            if (!mBooleanCanGameClick)
                return;
            mBooleanCanGameClick = false;
            AdPlayUtil.AdPlayStatus adPlayStatus = new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playSuccess(AdSuccessBean adSuccessBean) {
                    // On a completed reward ad the stamina is cleared by clearTili, then cutTili
                    // runs for a non-VIP user, exactly as in the reveal path. After that the same
                    // 500 ms fade-in reveals the tips.
                    TiLiUtil.clearTili(NjjzwGameActivity.this, "njjzw_answer");
                    mBooleanIsShowTishi = true;
                    mFrameAnswerBtns.setVisibility(View.GONE);
                    mFrameNoChanceArea.setVisibility(View.GONE);
                    mImageSc.setVisibility(View.VISIBLE);
                    boolean canUseVip = UserAccountUtil.canUseVip(NjjzwGameActivity.this);
                    if (!canUseVip) {
                        TiLiUtil.cutTili(NjjzwGameActivity.this, "njjzw_answer");
                    }
                    if (mTishiAnimation != null && mTishiAnimation.isRunning())
                        mTishiAnimation.stop();
                    mFrameTips.setAlpha(1);
                    mFrameTips.setVisibility(View.VISIBLE);
                    mFrameAnswerBtns.setVisibility(View.GONE);
                    mTishiAnimation = YoYo.with(Techniques.FadeIn)
                            .interpolate(new AccelerateInterpolator())
                            .duration(500)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mBooleanIsShowTishi = false;
                                    if (mFrameTips != null) mFrameTips.setVisibility(View.VISIBLE);
                                    if (mFrameAnswerBtns != null)
                                        mFrameAnswerBtns.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    mBooleanIsShowTishi = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).playOn(mFrameTips);
                    mBooleanCanGameClick = true;
                    // The reward is reported with the action "ts_" plus mtype, along with the ad
                    // type, slot id and click count from the result.
                    if (adSuccessBean != null) {
                        String codeid = adSuccessBean.getCodeid();
                        String adType = adSuccessBean.getType();
                        int adClickCnt = adSuccessBean.getClickCnt();
                        GameActionUpLoadUtil.submitAdAction(NjjzwGameActivity.this, "ts_" + mStringMtype, adType, codeid, adClickCnt);
                    }
                }

                @Override
                public void playFailed(AdErrorBean errorBean) {
                    mBooleanCanGameClick = true;
                    // An error code of -1 produces no toast; any other failure shows "广告加载失败". In
                    // both cases clicks are re-enabled so the player can try again.
                    if (errorBean != null && errorBean.getErrorCode() != -1) {
                        ToastUtils.showShortToast("广告加载失败");
                    }
                }

                @Override
                public void playShow(AdShowBean adShowBean) {
                }
            };
            AdPlayUtil.getInstance(this).playJlAd(this, adPlayStatus);
        } else if (id == R.id.fl_czvip) {
            // Only one deferred action is kept, so this replaces any earlier one. onActivityResult
            // runs it once a purchase reports success, which reveals the tips without spending
            // stamina.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mBooleanIsShowTishi = true;
                    mFrameAnswerBtns.setVisibility(View.GONE);
                    mFrameNoChanceArea.setVisibility(View.GONE);
                    mImageSc.setVisibility(View.VISIBLE);
                    if (mTishiAnimation != null && mTishiAnimation.isRunning())
                        mTishiAnimation.stop();
                    mFrameTips.setAlpha(1);
                    mFrameTips.setVisibility(View.VISIBLE);
                    mFrameAnswerBtns.setVisibility(View.GONE);
                    mTishiAnimation = YoYo.with(Techniques.FadeIn)
                            .interpolate(new AccelerateInterpolator())
                            .duration(500)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mBooleanIsShowTishi = false;
                                    if (mFrameTips != null) mFrameTips.setVisibility(View.VISIBLE);
                                    if (mFrameAnswerBtns != null)
                                        mFrameAnswerBtns.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    mBooleanIsShowTishi = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).playOn(mFrameTips);
                }
            });
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            // ClickUtil with method "czVip" opens the purchase flow; its result comes back through
            // onActivityResult.
            ClickUtil.click(this, clickBean);
        } else if (id == R.id.iv_sc) {
            // The collection toggle runs on the pool thread because CollectionUtils is called
            // directly. Only the icon change is posted to the UI thread, and only when the change
            // succeeded.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // An empty id means no level is loaded, either before the first one or right
                    // after levelClear, so there is nothing to toggle.
                    if (TextUtils.isEmpty(mStringMyid)) return;
                    if (mBooleanHasCollection) {
                        boolean removeSuc = CollectionUtils.getInstance().removeCollect(NjjzwGameActivity.this, mStringMyid);
                        if (removeSuc) mBooleanHasCollection = false;
                        if (removeSuc && mImageSc != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mImageSc.setImageResource(R.mipmap.public_btn_unsc);
                                }
                            });
                        }
                    } else {
                        boolean addSuc = CollectionUtils.getInstance().addCollect(NjjzwGameActivity.this, mCurrentMiYuBean);
                        if (addSuc) mBooleanHasCollection = true;
                        else {
                            // A failed add leaves the flag and icon unchanged and stores a retry
                            // as the post-purchase action, which overwrites any other pending one.
                            // The retry adds mCurrentMiYuBean as it is when the purchase
                            // completes.
                            setmRunnableAfterBuyVip(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCurrentMiYuBean != null)
                                        CollectionUtils.getInstance().addCollect(NjjzwGameActivity.this, mCurrentMiYuBean);
                                }
                            });
                        }
                        if (addSuc && mImageSc != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mImageSc.setImageResource(R.mipmap.mydq_sc);
                                }
                            });
                        }
                    }
                }
            });

        } else if (id == R.id.tv_force_back_index) {
            finish();
        } else if (id == R.id.tv_force_vip) {
            // A level locked behind VIP is requested again after a successful purchase;
            // getLevelData then finds the user can use VIP and shows it.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    getLevelData();
                }
            });
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        } else if (id == R.id.tv_tongguan_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        try {
            AdPlayUtil.getInstance(NjjzwGameActivity.this).hideXXLAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务器提交关卡信息
     */
    private void upDateUserLevel(final ISuccess onSuccess) {
        if (mBooleanIsUpload)
            return;
        mBooleanIsUpload = true;//防止重复提交数据
        HashMap<String, String> mapRequest = new HashMap<>();
        mapRequest.put("action", "updateUserLevel");
        mapRequest.put("level", mTextLevel.getText().toString());
        mapRequest.put("mtype", mStringMtype);
        mapRequest.put("classid", "0");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//miniapp/miyu/miyu.ashx", mapRequest, "", new HttpUtil.DataCallBack() {

            @Override
            public void requestSuccess(String result) throws Exception {
                mBooleanIsUpload = false;
                if (onSuccess != null) onSuccess.success();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mBooleanIsUpload = false;
                // The level stays, so its clicks open again; on success the next level opens them.
                mBooleanCanGameClick = true;
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Replaces the single pending post-purchase action; passing null cancels it.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data is ignored even for the payment request, so the pending action
        // survives and can still run after a later successful purchase.
        if (data == null) return;

        //10001为支付页面请求码
        if (10001 == requestCode && Activity.RESULT_OK == resultCode) {
            // When the purchase reports success, the feed ad is hidden first. Then the pending
            // action runs exactly once and is cleared, so a second payment result cannot repeat
            // it.
            boolean paySuccess = data.getBooleanExtra("paysuccess", false);
            if (paySuccess) {
                try {
                    AdPlayUtil.getInstance(NjjzwGameActivity.this).hideXXLAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }

    }
}
