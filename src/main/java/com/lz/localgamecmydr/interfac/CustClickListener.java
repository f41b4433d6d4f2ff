/*
 * Base click listener that reports each tap for analytics before running the subclass handler. It
 * builds a path for the view from its activity's simple class name and the chain of view classes
 * and same-class sibling indices up to the content root. It then asks IndexActivity for a tracking
 * point under that path and, if one has a tjid, posts it to the server with no callback.
 * interceptViewClick can suppress both the report and onViewClick.
 */
package com.lz.localgamecmydr.interfac;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.bean.TjPointBean;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;

import java.util.HashMap;

public abstract class CustClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Returning here skips both the report and the subclass callback.
        if (interceptViewClick(v)) {
            return;
        }
        uploadTj(v);
        onViewClick(v);
    }

    private void uploadTj(final View v) {
        final Context context = v.getContext();
        if (context == null) {
            return;
        }
        // Tracking points are looked up through the IndexActivity instance held by AppManager; if
        // that activity is not found, nothing is reported.
        Activity mainActivity = AppManager.getInstance().getActivity(IndexActivity.class);
        if (mainActivity == null) {
            return;
        }
        IndexActivity indexActivity = (IndexActivity) mainActivity;
        TjPointBean tjPointBnea = indexActivity.getTjPointBnea(getViewPath(v));
        if (tjPointBnea == null) {
            return;
        }
        String tjid = tjPointBnea.getTjid();
        if (TextUtils.isEmpty(tjid)) {
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("action", "addTapTj");
        params.put("tapid", tjid);
        // With a null callback the response is never examined.
        HttpUtil.getInstance().postFormRequest(context, "https://app.sample-api.example//webservice/game/tongji.ashx", params, "", null);
    }

    private String getViewPath(View v) {
        Activity activity = getActivity(v);
        if (activity == null) {
            return "";
        }
        String viewId = getViewId(v);
        // For the second Button inside a LinearLayout that sits directly under the content root,
        // this yields "IndexActivity:LinearLayout/Button[1]".
        return activity.getClass().getSimpleName() + ":" + viewId;
    }

    private Activity getActivity(View cv) {
        Context context = cv.getContext();
        // Unwraps ContextWrapper layers until an Activity appears; returns null when the chain
        // ends in a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private String getViewId(View v) {
        final StringBuilder sb = new StringBuilder();
        ViewParent viewParent = v.getParent();
        View view = v;
        // Walks upward, prepending "/Class[index]" for each level, and stops at the view whose
        // parent has id android.R.id.content, which is prepended bare with no index or slash.
        while (viewParent != null && viewParent instanceof ViewGroup) {
            final ViewGroup parentGroup = (ViewGroup) viewParent;
            final View parent = (View) view.getParent();
            if (parent.getId() == android.R.id.content) {//顶端view
                sb.insert(0, view.getClass().getSimpleName());
                break;
            }
            int choilIndex = getChildIndex(parentGroup, view);
            // An index of -1 is written as "-".
            sb.insert(0, "/" + view.getClass().getSimpleName() + "[" + (choilIndex == -1 ? "-" : choilIndex) + "]");
            viewParent = parentGroup.getParent();
            view = parentGroup;
        }
        return sb.toString();
    }

    /**
     * Counts position only among siblings of exactly the same class, so the second TextView is
     * index 1 even if other view types come before it; returns -1 when the child is not found.
     */
    private int getChildIndex(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return -1;
        }
        final String childName = child.getClass().getName();
        int index = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View v = parent.getChildAt(i);
            if (v.getClass().getName().equals(childName)) {
                if (v == child) {
                    return index;
                } else {
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * 需要拦截点击（不上报、不回调）时重写此方法返回true
     *
     * @param v
     */
    protected boolean interceptViewClick(View v) {
        return false;
    }

    /**
     * Runs after uploadTj for every click that is not intercepted.
     */
    protected abstract void onViewClick(View v);

}
