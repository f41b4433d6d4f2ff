/*
 * Drives the profile page: each time it becomes visible it may run the activity's version check,
 * asks the server for level counters, counts collections from the local database on a pool thread,
 * and redraws the top area from the stored login flag. The login flag in SharedPreferences is the
 * shared state. WeChat login sets it through a callback registered on IndexActivity, and logout
 * clears it. Both paths then call checkTopUserInfo(true), which switches the visible areas and,
 * when logged in, fires the VIP and user-info requests that fill the icon, avatar and nickname.
 * Every click goes through one listener into onPageViewClick.
 */
package com.lz.localgamecmydr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.activity.AboutUsActivity;
import com.lz.localgamecmydr.activity.AccountActivity;
import com.lz.localgamecmydr.activity.ActivityShare;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.MyCollectionActivity;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.UserAccountBean;
import com.lz.localgamecmydr.bean.UserInfoBean;
import com.lz.localgamecmydr.bean.VipInfoBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnWxLoginOrBind;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.GlideUtils.GlideUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.JsonUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ThreadPoolUtils;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.localgamecmydr.utils.db.DbService;
import com.lz.localgamecmydr.view.MyScrollViewWithListener;
import com.lz.lzadutis.utils.ApkFile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields assigned in initView are used without null checks by checkTopUserInfo and the network
 * callbacks, so those paths rely on initView having already run.
 */
public class FragmentMine extends BaseLazyFragment {

