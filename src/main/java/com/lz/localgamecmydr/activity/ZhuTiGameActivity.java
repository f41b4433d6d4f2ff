/*
 * Runs one themed riddle level screen. initView sizes the layout from the screen width and calls
 * getLevelData, which asks the server for the next riddle and then shows a VIP wall, the
 * all-cleared page or the level itself through setLevelData. setLevelData builds the top answer
 * row and a shuffled bottom letter grid through three adapters and links them back to this
 * activity as IOplayGameStatus. It also loads a feed ad once the bottom frame is laid out.
 * onGameSuccess reports the level and, two seconds later, saves any pending collection and loads
 * the next riddle. Purchase-dependent actions are parked in mRunnableAfterBuyVip, which
 * onActivityResult runs once after a successful purchase.
 */
package com.lz.localgamecmydr.activity;

import android.animation.Animator;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.adapter.AnswerZhuTiQuestionAdapter;
import com.lz.localgamecmydr.adapter.AnswerZhuTiShowAdapter;
import com.lz.localgamecmydr.adapter.QuestionZhuTiShowAdapter;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.GameLevelBean;
import com.lz.localgamecmydr.bean.MiYuBean;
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
 * Implements IOplayGameStatus so that AnswerZhuTiQuestionAdapter can report each finished answer
 * back to onGameSuccess or onGameFailed.
 */
public class ZhuTiGameActivity extends BaseActivity implements IOplayGameStatus {

    private FrameLayout mFrameTiShiBtn;
    private LinearLayout mLinearLevelInfo;
    private FrameLayout mFrameForceVipFloat;
    private TextView mTextTips;
    private FrameLayout mFrameTips;
    /**
     * The running five-second fade on mFrameTips. Every tip path stops it before starting a new
     * one, so only one fade drives the frame at a time.
     */
    private YoYo.YoYoString mTishiAnimation;
    private FrameLayout mFrameSeleTiShiPage;
    private FrameLayout mFrameSeleTiShiContet;
    private FrameLayout mFrameSelectTiShiSeeAdBtn;
    private FrameLayout mFrameSelectTiShiCzvipBtn;
    private LinearLayout mLinearSeleTiShiFloat;
    private ImageView mImageSc;
    private ImageView mImageScGuide;
    /**
     * Bound to the main looper so that delayed work, such as loading the next level after a win,
     * runs on the UI thread. finish clears it so nothing fires after the screen closes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mFrameTongGuan;
    /**
     * Fade on the one-time collection guide picture. It is stopped in levelClear and before it is
     * replayed.
     */
    private YoYo.YoYoString mGuidePicAnimation;
    private FrameLayout mFrameXXL;
    private ImageView mImageTishiIcon;

    /**
     * 表底部间距
     */
    private int mIntBottomGridJianju;
    /**
     * 表底部尺寸
     */
    private int mIntBottomGridSize;
    /**
     * 上面格子间距
     */
    private int mIntTopQuestionJianju;
    /**
     * 上面格子size
     */
    private int mIntTopQuestionSize;
    private FrameLayout mFrameBottoomGridContainer;
    /**
     * Columns per row in the bottom grid. initView fixes it at 6, and both the tile size and the
     * adapter layout use it.
     */
    private int mIntBottomGridLineNum;
    private ImageView mImageAnswerStatus;
    /**
     * Fade on the right/wrong icon. It is stopped before each new result so that two results never
     * overlap.
     */
    private YoYo.YoYoString mAnswerStatusAnimation;
    /**
     * Id of the riddle on screen. levelClear sets it to "" between levels. It keys the collection
     * lookup, and the database insert after a win.
     */
    private String mStringMyid;
    private TextView mTextMiMian;
    private LinearLayout mLinearMiDi;
    private TextView mTextLevel;
    private FrameLayout mFrameTypeAndCollection;
    private TextView mTextType;
    /**
     * Drives the collection icon. Tapping only flips this flag; the actual collection write
     * happens in onGameSuccess when the level is passed.
     */
    private boolean mBooleanHasCollection;
    private AnswerZhuTiShowAdapter mAnswerZhuTiShowAdapter;
    private QuestionZhuTiShowAdapter mQuestionZhuTiShowAdapter;
    /**
     * Gate for game and hint clicks. levelClear sets it false, and the end of setLevelData sets it
     * true. Hint flows clear it while an ad or panel animation is in progress.
     */
    private boolean mBooleanCanGameClick;
    private AnswerZhuTiQuestionAdapter mAnswerZhuTiQuestionAdapter;
    private int mIntScreenWidth;
    /**
     * Built from the current level's raw server fields. levelClear sets it to null, so collection
     * code checks it before use.
     */
    private MiYuBean mCurrentMiYuBean;
    /**
     * Feed ad id read from LzAdAndOcpcSharedPreferencesUtil. When it is empty, no feed ad is
     * requested.
     */
    private String mStringXXLid;
    /**
     * Ad width and height in dp are passed to showXxlAd. mIntLastXXlHieght keeps the last height
     * in px so that a size change can be detected.
     */
    private int mIntXxlWidthDp;
    private int mIntXxlHeightDp;
    private int mIntLastXXlHieght;
    /**
     * One pending action to run after a successful purchase. Each setter call replaces the
     * previous one, so only the latest one survives.
     */
    private Runnable mRunnableAfterBuyVip;
    /**
     * Game type from the intent extra "mtype", defaulting to "zh". It is sent with every request
     * and is used in ad source ids and in the per-type life flag.
     */
    private String mStringMtype;


