/*
 * Builds two overlays inside a ViewGroup supplied by the caller: a WeChat login panel with an
 * agreement check box and two links, and a payment confirmation panel showing an amount and a
 * description. Each method does nothing when the container already has a child, so only one
 * overlay sits in it at a time. Every way of closing goes through iv_close: the close icon, a tap
 * on the root layer, or the confirm button. iv_close hides the container with GONE and removes all
 * its children, so the next call can show again. Sizes come from ScreenUtils.getFitScreenSizeDp2Px
 * and are applied through LayoutParamsUtil.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.interfac.IOnWxLoginOrBind;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些悬浮窗动画弹出的总类型
 */
public class FloatShowUtil {

    /**
     * 展示微信登录界面
     * @param context
     * @param vs
     */
    public static void showWxLoginFloat(Context context, ViewGroup vs,IOnWxLoginOrBind iOnWxLoginOrBind){
        if (context == null){
            return;
        }
        if (vs == null){
            return;
        }
        // A non-empty container means an overlay is already shown, so the call is dropped instead
        // of stacking a second one.
        if (vs.getChildCount()> 0){
            return;
        }
        vs.setVisibility(View.VISIBLE);
        View view = View.inflate(context, R.layout.view_float_wx_login, null);
        vs.addView(view);
        final ImageView iv_check_box = (ImageView) view.findViewById(R.id.iv_check_box);
        iv_check_box.setImageResource(R.mipmap.float_login_unselect);
        // The tag holds the agreement state that the login button reads. It must start as Boolean
        // false, since unboxing a null tag there would throw.
        iv_check_box.setTag(false);
        iv_check_box.setOnClickListener(new CustClickListener() {
            // Starts false to match the unselected image and the tag set above. Each tap flips the
            // image, this field and the tag together.
            boolean check;
            @Override
            public void onViewClick(View v) {
                if (check) {
                    iv_check_box.setImageResource(R.mipmap.float_login_unselect);
                }else {
                    iv_check_box.setImageResource(R.mipmap.float_login_selected);
                }
                check = !check;
                iv_check_box.setTag(check);

            }
        });
        TextView tv_yinsi = (TextView) view.findViewById(R.id.tv_yinsi);
        // Opens a bundled asset page by handing ClickUtil a ClickBean with method
        // WebViewWithoutParams and a JSON config holding the url. A JSONException is only printed.
        tv_yinsi.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                try{
                    ClickBean clickBean = new ClickBean();
                    JSONObject js = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    js.put("url","file:///android_asset/yinsizhengce.html");
                    clickBean.setConfig(js.toString());
                    ClickUtil.click(context,clickBean);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        TextView tv_xieyi = (TextView) view.findViewById(R.id.tv_xieyi);
        // Same as the privacy link above, with a different asset page.
        tv_xieyi.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                try{
                    ClickBean clickBean = new ClickBean();
                    JSONObject js = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    js.put("url","file:///android_asset/yonghuxieyi.html");
                    clickBean.setConfig(js.toString());
                    ClickUtil.click(context,clickBean);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                // Checks run in order: agreement ticked, package installed according to ApkFile,
                // then the SDK's own install check. Any failure shows a toast and sends nothing.
                if (!(boolean)iv_check_box.getTag()){
                    ToastUtils.showShortToast(context,"请先勾选同意用户协议与隐私政策");
                    return;
                }
                if (!ApkFile.isAPKinstall(context,"com.tencent.mm")){
                    ToastUtils.showShortToast(context,"您的设备未安装微信客户端");
                    return;
                }
                // Stores the callback on IndexActivity, when AppManager finds one, before the
                // request is sent. If none is found, the request still goes out with no callback
                // stored there.
                Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
                if (activity != null){
                    IndexActivity ia = (IndexActivity) activity;
                    ia.setiOnWxLoginOrBind(iOnWxLoginOrBind);
                }
                //检查微信是否安装

                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
                // A new IWXAPI is created and registered with the app id on every tap, before the
                // SDK install check and the request.
                api.registerApp("YOUR_WX_APP_ID");
                boolean wxInstalled = api.isWXAppInstalled();
                if (!wxInstalled){
                    ToastUtils.showShortToast(context,"您的设备未安装微信客户端");
                    return;
                }
                // Asks for the user-info scope with a fixed state string. The auth result is not
                // handled in this method.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                api.sendReq(req);


            }
        });
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                // Hiding the container and clearing its children resets it, so the getChildCount
                // check lets the next overlay in.
                vs.setVisibility(View.GONE);
                vs.removeAllViews();

            }
        });
        FrameLayout fl_root = (FrameLayout) view.findViewById(R.id.fl_root);
        fl_root.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                // 这里利用一个点击事件的快捷方式 不用写并且点击动画也保留了
                iv_close.performClick();

            }
        });
        // Starts the enter animation on the panel after all listeners are set; the container
        // itself becomes visible without animation.
        LinearLayout ll_float = (LinearLayout) view.findViewById(R.id.ll_float);
        Animation pin_enter = AnimationUtils.loadAnimation(context, R.anim.main_in);
        ll_float.startAnimation(pin_enter);
    }

    /**
     * Shows the confirmation only if the container is empty and both money and des are non-empty.
     * Both texts are set as given, with no formatting.
     */
    public static void showConfirmPayFloat(Context context, ViewGroup vs,String money,String des,IOnBtnClick iOnBtnClick){
        if (context == null){
            return;
        }
        if (vs == null){
            return;
        }
        if (vs.getChildCount()> 0){
            return;
        }
        if (TextUtils.isEmpty(money) || TextUtils.isEmpty(des)){
            return;
        }
        vs.setVisibility(View.VISIBLE);
        View view = View.inflate(context, R.layout.view_confirm_pay_float, null);
        vs.addView(view);
        LinearLayout ll_float = (LinearLayout) view.findViewById(R.id.ll_float);

        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(Color.parseColor("#ffffff"));
        int top_corner = ScreenUtils.getFitScreenSizeDp2Px(context,10);
        // Radii come in (x, y) pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded. For example, a fitted value of 30 px gives 30 px
        // top corners and square bottom ones.
        gd.setCornerRadii (new float[]{top_corner,top_corner,top_corner,top_corner,0,0,0,0});

        ll_float.setBackground(gd);

        TextView tv_pay_title = (TextView) view.findViewById(R.id.tv_pay_title);
        LayoutParamsUtil.setFrameLayoutParams(tv_pay_title,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        ScreenUtils.getFitScreenSizeDp2Px(context,23),
                        0,
                        0
                });

        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        int close_padding = ScreenUtils.getFitScreenSizeDp2Px(context,17);
        // The padding enlarges the tappable area around the icon: the fitted 17 on the sides and
        // 24 above and below.
        iv_close.setPadding(close_padding,ScreenUtils.getFitScreenSizeDp2Px(context,24),
                close_padding,ScreenUtils.getFitScreenSizeDp2Px(context,24));
        iv_close.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                vs.setVisibility(View.GONE);
                vs.removeAllViews();

            }
        });
        LinearLayout ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
        // ll_price, tv_des and tv_confirm go through setLinearLayoutParams, so their params must
        // be LinearLayout.LayoutParams; tv_pay_title above uses the FrameLayout form.
        LayoutParamsUtil.setLinearLayoutParams(ll_price,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        ScreenUtils.getFitScreenSizeDp2Px(context,8),
                        0,
                        0
                });
        FrameLayout fl_root = (FrameLayout) view.findViewById(R.id.fl_root);
        fl_root.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                // 这里利用一个点击事件的快捷方式 不用写并且点击动画也保留了
                iv_close.performClick();

            }
        });

        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_money.setText(money);

        TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
        LayoutParamsUtil.setLinearLayoutParams(tv_des,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        ScreenUtils.getFitScreenSizeDp2Px(context,10),
                        0,
                        0
                });
        tv_des.setText(des);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // The 43 height takes effect because it is positive; the util skips the MATCH_PARENT
        // width, which keeps its XML value.
        LayoutParamsUtil.setLinearLayoutParams(tv_confirm,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getFitScreenSizeDp2Px(context,43),
                new int[]{
                        ScreenUtils.getFitScreenSizeDp2Px(context,15),
                        ScreenUtils.getFitScreenSizeDp2Px(context,42),
                        ScreenUtils.getFitScreenSizeDp2Px(context,15),
                        ScreenUtils.getFitScreenSizeDp2Px(context,15)
                });
        GradientDrawable gdtxt = new GradientDrawable();//创建drawable
        gdtxt.setColor(Color.parseColor("#34ad4d"));
        gdtxt.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(context,5));
        tv_confirm.setBackground(gdtxt);
        tv_confirm.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                // The overlay is removed first, so the container is empty and hidden when onClick
                // runs, and the callback can show another overlay in it.
                iv_close.performClick();
                if (iOnBtnClick != null){
                    iOnBtnClick.onClick();
                }
            }
        });
    }
}
