/*
 * Fills a RecyclerView with MiYuBean items posted back for a page number kept in
 * SharedPreferencesUtil, setting each item's collection flag from DbService on a pool thread
 * before the UI thread adds them. On first showing it loads the list and fetches an ad config that
 * sets the daily free-refresh limit and reveals the refresh button; later showings recheck
 * collection flags and the button icon. A refresh click advances the stored page number, charging
 * non-VIP users one free refresh per day, then reloads; once free refreshes are spent the host
 * activity is asked to offer another chance, and handlerAdChanceSuccess or
 * handlerCzVipChanceSuccess then advance the page and reload. mBooleanIsLoadMYList and
 * mBooleanIsRefresh keep loads from overlapping and keep the recheck off a list that is being
 * replaced.
 */
package com.lz.localgamecmydr.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.activity.ClassListActivity;
import com.lz.localgamecmydr.adapter.MiYuListAdapter;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.bean.MiYuListBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.CalendarUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.JsonUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ThreadPoolUtils;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.localgamecmydr.utils.UserAccountUtil;
import com.lz.localgamecmydr.utils.db.DbService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 主页面-谜语
 */
public class FragmentMiYu extends BaseLazyFragment {

    private MiYuListAdapter mAdapter;
    private List<MiYuBean> mListData;

    /**
     * Set true in initView, so a recreated view loads the list and ad config again on its next
     * showing.
     */
    private boolean mBooleanIsFirstVisible;
    /**
     * True from sending the list request until its callback; while set, further loads and refresh
     * clicks are dropped, not queued.
     */
    private boolean mBooleanIsLoadMYList;
    /**
     * True from the start of a load until new items are added or the load ends without items;
     * while true, onPageVisible skips the collection recheck.
     */
    private boolean mBooleanIsRefresh;
    /**
     * Cleared by each accepted refresh click and set back 1500 ms later through mHandler, so
     * clicks in between are ignored.
     */
    private boolean canClickRefresh;//可以点击刷新谜语

    private int mIntScreenWidth;

