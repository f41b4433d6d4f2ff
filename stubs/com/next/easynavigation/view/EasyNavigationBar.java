/*
 * Stand-in for the EasyNavigationBar library (com.next.easynavigation), which no registry serves:
 * a content area over a row of tabs (icon and title). build() adds the fragments to the content
 * area; selectTab shows the chosen fragment, hides the others and gives the chosen one the
 * visible hint, as a FragmentPagerAdapter would.
 */
package com.next.easynavigation.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationBar extends LinearLayout {
    private FrameLayout mContent;
    private LinearLayout mTabBar;
    private String[] mTitles = {};
    private int[] mNormalIcons = {};
    private int[] mSelectIcons = {};
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private int mTabTextSize = 12;
    private int mIconSize = 22;
    private int mSelectIconSize = 22;
    private int mTabContentBottomMargin = 4;
    private int mNavigationHeight = 56;
    private int mNormalTextColor;
    private int mSelectTextColor;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private int mCurrentPosition;

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContent = new FrameLayout(context);
        mContent.setId(View.generateViewId());
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mTabBar = new LinearLayout(context);
        addView(mTabBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(mNavigationHeight)));
    }

    public EasyNavigationBar titleItems(String[] titles) {
        mTitles = titles;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] icons) {
        mNormalIcons = icons;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] icons) {
        mSelectIcons = icons;
        return this;
    }

    public EasyNavigationBar scaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    /** The tabs here always hold an icon over a title, so there is no other content rule to pick. */
    public EasyNavigationBar setTabContentRule(int rule) {
        return this;
    }

    public EasyNavigationBar tabTextSize(int sp) {
        mTabTextSize = sp;
        return this;
    }

    public EasyNavigationBar iconSize(int dp) {
        mIconSize = dp;
        return this;
    }

    public EasyNavigationBar setSelectIconSize(int dp) {
        mSelectIconSize = dp;
        return this;
    }

    public EasyNavigationBar setTabContentBottomMargin(int dp) {
        mTabContentBottomMargin = dp;
        return this;
    }

    public EasyNavigationBar navigationHeight(int dp) {
        mNavigationHeight = dp;
        return this;
    }

    public EasyNavigationBar normalTextColor(int color) {
        mNormalTextColor = color;
        return this;
    }

    public EasyNavigationBar selectTextColor(int color) {
        mSelectTextColor = color;
        return this;
    }

    /** Pages change only through the tabs here: there is no swiping pager to turn on or off. */
    public EasyNavigationBar canScroll(boolean canScroll) {
        return this;
    }

    /** Pages are shown at once here: there is no pager to scroll smoothly. */
    public EasyNavigationBar smoothScroll(boolean smoothScroll) {
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragments) {
        mFragments = fragments;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    /** May run again: fragments already added stay, and the current tab is shown again. */
    public EasyNavigationBar build() {
        mTabBar.removeAllViews();
        mTabBar.getLayoutParams().height = dp(mNavigationHeight);
        for (int i = 0; i < mTitles.length; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 0, 0, dp(mTabContentBottomMargin));
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(mScaleType);
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(mTitles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTabTextSize);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, false);
                }
            });
            mTabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            if (!fragment.isAdded()) {
                transaction.add(mContent.getId(), fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        selectTab(mCurrentPosition, false);
        return this;
    }

    /**
     * The smoothScroll argument is ignored here. The fragment changes at once through show and
     * hide, not through a pager that could scroll to it.
     */
    public void selectTab(int position, boolean smoothScroll) {
        mCurrentPosition = position;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (i == position) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
        }
        transaction.commitAllowingStateLoss();
        mFragments.get(position).setUserVisibleHint(true);
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) mTabBar.getChildAt(i);
            boolean selected = i == position;
            int size = dp(selected ? mSelectIconSize : mIconSize);
            ImageView icon = (ImageView) tab.getChildAt(0);
            icon.setImageResource(selected ? mSelectIcons[i] : mNormalIcons[i]);
            icon.setLayoutParams(new LayoutParams(size, size));
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? mSelectTextColor : mNormalTextColor);
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
