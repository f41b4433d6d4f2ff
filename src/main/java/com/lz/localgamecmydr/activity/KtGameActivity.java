/*
 * Runs one level screen of a character puzzle game. It sizes every element in proportion to the
 * screen width, fetches a level from the server, and hands the question and the candidate tiles to
 * the adapters, which report back through onGameSuccess and onGameFailed. For users without VIP,
 * each level first costs one server-side tili deduction, tracked per mtype in
 * SharedPreferencesUtil so that a level is charged only once; VIP users go straight to
 * getLevelData. The tili top-up, tishi choice, force-VIP and tongguan popups are overlays switched
 * on and off by visibility. Rewarded ads and the purchase flow resume their work through
 * AdPlayUtil callbacks and mRunnableAfterBuyVip.
 */
package com.lz.localgamecmydr.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.adapter.AnswerQuestionAdapter;
import com.lz.localgamecmydr.adapter.AnswerShowAdapter;
import com.lz.localgamecmydr.adapter.QuestionShowAdapter;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.GameLevelBean;
import com.lz.localgamecmydr.bean.TiLiBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOplayGameStatus;
import com.lz.localgamecmydr.interfac.ISuccess;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.GlideUtils.GlideUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
import com.lz.localgamecmydr.utils.LitteGameUtils.SoundPoolUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ThreadPoolUtils;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.localgamecmydr.utils.UserAccountUtil;
import com.lz.localgamecmydr.utils.db.DbService;
import com.lz.localgamecmydr.view.CountdownLifeTextView;
import com.lz.localgamecmydr.view.StrokeTextView;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * 谜语关卡页面
 */
public class KtGameActivity extends BaseActivity implements IOplayGameStatus{

    /**
     * Parent of the whole page. cutDownAnimation adds its flying image here so the image can move
     * over any child, using window coordinates.
     */
    private FrameLayout mFrameRootPage;

    /**
     * Holds the question grids built by QuestionShowAdapter.showQuestion; it is emptied for each
     * new level and in levelClear.
     */
    private LinearLayout mLinearMiDi;

    /**
     * Side length in px of each question grid, 48 * width / 375, so 138 px on a 1080 px wide
     * screen.
     */
    private int mIntTopQuestionSize;

    /**
     * Gap in px between question grids, 8 * width / 375, so 23 px on a 1080 px screen.
     */
    private int mIntTopQuestionJianju;

    /**
     * Kept INVISIBLE rather than GONE, so its layout space stays reserved, until getLevelData
     * shows a level.
     */
    private LinearLayout mLinearLevelInfo;

    /**
     * Level number text; upDateUserLevel also sends this exact text as the level value.
     */
    private TextView mTextLevel;

    /**
     * Shows the tili count and countdown. Every setTiliData call replaces its click listener, and
     * onActivityResult removes it after a successful payment.
     */
    private FrameLayout mFrameTiLiBtn;

    /**
     * Opens the tips: at once for VIP users, through the mFrameSeleTiShiPage popup otherwise. It
     * stays INVISIBLE until a level with a non-empty midi is shown.
     */
    private FrameLayout mFrameTiShiBtn;

    private StrokeTextView mTextTiliCnt;

    /**
     * Counts down to the next tili recovery. Its finish callback refreshes the tili data, and each
     * tick copies the time into the tili popup.
     */
    private CountdownLifeTextView mTextTiLiCutDown;

    private ImageView mImageAddTiliIcon;

    private LinearLayout mLinearWuXianTiliText;

    /**
     * Receives the shuffled candidate tiles that AnswerShowAdapter.showAnsers lays out.
     */
    private FrameLayout mFrameBottoomGridContainer;

    /**
     * Tiles per row in the bottom grid. initView fixes it at 6, and both the tile size and the
     * layout use it.
     */
    private int mIntBottomGridLineNum;

    /**
     * Tile side in px, worked out in initView so that 6 tiles and 5 gaps fill the width left after
     * the side margins.
     */
    private int mIntBottomGridSize;

    private int mIntBottomGridJianju;

    /**
     * Screen width in px. Almost every size here is this width times a constant divided by 375.
     */
    private int mIntScreenWidth;

    private QuestionShowAdapter mQuestionShowAdapter;

    private AnswerShowAdapter mAnswerShowAdapter;

    private AnswerQuestionAdapter mAnswerQuestionAdapter;

    /**
     * Id of the current level from the server. levelClear empties it, and onGameSuccess writes it
     * through DbService.
     */
    private String mStringMyid;

    /**
     * Every static button goes through onPageViewClick, which first drops clicks that
     * mAntiShake.check rejects.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };

    /**
     * Posts on the main thread, so delayed work can touch views. finish removes all pending
     * callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared gate for game and popup clicks. It is false while a level loads, a popup animates in
     * or an ad plays, and true again when that work ends. levelClear lowers it and setLevelData
     * raises it.
     */
    private boolean mBooleanCanGameClick;

    /**
     * Amount sent as tl in addTili after a rewarded ad; each TiLiBean updates it.
     */
    private int mVideoRecoverTili;

    /**
     * Fade-out of the tips panel. It is stopped before a new one starts and in levelClear.
     */
    private YoYo.YoYoString mTishiAnimation;

    private FrameLayout mFrameTips;

    private TextView mTextTips;

    /**
     * True while the tips panel is fading. It blocks the tili button and further tip requests
     * until the fade ends or is cancelled.
     */
    private boolean mBooleanIsShowTishi;

    private ImageView mImageAnswerStatus;

    /**
     * Fade-out of the right or wrong icon. It is stopped before a new one starts, so two never
     * overlap.
     */
    private YoYo.YoYoString mAnswerStatusAnimation;

    /**
     * Shows the decoded img of each level through GlideUtil; levelClear clears it.
     */
    private ImageView mImageCy;

    private ImageView mImageTishiIcon;

    /**
     * Tili popup. It has two modes, read from whether mImageAddTiliClose is visible: closable
     * ("补充体力"), opened from the tili button, or blocking ("体力用完", with a back-to-index button),
     * opened when a deduction returns status 100.
     */
    FrameLayout mFrameAddTiliPage;
    private LinearLayout mLinearAddTiliFloat;
    private TextView mTextAddTilides;
    private TextView mTextAddTiliCutdownTime;
    FrameLayout mFrameAddtiliBackIndex;
    private FrameLayout mFrameAddtiliBtn;
    private FrameLayout mFrameAddTiliContent;

    /**
     * Popup shown to non-VIP users who press the tishi button. It offers a rewarded ad or a
     * purchase.
     */
    private FrameLayout mFrameSeleTiShiPage;

    private LinearLayout mLinearSeleTiShiFloat;
    private FrameLayout mFrameSeleTiShiContet;
    /**
     * Shown when getLevelData gets status 100; only its back text reacts to taps.
     */
    private FrameLayout mFrameTongGuan;
    /**
     * Its visibility is read as the mode of the tili popup. Visible means the popup can be
     * dismissed and the current level goes on; hidden means the deduction was refused and no level
     * is loaded.
     */
    private ImageView mImageAddTiliClose;

