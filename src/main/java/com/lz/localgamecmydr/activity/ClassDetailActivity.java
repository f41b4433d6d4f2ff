/*
 * Shows one riddle category as a paged list and remembers the last page viewed for each category.
 * The category id comes from the launching intent. getClassConfig asks the server for the page and
 * item counts and restores the saved page. getListData then loads that page, marks each item's
 * collection state from the local database on a pool thread, and shows it on the UI thread. The
 * page buttons change mIntCurrentPage and call getListData again. A shared busy flag keeps page
 * requests from overlapping.
 */
package com.lz.localgamecmydr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.adapter.MiYuListAdapter;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.bean.MiYuListBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.JsonUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ScreenUtils;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ThreadPoolUtils;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.lz.localgamecmydr.utils.db.DbService;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONObject;

public class ClassDetailActivity extends BaseActivity {


    /**
     * Action held until a purchase result comes back; onActivityResult runs it at most once and
     * then clears it.
     */
    private Runnable mRunnableAfterBuyVip;

    private RecyclerView mRecyclerView;
    private List<MiYuBean> mListData;
    private MiYuListAdapter mAdapter;
    private String mStringClassId;

    private TextView mTextTotalCnt;
    private TextView mTextTotalPage;
    private TextView mTextCurrentPage;
    private ImageView mImageFrontBtn;
    private ImageView mImageBehindBtn;

    private FrameLayout mFrameSelectPageArea;

    /**
     * 1-based page number sent as "pageno"; it is restored from preferences and then moved by the
     * page buttons.
     */
    private int mIntCurrentPage;
    /**
     * Stays 0 until the server reports a page count, and getListData sends nothing while it is 0.
     */
    private int mIntTotalPage = 0;
    /**
     * Busy flag: set when a page request starts and cleared on every way that request can end.
     */
    private boolean mBooleanIsGetListData;