    /**
     * Shared by every clickable view on the page, so all taps go through onPageViewClick and its
     * mAntiShake check.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    private FrameLayout mFrameBottom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuti_game);
        initView();
    }

    private boolean mBooleanCanClickGetTiliBtn = true;

    /**
     * Sizes most views as fractions of a 375-unit-wide design scaled to the real screen width,
     * creates the adapters, and then starts loading the first level.
     */
    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        // Collects the vertical space taken above the content (68dp base, plus title and scroll
        // top). It is used later as the top margin of the forced-VIP float.
        int intTotalHeight = ScreenUtils.dp2px(this, 68);
        int intTitleHeight;
        FrameLayout frameTitle = findViewById(R.id.fl_title);
        // When the status bar is taller than 24dp, the title is padded down by the excess so it is
        // not covered by the bar.
        if (ScreenUtils.dp2px(this, 24) < StatusBarUtils.getStatusBarHeight(this)) {
            frameTitle.setPadding(0, StatusBarUtils.getStatusBarHeight(this) - ScreenUtils.dp2px(this, 24), 0, 0);
            intTotalHeight = intTotalHeight + ScreenUtils.dp2px(this, 84);
            intTitleHeight = StatusBarUtils.getStatusBarHeight(this) - ScreenUtils.dp2px(this, 24);
        } else {
            frameTitle.setPadding(0, 0, 0, 0);
            intTitleHeight = ScreenUtils.dp2px(this, 84);
        }
        intTotalHeight += intTitleHeight;
        mIntScreenWidth = ScreenUtils.getScreenWidth(this);
        mStringMtype = getIntent().getStringExtra("mtype");
        // A missing or empty extra falls back to "zh".
        mStringMtype = TextUtils.isEmpty(mStringMtype) ? "zh" : mStringMtype;
        ImageView imageBack = findViewById(R.id.iv_back);
        imageBack.setOnClickListener(mClickListener);

        ImageView juanzhou_top = findViewById(R.id.iv_juanzhou_top);
        // The scroll cap image is 20dp narrower than the screen, with a height at a 26:710 ratio.
        // For example, a 710px width gives a height of 26px. The top cap's height is also added to
        // intTotalHeight.
        int[] intLayoutSize = {mIntScreenWidth - ScreenUtils.dp2px(this, 20), 0};
        intLayoutSize[1] = intLayoutSize[0] * 26 / 710;
        LayoutParamsUtil.setLinearLayoutParams(juanzhou_top, LayoutParamsUtil.ORIGINNAL_SIZE, intLayoutSize[1], null);
        intTotalHeight = intTotalHeight + intLayoutSize[1];
        ImageView juanzhou_bottom = findViewById(R.id.iv_juanzhou_bottom);
        LayoutParamsUtil.setLinearLayoutParams(juanzhou_bottom, LayoutParamsUtil.ORIGINNAL_SIZE, intLayoutSize[1], null);
        LinearLayout ll_question_content = findViewById(R.id.ll_question_content);
        int[] questionMargin = new int[4];
        // Left and right margins are 10dp plus 7/375 of the screen width. On a 375px-wide screen,
        // that is 10dp plus 7px.
        questionMargin[0] = questionMargin[2] = ScreenUtils.dp2px(this, 10) + 7 * mIntScreenWidth / 375;
        LayoutParamsUtil.setLinearLayoutParams(ll_question_content, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, questionMargin);

        mLinearLevelInfo = findViewById(R.id.ll_level_info);
        // Kept invisible until getLevelData has a playable level, so no stale level number shows
        // while the request is in progress.
        mLinearLevelInfo.setVisibility(View.INVISIBLE);
        mTextLevel = findViewById(R.id.tv_level);
        mTextMiMian = findViewById(R.id.tv_mimian);
        mFrameTypeAndCollection = findViewById(R.id.fl_type_and_collection);
        mTextType = findViewById(R.id.tv_type);
        mLinearMiDi = findViewById(R.id.ll_midi);
        mImageSc = findViewById(R.id.iv_sc);
        mImageScGuide = findViewById(R.id.iv_sc_guide);
        mImageScGuide.setVisibility(View.GONE);
        mImageSc.setOnClickListener(mClickListener);

