/*
 * Loads the list of riddle categories from the server and opens a category's detail page once its
 * scene is unlocked. A row click passes a name and an id, builds a runnable that opens
 * ClassDetailActivity and reloads this list, and stores that runnable in mRunnableAfterBuyVip. It
 * then asks LockUtil to unlock the scene "fl_<id>". The runnable runs either from the unlock
 * callback or from onActivityResult after a successful purchase.
 */
package com.lz.localgamecmydr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.adapter.ClassListAdapter;
import com.lz.localgamecmydr.bean.ClassListBean;
import com.lz.localgamecmydr.bean.LockPointBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.interfac.IUnlockSuccess;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.LockUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

public class ClassListActivity extends BaseActivity {


    /**
     * Shared with ClassListAdapter; it is replaced in place so the adapter keeps the same list.
     */
    private List<ClassListBean.ItemsBean> mListData;
    private ClassListAdapter mAdapter;
    /**
     * Set before every unlock attempt, so it always holds the most recently clicked category.
     */
    private Runnable mRunnableAfterBuyVip;

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        initView();
    }

    private void initView() {
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_f7f3e8));
        StatusBarUtils.setStatusBarFontColor(this, true);

        ImageView iv_close_page = findViewById(R.id.iv_close_page);
        iv_close_page.setOnClickListener(mClickListener);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        mListData = new ArrayList<>();
        mAdapter = new ClassListAdapter(this, R.layout.item_class_list, mListData, new IOnBtnClick() {
            @Override
            public void onClick(Object... data) {
                // The adapter must pass the name first and the id second, both as Strings; a click
                // with fewer values is ignored.
                if (data == null || data.length < 2) {
                    return;
                }
                final String className = (String) data[0];
                final String classId = (String) data[1];
                final Runnable intoPageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ClassListActivity.this, ClassDetailActivity.class);
                        intent.putExtra("className", className);
                        intent.putExtra("classId", classId);
                        startActivity(intent);

                        // The list is fetched again after the detail page opens, so it reflects
                        // any newly recorded unlock.
                        getListData();
                    }
                };

                // The scene key is the category id with an "fl_" prefix; for example, id "12"
                // gives "fl_12".
                final String scene = String.format("fl_%s", classId);
                LockPointBean lockPointBean = LockUtil.checkUnLockStatus(scene);

                // Kept so the page can still be opened after a purchase result arrives
                setmRunnableAfterBuyVip(intoPageRunnable);

                LockUtil.unLockScene(ClassListActivity.this, lockPointBean, new IUnlockSuccess() {
                    @Override
                    public void onSuccess(int unlockStatus) {
                        // The unlock is recorded per scene in preferences before the page opens.
                        SharedPreferencesUtil.getInstance(ClassListActivity.this).setUnlockStatusByUser(scene, true);
                        intoPageRunnable.run();
                    }
                });
            }
        });
        recyclerView.setAdapter(mAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        getListData();
    }

    /**
     * Posts action "queryMiyuClass". It replaces the list only when status is 0 and items is
     * non-null, so a null items array leaves the old rows in place. A network failure changes
     * nothing and shows no message.
     */
    private void getListData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "queryMiyuClass");

        HttpUtil.getInstance().postFormRequest(ClassListActivity.this, "https://app.riddles.example//miniapp/miyu/miyu.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                ClassListBean classListBean = mGson.fromJson(result, ClassListBean.class);
                int status = classListBean.getStatus();
                if (status == 0) {
                    List<ClassListBean.ItemsBean> items = classListBean.getItems();
                    if (items != null) {
                        mListData.clear();
                        mListData.addAll(items);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ClassListActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
            }
        });
    }

    private void onPageViewClick(View v) {
        // A click that the anti-shake check rejects is dropped.
        if (mAntiShake.check(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_close_page) {
            finish();
        }
    }

    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    /**
     * After a successful purchase, a non-empty list is redrawn and then the held runnable opens
     * the clicked category once. The runnable is then cleared, so a repeated result does nothing.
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
                    if (mListData != null && mListData.size() > 0 && mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mRunnableAfterBuyVip != null) {
                        mRunnableAfterBuyVip.run();
                        mRunnableAfterBuyVip = null;
                    }
                }
            }
        }
    }
}