    private LinearLayout mLinearRefreshBtn;
    private ImageView mImageHypIcon;

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };

    /**
     * Starts at 3 and is replaced by the tl_num value when the ad config request succeeds.
     */
    private int mIntCanRefreshFreeCnt=3;//每天可免费刷新次数

    private Handler mHandler=new Handler(Looper.getMainLooper());

    @Override
    protected void onPageVisible() {
        if (mActivity.isCanVercheck()) {
            mActivity.versionCheck();
        }
        if (mBooleanIsFirstVisible) {
            mBooleanIsFirstVisible = false;
            loadCurrentMyList(false);
            getAdConfig();
        } else {
            if (mListData != null && mListData.size() > 0 && !mBooleanIsRefresh) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Database lookups run off the main thread, over a copy taken under the
                        // list's lock; the adapter is told on the UI thread.
                        for (MiYuBean bean : new ArrayList<>(mListData)) {
                            bean.setHasCollection(DbService.getInstance().hasCollectMy(mActivity, bean.getMyid()));
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
            // The button becomes visible only after a successful ad config reply, so before that
            // neither the daily reset nor the icon update runs here.
            if(mLinearRefreshBtn.getVisibility()==View.VISIBLE){
                if(!CalendarUtil.isSameData(System.currentTimeMillis(),
                        SharedPreferencesUtil.getInstance(mActivity).getSpentRefreshChanceTimeByUser())){
                    // The spent count is zeroed when the stored spend time and now are not the
                    // same day by CalendarUtil.isSameData, so yesterday's spent count of 3 becomes
                    // 0 and shows hyp_an.
                    SharedPreferencesUtil.getInstance(mActivity).setSpendRefreshChanceCntByUser(0);
                }
                if(UserAccountUtil.canUseVip(mActivity)){
                    mImageHypIcon.setImageResource(R.mipmap.hyp_an);
                }else{
                    // VIP users always get hyp_an; others get mydq_icon once spent reaches the
                    // limit, e.g. limit 3 with 3 spent shows mydq_icon and 2 spent shows hyp_an.
                    // The same choice is made after ad config, clicks and ad chances.
                    if(SharedPreferencesUtil.getInstance(mActivity).getSpendRefreshChanceCntByUser() >= mIntCanRefreshFreeCnt){
                        mImageHypIcon.setImageResource(R.mipmap.mydq_icon);
                    }else{
                        mImageHypIcon.setImageResource(R.mipmap.hyp_an);
                    }
                }
            }
        }
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_miyu;
    }

    @Override
    protected void initView(View view) {
        // Reset on each view creation so the next showing counts as first again.
        mBooleanIsFirstVisible = true;
        mIntScreenWidth = ScreenUtils.getScreenWidth(mActivity);
        ((LinearLayout) view.findViewById(R.id.ll_main_page)).setPadding(0, StatusBarUtils.getStatusBarHeight(mActivity), 0, 0);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Synchronized because the pool thread in onPageVisible copies it while the UI thread
        // may clear or fill it.
        mListData = Collections.synchronizedList(new ArrayList<>());
        mAdapter = new MiYuListAdapter(mActivity, R.layout.item_my_list, mListData);
        recyclerView.setAdapter(mAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        mImageHypIcon=(ImageView)view.findViewById(R.id.iv_hyp_icon);
        mLinearRefreshBtn=(LinearLayout) view.findViewById(R.id.ll_refresh_btn);
        mLinearRefreshBtn.setOnClickListener(mClickListener);
        ((LinearLayout) view.findViewById(R.id.ll_classes)).setOnClickListener(mClickListener);

        // Refresh clicks start out allowed for each new view.
        canClickRefresh=true;
    }

    /**
     * useToast is true for user-triggered swaps, which show a toast once new items are on screen,
     * and false for the first load.
     */
    private void loadCurrentMyList(boolean useToast) {
        if (mBooleanIsLoadMYList) {
            return;
        }
        mBooleanIsRefresh=true;
        mBooleanIsLoadMYList = true;
        // Refresh paths increment this stored page number before calling, so each swap asks for
        // the next page.
        int mypageno = SharedPreferencesUtil.getInstance(mActivity).getMYPageNumByUser();
        HashMap<String, String> requestBodyMap = new HashMap<>();
        requestBodyMap.put("action", "queryMiyuList");
        requestBodyMap.put("pageno", mypageno + "");
        String url = "https://app.puzzle.example//miniapp/miyu/miyu.ashx";
        HttpUtil.getInstance().postFormRequest(mActivity, url, requestBodyMap, "",new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Cleared before any check, so every reply allows another load, while
                // mBooleanIsRefresh stays set until the new items are added.
                mBooleanIsLoadMYList = false;
                if (TextUtils.isEmpty(result)) {
                    mBooleanIsRefresh=false;
                    return;
                }
                MiYuListBean bean;
                try {
                    bean = mGson.fromJson(result, MiYuListBean.class);
                } catch (Exception e) {
                    bean = null;
                }
                // Empty or unparsable replies end the refresh, so later showings refresh the
                // collection flags again.
                if (bean == null) {
                    mBooleanIsRefresh=false;
                    return;
                }
                // Status 0 means success; any other status clears the refresh flag and hands the
                // raw reply to RequestFailStausUtil.
                if (bean.getStatus() == 0) {
                    List<MiYuBean> items = bean.getItems();
                    if (items != null) {
                        // The old list is cleared and the adapter told at once; it is refilled
                        // only after the database pass, so the list is briefly empty.
                        mListData.clear();
                        mAdapter.notifyDataSetChanged();
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Flags are set on the items before they join mListData, so the
                                // adapter never shows them without their collection state.
                                for (MiYuBean bean : items) {
                                    bean.setHasCollection(DbService.getInstance().hasCollectMy(mActivity, bean.getMyid()));
                                }
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListData.addAll(items);
                                        mAdapter.notifyDataSetChanged();
                                        if(useToast){
                                            ToastUtils.showShortToast("更换成功！");
                                        }
                                        // Cleared only after the add, which lets onPageVisible
                                        // recheck flags again.
                                        mBooleanIsRefresh=false;
                                    }
                                });
                            }
                        });
                    }else{
                        mBooleanIsRefresh=false;
                    }
                } else {
                    mBooleanIsRefresh=false;
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed request clears both flags; the page number a click already advanced
                // stays advanced.
                mBooleanIsLoadMYList = false;
                mBooleanIsRefresh=false;
            }
        });
    }

    /**
     * Runs on first showing only; on status 0 it sets the free-refresh limit, updates the icon and
     * shows the refresh button, and any other reply or a failure leaves the button's visibility
     * unchanged.
     */
    private void getAdConfig(){
        HashMap<String, String> requestBodyMap = new HashMap<>();
        requestBodyMap.put("action", "getAdConfig");
        requestBodyMap.put("scene", "my_list_page");
        String url = "https://app.puzzle.example//webservice/config/adConfig.ashx";
        HttpUtil.getInstance().postFormRequest(mActivity, url, requestBodyMap, "",new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                // Malformed JSON throws JSONException out of requestSuccess, so nothing below
                // runs.
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                if (status == 0) {
                    // A missing tl_num yields "3"; a value such as "5" raises the daily free limit
                    // to 5, while a non-numeric value makes parseInt throw and skips the rest.
                    String tl_num = JsonUtil.getStringInJson(jsonObject, "tl_num", "3");
                    if(!TextUtils.isEmpty(tl_num)){
                        mIntCanRefreshFreeCnt=Integer.parseInt(tl_num);
                    }
                    if(!CalendarUtil.isSameData(System.currentTimeMillis(),
                            SharedPreferencesUtil.getInstance(mActivity).getSpentRefreshChanceTimeByUser())){
                        SharedPreferencesUtil.getInstance(mActivity).setSpendRefreshChanceCntByUser(0);
                    }
                    if(UserAccountUtil.canUseVip(mActivity)){
                        mImageHypIcon.setImageResource(R.mipmap.hyp_an);
                    }else{
                        if(SharedPreferencesUtil.getInstance(mActivity).getSpendRefreshChanceCntByUser() >= mIntCanRefreshFreeCnt){
                            mImageHypIcon.setImageResource(R.mipmap.mydq_icon);
                        }else{
                            mImageHypIcon.setImageResource(R.mipmap.hyp_an);
                        }
                    }
                    // Showing the button here is what enables the icon block in onPageVisible.
                    mLinearRefreshBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    private void onPageViewClick(View view) {
        // Clicks that mAntiShake.check reports true for are ignored before anything else.
        if (mAntiShake.check(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ll_refresh_btn) {
            // A refresh click during a list request does nothing, not even take the 1500 ms lock.
            if (mBooleanIsLoadMYList) {
                return;
            }
            if (!canClickRefresh) {
                return;
            }
            canClickRefresh = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClickRefresh = true;
                }
            }, 1500);
            // VIP users advance the page without spending a free refresh.
            if(UserAccountUtil.canUseVip(mActivity)){
                SharedPreferencesUtil.getInstance(mActivity).setMYPageNumByUser(SharedPreferencesUtil.getInstance(mActivity).getMYPageNumByUser() + 1);
            }else{
                long currentTime =System.currentTimeMillis();
                if(!CalendarUtil.isSameData(currentTime, SharedPreferencesUtil.getInstance(mActivity).getSpentRefreshChanceTimeByUser())){
                    //不是同一天了，重置用户免费刷新次数
                    SharedPreferencesUtil.getInstance(mActivity).setSpendRefreshChanceCntByUser(0);
                }
                int spendCnt=SharedPreferencesUtil.getInstance(mActivity).getSpendRefreshChanceCntByUser();
                // With limit 3, spent counts 0, 1 and 2 become 1, 2 and 3 and a load follows; at 3
                // the activity's showNoRefreshChanceFC is called and the method returns with the
                // page unchanged.
                if(spendCnt>=mIntCanRefreshFreeCnt) {//本日免费次数用完，尝试用广告机会
                    mActivity.showNoRefreshChanceFC();
                    return;
                }else{
                    SharedPreferencesUtil.getInstance(mActivity).setSpendRefreshChanceCntByUser(spendCnt+1);
                    // Storing the spend time lets the next day's check zero the count.
                    SharedPreferencesUtil.getInstance(mActivity).setSpentRefreshChanceTimeByUser(currentTime);
                    SharedPreferencesUtil.getInstance(mActivity).setMYPageNumByUser(SharedPreferencesUtil.getInstance(mActivity).getMYPageNumByUser() + 1);
                }
            }
            // The icon is updated before the load, so the last free refresh switches it to
            // mydq_icon at once.
            if(UserAccountUtil.canUseVip(mActivity)){
                mImageHypIcon.setImageResource(R.mipmap.hyp_an);
            }else{
                if(SharedPreferencesUtil.getInstance(mActivity).getSpendRefreshChanceCntByUser() >= mIntCanRefreshFreeCnt){
                    mImageHypIcon.setImageResource(R.mipmap.mydq_icon);
                }else{
                    mImageHypIcon.setImageResource(R.mipmap.hyp_an);
                }
            }
            loadCurrentMyList(true);
        }else if(id==R.id.ll_classes){
            // The other clickable view opens ClassListActivity.
            Intent intent = new Intent(mActivity, ClassListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Public entry after an ad chance: the spent count is set to 1, not incremented, so with limit
     * 3 two free refreshes remain for the day, then the page advances and the list reloads with a
     * toast.
     */
    public void handlerAdChanceSuccess(){
        SharedPreferencesUtil.getInstance(mActivity).setSpendRefreshChanceCntByUser(1);
        SharedPreferencesUtil.getInstance(mActivity).setSpentRefreshChanceTimeByUser(System.currentTimeMillis());
        SharedPreferencesUtil.getInstance(mActivity).setMYPageNumByUser(SharedPreferencesUtil.getInstance(mActivity).getMYPageNumByUser() + 1);
        if(UserAccountUtil.canUseVip(mActivity)){
            mImageHypIcon.setImageResource(R.mipmap.hyp_an);
        }else{
            if(SharedPreferencesUtil.getInstance(mActivity).getSpendRefreshChanceCntByUser() >= mIntCanRefreshFreeCnt){
                mImageHypIcon.setImageResource(R.mipmap.mydq_icon);
            }else{
                mImageHypIcon.setImageResource(R.mipmap.hyp_an);
            }
        }
        loadCurrentMyList(true);
    }

    /**
     * Advances the page, sets hyp_an and reloads without reading or changing the spent count.
     */
    public void handlerCzVipChanceSuccess(){
        SharedPreferencesUtil.getInstance(mActivity).setMYPageNumByUser( SharedPreferencesUtil.getInstance(mActivity).getMYPageNumByUser() + 1);
        mImageHypIcon.setImageResource(R.mipmap.hyp_an);
        loadCurrentMyList(true);
    }
}