        mFrameTiShiBtn = findViewById(R.id.fl_tishi_btn);
        mFrameTiShiBtn.setOnClickListener(mClickListener);
        // Hidden until setLevelData finds a non-empty answer string.
        mFrameTiShiBtn.setVisibility(View.INVISIBLE);
        mImageTishiIcon = findViewById(R.id.iv_tishi_icon);

        //  midi
        RelativeLayout rl_midi_content = findViewById(R.id.rl_midi_content);
        // The answer row area is 70/375 of the width tall. Each top cell is 48/375 of the width
        // with an 8/375 gap, which gives 48px and 8px on a 375px-wide screen.
        LayoutParamsUtil.setLinearLayoutParams(rl_midi_content, LayoutParamsUtil.ORIGINNAL_SIZE, 70 * mIntScreenWidth / 375, null);
        mIntTopQuestionSize = mIntScreenWidth * 48 / 375;
        mIntTopQuestionJianju = mIntScreenWidth * 8 / 375;

        mFrameBottom = findViewById(R.id.fl_bottom);
        mFrameXXL = findViewById(R.id.fl_xxl);
        mImageAnswerStatus = findViewById(R.id.iv_answer_status);
        mFrameTips = findViewById(R.id.fl_tips);
        mTextTips = findViewById(R.id.tv_tips);