    /**
     * Game type sent with every tili request and used as the key for SharedPreferencesUtil and
     * DbService. It defaults to "kt" when the intent has no "mtype".
     */
    private String mStringMtype;


    /**
     * Work to resume after a successful payment. onActivityResult runs it once and then clears it.
     * Each purchase button replaces it, so only the last one set will run.
     */
    private Runnable mRunnableAfterBuyVip;

    /**
     * Ad size in dp passed to showXxlAd. Width and height come from the measured bottom area.
     */
    private int mIntXxlWidthDp;

    private int mIntXxlHeightDp;

    /**
     * Overlay shown when a level has lv_for_vip "1" and the user cannot use VIP.
     */
    private FrameLayout mFrameForceVipFloat;

    /**
     * Guard against starting a second rewarded ad from the tili popup. It is cleared before the ad
     * and restored on both success and failure.
     */
    private boolean mBooleanCanClickGetTiliBtn=true;
    private FrameLayout mFrameSelectTiShiSeeAdBtn;
    private FrameLayout mFrameSelectTiShiCzvipBtn;
    private FrameLayout mFrameBottom;
    /**
     * Ad id read from LzAdAndOcpcSharedPreferencesUtil; when it is empty, no ad is placed.
     */
    private String mStringXXLid;
    /**
     * Ad height from the previous layout pass. It is 0 before the first pass, and a change means
     * the old ad is hidden before sizing again.
     */
    private int mIntLastXXlHieght;
    /**
     * Container the xxl ad is shown in. A child already present prevents a second request.
     */
    private FrameLayout mFrameXXL;

    /**
     * The layout must be set before initView, which finds every view and starts the first request.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kt_game);
        initView();
    }

    /**
     * Finds and sizes the views, then picks the starting path: VIP users load the level at once,
     * and others go through cutLife first so the level costs tili.
     */
    private void initView() {
        ScreenUtils.hideSystemUI(this);
        //设置透明状态栏
        StatusBarUtils.setTranslucentStatusBar(this);
        //设置状态栏状态
        StatusBarUtils.setStatusBarFontColor(this, true);
        LinearLayout llGamePage = findViewById(R.id.ll_game_page);
        // Padding equal to the status bar height keeps the content below the translucent status
        // bar.
        llGamePage.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        // margintop becomes 128dp plus the status bar height; bottomMargin later adds the scroll
        // image height to it.
        int margintop = ScreenUtils.dp2px(this, 128);

        margintop = margintop + StatusBarUtils.getStatusBarHeight(this);

        mIntScreenWidth = ScreenUtils.getScreenWidth(this);
        mStringMtype = getIntent().getStringExtra("mtype");
        // A missing or empty "mtype" becomes "kt", so prefs keys and request params are never
        // empty.
        mStringMtype = TextUtils.isEmpty(mStringMtype) ? "kt" : mStringMtype;

        mFrameRootPage = findViewById(R.id.fl_root_page);

        ImageView mImageBack = findViewById(R.id.iv_back);
        mImageBack.setOnClickListener(mClickListener);

        ImageView mImageJuanZhouTop = findViewById(R.id.iv_juanzhou_top);
        //设置图片的高度
        int imageHeight = mIntScreenWidth - ScreenUtils.dp2px(this, 20);

        // Keeps the image at 26/710 of its width. With a 1080 px screen and 20dp = 60 px: (1080 -
        // 60) * 26 / 710 = 37 px.
        imageHeight = imageHeight * 26 / 710;
        LayoutParamsUtil.setLinearLayoutParams(mImageJuanZhouTop, ViewGroup.LayoutParams.MATCH_PARENT, imageHeight, null);

        // bottomMargin = 128dp + status bar + scroll image height. It is passed to the force-VIP
        // float in the second margin slot, the slot the other calls here fill with a top margin.
        int bottomMargin = margintop + imageHeight;


        ImageView mImageJuanZhouBottom = findViewById(R.id.iv_juanzhou_bottom);
        LayoutParamsUtil.setLinearLayoutParams(mImageJuanZhouBottom, ViewGroup.LayoutParams.MATCH_PARENT, imageHeight, null);

        //设置左右margin
        LinearLayout mLinearQuestionContent = findViewById(R.id.ll_question_content);
        // Side margins are 7 * width / 375 plus 10dp; at 1080 px that is 20 px plus 10dp.
        int leftRigthMargin = mIntScreenWidth * 7 / 375;
        leftRigthMargin = leftRigthMargin + ScreenUtils.dp2px(this, 10);
        LayoutParamsUtil.setLinearLayoutParams(mLinearQuestionContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{leftRigthMargin, 0, leftRigthMargin, 0});

        mLinearLevelInfo = findViewById(R.id.ll_level_info);
        mLinearLevelInfo.setVisibility(View.INVISIBLE);

        mTextLevel = findViewById(R.id.tv_level);

        mLinearMiDi = findViewById(R.id.ll_midi);
        mFrameTiLiBtn = findViewById(R.id.fl_tili_btn);
        mFrameTiShiBtn = findViewById(R.id.fl_tishi_btn);
        mFrameTiShiBtn.setOnClickListener(mClickListener);

        // Both buttons stay hidden until tili data or level data arrives; setTiliData and
        // setLevelData reveal them.
        mFrameTiShiBtn.setVisibility(View.INVISIBLE);
        mFrameTiLiBtn.setVisibility(View.INVISIBLE);

        mTextTiliCnt = findViewById(R.id.tv_tili_count);
        mTextTiLiCutDown = findViewById(R.id.tv_tili_time_cutdown);
        mImageAddTiliIcon = findViewById(R.id.iv_tili_add_icon);
        mLinearWuXianTiliText = findViewById(R.id.ll_wuxiantili_text);
        mImageTishiIcon = findViewById(R.id.iv_tishi_icon);


        RelativeLayout mRlMidiContent = findViewById(R.id.rl_midi_content);
        // Container height follows the width: 70 * width / 375, which is 201 px at 1080 px.
        LayoutParamsUtil.setLinearLayoutParams(mRlMidiContent, ViewGroup.LayoutParams.MATCH_PARENT, 70 * mIntScreenWidth / 375, null);


        // Integer math truncates, so 48 * 1080 / 375 gives 138, not 138.24.
        mIntTopQuestionSize = 48 * mIntScreenWidth / 375;
        mIntTopQuestionJianju = 8 * mIntScreenWidth / 375;
        mFrameBottom = findViewById(R.id.fl_bottom);

        mFrameXXL = findViewById(R.id.fl_xxl);


        //答案状态icon
        mImageAnswerStatus = findViewById(R.id.iv_answer_status);

        //提示和提示内容
        mFrameTips = findViewById(R.id.fl_tips);

        mTextTips = findViewById(R.id.tv_tips);

        //出场的产物
        mImageCy = findViewById(R.id.iv_ccy);
        LinearLayout mLinearLayout = findViewById(R.id.ll_ccy);
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
        // Image area height is 165 * width / 375, which is 475 px at 1080 px.
        mLayoutParams.height = 165 * mIntScreenWidth / 375;
        mLinearLayout.setLayoutParams(mLayoutParams);


        mFrameAddTiliPage = findViewById(R.id.fl_add_tili_page);
        // The full-screen popup frame takes clicks, so a tap outside the float reaches
        // onPageViewClick and closes the popup in closable mode.
        mFrameAddTiliPage.setOnClickListener(mClickListener);
        mLinearAddTiliFloat = findViewById(R.id.ll_add_tili_page_float);

        mTextAddTilides = findViewById(R.id.tv_addtili_des);
        mTextAddTiliCutdownTime = findViewById(R.id.tv_add_tili_page_cutdowntime);
        mFrameAddtiliBackIndex = findViewById(R.id.fl_add_tili_back_index);
        mFrameAddtiliBackIndex.setOnClickListener(mClickListener);
        mFrameAddtiliBtn = findViewById(R.id.fl_add_tili_page_getbtn);
        mFrameAddtiliBtn.setOnClickListener(mClickListener);
        //关闭状态
        mImageAddTiliClose = findViewById(R.id.iv_addtili_close);

        mFrameAddTiliContent = findViewById(R.id.fl_add_tili_page_content);

        FrameLayout mFrameAddTiLiVip = findViewById(R.id.fl_add_tili_czvip);
        mFrameAddTiLiVip.setOnClickListener(mClickListener);

        //未开通会员窗口高度
        LayoutParamsUtil.setLinearLayoutParams(mFrameAddTiliContent, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(this, 96)) * 634 / 558, null);
        //width= 140  height  40

