/*
 * Receives WeChat's payment replies in an activity that closes itself on every path. The SDK
 * handle passes the intent to onReq or onResp. A PayResp with ERR_OK fires IndexActivity's
 * pay-success callback, while a cancel or any other error code shows a short toast.
 */
package com.lz.localgamecmydr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's payment answer; a paid order reaches the callback set on IndexActivity.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof PayResp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // A success with no tracked IndexActivity, or no callback set on it, passes
                // silently.
                IndexActivity indexActivity = (IndexActivity) AppManager.getInstance().getActivity(IndexActivity.class);
                if (indexActivity != null && indexActivity.getiOnPaySuccess() != null) {
                    indexActivity.getiOnPaySuccess().onSuccess();
                }
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showShortToast(this, "支付取消");
            } else {
                ToastUtils.showShortToast(this, "支付失败");
            }
        }
        // finish() sits outside the type check, so any response, payment or not, closes the
        // activity.
        finish();
    }
}