        mFrameSeleTiShiPage = findViewById(R.id.fl_select_tishi_page);
        mFrameSeleTiShiPage.setOnClickListener(mClickListener);
        mLinearSeleTiShiFloat = findViewById(R.id.ll_select_tishi_page_float);
        mFrameSeleTiShiContet = findViewById(R.id.fl_select_tishi_page_content);
        mFrameSelectTiShiSeeAdBtn = findViewById(R.id.fl_select_tishi_page_getbtn);
        mFrameSelectTiShiSeeAdBtn.setOnClickListener(mClickListener);
        mFrameSelectTiShiCzvipBtn = findViewById(R.id.fl_select_tishi_page_czvip);
        mFrameSelectTiShiCzvipBtn.setOnClickListener(mClickListener);
        LinearLayout ll_select_tishi_page_title = findViewById(R.id.ll_select_tishi_page_title);
        // The hint chooser content height is the screen width minus 96dp, scaled by 472/558.
        LayoutParamsUtil.setLinearLayoutParams(mFrameSeleTiShiContet, LayoutParamsUtil.ORIGINNAL_SIZE, (mIntScreenWidth
                -ScreenUtils.dp2px(this,96))* 472 / 558, null);
        LayoutParamsUtil.setFrameLayoutParams(ll_select_tishi_page_title, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, new int[]{0, mIntScreenWidth * 52 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(mFrameSelectTiShiSeeAdBtn, mIntScreenWidth * 140 / 375, mIntScreenWidth * 40 / 375, new int[]{0, mIntScreenWidth * 112 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(mFrameSelectTiShiCzvipBtn, mIntScreenWidth * 140 / 375, mIntScreenWidth * 40 / 375, new int[]{0, mIntScreenWidth * 160 / 375, 0, 0});

        mFrameForceVipFloat = findViewById(R.id.fl_froce_vip_page);
        TextView tv_force_vip = findViewById(R.id.tv_force_vip);
        TextView tv_force_back_index = findViewById(R.id.tv_force_back_index);
        tv_force_vip.setOnClickListener(mClickListener);
        tv_force_back_index.setOnClickListener(mClickListener);
        FrameLayout fl_froce_vip_float = findViewById(R.id.fl_froce_vip_float);
        // The forced-VIP float is inset 48dp on each side and pushed down by intTotalHeight so
        // that it sits below the header.
        LayoutParamsUtil.setLinearLayoutParams(fl_froce_vip_float, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, new int[]{ScreenUtils.dp2px(this, 48), intTotalHeight, ScreenUtils.dp2px(this, 48), 0});

        mFrameTongGuan = findViewById(R.id.fl_tongguan_page);
        TextView tv_tongguan_back = findViewById(R.id.tv_tongguan_back);
        tv_tongguan_back.setOnClickListener(mClickListener);

        // bottom grid
        mFrameBottoomGridContainer = findViewById(R.id.fl_bottom_grid_container);
        mIntBottomGridLineNum = 6;//一行排6
        mIntBottomGridJianju = mIntScreenWidth * 6 / 375;
        // Usable width is the screen minus 33/375 of the width on each side. At a width of 375:
        // the gap is 6, the space is 375 - 66 = 309, and the tile is (309 - 5*6) / 6 = 46 after
        // integer division.
        int intBottomGridAllSpace = mIntScreenWidth - mIntScreenWidth * 2 * 33 / 375;
        mIntBottomGridSize = (intBottomGridAllSpace - (mIntBottomGridLineNum - 1) * mIntBottomGridJianju) / mIntBottomGridLineNum;

        mQuestionZhuTiShowAdapter = new QuestionZhuTiShowAdapter();
        mAnswerZhuTiShowAdapter = new AnswerZhuTiShowAdapter();
        mAnswerZhuTiQuestionAdapter = new AnswerZhuTiQuestionAdapter();
        // VIP users never see the hint icon. onActivityResult also hides it after a purchase.
        boolean isVip = UserAccountUtil.canUseVip(this);
        if (isVip) {
            mImageTishiIcon.setVisibility(View.GONE);
        } else {
            mImageTishiIcon.setVisibility(View.VISIBLE);
        }
        // Loading happens only after every view and adapter above exists, because getLevelData
        // immediately calls levelClear, which touches them.
        getLevelData();
    }


    /**
     * Clears the old level first, so nothing stale stays clickable while the request is in
     * progress. It then asks for the next riddle of mStringMtype, with class and riddle ids of
     * "0".
     */
    private void getLevelData() {
        levelClear();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryNextMiyu");
        params.put("mtype", mStringMtype);
        params.put("classid", "0");
        params.put("myid", "0");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//miniapp/miyu/miyu.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // An empty body is ignored, which leaves the screen in its cleared state.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                final GameLevelBean gameLevelBean = mGson.fromJson(result, GameLevelBean.class);
                int intStatus = gameLevelBean.getStatus();
                // A status of 0 means a playable level, 100 shows the all-cleared page, and any
                // other status is handed to RequestFailStausUtil.
                if (0 == intStatus) {
                    String lv_for_vip = gameLevelBean.getLv_for_vip();
                    // A level marked "1" for VIP shows the forced-VIP page to non-VIP users and
                    // does not fill in the level. Its buy button later retries getLevelData.
                    if ("1".equals(lv_for_vip)) {//必须vip才能玩
                        if (!UserAccountUtil.canUseVip(ZhuTiGameActivity.this)) {
                            mFrameForceVipFloat.setVisibility(View.VISIBLE);
                        } else {
                            mLinearLevelInfo.setVisibility(View.VISIBLE);
                            mFrameForceVipFloat.setVisibility(View.GONE);
                            setLevelData(gameLevelBean);
                        }
                    } else {
                        mLinearLevelInfo.setVisibility(View.VISIBLE);
                        mFrameForceVipFloat.setVisibility(View.GONE);
                        setLevelData(gameLevelBean);
                    }
                } else if (100 == intStatus) {//通关了
                    mFrameTongGuan.setVisibility(View.VISIBLE);
                } else {//错误处理
                    RequestFailStausUtil.handlerRequestErrorStatus(ZhuTiGameActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // No retry is made, so the screen stays cleared until the user acts.
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }

    /**
     * 加载成功  填充数据
     *
     * @param gameLevelBean
     */
    private void setLevelData(final GameLevelBean gameLevelBean) {
        // Returns on null before touching any state, which leaves clicks disabled from levelClear.
        if (gameLevelBean == null) {
            return;
        }
        mStringMyid = gameLevelBean.getMyid();
        String tipss = gameLevelBean.getTips();
        if (!TextUtils.isEmpty(tipss)) {
            // Server text fields arrive URL-encoded and are decoded before display.
            // mCurrentMiYuBean keeps the encoded originals.
            mTextTips.setText(URLDecoder.decode(tipss));
        }
        String lv = gameLevelBean.getLv();
        if (!TextUtils.isEmpty(lv)) {
            mTextLevel.setText(lv);
        }
        String mimian = gameLevelBean.getMimian();
        if (!TextUtils.isEmpty(mimian)) {
            // The riddle text stays invisible until after layout. Only then is getLineCount valid.
            // Multi-line text is only vertically centred, while a single line is fully centred.
            mTextMiMian.setVisibility(View.INVISIBLE);
            mTextMiMian.setText(URLDecoder.decode(mimian));
            mTextMiMian.post(new Runnable() {
                @Override
                public void run() {
                    if (mTextMiMian.getLineCount() > 1) {
                        mTextMiMian.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        mTextMiMian.setGravity(Gravity.CENTER);
                    }
                    mTextMiMian.setVisibility(View.VISIBLE);
                }
            });
        }

        mFrameTypeAndCollection.setVisibility(View.VISIBLE);
        String type = gameLevelBean.getType();
        if (!TextUtils.isEmpty(type)) {
            mTextType.setText(URLDecoder.decode(type));
        }
        mCurrentMiYuBean = new MiYuBean();
        mCurrentMiYuBean.setMyid(gameLevelBean.getMyid());
        mCurrentMiYuBean.setMimian(gameLevelBean.getMimian());
        mCurrentMiYuBean.setMidi(gameLevelBean.getMidi());
        mCurrentMiYuBean.setType(gameLevelBean.getType());
        mCurrentMiYuBean.setMtype(mStringMtype);
        String strMiDi = gameLevelBean.getMidi();
        mLinearMiDi.removeAllViews();
        // An empty answer string ends setup here. The hint button, grids, ad and click enabling
        // are all skipped, so the level stays unplayable.
        if (TextUtils.isEmpty(strMiDi)) {
            return;
        }
        mFrameTiShiBtn.setVisibility(View.VISIBLE);
        //查询数据库的收藏
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (gameLevelBean != null) {
                    DbService dbService = DbService.getInstance();
                    final boolean hasCollectYy = dbService.hasCollectMy(ZhuTiGameActivity.this, mStringMyid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int imgId;
                            if (hasCollectYy) {
                                mBooleanHasCollection = true;
                                imgId = R.mipmap.zt_mydq_sc;
                            } else {
                                mBooleanHasCollection = false;
                                imgId = R.mipmap.zt_mydq_wsc;
                            }
                            if (mImageSc != null) {
                                mImageSc.setVisibility(View.VISIBLE);
                                mImageSc.setImageResource(imgId);
                            }
                        }
                    });
                }
            }
        });
        strMiDi = URLDecoder.decode(strMiDi);
        List<Integer> listFills = gameLevelBean.getFills();
        // The top row is built from the decoded answer. listFills holds the character indexes the
        // player must fill in, and the returned grids are later paired with the bottom tiles.
        List<QuestionZhuTiShowAdapter.QuestionGrid> questionGrids = mQuestionZhuTiShowAdapter.showQuestion(this, mLinearMiDi, strMiDi, mIntTopQuestionSize,
                mIntTopQuestionJianju, listFills);

        //底部表格数据
        String strBottomGridDataSource = strMiDi;
        // Decoy strings from grx are decoded and appended to the answer to form the bottom pool.
        List<String> grx = gameLevelBean.getGrx();
        if (grx != null && grx.size() > 0) {
            for (String string : grx) {
                String str = URLDecoder.decode(string);
                strBottomGridDataSource = strBottomGridDataSource + str;
            }
        }
        // Every char of the pool becomes one tile string.
        char[] cArray = strBottomGridDataSource.toCharArray();
        List<String> listCharSource = new ArrayList<>();
        if (cArray != null) {
            for (int i = 0; i < cArray.length; i++) {
                listCharSource.add("" + cArray[i]);
            }
        }
        // The pool is shuffled before removal, and remove(Object) drops only the first equal
        // entry. For answer "ABCD" with fills [1,3], one "B" and one "D" are removed, and any
        // other copies stay as tiles.
        Collections.shuffle(listCharSource);
        //去掉答案
        if (listFills != null && listFills.size() <= strMiDi.length()) {
            for (int i = 0; i < listFills.size(); i++) {
                int answerIndex = listFills.get(i);
                if (answerIndex < strMiDi.length()) {
                    String mPreAnswerC = "" + strMiDi.charAt(answerIndex);
                    if (listCharSource.contains(mPreAnswerC)) {
                        listCharSource.remove(mPreAnswerC);
                    }
                }
            }
        }


        // The container is emptied again before the new tiles are added, so repeated calls never
        // stack grids.
        mFrameBottoomGridContainer.removeAllViews();
        List<AnswerZhuTiShowAdapter.AnswerGrids> answerGrids = mAnswerZhuTiShowAdapter.showAnsers(this, mFrameBottoomGridContainer, listCharSource,
                mIntScreenWidth, mIntBottomGridLineNum, mIntBottomGridSize,
                mIntBottomGridJianju);
        // Links the top cells and bottom tiles, and passes this activity as the listener for
        // success and failure.
        mAnswerZhuTiQuestionAdapter.setAnswerQuestionLevel(this, questionGrids, answerGrids, this);

        mStringXXLid = LzAdAndOcpcSharedPreferencesUtil.getInstance(this).getCsjXxlId();
        // The feed ad is requested only when an ad id is configured and the user is not VIP.
        if (!TextUtils.isEmpty(mStringXXLid) && !UserAccountUtil.canUseVip(this)) {
            mFrameBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it runs once per setLevelData call. A
                    // zero height (not laid out yet) skips the ad.
                    mFrameBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int intHegiht = mFrameBottom.getHeight();
                    if (intHegiht <= 0) {
                        return;
                    }
                    // Ad width is the screen minus 24dp, and its height is 211/375 of that width,
                    // capped at the frame height minus 12dp. For example: width 327 gives height
                    // 183. If the frame is only 190 tall, 190 < 183 + 24 at density 2, so the
                    // height becomes 190 - 24 = 166.
                    int intWidth = mIntScreenWidth - ScreenUtils.dp2px(ZhuTiGameActivity.this, 24);
                    mIntXxlWidthDp = ScreenUtils.px2dp(ZhuTiGameActivity.this, intWidth);
                    intWidth = intWidth * 211 / 375;
                    if (intHegiht < intWidth + ScreenUtils.dp2px(ZhuTiGameActivity.this, 12)) {
                        intWidth = intHegiht - ScreenUtils.dp2px(ZhuTiGameActivity.this, 12);
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFrameXXL.getLayoutParams();
                    layoutParams.height = intWidth;
                    mFrameXXL.setLayoutParams(layoutParams);
                    //广告高度有变化时先隐藏旧广告
                    boolean isChanged = false;
                    // The old ad is hidden only when a previous height exists and differs. The
                    // first load never hides anything.
                    if (mIntLastXXlHieght > 0 && mIntLastXXlHieght != intWidth) {
                        isChanged = true;
                    }
                    mIntLastXXlHieght = intWidth;
                    if (isChanged) {
                        AdPlayUtil.getInstance(ZhuTiGameActivity.this).hideXXLAd();
                    }
                    mIntXxlHeightDp = ScreenUtils.px2dp(ZhuTiGameActivity.this, intWidth);
                    // A new ad is requested only when the frame has no child view.
                    if (mFrameXXL.getChildCount() <= 0) {
                        AdPlayUtil mAdPlayUtil = AdPlayUtil.getInstance(ZhuTiGameActivity.this);
                        mAdPlayUtil.showXxlAd(ZhuTiGameActivity.this, mFrameXXL, mIntXxlWidthDp, mIntXxlHeightDp, new AdPlayUtil.AdPlayStatus() {
                            @Override
                            public void playShow(AdShowBean bean) {
                                if (bean != null) {
                                    String codeId = bean.getCodeid();
                                    // Only the show event is reported, tagged with the game type.
                                    // Success and failure are ignored.
                                    String sourceId = "xxl_" + mStringMtype;
                                    String typeName = "type_csj_xxl";
                                    GameActionUpLoadUtil.submitAdAction(ZhuTiGameActivity.this, sourceId, typeName, codeId, 0);
                                }
                            }

                            @Override
                            public void playSuccess(AdSuccessBean bean) {

                            }

                            @Override
                            public void playFailed(AdErrorBean bean) {

                            }
                        });
                    }
                }
            });
        }

        // Clicks are enabled last, after both grids and the adapter link exist.
        mBooleanCanGameClick = true;
        mAnswerZhuTiQuestionAdapter.setCanGameClick(true);
    }


    /**
     * Resets all per-level state and views before a new request. Null checks allow it to run
     * whatever views have been bound, and every running fade is stopped so its end callback no
     * longer matters.
     */
    private void levelClear() {
        mStringMyid = "";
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
        if (mAnswerZhuTiQuestionAdapter != null) {
            mAnswerZhuTiQuestionAdapter.clearLevel();
            mAnswerZhuTiQuestionAdapter.setCanGameClick(false);
        }
        if (mQuestionZhuTiShowAdapter != null) {
            mQuestionZhuTiShowAdapter.clearLevel();
        }
        if (mAnswerZhuTiShowAdapter != null) {
            mAnswerZhuTiShowAdapter.clearLevel();
        }
        mCurrentMiYuBean = null;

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
        if (mGuidePicAnimation != null && mGuidePicAnimation.isRunning()) {
            mGuidePicAnimation.stop();
        }
        if (mImageScGuide != null) {
            mImageScGuide.setVisibility(View.GONE);
        }
    }

    private boolean mBooleanIsShowTishi;

    /**
     * Handles every page button. Any click for which mAntiShake.check returns true is dropped
     * before dispatch.
     */
    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_sc) {
            // Un-collecting only changes the flag and icon. Collecting also checks capacity and
            // may show the guide.
            if (mBooleanHasCollection) {
                mBooleanHasCollection = false;
                mImageSc.setImageResource(R.mipmap.zt_mydq_wsc);
            } else {
                mBooleanHasCollection = true;
                mImageSc.setImageResource(R.mipmap.zt_mydq_sc);

                // The capacity check runs on a background thread. When it returns false, any
                // pending purchase action is cleared.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!CollectionUtils.getInstance().checkVolumeEnough(ZhuTiGameActivity.this)) {
                            setmRunnableAfterBuyVip(null);
                        }
                    }
                });
                // The guide is shown only once per user, and the flag is saved before the
                // animation starts.
                boolean hasShowGuide = SharedPreferencesUtil.getInstance(this).getHasShowGuideByUser();
                if (!hasShowGuide) {
                    SharedPreferencesUtil.getInstance(this).setHasShowGuideByUser(true);
                    if (mGuidePicAnimation != null && mGuidePicAnimation.isRunning()) {
                        mGuidePicAnimation.stop();
                    }

                    mImageScGuide.setVisibility(View.VISIBLE);
                    // AccelerateInterpolator(10) maps time t to t^20. At the halfway mark of the
                    // 7-second fade, the progress is about 0.000001, so the guide stays almost
                    // fully visible until near the end.
                    mGuidePicAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10))
                            .duration(7000).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mImageScGuide.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(mImageScGuide);
                }
            }
        } else if (id == R.id.fl_select_tishi_page) {
            // Tapping the dimmed background closes the hint chooser. It is ignored while clicks
            // are gated.
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            mFrameSeleTiShiPage.setVisibility(View.GONE);
            mBooleanCanGameClick = true;
        } else if (id == R.id.fl_select_tishi_page_getbtn) {
            // Watch-ad button. It is blocked while a tip is showing or another action holds the
            // gate.
            if (mBooleanIsShowTishi) {
                return;
            }
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            AdPlayUtil.AdPlayStatus adPlayStatus = new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playShow(AdShowBean bean) {

                }

                @Override
                public void playSuccess(AdSuccessBean bean) {
                    // After a rewarded ad completes, the chooser closes and the tip fades out over
                    // 5 seconds. mBooleanIsShowTishi blocks new hint requests until the fade ends
                    // or is cancelled.
                    mFrameSeleTiShiPage.setVisibility(View.GONE);
                    mBooleanIsShowTishi = true;
                    if (mTishiAnimation != null && mTishiAnimation.isRunning()) {
                        mTishiAnimation.stop();
                    }
                    mFrameTips.setAlpha(1f);
                    mFrameTips.setVisibility(View.VISIBLE);
                    mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10))
                            .duration(5000).withListener(new Animator.AnimatorListener() {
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
                    // The gate is reopened right away; only mBooleanIsShowTishi keeps the hint
                    // button blocked.
                    mBooleanCanGameClick = true;
                    //上报点击action
                    if (bean != null) {
                        String code = bean.getCodeid();
                        String type = bean.getType();
                        int clickCnt = bean.getClickCnt();
                        String sourceType = "ts_" + mStringMtype;
                        GameActionUpLoadUtil.submitAdAction(ZhuTiGameActivity.this, sourceType, type, code, clickCnt);
                    }
                }

                @Override
                public void playFailed(AdErrorBean bean) {
                    // On failure the gate is always reopened. The toast is suppressed for error
                    // code -1.
                    mBooleanCanGameClick = true;
                    if (bean != null) {
                        if (bean.getErrorCode() != -1) {
                            ToastUtils.showShortToast("广告加载失败");
                        }
                    }
                }
            };
            AdPlayUtil adPlayUtil = AdPlayUtil.getInstance(this);
            adPlayUtil.playJlAd(this, adPlayStatus);
        } else if (id == R.id.fl_select_tishi_page_czvip) {
            // The same tip display is parked until purchase, and runs only if onActivityResult
            // sees paysuccess. The chooser stays open meanwhile.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mFrameSeleTiShiPage.setVisibility(View.GONE);
                    mBooleanIsShowTishi = true;
                    if (mTishiAnimation != null && mTishiAnimation.isRunning()) {
                        mTishiAnimation.stop();
                    }
                    mFrameTips.setAlpha(1f);
                    mFrameTips.setVisibility(View.VISIBLE);
                    mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10))
                            .duration(5000).withListener(new Animator.AnimatorListener() {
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
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        } else if (id == R.id.fl_tishi_btn) {
            // Hint button. VIP users get the tip at once; everyone else gets the chooser panel.
            if (mBooleanIsShowTishi) {
                return;
            }
            if (!mBooleanCanGameClick) {
                return;
            }
            mBooleanCanGameClick = false;
            boolean isVip = UserAccountUtil.canUseVip(this);
            // Shows the same 5-second tip as the ad path, but with no ad. The gate is reopened
            // immediately.
            if (isVip) {
                mBooleanIsShowTishi = true;
                if (mTishiAnimation != null && mTishiAnimation.isRunning()) {
                    mTishiAnimation.stop();
                }
                mFrameTips.setAlpha(1f);
                mFrameTips.setVisibility(View.VISIBLE);
                mTishiAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10))
                        .duration(5000).withListener(new Animator.AnimatorListener() {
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
                mBooleanCanGameClick = true;
                return;
            }
            // The chooser slides in with main_in, and the gate reopens only when that animation
            // ends, so taps during the slide are ignored.
            mFrameSeleTiShiPage.setVisibility(View.VISIBLE);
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
        } else if (id == R.id.tv_force_back_index) {
            finish();
        } else if (id == R.id.tv_force_vip) {
            // After a successful purchase, the level is requested again, which now passes the VIP
            // check in getLevelData.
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


    /**
     * Cleanup runs in finish, so every exit path cancels the delayed next-level load and hides the
     * feed ad. It also releases the answer adapter and the shared SoundPoolUtil. Ad hiding errors
     * are only printed.
     */
    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            AdPlayUtil.getInstance(this).hideXXLAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAnswerZhuTiQuestionAdapter != null) {
            mAnswerZhuTiQuestionAdapter.release();
        }
        SoundPoolUtil.getInstance().release();

    }

    /**
     * Intentionally a no-op; this screen reacts only to the final result.
     */
    @Override
    public void onGridClick() {

    }

    /**
     * Shows the wrong icon at 36/375 of the width, and fades it over 2 seconds. The level stays on
     * screen.
     */
    @Override
    public void onGameFailed() {
        if (mAnswerStatusAnimation != null && mAnswerStatusAnimation.isRunning()) {
            mAnswerStatusAnimation.stop();
        }
        mImageAnswerStatus.setImageResource(R.mipmap.ztcj_icon_wrong);
        int intSize = mIntScreenWidth * 36 / 375;
        LayoutParamsUtil.setRelativeLayoutParams(mImageAnswerStatus, intSize, intSize, null);
        mImageAnswerStatus.setAlpha(1f);
        mImageAnswerStatus.setVisibility(View.VISIBLE);
        mAnswerStatusAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10))
                .duration(2000).playOn(mImageAnswerStatus);
    }

    /**
     * Shows the right icon, resets the per-type life flag, and uploads the level. It records the
     * riddle id in the database at the same time.
     */
    @Override
    public void onGameSuccess() {
        if (mAnswerStatusAnimation != null && mAnswerStatusAnimation.isRunning()) {
            mAnswerStatusAnimation.stop();
        }
        mImageAnswerStatus.setImageResource(R.mipmap.ztcj_icon_right);
        int intWidth = mIntScreenWidth * 44 / 375;
        int intHeight = mIntScreenWidth * 34 / 375;
        LayoutParamsUtil.setRelativeLayoutParams(mImageAnswerStatus, intWidth, intHeight, null);
        mImageAnswerStatus.setVisibility(View.VISIBLE);
        mImageAnswerStatus.setAlpha(1f);
        mAnswerStatusAnimation = YoYo.with(Techniques.FadeOut).interpolate(new AccelerateInterpolator(10))
                .duration(2000).playOn(mImageAnswerStatus);
        //过关
        SharedPreferencesUtil.getInstance(this).setHasCutLifeByUser(mStringMtype, false);
        // The next level loads only after the upload succeeds. If the upload fails, the solved
        // level stays on screen.
        upDateUserLevel(new ISuccess() {
            @Override
            public void success() {
                // The 2-second delay matches the icon fade, so the success mark finishes before
                // getLevelData clears the screen.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBooleanHasCollection && mCurrentMiYuBean != null) {
                            // getLevelData below clears mCurrentMiYuBean while the worker may still be starting.
                            final MiYuBean solvedBean = mCurrentMiYuBean;
                            ThreadPoolUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs off the UI thread. If addCollect returns false, the
                                    // same add of the solved riddle is parked for retry after a
                                    // purchase.
                                    boolean hasDoCollect = CollectionUtils.getInstance().addCollect(ZhuTiGameActivity.this, solvedBean);
                                    if (!hasDoCollect) {
                                        //vip续航
                                        setmRunnableAfterBuyVip(new Runnable() {
                                            @Override
                                            public void run() {
                                                CollectionUtils.getInstance().addCollect(ZhuTiGameActivity.this, solvedBean);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        getLevelData();
                    }
                }, 2000);
            }
        });
        //记录已通过的关卡
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any database error is printed and swallowed, so it never blocks moving to
                    // the next level.
                    DbService.getInstance().insertMYid(ZhuTiGameActivity.this, mStringMyid, mStringMtype);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The default back handling calls finish, so the cleanup in finish still runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the level text currently shown in mTextLevel. Any successful response, whatever its
     * content, triggers the callback. A failure only shows a toast and never calls it.
     */
    private void upDateUserLevel(final ISuccess iSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "updateUserLevel");
        params.put("level", mTextLevel.getText().toString());
        params.put("mtype", mStringMtype);
        params.put("classid", "0");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//miniapp/miyu/miyu.ashx", params, "", new HttpUtil.DataCallBack() {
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
     * Replaces any earlier pending action; passing null cancels it.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, even when the result is OK.
        if (data == null) {
            return;
        }
        //购买会员返回
        if (10001 == requestCode && -1 == resultCode) {
            // Only request code 10001 with RESULT_OK (-1) and a true "paysuccess" extra counts.
            // The tip icon and feed ad are then removed for the now-VIP user.
            boolean isVipFinishStart = data.getBooleanExtra("paysuccess", false);
            if (isVipFinishStart) {
                mImageTishiIcon.setVisibility(View.GONE);
                try {
                    AdPlayUtil.getInstance(this).hideXXLAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //执行购买会员后待执行的操作
                if (mRunnableAfterBuyVip != null) {
                    // The action runs once and is then cleared, so a later purchase result cannot
                    // repeat it.
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
