/*
 * Runs the app's main screen. It first shows a splash overlay and gates startup on the YinSiXieYi
 * dialog chain. It then fetches a remote app config, rebuilds the stored ad play plan and ad code
 * ids from it, and plays a kp ad in the splash container. After that it obtains a user session
 * (auto-login with a stored userid and token, otherwise registration), builds the three-tab
 * navigation and loads scene configs. Tabs switch by tap or by onNewIntent extras. Other screens
 * use its public getters and setters for lookups and for login, pay and post-VIP callbacks.
 */
package com.lz.localgamecmydr.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.LockPointBean;
import com.lz.localgamecmydr.bean.StartAppConfigBean;
import com.lz.localgamecmydr.bean.TiliBeanIndex;
import com.lz.localgamecmydr.bean.TjPointBean;
import com.lz.localgamecmydr.bean.UserAccountBean;
import com.lz.localgamecmydr.fragment.FragmentIndex;
import com.lz.localgamecmydr.fragment.FragmentMine;
import com.lz.localgamecmydr.fragment.FragmentMiYu;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.interfac.IOnPaySuccess;
import com.lz.localgamecmydr.interfac.IOnWxLoginOrBind;
import com.lz.localgamecmydr.utils.ApkFile;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.DialogUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.JsonUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
import com.lz.localgamecmydr.utils.OaidHelper;
import com.lz.localgamecmydr.utils.PageUtils;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.localgamecmydr.utils.UserAccountUtil;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdPlayDetailBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.bean.Adids;
import com.lz.lzadutis.utils.AdAndOcpcInitUtil;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;
import com.next.easynavigation.view.EasyNavigationBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the main screen, the activity registers itself as a process-wide
 * LifecycleObserver, but only after a status-0 config response. From then on its ON_START and
 * ON_STOP handlers fire when the whole app moves between foreground and background, not just this
 * screen.
 */
public class IndexActivity extends BaseActivity implements LifecycleObserver {
    private FrameLayout mFrameLayoutSplashAdContainer; // 开屏广告容器
    private int mIntScreenWidth;
    /**
     * The height handed to playKpAd is the screen height plus the status bar height, so the ad
     * area also covers the strip behind the translucent status bar.
     */
    private int mIntKpAdHeight;
    private LinearLayout mLinearSplash;

    private EasyNavigationBar mEasyNatigationBar; // 启动页面导航
    private ImageView mImageIndex, mImageMy, mImageMine;
    private TextView mTextIndex, mTextMy, mTextMine;
    private RelativeLayout mRelativeIndex, mRelativeMiYu, mRelativeMine;
    private FragmentIndex mFragmentIndex;
    private FragmentMiYu mFragmentMiYu;
    private FragmentMine mFragmentMine;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Becomes true only when loadUser gets status 0. The WeChat login callback checks it to choose
     * between running loadUser again and merely refreshing the current pages.
     */
    private boolean mBoolenLoadSuccess;
    /**
     * A main-looper handler whose only job is to post and cancel the 1000 ms OAID timeout
     * runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Tab ids that toMenuPage compares with the "tabid" intent extra. They are public and not
     * final, so any reassignment changes which extras still match.
     */
    public static String MENU_INDEX = "menu_index";
    public static String MENU_MiYu = "menu_my";
    public static String MENU_MINE = "menu_mine";

    /**
     * Cooldown in seconds, taken from config kp_cd_sec. A value of zero or less turns off the
     * foreground SplashActivity launch in onAppForeground.
     */
    private long mLongSplashCdSec; // 开屏冷却时间
    /**
     * Seconds since the epoch (currentTimeMillis / 1000). It is first set when the config is
     * applied and reset each time onAppForeground launches SplashActivity. Zero means it was never
     * set, which also blocks the foreground launch.
     */
    private long mLongLastShowSplashTime; // 上次显示开屏广告时间
    private FrameLayout mFrameNoChancePage;
    private LinearLayout mLinearNoChanceFloat;
    /**
     * Set by the OAID timeout runnable, so that a late OAID callback does not start a second
     * loadUser.
     */
    private boolean mBooleanIsGetOaidTimeOut;
    /**
     * Makes hideSpalshAd do its work only once. Config failure, ad success and ad failure can all
     * call it, sometimes more than once per start.
     */
    private boolean mBooleanAdComplete;
    /**
     * Set to true inside hideSpalshAd just before versionCheck runs. It is read from outside
     * through isCanVercheck.
     */
    private boolean canVercheck;

    /**
     * Starts as the app name plus a download link built from this package name. A status-0 config
     * response replaces it with share_text.
     */
    private String mStringShareInfo; // 分享信息
    private IOnWxLoginOrBind iOnWxLoginOrBind; // 微信登陆回调接口
    /**
     * Filled only by getAllSceneConfig, and only when its items array is non-empty. Until then
     * getParentScene and getCurrentScene return null.
     */
    private List<TiliBeanIndex> mListTiliBeans;//所有场景
    private IOnPaySuccess iOnPaySuccess; // 支付成功接口
    /**
     * Tracking points from config tj_points. Null until a status-0 config response, so
     * getTjPointBnea returns null before then.
     */
    private List<TjPointBean> mListTjBeans; //埋点
    /**
     * Lock points from config locked_points. Null until a status-0 config response.
     */
    private List<LockPointBean> mListLockBeans;
    /**
     * Raw show_pay_confirm value from the config response. It is never parsed here and is only
     * handed out by its getter.
     */
    private String mStringShow_pay_confirm;
    /**
     * Runs at most once: onActivityResult executes it and clears it when request 10001 reports
     * paysuccess. A later setter call replaces any task still waiting.
     */
    private Runnable mRunnableAfterBuyVip; // 购买VIP后 运行的任务


    /**
     * True once hideSpalshAd has run, i.e. once the splash has started leaving and versionCheck
     * has been triggered.
     */
    public boolean isCanVercheck() {
        return canVercheck;
    }

    public String getmStringShareInfo() {
        return mStringShareInfo;
    }

    public String getmStringShow_pay_confirm() {
        return mStringShow_pay_confirm;
    }