    private LinearLayout mLinearNotLoginAgreeYinsiArea, mLinearHasLoginArea,mLinearLogout;
    private ImageView mImageCheckBox, mImageHead,mImageVipIcon;
    /**
     * Ticked state of the agreement checkbox, which gates WeChat login; it must stay in step with
     * the checkbox image (wxz1 when false, xz1 when true).
     */
    private boolean mBooleanIsCheckBox;
    //用户昵称 会员信息
    private TextView mTextNickName,mTextVipInfo;
    //个人资料  会员信息背景
    private FrameLayout mFrameGeReZiLiao,mFrameVipInfoBg;
    //用户等级
    private TextView mTextZH,mTextCZM,mTextCZW,mTextCDW,mTextCDM,mTextKTCCY,mTextNJJZW,mTextSC;
    //等级请求进行中的标志 防止重复请求
    private boolean mBooleanIsLoadingLj;
    //包含可滚动View
    private MyScrollViewWithListener mScrollView;
    /**
     * Screen width in pixels, cached once and used to size the VIP banner and its text.
     */
    private int mIntScreenWidth;
    @Override
    protected void onPageVisible() {
        // The version check runs only when the activity reports that it is allowed.
        if (mActivity.isCanVercheck()){
            mActivity.versionCheck();
        }
        //刷新用户的等级信息
        queryUserLevelLj();

        //刷新用户的收藏
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The count query runs on a pool thread so database work stays off the main
                    // thread; any exception is printed and the label keeps its old text.
                    final int collectYyCnt = DbService.getInstance().queryCollectMyCnt(mActivity);
                    // The result is posted back with runOnUiThread because the TextView may only
                    // be touched on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mTextSC is only assigned in initView, so this skips the update while
                            // it is still null.
                            if (mTextSC != null) {
                                mTextSC.setText("" + collectYyCnt);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Passing false keeps a tick the user already gave when the page is shown again.
        checkTopUserInfo(false);
    }



    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View rootView) {
        mIntScreenWidth = ScreenUtils.getScreenWidth(mActivity);
        //顶部导航栏区域 整体
        FrameLayout mFrameTitle = rootView.findViewById(R.id.fl_title);
        // Both the title bar and the top background get top padding equal to the status bar
        // height.
        mFrameTitle.setPadding(0, StatusBarUtils.getStatusBarHeight(mActivity),0,0);

        //最上面还是有状态栏高度防止遮挡
        LinearLayout mLinearTopBg = rootView.findViewById(R.id.ll_top_bg);
        mLinearTopBg.setPadding(0,StatusBarUtils.getStatusBarHeight(mActivity),0,0);

        //分享控件
        ImageView mImageShare = rootView.findViewById(R.id.iv_share);
        mImageShare.setOnClickListener(mClickListener);
        final TextView tvTitle = rootView.findViewById(R.id.tv_title);
        // The title starts fully transparent; the scroll listener below fades it in.
        tvTitle.setAlpha(0f);

         //会员信息
        FrameLayout mFrameVipInfo = rootView.findViewById(R.id.fl_vip_info);

        // Keeps a 686:240 aspect over the screen width minus 32dp. For example, width 1080 and
        // 32dp = 96 gives 984 * 240 / 686 = 344 with integer division.
        int vipInfoHeight = (mIntScreenWidth-ScreenUtils.dp2px(mActivity,32)) * 240/686;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFrameVipInfo.getLayoutParams();
        layoutParams.height = vipInfoHeight;
        // A negative top margin pulls the banner up over the content above it by 92dp plus 52.5%
        // of its own height. With 92dp = 276 and height 344: -(276 + 180.6) truncates to -456.
        layoutParams.topMargin = (int) -( ScreenUtils.dp2px(mActivity,92) + 0.525*vipInfoHeight);
        mFrameVipInfo.setLayoutParams(layoutParams);

        TextView mTextSeeVip = rootView.findViewById(R.id.tv_see_vip);
        // The last margin entry scales with banner height: 0.2375 * 344 - 39 = 42.7, cast to 42.
        LayoutParamsUtil.setFrameLayoutParams(mTextSeeVip
                ,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,
                new int[]{0,0,ScreenUtils.dp2px(mActivity,7),(int) (0.2375 * vipInfoHeight - ScreenUtils.dp2px(mActivity,13))});

        //会员信息文字描述 去开通
        mTextVipInfo = rootView.findViewById(R.id.tv_vip_info);
        // Same view as mFrameVipInfo, kept as a field so checkTopUserInfo can swap its background
        // with the login state.
        mFrameVipInfoBg = rootView.findViewById(R.id.fl_vip_info);
        //默认背景是样式二
        mFrameVipInfoBg.setBackgroundResource(R.mipmap.mine_vip2);
        // The text takes 47.5% of the banner height. It is offset by 162/686 of the banner width,
        // so 984 * 162 / 686 = 232 in the example above.
        LayoutParamsUtil.setFrameLayoutParams(mTextVipInfo,ViewGroup.LayoutParams.MATCH_PARENT, (int) (vipInfoHeight * 0.475)
                ,new int[]{(mIntScreenWidth-ScreenUtils.dp2px(mActivity,32)) * 162/686,0,0,0});

        //头像
        mImageHead = rootView.findViewById(R.id.iv_head);
        mImageVipIcon = rootView.findViewById(R.id.iv_vip_icon);
        //用户昵称
        mTextNickName = rootView.findViewById(R.id.tv_nick_name);

        //同意协议和隐私策略
        mLinearNotLoginAgreeYinsiArea = rootView.findViewById(R.id.ll_yonghuxieyi_yinsizhengce);
        //协议选择框
        mImageCheckBox = rootView.findViewById(R.id.iv_check_box);
        // The unchecked image and the false flag set just below describe the same state and must
        // change together.
        mImageCheckBox.setImageResource(R.mipmap.wxz1);
        mImageCheckBox.setOnClickListener(mClickListener);

        mBooleanIsCheckBox = false;

        //已登录时显示的区域
        mLinearHasLoginArea = rootView.findViewById(R.id.ll_haslogin_area);
        //退出登录
        mLinearLogout = rootView.findViewById(R.id.ll_logout);
        mLinearLogout.setOnClickListener(mClickListener);

        //跳转个人资料
        mFrameGeReZiLiao = rootView.findViewById(R.id.fl_gerenziliao);
        mFrameGeReZiLiao.setOnClickListener(mClickListener);

        TextView mTextYinsi =  rootView.findViewById(R.id.tv_yinsi);
        mTextYinsi.setOnClickListener(mClickListener);

        TextView mTextXieyi = rootView.findViewById(R.id.tv_xieyi);
        mTextXieyi.setOnClickListener(mClickListener);

        LinearLayout mLinearHeadPart = rootView.findViewById(R.id.ll_head_click_area);
        mLinearHeadPart.setOnClickListener(mClickListener);
        //会员信息点击区域
        View view = rootView.findViewById(R.id.view_vip_info_click_area);
        view.setOnClickListener(mClickListener);

        //用户等级view
        mTextZH = rootView.findViewById(R.id.tv_zh);
        mTextCZM = rootView.findViewById(R.id.tv_czm);
        mTextCZW = rootView.findViewById(R.id.tv_czw);
        mTextCDW = rootView.findViewById(R.id.tv_cdw);
        mTextCDM = rootView.findViewById(R.id.tv_cdm);
        mTextKTCCY = rootView.findViewById(R.id.tv_ktccy);
        mTextNJJZW = rootView.findViewById(R.id.tv_njjzw);
        mTextSC = rootView.findViewById(R.id.tv_sc);

        FrameLayout flFrameYonghu = rootView.findViewById(R.id.fl_yonghuxieyi);
        flFrameYonghu.setOnClickListener(mClickListener);

        FrameLayout flFrameYinsizhengce = rootView.findViewById(R.id.fl_yinsizhengce);
        flFrameYinsizhengce.setOnClickListener(mClickListener);

        //意见反馈
        FrameLayout flFrameYijianfankui = rootView.findViewById(R.id.fl_yijianfankui);
        flFrameYijianfankui.setOnClickListener(mClickListener);

        //关于我们
        FrameLayout flFrameGuanYuWomen = rootView.findViewById(R.id.fl_guanyuwomen);
        flFrameGuanYuWomen.setOnClickListener(mClickListener);

        //收藏集
        FrameLayout flFrameShoucangji = rootView.findViewById(R.id.fl_scj);
        flFrameShoucangji.setOnClickListener(mClickListener);

        //对于包含的可滚动view处理
        mScrollView = rootView.findViewById(R.id.scrollview);
        //弹性滚动效果
        OverScrollDecoratorHelper.setUpOverScroll(mScrollView);
        // Scroll distance in pixels over which the title fades from invisible to opaque.
        final int maxH = ScreenUtils.dp2px(mActivity,50);
        mScrollView.setOnScrollListener(new MyScrollViewWithListener.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Overscroll can report negative scrollY, which clamps to 0. Between the bounds
                // alpha is linear: with maxH = 150 and scrollY = 75, alpha is 0.5.
                if (scrollY <= 0){
                    tvTitle.setAlpha(0f);
                }else if(scrollY >= maxH){
                    tvTitle.setAlpha(1f);
                } else {
                    //越往maxH滚动 标题就越明显
                    tvTitle.setAlpha(scrollY *1f/maxH);
                }
            }
        });
    }

    //检查用户是否登录了
    private void checkTopUserInfo(boolean resetCheckBox){
        // When logged in, it shows the logged-in areas and the first background, then starts two
        // independent requests whose callbacks fill in the VIP and profile views. Otherwise it
        // restores the default avatar, VIP icon, texts and second background. The checkbox is
        // reset only when resetCheckBox is true, which the login callback and logout pass.
        if (SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()){
            mLinearNotLoginAgreeYinsiArea.setVisibility(View.GONE);
            mLinearHasLoginArea.setVisibility(View.VISIBLE);
            mFrameGeReZiLiao.setVisibility(View.VISIBLE);
            mLinearLogout.setVisibility(View.VISIBLE);
            //登录后背景是样式一
            mFrameVipInfoBg.setBackgroundResource(R.mipmap.mine_vip1);
            getUserVipData();
            getUserData();
        }else{
            mLinearNotLoginAgreeYinsiArea.setVisibility(View.VISIBLE);
            mLinearHasLoginArea.setVisibility(View.GONE);
            //默认头像
            mImageHead.setImageResource(R.mipmap.head_default);
            //默认vip图标
            mImageVipIcon.setImageResource(R.mipmap.vip_sg);
            if (resetCheckBox){
                mImageCheckBox.setImageResource(R.mipmap.wxz1);
                mBooleanIsCheckBox = false;
            }
            mTextNickName.setText("立即登录");
            mFrameGeReZiLiao.setVisibility(View.GONE);
            mLinearLogout.setVisibility(View.GONE);
            mTextVipInfo.setText("升级尊享专属权益");
            mFrameVipInfoBg.setBackgroundResource(R.mipmap.mine_vip2);
        }
    }


    /**
     * 请求vip用户等级信息
     */
    private void getUserVipData() {
        // The response needs status 0 to count as success. An empty body is ignored, and any other
        // status goes to RequestFailStausUtil.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action","getUserVipInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.example//miniapp/com/vip/vip.ashx", hashMap, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String json) throws Exception {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                VipInfoBean vipInfoBean = mGson.fromJson(json,VipInfoBean.class);
                if (vipInfoBean.getStatus() == 0){
                    String isvip = vipInfoBean.getIsvip();
                    // Only the exact string "1" counts as VIP; null or any other value stores
                    // false, so the stored flag always reflects the latest successful reply.
                    SharedPreferencesUtil.getInstance(mActivity).setIsVip("1".equals(isvip));
                    if ("1".equals(isvip)){
                        //会员
                        mImageVipIcon.setImageResource(R.mipmap.vip_sh);
                        String expire_date = vipInfoBean.getExpire_date();
                        mTextVipInfo.setText("到期 ："+expire_date);
                    }else{
                        //非会员
                        mImageVipIcon.setImageResource(R.mipmap.vip_sg);
                        mTextVipInfo.setText("升级尊享专属权益");
                    }
                }else{
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity,json);
                }
            }

            // A network failure leaves the VIP icon and text as they were.
            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * 请求用户信息 包括头像url nickname
     */
    public void getUserData(){
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getUserInfo");

        // Public so callers outside this class can refresh the avatar and nickname; it uses the
        // same empty, status 0 and error handling as getUserVipData.
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.example//webservice/account/UserInfo.ashx", map, "", new HttpUtil.DataCallBack() {

            @Override
            public void requestSuccess(String json) throws Exception {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                UserInfoBean bean = mGson.fromJson(json, UserInfoBean.class);
                if (bean.getStatus() == 0) {
                    String headurl = bean.getHeadurl();
                    if (!TextUtils.isEmpty(headurl)){
                        // The avatar URL is URL-decoded before Glide loads it as a circle; an
                        // empty URL keeps the current image.
                        GlideUtil.loadCircleBitmap(mActivity, mImageHead, URLDecoder.decode(headurl));
                    }

                    String nickname = bean.getNickname();
                    if (!TextUtils.isEmpty(nickname)){
                        mTextNickName.setText(unicodeToString(URLDecoder.decode(nickname)));
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, json);
                }
            }

            // A network failure leaves the avatar and nickname unchanged.
            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }


    //把字符串中的 \\uXXXX 转义序列替换为对应字符
    private String unicodeToString(String string) {
        // Null or empty input returns an empty string rather than null.
        if (TextUtils.isEmpty(string)){
            return "";
        }
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
        Matcher matcher = pattern.matcher(string);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // String.replace swaps every occurrence of that exact escape at once, so repeats of
            // the same escape are handled by one match.
            string = string.replace(matcher.group(1), ch + "");
        }
        return string;
    }


    private void onPageViewClick(View view){
        if (mAntiShake.check(view)) {
            return;
        }
        int viewId = view.getId();
        // Each branch matches one or two view ids; a click on any other view does nothing after
        // the mAntiShake check.
        if (viewId == R.id.fl_yinsizhengce || viewId == R.id.tv_yinsi){
            //隐私政策
            try {
                // ClickUtil reads the method name and the JSON config. The only checked failure is
                // JSONException from put, which is printed and skips the navigation.
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                config.put("url","file:///android_asset/yinsizhengce.html");
                clickBean.setConfig(config.toString());
                ClickUtil.click(mActivity,clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(viewId == R.id.fl_yonghuxieyi || viewId == R.id.tv_xieyi){
            //跳转用户协议
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                config.put("url","file:///android_asset/yonghuxieyi.html");
                clickBean.setConfig(config.toString());
                ClickUtil.click(mActivity,clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(viewId == R.id.fl_yijianfankui){
            //跳转意见反馈
            ClickBean clickBean = new ClickBean();
            // This action needs no config, so none is set.
            clickBean.setMethod("OpenFanKui");
            ClickUtil.click(mActivity,clickBean);

        }else if (viewId == R.id.fl_guanyuwomen){
            //我的关于我们
            startActivity(new Intent(mActivity, AboutUsActivity.class));
        }else if (viewId == R.id.iv_share){
            Intent intent = new Intent(mActivity, ActivityShare.class);
            // The activity's share info is handed to the share screen. The transition uses no
            // enter animation and bottom_silent as the exit animation.
            intent.putExtra("shareInfo", mActivity.getmStringShareInfo());
            startActivity(intent);
            mActivity.overridePendingTransition(0, R.anim.bottom_silent);
        }else if(viewId == R.id.fl_scj){
            //查看收藏集
            startActivity(new Intent(mActivity,MyCollectionActivity.class));
        }else if (viewId == R.id.iv_check_box){
            //协议选择框
            if (mBooleanIsCheckBox){
                // The image is chosen from the old flag value, so it shows the new state once the
                // flag flips on the next line.
                mImageCheckBox.setImageResource(R.mipmap.wxz1);
            }else{
                mImageCheckBox.setImageResource(R.mipmap.xz1);
            }
            mBooleanIsCheckBox = !mBooleanIsCheckBox;
        }else if (viewId == R.id.ll_head_click_area){
            // A logged-in user tapping the head is sent to the profile page through the same click
            // path as fl_gerenziliao.
            if (SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()){
                //个人资料页面
                mFrameGeReZiLiao.performClick();
                return;
            }
            //头像点击区域 判断是否勾选了协议,如果未勾选 吐司请先勾选用户协议与隐私政策
            if (!mBooleanIsCheckBox){
                ToastUtils.showShortToast(mActivity, "请先勾选同意用户协议与隐私政策");
                return;
            }
            //判断是否手机上有微信
            if (!ApkFile.isAPKinstall(mActivity, "com.tencent.mm")) {
                ToastUtils.showShortToast(mActivity, "您的设备未安装微信客户端");
                return;
            }

            // The callback is registered on IndexActivity before the auth request is sent, so the
            // result can mark the user logged in and redraw this page. If IndexActivity is not
            // found, the request is still sent but this page gets no callback.
            Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
            if (activity != null) {
                ((IndexActivity) activity).setiOnWxLoginOrBind(new IOnWxLoginOrBind() {
                    @Override
                    public void onBindOrLoginResult(UserAccountBean userAccountBean) {
                        SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(true);
                        //刷新
                        checkTopUserInfo(true);
                    }
                });
            }

            //判断手机是否安装了微信客户端
            IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);
            // The SDK instance is created and registered with the app id before it is used for a
            // second, SDK-level install check.
            api.registerApp("YOUR_WX_APP_ID");

            if (!api.isWXAppInstalled()) {
                ToastUtils.showShortToast(mActivity, "您的设备未安装微信客户端");
                return;
            }

            // The snsapi_userinfo scope asks for profile access. The SDK returns the state string
            // in the response so the result can be matched to this request.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            api.sendReq(req);
        }else if(viewId == R.id.fl_gerenziliao){

            //进入个人资料页面
            if (!SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()){
                return;
            }
            mActivity.startActivityForResult(new Intent(mActivity,AccountActivity.class),10000);
        }else if (viewId == R.id.ll_logout){
            // Logout does nothing until initView has set the scroll view. It then clears the login
            // flag, redraws the logged-out state with the checkbox reset, and scrolls back to the
            // top.
            if (mScrollView == null){
                return;
            }
            SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(false);
            checkTopUserInfo(true);
            //退出登录 需要恢复最上面界面展示
            mScrollView.setScrollY(0);
        }else if (viewId == R.id.view_vip_info_click_area){
            //点击了会员开通点击区域
            mActivity.setmRunnableAfterBuyVip(null);
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(mActivity,clickBean);
        }
    }

    /**
     * The single listener shared by every clickable view on the page; it forwards each click to
     * onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    /**
     * 请求用户等级接口
     */
    private void queryUserLevelLj(){
        //请求进行中则不重复请求
        if (mBooleanIsLoadingLj){
            // mBooleanIsLoadingLj blocks overlapping requests while one is in flight; both
            // callbacks clear it.
            return;
        }
        mBooleanIsLoadingLj = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "queryUserLevelLj");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.example//miniapp/miyu/miyu.ashx", map, "", new HttpUtil.DataCallBack() {

            @Override
            public void requestSuccess(String json) throws Exception {
                // The flag is cleared before any parsing, so an empty body or a JSON exception
                // still allows the next request.
                mBooleanIsLoadingLj = false;
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                JSONObject object = new JSONObject(json);
                // A missing status becomes -1 and is treated as an error response.
                int intStatus = JsonUtil.getIntInJson(object, "status", -1);
                if (intStatus == 0) {
                    String zh = JsonUtil.getStringInJson(object, "zh", "");
                    String zm = JsonUtil.getStringInJson(object,"zm","");
                    String zw = JsonUtil.getStringInJson(object,"zw","");
                    String dw = JsonUtil.getStringInJson(object,"dw","");
                    String dm = JsonUtil.getStringInJson(object,"dm","");
                    String kt = JsonUtil.getStringInJson(object,"kt","");
                    String njjzw = JsonUtil.getStringInJson(object,"njjzw","");

                    // Only non-empty values overwrite labels, so a missing key keeps the previous
                    // number on screen.
                    if (!TextUtils.isEmpty(zh)){
                        mTextZH.setText(zh);
                    }
                    if (!TextUtils.isEmpty(zm)){
                        mTextCZM.setText(zm);
                    }
                    if (!TextUtils.isEmpty(zw)){
                        mTextCZW.setText(zw);
                    }
                    if (!TextUtils.isEmpty(dw)){
                        mTextCDW.setText(dw);
                    }
                    if (!TextUtils.isEmpty(dm)){
                        mTextCDM.setText(dm);
                    }
                    if (!TextUtils.isEmpty(kt)){
                        mTextKTCCY.setText(kt);
                    }
                    if (!TextUtils.isEmpty(njjzw)){
                        mTextNJJZW.setText(njjzw);
                    }
                }else {
                    //请求失败 处理对应错误状态
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity,json);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // On network failure the flag is only cleared and the labels keep their old
                // values.
                mBooleanIsLoadingLj = false;
            }
        });
    }

    public void onZhuXiaoSuccess(){
       // Reuses the logout branch through performClick, so the same flag clear, redraw and scroll
       // reset happen, and the click still goes through the mAntiShake check.
       mLinearLogout.performClick();
    }
}
