/*
 * Collects feedback text and posts it as a form with action "addFeedback". A status of 0 in the
 * JSON reply thanks the user and closes the screen, any other status goes to RequestFailStausUtil,
 * and a network failure shows a toast. The screen's two buttons share one listener that drops a
 * click when mAntiShake's check returns true.
 */
package com.lz.localgamecmydr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.JsonUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamecmydr.utils.ToastUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * Sends the user's feedback text to the server.
 */
public class FanKuiActivity extends BaseActivity {

    private EditText mEditContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_f7f3e8));
        StatusBarUtils.setStatusBarFontColor(this, true);
        mEditContent = findViewById(R.id.et_content);
        findViewById(R.id.tv_back).setOnClickListener(mClickListener);
        findViewById(R.id.tv_send).setOnClickListener(mClickListener);
    }

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            if (mAntiShake.check(v)) {
                return;
            }
            if (v.getId() == R.id.tv_back) {
                finish();
            } else if (v.getId() == R.id.tv_send) {
                sendFeedback();
            }
        }
    };

    private void sendFeedback() {
        // Trimming means input made only of spaces or newlines counts as empty: it shows the
        // enter-content prompt and sends nothing.
        String content = mEditContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(this, "请输入反馈内容");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addFeedback");
        params.put("content", content);
        HttpUtil.getInstance().postFormRequest(this, "https://app.sample-api.example//webservice/base/feedback.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // An empty reply is ignored: no toast is shown and the screen stays open.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // A reply with no status field gets the default -1, so it is handled as a failure,
                // not a success.
                if (JsonUtil.getIntInJson(new JSONObject(result), "status", -1) == 0) {
                    ToastUtils.showShortToast(FanKuiActivity.this, "提交成功，感谢您的反馈");
                    finish();
                } else {
                    // The raw reply text goes to the error handler unparsed, together with the
                    // true flag.
                    RequestFailStausUtil.handlerRequestErrorStatus(FanKuiActivity.this, result, true);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast(FanKuiActivity.this, "网络异常，请检查当前网络");
            }
        });
    }
}