    /**
     * Inflates the layout and calls initView. initView either waits on the YinSiXieYi dialogs or
     * goes straight into the config, ad and login chain, so nothing network-related starts before
     * it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initView();
    }

    /**
     * Reapplies hidden system UI and the translucent status bar each time the screen returns. The
     * WeChat login callback also calls it directly to refresh the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
    }

    /** Stops a quit IndexActivity from still showing the opening ad when the app returns. */
    @Override
    protected void onDestroy() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    /**
     * Records install and launch stats and sizes views from the screen width. It creates the three
     * fragments in a fixed order, Index, MiYu, Mine, which gives positions 0, 1 and 2;
     * getPagePosition and startMenuAnimator rely on that order. It ends by showing the dialog
     * chain or calling doAfterYinsi directly.
     */
    private void initView() {
        mIntScreenWidth = ScreenUtils.getScreenWidth(this);
        mIntKpAdHeight = ScreenUtils.getScreenHeight(this) + StatusBarUtils.getStatusBarHeight(this);
        mStringShareInfo = SharedPreferencesUtil.getInstance(this).getAppName() + "：http://www.download.example/down.aspx?pn=" + getPackageName();
        // The stored new-version value is cleared on every start, before any version check can
        // run.
        SharedPreferencesUtil.getInstance(this).setNewVerison("");
        // The first-install time is written only while empty, so it keeps the earliest launch time
        // as a millisecond string, e.g. "1700000000000".
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance(this).getFirstInTime())) {
            SharedPreferencesUtil.getInstance(this).setFirstInTime(System.currentTimeMillis() + ""); // 首次安装时间
        }
        // 启动次数+1
        int launchTimes = SharedPreferencesUtil.getInstance(this).getLaunchTimes() + 1;
        // The counter grows by one on every onCreate, including each time the activity is
        // recreated.
        SharedPreferencesUtil.getInstance(this).setLaunchTimes(launchTimes);
        // 广告
        mFrameLayoutSplashAdContainer = findViewById(R.id.splash_container);
        mLinearSplash = findViewById(R.id.ll_splashad);
        // 引导页宽高
        int indexSpashAdMidWidth = mIntScreenWidth * 130 / 375;
        // Sizes follow a 375-wide design. On a 1080 px screen the middle guide image is
        // 1080*130/375 = 374 px wide and 374*582/260 = 837 px tall, because integer division
        // truncates.
        ImageView iv_guide_mid = findViewById(R.id.iv_guide_mid);
        LayoutParamsUtil.setLinearLayoutParams(iv_guide_mid, indexSpashAdMidWidth, indexSpashAdMidWidth * 582 / 260, null);
        // 底图
        ImageView iv_guide_bottom = findViewById(R.id.iv_guide_bottom);
        // The bottom image uses a 750 base instead: 1080*240/750 = 345 px tall at full width.
        int indexSpashAdBottomHeight = mIntScreenWidth * 240 / 750;
        LayoutParamsUtil.setFrameLayoutParams(iv_guide_bottom, LinearLayout.LayoutParams.MATCH_PARENT, indexSpashAdBottomHeight, null);

        // 导航
        mEasyNatigationBar = findViewById(R.id.navigationBar);
        mImageIndex = findViewById(R.id.iv_menu_index);
        mImageMy = findViewById(R.id.iv_menu_my);
        mImageMine = findViewById(R.id.iv_menu_mine);
        mTextIndex = findViewById(R.id.tv_menu_index);
        mTextMy = findViewById(R.id.tv_menu_my);
        mTextMine = findViewById(R.id.tv_menu_mine);
        mRelativeIndex = findViewById(R.id.rl_menu_index);
        mRelativeMiYu = findViewById(R.id.rl_menu_my);
        mRelativeMine = findViewById(R.id.rl_menu_mine);
        // The fragments are created once per activity instance, and the same list is later handed
        // to the navigation bar in startMainPage.
        mFragmentIndex = new FragmentIndex();
        mFragmentMiYu = new FragmentMiYu();
        mFragmentMine = new FragmentMine();
        mFragments.add(mFragmentIndex);
        mFragments.add(mFragmentMiYu);
        mFragments.add(mFragmentMine);

        // 提示借宿
        mFrameNoChancePage = findViewById(R.id.fl_no_refresh_chance);
        // Tapping the dimmed backdrop hides the no-chance overlay; onPageViewClick handles it.
        mFrameNoChancePage.setOnClickListener(mClickListener);
        mLinearNoChanceFloat = findViewById(R.id.ll_no_refresh_chance_float);
        // The card width is the screen width minus 96 dp. If dp2px(96) returns 288 on a 1080 px
        // screen, the width is 792 and the height 792*232/279 = 658. The card itself only gets
        // this height; its width stays MATCH_PARENT.
        int floatWidth = mIntScreenWidth - ScreenUtils.dp2px(this, 96);
        int floatHeight = floatWidth * 232 / 279;

        LayoutParamsUtil.setLinearLayoutParams(mLinearNoChanceFloat, ViewGroup.LayoutParams.MATCH_PARENT, floatHeight, null);
        // 图标
        ImageView iv_no_chance_icon = findViewById(R.id.iv_no_chance_icon);
        // On a 1080 px screen the icon is 1080*70/375 = 201 by 1080*69/375 = 198 px. Its top
        // margin is -1080*33/375 = -95 px, because Java truncates toward zero, and this pulls the
        // icon upward.
        int iconWidth = mIntScreenWidth * 70 / 375;
        int iconHeight = mIntScreenWidth * 69 / 375;
        int iconTopMargin = -mIntScreenWidth * 33 / 375;
        LayoutParamsUtil.setLinearLayoutParams(iv_no_chance_icon,
                iconWidth, iconHeight, new int[]{0, iconTopMargin, 0, 0});
        // 提示文字
        TextView tv_no_chance_refresh_title = findViewById(R.id.tv_no_chance_refresh_title);
        // On a 1080 px screen the title top margin is 1080*25/375 = 72 px.
        int titleTopMargin = mIntScreenWidth * 25 / 375;
        LayoutParamsUtil.setLinearLayoutParams(tv_no_chance_refresh_title,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new int[]{0, titleTopMargin, 0, 0});
        // 按钮样式
        FrameLayout fl_get_chance_ad = findViewById(R.id.fl_get_chance_ad);
        // Both buttons share one size: 403 x 115 px on a 1080 px screen. The first sits 60 px
        // below the title and the second 37 px below the first.
        int btnWidth = mIntScreenWidth * 140 / 375;
        int btnHeight = mIntScreenWidth * 40 / 375;
        int btnTopMargin1 = mIntScreenWidth * 21 / 375;
        int btnTopMargin2 = mIntScreenWidth * 13 / 375;
        LayoutParamsUtil.setLinearLayoutParams(fl_get_chance_ad, btnWidth, btnHeight,
                new int[]{0, btnTopMargin1, 0, 0});
        fl_get_chance_ad.setOnClickListener(mClickListener);

        FrameLayout fl_no_chance_czvip = findViewById(R.id.fl_no_chance_czvip);
        LayoutParamsUtil.setLinearLayoutParams(fl_no_chance_czvip, btnWidth, btnHeight,
                new int[]{0, btnTopMargin2, 0, 0});
        fl_no_chance_czvip.setOnClickListener(mClickListener);
        // args[0] == 0 continues to doAfterYinsi from any of the three dialogs. A 1 on the first
        // dialog opens the second, and a 1 on the second opens the third. On the third only 0
        // continues. Every other path stops here, so the ad SDKs, the config request and the login
        // never start.
        if (!SharedPreferencesUtil.getInstance(this).getHasShowysxy()) {
            DialogUtil.getInstance().showYinSiXieYiDialog(this, new IOnBtnClick() {
                @Override
                public void onClick(Object... args) {
                    if ((int) args[0] == 0) {
                        doAfterYinsi();
                    } else if (1 == (int) args[0]) {
                        DialogUtil.getInstance().showDisagreeYinsiXieYiDialog(IndexActivity.this, new IOnBtnClick() {
                            @Override
                            public void onClick(Object... args) {
                                if ((int) args[0] == 0) {
                                    doAfterYinsi();
                                } else if (1 == (int) args[0]) {
                                    DialogUtil.getInstance().showDisagreeYinsiXieYiDialogAgain(IndexActivity.this, new IOnBtnClick() {
                                        @Override
                                        public void onClick(Object... args) {
                                            if ((int) args[0] == 0) {
                                                doAfterYinsi();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // The dialogs were already shown once, so startup continues without them.
            doAfterYinsi();
        }
    }

    /**
     * Runs only after the dialog chain allows it. It stores ANDROID_ID and initializes the ad
     * SDKs, and only then requests the config. The order matters because the config callback goes
     * on to play a kp ad through those SDKs.
     */
    private void doAfterYinsi() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferencesUtil.getInstance(this).setAnZhuoid(androidId);
        AdAndOcpcInitUtil.initAdSdks(this);
        getAppConfig(); // 获取配置
    }

    /**
     * Returns the first tracking point whose tjid is non-empty and whose URL-decoded tjpath equals
     * pagename exactly. It returns null before the config loads, for an empty pagename, or when
     * AppManager reports no top activity. The top activity's class name is fetched but only tested
     * for emptiness.
     */
    public TjPointBean getTjPointBnea(String pagename) {
        if (mListTjBeans == null || mListTjBeans.size() <= 0) {
            return null;
        }
        if (TextUtils.isEmpty(pagename)) {
            return null;
        }

        Activity topActivity = AppManager.getInstance().getTopActivity();
        if (topActivity == null) {
            return null;
        }
        String simpleName = topActivity.getClass().getSimpleName();
        if (TextUtils.isEmpty(simpleName)) {
            return null;
        }
        for (TjPointBean tjPointBean : mListTjBeans) {
            String tjid = tjPointBean.getTjid();
            String tjpath = tjPointBean.getTjpath();
            if (!TextUtils.isEmpty(tjid) && !TextUtils.isEmpty(tjpath)) {
                // Single-argument URLDecoder.decode turns %XX escapes and '+' back into text, so a
                // stored "a%2Fb" matches a pagename of "a/b".
                if (pagename.equals(URLDecoder.decode(tjpath))) {
                    return tjPointBean;
                }
            }
        }
        return null;
    }

    /**
     * A linear search for the first lock point whose scene equals the key exactly, case included.
     * It returns null for an empty key or before the config has loaded.
     */
    public LockPointBean getUnLockBean(String unLockKey) {
        if (TextUtils.isEmpty(unLockKey)) {
            return null;
        }
        if (mListLockBeans == null || mListLockBeans.size() <= 0) {
            return null;
        }
        for (LockPointBean lockPointBean : mListLockBeans) {
            String scene = lockPointBean.getScene();
            if (unLockKey.equals(scene)) {
                return lockPointBean;
            }
        }
        return null;
    }

    // 获取启动配置
    private void getAppConfig() {
        // 参数
        String urlString = "https://app.service.example//webservice/config/appConfig.ashx";
        // Posts action=getAppConfig. Every outcome ends in loadUser. An empty body, a null bean, a
        // non-zero status or a network failure hide the splash first and then log in. Status 0
        // applies the config, starts the kp ad, and reaches loadUser either directly or through
        // the OAID path.
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "getAppConfig");
        HttpUtil.getInstance().postFormRequest(this, urlString, mapParams, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String data) throws Exception {
                        if (TextUtils.isEmpty(data)) {
                            hideSpalshAd();
                            loadUser();
                            return;
                        }
                        StartAppConfigBean startAppConfigBean = mGson.fromJson(data, StartAppConfigBean.class);
                        if (startAppConfigBean == null) {
                            hideSpalshAd();
                            loadUser();
                            return;
                        }
                        int status = startAppConfigBean.getStatus();
                        if (status == 0) {
                            String aw_plat_cfg = startAppConfigBean.getAw_plat_cfg();
                            String kp_plat_cfg = startAppConfigBean.getKp_plat_cfg();
                            String qp_plat_cfg = startAppConfigBean.getQp_plat_cfg();
                            String cp_plat_cfg = startAppConfigBean.getCp_plat_cfg();
                            String csj_aw_codeid = startAppConfigBean.getCsj_aw_codeid();
                            String csj_kp_codeid = startAppConfigBean.getCsj_kp_codeid();
                            String csj_qp_codeid = startAppConfigBean.getCsj_qp_codeid();
                            String csj_cp_codeid = startAppConfigBean.getCsj_cp_codeid();
                            String gdt_aw_codeid = startAppConfigBean.getGdt_aw_codeid();
                            String gdt_kp_codeid = startAppConfigBean.getGdt_kp_codeid();
                            String gdt_qp_codeid = startAppConfigBean.getGdt_qp_codeid();
                            String gdt_cp_codeid = startAppConfigBean.getGdt_cp_codeid();
                            String csj_xxl_codeid = startAppConfigBean.getCsj_xxl_codeid();
                            // These lookups, the share text and the pay-confirm value are
                            // refreshed only here, so they keep their startup values if the config
                            // never succeeds.
                            mListTjBeans = startAppConfigBean.getTj_points(); // 埋点
                            mListLockBeans = startAppConfigBean.getLocked_points();
                            mStringShow_pay_confirm = startAppConfigBean.getShow_pay_confirm();
                            mStringShareInfo = startAppConfigBean.getShare_text();
                            // An empty flow-ad id is stored as "" rather than null.
                            if (TextUtils.isEmpty(csj_xxl_codeid)) {
                                csj_xxl_codeid = "";
                            }
                            LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setCsjXxlId(csj_xxl_codeid);
                            mLongSplashCdSec = startAppConfigBean.getKp_cd_sec(); // 开屏时间
                            // 注册生命周期监听
                            ProcessLifecycleOwner.get().getLifecycle().addObserver(IndexActivity.this);

                            // 激励 广告数量
                            if (!TextUtils.isEmpty(aw_plat_cfg)) {
                                // For jl ads the entries are first filtered to plat csj, gdt or
                                // lz. For example, [{"plat":"csj","cnt":2},{"plat":"x","cnt":1}]
                                // becomes [{"plat":"csj","cnt":2}]. This filtered JSON is compared
                                // with the stored jl release marker, and the play plan is rebuilt
                                // only when they differ.
                                JSONArray awJsonArray = new JSONArray(URLDecoder.decode(aw_plat_cfg));
                                JSONArray awTempJsonArray = new JSONArray();
                                for (int i = 0; i < awJsonArray.length(); i++) {
                                    JSONObject awJsonObject = awJsonArray.getJSONObject(i);
                                    String plat = "";
                                    if (awJsonObject.has("plat")) {
                                        plat = awJsonObject.getString("plat");
                                    }
                                    if ("csj".equals(plat) || "gdt".equals(plat) || "lz".equals(plat)) {
                                        awTempJsonArray.put(awJsonObject);
                                    }
                                }
                                String awJsonArrayTempString = awTempJsonArray.toString();
                                // The stored filtered string is the change marker. If the config
                                // is the same as last time, the stored plan, including its played
                                // counts, is left untouched.
                                String oldShowjlString = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowJlConfigRelease();
                                if (TextUtils.isEmpty(oldShowjlString) || !oldShowjlString.equals(awJsonArrayTempString)) {
                                    // 激励变化了
                                    LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowJlConfigRelease(awJsonArrayTempString);
                                    // The whole stored plan, covering all ad types, is loaded so
                                    // that only its jl entries are replaced and the kp, qp and cp
                                    // entries survive.
                                    String oldString = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowConfig();
                                    ArrayList<AdPlayDetailBean> adPlayDetailBeans = null;
                                    if (TextUtils.isEmpty(oldString)) {
                                        adPlayDetailBeans = new ArrayList<>();
                                    } else {
                                        adPlayDetailBeans = mGson.fromJson(oldString, new TypeToken<List<AdPlayDetailBean>>() {
                                        }.getType());
                                    }
                                    if (adPlayDetailBeans == null) {

                                    } else if (adPlayDetailBeans.size() <= 0) {

                                    } else {
                                        // Only a non-empty list can hold old jl entries to remove.
                                        for (int i = 0; i < adPlayDetailBeans.size(); i++) {
                                            AdPlayDetailBean adPlayDetailBean = adPlayDetailBeans.get(i);
                                            if (adPlayDetailBean == null) {
                                                continue;
                                            }
                                            String type = adPlayDetailBean.getType();
                                            if ("jl".equals(type)) {
                                                // Removing while walking forward needs i-- so that
                                                // the element that slides into slot i is still
                                                // examined. For [jl, kp, jl]: remove at 0 to get
                                                // [kp, jl], step back to 0, keep kp, then remove the
                                                // jl at 1.
                                                adPlayDetailBeans.remove(i);
                                                i--;
                                            }
                                        }
                                    }
                                    // The raw config is parsed a second time, and the continue
                                    // below drops unknown plats, so the added beans match the
                                    // filtered list. Each bean gets target count cnt (0 when
                                    // missing), a played count reset to 0, portrait orientation,
                                    // and the plat with a "plat_" prefix.
                                    if (!TextUtils.isEmpty(aw_plat_cfg)) {
                                        String plat_cfg = URLDecoder.decode(aw_plat_cfg);
                                        JSONArray jsonArray = new JSONArray(plat_cfg);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (jsonObject == null) {
                                                continue;
                                            }
                                            String plat = "";
                                            if (jsonObject.has("plat")) {
                                                plat = jsonObject.getString("plat");
                                            }
                                            int cnt = 0;
                                            if (jsonObject.has("cnt")) {
                                                cnt = jsonObject.getInt("cnt");
                                            }
                                            AdPlayDetailBean adPlayDetailBean = new AdPlayDetailBean();
                                            adPlayDetailBean.setTargetPlayCount(cnt);
                                            adPlayDetailBean.setHasPlayCount(0);
                                            adPlayDetailBean.setType("jl");
                                            adPlayDetailBean.setOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            if ("csj".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_csj");
                                            } else if ("gdt".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_gdt");
                                            } else if ("lz".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_lz");
                                            } else {
                                                continue;
                                            }
                                            adPlayDetailBeans.add(adPlayDetailBean);
                                        }
                                    }
                                    // The rebuilt plan overwrites the stored one. The kp, qp and
                                    // cp blocks below reload this saved version, so their edits
                                    // stack on top of it.
                                    LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowConfig(mGson.toJson(adPlayDetailBeans));
                                }
                            }

                            //开屏 广告数量
                            if (!TextUtils.isEmpty(kp_plat_cfg)) {
                                // Same procedure as the jl block, but it uses the kp release
                                // marker and replaces only the entries of type "kp".
                                JSONArray kpJsonArray = new JSONArray(URLDecoder.decode(kp_plat_cfg));
                                JSONArray kpTempJsonArray = new JSONArray();
                                for (int i = 0; i < kpJsonArray.length(); i++) {
                                    JSONObject kpJsonObject = kpJsonArray.getJSONObject(i);
                                    String plat = "";
                                    if (kpJsonObject.has("plat")) {
                                        plat = kpJsonObject.getString("plat");
                                    }
                                    if ("csj".equals(plat) || "gdt".equals(plat) || "lz".equals(plat)) {
                                        kpTempJsonArray.put(kpJsonObject);
                                    }
                                }
                                String kpJsonArrayTempString = kpTempJsonArray.toString();
                                // The kp marker works on its own, so a change here leaves the jl
                                // entries that were just saved untouched.
                                String oldShowKpString = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowKpConfigRelease();
                                if (TextUtils.isEmpty(oldShowKpString) || !oldShowKpString.equals(kpJsonArrayTempString)) {
                                    // 开屏变化了
                                    LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowKpConfigRelease(kpJsonArrayTempString);
                                    String oldString = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowConfig();
                                    ArrayList<AdPlayDetailBean> adPlayDetailBeans = null;
                                    if (TextUtils.isEmpty(oldString)) {
                                        adPlayDetailBeans = new ArrayList<>();
                                    } else {
                                        adPlayDetailBeans = mGson.fromJson(oldString, new TypeToken<List<AdPlayDetailBean>>() {
                                        }.getType());
                                    }
                                    if (adPlayDetailBeans == null) {

                                    } else if (adPlayDetailBeans.size() <= 0) {

                                    } else {
                                        for (int i = 0; i < adPlayDetailBeans.size(); i++) {
                                            AdPlayDetailBean adPlayDetailBean = adPlayDetailBeans.get(i);
                                            if (adPlayDetailBean == null) {
                                                continue;
                                            }
                                            String type = adPlayDetailBean.getType();
                                            if ("kp".equals(type)) {
                                                adPlayDetailBeans.remove(i);
                                                i--;
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(kp_plat_cfg)) {
                                        String plat_cfg = URLDecoder.decode(kp_plat_cfg);
                                        JSONArray jsonArray = new JSONArray(plat_cfg);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (jsonObject == null) {
                                                continue;
                                            }
                                            String plat = "";
                                            if (jsonObject.has("plat")) {
                                                plat = jsonObject.getString("plat");
                                            }
                                            int cnt = 0;
                                            if (jsonObject.has("cnt")) {
                                                cnt = jsonObject.getInt("cnt");
                                            }
                                            AdPlayDetailBean adPlayDetailBean = new AdPlayDetailBean();
                                            adPlayDetailBean.setTargetPlayCount(cnt);
                                            adPlayDetailBean.setHasPlayCount(0);
                                            adPlayDetailBean.setType("kp");
                                            adPlayDetailBean.setOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            if ("csj".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_csj");
                                            } else if ("gdt".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_gdt");
                                            } else if ("lz".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_lz");
                                            } else {
                                                continue;
                                            }
                                            adPlayDetailBeans.add(adPlayDetailBean);
                                        }
                                    }
                                    LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowConfig(mGson.toJson(adPlayDetailBeans));
                                }
                            }

                            // qp 广告数量
                            if (!TextUtils.isEmpty(qp_plat_cfg)) {
                                // Same procedure again for qp: filter, compare with the qp marker,
                                // and replace only the "qp" entries when the marker differs.
                                JSONArray qpJsonArray = new JSONArray(URLDecoder.decode(qp_plat_cfg));
                                JSONArray qpTempJsonArray = new JSONArray();
                                for (int i = 0; i < qpJsonArray.length(); i++) {
                                    JSONObject qpJsonObject = qpJsonArray.getJSONObject(i);
                                    String plat = "";
                                    if (qpJsonObject.has("plat")) {
                                        plat = qpJsonObject.getString("plat");
                                    }
                                    if ("csj".equals(plat) || "gdt".equals(plat) || "lz".equals(plat)) {
                                        qpTempJsonArray.put(qpJsonObject);
                                    }
                                }
                                String qpJsonArrayTempString = qpTempJsonArray.toString();
                                String oldShowQpString = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowQpConfigRelease();
                                if (TextUtils.isEmpty(oldShowQpString) || !oldShowQpString.equals(qpJsonArrayTempString)) {
                                    // 广告变化了
                                    LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowQpConfigRelease(qpJsonArrayTempString);
                                    String oldString = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowConfig();
                                    ArrayList<AdPlayDetailBean> adPlayDetailBeans = null;
                                    if (TextUtils.isEmpty(oldString)) {
                                        adPlayDetailBeans = new ArrayList<>();
                                    } else {
                                        adPlayDetailBeans = mGson.fromJson(oldString, new TypeToken<List<AdPlayDetailBean>>() {
                                        }.getType());
                                    }
                                    if (adPlayDetailBeans == null) {

                                    } else if (adPlayDetailBeans.size() <= 0) {

                                    } else {
                                        for (int i = 0; i < adPlayDetailBeans.size(); i++) {
                                            AdPlayDetailBean adPlayDetailBean = adPlayDetailBeans.get(i);
                                            if (adPlayDetailBean == null) {
                                                continue;
                                            }
                                            String type = adPlayDetailBean.getType();
                                            if ("qp".equals(type)) {
                                                adPlayDetailBeans.remove(i);
                                                i--;
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(qp_plat_cfg)) {
                                        String plat_cfg = URLDecoder.decode(qp_plat_cfg);
                                        JSONArray jsonArray = new JSONArray(plat_cfg);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (jsonObject == null) {
                                                continue;
                                            }
                                            String plat = "";
                                            if (jsonObject.has("plat")) {
                                                plat = jsonObject.getString("plat");
                                            }
                                            int cnt = 0;
                                            if (jsonObject.has("cnt")) {
                                                cnt = jsonObject.getInt("cnt");
                                            }
                                            AdPlayDetailBean adPlayDetailBean = new AdPlayDetailBean();
                                            adPlayDetailBean.setTargetPlayCount(cnt);
                                            adPlayDetailBean.setHasPlayCount(0);
                                            adPlayDetailBean.setType("qp");
                                            adPlayDetailBean.setOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            if ("csj".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_csj");
                                            } else if ("gdt".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_gdt");
                                            } else if ("lz".equals(plat)) {
                                                adPlayDetailBean.setPlat("plat_lz");
                                            } else {
                                                continue;
                                            }
                                            adPlayDetailBeans.add(adPlayDetailBean);
                                        }
                                    }
                                    LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowConfig(mGson.toJson(adPlayDetailBeans));
                                }
                            }

                            // 插屏 广告数量
                            String oldAdCpConfig = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowCpConfigRelease();
                            if (TextUtils.isEmpty(oldAdCpConfig) || !oldAdCpConfig.equals(cp_plat_cfg)) {
                                // 广告变化了
                                LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowCpConfigRelease(cp_plat_cfg);
                                String oldString = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowConfig();
                                ArrayList<AdPlayDetailBean> adPlayDetailBeans = null;
                                if (TextUtils.isEmpty(oldString)) {
                                    adPlayDetailBeans = new ArrayList<>();
                                } else {
                                    adPlayDetailBeans = mGson.fromJson(oldString, new TypeToken<List<AdPlayDetailBean>>() {
                                    }.getType());
                                }
                                if (adPlayDetailBeans == null) {

                                } else if (adPlayDetailBeans.size() <= 0) {

                                } else {
                                    // This uses the same backward step after remove as the jl
                                    // loop, so consecutive cp entries are all removed.
                                    for (int i = 0; i < adPlayDetailBeans.size(); i++) {
                                        AdPlayDetailBean adPlayDetailBean = adPlayDetailBeans.get(i);
                                        if (adPlayDetailBean == null) {
                                            continue;
                                        }
                                        String type = adPlayDetailBean.getType();
                                        if ("cp".equals(type)) {
                                            adPlayDetailBeans.remove(i);
                                            i--;
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(cp_plat_cfg)) {
                                    String plat_cfg = URLDecoder.decode(cp_plat_cfg);
                                    JSONArray jsonArray = new JSONArray(plat_cfg);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        if (jsonObject == null) {
                                            continue;
                                        }
                                        String plat = "";
                                        if (jsonObject.has("plat")) {
                                            plat = jsonObject.getString("plat");
                                        }
                                        int cnt = 0;
                                        if (jsonObject.has("cnt")) {
                                            cnt = jsonObject.getInt("cnt");
                                        }
                                        AdPlayDetailBean adPlayDetailBean = new AdPlayDetailBean();
                                        adPlayDetailBean.setTargetPlayCount(cnt);
                                        adPlayDetailBean.setHasPlayCount(0);
                                        adPlayDetailBean.setType("cp");
                                        adPlayDetailBean.setOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        if ("csj".equals(plat)) {
                                            adPlayDetailBean.setPlat("plat_csj");
                                        } else if ("gdt".equals(plat)) {
                                            adPlayDetailBean.setPlat("plat_gdt");
                                        } else if ("lz".equals(plat)) {
                                            adPlayDetailBean.setPlat("plat_lz");
                                        } else {
                                            continue;
                                        }

                                        adPlayDetailBeans.add(adPlayDetailBean);
                                    }
                                }
                                LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowConfig(mGson.toJson(adPlayDetailBeans));
                            }

                            // 如果广告ID变化了
                            String adIds = csj_aw_codeid + csj_kp_codeid + gdt_aw_codeid + gdt_kp_codeid + csj_qp_codeid + csj_cp_codeid + gdt_qp_codeid + gdt_cp_codeid;
                            String oldAdIds = LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).getAdShowIds();
                            if (TextUtils.isEmpty(oldAdIds) || !oldAdIds.equals(adIds)) {
                                // 广告ID变化了
                                LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowIds(adIds);
                                // When the combined id string differs from the stored one, the
                                // eight code ids are packed into an Adids bean and its JSON is
                                // saved.
                                Adids ids = new Adids();
                                ids.setCsj_aw_codeid(csj_aw_codeid);
                                ids.setCsj_kp_codeid(csj_kp_codeid);
                                ids.setGdt_aw_codeid(gdt_aw_codeid);
                                ids.setGdt_kp_codeid(gdt_kp_codeid);
                                ids.setCsj_qp_codeid(csj_qp_codeid);
                                ids.setCsj_cp_codeid(csj_cp_codeid);
                                ids.setGdt_qp_codeid(gdt_qp_codeid);
                                ids.setGdt_cp_codeid(gdt_cp_codeid);
                                LzAdAndOcpcSharedPreferencesUtil.getInstance(IndexActivity.this).setAdShowIds(mGson.toJson(ids));
                            }
                            // 记录开屏广告展示的时间
                            mLongLastShowSplashTime = System.currentTimeMillis() / 1000;

                            // 显示开屏广告
                            if (UserAccountUtil.canUseVip(IndexActivity.this)) {
                                // 直接隐藏
                                hideSpalshAd();
                            } else {
                                AdPlayUtil.getInstance(IndexActivity.this).playKpAd(IndexActivity.this, mFrameLayoutSplashAdContainer, mIntScreenWidth, mIntKpAdHeight, new AdPlayUtil.AdPlayStatus() {
                                    @Override
                                    public void playSuccess(AdSuccessBean adSuccessBean) {
                                        hideSpalshAd();
                                        if (adSuccessBean == null) {

                                        } else {
                                            String codeid = adSuccessBean.getCodeid();
                                            String type = adSuccessBean.getType();
                                            // The click count from the success bean is sent as the
                                            // count argument of submitAdAction.
                                            int playCnt = adSuccessBean.getClickCnt();
                                            GameActionUpLoadUtil.submitAdAction(IndexActivity.this, "kp1", type, codeid, playCnt);
                                        }
                                    }

                                    @Override
                                    public void playFailed(AdErrorBean adErrorBean) {
                                        hideSpalshAd();
                                    }

                                    @Override
                                    public void playShow(AdShowBean adShowBean) {

                                    }
                                });
                            }
                            // Without oaid_cert, login starts at once. With it, a 1000 ms timeout
                            // races the OAID callback, and whichever comes first calls loadUser.
                            // If the callback comes first it cancels the timeout. If the timeout
                            // comes first, the flag it sets stops the late callback from logging
                            // in again.
                            String oaid_cert = startAppConfigBean.getOaid_cert();

                            if (TextUtils.isEmpty(oaid_cert)) {
                                loadUser();
                            } else {
                                try {
                                    Runnable timeoutRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            mBooleanIsGetOaidTimeOut = true;
                                            loadUser();
                                        }
                                    };
                                    mHandler.postDelayed(timeoutRunnable, 1000);
                                    // 存在证书内容, 获取 OAID
                                    OaidHelper oaidHelper = new OaidHelper(new OaidHelper.AppIdsUpdater() {
                                        @Override
                                        public void OnIdsAvalid(@NonNull String oaid) {
                                            // Removing the runnable cancels it only if it is still
                                            // pending. A non-empty OAID is saved even when the
                                            // callback arrives after the timeout.
                                            mHandler.removeCallbacks(timeoutRunnable);
                                            if (!TextUtils.isEmpty(oaid)) {
                                                SharedPreferencesUtil.getInstance(IndexActivity.this).setOaid(oaid);
                                            }
                                            if (!mBooleanIsGetOaidTimeOut) {
                                                loadUser();
                                            }
                                        }
                                    });
                                    oaidHelper.getDeviceIds(IndexActivity.this, URLDecoder.decode(oaid_cert));
                                } catch (Exception exception) {
                                    // If creating the helper or requesting ids throws, login
                                    // starts immediately instead of waiting for either path.
                                    exception.printStackTrace();
                                    loadUser();
                                }
                            }
                        } else {
                            // A non-zero status skips all ad and config handling but still hides
                            // the splash and logs in.
                            hideSpalshAd();
                            loadUser();
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        // After a network failure the splash is still hidden and login is still
                        // attempted, so the screen does not stay on the splash.
                        hideSpalshAd();
                        loadUser();
                    }
                });
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        Log.e("test", "LifecycleChecker onAppBackground ON_STOP");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        if (UserAccountUtil.canUseVip(this)) {
            // vip 不处理 直接返回
            return;
        }
        Log.e("test", "LifecycleChecker onAppForeground ON_START");
        long currentTimeMillis = System.currentTimeMillis();
        long currentTime = currentTimeMillis / 1000;
        if (mLongLastShowSplashTime > 0 && mLongSplashCdSec > 0) {
            if (currentTime < (mLongLastShowSplashTime + mLongSplashCdSec)) {
                // 没有过期
            } else {
                // 已经到期 更新时间
                mLongLastShowSplashTime = currentTime;
                // 显示开屏广告
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
            }
        }
    }

    // 隐藏启动广告
    private void hideSpalshAd() {
        // The first call plays splash_out on the splash layout. The layout is set GONE and the ad
        // container emptied only when the animation ends, so the ad stays attached while fading.
        // canVercheck and versionCheck do not wait for the animation. Later calls return
        // immediately.
        if (mBooleanAdComplete) {
            return;
        }
        mBooleanAdComplete = true;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLinearSplash.setVisibility(View.GONE);
                mFrameLayoutSplashAdContainer.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLinearSplash.startAnimation(anim);
        canVercheck = true;
        versionCheck();
    }

    // 加载用户信息
    private void loadUser() {
        // Uses AutoLogin when both userid and token are stored, otherwise UserReg, and posts no
        // form parameters. On status 0 it saves the session, resets local data, then builds the
        // tabs and loads the scenes, in that order. An empty body or null bean returns silently,
        // so no tabs are built. A network failure only shows a toast and is not retried here.
        String userid = SharedPreferencesUtil.getInstance(this).getUserid();
        String token = SharedPreferencesUtil.getInstance(this).getToken();
        String api = "https://app.service.example//webservice/base/AutoLogin.ashx";
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(token)) {
            api = "https://app.service.example//webservice/base/UserReg.ashx";
        }
        HttpUtil.getInstance().postFormRequest(this, api, null, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String data) throws Exception {
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        UserAccountBean userAccountBean = mGson.fromJson(data, UserAccountBean.class);
                        if (userAccountBean == null) {
                            // 没有数据
                            return;
                        }
                        int status = userAccountBean.getStatus();
                        if (status == 0) {
                            String userid = userAccountBean.getUserid();
                            String token = userAccountBean.getToken();
                            //保存用户id token
                            if (!TextUtils.isEmpty(userid)) {
                                SharedPreferencesUtil.getInstance(IndexActivity.this).setUserid(userid);
                            }
                            SharedPreferencesUtil.getInstance(IndexActivity.this).setToken(token);
                            // 重置本地数据
                            SharedPreferencesUtil.getInstance(IndexActivity.this).resetData();
                            // This flag tells the WeChat login callback that the tabs already
                            // exist.
                            mBoolenLoadSuccess = true;
                            // 启动主界面
                            startMainPage();
                            // 获取所有场景配置
                            getAllSceneConfig();
                        } else {
                            // 处理错误
                            RequestFailStausUtil.handlerRequestErrorStatus(IndexActivity.this, data);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        ToastUtils.showShortToast("请检查当前网络!");
                    }
                });
    }

    /**
     * Works in two passes. The first finds the given scene's parent_scene, and the second returns
     * the bean whose scene equals that name. Example: A has no parent and B has parent "A". Then
     * getParentScene("B") returns A, and getParentScene("A") returns null. Only the first match
     * counts in each pass.
     */
    public TiliBeanIndex getParentScene(String scene) {
        if (TextUtils.isEmpty(scene)) {
            return null;
        }
        if (mListTiliBeans == null || mListTiliBeans.size() <= 0) {
            return null;
        }
        String parentScene = "";
        for (TiliBeanIndex tiliBeanIndex : mListTiliBeans) {
            String scene1 = tiliBeanIndex.getScene();
            if (scene.equals(scene1)) {
                parentScene = tiliBeanIndex.getParent_scene();
                break;
            }
        }
        if (TextUtils.isEmpty(parentScene)) {
            return null;
        }
        for (TiliBeanIndex tiliBeanIndex : mListTiliBeans) {
            String scene1 = tiliBeanIndex.getScene();
            if (parentScene.equals(scene1)) {
                return tiliBeanIndex;
            }
        }
        return null;
    }

    /**
     * Returns the first bean whose scene equals the argument exactly. It returns null for an empty
     * scene or before getAllSceneConfig has filled the list.
     */
    public TiliBeanIndex getCurrentScene(String scene) {
        if (TextUtils.isEmpty(scene)) {
            return null;
        }
        if (mListTiliBeans == null || mListTiliBeans.size() <= 0) {
            return null;
        }

        for (TiliBeanIndex tiliBeanIndex : mListTiliBeans) {
            String scene1 = tiliBeanIndex.getScene();
            if (scene.equals(scene1)) {
                return tiliBeanIndex;
            }
        }
        return null;
    }

    private void getAllSceneConfig() {
        // Runs only after a successful login. A missing status reads as -1 and is handled as an
        // error. The list is replaced only when items is non-empty, so an empty array or a failed
        // request leaves the previous list, possibly null, in place.
        String urlString = "https://app.service.example//webservice/config/sceneConfig.ashx";
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "queryScenesConfig");
        HttpUtil.getInstance().postFormRequest(this, urlString, mapParams, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(data);

                // 系统错误码
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                if (status == 0) {
                    // 成功 获取数据
                    JSONArray itemsJsonArray = JsonUtil.getJSONArrayInJson(jsonObject, "items");
                    if (itemsJsonArray != null && itemsJsonArray.length() > 0) {
                        mListTiliBeans = mGson.fromJson(itemsJsonArray.toString(), new TypeToken<List<TiliBeanIndex>>() {
                        }.getType());
                    }
                } else {
                    // 处理错误
                    RequestFailStausUtil.handlerRequestErrorStatus(IndexActivity.this, data);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    private void startMainPage() {
        // Configures the navigation bar with three titles and the fragment list, in list order,
        // with scrolling turned off. It then attaches the shared click listener to the three tab
        // views, so taps go through onPageViewClick. It runs after every successful loadUser.
        String[] titles = {"首页", "谜语大全", "我的"};
        int[] normalIcons = {R.mipmap.toolbar_index_n, R.mipmap.toolbar_index_n, R.mipmap.toolbar_index_n};
        int[] selectIcons = {R.mipmap.toolbar_index_n, R.mipmap.toolbar_index_n, R.mipmap.toolbar_index_n};
        mEasyNatigationBar.titleItems(titles).normalIconItems(normalIcons).selectIconItems(selectIcons).scaleType(ImageView.ScaleType.FIT_XY).setTabContentRule(-1).tabTextSize(11).iconSize(21).setSelectIconSize(21)
                .setTabContentBottomMargin(5).navigationHeight(55).normalTextColor(Color.parseColor("#3d3d3d")).selectTextColor(Color.parseColor("#3da477"))
                .canScroll(false).smoothScroll(false) // 不支持平滑滚动
                .fragmentList(mFragments).fragmentManager(getSupportFragmentManager()).build();
        mRelativeIndex.setOnClickListener(mClickListener);
        mRelativeMiYu.setOnClickListener(mClickListener);
        mRelativeMine.setOnClickListener(mClickListener);
        // Reads the int meta-data PCDD_CHANNEL_ID, and a value of 1 enables the fl_jihuo overlay.
        // A missing key reads as 0. Null metaData or a failed lookup is caught and leaves the flag
        // false, so the overlay stays hidden.
        boolean isMiJiYhoChannel = false;
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int channel_id = applicationInfo.metaData.getInt("PCDD_CHANNEL_ID");
            isMiJiYhoChannel = channel_id == 1;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if (isMiJiYhoChannel) {
            FrameLayout fl_jihuo = findViewById(R.id.fl_jihuo);
            ImageView ivjihuo = findViewById(R.id.iv_jihuo);
            boolean jiHuoStatus = SharedPreferencesUtil.getInstance(this).getJiHuoStatus();
            // The overlay shows until it is tapped once. The tap saves jiHuoStatus before the jl
            // ad plays, so the overlay never returns even if the ad fails. A successful ad reports
            // "jh".
            if (jiHuoStatus) {
                fl_jihuo.setVisibility(View.GONE);
            } else {
                fl_jihuo.setVisibility(View.VISIBLE);
                ivjihuo.setOnClickListener(new CustClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        fl_jihuo.setVisibility(View.GONE);
                        SharedPreferencesUtil.getInstance(IndexActivity.this).setJiHuoStatus(true);
                        AdPlayUtil.getInstance(IndexActivity.this).playJlAd(IndexActivity.this, new AdPlayUtil.AdPlayStatus() {
                            @Override
                            public void playSuccess(AdSuccessBean adSuccessBean) {
                                if (adSuccessBean == null) {

                                } else {
                                    String codeid = adSuccessBean.getCodeid();
                                    String type = adSuccessBean.getType();
                                    int playCnt = adSuccessBean.getClickCnt();
                                    GameActionUpLoadUtil.submitAdAction(IndexActivity.this, "jh", type, codeid, playCnt);
                                }
                            }

                            @Override
                            public void playFailed(AdErrorBean adErrorBean) {

                            }

                            @Override
                            public void playShow(AdShowBean adShowBean) {

                            }
                        });
                    }
                });

            }
        } else {
            FrameLayout fl_jihuo = findViewById(R.id.fl_jihuo);
            fl_jihuo.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShortToast(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0; // 用于计算退出时间， 第一次按会纪录一个时间，第二次会再纪录一下时间，如果前后时间差值小于两秒，就关闭

    /**
     * One listener shared by the tab views and the overlay controls. Every click goes through
     * onPageViewClick and its anti-shake check.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private void onPageViewClick(View v) {
        // A true result from mAntiShake.check drops the click, e.g. a rapid repeat tap. For a tab
        // tap, the fragment position is found by class. Tapping the tab already selected, or one
        // whose position is not found (-1), does nothing.
        if (mAntiShake.check(v)) {
            return;
        }
        if (mEasyNatigationBar == null) {
            return;
        }
        int currentPosition = 0;
        int pagePosition = 0;
        int id = v.getId();
        if (id == R.id.rl_menu_index) {
            currentPosition = mEasyNatigationBar.getCurrentPosition();
            pagePosition = getPagePosition(FragmentIndex.class);
            if (pagePosition >= 0 && pagePosition != currentPosition) {
                // selectTab switches the fragment, and startMenuAnimator then restyles the custom
                // tab icons to match the new position.
                mEasyNatigationBar.selectTab(pagePosition, false);
                startMenuAnimator(pagePosition);
            }
        } else if (id == R.id.rl_menu_my) {
            currentPosition = mEasyNatigationBar.getCurrentPosition();
            pagePosition = getPagePosition(FragmentMiYu.class);
            if (pagePosition >= 0 && pagePosition != currentPosition) {
                mEasyNatigationBar.selectTab(pagePosition, false);
                startMenuAnimator(pagePosition);
            }
        } else if (id == R.id.rl_menu_mine) {
            currentPosition = mEasyNatigationBar.getCurrentPosition();
            pagePosition = getPagePosition(FragmentMine.class);
            if (pagePosition >= 0 && pagePosition != currentPosition) {
                mEasyNatigationBar.selectTab(pagePosition, false);
                startMenuAnimator(pagePosition);
            }
        } else if (id == R.id.fl_no_refresh_chance) {
            // 关闭提示
            mFrameNoChancePage.setVisibility(View.GONE);
        } else if (id == R.id.fl_get_chance_ad) {
            AdPlayUtil.getInstance(this).playJlAd(this, new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playShow(AdShowBean adShowBean) {

                }

                @Override
                public void playSuccess(AdSuccessBean adSuccessBean) {
                    mFrameNoChancePage.setVisibility(View.GONE);
                    mFragmentMiYu.handlerAdChanceSuccess();
                    if (adSuccessBean != null) {
                        GameActionUpLoadUtil.submitAdAction(IndexActivity.this, "refresh_chance", adSuccessBean.getType(), adSuccessBean.getCodeid(), adSuccessBean.getClickCnt());
                    }
                }

                @Override
                public void playFailed(AdErrorBean adErrorBean) {
                    if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                        ToastUtils.showShortToast(IndexActivity.this, "广告加载失败");
                    }
                }
            });
        } else if (id == R.id.fl_no_chance_czvip) {
            mFrameNoChancePage.setVisibility(View.GONE);
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mFragmentMiYu.handlerCzVipChanceSuccess();
                }
            });
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        }
    }

    /**
     * Resets all three icons to their normal image at a 30 dp square, then sets the on image for
     * position 0, 1 or 2. The position follows the mFragments order: Index, MiYu, Mine. Any other
     * value leaves all three normal. If any tab view is null, nothing is changed.
     */
    private void startMenuAnimator(int isdq) {
        if (mImageIndex == null) {
            return;
        }
        if (mImageMy == null) {
            return;
        }
        if (mImageMine == null) {
            return;
        }
        if (mTextIndex == null) {
            return;
        }
        if (mTextMy == null) {
            return;
        }
        if (mTextMine == null) {
            return;
        }
        int iconSize = ScreenUtils.dp2px(this, 30);
        // 首页
        mImageIndex.setImageResource(R.mipmap.toolbar_index_n);
        RelativeLayout.LayoutParams indexLayoutPrams = (RelativeLayout.LayoutParams) mImageIndex.getLayoutParams();
        indexLayoutPrams.height = iconSize;
        indexLayoutPrams.width = iconSize;
        mImageIndex.setLayoutParams(indexLayoutPrams);
        // 谜语大全
        mImageMy.setImageResource(R.mipmap.toolbar_dq_n);
        RelativeLayout.LayoutParams dqPrams = (RelativeLayout.LayoutParams) mImageMy.getLayoutParams();
        dqPrams.height = iconSize;
        dqPrams.width = iconSize;
        mImageMy.setLayoutParams(dqPrams);
        // 我的
        mImageMine.setImageResource(R.mipmap.toolbar_mine_n);
        RelativeLayout.LayoutParams minePrams = (RelativeLayout.LayoutParams) mImageMine.getLayoutParams();
        minePrams.height = iconSize;
        minePrams.width = iconSize;
        mImageMine.setLayoutParams(minePrams);

        mTextIndex.setTextColor(Color.parseColor("#8c5e45"));
        mTextMy.setTextColor(Color.parseColor("#8c5e45"));
        mTextMine.setTextColor(Color.parseColor("#8c5e45"));

        int currentTextColor = Color.parseColor("#8c5e45");
        switch (isdq) {
            case 0:
                mImageIndex.setImageResource(R.mipmap.toolbar_index_on);
                mTextIndex.setTextColor(currentTextColor);
                break;
            case 1:
                mImageMy.setImageResource(R.mipmap.toolbar_dq_on);
                mTextMy.setTextColor(currentTextColor);
                break;
            case 2:
                mImageMine.setImageResource(R.mipmap.toolbar_mine_on);
                mTextMine.setTextColor(currentTextColor);
                break;
        }
    }

    /**
     * Matches the exact runtime class, so a subclass does not match, and null fragments are
     * skipped. It returns -1 when the class is not found, and every caller treats a negative value
     * as "do nothing".
     */
    private int getPagePosition(Class<?> clz) {
        if (mFragments == null) {
            return -1;
        }
        if (clz == null) {
            return -1;
        }
        if (mFragments.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment == null) {
                continue;
            }
            if (clz.equals(fragment.getClass())) {
                return i;
            }
        }
        return -1;
    }

    // 打开指定页面
    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the "type" extra. "login" opens the WeChat login overlay. "menu" switches tabs
        // using "tabid", which should be one of the MENU_ constants. "tagid" is passed along, but
        // toMenuPage does not use it. A null intent or any other type is ignored.
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        String type = intent.getStringExtra("type");
        if (PageUtils.LOGIN.equals(type)) {
            showLogin();
        } else if (PageUtils.MENU.equals(type)) {
            String tabid = intent.getStringExtra("tabid"); // index   my  mine
            String tagid = intent.getStringExtra("tagid");
            toMenuPage(tabid, tagid);
        }
    }

    // 显示微信登陆页
    private void showLogin() {
        FrameLayout fl_wx_login_page = findViewById(R.id.fl_wx_login_page);
        // Returns early when the overlay is already visible, so the listeners are not attached
        // twice. Each new opening starts with the box unchecked.
        if (fl_wx_login_page.getVisibility() == View.VISIBLE) {
            return;
        }
        fl_wx_login_page.setVisibility(View.VISIBLE);
        // 初始化登陆按钮
        ImageView iv_check_box_login = findViewById(R.id.iv_check_box_login);
        iv_check_box_login.setImageResource(R.mipmap.float_login_unselect);
        iv_check_box_login.setTag(false);
        // 选择框
        iv_check_box_login.setOnClickListener(new CustClickListener() {
            // The checked state lives in this listener and is copied into the view tag. The login
            // button reads that tag, so both must start false, as set just above.
            boolean check = false;

            @Override
            public void onViewClick(View v) {
                if (check) {
                    iv_check_box_login.setImageResource(R.mipmap.float_login_unselect);
                } else {
                    iv_check_box_login.setImageResource(R.mipmap.float_login_selected);
                }
                check = !check;
                iv_check_box_login.setTag(check);
            }
        });
        // 隐私政策
        TextView tv_yinsi_login = findViewById(R.id.tv_yinsi_login);
        tv_yinsi_login.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // Opens the bundled asset page yinsizhengce.html through ClickUtil with method
                    // WebViewWithoutParams. A JSON error only prints a stack trace.
                    ClickBean clickBean = new ClickBean();
                    JSONObject jsonObject = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    jsonObject.put("url", "file:///android_asset/yinsizhengce.html");
                    clickBean.setConfig(jsonObject.toString());
                    ClickUtil.click(IndexActivity.this, clickBean);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
        // 用户协议
        TextView tv_xieyi_login = findViewById(R.id.tv_xieyi_login);
        tv_xieyi_login.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // Same as the other asset link, but it opens yonghuxieyi.html.
                    ClickBean clickBean = new ClickBean();
                    JSONObject jsonObject = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    jsonObject.put("url", "file:///android_asset/yonghuxieyi.html");
                    clickBean.setConfig(jsonObject.toString());
                    ClickUtil.click(IndexActivity.this, clickBean);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });

        // 微信一键登陆/绑定
        TextView tv_login_index = findViewById(R.id.tv_login_index);
        tv_login_index.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                // The tag always holds a Boolean here, since it is set when the overlay opens and
                // on every checkbox tap. The login goes ahead only while it is true.
                if (!(Boolean) iv_check_box_login.getTag()) {
                    // 请勾选同意用户协议与隐私政策
                    ToastUtils.showShortToast(IndexActivity.this, "请先勾选同意用户协议与隐私政策");
                    return;
                }
                // WeChat presence is checked twice: once by package name and again through the
                // SDK's isWXAppInstalled below. Either check can stop the login with a toast.
                if (!ApkFile.isAPKinstall(IndexActivity.this, "com.tencent.mm")) {
                    ToastUtils.showShortToast(IndexActivity.this, "您的设备未安装微信客户端");
                    return;
                }
                // 设置微信绑定/登陆接口
                setiOnWxLoginOrBind(new IOnWxLoginOrBind() {
                    @Override
                    public void onBindOrLoginResult(UserAccountBean userAccountBean) {
                        fl_wx_login_page.setVisibility(View.GONE);
                        if (!mBoolenLoadSuccess) {
                            loadUser();
                        } else {
                            // 刷新所有页面
                            onResume();
                            if (mFragmentIndex != null) {
                                mFragmentIndex.onPageResume();
                            }
                        }
                    }
                });
                // 微信登陆
                IWXAPI api = WXAPIFactory.createWXAPI(IndexActivity.this, "YOUR_WX_APP_ID", false);
                api.registerApp("YOUR_WX_APP_ID");
                if (!api.isWXAppInstalled()) {
                    ToastUtils.showShortToast(IndexActivity.this, "您的设备未安装微信客户端");
                    return;
                }
                // Asks for the snsapi_userinfo scope with the fixed state "wechat_sdk_login". The
                // result is not handled here, and this method returns right after sending.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                api.sendReq(req);
            }
        });
        // 默认选中首页
        PageUtils.selectPage(this, IndexActivity.MENU_INDEX, "");
    }

    // 是否当前处于登陆显示 界面
    public boolean isShowLogin() {
        // True while the WeChat login overlay is on screen. The view is looked up again on each
        // call.
        FrameLayout fl_wx_login_page = findViewById(R.id.fl_wx_login_page);
        if (fl_wx_login_page.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a MENU_ id to its fragment position, then selects that tab and restyles the icons.
     * Empty or unknown ids, an absent class, or the tab already selected all leave the screen
     * unchanged.
     */
    private void toMenuPage(String tabid, String tagid) {
        if (TextUtils.isEmpty(tabid)) {
            // 容错
            return;
        }
        if (mEasyNatigationBar == null) {
            return;
        }
        int pages = -1;
        if (MENU_INDEX.equals(tabid)) {
            pages = getPagePosition(FragmentIndex.class);
        } else if (MENU_MINE.equals(tabid)) {
            pages = getPagePosition(FragmentMine.class);
        } else if (MENU_MiYu.equals(tabid)) {
            pages = getPagePosition(FragmentMiYu.class);
        }
        if (pages < 0) {
            return;
        }
        int currentPosition = mEasyNatigationBar.getCurrentPosition();
        if (currentPosition == pages) {
            // 当前已经在选中页了
            return;
        }
        mEasyNatigationBar.selectTab(pages, false);
        startMenuAnimator(pages);
    }

    /**
     * Shows the no-chance overlay and plays main_in on its card. clearAnimation runs first so that
     * a repeated call restarts the animation from the beginning.
     */
    public void showNoRefreshChanceFC() {
        mFrameNoChancePage.setVisibility(View.VISIBLE);
        // 开始动画
        mLinearNoChanceFloat.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.main_in);
        mLinearNoChanceFloat.startAnimation(anim);

    }

    public IOnWxLoginOrBind getiOnWxLoginOrBind() {
        return iOnWxLoginOrBind;
    }

    /**
     * Holds a single callback: each call replaces the previous one, so only the most recent login
     * or bind caller is notified.
     */
    public void setiOnWxLoginOrBind(IOnWxLoginOrBind iOnWxLoginOrBind) {
        this.iOnWxLoginOrBind = iOnWxLoginOrBind;
    }

    public IOnPaySuccess getiOnPaySuccess() {
        return iOnPaySuccess;
    }

    /**
     * Stored here only. Nothing in this class calls it, so it is used through getiOnPaySuccess.
     */
    public void setiOnPaySuccess(IOnPaySuccess iOnPaySuccess) {
        this.iOnPaySuccess = iOnPaySuccess;
    }

    public void setmRunnableAfterBuyVip(Runnable runnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = runnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with null data are ignored, even for RESULT_OK. Request 10000 with
        // zhuxiao_status true calls onZhuXiaoSuccess on the Mine fragment. Request 10001 with
        // paysuccess true runs the stored post-VIP task and then clears it, so a second result
        // cannot run it again.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // 注销
        if (10000 == requestCode) {
            if (RESULT_OK == resultCode) {
                boolean zhuxiao_status = data.getBooleanExtra("zhuxiao_status", false);
                if (zhuxiao_status) {
                    if (mFragmentMine != null) {
                        mFragmentMine.onZhuXiaoSuccess();
                    }
                }
            }

        }
        // 支付
        if (10001 == requestCode) {
            if (RESULT_OK == resultCode) {
                boolean paySuccess = data.getBooleanExtra("paysuccess", false);
                if (paySuccess) {
                    if (mRunnableAfterBuyVip != null) {
                        mRunnableAfterBuyVip.run();
                        mRunnableAfterBuyVip = null;
                    }
                }
            }
        }
    }
}
