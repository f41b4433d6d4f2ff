/*
 * Inspects a server response string for error status codes. Status -7 or -8 sends the user to
 * login through PageUtils.turnLogin; otherwise the optional toast shows the URL-decoded "msg"
 * field.
 */
package com.lz.localgamecmydr.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class RequestFailStausUtil {

    /**
     * Same as the three-argument form with toast off, so only the login redirect can happen.
     */
    public static void handlerRequestErrorStatus(Context context, String result)
    {
        handlerRequestErrorStatus(context,result,false);
    }
    public static void handlerRequestErrorStatus(Context context, String result, boolean toast) {
        try {
            if (TextUtils.isEmpty(result))
            {
                return;
            }
            JSONObject jsonObject = new JSONObject(result);
            // A missing status counts as 0, which passes the -7/-8 check. Non-JSON input throws,
            // and the catch ignores it.
            int status = 0;
            if (jsonObject.has("status")) {
                status = jsonObject.getInt("status");
            }
            if (status == -7 || status == -8) {
                PageUtils.turnLogin(context);
                return;
            }
            if (toast)
            {
                String msg = JsonUtil.getStringInJson(jsonObject, "msg", "");
                if (!TextUtils.isEmpty(msg))
                {
                    // URLDecoder.decode also turns '+' into a space, as in form encoding.
                    ToastUtils.showShortToast(context, URLDecoder.decode(msg));
                }
            }
        }
        catch (Exception e)
        {
            //解析失败时忽略
        }
    }
}
