/*
 * Routes to IndexActivity with an intent whose "type" extra is LOGIN or MENU, letting that one
 * activity show the login screen or a selected tab. Both methods accept any Context because the
 * intents carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lz.localgamecmydr.activity.IndexActivity;

public class PageUtils {
    public static final String LOGIN = "login";
    public static final String MENU = "menu";
    public static void turnLogin(Context context)
    {
        if (context == null)
        {
            return;
        }
        // If IndexActivity is alive and already showing login, nothing is started, so repeated
        // calls (such as from several failed requests) don't launch it again.
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
        if (activity != null)
        {
            IndexActivity indexActivity = (IndexActivity) activity;
            if(indexActivity.isShowLogin())
            {
                return;
            }
        }
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra("type",LOGIN);
        // CLEAR_TOP brings an existing IndexActivity to the top by finishing activities above it,
        // and NEW_TASK lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * tabid must be non-empty or nothing happens; tagid is passed as given and may be null.
     */
    public static void selectPage(Context context,String tabid,String tagid)
    {
        if (context == null || TextUtils.isEmpty(tabid))
        {
            return;
        }
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra("type",MENU);
        intent.putExtra("tabid",tabid);
        intent.putExtra("tagid",tagid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
