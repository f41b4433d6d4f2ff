/*
 * Receives WeChat's replies for login. The SDK handle built in onCreate, and reused in
 * onNewIntent, passes each incoming intent to onReq or onResp. A successful SendAuth response
 * carries a one-time code, which wxLogin posts as a form to the login endpoint. The JSON answer is
 * parsed into UserAccountBean; on status 0 the user id, token and WeChat-login flag are written to
 * SharedPreferencesUtil before IndexActivity's callback is invoked. Each path ends in finish(),
 * and no content view is set.
 */
package com.lz.localgamecmydr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.bean.UserAccountBean;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * WeChat's login answer. The auth code is exchanged at the server for the user's session, which
 * is stored as a WeChat login; then the callback set on IndexActivity hears of it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which Android calls only on an existing
     * instance, so the field is set by then.
     */
    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent WeChat started this activity with and calls back onReq or
        // onResp on this object.
        mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest delivery rather than the one from
        // creation.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat get no handling here; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only an auth answer with ERR_OK goes on to the server. A cancel, a denial or any other
        // response type closes the activity without touching stored login state.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            wxLogin(((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }

    /**
     * Exchanges the auth code for an account. Both callbacks finish the activity, and only a
     * parsed answer with status 0 changes stored state.
     */
    private void wxLogin(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "wxLogin");
        params.put("code", code);
        HttpUtil.getInstance().postFormRequest(this, "https://app.sample-api.example//webservice/base/WxLogin.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                // finish() comes first, so the activity also closes on each early return below;
                // WXEntryActivity.this still serves as the context afterwards.
                finish();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // Gson yields null for a body that is the JSON literal null, hence the check that
                // follows.
                UserAccountBean userAccountBean = new Gson().fromJson(data, UserAccountBean.class);
                if (userAccountBean == null) {
                    return;
                }
                // Any non-zero status hands the raw body to RequestFailStausUtil, and the stored
                // login data stays as it was.
                if (userAccountBean.getStatus() != 0) {
                    RequestFailStausUtil.handlerRequestErrorStatus(WXEntryActivity.this, data, true);
                    return;
                }
                SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(WXEntryActivity.this);
                // An empty user id keeps the id already stored, whereas the token below is
                // overwritten unconditionally, even when the answer carries none.
                if (!TextUtils.isEmpty(userAccountBean.getUserid())) {
                    sp.setUserid(userAccountBean.getUserid());
                }
                sp.setToken(userAccountBean.getToken());
                sp.resetData();
                sp.setIsWxLogin(true);
                // If AppManager tracks no IndexActivity, or no callback was registered on it, the
                // session is still stored but nobody is notified.
                IndexActivity indexActivity = (IndexActivity) AppManager.getInstance().getActivity(IndexActivity.class);
                if (indexActivity != null && indexActivity.getiOnWxLoginOrBind() != null) {
                    indexActivity.getiOnWxLoginOrBind().onBindOrLoginResult(userAccountBean);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast(WXEntryActivity.this, "网络异常，请检查当前网络");
                finish();
            }
        });
    }
}
