/*
 * Runs the VIP purchase page: it sizes every view as a fraction of the screen width, fills up to
 * three offer cards from the server, tracks one selected card, and starts a WeChat payment for it.
 * onCreate lays out the views, then fires getVipWares and, when a WeChat login is stored,
 * getUserVipData. The selected frame, its two price views and mIntSelectIndex change together in
 * setWaresData, getVipWares and onPageViewClick. The buy button gets its listener only after the
 * offers load. A listener handed to IndexActivity reports payment success, and the page then
 * returns RESULT_OK with a "paysuccess" extra.
 */
package com.lz.localgamecmydr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.UserAccountBean;
import com.lz.localgamecmydr.bean.VipInfoBean;
import com.lz.localgamecmydr.bean.VipWaresBean;
import com.lz.localgamecmydr.bean.WxPayCreateOrderBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.interfac.IOnPaySuccess;
import com.lz.localgamecmydr.interfac.IOnWxLoginOrBind;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.FloatShowUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.lzadutis.utils.ApkFile;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值会员的页面
 */
public class CzVipActivity extends BaseActivity{

    /**
     * Screen width in pixels, read once in onCreate; every size below is width*n/375 with integer
     * division, so on a 1080 px screen 45/375 gives 129.
     */
    private int mIntScreenWidth;
    private TextView mTextVipInfo;
    private FrameLayout mFrameCz1;
    private FrameLayout mFrameCz2;
    private FrameLayout mFrameCz3;
    private TextView mTextDesCz1;
    private TextView mTextDesCz2;
    private TextView mTextDesCz3;
    private TextView mTextNameCz1;
    private TextView mTextNameCz2;
    private TextView mTextNameCz3;
    private LinearLayout mLinearPriceCz1;
    private LinearLayout mLinearPriceCz2;
    private LinearLayout mLinearPriceCz3;
    private TextView mTextPriceCz1;
    private TextView mTextPriceCz2;
    private TextView mTextPriceCz3;
    private TextView mTextPriceFuhaoCz1;
    private TextView mTextPriceFuhaoCz2;
    private TextView mTextPriceFuhaoCz3;
    private TextView mTextOldPriceCz1;
    private TextView mTextOldPriceCz2;
    private TextView mTextOldPriceCz3;
    private View mViewCzJianGe1;
    private View mViewCzJianGe2;
    private View mViewCzJianGe3;
    private View mViewCzJianGe4;
    private FrameLayout mFrameStartCz;

