/*
 * Carries out a ClickBean's action, chosen by its method string. The actions are the feedback
 * screen, a web view fed the URL-decoded config, the system browser, a chat link built from the
 * bean's qq value, a WeChat customer service chat, or the VIP purchase screen. Unknown methods and
 * the two share methods do nothing. Exceptions are caught and printed rather than thrown to the
 * caller.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lz.localgamecmydr.activity.CommonWebView;
import com.lz.localgamecmydr.activity.CommonWebViewWithoutParams;
import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.FanKuiActivity;
import com.lz.localgamecmydr.bean.ClickBean;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

public class ClickUtil {

    public static void click(final Context context, final ClickBean clickBean) {
        // A null context or bean, or an empty method, makes the call a no-op.
        if (context == null || clickBean == null) {
            return;
        }
        try {
            final String method = clickBean.getMethod();
            if (TextUtils.isEmpty(method)) {
                return;
            }
            if ("ShowSharePannel".equals(method)) {

            } else if ("Share".equals(method)) {

            } else if ("OpenFanKui".equals(method)) {
                context.startActivity(new Intent(context, FanKuiActivity.class));
            } else if ("WebView".equals(method)) {
                final Intent webIntent = new Intent(context, CommonWebView.class);
                // The single-argument URLDecoder.decode uses the platform default charset; a null
                // config throws and is caught by the outer handler.
                final String decodeStr = URLDecoder.decode(clickBean.getConfig());
                webIntent.putExtra("config", decodeStr);
                context.startActivity(webIntent);
            } else if ("WebViewWithoutParams".equals(method)) {
                final Intent webIntent = new Intent(context, CommonWebViewWithoutParams.class);
                String decodeStr = URLDecoder.decode(clickBean.getConfig());
                webIntent.putExtra("config", decodeStr);
                context.startActivity(webIntent);
            } else if ("Browser".equals(method)) {
                try {
                    final String url = clickBean.getUrl();
                    // Empty URLs are skipped; ACTION_VIEW lets the system choose an app, and a
                    // failure to find one is caught here.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        intent.setAction(Intent.ACTION_VIEW);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("OpenQQ".equals(method)) {
                try {
                    final String qq = clickBean.getQq();
                    // The qq value is placed as the uin query parameter of the chat URL.
                    String url = "mqqwpa://im/chat?chat_type=crm&uin=" + qq + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("OpenWxfk".equals(method)) {
                final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
                // The customer service chat request is sent only when the installed WeChat
                // supports it.
                if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                    // The request carries the corp id and the customer service URL; sendReq passes
                    // it to the WeChat app.
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "YOUR_CORP_ID";
                    req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                    api.sendReq(req);
                } else {
                    ToastUtils.showShortToast(context, "微信版本过低，请先升级微信");
                }
            } else if ("czVip".equals(method)) {
                // The VIP screen is started for result with request code 10001 so it returns to
                // this activity; non-Activity contexts do nothing.
                if (context instanceof Activity) {
                    final Activity activity = (Activity) context;
                    final Intent intent = new Intent(activity, CzVipActivity.class);
                    activity.startActivityForResult(intent, 10001);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
