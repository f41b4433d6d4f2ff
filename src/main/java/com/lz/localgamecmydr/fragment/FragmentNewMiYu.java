/*
 * Shows a vertical list of categories fetched from the server, and opens a category's detail
 * screen once its lock scene is unlocked. The list is requested whenever onPageVisible fires and
 * again after a detail screen is started. Each successful response refills mListData in place, so
 * the adapter, which holds that same list, only needs notifyDataSetChanged. A row tap passes the
 * name and id through IOnBtnClick. The id gives the scene key, and LockUtil receives a callback
 * that stores the unlock and runs the runnable that opens the detail screen.
 */
package com.lz.localgamecmydr.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.activity.ClassDetailActivity;
import com.lz.localgamecmydr.adapter.ClassListAdapter;
import com.lz.localgamecmydr.bean.ClassListBean;
import com.lz.localgamecmydr.bean.LockPointBean;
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

public class FragmentNewMiYu extends BaseLazyFragment {
    /**
     * Created once in initView and shared with the adapter; it is cleared and refilled rather than
     * replaced, so the adapter keeps reading the same list object.
     */
    private List<ClassListBean.ItemsBean> mListData;
    private ClassListAdapter mAdapter;

    @Override
    protected void onPageVisible() {
        // Refreshes the list each time this hook runs, not only when the view is first built.
        getListData();
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_new_miyu;
    }

    @Override
    protected void initView(View inflaterView) {
        LinearLayout ll_main_page = inflaterView.findViewById(R.id.ll_main_page);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(mActivity);
        // Top padding equal to the status bar height keeps the page content from drawing
        // underneath it.
        ll_main_page.setPadding(0, statusBarHeight, 0, 0);
        final RecyclerView recyclerview = inflaterView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        mListData = new ArrayList<>();
        mAdapter = new ClassListAdapter(mActivity, R.layout.item_class_list, mListData, new IOnBtnClick() {
            @Override
            public void onClick(Object... args) {
                // Expects args[0] as the category name and args[1] as its id, both Strings; a call
                // with fewer than two arguments is ignored.
                if (args == null || args.length < 2) {
                    return;
                }
                final String className = (String) args[0];
                final String classId = (String) args[1];
                final Runnable intoPageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, ClassDetailActivity.class);
                        intent.putExtra("className", className);
                        intent.putExtra("classId", classId);
                        startActivity(intent);
                        // Refetches the list right after launching the detail screen.
                        getListData();
                    }
                };
                // The scene key is "fl_" plus the id, so id 12 gives "fl_12"; the same key is used
                // for the lock lookup and for the stored unlock flag.
                final String scene = "fl_" + classId;
                LockPointBean lockPointBean = LockUtil.checkUnLockStatus(scene);
                // The same runnable is registered on the activity as well as run from the unlock
                // callback below.
                mActivity.setmRunnableAfterBuyVip(intoPageRunnable);
                LockUtil.unLockScene(mActivity, lockPointBean, new IUnlockSuccess() {
                    @Override
                    public void onSuccess(int viewId) {
                        // The unlock flag is persisted under the scene key before the detail
                        // screen opens.
                        SharedPreferencesUtil.getInstance(mActivity).setUnlockStatusByUser(scene, true);
                        intoPageRunnable.run();
                    }
                });
            }
        });
        recyclerview.setAdapter(mAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerview, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void getListData() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryMiyuClass");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.sample-api.example//miniapp/miyu/miyu.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {

            }

            @Override
            public void requestSuccess(String result) throws Exception {
                // An empty response leaves the current rows untouched.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                ClassListBean classListBean = mGson.fromJson(result, ClassListBean.class);
                // Status 0 is treated as success; any other status passes the raw response to the
                // shared error handler, and a null items list also keeps the old rows.
                if (classListBean.getStatus() == 0) {
                    List<ClassListBean.ItemsBean> items = classListBean.getItems();
                    if (items != null) {
                        mListData.clear();
                        mListData.addAll(items);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }
        });
    }
}