    /**
     * One shared listener for every clickable view on the page; each click is routed to
     * onPageViewClick, which switches on the view id.
     */
    private CustClickListener mClickListener=new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    /**
     * Card currently drawn as selected; null until getVipWares or setWaresData picks one, and set
     * together with mTextSelectFuHao and mTextSelectPrice so those are non-null whenever this is.
     */
    private FrameLayout mFrameCurrentSelect;
    private TextView mTextSelectFuHao;
    private TextView mTextSelectPrice;
    /**
     * Offers from the last successful getVipWares; the buy branch indexes it with mIntSelectIndex,
     * so card 1, 2, 3 must stay at positions 0, 1, 2.
     */
    private List<VipWaresBean.ItemsBean> mListWares;
    /**
     * Stays -1 until a card is chosen; the buy branch returns early while it is negative or past
     * the end of mListWares.
     */
    private int mIntSelectIndex=-1;
    /**
     * Bound to the main looper so the delayed reset of isCreateOrder runs on the UI thread; finish
     * clears its pending callbacks.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * Container shared by the login float and the pay-confirm float shown by FloatShowUtil.
     */
    private FrameLayout mFrameFloat;
    private LinearLayout mLinearNotConfirm;
    private LinearLayout mLinearNeedConfirmArea;
    /**
     * Copied from IndexActivity in onCreate; only the exact value "1" turns on the agreement check
     * box and the confirm float, and null (IndexActivity not found) means direct payment.
     */
    private String mStringShow_pay_confirm;
    private ImageView mImageCheckBox;
    /**
     * Pixel sizes of the check box background for its two states, from 16 dp and 14 dp in
     * onCreate.
     */
    private int mIntCheckBoxBgSelectSize;
    private int mIntCheckBoxBgUnSelectSize;
    /**
     * Agreement check box state, flipped on each tap of fl_check_box and required only when
     * mStringShow_pay_confirm is "1".
     */
    private boolean mBooleanHasSelectCheckBox;
    private View mViewCheckBoxBg;
    /**
     * Guards the order request so repeated taps do not create several orders; a request failure
     * clears it at once, a response clears it 3 seconds later.
     */
    private boolean isCreateOrder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_czvip);
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this,true);
        mIntScreenWidth=ScreenUtils.getScreenWidth(this);
        ImageView ivBack=findViewById(R.id.iv_back);
        // Back button box and offset scaled from the 375-wide design; on a 1080 px screen this
        // gives 129 by 152 px, with 46 px padding from the next lines.
        LayoutParamsUtil.setFrameLayoutParams(ivBack, mIntScreenWidth *45/375, mIntScreenWidth *53/375,
                new int[]{0, mIntScreenWidth *23/375,0,0});
        int padding= mIntScreenWidth *16/375;
        ivBack.setPadding(padding,padding,padding,padding);
        ivBack.setOnClickListener(mClickListener);
        ImageView ivKefu=findViewById(R.id.iv_kefu);
        LayoutParamsUtil.setFrameLayoutParams(ivKefu, mIntScreenWidth *75/375, mIntScreenWidth *75/375,
                new int[]{0, mIntScreenWidth *15/375,0,0});
        // Reuses the padding variable for the service icon: 20/375 of the width, 57 px on a 1080
        // px screen.
        padding= mIntScreenWidth *20/375;
        ivKefu.setPadding(padding,padding,padding,padding);
        ivKefu.setOnClickListener(mClickListener);
        ImageView ivTop1=findViewById(R.id.iv_top1);
        LayoutParamsUtil.setFrameLayoutParams(ivTop1,ViewGroup.LayoutParams.MATCH_PARENT,
                mIntScreenWidth *225/375,null);
        ImageView ivTop2=findViewById(R.id.iv_top2);
        LayoutParamsUtil.setLinearLayoutParams(ivTop2,ViewGroup.LayoutParams.MATCH_PARENT,
                mIntScreenWidth *184/375,null);
        mTextVipInfo=findViewById(R.id.tv_vip_info);
        LayoutParamsUtil.setFrameLayoutParams(mTextVipInfo,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,new int[]{0,0,0,
                        mIntScreenWidth *12/375});
        // Text size is given in raw pixels so it scales with the screen width rather than with the
        // user's font setting.
        mTextVipInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntScreenWidth *14/375);
        mFrameCz1=findViewById(R.id.fl_cz1);
        mFrameCz2=findViewById(R.id.fl_cz2);
        mFrameCz3=findViewById(R.id.fl_cz3);
        mTextDesCz1=findViewById(R.id.tv_des_cz1);
        mTextDesCz2=findViewById(R.id.tv_des_cz2);
        mTextDesCz3=findViewById(R.id.tv_des_cz3);
        mTextNameCz1=findViewById(R.id.tv_name_cz1);
        mTextNameCz2=findViewById(R.id.tv_name_cz2);
        mTextNameCz3=findViewById(R.id.tv_name_cz3);
        mLinearPriceCz1=findViewById(R.id.ll_price_cz1);
        mLinearPriceCz2=findViewById(R.id.ll_price_cz2);
        mLinearPriceCz3=findViewById(R.id.ll_price_cz3);
        mTextPriceCz1=findViewById(R.id.tv_price_cz1);
        mTextPriceCz2=findViewById(R.id.tv_price_cz2);
        mTextPriceCz3=findViewById(R.id.tv_price_cz3);
        mTextPriceFuhaoCz1=findViewById(R.id.tv_prive_fuhao_cz1);
        mTextPriceFuhaoCz2=findViewById(R.id.tv_prive_fuhao_cz2);
        mTextPriceFuhaoCz3=findViewById(R.id.tv_prive_fuhao_cz3);
        mTextOldPriceCz1=findViewById(R.id.tv_old_price_cz1);
        mTextOldPriceCz2=findViewById(R.id.tv_old_price_cz2);
        mTextOldPriceCz3=findViewById(R.id.tv_old_price_cz3);
        //删除线
        mTextOldPriceCz1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTextOldPriceCz2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTextOldPriceCz3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mViewCzJianGe1=findViewById(R.id.view_cz_jiange1);
        mViewCzJianGe2=findViewById(R.id.view_cz_jiange2);
        mViewCzJianGe3=findViewById(R.id.view_cz_jiange3);
        mViewCzJianGe4=findViewById(R.id.view_cz_jiange4);

        // Applies the same scaled layout to each of the three cards, before any offer data
        // arrives.
        setPriceParams(mFrameCz1,mTextDesCz1,mTextNameCz1,mLinearPriceCz1,mTextPriceFuhaoCz1,
                mTextPriceCz1,mTextOldPriceCz1);
        setPriceParams(mFrameCz2,mTextDesCz2,mTextNameCz2,mLinearPriceCz2,mTextPriceFuhaoCz2,
                mTextPriceCz2,mTextOldPriceCz2);
        setPriceParams(mFrameCz3,mTextDesCz3,mTextNameCz3,mLinearPriceCz3,mTextPriceFuhaoCz3,
                mTextPriceCz3,mTextOldPriceCz3);

        mFrameStartCz=findViewById(R.id.fl_lijikaitong);

        // Offers are requested before the rest of the views are bound; the callback only touches
        // the card views and the buy button, which are already bound above.
        getVipWares();
        mFrameFloat=findViewById(R.id.fl_float);
        TextView textHuiyuanxieyi=findViewById(R.id.tv_huiyuanxieyi);
        TextView textYonghuxieyi=findViewById(R.id.tv_yonghuxieyi);
        textHuiyuanxieyi.setOnClickListener(mClickListener);
        textYonghuxieyi.setOnClickListener(mClickListener);
        mLinearNotConfirm=findViewById(R.id.ll_not_confirm_area);
        mLinearNeedConfirmArea=findViewById(R.id.ll_need_confirm_area);
        FrameLayout flCheckBox=findViewById(R.id.fl_check_box);
        mImageCheckBox=findViewById(R.id.iv_check_box);
        mViewCheckBoxBg=findViewById(R.id.view_check_box_bg);
        // Check box starts unchecked: no tick image, the unselected oval, and the smaller 14 dp
        // size, matching mBooleanHasSelectCheckBox=false.
        mImageCheckBox.setImageDrawable(null);
        mViewCheckBoxBg.setBackgroundResource(R.drawable.oval_not_confirm);
        mIntCheckBoxBgUnSelectSize=ScreenUtils.dp2px(this,14);
        mIntCheckBoxBgSelectSize=ScreenUtils.dp2px(this,16);
        LayoutParamsUtil.setFrameLayoutParams(mViewCheckBoxBg, mIntCheckBoxBgUnSelectSize,
                mIntCheckBoxBgUnSelectSize,null);
        TextView textxieyi=findViewById(R.id.tv_huiyuanxieyi_confirm);
        textxieyi.setOnClickListener(mClickListener);
        mBooleanHasSelectCheckBox=false;
        flCheckBox.setOnClickListener(mClickListener);
        // The confirm flag is read from IndexActivity only if AppManager still holds that
        // activity; otherwise mStringShow_pay_confirm stays null.
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
        if (activity!=null) {
            IndexActivity indexActivity= (IndexActivity) activity;
            mStringShow_pay_confirm = indexActivity.getmStringShow_pay_confirm();
        }
        // The confirm flag picks one of two footer areas: the one with the agreement check box
        // when "1", the plain one otherwise.
        if ("1".equals(mStringShow_pay_confirm)){
            mLinearNeedConfirmArea.setVisibility(View.VISIBLE);
            mLinearNotConfirm.setVisibility(View.GONE);
        }else{
            mLinearNeedConfirmArea.setVisibility(View.GONE);
            mLinearNotConfirm.setVisibility(View.VISIBLE);
        }
        //为ScrollView添加弹性效果
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.scrollview));

        // Without a stored WeChat login there is no account to query, so a fixed label is shown
        // instead of the expiry line.
        if (SharedPreferencesUtil.getInstance(this).getIsWxLogin()){
            getUserVipData();
        }else{
            mTextVipInfo.setText("VIP权益");
        }
    }

    /**
     * 获取用户VIP状态信息
     */
    private void getUserVipData() {
        // Posts action=getUserVipInfo; on status 0 it stores the VIP flag in SharedPreferences and
        // shows the expiry date or the plain label, and any other status goes to
        // RequestFailStausUtil.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//miniapp/com/vip/vip.ashx", params, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        VipInfoBean vipInfoBean = mGson.fromJson(result, VipInfoBean.class);
                        if (vipInfoBean.getStatus() == 0) {
                            String isvip = vipInfoBean.getIsvip();
                            // The stored flag is true only for the exact string "1"; any other
                            // isvip value, null included, stores false.
                            SharedPreferencesUtil.getInstance(CzVipActivity.this).setIsVip("1".equals(isvip));
                            if ("1".equals(isvip)) {
                                String expire_date = vipInfoBean.getExpire_date();
                                mTextVipInfo.setText("VIP到期  |  " + expire_date);
                            }else{
                                mTextVipInfo.setText("VIP权益");
                            }
                        } else {
                            RequestFailStausUtil.handlerRequestErrorStatus(CzVipActivity.this, result);
                        }
                    }

                    // Network failures are ignored here, so the label keeps whatever text it had.
                    @Override
                    public void requestFailure(Request request, IOException e) {

                    }
                });
    }

    /**
     * Sizes one card's views as fractions of the screen width; auto-size lets the tag, name and
     * price shrink to fit, with a 1 px step between the minimum and maximum.
     */
    private void setPriceParams(FrameLayout frameCz, TextView textDesCz, TextView textNameCz,
                                LinearLayout linearPrice, TextView textPriceFuhao, TextView textPrice,
                                TextView textOldPrice) {
        LayoutParamsUtil.setLinearLayoutParams(frameCz, mIntScreenWidth *106/375,
                mIntScreenWidth *123/375,null);
        // The tag view gets a negative offset of 10/375 of the width, -28 px on a 1080 px screen,
        // since Java's integer division of -10800 by 375 truncates toward zero.
        LayoutParamsUtil.setFrameLayoutParams(textDesCz, mIntScreenWidth *90/375, mIntScreenWidth *20/375,
                new int[]{0, -mIntScreenWidth *10/375,0,0});
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textDesCz,
                mIntScreenWidth *8/375, mIntScreenWidth *14/375,1, TypedValue.COMPLEX_UNIT_PX);
        LayoutParamsUtil.setFrameLayoutParams(textNameCz, mIntScreenWidth *100/375,
                ViewGroup.LayoutParams.MATCH_PARENT,new int[]{0, mIntScreenWidth *17/375,0,0});
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textNameCz,
                mIntScreenWidth *8/375, mIntScreenWidth *15/375,1, TypedValue.COMPLEX_UNIT_PX);
        textPriceFuhao.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntScreenWidth *19/375);
        // Price is capped at 70/375 of the width, and auto-size runs from 8/375 to 27/375, 23 to
        // 77 px on a 1080 px screen, so long prices shrink instead of wrapping.
        textPrice.setMaxWidth(mIntScreenWidth *70/375);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textPrice,
                mIntScreenWidth *8/375, mIntScreenWidth *27/375,1, TypedValue.COMPLEX_UNIT_PX);
        LayoutParamsUtil.setFrameLayoutParams(linearPrice,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,new int[]{0, mIntScreenWidth *51/375,0,0});
        LayoutParamsUtil.setFrameLayoutParams(textOldPrice,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,new int[]{0, mIntScreenWidth *92/375,0,0});
        textOldPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntScreenWidth *13/375);
    }

    /**
     * Posts action=getVipWares and fills the cards by list size: one item hides cards 2 and 3, two
     * items hide card 3, three or more fill all three and ignore the rest.
     */
    private void getVipWares() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getVipWares");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//miniapp/com/vip/vip.ashx", params, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        VipWaresBean vipWaresBean = mGson.fromJson(result, VipWaresBean.class);
                        // Gson's result is checked for null before use; an empty body has already
                        // returned above.
                        if (vipWaresBean==null){
                            return;
                        }
                        if (vipWaresBean.getStatus() == 0) {
                            mListWares = vipWaresBean.getItems();
                            // An empty or missing list leaves the cards as laid out and never
                            // attaches the buy listener, so the buy button stays inert.
                            if (mListWares == null || mListWares.size()<=0){
                                return;
                            }
                            if (mListWares.size() == 1){
                                mFrameCz2.setVisibility(View.GONE);
                                mFrameCz3.setVisibility(View.GONE);
                                // Separators next to hidden cards are hidden with them, so the
                                // remaining cards are not followed by a stray gap.
                                mViewCzJianGe2.setVisibility(View.GONE);
                                mViewCzJianGe3.setVisibility(View.GONE);
                                setWaresData(mListWares.get(0),mFrameCz1,mTextDesCz1,mTextNameCz1,
                                        mLinearPriceCz1,mTextPriceFuhaoCz1,mTextPriceCz1,mTextOldPriceCz1);
                            }else if (mListWares.size() == 2){
                                mFrameCz3.setVisibility(View.GONE);
                                mViewCzJianGe3.setVisibility(View.GONE);
                                setWaresData(mListWares.get(0),mFrameCz1,mTextDesCz1,mTextNameCz1,
                                        mLinearPriceCz1,mTextPriceFuhaoCz1,mTextPriceCz1,mTextOldPriceCz1);
                                setWaresData(mListWares.get(1),mFrameCz2,mTextDesCz2,mTextNameCz2,
                                        mLinearPriceCz2,mTextPriceFuhaoCz2,mTextPriceCz2,mTextOldPriceCz2);
                            }else{
                                setWaresData(mListWares.get(0),mFrameCz1,mTextDesCz1,mTextNameCz1,
                                        mLinearPriceCz1,mTextPriceFuhaoCz1,mTextPriceCz1,mTextOldPriceCz1);
                                setWaresData(mListWares.get(1),mFrameCz2,mTextDesCz2,mTextNameCz2,
                                        mLinearPriceCz2,mTextPriceFuhaoCz2,mTextPriceCz2,mTextOldPriceCz2);
                                setWaresData(mListWares.get(2),mFrameCz3,mTextDesCz3,mTextNameCz3,
                                        mLinearPriceCz3,mTextPriceFuhaoCz3,mTextPriceCz3,mTextOldPriceCz3);
                            }
                            //设置默认选中哪一个
                            if (mFrameCurrentSelect == null){
                                mIntSelectIndex=0;
                                mFrameCurrentSelect=mFrameCz1;
                                mTextSelectFuHao=mTextPriceFuhaoCz1;
                                mTextSelectPrice=mTextPriceCz1;
                                mTextPriceFuhaoCz1.setTextColor(Color.parseColor("#be2d20"));
                                mTextPriceCz1.setTextColor(Color.parseColor("#be2d20"));
                                mFrameCz1.setBackgroundResource(R.drawable.bg_vip_card_on);
                            }

                            // The buy button is wired only here, after the offers are in
                            // mListWares, so it cannot fire before there is an item to index.
                            mFrameStartCz.setOnClickListener(mClickListener);
                        } else {
                            RequestFailStausUtil.handlerRequestErrorStatus(CzVipActivity.this, result);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {

                    }
                });
    }

    /**
     * Fills one card from an offer and decides its highlight: the first card in call order with
     * canbuy "1" becomes the selection while none is set, and every other card is drawn
     * unselected.
     */
    private void setWaresData(VipWaresBean.ItemsBean itemsBean, FrameLayout frameLayout, TextView textDes,
                              TextView textName, LinearLayout linearPrice, TextView textFuhao, TextView textPrice,
                              TextView textOldPrice) {

        // A null item hides its card, but mIntSelectIndex may still point at it; the buy branch
        // then returns when it reads the null item.
        if (itemsBean == null){
            frameLayout.setVisibility(View.GONE);
            return;
        }
        frameLayout.setVisibility(View.VISIBLE);
        //方案当前是否可用购买
        if ("1".equals(itemsBean.getCanbuy()) && mFrameCurrentSelect==null) {
            mFrameCurrentSelect = frameLayout;
            frameLayout.setBackgroundResource(R.drawable.bg_vip_card_on);
            mTextSelectFuHao=textFuhao;
            mTextSelectPrice=textPrice;
            mTextSelectFuHao.setTextColor(Color.parseColor("#be2d20"));
            mTextSelectPrice.setTextColor(Color.parseColor("#be2d20"));
            // The index is derived from which card frame was passed in, so it matches the list
            // position used in getVipWares.
            if (frameLayout == mFrameCz1){
                mIntSelectIndex=0;
            }else if (frameLayout == mFrameCz2){
                mIntSelectIndex=1;
            }else if (frameLayout == mFrameCz3){
                mIntSelectIndex=2;
            }
        }else{
            frameLayout.setBackgroundResource(R.drawable.bg_vip_card_off);
            textFuhao.setTextColor(Color.parseColor("#8c5e45"));
            textPrice.setTextColor(Color.parseColor("#8c5e45"));
        }
        // The click listener is attached here, so only cards that received data respond to taps.
        frameLayout.setOnClickListener(mClickListener);
        //标签
        String tag = itemsBean.getTag();
        // An empty tag makes the view INVISIBLE rather than GONE, keeping the card layout the same
        // size.
        if (!TextUtils.isEmpty(tag)) {
            textDes.setVisibility(View.VISIBLE);
            // Tag, name and prices go through URLDecoder, which turns %XX escapes and '+' back
            // into characters before display.
            textDes.setText(URLDecoder.decode(tag));
        }else{
            textDes.setVisibility(View.INVISIBLE);
        }
        //名字
        String waresname = itemsBean.getWaresname();
        if (!TextUtils.isEmpty(waresname)) {
            textName.setText(URLDecoder.decode(waresname));
        } else {
            textName.setText("");
        }
        //价格
        String nprice = itemsBean.getNprice();
        if (!TextUtils.isEmpty(nprice)) {
            textPrice.setText(URLDecoder.decode(nprice));
            linearPrice.setVisibility(View.VISIBLE);
        } else {
            // With no current price the whole price row is made invisible, so the currency sign is
            // not shown alone.
            linearPrice.setVisibility(View.INVISIBLE);
        }
        //原价
        String oprice = itemsBean.getOprice();
        if (!TextUtils.isEmpty(oprice)) {
            // The old price gets a currency prefix added in code; only the current price row shows
            // a separate currency-sign view.
            textOldPrice.setText("¥ " + URLDecoder.decode(oprice));
        } else {
            textOldPrice.setText("");
        }

    }

    /**
     * Clearing all pending handler work drops the delayed reset of isCreateOrder so it cannot run
     * after the page has finished.
     */
    @Override
    public void finish() {
        super.finish();
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 页面点击逻辑处理
     */
    private void onPageViewClick(View view) {
        // Taps that mAntiShake.check reports, as handled in the base class, are dropped before any
        // branch runs.
        if (mAntiShake.check(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The three card branches undo the old highlight, move the selection trio to the
            // tapped card and set mIntSelectIndex to its list position (0, 1 or 2).
            case R.id.fl_cz1:
                // No null check is needed on the two price views here because they are always set
                // together with mFrameCurrentSelect.
                if (mFrameCurrentSelect != null){
                    mFrameCurrentSelect.setBackgroundResource(R.drawable.bg_vip_card_off);
                    mTextSelectFuHao.setTextColor(Color.parseColor("#8c5e45"));
                    mTextSelectPrice.setTextColor(Color.parseColor("#8c5e45"));
                }
                mFrameCurrentSelect=mFrameCz1;
                mTextSelectFuHao=mTextPriceFuhaoCz1;
                mTextSelectPrice=mTextPriceCz1;
                mTextSelectFuHao.setTextColor(Color.parseColor("#be2d20"));
                mTextSelectPrice.setTextColor(Color.parseColor("#be2d20"));
                mFrameCz1.setBackgroundResource(R.drawable.bg_vip_card_on);
                mIntSelectIndex=0;
                break;
            case R.id.fl_cz2:
                if (mFrameCurrentSelect != null){
                    mFrameCurrentSelect.setBackgroundResource(R.drawable.bg_vip_card_off);
                    mTextSelectFuHao.setTextColor(Color.parseColor("#8c5e45"));
                    mTextSelectPrice.setTextColor(Color.parseColor("#8c5e45"));
                }
                mFrameCurrentSelect=mFrameCz2;
                mTextSelectFuHao=mTextPriceFuhaoCz2;
                mTextSelectPrice=mTextPriceCz2;
                mTextSelectFuHao.setTextColor(Color.parseColor("#be2d20"));
                mTextSelectPrice.setTextColor(Color.parseColor("#be2d20"));
                mFrameCz2.setBackgroundResource(R.drawable.bg_vip_card_on);
                mIntSelectIndex=1;
                break;
            case R.id.fl_cz3:
                if (mFrameCurrentSelect != null){
                    mFrameCurrentSelect.setBackgroundResource(R.drawable.bg_vip_card_off);
                    mTextSelectFuHao.setTextColor(Color.parseColor("#8c5e45"));
                    mTextSelectPrice.setTextColor(Color.parseColor("#8c5e45"));
                }
                mFrameCurrentSelect=mFrameCz3;
                mTextSelectFuHao=mTextPriceFuhaoCz3;
                mTextSelectPrice=mTextPriceCz3;
                mTextSelectFuHao.setTextColor(Color.parseColor("#be2d20"));
                mTextSelectPrice.setTextColor(Color.parseColor("#be2d20"));
                mFrameCz3.setBackgroundResource(R.drawable.bg_vip_card_on);
                mIntSelectIndex=2;
                break;
            case R.id.iv_kefu:
                //检测微信是否安装
                if (!ApkFile.isAPKinstall(this,"com.tencent.mm")){
                    ToastUtils.showShortToast(this,"您的设备未安装微信客户端");
                    return;
                }
                ClickBean bean=new ClickBean();
                bean.setMethod("OpenWxfk");
                ClickUtil.click(this,bean);
                break;
            case R.id.fl_check_box:
                // Toggles the agreement box: checked shows the tick image over a filled oval at 16
                // dp, unchecked clears the image and goes back to the 14 dp oval.
                if (mBooleanHasSelectCheckBox){
                    mImageCheckBox.setImageDrawable(null);
                    mViewCheckBoxBg.setBackgroundResource(R.drawable.oval_not_confirm);
                    LayoutParamsUtil.setFrameLayoutParams(mViewCheckBoxBg,
                            mIntCheckBoxBgUnSelectSize, mIntCheckBoxBgUnSelectSize,null);
                }else{
                    mImageCheckBox.setImageResource(R.mipmap.g);
                    GradientDrawable gradientDrawable=new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setColor(Color.parseColor("#a94c3b"));
                    mViewCheckBoxBg.setBackground(gradientDrawable);
                    LayoutParamsUtil.setFrameLayoutParams(mViewCheckBoxBg,
                            mIntCheckBoxBgSelectSize, mIntCheckBoxBgSelectSize,null);
                }
                mBooleanHasSelectCheckBox=!mBooleanHasSelectCheckBox;
                break;
            case R.id.fl_lijikaitong:
                //检测微信是否安装
                if (!ApkFile.isAPKinstall(this,"com.tencent.mm")){
                    ToastUtils.showShortToast(this,"您的设备未安装微信客户端");
                    return;
                }
                // Checks the index against the loaded list before get, so a missing selection or
                // shorter list just returns.
                if (mIntSelectIndex < 0 || mListWares==null || mListWares.size()<=0
                || mListWares.size()<=mIntSelectIndex){
                    return;
                }
                // A user who is not logged in sees the login float instead; after login it closes
                // the float and refreshes VIP info, and the user must tap buy again to pay.
                if (!SharedPreferencesUtil.getInstance(this).getIsWxLogin()){
                    FloatShowUtil.showWxLoginFloat(this, mFrameFloat, new IOnWxLoginOrBind() {
                        @Override
                        public void onBindOrLoginResult(UserAccountBean bean) {
                            mFrameFloat.setVisibility(View.GONE);
                            mFrameFloat.removeAllViews();
                            getUserVipData();
                        }
                    });
                    return;
                }
                final VipWaresBean.ItemsBean itemsBean = mListWares.get(mIntSelectIndex);
                if (itemsBean==null){
                    return;
                }
                //判断是否可用购买
                if ("0".equals(itemsBean.getCanbuy())){
                    String buymsg = itemsBean.getBuymsg();
                    if (!TextUtils.isEmpty(buymsg)){
                        ToastUtils.showShortToast(URLDecoder.decode(buymsg));
                    }
                    return;
                }

                // Wraps order creation so it can run either at once or from the confirm float's
                // button; the isCreateOrder check inside stops a second order while one is in
                // flight.
                final Runnable payRunnble=new Runnable() {
                    @Override
                    public void run() {
                        if (isCreateOrder){
                            return;
                        }
                        isCreateOrder=true;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("waresid", itemsBean.getWaresid());
                        HttpUtil.getInstance().postFormRequest(CzVipActivity.this, "https://app.example//miniapp/com/vip/pay/wx/createOrder.ashx", params, "",
                                new HttpUtil.DataCallBack() {
                                    @Override
                                    public void requestSuccess(String result) throws Exception {
                                        // The guard is released 3 seconds after any response,
                                        // before the body is checked, so even an empty or error
                                        // reply reopens the button after the delay.
                                        if (mHandler!=null){
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isCreateOrder=false;
                                                }
                                            },3000);
                                        }
                                        if (TextUtils.isEmpty(result)) {
                                            return;
                                        }
                                        WxPayCreateOrderBean wxPayCreateOrderBean = mGson.fromJson(result, WxPayCreateOrderBean.class);
                                        if (wxPayCreateOrderBean == null) {
                                            return;
                                        }
                                        if (wxPayCreateOrderBean.getStatus() == 0) {
                                            WxPayCreateOrderBean.OrderDataBean orderData = wxPayCreateOrderBean.getOrderData();
                                            if (orderData == null) {
                                                return;
                                            }
                                            String appid = orderData.getAppid();
                                            String partnerid = orderData.getPartnerid();
                                            String prepayid = orderData.getPrepayid();
                                            String packagevalue = orderData.getPackagevalue();
                                            String noncestr = orderData.getNoncestr();
                                            String timestamp = orderData.getTimestamp();
                                            String sign = orderData.getSign();
                                            String orderid = orderData.getOrderid();
                                            // All eight order fields must be non-empty; if any is
                                            // missing the payment is not started and no message is
                                            // shown.
                                            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(partnerid)
                                                    || TextUtils.isEmpty(prepayid) || TextUtils.isEmpty(packagevalue)
                                                    || TextUtils.isEmpty(noncestr) || TextUtils.isEmpty(timestamp)
                                                    || TextUtils.isEmpty(sign) || TextUtils.isEmpty(orderid)) {
                                                return;
                                            }
                                            // The API object is created and registered with the
                                            // appid from the order response, so the app id comes
                                            // from the server rather than from a constant.
                                            IWXAPI wxapi = WXAPIFactory.createWXAPI(CzVipActivity.this, appid, false);
                                            wxapi.registerApp(appid);
                                            PayReq payReq=new PayReq();
                                            payReq.appId=appid;
                                            payReq.partnerId=partnerid;
                                            // Only prepayid, packagevalue and sign are
                                            // URL-decoded; the other fields are passed to PayReq
                                            // exactly as received.
                                            payReq.prepayId= URLDecoder.decode(prepayid);
                                            payReq.packageValue=URLDecoder.decode(packagevalue);
                                            payReq.nonceStr=noncestr;
                                            payReq.timeStamp=timestamp;
                                            payReq.sign=URLDecoder.decode(sign);
                                            // The order id rides in extData, which the SDK returns
                                            // with the payment response.
                                            payReq.extData=orderid;

                                            wxapi.sendReq(payReq);
                                            //设置微信支付成功之后的监听回调
                                            Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
                                            if (activity!=null){
                                                IndexActivity indexActivity= (IndexActivity) activity;
                                                indexActivity.setiOnPaySuccess(new IOnPaySuccess() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // On success the VIP flag is saved locally before
                                                        // the result intent is set, so callers that read
                                                        // preferences after RESULT_OK see the new state.
                                                        SharedPreferencesUtil.getInstance(CzVipActivity.this).setIsVip(true);
                                                        ToastUtils.showShortToast("VIP升级成功，已开启无限畅玩");
                                                        //返回成功的信号
                                                        Intent intent=new Intent();
                                                        intent.putExtra("paysuccess",true);
                                                        setResult(Activity.RESULT_OK,intent);
                                                        finish();
                                                    }
                                                });
                                            }

                                        } else {
                                            RequestFailStausUtil.handlerRequestErrorStatus(CzVipActivity.this, result);
                                        }
                                    }

                                    @Override
                                    public void requestFailure(Request request, IOException e) {
                                        isCreateOrder=false;
                                    }
                                });
                    }
                };
                // With the confirm flag on, the agreement box must be checked and a float shows
                // the decoded price and name; only its button runs the payment.
                if ("1".equals(mStringShow_pay_confirm)){
                    //是否勾选了同意会员服务协议
                    if (!mBooleanHasSelectCheckBox){
                        ToastUtils.showShortToast("请先同意会员服务协议");
                        return;
                    }
                    String nprice = itemsBean.getNprice();
                    String price="";
                    if (!TextUtils.isEmpty(nprice)) {
                        price = URLDecoder.decode(nprice);
                    }
                    String waresname = itemsBean.getWaresname();
                    String name="";
                    if (!TextUtils.isEmpty(waresname)) {
                        name = URLDecoder.decode(waresname);
                    }
                    FloatShowUtil.showConfirmPayFloat(this, mFrameFloat, price, name, new IOnBtnClick() {
                        @Override
                        public void onClick(Object... params) {
                            payRunnble.run();
                        }
                    });
                }else{
                    payRunnble.run();
                }

                break;
            // Both agreement links, in either footer area, open the same web page through
            // ClickUtil with method "WebView" and the URL packed as JSON config.
            case R.id.tv_huiyuanxieyi_confirm:
            case R.id.tv_huiyuanxieyi:
                try {
                    ClickBean clickBean=new ClickBean();
                    JSONObject object=new JSONObject();
                    clickBean.setMethod("WebView");
                    object.put("url", "https://app.example//miniapp/com/page/vip_fwxy.aspx");
                    clickBean.setConfig(object.toString());
                    ClickUtil.click(this,clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The user agreement opens a bundled asset page through the "WebViewWithoutParams"
            // method instead of a remote page.
            case R.id.tv_yonghuxieyi:
                try {
                    ClickBean clickBean=new ClickBean();
                    JSONObject object=new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    object.put("url", "file:///android_asset/yonghuxieyi.html");
                    clickBean.setConfig(object.toString());
                    ClickUtil.click(this,clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:break;
        }
    }
}