        //设置topmargin
        int topMargin =  (62 * mIntScreenWidth / 375);

        // The description, countdown row and three buttons are stacked by top margins inside the
        // content frame: 62, 100, 141, 190 and 239 times width / 375.
        LayoutParamsUtil.setFrameLayoutParams(mTextAddTilides, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, topMargin, 0, 0});


        topMargin = (100 * mIntScreenWidth / 375);

        LinearLayout mLlAddtiliCuttime = findViewById(R.id.ll_addtili_cuttime);

        LayoutParamsUtil.setFrameLayoutParams(mLlAddtiliCuttime, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, topMargin, 0, 0});

        // Buttons are 140 by 40 units of a 375-wide width, which is 403 by 115 px at 1080 px.
        int btnWidth = 140 * mIntScreenWidth / 375;
        int btnHeight = 40 * mIntScreenWidth / 375;
        topMargin = (141 * mIntScreenWidth / 375);
        LayoutParamsUtil.setFrameLayoutParams(mFrameAddtiliBtn, btnWidth, btnHeight, new int[]{0, topMargin, 0, 0});

        topMargin = (190 * mIntScreenWidth / 375);



        LayoutParamsUtil.setFrameLayoutParams(mFrameAddTiLiVip, btnWidth, btnHeight, new int[]{0, topMargin, 0, 0});


        topMargin = (239 * mIntScreenWidth / 375);
        LayoutParamsUtil.setFrameLayoutParams(mFrameAddtiliBackIndex, btnWidth, btnHeight, new int[]{0, topMargin, 0, 0});



        /**
         * 提示页面
         */
        mFrameSeleTiShiPage = findViewById(R.id.fl_select_tishi_page);
        // A tap on the frame closes the tishi popup through onPageViewClick.
        mFrameSeleTiShiPage.setOnClickListener(mClickListener);
        mLinearSeleTiShiFloat = findViewById(R.id.ll_select_tishi_page_float);
        mFrameSeleTiShiContet = findViewById(R.id.fl_select_tishi_page_content);
        mFrameSelectTiShiSeeAdBtn = findViewById(R.id.fl_select_tishi_page_getbtn);
        mFrameSelectTiShiSeeAdBtn.setOnClickListener(mClickListener);
        mFrameSelectTiShiCzvipBtn = findViewById(R.id.fl_select_tishi_page_czvip);
        mFrameSelectTiShiCzvipBtn.setOnClickListener(mClickListener);
        LinearLayout mLinearSelectTiShiTitle = findViewById(R.id.ll_select_tishi_page_title);


        //提示未开通会员窗口宽高
        LayoutParamsUtil.setLinearLayoutParams(mFrameSeleTiShiContet, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(this, 96)) * 472 / 558, null);
        LayoutParamsUtil.setFrameLayoutParams(mLinearSelectTiShiTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, 52 * mIntScreenWidth / 375, 0, 0});


        //获取按钮的位置
        int marginTop = 112 * mIntScreenWidth / 375;
        LayoutParamsUtil.setFrameLayoutParams(mFrameSelectTiShiSeeAdBtn, btnWidth, btnHeight, new int[]{0, marginTop, 0, 0});

        marginTop = 160 * mIntScreenWidth / 375;
        LayoutParamsUtil.setFrameLayoutParams(mFrameSelectTiShiCzvipBtn, btnWidth, btnHeight, new int[]{0, marginTop, 0, 0});


        mFrameForceVipFloat = findViewById(R.id.fl_froce_vip_page);


        TextView mTextForceVipCz = findViewById(R.id.tv_force_vip);
        TextView mTextForceBackIndex = findViewById(R.id.tv_force_back_index);
        mTextForceVipCz.setOnClickListener(mClickListener);
        mTextForceBackIndex.setOnClickListener(mClickListener);


        // Only the inner float's (fl_froce_vip_float) margins are set here. The field
        // mFrameForceVipFloat holds the overlay page (fl_froce_vip_page) that getLevelData toggles.
        FrameLayout frameForceVipFloat = findViewById(R.id.fl_froce_vip_float);
        LayoutParamsUtil.setLinearLayoutParams(frameForceVipFloat, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT, new int[]{
                        ScreenUtils.dp2px(this, 48), bottomMargin, ScreenUtils.dp2px(this, 48), 0});


        //通关了
        mFrameTongGuan = findViewById(R.id.fl_tongguan_page);

        TextView mTextTongGuanBack = findViewById(R.id.tv_tongguan_back);
        mTextTongGuanBack.setOnClickListener(mClickListener);

        mFrameBottoomGridContainer = findViewById(R.id.fl_bottom_grid_container);
        mIntBottomGridLineNum = 6;
        mIntBottomGridJianju = mIntScreenWidth * 6 / 375;
        // Side space kept around the grid: 2 * 33 * width / 375, which is 190 px at 1080 px.
        int gridTotalSpace = mIntScreenWidth * 2 * 33 / 375;

        //剩余可用来分配的
        int availableSpace = mIntScreenWidth - gridTotalSpace;

        // Fits 6 tiles and 5 gaps into the rest. At 1080 px the gap is 17 and the rest is 1080 -
        // 190 = 890, so the size is (890 - 85) / 6 = 134 px; truncation leaves 1 px spare.
        mIntBottomGridSize = (availableSpace - mIntBottomGridJianju * (mIntBottomGridLineNum - 1)) / mIntBottomGridLineNum;


        mQuestionShowAdapter = new QuestionShowAdapter();
        mAnswerShowAdapter = new AnswerShowAdapter();
        mAnswerQuestionAdapter = new AnswerQuestionAdapter();


        //是否开通vip，开通了vip没有提示和体力
        //如果开通了就没有体力，没有提示，否则是有
        if (UserAccountUtil.canUseVip(this)) {
            // With VIP, the unlimited text replaces the count and the plus and tishi icons are
            // dropped. No tili is charged, so the level loads straight away.
            mFrameTiLiBtn.setVisibility(View.VISIBLE);
            mImageAddTiliIcon.setVisibility(View.GONE);
            mLinearWuXianTiliText.setVisibility(View.VISIBLE);
            mImageTishiIcon.setVisibility(View.GONE);
            getLevelData();
        } else {
            // Without VIP, the tili button becomes visible only when setTiliData runs from the
            // response to cutLife.
            mImageAddTiliIcon.setVisibility(View.VISIBLE);
            mLinearWuXianTiliText.setVisibility(View.GONE);
            mImageTishiIcon.setVisibility(View.VISIBLE);
            cutLife();
        }
    }


    /**
     * 扣除体力
     */
    final void cutLife() {
        //查看是否已经扣除过了生命了
        boolean hasCutLifeByUser = SharedPreferencesUtil.getInstance(this).getHasCutLifeByUser(mStringMtype);
        // The flag is kept per mtype and stays true until onGameSuccess clears it, so reopening
        // the screen mid-level charges nothing. getTiliData(true) then only refreshes the count
        // and loads the level.
        if (hasCutLifeByUser) {
            //不用重复扣除
            getTiliData(true);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "deductTili");
        params.put("mtype", mStringMtype);
        // Asks the server to deduct; the status in the reply decides whether a level may start.
        HttpUtil.getInstance().postFormRequest(this, "https://api.game.example//miniapp/com/tili.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                TiLiBean tiLiBean = mGson.fromJson(result, TiLiBean.class);
                if (tiLiBean == null) {
                    return;
                }
                int iStatus = tiLiBean.getStatus();
                // Status 0 means the deduction went through. The flag is saved before getLevelData
                // so that re-entering later does not charge again, and the flying image marks the
                // loss at the tili button.
                if (iStatus == 0) {
                    setTiliData(tiLiBean);
                    SharedPreferencesUtil.getInstance(KtGameActivity.this).setHasCutLifeByUser(mStringMtype, true);
                    cutDownAnimation(KtGameActivity.this, mFrameRootPage, mFrameTiLiBtn);
                    getLevelData();
                } else if (iStatus == 100) {
                    setTiliData(tiLiBean);

                    // Sets the height back to 634/558, because the tili-button path may have
                    // shrunk it to 534/558.
                    LayoutParamsUtil.setLinearLayoutParams(mFrameAddTiliContent, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(KtGameActivity.this, 96)) * 634 / 558, null);
                    mFrameAddTiliPage.setVisibility(View.VISIBLE);
                    mFrameSeleTiShiPage.setVisibility(View.GONE);
                    //关闭状态
                    mImageAddTiliClose.setVisibility(View.GONE);
                    mTextAddTilides.setText("体力用完");
                    mFrameAddtiliBackIndex.setVisibility(View.VISIBLE);
                    mLinearAddTiliFloat.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(KtGameActivity.this, R.anim.main_in);
                    mLinearAddTiliFloat.startAnimation(animation);

                } else {
                    // Any other status is passed to RequestFailStausUtil together with the raw
                    // reply.
                    RequestFailStausUtil.handlerRequestErrorStatus(KtGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Fetches the current tili without charging. needLoadLevel true is used when this level was
     * already paid for, so the level loads too; false only refreshes the count after a top-up or
     * when the countdown ends.
     */
    final void getTiliData(boolean needLoadLevel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getTili");
        params.put("mtype", mStringMtype);
        HttpUtil.getInstance().postFormRequest(this, "https://api.game.example//miniapp/com/tili.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                TiLiBean tiLiBean = mGson.fromJson(result, TiLiBean.class);
                if (tiLiBean == null) {
                    return;
                }
                int iStatus = tiLiBean.getStatus();
                if (iStatus == 0) {
                    if (needLoadLevel) {
                        getLevelData();
                    }
                    setTiliData(tiLiBean);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(KtGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }


    /**
     * Shows the count, restarts the countdown from recoverSec, and rebinds the tili button. The
     * new listener captures recoverSec, so the button uses this reply's value until the next call.
     */
    private void setTiliData(TiLiBean tiLiBean) {
        if (tiLiBean == null) {
            return;
        }
        int it_tili = tiLiBean.getTili();
        int recoverSec = tiLiBean.getRecoverSec();
        mVideoRecoverTili = tiLiBean.getVideoRecoverTili();

        mFrameTiLiBtn.setVisibility(View.VISIBLE);
        mTextTiliCnt.setText("" + it_tili);
        if (mTextTiLiCutDown != null) {
            // When the countdown ends, waits 1 s and fetches tili again. If the tili popup is open
            // it is closed, and in blocking mode (back-to-index visible) cutLife is tried again so
            // the level can start with the recovered tili.
            mTextTiLiCutDown.setiOnTimeFinished(() -> mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTiliData(false);
                    if (mFrameAddTiliPage.getVisibility() == View.VISIBLE) {
                        mFrameAddTiliPage.setVisibility(View.GONE);
                        if (mFrameAddtiliBackIndex.getVisibility() == View.VISIBLE) {
                            cutLife();
                        }
                    }
                }
            }, 1000));

            // Each tick is copied into the popup only while the popup is visible.
            mTextTiLiCutDown.setiOnTimeCutDown(new CountdownLifeTextView.IOnTimeCutDown() {
                @Override
                public void onTimeCutDown(String time) {
                    if (mFrameAddTiliPage.getVisibility() == View.VISIBLE) {
                        mTextAddTiliCutdownTime.setText(time);
                    }
                }
            });
            // reset is called before init on every reply, so each countdown starts from that
            // reply's recoverSec.
            mTextTiLiCutDown.reset();

            // With recoverSec at or below 0, no countdown starts and the label shows fixed text.
            // The button listener below treats the same case with a "体力已满" toast.
            if (recoverSec > 0) {
                mTextTiLiCutDown.init(recoverSec);
            } else {
                mTextTiLiCutDown.setText("已满");
            }
        }
        mFrameTiLiBtn.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View view) {
                //是否正在提示中
                if (mBooleanIsShowTishi) {
                    return;
                }
                // The gate is lowered before any work and raised again either at once (the full
                // case) or when the popup's entry animation ends, so quick repeat taps cannot
                // restart it.
                if (!mBooleanCanGameClick) {
                    return;
                }
                mBooleanCanGameClick = false;
                if (recoverSec <= 0) {
                    mBooleanCanGameClick = true;
                    ToastUtils.showShortToast("体力已满");
                    return;
                }
                // Closable mode: the content is the smaller 534/558 (757 px at 1080 px), the close
                // icon is shown, and back-to-index is hidden.
                LayoutParamsUtil.setLinearLayoutParams(mFrameAddTiliContent, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(KtGameActivity.this, 96)) * 534 / 558, null);
                mFrameAddTiliPage.setVisibility(View.VISIBLE);
                mFrameSeleTiShiPage.setVisibility(View.GONE);
                //关闭状态
                mImageAddTiliClose.setVisibility(View.VISIBLE);
                mTextAddTilides.setText("补充体力");
                mFrameAddtiliBackIndex.setVisibility(View.GONE);
                mLinearAddTiliFloat.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(KtGameActivity.this, R.anim.main_in);


                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBooleanCanGameClick = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mLinearAddTiliFloat.startAnimation(animation);
            }
        });
    }

    /**
     * 请求关卡数据
     */
    private void getLevelData() {
        //要先清楚关卡中的内容
        levelClear();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryNextMiyu_kt");
        // Asks for the next level. levelClear has already run, so clicks stay off until
        // setLevelData turns them on; a failure or a status that is neither 0 nor 100 leaves them
        // off.
        HttpUtil.getInstance().postFormRequest(this, "https://api.game.example//miniapp/miyu/miyu.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                GameLevelBean gameLevelBean = mGson.fromJson(result, GameLevelBean.class);
                int status = gameLevelBean.getStatus();
                if (status == 0) {
                    String lv_for_vip = gameLevelBean.getLv_for_vip();
                    //false 表示是免费的，true 表示是收费的
                    boolean bVip = "1".equals(lv_for_vip);

                    boolean canUseVip = UserAccountUtil.canUseVip(KtGameActivity.this);

                    // A paid level for a user without VIP shows only the force-VIP overlay. Level
                    // info stays hidden and clicks stay off until the purchase runnable from
                    // tv_force_vip calls getLevelData again.
                    if (bVip && !canUseVip) {
                        mFrameForceVipFloat.setVisibility(View.VISIBLE);
                    } else {
                        mLinearLevelInfo.setVisibility(View.VISIBLE);
                        mFrameForceVipFloat.setVisibility(View.GONE);
                        setLevelData(gameLevelBean);
                    }
                } else if (status == 100) {
                    // Status 100 shows the tongguan page instead of a level.
                    mFrameTongGuan.setVisibility(View.VISIBLE);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(KtGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Decodes the level fields, builds the question row and the shuffled tile pool, links them in
     * AnswerQuestionAdapter, places the ad for non-VIP users, and enables clicks last.
     */
    private void setLevelData(GameLevelBean gameLevelBean) {
        if (gameLevelBean == null) {
            return;
        }
        mStringMyid = gameLevelBean.getMyid();
        String tips = gameLevelBean.getTips();

        if (!TextUtils.isEmpty(tips)) {
            // tips, img, midi and every grx entry are URL-decoded here with URLDecoder's
            // one-argument form, which uses the platform default charset.
            tips = URLDecoder.decode(tips);
            //设置提示
            mTextTips.setText(tips);
        }

        String lv = gameLevelBean.getLv();
        if (!TextUtils.isEmpty(lv)) {
            //设置关卡数
            mTextLevel.setText(lv);
        }
        String img = gameLevelBean.getImg();
        if (!TextUtils.isEmpty(img)) {
            img = URLDecoder.decode(img);
            //加载出场的产物
            GlideUtil.loadBitmap(this, mImageCy, img);
        }

        String midi = gameLevelBean.getMidi();
        mLinearMiDi.removeAllViews();
        // An empty midi returns early: no tiles, no link, and clicks stay off from levelClear.
        if (TextUtils.isEmpty(midi)) {
            return;
        }
        mFrameTiShiBtn.setVisibility(View.VISIBLE);
        // Reveals the tili button for VIP users; for others, setTiliData has already shown it.
        if (UserAccountUtil.canUseVip(this)) {
            mFrameTiLiBtn.setVisibility(View.VISIBLE);
        }
        midi = URLDecoder.decode(midi);

        // fills goes to the question row here, and the same positions are taken out of the tile
        // pool below.
        List<QuestionShowAdapter.QuestionGrid> questionGrids = mQuestionShowAdapter.showQuestion(this, mLinearMiDi, midi, mIntTopQuestionSize, mIntTopQuestionJianju, gameLevelBean.getFills());

        //谜底加上干扰字
        String allText = midi;
        List<String> grx = gameLevelBean.getGrx();
        if (grx != null && grx.size() > 0) {
            String answerText = "";
            for (String s : grx) {
                answerText = answerText + URLDecoder.decode(s);
            }
            allText = midi + answerText;
        }

        //把整个字符串分割成单个字符
        char[] cArray = allText.toCharArray();
        // Each UTF-16 char of the combined text becomes one tile string.
        List<String> strings = new ArrayList<>();
        if (cArray != null) {
            for (int i = 0; i < cArray.length; i++) {
                String s = cArray[i] + "";
                strings.add(s);
            }
        }
        //打乱列表
        Collections.shuffle(strings);

        List<Integer> fills = gameLevelBean.getFills();

        //把已经填充的字从候选字中排除
        if (fills != null && fills.size() <= midi.length()) {

            for (int i = 0; i < fills.size(); i++) {
                int iPosition = fills.get(i);
                if (iPosition < midi.length()) {
                    String fillStr = "" + midi.charAt(iPosition);
                    if (strings.contains(fillStr)) {
                        strings.remove(fillStr);
                    }
                }
            }
        }

        mFrameBottoomGridContainer.removeAllViews();

        List<AnswerShowAdapter.AnswerGrids> answerGrids = mAnswerShowAdapter.showAnsers(KtGameActivity.this, mFrameBottoomGridContainer, strings, mIntScreenWidth, mIntBottomGridLineNum, mIntBottomGridSize, mIntBottomGridJianju);

        // Links the question grids and the tiles, passing this activity as the IOplayGameStatus
        // that receives success and failure.
        mAnswerQuestionAdapter.setAnswerQuestionLevel(this, questionGrids, answerGrids, this);

        mStringXXLid = LzAdAndOcpcSharedPreferencesUtil.getInstance(this).getCsjXxlId();
        // The ad is placed only for non-VIP users with a configured id. The listener waits for
        // layout, because mFrameBottom has no height until it is measured.
        if (!TextUtils.isEmpty(mStringXXLid) && !UserAccountUtil.canUseVip(this)) {
            mFrameBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself at once, so sizing runs one time per level.
                    mFrameBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int measuredHeight = mFrameBottom.getHeight();
                    // A zero height leaves the ad unplaced for this level.
                    if (measuredHeight <= 0) {
                        return;
                    }
                    //广告宽高比 375：211
                    int adWidth = mIntScreenWidth - ScreenUtils.dp2px(KtGameActivity.this, 24);
                    // The width is the screen minus 24dp; the same variable is then reused for the
                    // height.
                    mIntXxlWidthDp = ScreenUtils.px2dp(KtGameActivity.this, adWidth);


                    // The height is 211/375 of the width: at 1080 px with 24dp = 72 px, 1008 * 211
                    // / 375 = 567 px.
                    adWidth = adWidth * 211 / 375;


                    // If the area is shorter than that plus 12dp, the ad takes the area minus
                    // 12dp; a 500 px area with 12dp = 36 px gives 464 px.
                    if (measuredHeight < adWidth + ScreenUtils.dp2px(KtGameActivity.this, 12)) {
                        adWidth = measuredHeight - ScreenUtils.dp2px(KtGameActivity.this, 12);
                    }

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFrameXXL.getLayoutParams();
                    layoutParams.height = adWidth;
                    mFrameXXL.setLayoutParams(layoutParams);

                    //如果前面已经设置了一次，现在又要修改高度，就需要重新请求广告{表示分辨率发生了改变}
                    boolean remaskShowAd = mIntLastXXlHieght > 0 && mIntLastXXlHieght != adWidth;

                    // The first pass sees 0 here, so nothing is hidden the first time; later
                    // passes compare against this stored height.
                    mIntLastXXlHieght = adWidth;

                    if (remaskShowAd) {
                        //隐藏广告
                        AdPlayUtil.getInstance(KtGameActivity.this).hideXXLAd();
                    }

                    mIntXxlHeightDp = ScreenUtils.px2dp(KtGameActivity.this, adWidth);
                    //加载xxl广告

                    if (mFrameXXL.getChildCount() <= 0) {

                        // A request is made only when the container has no child; a child left
                        // from an earlier pass means no new request.
                        AdPlayUtil.getInstance(KtGameActivity.this).showXxlAd(KtGameActivity.this, mFrameXXL, mIntXxlWidthDp, mIntXxlHeightDp, new AdPlayUtil.AdPlayStatus() {
                            @Override
                            public void playSuccess(AdSuccessBean successBean) {

                            }

                            @Override
                            public void playFailed(AdErrorBean errorBean) {

                            }

                            @Override
                            public void playShow(AdShowBean showBean) {
                                // Each display is reported with its code id, the tag "xxl_" plus
                                // mtype, and a click count of 0.
                                if (showBean != null) {
                                    String codeid = showBean.getCodeid();
                                    GameActionUpLoadUtil.submitAdAction(KtGameActivity.this, "xxl_" + mStringMtype, "type_csj_xxl", codeid, 0);
                                }

                            }
                        });
                    }
                }
            });
        }


        //开启点击
        mBooleanCanGameClick = true;
        // Clicks open only now, after the level is fully linked; both this gate and the adapter's
        // flag must be true.
        mAnswerQuestionAdapter.setCanGameClick(true);
    }

    /**
     * 当加载下一关之前就需要把上一关缓存清空
     */
    private void levelClear() {
        // Emptied so the id matches only the level being shown.
        mStringMyid = "";
        //关卡数不用设置
        //出场的产物
        if (mImageCy != null) {
            mImageCy.setImageDrawable(null);
        }

        if (mLinearMiDi != null) {
            mLinearMiDi.removeAllViews();
        }

        if (mFrameBottoomGridContainer != null) {
            mFrameBottoomGridContainer.removeAllViews();
        }
        // Clicks close before any teardown, and both this gate and the adapter's flag stay false
        // until setLevelData.
        mBooleanCanGameClick = false;
        if (mAnswerQuestionAdapter != null) {
            mAnswerQuestionAdapter.clearLevel();
            mAnswerQuestionAdapter.setCanGameClick(false);
        }
        if (mQuestionShowAdapter != null) {
            mQuestionShowAdapter.clearLevel();
        }
        if (mAnswerShowAdapter != null) {
            mAnswerShowAdapter.clearLevel();
        }
        // Stops a running tips fade and hides the panel, so the next level starts without tips
        // showing.
        if (mTishiAnimation != null && mTishiAnimation.isRunning()) {
            mTishiAnimation.stop();
        }
        if (mFrameTips != null) {
            mFrameTips.setVisibility(View.GONE);
        }
        if (mAnswerStatusAnimation != null && mAnswerStatusAnimation.isRunning()) {
            mAnswerStatusAnimation.stop();
        }
        if (mImageAnswerStatus != null) {
            mImageAnswerStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Single dispatch for the page's buttons. Most branches check and lower mBooleanCanGameClick,
     * so a second tap during a popup animation or an ad is ignored.
     */
    private void onPageViewClick(View view) {
        if (mAntiShake.check(view)) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.fl_select_tishi_page) {
            // A tap on the backdrop closes the tishi popup; the gate is lowered and raised around
            // it to reject overlapping taps.
            if(!mBooleanCanGameClick){
                return;
            }
            mBooleanCanGameClick = false;
            mFrameSeleTiShiPage.setVisibility(View.GONE);
            mBooleanCanGameClick = true;
        } else if (viewId == R.id.fl_select_tishi_page_getbtn) {
            // Rewarded ad for tips. It is refused while tips are showing or while another action
            // holds the gate.
            if (mBooleanIsShowTishi) {
                return;
            }
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;

            AdPlayUtil.AdPlayStatus adPlayStatus = new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playSuccess(AdSuccessBean successBean) {
                    // After the ad, the popup closes and the tips fade over 5 s.
                    // AccelerateInterpolator(10) follows t^20, so at 4.5 s only about 12% has
                    // faded and the panel stays readable for almost the whole time.
                    mFrameSeleTiShiPage.setVisibility(View.GONE);
                    //正在提示中
                    mBooleanIsShowTishi = true;
                    if (mTishiAnimation != null && mTishiAnimation.isRunning()) {
                        mTishiAnimation.stop();
                    }
                    // Alpha is set back to 1 because an earlier FadeOut leaves the view at 0.
                    mFrameTips.setAlpha(1f);
                    mFrameTips.setVisibility(View.VISIBLE);

                    mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10)).duration(5000).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBooleanIsShowTishi = false;
                            if (mFrameTips != null) {
                                mFrameTips.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Cancel only lowers the flag; hiding the panel is left to the code
                            // that stopped the fade.
                            mBooleanIsShowTishi = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).playOn(mFrameTips);
                    mBooleanCanGameClick = true;

                    //上报数据
                    if (successBean != null) {
                        // Reported with the tag "ts_" plus mtype.
                        String codeid = successBean.getCodeid();
                        String type = successBean.getType();
                        int clickCnt = successBean.getClickCnt();
                        GameActionUpLoadUtil.submitAdAction(KtGameActivity.this, "ts_" + mStringMtype, type, codeid, clickCnt);
                    }


                }

                @Override
                public void playFailed(AdErrorBean errorBean) {
                    // The gate reopens on failure; an errorCode of -1 gets no toast.
                    mBooleanCanGameClick = true;
                    if (errorBean != null) {
                        int errorCode = errorBean.getErrorCode();
                        if (errorCode != -1) {
                            ToastUtils.showShortToast("广告加载失败");
                        }
                    }
                }

                @Override
                public void playShow(AdShowBean showBean) {
                }
            };
            AdPlayUtil.getInstance(this).playJlAd(this, adPlayStatus);
        } else if (viewId == R.id.fl_select_tishi_page_czvip) {
            // Stores what to do after a successful payment: close the popup and show the tips with
            // the same fade. It runs only from onActivityResult when request 10001 returns
            // "paysuccess" true.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mFrameSeleTiShiPage.setVisibility(View.GONE);
                    //正在提示中
                    mBooleanIsShowTishi = true;
                    if (mTishiAnimation != null && mTishiAnimation.isRunning()) {
                        mTishiAnimation.stop();
                    }
                    mFrameTips.setAlpha(1f);
                    mFrameTips.setVisibility(View.VISIBLE);

                    mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10)).duration(5000).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBooleanIsShowTishi = false;
                            if (mFrameTips != null) {
                                mFrameTips.setVisibility(View.GONE);
                            }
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
            // Hands the "czVip" click to ClickUtil; the stored runnable runs only later, from
            // onActivityResult.
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        } else if (viewId == R.id.fl_tishi_btn) {
            if (mBooleanIsShowTishi) {
                return;
            }
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;

            // VIP users see the tips at once, with the same 5 s fade.
            if (UserAccountUtil.canUseVip(this)) {
                //开通了会员
                //正在提示中
                mBooleanIsShowTishi = true;
                if (mTishiAnimation != null && mTishiAnimation.isRunning()) {
                    mTishiAnimation.stop();
                }
                mFrameTips.setAlpha(1f);
                mFrameTips.setVisibility(View.VISIBLE);

                mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10)).duration(5000).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBooleanIsShowTishi = false;
                        if (mFrameTips != null) {
                            mFrameTips.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mBooleanIsShowTishi = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).playOn(mFrameTips);
                // The gate reopens at once because no popup opens.
                mBooleanCanGameClick = true;
            } else {
                // Other users get the tishi popup, which replaces the tili popup; the gate reopens
                // when the entry animation ends.
                mFrameSeleTiShiPage.setVisibility(View.VISIBLE);
                mFrameAddTiliPage.setVisibility(View.GONE);

                mLinearSeleTiShiFloat.clearAnimation();


                Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_in);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBooleanCanGameClick = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mLinearSeleTiShiFloat.startAnimation(animation);
            }

        } else if (viewId == R.id.fl_add_tili_page) {
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            // A backdrop tap closes the tili popup only in closable mode; in blocking mode the tap
            // does nothing.
            if (mImageAddTiliClose != null && mImageAddTiliClose.getVisibility() == View.VISIBLE) {
                mFrameAddTiliPage.setVisibility(View.GONE);
            }
            mBooleanCanGameClick = true;
        } else if (viewId == R.id.fl_add_tili_back_index) {
            //返回主页
            finish();
        } else if (viewId == R.id.fl_add_tili_czvip) {

            // After a successful payment the tili popup closes. In blocking mode no level was
            // loaded, so one is requested now.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mFrameAddTiliPage.setVisibility(View.GONE);
                    if (mImageAddTiliClose.getVisibility() != View.VISIBLE) {
                        getLevelData();
                    }
                }
            });

            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);

        } else if (viewId == R.id.fl_add_tili_page_getbtn) {
            // A separate guard, because this ad path does not touch mBooleanCanGameClick.
            if (!mBooleanCanClickGetTiliBtn) {
                return;
            }
            mBooleanCanClickGetTiliBtn = false;

            AdPlayUtil.AdPlayStatus adPlayStatus = new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playSuccess(AdSuccessBean successBean) {
                    // When the ad is done, the popup closes and addTili adds mVideoRecoverTili.
                    // Closable mode only refreshes the count; blocking mode tries cutLife again so
                    // the level can start.
                    mBooleanCanClickGetTiliBtn = true;
                    mFrameAddTiliPage.setVisibility(View.GONE);

                    //给用户增加体力
                    addTili(new ISuccess() {
                        @Override
                        public void success() {
                            if (mImageAddTiliClose.getVisibility() == View.VISIBLE) {
                                ToastUtils.showShortToast("成功补充体力！");
                                getTiliData(false);
                            } else {
                                ToastUtils.showShortToast("体力获取成功！");
                                cutLife();
                            }
                        }
                    });

                    if (successBean != null) {
                        String codeid = successBean.getCodeid();
                        String type = successBean.getType();
                        int clickCnt = successBean.getClickCnt();
                        // Reported with the tag "add_tili_" plus mtype.
                        GameActionUpLoadUtil.submitAdAction(KtGameActivity.this, "add_tili_" + mStringMtype, type, codeid, clickCnt);
                    }


                }

                @Override
                public void playFailed(AdErrorBean errorBean) {
                    mBooleanCanClickGetTiliBtn = true;
                    if (errorBean != null) {
                        int errorCode = errorBean.getErrorCode();
                        if (errorCode != -1) {
                            ToastUtils.showShortToast("广告加载失败");
                        }
                    }
                }

                @Override
                public void playShow(AdShowBean showBean) {
                }
            };
            AdPlayUtil.getInstance(this).playJlAd(this, adPlayStatus);
        } else if (viewId == R.id.tv_force_back_index) {
            //返回主页
            finish();
        } else if (viewId == R.id.tv_force_vip) {
            // After a successful payment the level is requested again, and getLevelData checks VIP
            // once more.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    getLevelData();
                }
            });

            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        } else if (viewId == R.id.tv_tongguan_back) {
            finish();
        }
    }

    /**
     * Tells the server to add tl = mVideoRecoverTili for this mtype. iSuccess runs only on status
     * 0; other statuses go to RequestFailStausUtil.
     */
    private void addTili(ISuccess iSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addTili");
        params.put("mtype", mStringMtype);
        params.put("tl", "" + mVideoRecoverTili);

        HttpUtil.getInstance().postFormRequest(this, "https://api.game.example//miniapp/com/tili.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                TiLiBean tiLiBean = new Gson().fromJson(result, TiLiBean.class);
                if (tiLiBean == null) {
                    return;
                }
                int status = tiLiBean.getStatus();
                if (status == 0) {
                    if (iSuccess != null) {
                        iSuccess.success();
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(KtGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Cleanup runs in finish. Removing the handler callbacks keeps the 2 s next-level load and the
     * 1 s tili refresh from firing after the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mTextTiLiCutDown != null) {
            mTextTiLiCutDown.reset();
        }
        // hideXXLAd is wrapped so that an exception there cannot skip the adapter and sound
        // release below.
        try {
            AdPlayUtil.getInstance(KtGameActivity.this).hideXXLAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAnswerQuestionAdapter != null) {
            mAnswerQuestionAdapter.release();
        }
        SoundPoolUtil.getInstance().release();
    }

    /**
     * Floats an image from just above the target view up by 25dp over 1 s while fading it, then
     * removes it. Only the status-0 path of cutLife calls it.
     */
    private void cutDownAnimation(Context context, FrameLayout flParent, View view) {
        if (context == null || flParent == null || view == null) {
            return;
        }
        ImageView imageView = new ImageView(context);
        //体力数扣除
        imageView.setImageResource(R.mipmap.cut_1);
        int width = ScreenUtils.dp2px(context, 37);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
        flParent.addView(imageView, layoutParams);

        // 全局的每个孩子view在父view中的坐标
        int[] location1 = new int[2];
        // Both positions are read in window coordinates and subtracted, giving the target's offset
        // inside flParent, where the image lives.
        flParent.getLocationInWindow(location1);

        int[] location2 = new int[2];
        view.getLocationInWindow(location2);


        // The start x centres the 37dp image over the view; the start y is half the image plus
        // 20dp above the view's top.
        float x1 = location2[0] - location1[0] + view.getWidth() / 2 - width / 2;
        float y1 = location2[1] - location1[1] - width / 2 - ScreenUtils.dp2px(this, 20);

        float y2 = y1 - ScreenUtils.dp2px(context, 25);
        //绘制贝塞尔曲线，设定控制点，终点
        Path path = new Path();
        path.moveTo(x1, y1);
        // tX equals x1 and the control point sits at the start, so the quad curve runs straight up
        // from y1 to y2.
        float tX = (x1 + x1) / 2;

        path.quadTo(tX, y1, x1, y2);

        final PathMeasure mPathMeasure = new PathMeasure(path, false);

        final float[] mCurrentPosition = new float[2];

        float maxLength = mPathMeasure.getLength();

        ValueAnimator objectAnimator = ValueAnimator.ofFloat(0, maxLength);
        objectAnimator.setDuration(1000);

        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                if (mPathMeasure != null && imageView != null) {
                    mPathMeasure.getPosTan(value, mCurrentPosition, null);
                    imageView.setTranslationX(mCurrentPosition[0]); //设置x坐标
                    imageView.setTranslationY(mCurrentPosition[1]); //设置y坐标

                    // Alpha falls with the distance travelled and has a floor of 0.3: it is 1 at
                    // the start, 0.5 halfway, and 0.3 from 70% onward.
                    float alpha = 1 - value / maxLength;
                    if (alpha <= 0.3f) {
                        alpha = 0.3f;
                    }
                    imageView.setAlpha(alpha);
                }
            }
        });

        objectAnimator.start();

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The image is removed at the end, so repeated deductions do not pile views into
                // the root.
                if (flParent != null && imageView != null) {
                    flParent.removeView(imageView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Left empty; tile taps cause no change at this level.
     */
    @Override
    public void onGridClick() {

    }

    /**
     * Shows the wrong icon at 36 * width / 375 square (103 px at 1080 px) and fades it over 2 s;
     * nothing else changes here.
     */
    @Override
    public void onGameFailed() {
        if (mAnswerStatusAnimation != null && mAnswerStatusAnimation.isRunning()) {
            mAnswerStatusAnimation.stop();
        }
        mImageAnswerStatus.setImageResource(R.mipmap.public_icon_wrong);
        int iconSize = 36 * mIntScreenWidth / 375;
        LayoutParamsUtil.setRelativeLayoutParams(mImageAnswerStatus, iconSize, iconSize, null);
        mImageAnswerStatus.setAlpha(1.0f);
        mImageAnswerStatus.setVisibility(View.VISIBLE);
        mAnswerStatusAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10)).duration(2000).playOn(mImageAnswerStatus);
    }

    /**
     * Shows the right icon (44 by 34 units, 126 by 97 px at 1080 px) and clears the per-mtype
     * deduction flag so the next level is charged. It reports the level, and 2 s after the report
     * returns it loads the next level through cutLife or getLevelData.
     */
    @Override
    public void onGameSuccess() {
        if (mAnswerStatusAnimation != null && mAnswerStatusAnimation.isRunning()) {
            mAnswerStatusAnimation.stop();
        }
        mImageAnswerStatus.setImageResource(R.mipmap.public_icon_right);
        int width = 44 * mIntScreenWidth / 375;
        int height = 34 * mIntScreenWidth / 375;

        LayoutParamsUtil.setRelativeLayoutParams(mImageAnswerStatus, width, height, null);
        mImageAnswerStatus.setVisibility(View.VISIBLE);
        mImageAnswerStatus.setAlpha(1.0f);
        mAnswerStatusAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10)).duration(2000).playOn(mImageAnswerStatus);

        //本关已完成，下一关需要重新扣除体力
        SharedPreferencesUtil.getInstance(this).setHasCutLifeByUser(mStringMtype, false);
        //增加用户的等级
        upDateUserLevel(new ISuccess() {
            @Override
            public void success() {
                //加载下一关
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // VIP is checked again at this moment, so a user who paid mid-level skips
                        // the charge.
                        boolean canUseVip = UserAccountUtil.canUseVip(KtGameActivity.this);
                        if (!canUseVip) {
                            cutLife();
                        } else {
                            getLevelData();
                        }
                    }
                }, 2000);

            }
        });

        // The level id is written off the main thread, and failures are only printed. mStringMyid
        // is read when the task runs.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DbService.getInstance().insertMYid(KtGameActivity.this, mStringMyid, mStringMtype);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back in closable tili mode only closes the popup; in blocking mode, or with no tili popup
     * open, it leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (mFrameAddTiliPage.getVisibility() == View.VISIBLE) {
            if (mImageAddTiliClose != null && mImageAddTiliClose.getVisibility() == View.VISIBLE) {
                mFrameAddTiliPage.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 更新用户等级
     *
     * @param iSuccess
     */
    private void upDateUserLevel(ISuccess iSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "updateUserLevel");
        // The level sent is whatever mTextLevel shows, which setLevelData set from lv.
        params.put("level", mTextLevel.getText().toString());
        params.put("mtype", mStringMtype);
        params.put("classid", "0");
        HttpUtil.getInstance().postFormRequest(this, "https://api.game.example//miniapp/miyu/miyu.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {

                // success runs for any reply, including an empty or error body; only a network
                // failure stops the next level from loading.
                if (iSuccess != null) {
                    iSuccess.success();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Replaces any earlier runnable, so only one action waits for a payment.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    /**
     * Handles the return from payment. With request 10001, RESULT_OK and "paysuccess" true, it
     * switches the page to the VIP look, hides the ad, and runs the stored runnable once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a data Intent nothing happens, even for a RESULT_OK return.
        if (data == null) {
            return;
        }

        //支付页面返回
        if (10001 == requestCode && RESULT_OK == resultCode) {
            boolean booleanExtra = data.getBooleanExtra("paysuccess", false);
            if (booleanExtra) {
                //取消体力监听事件
                mFrameTiLiBtn.setOnClickListener(null);
                //体力倒计时停止
                mTextTiLiCutDown.reset();
                //设置倒计时为空
                mTextTiLiCutDown.setText("");
                //文本设置为空
                mTextTiliCnt.setText("");
                mImageAddTiliIcon.setVisibility(View.GONE);
                mLinearWuXianTiliText.setVisibility(View.VISIBLE);
                mImageTishiIcon.setVisibility(View.GONE);

                try {
                    AdPlayUtil.getInstance(KtGameActivity.this).hideXXLAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //执行购买会员后的操作
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    // Cleared after running so that a later payment result does not run it again.
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
