/*
 * Runs a character puzzle one level at a time. It sizes the screen from its width, fetches a
 * level, and builds the answer slots and a shuffled pool of characters through three adapters. The
 * answer adapter then reports right or wrong answers back through the IOplayGameStatus callbacks.
 * Non-VIP players pay one unit of tili per level in cutLife; a stored per-mtype flag, cleared by
 * onGameSuccess, keeps a level from being charged twice. When tili runs out, the add-tili overlay
 * opens in an "exhausted" mode, which several handlers tell apart from the "voluntary" mode only
 * by the visibility of its close icon and back-to-index button. mBooleanCanGameClick is the shared
 * lock for input and overlay transitions, and mRunnableAfterBuyVip holds the action replayed after
 * a successful payment result.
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
import android.view.Gravity;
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
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.bean.TiLiBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOplayGameStatus;
import com.lz.localgamecmydr.interfac.ISuccess;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.CollectionUtils;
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
 * Acts as the IOplayGameStatus receiver: setLevelData passes this activity as the last argument to
 * setAnswerQuestionLevel, so the answer adapter calls onGridClick, onGameFailed and onGameSuccess
 * here for each judged attempt.
 */
public class ZHGameActivity extends BaseActivity implements IOplayGameStatus {

    /**
     * Screen width in pixels. Almost every size below is width * n / 375, so layouts scale as if
     * the screen were 375 units wide, with integer division rounding down.
     */
    private int mIntScreenWidth;
    private TextView mTextMiMian, mTextType;
    /**
     * Slot size and gap for the answer row, 48/375 and 8/375 of the width: 138 and 23 px on a 1080
     * px screen. Both are passed to QuestionShowAdapter.
     */
    private int mIntTopQuestionSize, mIntTopQuestionJianju;
    private FrameLayout mFrameRootPage;
    private FrameLayout mFrameTypeAndCollection;
    private FrameLayout mFrameTiLiBtn;//体力按钮
    private FrameLayout mFrameTiShiBtn;//提示按钮
    private StrokeTextView mTextTiliCnt;//体力数量
    private CountdownLifeTextView mTextTiLiCutDown;//体力倒计时
    private FrameLayout mFrameBottom;//锦囊栏
    private FrameLayout mFrameXXL;//xxAd广告位
    /**
     * Game type from the "mtype" intent extra. It keys the stored already-deducted flag and goes
     * with the level, level-update and ad-report requests.
     */
    private String mStringMtype;
    private ImageView mImageAnswerStatus;
    private FrameLayout mFrameTips;
    private TextView mTextTips;
    private ImageView mImageSc, mImageTishiIcon, mImageScGuide;
    private LinearLayout mLinearLevelInfo;
    private LinearLayout mLinearMiDi;
    private LinearLayout mLinearWuXianTiliText;//无限体力布局
    private ImageView mImageAddTiliIcon;//添加体力图标
    private FrameLayout mFrameTongGuan;//通关页面
    /**
     * Full-page add-tili overlay. Its click branch closes it only in voluntary mode, so tapping
     * the backdrop in exhausted mode does nothing.
     */
    FrameLayout mFrameAddTiliPage;
    private FrameLayout mFrameAddTiliContent;//添加体力布局
    private LinearLayout mLinearAddTiliFloat;
    /**
     * Visible only when the add-tili overlay opened because tili ran out. When the countdown
     * finishes, the code reads this to decide whether cutLife runs again.
     */
    FrameLayout mFrameAddtiliBackIndex;
    private FrameLayout mFrameAddtiliBtn, mFrameSeleTiShiPage;
    private FrameLayout mFrameForceVipFloat;
    /**
     * mIntLastXXlHieght holds the xxl container height chosen on the previous layout pass. It
     * starts at 0, so the first level never counts as a size change.
     */
    private int mIntBottomGridLineNum, mIntBottomGridJianju, mIntBottomGridSize, mIntLastXXlHieght;
    private FrameLayout mFrameBottoomGridContainer;
    /**
     * Visible only in voluntary mode (opened from the tili button) and hidden in exhausted mode.
     * Back presses, backdrop taps, the video-reward path and the VIP path all branch on this
     * visibility.
     */
    private ImageView mImageAddTiliClose;
    /**
     * The three adapters are created once in initView and reused for every level; levelClear calls
     * clearLevel on each between levels.
     */
    private QuestionShowAdapter mQuestionShowAdapter;
    private AnswerShowAdapter mAnswerShowAdapter;
    private AnswerQuestionAdapter mAnswerQuestionAdapter;
    /**
     * The running 5-second fade of the tips panel. Each new tip stops it before starting another,
     * so two fades never run on mFrameTips at once.
     */
    private YoYo.YoYoString mTishiAnimation;
    /**
     * True while the tips panel is fading. The tishi, tili and video-tip handlers return early
     * while it is set. It is cleared when the fade ends or is cancelled.
     */
    private boolean mBooleanIsShowTishi;
    /**
     * The 2-second fade of the right/wrong icon; a new result stops the old one before reusing the
     * same image view.
     */
    private YoYo.YoYoString mAnswerStatusAnimation;
    private YoYo.YoYoString mGuidePicAnimation;
    /**
     * Heart state of the collection icon. Tapping the icon only flips this flag; the stored
     * collection is written after a correct answer in onGameSuccess.
     */
    private boolean mBooleanHasCollection;
    /**
     * Snapshot of the current level, built in setLevelData for collecting. levelClear sets it to
     * null.
     */
    private MiYuBean mCurrentMiYuBean;
    private TextView mTextLevel, mTextAddTiliCutdownTime, mTextAddTilides;
    /**
     * Action run once after a successful payment result reaches onActivityResult. Each VIP button
     * replaces it, and it is cleared after it runs.
     */
    private Runnable mRunnableAfterBuyVip;
    /**
     * Every static button shares this listener, which routes to onPageViewClick by view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };
    /**
     * Main-thread handler for the delayed tili refresh and the 2-second step to the next level.
     * finish removes all its pending callbacks, so neither runs after the page closes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * xxl ad id read from the ad settings; an empty id means no xxl ad for any level.
     */
    private String mStringXXLid;
    private int mIntXxlWidthDp;
    private int mIntXxlHeightDp;
    /**
     * Lock for game input and overlay transitions. A transition sets it false and sets it true
     * again when its animation ends or its ad callback returns. levelClear turns it off, and
     * setLevelData turns it back on as its last step.
     */
    private boolean mBooleanCanGameClick;
    /**
     * Tili granted by one rewarded video, copied from every tili response and sent as "tl" by
     * addTili.
     */
    private int mVideoRecoverTili;
    /**
     * Separate lock for the add-tili get button, held from the ad request until either ad
     * callback. It does not share mBooleanCanGameClick, which the overlay's own slide-in may still
     * hold.
     */
    private boolean mBooleanCanClickGetTiliBtn = true;
    private LinearLayout mLinearSeleTiShiFloat;
    private FrameLayout mFrameSeleTiShiContet, mFrameSelectTiShiSeeAdBtn, mFrameSelectTiShiCzvipBtn;
    /**
     * Id of the current level. setLevelData sets it and levelClear blanks it; the collection
     * lookup and the solved-level insert read it.
     */
    private String mStringMyid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zh_game);
        // initView must come after setContentView because it finds every view by id.
        initView();
    }

    private void initView() {
        // Full screen with a translucent status bar; the page is then padded by the status bar
        // height so content starts below it.
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        //padding 一个状态栏高度
        LinearLayout linearGamePage = findViewById(R.id.ll_game_page);
        linearGamePage.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        //另外需要约束游戏内容的顶部第一行
        int intConstraintHeight = StatusBarUtils.getStatusBarHeight(this) + ScreenUtils.dp2px(this, 128);
        //屏幕宽度
        mIntScreenWidth = ScreenUtils.getScreenWidth(this);
        //游戏类型
        mStringMtype = getIntent().getStringExtra("mtype");
        // A missing or empty extra falls back to "zh".
        mStringMtype = TextUtils.isEmpty(mStringMtype) ? "zh" : mStringMtype;
        //根布局
        mFrameRootPage = findViewById(R.id.fl_root_page);
        //返回
        ImageView imageBack = findViewById(R.id.iv_back);
        imageBack.setOnClickListener(mClickListener);
        //卷轴高度按布局比例计算
        ImageView imageTopJuanzhou = findViewById(R.id.iv_juanzhou_top);
        // Scroll image height keeps a 710:26 ratio to the width minus 20dp. Example: width 1080
        // with dp2px(20) = 60 gives 1020 * 26 / 710 = 37 px. The height is added to
        // intConstraintHeight, which later offsets the force-VIP text, and the bottom scroll uses
        // the same height.
        int topJuanzhouHeight = (mIntScreenWidth - ScreenUtils.dp2px(this, 20)) * 26 / 710;
        LayoutParamsUtil.setLinearLayoutParams(imageTopJuanzhou, ViewGroup.LayoutParams.MATCH_PARENT, topJuanzhouHeight, null);
        intConstraintHeight += topJuanzhouHeight;
        ImageView imageBottomJuanzhou = findViewById(R.id.iv_juanzhou_bottom);
        LayoutParamsUtil.setLinearLayoutParams(imageBottomJuanzhou, ViewGroup.LayoutParams.MATCH_PARENT, topJuanzhouHeight, null);
        //问题内容左右边距
        int intLeftRightMargin = ScreenUtils.dp2px(this, 10) + mIntScreenWidth * 7 / 375;
        // Side margin = 10dp + 7/375 of the width: with dp2px(10) = 30 on a 1080 screen, 30 + 20 =
        // 50 px on each side.
        LinearLayout linearQuestion = findViewById(R.id.ll_question_content);
        LayoutParamsUtil.setLinearLayoutParams(linearQuestion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{intLeftRightMargin, 0, intLeftRightMargin, 0});
        //关卡名称信息
        mLinearLevelInfo = findViewById(R.id.ll_level_info);
        // Level info stays invisible until getLevelData receives a level that can be played.
        mLinearLevelInfo.setVisibility(View.INVISIBLE);
        //关卡
        mTextLevel = findViewById(R.id.tv_level);
        //谜面
        mTextMiMian = findViewById(R.id.tv_mimian);
        //灰色背景 成语类型、收藏
        mFrameTypeAndCollection = findViewById(R.id.fl_type_and_collection);
        //成语类型
        mTextType = findViewById(R.id.tv_type);
        //成语谜底字数
        mLinearMiDi = findViewById(R.id.ll_midi);
        //收藏icon
        mImageSc = findViewById(R.id.iv_sc);
        //收藏引导
        mImageScGuide = findViewById(R.id.iv_sc_guide);
        // The collection guide is hidden here and shown only on the first collection tap.
        mImageScGuide.setVisibility(View.GONE);
        mImageSc.setOnClickListener(mClickListener);
        //体力按钮
        mFrameTiLiBtn = findViewById(R.id.fl_tili_btn);
        //帮助按钮
        mFrameTiShiBtn = findViewById(R.id.fl_tishi_btn);
        mFrameTiShiBtn.setOnClickListener(mClickListener);
        //屏蔽一切入口 数据加载之后才显示
        mFrameTiShiBtn.setVisibility(View.INVISIBLE);
        // Both buttons stay hidden until data arrive. setTiliData shows the tili button, and
        // setLevelData shows the tishi button only when the level has answer text.
        mFrameTiLiBtn.setVisibility(View.INVISIBLE);
        //体力数量文字
        mTextTiliCnt = findViewById(R.id.tv_tili_count);
        //倒计时文字
        mTextTiLiCutDown = findViewById(R.id.tv_tili_time_cutdown);
        //体力二图标
        mImageAddTiliIcon = findViewById(R.id.iv_tili_add_icon);
        //无限体力布局
        mLinearWuXianTiliText = findViewById(R.id.ll_wuxiantili_text);
        //提示图标
        mImageTishiIcon = findViewById(R.id.iv_tishi_icon);
        //约束midi 高度
        RelativeLayout rlMidiContainer = findViewById(R.id.rl_midi_content);
        // Answer-slot row height is 70/375 of the width, 201 px at 1080.
        LayoutParamsUtil.setLinearLayoutParams(rlMidiContainer, ViewGroup.LayoutParams.MATCH_PARENT, mIntScreenWidth * 70 / 375, null);
        //字快大小
        mIntTopQuestionSize = mIntScreenWidth * 48 / 375;
        //字块间隙
        mIntTopQuestionJianju = mIntScreenWidth * 8 / 375;
        //下部分锦囊
        mFrameBottom = findViewById(R.id.fl_bottom);
        //xxl广告 需要确定剩余高度
        mFrameXXL = findViewById(R.id.fl_xxl);
        //答题状态
        mImageAnswerStatus = findViewById(R.id.iv_answer_status);
        //提示布局
        mFrameTips = findViewById(R.id.fl_tips);
        //提示文本
        mTextTips = findViewById(R.id.tv_tips);
        //================添加体力布局
        //整个覆盖页面
        mFrameAddTiliPage = findViewById(R.id.fl_add_tili_page);
        // The overlay root is clickable itself, so backdrop taps reach onPageViewClick instead of
        // falling through to the game below.
        mFrameAddTiliPage.setOnClickListener(mClickListener);
        mLinearAddTiliFloat = findViewById(R.id.ll_add_tili_page_float);
        //描述
        mTextAddTilides = findViewById(R.id.tv_addtili_des);
        //倒计时
        mTextAddTiliCutdownTime = findViewById(R.id.tv_add_tili_page_cutdowntime);
        //返回首页
        mFrameAddtiliBackIndex = findViewById(R.id.fl_add_tili_back_index);
        mFrameAddtiliBackIndex.setOnClickListener(mClickListener);
        //补充体力按钮
        mFrameAddtiliBtn = findViewById(R.id.fl_add_tili_page_getbtn);
        mFrameAddtiliBtn.setOnClickListener(mClickListener);
        //关闭按钮
        mImageAddTiliClose = findViewById(R.id.iv_addtili_close);
        //内容区域
        mFrameAddTiliContent = findViewById(R.id.fl_add_tili_page_content);
        //超值VIP按钮
        FrameLayout frameCzVip = findViewById(R.id.fl_add_tili_czvip);
        frameCzVip.setOnClickListener(mClickListener);
        //约束
        LayoutParamsUtil.setLinearLayoutParams(mFrameAddTiliContent, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(this, 96)) * 634 / 558, null);
        // Add-tili card contents are placed by top margins at fixed fractions of the width:
        // description at 62/375, countdown at 100, get button at 141, VIP at 190, back-to-index at
        // 239. Each button is 140x40 units. The card height just above is (width - 96dp) *
        // 634/558, which is 792 * 634 / 558 = 899 px at 1080 with 96dp = 288 px.
        LayoutParamsUtil.setFrameLayoutParams(mTextAddTilides, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, mIntScreenWidth * 62 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(findViewById(R.id.ll_addtili_cuttime), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, mIntScreenWidth * 100 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(mFrameAddtiliBtn, mIntScreenWidth * 140 / 375, mIntScreenWidth * 40 / 375, new int[]{0, mIntScreenWidth * 141 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(frameCzVip, mIntScreenWidth * 140 / 375, mIntScreenWidth * 40 / 375, new int[]{0, mIntScreenWidth * 190 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(mFrameAddtiliBackIndex, mIntScreenWidth * 140 / 375, mIntScreenWidth * 40 / 375, new int[]{0, mIntScreenWidth * 239 / 375, 0, 0});
        //================================================================================================================
        //选择提示页面
        mFrameSeleTiShiPage = findViewById(R.id.fl_select_tishi_page);
        // Same clickable-backdrop arrangement as the add-tili overlay; a tap on it closes the tip
        // choice.
        mFrameSeleTiShiPage.setOnClickListener(mClickListener);
        mLinearSeleTiShiFloat = findViewById(R.id.ll_select_tishi_page_float);
        //内容区域
        mFrameSeleTiShiContet = findViewById(R.id.fl_select_tishi_page_content);
        //看视频广告按钮
        mFrameSelectTiShiSeeAdBtn = findViewById(R.id.fl_select_tishi_page_getbtn);
        mFrameSelectTiShiSeeAdBtn.setOnClickListener(mClickListener);
        //超值VIP按钮
        mFrameSelectTiShiCzvipBtn = findViewById(R.id.fl_select_tishi_page_czvip);
        mFrameSelectTiShiCzvipBtn.setOnClickListener(mClickListener);
        //标题布局
        LinearLayout linearSelTitle = findViewById(R.id.ll_select_tishi_page_title);
        //约束
        LayoutParamsUtil.setLinearLayoutParams(mFrameSeleTiShiContet, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(this, 96)) * 472 / 558, null);
        // Tip-choice card: title at 52/375, video button at 112, VIP button at 160. Card height is
        // (width - 96dp) * 472/558, 669 px in the same 1080 example.
        LayoutParamsUtil.setFrameLayoutParams(linearSelTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, mIntScreenWidth * 52 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(mFrameSelectTiShiSeeAdBtn, mIntScreenWidth * 140 / 375, mIntScreenWidth * 40 / 375, new int[]{0, mIntScreenWidth * 112 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(mFrameSelectTiShiCzvipBtn, mIntScreenWidth * 140 / 375, mIntScreenWidth * 40 / 375, new int[]{0, mIntScreenWidth * 160 / 375, 0, 0});
        //================================================================================================================
        //整个覆盖页面
        mFrameForceVipFloat = findViewById(R.id.fl_froce_vip_page);
        TextView tvForceVip = findViewById(R.id.tv_force_vip);
        TextView tvForceBackIndex = findViewById(R.id.tv_force_back_index);
        tvForceVip.setOnClickListener(mClickListener);
        tvForceBackIndex.setOnClickListener(mClickListener);
        //约束文字信息
        LayoutParamsUtil.setLinearLayoutParams(findViewById(R.id.fl_froce_vip_float), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{ScreenUtils.dp2px(this, 48), intConstraintHeight, ScreenUtils.dp2px(this, 48), 0});
        //================================================================================================================
        //通关页面
        mFrameTongGuan = findViewById(R.id.fl_tongguan_page);
        TextView tvTongGuanBack = findViewById(R.id.tv_tongguan_back);
        // The all-levels-cleared page only offers going back, which finishes the activity.
        tvTongGuanBack.setOnClickListener(mClickListener);
        //=======================================================================
        mFrameBottoomGridContainer = findViewById(R.id.fl_bottom_grid_container);
        //每行字块数
        mIntBottomGridLineNum = 6;
        //间距与大小
        mIntBottomGridJianju = mIntScreenWidth * 6 / 375;
        // Six tiles per row, with side margins of 33/375 and gaps of 6/375. At width 1080 the gap
        // is 17 px and both margins together are 2 * 1080 * 33 / 375 = 190 px. Each tile is then
        // (1080 - 190 - 5 * 17) / 6 = 805 / 6 = 134 px.
        mIntBottomGridSize = (mIntScreenWidth - 2 * mIntScreenWidth * 33 / 375 - (mIntBottomGridLineNum - 1) * mIntBottomGridJianju) / mIntBottomGridLineNum;
        mQuestionShowAdapter = new QuestionShowAdapter();
        mAnswerShowAdapter = new AnswerShowAdapter();
        mAnswerQuestionAdapter = new AnswerQuestionAdapter();
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //最后根据用户体力布局
        if (UserAccountUtil.canUseVip(this)) {
            // VIP players skip tili: the button shows the unlimited label instead of a count, the
            // tip icon is hidden, and the level loads at once. Other players go through cutLife,
            // which loads the level only after a deduction succeeds or was already made.
            mFrameTiLiBtn.setVisibility(View.VISIBLE);
            mImageAddTiliIcon.setVisibility(View.GONE);
            mLinearWuXianTiliText.setVisibility(View.VISIBLE);
            mImageTishiIcon.setVisibility(View.GONE);
            //加载关卡
            getLevelData();
        } else {
            mImageAddTiliIcon.setVisibility(View.VISIBLE);
            mLinearWuXianTiliText.setVisibility(View.GONE);
            mImageTishiIcon.setVisibility(View.VISIBLE);
            //判断体力情况
            cutLife();
        }
    }

    /**
     * Charges one unit of tili per level. Once a deduction succeeds the stored per-mtype flag is
     * true, so reopening an unsolved level only refreshes tili through getTiliData(true). Server
     * status 0 means the deduction happened; 100 means none is left and opens the add-tili overlay
     * in exhausted mode; other statuses go to the shared error handler. An empty body or a null
     * parse ends silently, leaving the buttons hidden.
     */
    final void cutLife() {
        boolean boolHasCut = SharedPreferencesUtil.getInstance(this).getHasCutLifeByUser(mStringMtype);
        if (boolHasCut) {
            getTiliData(true);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "deductTili");
            params.put("mtype", "zh");
            HttpUtil.getInstance().postFormRequest(this, "https://game.example//miniapp/com/tili.ashx", params, "", new HttpUtil.DataCallBack() {
                @Override
                public void requestSuccess(String result) throws Exception {
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    TiLiBean tiLiBean = mGson.fromJson(result, TiLiBean.class);
                    if (tiLiBean == null) {
                        return;
                    }
                    int intStatus = tiLiBean.getStatus();
                    if (intStatus == 0) {
                        // The count is shown first, then the flag is stored before the level
                        // loads, so leaving mid-level never charges twice. The -1 float starts
                        // from the tili button that setTiliData has just made visible.
                        setTiliData(tiLiBean);
                        //代表已经扣过了
                        SharedPreferencesUtil.getInstance(ZHGameActivity.this).setHasCutLifeByUser(mStringMtype, true);
                        //执行飘动画
                        cutDownAnimation(ZHGameActivity.this, mFrameRootPage, mFrameTiLiBtn);
                        getLevelData();
                    } else if (intStatus == 100) {
                        //体力用完
                        setTiliData(tiLiBean);
                        //设置添加按钮内容区域
                        LayoutParamsUtil.setLinearLayoutParams(mFrameAddTiliContent, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(ZHGameActivity.this, 96)) * 634 / 558, null);
                        // Exhausted mode: the close icon is hidden and back-to-index is shown. The
                        // only ways out are a video, buying VIP, waiting out the countdown, or
                        // leaving. The tip overlay is hidden so only one overlay is up, and no
                        // level is loaded on this path.
                        mFrameAddTiliPage.setVisibility(View.VISIBLE);
                        mFrameSeleTiShiPage.setVisibility(View.GONE);
                        mImageAddTiliClose.setVisibility(View.GONE);
                        mTextAddTilides.setText("体力用完");
                        mFrameAddtiliBackIndex.setVisibility(View.VISIBLE);
                        mLinearAddTiliFloat.clearAnimation();
                        //显示添加体力界面
                        Animation animation = AnimationUtils.loadAnimation(ZHGameActivity.this, R.anim.main_in);
                        mLinearAddTiliFloat.startAnimation(animation);
                    } else {
                        RequestFailStausUtil.handlerRequestErrorStatus(ZHGameActivity.this, result);
                    }
                }

                @Override
                public void requestFailure(Request request, IOException e) {
                    ToastUtils.showShortToast("网络异常，请检查当前网络");
                }
            });
        }
    }

    /**
     * Reads tili without deducting. With boolLoadLevel true it also starts loading the level, for
     * when the deduction was already paid. With false it is a plain refresh after a video top-up
     * or when the countdown ends. Only status 0 counts as success.
     */
    final void getTiliData(boolean boolLoadLevel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getTili");
        params.put("mtype", "zh");
        HttpUtil.getInstance().postFormRequest(this, "https://game.example//miniapp/com/tili.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                TiLiBean tiLiBean = mGson.fromJson(result, TiLiBean.class);
                if (tiLiBean == null) {
                    return;
                }
                int intStatus = tiLiBean.getStatus();
                if (intStatus == 0) {
                    if (boolLoadLevel) {
                        getLevelData();
                    }
                    setTiliData(tiLiBean);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ZHGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Applies a tili response to the button: the count, the countdown to the next recovery, and a
     * click handler that captures this response's recover seconds. Each call replaces the
     * countdown listeners and the click handler, so they always match the latest response.
     */
    private void setTiliData(TiLiBean tiLiBean) {
        if (tiLiBean == null) {
            return;
        }
        int intTili = tiLiBean.getTili();
        int intRecoverSec = tiLiBean.getRecoverSec();
        mVideoRecoverTili = tiLiBean.getVideoRecoverTili();
        mFrameTiLiBtn.setVisibility(View.VISIBLE);
        mTextTiliCnt.setText(intTili + "");
        if (mTextTiLiCutDown != null) {
            // When the countdown reaches zero, the code waits 1 second and refreshes without
            // loading a level. If the add-tili overlay is open it closes. If it was in exhausted
            // mode (back-to-index visible), cutLife runs again to pay for the current level with
            // the recovered tili and load it.
            mTextTiLiCutDown.setiOnTimeFinished(() -> mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTiliData(false);
                    if (mFrameAddTiliPage.getVisibility() == View.VISIBLE) {
                        //如果是在body看体力，那么情况判断是否再扣体力
                        mFrameAddTiliPage.setVisibility(View.GONE);
                        boolean boolCanCut = mFrameAddtiliBackIndex.getVisibility() == View.VISIBLE;
                        if (boolCanCut) {
                            cutLife();
                        }
                    }
                }
            }, 1000));
            // Each tick's text is copied into the overlay's countdown only while the overlay is
            // visible.
            mTextTiLiCutDown.setiOnTimeCutDown(new CountdownLifeTextView.IOnTimeCutDown() {
                @Override
                public void onTimeCutDown(String value) {
                    if (mFrameAddTiliPage.getVisibility() == View.VISIBLE) {
                        mTextAddTiliCutdownTime.setText(value);
                    }
                }
            });
            // The countdown is cleared first. It then starts from the server's seconds, or at 0
            // seconds or less shows the full-pool text with no countdown.
            mTextTiLiCutDown.reset();
            if (intRecoverSec > 0) {
                mTextTiLiCutDown.init(intRecoverSec);
            } else {
                mTextTiLiCutDown.setText("已满");
            }
        }
        // Opens the overlay in voluntary mode. Taps are ignored while a tip fades or another
        // transition holds the lock. If recoverSec was 0 or less, the lock comes back at once with
        // a toast. Otherwise it is released only when the slide-in ends, so repeated taps during
        // it are dropped.
        mFrameTiLiBtn.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                if (mBooleanIsShowTishi) {
                    return;
                }
                if (!mBooleanCanGameClick) {
                    return;
                }
                mBooleanCanGameClick = false;
                //体力最大不需要弹出体力弹框
                if (intRecoverSec <= 0) {
                    mBooleanCanGameClick = true;
                    ToastUtils.showShortToast("体力已满");
                    return;
                }
                //设置添加按钮内容区域
                LayoutParamsUtil.setLinearLayoutParams(mFrameAddTiliContent, ViewGroup.LayoutParams.MATCH_PARENT, (mIntScreenWidth - ScreenUtils.dp2px(ZHGameActivity.this, 96)) * 534 / 558, null);
                // Voluntary mode shows the close icon and hides back-to-index. The card is (width
                // - 96dp) * 534/558 high, 757 px at 1080, shorter than the exhausted-mode card.
                mFrameAddTiliPage.setVisibility(View.VISIBLE);
                mFrameSeleTiShiPage.setVisibility(View.GONE);
                mImageAddTiliClose.setVisibility(View.VISIBLE);
                mTextAddTilides.setText("补充体力");
                mFrameAddtiliBackIndex.setVisibility(View.GONE);
                // clearAnimation stops any slide-in still running before a new one starts on the
                // same view.
                mLinearAddTiliFloat.clearAnimation();
                //显示添加体力界面
                Animation animation = AnimationUtils.loadAnimation(ZHGameActivity.this, R.anim.main_in);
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
     * Fetches the next level for this mtype. levelClear runs first, so the old grids, tips and
     * input are gone while the request is in flight. With status 0, a non-VIP player gets the
     * force-VIP overlay when lv_for_vip is "1"; otherwise the level is filled in. Status 100 means
     * nothing remains and shows the cleared page; other statuses go to the shared handler.
     */
    private void getLevelData() {
        levelClear();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryNextMiyu");
        params.put("mtype", mStringMtype);
        params.put("classid", "0");
        params.put("myid", "0");
        HttpUtil.getInstance().postFormRequest(this, "https://game.example//miniapp/miyu/miyu.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                GameLevelBean gameLevelBean = mGson.fromJson(result, GameLevelBean.class);
                int intStatus = gameLevelBean.getStatus();
                if (intStatus == 0) {
                    String strLvForVip = gameLevelBean.getLv_for_vip();
                    if ("1".equals(strLvForVip) && !UserAccountUtil.canUseVip(ZHGameActivity.this)) {
                        // The level is not built on this branch. The overlay's buttons either
                        // leave or buy VIP, and buying VIP makes getLevelData run again.
                        mFrameForceVipFloat.setVisibility(View.VISIBLE);
                    } else {
                        mLinearLevelInfo.setVisibility(View.VISIBLE);
                        mFrameForceVipFloat.setVisibility(View.GONE);
                        setLevelData(gameLevelBean);
                    }
                } else if (intStatus == 100) {
                    //进入通关页面
                    mFrameTongGuan.setVisibility(View.VISIBLE);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ZHGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Turns a level into views. Text fields arrive URL-encoded and are decoded with
     * URLDecoder.decode(String), which uses the platform default charset. The decoded midi drives
     * both the slot row and the tile pool, and AnswerQuestionAdapter links the two. A level with
     * no midi stops early: the tishi button stays hidden and input stays locked from levelClear.
     */
    private void setLevelData(GameLevelBean gameLevelBean) {
        if (gameLevelBean == null) {
            return;
        }
        mStringMyid = gameLevelBean.getMyid();
        //提示文本
        String tips = gameLevelBean.getTips();
        if (!TextUtils.isEmpty(tips)) {
            mTextTips.setText(URLDecoder.decode(tips));
        }
        //关卡名称
        String strLevel = gameLevelBean.getLv();
        if (!TextUtils.isEmpty(strLevel)) {
            mTextLevel.setText(strLevel);
        }
        //谜面
        String mimian = gameLevelBean.getMimian();
        if (!TextUtils.isEmpty(mimian)) {
            //这里有可能行数是2行 2行的情况下需要调整为两行即可
            mTextMiMian.setVisibility(View.INVISIBLE);
            mTextMiMian.setText(URLDecoder.decode(mimian));
            mTextMiMian.post(new Runnable() {
                @Override
                public void run() {
                    if (mTextMiMian.getLineCount() > 1) {
                        //自适应换行
                        mTextMiMian.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        mTextMiMian.setGravity(Gravity.CENTER);
                    }
                    mTextMiMian.setVisibility(View.VISIBLE);
                }
            });
        }
        //显示控制
        mFrameTypeAndCollection.setVisibility(View.VISIBLE);
        //成语类型
        String strType = gameLevelBean.getType();
        if (!TextUtils.isEmpty(strType)) {
            mTextType.setText(URLDecoder.decode(strType));
        }
        // Holds mimian, midi and type still encoded, as received; this object is what a collection
        // stores.
        mCurrentMiYuBean = new MiYuBean();
        mCurrentMiYuBean.setMyid(gameLevelBean.getMyid());
        mCurrentMiYuBean.setMimian(gameLevelBean.getMimian());
        mCurrentMiYuBean.setMidi(gameLevelBean.getMidi());
        mCurrentMiYuBean.setType(gameLevelBean.getType());
        mCurrentMiYuBean.setMtype(mStringMtype);
        //设置答案字数
        String strMidi = gameLevelBean.getMidi();
        //清空midi视图
        mLinearMiDi.removeAllViews();
        // Returning here also skips the collection lookup and the xxl ad for this level.
        if (TextUtils.isEmpty(strMidi)) {
            //没有拿到谜底数据那么就不显示提示按钮
            return;
        }
        //所有异常都解除之后得基础按钮展示
        mFrameTiShiBtn.setVisibility(View.VISIBLE);
        if (UserAccountUtil.canUseVip(this)) {
            mFrameTiLiBtn.setVisibility(View.VISIBLE);
        }
        // The collection lookup reads the database off the main thread, and the icon and flag are
        // then set back on the UI thread with runOnUiThread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (gameLevelBean != null) {
                    boolean hasCollectYy = DbService.getInstance().hasCollectMy(ZHGameActivity.this, mStringMyid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int intTempRid;
                            if (hasCollectYy) {
                                mBooleanHasCollection = true;
                                intTempRid = R.mipmap.mydq_sc;
                            } else {
                                mBooleanHasCollection = false;
                                intTempRid = R.mipmap.public_btn_unsc;
                            }
                            if (mImageSc != null) {
                                mImageSc.setVisibility(View.VISIBLE);
                                mImageSc.setImageResource(intTempRid);
                            }
                        }
                    });
                }
            }
        });
        //解码
        String strUrilDecode = URLDecoder.decode(strMidi);
        //放置问题
        List<Integer> tempFills = gameLevelBean.getFills();
        // Returns the slot models that AnswerQuestionAdapter needs; fills lists the answer
        // positions shown already filled.
        List<QuestionShowAdapter.QuestionGrid> questionGrids = mQuestionShowAdapter.showQuestion(ZHGameActivity.this, mLinearMiDi, strUrilDecode, mIntTopQuestionSize, mIntTopQuestionJianju, tempFills);
        //显示答案
        List<AnswerShowAdapter.AnswerGrids> answerGrids;
        List<String> tempGrx = gameLevelBean.getGrx();
        // With no grx, the pool is exactly the answer's characters; with grx, each decoded grx
        // string is appended as extra characters. In both cases the list is shuffled, then one
        // copy of each pre-filled character is removed. Example: midi "ABCD" with fills [0, 2] and
        // no grx leaves B and D in random order.
        if (tempGrx == null || tempGrx.size() <= 0) {
            char[] chars = strUrilDecode.toCharArray();
            List<String> charList = new ArrayList<>();
            if (chars != null) {
                for (int i = 0; i < chars.length; i++) {
                    char aChar = chars[i];
                    charList.add(aChar + "");
                }
            }
            //打乱顺序
            Collections.shuffle(charList);
            //去除谜面已经出现
            if (tempFills != null && tempFills.size() <= strUrilDecode.length()) {
                // List.remove(Object) drops only the first equal entry, so a repeated character
                // loses one copy per filled index: midi "AABA" with fills [1] leaves A, B, A. A
                // fills list longer than the answer is ignored entirely, and indexes at or past
                // its end are skipped.
                for (int i = 0; i < tempFills.size(); i++) {
                    int intIndexTemp = tempFills.get(i);
                    if (intIndexTemp < strUrilDecode.length()) {
                        if (charList.contains(strUrilDecode.charAt(intIndexTemp) + "")) {
                            charList.remove(strUrilDecode.charAt(intIndexTemp) + "");
                        }
                    }
                }
            }
            // The container is emptied right before rebuilding so no tile from an earlier level
            // remains.
            mFrameBottoomGridContainer.removeAllViews();
            answerGrids = mAnswerShowAdapter.showAnsers(ZHGameActivity.this, mFrameBottoomGridContainer, charList, mIntScreenWidth, mIntBottomGridLineNum, mIntBottomGridSize, mIntBottomGridJianju);
        } else {
            //追加grx中的字
            String strAllAnswer = strUrilDecode;
            // Each grx entry is URL-decoded on its own and appended after the answer: midi "AB"
            // with grx ["C", "DE"] gives "ABCDE" before shuffling.
            for (int i = 0; i < tempGrx.size(); i++) {
                String strTempGrx = tempGrx.get(i);
                String urlDecodeGrx = URLDecoder.decode(strTempGrx);
                strAllAnswer += urlDecodeGrx;
            }
            //答案展示
            char[] chars = strAllAnswer.toCharArray();
            List<String> charList = new ArrayList<>();
            if (chars != null) {
                for (int i = 0; i < chars.length; i++) {
                    char aChar = chars[i];
                    charList.add(aChar + "");
                }
            }
            //打乱顺序
            Collections.shuffle(charList);
            //去除谜面已经出现
            if (tempFills != null && tempFills.size() <= strUrilDecode.length()) {
                // Same removal as the no-grx branch, using answer positions only. Because the list
                // is already shuffled, the copy removed may be one that came from grx.
                for (int i = 0; i < tempFills.size(); i++) {
                    int intIndexTemp = tempFills.get(i);
                    if (intIndexTemp < strUrilDecode.length()) {
                        if (charList.contains(strUrilDecode.charAt(intIndexTemp) + "")) {
                            charList.remove(strUrilDecode.charAt(intIndexTemp) + "");
                        }
                    }
                }
            }
            mFrameBottoomGridContainer.removeAllViews();
            answerGrids = mAnswerShowAdapter.showAnsers(ZHGameActivity.this, mFrameBottoomGridContainer, charList, mIntScreenWidth, mIntBottomGridLineNum, mIntBottomGridSize, mIntBottomGridJianju);
        }
        //设置判定字块
        mAnswerQuestionAdapter.setAnswerQuestionLevel(ZHGameActivity.this, questionGrids, answerGrids, ZHGameActivity.this);
        //显示广告
        mStringXXLid = LzAdAndOcpcSharedPreferencesUtil.getInstance(this).getCsjXxlId();
        // The xxl ad is shown only when an id is stored and the player is not VIP. Its height
        // depends on the bottom area's measured size, so it waits for a layout pass.
        if (!TextUtils.isEmpty(mStringXXLid)) {
            //非会员
            boolean isVip = UserAccountUtil.canUseVip(ZHGameActivity.this);
            if (!isVip) {
                // One-shot listener that removes itself on its first call. If the bottom area has
                // no height at that moment, this level gets no ad, since the listener is already
                // gone.
                mFrameBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //销毁这个监听
                        mFrameBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int bottomFrameHeight = mFrameBottom.getHeight();
                        if (bottomFrameHeight <= 0) {
                            return;
                        }
                        //设置dp宽度
                        int hasUseWidth = mIntScreenWidth - ScreenUtils.dp2px(ZHGameActivity.this, 24);
                        // Width is the screen minus 24dp, converted to dp for the ad call. Height
                        // keeps a 375:211 ratio but is cut so 12dp stay free. Example at 1080 px
                        // and density 3: width 1008 px (336 dp) gives a ratio height of 567. A 500
                        // px bottom area is below 567 + 36, so the height becomes 500 - 36 = 464
                        // px.
                        mIntXxlWidthDp = ScreenUtils.px2dp(ZHGameActivity.this, hasUseWidth);
                        //按比例计算xxl高度
                        int hasUsedHeight = hasUseWidth * 211 / 375;
                        if (bottomFrameHeight < hasUsedHeight + ScreenUtils.dp2px(ZHGameActivity.this, 12)) {
                            hasUsedHeight = bottomFrameHeight - ScreenUtils.dp2px(ZHGameActivity.this, 12);
                        }
                        //判断上次高度和当前高度
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFrameXXL.getLayoutParams();
                        lp.height = hasUsedHeight;
                        mFrameXXL.setLayoutParams(lp);
                        // Counts as a change only when an earlier height exists and differs, e.g.
                        // 464 after 567; the changed case hides the current ad first.
                        boolean boolHasChangeXxlSize = mIntLastXXlHieght > 0 && mIntLastXXlHieght != hasUsedHeight;
                        //记录上次高度
                        mIntLastXXlHieght = hasUsedHeight;
                        //高度改变则先隐藏广告
                        if (boolHasChangeXxlSize) {
                            AdPlayUtil.getInstance(ZHGameActivity.this).hideXXLAd();
                        }
                        //设置dp高度
                        mIntXxlHeightDp = ScreenUtils.px2dp(ZHGameActivity.this, hasUsedHeight);
                        // A new ad is requested only when the container is empty, so an ad already
                        // inside carries over to the next level.
                        if (mFrameXXL.getChildCount()<=0){
                            AdPlayUtil.getInstance(ZHGameActivity.this).showXxlAd(ZHGameActivity.this, mFrameXXL, mIntXxlWidthDp, mIntXxlHeightDp, new AdPlayUtil.AdPlayStatus() {
                                @Override
                                public void playSuccess(AdSuccessBean successBean) {

                                }

                                @Override
                                public void playFailed(AdErrorBean errorBean) {

                                }

                                @Override
                                public void playShow(AdShowBean adShowBean) {
                                    // Only the show event is reported, tagged "xxl_" plus mtype,
                                    // with a fixed type string and a click count of 0.
                                    if (adShowBean != null) {
                                        String codeid = adShowBean.getCodeid();
                                        String typeDesc = "type_csj_xxl";
                                        GameActionUpLoadUtil.submitAdAction(ZHGameActivity.this, "xxl_" + mStringMtype, typeDesc, codeid, 0);
                                    }
                                }
                            });
                        }

                    }
                });
            }
        }
        //最后打开答题触摸
        mBooleanCanGameClick = true;
        // Input opens only after the slots, pool and ad setup are done, in both this activity's
        // lock and the answer adapter.
        mAnswerQuestionAdapter.setCanGameClick(true);
    }

    /**
     * Resets per-level state: id, collection flag, texts, grids, adapters, running fades, the tips
     * panel, the result icon and the guide. Input is locked here and reopened only by
     * setLevelData. Tili, the xxl ad and the overlays are left as they are.
     */
    private void levelClear() {
        mStringMyid="";
        mBooleanHasCollection = false;
        if (mTextMiMian != null) {
            mTextMiMian.setText("");
        }
        if (mFrameTypeAndCollection != null) {
            mFrameTypeAndCollection.setVisibility(View.INVISIBLE);
        }
        if (mImageSc != null) {
            mImageSc.setVisibility(View.GONE);
        }
        if (mLinearMiDi != null) {
            mLinearMiDi.removeAllViews();
        }
        if (mFrameBottoomGridContainer != null) {
            mFrameBottoomGridContainer.removeAllViews();
        }
        mBooleanCanGameClick = false;
        if (mAnswerQuestionAdapter != null) {
            mAnswerQuestionAdapter.clearLevel();
            mAnswerQuestionAdapter.setCanGameClick(mBooleanCanGameClick);
        }
        if (mQuestionShowAdapter != null) {
            mQuestionShowAdapter.clearLevel();
        }

        if (mAnswerShowAdapter != null) {
            mAnswerShowAdapter.clearLevel();
        }
        mCurrentMiYuBean = null;
        if (mTishiAnimation != null) {
            if (mTishiAnimation.isRunning()) {
                mTishiAnimation.stop();
            }
        }
        if (mFrameTips != null) {
            mFrameTips.setVisibility(View.GONE);
        }
        if (mAnswerStatusAnimation != null) {
            if (mAnswerStatusAnimation.isRunning()) {
                mAnswerStatusAnimation.stop();
            }
        }
        if (mImageAnswerStatus != null) {
            mImageAnswerStatus.setVisibility(View.INVISIBLE);
        }
        if (mGuidePicAnimation != null) {
            if (mGuidePicAnimation.isRunning()) {
                mGuidePicAnimation.stop();
            }
        }
        if (mImageScGuide != null) {
            mImageScGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatcher for every static button. Taps that mAntiShake.check reports are dropped before
     * any branch runs; each branch then applies its own lock.
     */
    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.iv_back) {
            finish();
        } else if (vid == R.id.iv_sc) {
            // Whether the guide was shown before is read before toggling. Only switching the heart
            // on runs the capacity check and may show the guide.
            boolean boolHasGuide = SharedPreferencesUtil.getInstance(this).getHasShowGuideByUser();
            if (mBooleanHasCollection) {
                mBooleanHasCollection = false;
                mImageSc.setImageResource(R.mipmap.public_btn_unsc);
            } else {
                mBooleanHasCollection = true;
                mImageSc.setImageResource(R.mipmap.mydq_sc);
                //后台线程检查收藏容量
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean boolCanAdd = CollectionUtils.getInstance().checkVolumeEnough(ZHGameActivity.this);
                        if (!boolCanAdd) {
                            setmRunnableAfterBuyVip(null);
                        }
                    }
                });
                //第一次收藏时显示引导
                if (!boolHasGuide) {
                    // The guide flag is saved at once so the guide appears a single time. It fades
                    // over 7 seconds on an accelerate curve of factor 10, so it stays nearly
                    // opaque until close to the end, then hides itself.
                    SharedPreferencesUtil.getInstance(this).setHasShowGuideByUser(true);
                    if (mGuidePicAnimation != null) {
                        if (mGuidePicAnimation.isRunning()) {
                            mGuidePicAnimation.stop();
                        }
                    }
                    mImageScGuide.setVisibility(View.VISIBLE);
                    mGuidePicAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10f)).duration(7000).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mImageScGuide.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(mImageScGuide);
                }
            }
        } else if (vid == R.id.fl_select_tishi_page) {
            // The lock is taken and returned in the same call, so this tap is blocked only while
            // another transition holds it.
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            mFrameSeleTiShiPage.setVisibility(View.GONE);
            mBooleanCanGameClick = true;
        } else if (vid == R.id.fl_select_tishi_page_getbtn) {//激励视频补充
            // Rewarded video for a tip, with the lock held until the ad reports success or
            // failure. On success the choice closes and the tips panel fades over 5 seconds. Alpha
            // is set back to 1 first because a finished fade leaves the panel transparent. Error
            // code -1 shows no toast; any other code shows the load-failure toast.
            if (mBooleanIsShowTishi) {
                return;
            }
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            AdPlayUtil.AdPlayStatus adStatus = new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playSuccess(AdSuccessBean successBean) {
                    mFrameSeleTiShiPage.setVisibility(View.GONE);
                    mBooleanIsShowTishi = true;
                    if (mTishiAnimation != null) {
                        if (mTishiAnimation.isRunning()) {
                            mTishiAnimation.stop();
                        }
                    }
                    mFrameTips.setAlpha(1f);
                    mFrameTips.setVisibility(View.VISIBLE);
                    mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10f)).duration(5000).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mBooleanIsShowTishi = false;
                            if (mFrameTips != null) {
                                mFrameTips.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            mBooleanIsShowTishi = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(mFrameTips);
                    mBooleanCanGameClick = true;
                    if (successBean != null) {
                        String codeid = successBean.getCodeid();
                        String typeDesc = successBean.getType();
                        int clickCnt = successBean.getClickCnt();
                        // Reported as "ts_" plus mtype, with the ad's own type, code id and click
                        // count.
                        GameActionUpLoadUtil.submitAdAction(ZHGameActivity.this, "ts_" + mStringMtype, typeDesc, codeid, clickCnt);
                    }
                }

                @Override
                public void playFailed(AdErrorBean errorBean) {
                    mBooleanCanGameClick = true;
                    if (errorBean != null) {
                        if (errorBean.getErrorCode() != -1) {
                            ToastUtils.showShortToast("广告加载失败");
                        }
                    }
                }

                @Override
                public void playShow(AdShowBean adShowBean) {

                }
            };
            AdPlayUtil.getInstance(this).playJlAd(this, adStatus);
        } else if (vid == R.id.fl_select_tishi_page_czvip) {//开通VIP
            // The tip display is stored to run only after a successful payment result. This branch
            // does not touch the lock, so the tip choice stays open until then.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mFrameSeleTiShiPage.setVisibility(View.GONE);
                    mBooleanIsShowTishi = true;
                    if (mTishiAnimation != null) {
                        if (mTishiAnimation.isRunning()) {
                            mTishiAnimation.stop();
                        }
                    }
                    mFrameTips.setAlpha(1f);
                    mFrameTips.setVisibility(View.VISIBLE);
                    mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10f)).duration(5000).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mBooleanIsShowTishi = false;
                            if (mFrameTips != null) {
                                mFrameTips.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            mBooleanIsShowTishi = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(mFrameTips);
                }
            });
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            // The purchase goes through ClickUtil with method "czVip"; the stored action waits for
            // onActivityResult.
            ClickUtil.click(this, clickBean);
        } else if (vid == R.id.fl_tishi_btn) {
            // Non-VIP players get the tip-choice overlay, and the lock returns when its slide-in
            // ends. VIP players see the tips panel at once with the same 5-second fade, and the
            // lock returns immediately.
            if (mBooleanIsShowTishi) {
                return;
            }
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            boolean userVip = UserAccountUtil.canUseVip(ZHGameActivity.this);
            if (!userVip) {
                mFrameSeleTiShiPage.setVisibility(View.VISIBLE);
                mFrameAddTiliPage.setVisibility(View.GONE);
                mLinearSeleTiShiFloat.clearAnimation();
                //显示选择提示界面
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
            } else {
                mBooleanIsShowTishi = true;
                if (mTishiAnimation != null) {
                    if (mTishiAnimation.isRunning()) {
                        mTishiAnimation.stop();
                    }
                }
                mFrameTips.setAlpha(1f);
                mFrameTips.setVisibility(View.VISIBLE);
                mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10f)).duration(5000).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mBooleanIsShowTishi = false;
                        if (mFrameTips != null) {
                            mFrameTips.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        mBooleanIsShowTishi = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(mFrameTips);
                mBooleanCanGameClick = true;
            }
        } else if (vid == R.id.fl_add_tili_page) {//隐藏添加体力界面
            // In exhausted mode the close icon is hidden, so a backdrop tap leaves the overlay up.
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            //主动点击只能关闭
            if (mImageAddTiliClose != null && mImageAddTiliClose.getVisibility() == View.VISIBLE) {
                mFrameAddTiliPage.setVisibility(View.GONE);
            }
            mBooleanCanGameClick = true;
        } else if (vid == R.id.fl_add_tili_back_index) {
            // Leaves the game from exhausted mode without paying for the level.
            finish();
        } else if (vid == R.id.fl_add_tili_czvip) {
            //购买VIP后关闭添加体力页面，体力用完的情况下重新加载关卡
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mFrameAddTiliPage.setVisibility(View.GONE);
                    // canCut is true in exhausted mode, where no level was loaded, so a successful
                    // payment loads it directly with no deduction. In voluntary mode the level is
                    // already on screen and only the overlay closes.
                    boolean canCut = mImageAddTiliClose.getVisibility() != View.VISIBLE;
                    if (canCut) {
                        getLevelData();
                    }
                }
            });
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        } else if (vid == R.id.fl_add_tili_page_getbtn) {
            // Video for tili. On success the overlay hides and addTili grants mVideoRecoverTili.
            // The close-icon visibility, which hiding the page does not change, still tells the
            // modes apart. Voluntary mode only refreshes the count; exhausted mode calls cutLife,
            // which pays for the level with the new tili and loads it.
            if (!mBooleanCanClickGetTiliBtn) {
                return;
            }
            mBooleanCanClickGetTiliBtn = false;
            AdPlayUtil.AdPlayStatus adStatus = new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playSuccess(AdSuccessBean successBean) {
                    mBooleanCanClickGetTiliBtn = true;
                    mFrameAddTiliPage.setVisibility(View.GONE);
                    addTili(new ISuccess() {
                        @Override
                        public void success() {
                            //看广告补充成功只需要刷新体力，如果是体力用尽得状态，那么还会扣掉一次体力
                            boolean isClickTips = mImageAddTiliClose.getVisibility() == View.VISIBLE;
                            if (isClickTips) {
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
                        String typeDesc = successBean.getType();
                        int clickCnt = successBean.getClickCnt();
                        // Reported as "add_tili_" plus mtype, with the ad's type, code id and
                        // click count.
                        GameActionUpLoadUtil.submitAdAction(ZHGameActivity.this, "add_tili_" + mStringMtype, typeDesc, codeid, clickCnt);
                    }
                }

                @Override
                public void playFailed(AdErrorBean errorBean) {
                    mBooleanCanClickGetTiliBtn = true;
                    if (errorBean != null) {
                        if (errorBean.getErrorCode() != -1) {
                            ToastUtils.showShortToast("广告加载失败");
                        }
                    }
                }

                @Override
                public void playShow(AdShowBean adShowBean) {

                }
            };
            AdPlayUtil.getInstance(this).playJlAd(this, adStatus);
        } else if (vid == R.id.tv_force_back_index) {
            finish();
        } else if (vid == R.id.tv_force_vip) {
            // After payment the level is fetched again; as a VIP the player now passes the
            // lv_for_vip check.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    getLevelData();
                }
            });
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        } else if (vid == R.id.tv_tongguan_back) {
            finish();
        }
    }

    /**
     * Grants "tl" units after a video. Only status 0 runs the callback; other statuses go to the
     * shared handler. A network failure only shows a toast, and the overlay was already hidden by
     * the caller.
     */
    private void addTili(ISuccess iSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addTili");
        params.put("mtype", "zh");
        params.put("tl", mVideoRecoverTili + "");
        HttpUtil.getInstance().postFormRequest(this, "https://game.example//miniapp/com/tili.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                TiLiBean tiLiBean = new Gson().fromJson(result, TiLiBean.class);
                if (tiLiBean == null) {
                    return;
                }
                if (tiLiBean.getStatus() == 0) {
                    if (iSuccess != null) {
                        iSuccess.success();
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ZHGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * Tears down after super.finish: pending handler work, the countdown, the xxl ad (with
     * exceptions caught and printed), the answer adapter's resources and the shared SoundPoolUtil
     * instance. Every exit route goes through here, including the default back press.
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
        try {
            AdPlayUtil.getInstance(this).hideXXLAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAnswerQuestionAdapter != null) {
            mAnswerQuestionAdapter.release();
        }
        SoundPoolUtil.getInstance().release();
    }

    /**
     * 体力 -1的飘动画
     */
    private void cutDownAnimation(Context context, FrameLayout flParent, View view) {
        // Floats a -1 image up from the tili button. Both window positions are subtracted so the
        // coordinates are relative to flParent. The image starts centered on the button
        // horizontally, and half its size plus 20dp above the button's top.
        if (context == null || flParent == null || view == null) {
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.cut_1);
        int imageSize = ScreenUtils.dp2px(context, 37);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(imageSize, imageSize);
        // With no gravity set, FrameLayout places the image at the parent's top-left, so the
        // translations below act as absolute positions inside flParent.
        flParent.addView(imageView, flp);
        //父布局相对于窗口的位置
        int[] p_locations = new int[2];
        flParent.getLocationInWindow(p_locations);
        //目标控件相对于窗口的位置
        int[] t_locations = new int[2];
        view.getLocationInWindow(t_locations);
        //起点坐标
        int start_x = t_locations[0] - p_locations[0] + view.getWidth() / 2 - imageSize / 2;
        int start_y = t_locations[1] - p_locations[1] - imageSize / 2 - ScreenUtils.dp2px(this, 20);
        //终点坐标
        int end_x = start_x;
        int end_y = start_y - ScreenUtils.dp2px(context, 25);
        Path path = new Path();
        path.moveTo(start_x, start_y);
        // The control point equals the start point because end_x equals start_x, so the path is a
        // straight upward segment of 25dp. PathMeasure still maps animated length to positions
        // along it.
        path.quadTo((start_x + end_x) / 2, start_y, end_x, end_y);
        PathMeasure mPathMeasure = new PathMeasure(path, false);
        float length = mPathMeasure.getLength();
        float[] mCurrentPosition = new float[2];
        ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0, length);
        mValueAnimator.setDuration(1000);
        mValueAnimator.setInterpolator(new AccelerateInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (mPathMeasure != null && imageView != null) {
                    mPathMeasure.getPosTan(value, mCurrentPosition, null);
                    imageView.setTranslationX(mCurrentPosition[0]);
                    imageView.setTranslationY(mCurrentPosition[1]);
                    //透明度逐渐降低，最低0.3
                    float finalTransparency = 1.0f - (value / length);
                    if (finalTransparency <= 0.3f) {
                        finalTransparency = 0.3f;
                    }
                    imageView.setAlpha(finalTransparency);
                }
            }
        });
        mValueAnimator.start();
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The floating image is removed from flParent when the 1-second animation ends, so
                // repeated deductions do not leave images behind.
                if (flParent != null) {
                    if (imageView != null) {
                        flParent.removeView(imageView);
                    }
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
     * Grid taps need no action here; the adapter does all judging.
     */
    @Override
    public void onGridClick() {

    }

    /**
     * Wrong answer: any previous result fade stops, and the wrong icon is shown as a square 36/375
     * of the width (103 px at 1080) fading over 2 seconds. The level stays open and no tili is
     * charged.
     */
    @Override
    public void onGameFailed() {
        if (mAnswerStatusAnimation != null) {
            if (mAnswerStatusAnimation.isRunning()) {
                mAnswerStatusAnimation.stop();
            }
        }
        //显示失败状态
        mImageAnswerStatus.setImageResource(R.mipmap.public_icon_wrong);
        int intWH = mIntScreenWidth * 36 / 375;
        LayoutParamsUtil.setRelativeLayoutParams(mImageAnswerStatus, intWH, intWH, null);
        mImageAnswerStatus.setAlpha(1f);
        mImageAnswerStatus.setVisibility(View.VISIBLE);
        mAnswerStatusAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10f)).duration(2000).playOn(mImageAnswerStatus);
    }

    /**
     * Right answer: the icon is 44x34 units (126x97 px at 1080). The deducted flag is cleared so
     * the next cutLife pays again, the level is reported, and the solved id is recorded on a
     * worker thread. When the report succeeds, the code waits 2 seconds, collects the level if the
     * heart is on, and loads the next level: getLevelData for VIP, cutLife for others.
     */
    @Override
    public void onGameSuccess() {
        if (mAnswerStatusAnimation != null) {
            if (mAnswerStatusAnimation.isRunning()) {
                mAnswerStatusAnimation.stop();
            }
        }
        //显示成功状态
        mImageAnswerStatus.setImageResource(R.mipmap.public_icon_right);
        int intWidth = mIntScreenWidth * 44 / 375;
        int intHeight = mIntScreenWidth * 34 / 375;
        LayoutParamsUtil.setRelativeLayoutParams(mImageAnswerStatus, intWidth, intHeight, null);
        mImageAnswerStatus.setVisibility(View.VISIBLE);
        mImageAnswerStatus.setAlpha(1f);
        mAnswerStatusAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10f)).duration(2000).playOn(mImageAnswerStatus);
        //重置扣体力标记
        SharedPreferencesUtil.getInstance(this).setHasCutLifeByUser(mStringMtype, false);
        //更新通关数
        upDateUserLevel(new ISuccess() {
            @Override
            public void success() {
                //成功了就自动进入下一关
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBooleanHasCollection) {
                            if (mCurrentMiYuBean != null) {
                                // The next level's load clears mCurrentMiYuBean while the worker may still be starting.
                                final MiYuBean solvedBean = mCurrentMiYuBean;
                                //后台静默收藏
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If adding fails, the add is stored as the after-payment
                                        // action. Buying VIP later retries it with the solved
                                        // riddle.
                                        boolean collectOk = CollectionUtils.getInstance().addCollect(ZHGameActivity.this, solvedBean);
                                        if (!collectOk) {
                                            setmRunnableAfterBuyVip(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CollectionUtils.getInstance().addCollect(ZHGameActivity.this, solvedBean);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                        if (UserAccountUtil.canUseVip(ZHGameActivity.this)) {
                            getLevelData();
                        } else {
                            cutLife();
                        }
                    }
                }, 2000);
            }
        });
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // mStringMyid is read when the worker runs, and any exception from the insert
                    // is caught and printed.
                    DbService.getInstance().insertMYid(ZHGameActivity.this, mStringMyid, mStringMtype);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back in voluntary mode only closes the overlay. In exhausted mode, or with no overlay open,
     * the default back runs.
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
     * Sends the level text currently on screen. requestSuccess calls back whatever the body says,
     * so the next level starts even if the server reported a status. A network failure shows a
     * toast and the game stays on the solved level.
     */
    private void upDateUserLevel(ISuccess iSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "updateUserLevel");
        params.put("level", mTextLevel.getText().toString());
        params.put("mtype", mStringMtype);
        params.put("classid", "0");
        HttpUtil.getInstance().postFormRequest(this, "https://game.example//miniapp/miyu/miyu.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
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
     * Public setter; in this class it is also called from worker threads, for the capacity check
     * and a failed collection.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    /**
     * Handles only request code 10001 with RESULT_OK and a non-null intent whose "paysuccess"
     * extra is true. The page then switches to unlimited mode in place: the tili button loses its
     * click handler, the count and countdown are cleared, the unlimited label shows and the xxl ad
     * is hidden.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        //支付页面返回
        if (10001 == requestCode && RESULT_OK == resultCode) {
            boolean isOk = data.getBooleanExtra("paysuccess", false);
            if (isOk) {
                mFrameTiLiBtn.setOnClickListener(null);
                mTextTiLiCutDown.reset();
                mTextTiLiCutDown.setText("");
                mTextTiliCnt.setText("");
                mImageAddTiliIcon.setVisibility(View.GONE);
                mLinearWuXianTiliText.setVisibility(View.VISIBLE);
                mImageTishiIcon.setVisibility(View.GONE);
                try {
                    AdPlayUtil.getInstance(this).hideXXLAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The pending action runs once and is then dropped, so a later payment does not
                // repeat it; a null action is skipped.
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