    /**
     * Every clickable view on this page goes through onPageViewClick, so the anti-shake check
     * applies to all of them.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        LinearLayout ll_root = findViewById(R.id.ll_root);
        // The status bar is made translucent above, so the root is padded by its height to keep
        // content out from under it.
        ll_root.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        mStringClassId = getIntent().getStringExtra("classId");
        // finish() does not stop the rest of initView; getClassConfig and getListData each return
        // early on an empty id, so no request is sent.
        if (TextUtils.isEmpty(mStringClassId)) {
            finish();
        }

        String className = getIntent().getStringExtra("className");
        TextView tv_title = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(className)) {
            // The title arrives URL-encoded and is decoded before it is shown.
            tv_title.setText(URLDecoder.decode(className));
        }
        mTextTotalCnt = findViewById(R.id.tv_cnt);

        ImageView iv_close_page = findViewById(R.id.iv_close_page);
        iv_close_page.setOnClickListener(mClickListener);
        mFrameSelectPageArea = findViewById(R.id.fl_botton_select_page_area);
        // Hidden until getClassConfig learns that at least one page exists.
        mFrameSelectPageArea.setVisibility(View.GONE);
        mImageFrontBtn = findViewById(R.id.iv_bottom_front_btn);
        mImageFrontBtn.setOnClickListener(mClickListener);
        mImageBehindBtn = findViewById(R.id.iv_bottom_behind_btn);
        mImageBehindBtn.setOnClickListener(mClickListener);
        mTextCurrentPage = findViewById(R.id.tv_cuttent_page);
        mTextTotalPage = findViewById(R.id.tv_total_page);

        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter keeps this same list, so clearing or adding to it and then calling
        // notifyDataSetChanged redraws the rows.
        mListData = Collections.synchronizedList(new ArrayList<MiYuBean>());
        mAdapter = new MiYuListAdapter(this, R.layout.item_my_list, mListData);
        mRecyclerView.setAdapter(mAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        // Only the config request starts here; its success callback is what loads the first page.
        getClassConfig();
    }

    /**
     * Posts action "queryMiyuTotal" for the category. On status 0 it sets the page count, the item
     * count and the restored current page, then loads that page. Any other status is passed to
     * RequestFailStausUtil.
     */
    private void getClassConfig() {
        if (TextUtils.isEmpty(mStringClassId)) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("action", "queryMiyuTotal");
        map.put("classid", mStringClassId);
        HttpUtil.getInstance().postFormRequest(ClassDetailActivity.this, "https://app.riddles.example//miniapp/miyu/miyu.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                if (status == 0) {
                    String totalPage = JsonUtil.getStringInJson(jsonObject, "total_page", "");
                    if (!TextUtils.isEmpty(totalPage)) {
                        // A non-numeric "total_page" makes parseInt throw out of requestSuccess,
                        // and the steps below it do not run.
                        mIntTotalPage = Integer.parseInt(totalPage);
                        if (mIntTotalPage > 0) {
                            mFrameSelectPageArea.setVisibility(View.VISIBLE);
                            mTextTotalPage.setText(mIntTotalPage + "页");
                        } else {
                            mFrameSelectPageArea.setVisibility(View.GONE);
                        }
                    }
                    String totalNum = JsonUtil.getStringInJson(jsonObject, "total_num", "");
                    if (!TextUtils.isEmpty(totalNum)) {
                        mTextTotalCnt.setText(totalNum + "题");
                    }
                    mIntCurrentPage = SharedPreferencesUtil.getInstance(ClassDetailActivity.this).getClassDetailPageNum(mStringClassId);
                    // A saved page beyond the current total falls back to page 1. For example,
                    // saved page 7 with 5 pages gives 1, while saved page 3 is kept.
                    if (mIntCurrentPage > mIntTotalPage) {
                        mIntCurrentPage = 1;
                    }
                    mTextCurrentPage.setText("" + mIntCurrentPage);

                    checkFrontAndBehindBtnStatus();
                    getListData();
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ClassDetailActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    /**
     * Posts action "queryMiyuList" for mIntCurrentPage. It needs a category id, a page count above
     * zero and no request already running.
     */
    private void getListData() {
        if (TextUtils.isEmpty(mStringClassId) || mIntTotalPage <= 0) {
            return;
        }

        // The busy flag drops calls while a page is still loading or being marked, so two
        // responses cannot fill the list together.
        if (mBooleanIsGetListData) {
            return;
        }
        mBooleanIsGetListData = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "queryMiyuList");
        map.put("classid", mStringClassId);
        map.put("pageno", "" + mIntCurrentPage);

        HttpUtil.getInstance().postFormRequest(ClassDetailActivity.this, "https://app.riddles.example//miniapp/miyu/miyu.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    mBooleanIsGetListData = false;
                    return;
                }
                // If Gson returns null or cannot parse the reply, the flag is cleared and nothing
                // else changes.
                MiYuListBean miYuListBean;
                try {
                    miYuListBean = mGson.fromJson(result, MiYuListBean.class);
                } catch (Exception e) {
                    miYuListBean = null;
                }

                if (miYuListBean == null) {
                    mBooleanIsGetListData = false;
                    return;
                }
                int status = miYuListBean.getStatus();
                if (status == 0) {
                    List<MiYuBean> items = miYuListBean.getItems();

                    // The old page is cleared at once and the adapter told, so the list is empty
                    // until the new items are marked.
                    mListData.clear();
                    mAdapter.notifyDataSetChanged();
                    if (items != null) {
                        // Look up collection state off the UI thread, then show the page
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (MiYuBean miYuBean : items) {
                                    // There is one database lookup per item, keyed by its myid,
                                    // which is why this loop runs on the thread pool and not the
                                    // UI thread.
                                    miYuBean.setHasCollection(DbService.getInstance().hasCollectMy(ClassDetailActivity.this, miYuBean.getMyid()));
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListData.addAll(items);
                                        mAdapter.notifyDataSetChanged();
                                        mRecyclerView.smoothScrollToPosition(0);
                                        // The busy flag is cleared only after the rows are shown,
                                        // so the page buttons stay blocked during the database
                                        // pass.
                                        mBooleanIsGetListData = false;
                                    }
                                });
                            }
                        });
                    } else {
                        mAdapter.notifyDataSetChanged();
                        mBooleanIsGetListData = false;
                    }
                    // The page number is saved and its label updated as soon as status 0 arrives,
                    // before the marked items appear.
                    SharedPreferencesUtil.getInstance(ClassDetailActivity.this).setClassDetailPageNum(mStringClassId, mIntCurrentPage);
                    mTextCurrentPage.setText("" + mIntCurrentPage);
                    checkFrontAndBehindBtnStatus();
                } else {
                    mBooleanIsGetListData = false;
                    RequestFailStausUtil.handlerRequestErrorStatus(ClassDetailActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mBooleanIsGetListData = false;
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    /**
     * Each page button changes mIntCurrentPage before it requests, and only when nothing is
     * loading. The label and the saved page change only once the server reports status 0.
     */
    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_close_page) {
            finish();
        } else if (id == R.id.iv_bottom_front_btn) { //上一页
            // For example, with 5 pages, "front" on page 3 requests page 2, and on page 1 it does
            // nothing. The clamp keeps the value at 1 or above.
            if (!mBooleanIsGetListData && mIntCurrentPage > 1) {
                mIntCurrentPage -= 1;
                if (mIntCurrentPage <= 1) {
                    mIntCurrentPage = 1;
                }
                getListData();
            }
        } else if (id == R.id.iv_bottom_behind_btn) { //下一页
            // "Behind" on page 4 of 5 requests page 5, and on page 5 it does nothing. The clamp
            // keeps the value at most mIntTotalPage.
            if (!mBooleanIsGetListData && mIntCurrentPage < mIntTotalPage) {
                mIntCurrentPage += 1;
                if (mIntCurrentPage >= mIntTotalPage) {
                    mIntCurrentPage = mIntTotalPage;
                }
                getListData();
            }
        }
    }

    /**
     * The "_2" icon marks a direction with no page to move to. For example, 3 pages on page 1
     * gives front_2 and behind_1, and 1 page gives both "_2" icons.
     */
    private void checkFrontAndBehindBtnStatus() {
        if (mIntTotalPage <= 1) {
            mImageFrontBtn.setImageResource(R.mipmap.front_2);
            mImageBehindBtn.setImageResource(R.mipmap.behind_2);
        } else {
            if (mIntCurrentPage <= 1) {
                mImageFrontBtn.setImageResource(R.mipmap.front_2);
            } else {
                mImageFrontBtn.setImageResource(R.mipmap.front_1);
            }

            if (mIntCurrentPage >= mIntTotalPage) {
                mImageBehindBtn.setImageResource(R.mipmap.behind_2);
            } else {
                mImageBehindBtn.setImageResource(R.mipmap.behind_1);
            }
        }
    }

    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    /**
     * Only request code 10001 with result -1 (RESULT_OK) and a true "paysuccess" extra runs the
     * held action. A null intent ends here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (10001 == requestCode) {
            if (-1 == resultCode) {
                boolean paysuccess = data.getBooleanExtra("paysuccess", false);
                if (paysuccess) {
                    if (mRunnableAfterBuyVip != null) {
                        mRunnableAfterBuyVip.run();
                        mRunnableAfterBuyVip = null;
                    }
                }
            }
        }
    }
}
