/*
 * Lists the user's collected MiYuBean entries with a "current / capacity" counter, and offers an
 * expansion overlay where a rewarded ad adds 10 slots or a VIP purchase makes capacity unlimited.
 * initView wires the views and sizes the overlay from the screen width, then loadCurrentXhyList
 * reads the collection on a pool thread and fills the shared mListData on the UI thread. Later
 * adapter changes come back through IOnBtnClick, which edits the counter text in place without
 * reloading. The counter labels act as the shared state: the callback parses mTextCurrentCnt and
 * mTextTotalRongLiang, so every writer must keep the "N" and "/N" or "/无限" formats.
 */
package com.lz.localgamecmydr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.adapter.MyCollectionAdapter;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.ClickUtil;
import com.lz.localgamecmydr.utils.CollectionUtils;
import com.lz.localgamecmydr.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamecmydr.utils.LayoutParamsUtil;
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

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class MyCollectionActivity extends BaseActivity {

    /**
     * Guards the overlay's entry animation: set true when it starts and cleared in onAnimationEnd,
     * so taps on ll_kuorong during the animation are ignored.
     */
    private boolean isShowFloat;
    private TextView mTextCurrentCnt;
    private TextView mTextTotalRongLiang;
    private LinearLayout mLinearKuoRongBtn;
    private LinearLayout mLinearFloat;
    private FrameLayout mFramePage;
    private MyCollectionAdapter mAdapter;
    /**
     * Backing list handed to mAdapter; it is only changed in place with clear/addAll, so the
     * adapter keeps the same reference and notifyDataSetChanged sees the new rows.
     */
    private List<MiYuBean> mListData;
    private LinearLayout mLinearKongPage;
    private LinearLayout mLinearCollecitonInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();

    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        FrameLayout flPage = this.findViewById(R.id.fl_page);
        flPage.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        RecyclerView recyclerView = this.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //0.初始化数据
        mListData = new ArrayList<>();
        mAdapter = new MyCollectionAdapter(this, R.layout.item_collection_list, mListData);
        recyclerView.setAdapter(mAdapter);
        // obj[0] is an int action type: 0 lowers the shown count by one, clamped at 0; any other
        // value raises it by one, clamped at the capacity unless the capacity text contains 无限.
        // For example, "5" with "/20" and type 1 becomes "6", while "20" with "/20" stays "20".
        mAdapter.setiOnBtnClick(new IOnBtnClick() {
            @Override
            public void onClick(Object... obj) {
                if (mTextCurrentCnt != null && mTextTotalRongLiang != null) {
                    String currentCntText = mTextCurrentCnt.getText().toString();
                    String rongLiangText = mTextTotalRongLiang.getText().toString();
                    if (!TextUtils.isEmpty(currentCntText) && !TextUtils.isEmpty(rongLiangText)) {
                        // Strips the leading slash written by loadCurrentXhyList and the ad
                        // callback, so "/20" becomes "20" and can be checked for 无限 or parsed.
                        String rongLiang = rongLiangText.replace("/", "");
                        int currentCnt = Integer.parseInt(currentCntText);
                        int type = (int) obj[0];
                        if (rongLiang.contains("无限")) {
                            if (type == 0) {
                                int mianos = currentCnt - 1;
                                if (mianos < 0) {
                                    mianos = 0;
                                }
                                mTextCurrentCnt.setText(mianos + "");
                            } else {
                                int jiaa = currentCnt + 1;
                                mTextCurrentCnt.setText(jiaa + "");
                            }
                        } else {
                            // Reached only for a capacity other than 无限; Integer.parseInt throws
                            // on any non-numeric text left here.
                            int quanxian = Integer.parseInt(rongLiang);
                            if (type == 0) {
                                int mianos = currentCnt - 1;
                                if (mianos < 0) {
                                    mianos = 0;
                                }
                                mTextCurrentCnt.setText(mianos + "");
                            } else {
                                int jiaa = currentCnt + 1;
                                if (jiaa > quanxian) {
                                    jiaa = quanxian;
                                }
                                mTextCurrentCnt.setText(jiaa + "");
                            }
                        }
                    }
                }
            }
        });
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        ImageView imgClose = this.findViewById(R.id.iv_close_page);
        imgClose.setOnClickListener(mClickListener);
        mLinearCollecitonInfo = this.findViewById(R.id.ll_collection_info);


        mTextCurrentCnt = this.findViewById(R.id.tv_current_cnt);
        mTextTotalRongLiang = this.findViewById(R.id.tv_rongliang_cnt);
        mLinearKuoRongBtn = this.findViewById(R.id.ll_kuorong);
        // VIP users never see the expand button, since their capacity is always shown as 无限.
        boolean b = UserAccountUtil.canUseVip(this);
        if (b) {
            mLinearKuoRongBtn.setVisibility(View.GONE);
        } else {
            mLinearKuoRongBtn.setVisibility(View.VISIBLE);
        }
        mLinearKuoRongBtn.setOnClickListener(mClickListener);
        mLinearFloat = this.findViewById(R.id.ll_kuorong_page_float);
        mFramePage = this.findViewById(R.id.fl_kuorong_page);

        FrameLayout flGetBtn = this.findViewById(R.id.fl_getbtn);
        flGetBtn.setOnClickListener(mClickListener);
        mFramePage.setOnClickListener(mClickListener);
        FrameLayout flCzvip = this.findViewById(R.id.fl_czvip);
        flCzvip.setOnClickListener(mClickListener);
        int intWidth = ScreenUtils.getScreenWidth(this);
        // Overlay content is the screen width minus 96dp, with its height kept at a 558:540 ratio.
        // For example, a 1080px screen at 3x density gives 1080-288=792 wide and 792*540/558=766
        // high.
        int width = intWidth - ScreenUtils.dp2px(this, 96);
        int height = width * 540 / 558;
        FrameLayout flContent = this.findViewById(R.id.fl_content);
        LayoutParamsUtil.setLinearLayoutParams(flContent, LayoutParamsUtil.ORIGINNAL_SIZE, height, null);
        ImageView imgFloat = this.findViewById(R.id.iv_float_icon);
        // All offsets scale the screen width against a 375-unit design width. On 1080px the icon
        // is 1080*70/375=201px wide and is pulled up by 1080*31/375=89px, overlapping the top of
        // the box.
        LayoutParamsUtil.setFrameLayoutParams(imgFloat, intWidth * 70 / 375, intWidth * 69 / 375, new int[]{0, -intWidth * 31 / 375, 0, 0});
        TextView tvDes = this.findViewById(R.id.tv_des1);
        LayoutParamsUtil.setFrameLayoutParams(tvDes, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, new int[]{0, intWidth * 60 / 375, 0, 0});
        LinearLayout llDes2 = this.findViewById(R.id.ll_des2);
        LayoutParamsUtil.setFrameLayoutParams(llDes2, LayoutParamsUtil.ORIGINNAL_SIZE, LayoutParamsUtil.ORIGINNAL_SIZE, new int[]{0, intWidth * 100 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(flGetBtn, intWidth * 140 / 375, intWidth * 40 / 375, new int[]{0, intWidth * 141 / 375, 0, 0});
        LayoutParamsUtil.setFrameLayoutParams(flCzvip, intWidth * 140 / 375, intWidth * 40 / 375, new int[]{0, intWidth * 194 / 375, 0, 0});

        mLinearKongPage = this.findViewById(R.id.ll_kong_page);
        // Runs last because its UI callback touches mLinearKongPage, mLinearCollecitonInfo and
        // mTextCurrentCnt, which must already be found.
        loadCurrentXhyList();
    }

    private void loadCurrentXhyList() {
        // The database query runs on a ThreadPoolUtils thread; views and mListData are touched
        // only inside runOnUiThread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<MiYuBean> miYuBeans = DbService.getInstance().queryAllCollectMy(MyCollectionActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result shows the empty page and hides the counter;
                        // mListData is not cleared on this branch.
                        if (miYuBeans != null && miYuBeans.size() > 0) {
                            mLinearKongPage.setVisibility(View.GONE);
                            mLinearCollecitonInfo.setVisibility(View.VISIBLE);
                            mTextCurrentCnt.setText(miYuBeans.size() + "");
                            if (UserAccountUtil.canUseVip(MyCollectionActivity.this)) {
                                // Leading slash is part of the format that the adapter callback
                                // strips before parsing.
                                mTextTotalRongLiang.setText("/无限");
                            } else {
                                int maxVolume = CollectionUtils.getInstance().queryMaxVolume(MyCollectionActivity.this);
                                mTextTotalRongLiang.setText("/" + maxVolume);
                            }
                            mListData.clear();
                            mListData.addAll(miYuBeans);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mLinearKongPage.setVisibility(View.VISIBLE);
                            mLinearCollecitonInfo.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the expansion overlay first, and only finishes the activity when the overlay
        // is already hidden.
        if (mFramePage != null && mFramePage.getVisibility() == View.VISIBLE) {
            mFramePage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    //充值成功的runnable
    private Runnable mRunnableAfterBuyVip;

    /**
     * Holds the action to run after onActivityResult reports a successful payment; only one is
     * kept, and a later call replaces it.
     */
    public void setmRunnableAfterBuyVip(Runnable runnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = runnableAfterBuyVip;
    }

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private void onPageViewClick(View view) {
        // A true result from mAntiShake.check drops the click before any branch runs.
        if (mAntiShake.check(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_close_page) {
            finish();
        } else if (id == R.id.fl_kuorong_page) {
            // Tapping the overlay's backdrop closes it.
            mFramePage.setVisibility(View.GONE);
        } else if (id == R.id.ll_kuorong) {
            //点击扩容按钮，显示扩容页面
            if (isShowFloat) {
                return;
            }
            isShowFloat = true;
            mFramePage.setVisibility(View.VISIBLE);
            // Cancels any running animation on the float box so main_in always restarts from its
            // first frame.
            mLinearFloat.clearAnimation();
            Animation collectionAnim = AnimationUtils.loadAnimation(this, R.anim.main_in);
            collectionAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isShowFloat = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLinearFloat.startAnimation(collectionAnim);

        } else if (id == R.id.fl_getbtn) {
            //点击获取，播放激励广告
            AdPlayUtil.getInstance(this).playJlAd(this, new AdPlayUtil.AdPlayStatus() {
                @Override
                public void playShow(AdShowBean bean) {

                }

                // After a finished rewarded ad, VIP users just see 无限. Otherwise the user capacity
                // preference is set to the current maximum plus 10, and queryMaxVolume is called
                // again for the label, so 20 would normally become "/30".
                @Override
                public void playSuccess(AdSuccessBean bean) {
                    //隐藏扩容页面，修改缓存，提示，修改容量显示
                    mFramePage.setVisibility(View.GONE);
                    boolean b = UserAccountUtil.canUseVip(MyCollectionActivity.this);
                    if (b) {
                        mTextTotalRongLiang.setText("/无限");
                    } else {
                        int maxVolume = CollectionUtils.getInstance().queryMaxVolume(MyCollectionActivity.this);
                        SharedPreferencesUtil.getInstance(MyCollectionActivity.this).setMaxCollectionVolumeByUser(maxVolume + 10);
                        ToastUtils.showShortToast("已增加10条收藏容量!");
                        int newMaxVolume = CollectionUtils.getInstance().queryMaxVolume(MyCollectionActivity.this);
                        mTextTotalRongLiang.setText("/" + newMaxVolume);
                    }


                    // The ad event is reported under "add_collection" only when the callback
                    // supplies a bean.
                    if (bean != null) {
                        String codeid = bean.getCodeid();
                        String type = bean.getType();
                        int clickCnt = bean.getClickCnt();
                        GameActionUpLoadUtil.submitAdAction(MyCollectionActivity.this, "add_collection", type, codeid, clickCnt);
                    }
                }

                @Override
                public void playFailed(AdErrorBean bean) {
                    // An error code of -1 produces no toast; any other error shows the
                    // load-failure message.
                    if (bean != null && bean.getErrorCode() != -1) {
                        ToastUtils.showShortToast("广告加载失败");
                    }
                }
            });

        } else if (id == R.id.fl_czvip) {
            // The runnable is registered before the "czVip" click starts the purchase flow,
            // because onActivityResult is what runs it on success.
            setmRunnableAfterBuyVip(new Runnable() {
                @Override
                public void run() {
                    mFramePage.setVisibility(View.GONE);
                    mLinearKuoRongBtn.setVisibility(View.GONE);
                    mTextTotalRongLiang.setText("/无限");
                }
            });
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(this, clickBean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for request code 10001 with RESULT_OK and a true "paysuccess" extra; the
        // pending runnable then runs once and is cleared so a later result cannot repeat it.
        if (10001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                boolean paysuccess = data.getBooleanExtra("paysuccess", false);
                if (paysuccess) {
                    //支付成功
                    mLinearKuoRongBtn.setVisibility(View.GONE);
                    mTextTotalRongLiang.setText("/无限");
                    if (mRunnableAfterBuyVip != null) {
                        mRunnableAfterBuyVip.run();
                        mRunnableAfterBuyVip = null;
                    }
                }
            }
        }
    }
}
