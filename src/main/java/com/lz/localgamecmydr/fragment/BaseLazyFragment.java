/*
 * Base for pages that run their showing work only once the fragment is visible and its activity
 * has been created. A true visibility hint calls lazyLoad, which forwards to the subclass's
 * onPageVisible only while isPrepared holds; onActivityCreated sets it and onDestroyView clears
 * it. onStart replays a visible hint, so a page that is already visible when it starts also gets
 * onPageVisible. Subclasses give the layout through onLayoutRes and bind views in initView, which
 * runs after mGson and mAntiShake exist.
 */
package com.lz.localgamecmydr.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.utils.ShakeUtils.AntiShake;

/**
 * Fragment 懒加载-终极版
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * Set in onAttach by casting the host, so the fragment must sit in an IndexActivity or the
     * cast throws ClassCastException.
     */
    public IndexActivity mActivity;
    public Gson mGson;
    public AntiShake mAntiShake;

    private boolean isPrepared;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      //不保存重新叫起参数
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(onLayoutRes(), container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (IndexActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGson = new Gson();
        mAntiShake=new AntiShake();
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }

    /**
     * Drops hints that arrive before onActivityCreated; such a page gets onPageVisible later
     * through the replay in onStart.
     */
    private void lazyLoad() {
        if (!isPrepared) {
            return;
        }
        onPageVisible();
    }

    private void resetState() {
        isPrepared = false;
    }

    protected abstract int onLayoutRes();

    protected abstract void initView(View view);

    protected abstract void onPageVisible();

}
