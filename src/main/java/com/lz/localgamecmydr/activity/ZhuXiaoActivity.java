/*
 * Runs account deletion from a settings page: one dialog asks for confirmation, then a form POST
 * with action "WriteOff" is sent. When the reply has status 0, a second dialog confirms the
 * deletion. Its button clears local preferences and returns RESULT_OK with "zhuxiao_status" set to
 * true to the caller. Failed requests, empty replies and non-zero statuses leave the page
 * unchanged and show no message.
 */
package com.lz.localgamecmydr.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.DialogUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONObject;

public class ZhuXiaoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuxiao);
        initView();
    }

    private void initView() {
        Drawable bg = getResources().getDrawable(R.color.color_f7f3e8);
        StatusBarUtils.setStatusBarBg(this, bg);
        StatusBarUtils.setStatusBarFontColor(this,true);
        RelativeLayout relReturn = this.findViewById(R.id.rl_back);
        relReturn.setOnClickListener(mClickListener);
        ScrollView scrollView = this.findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        TextView tvStart = this.findViewById(R.id.tv_start_zhuxiao);
        tvStart.setOnClickListener(mClickListener);

    }

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private void onPageViewClick(View view) {
        // A true result from mAntiShake.check drops the click.
        if (mAntiShake.check(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.rl_back) {
            //返回，结束页面
            finish();
        } else if (id == R.id.tv_start_zhuxiao) {
            //开始注销账号
            DialogUtil.getInstance().showZhuxiaoDialog(this, "温馨提示", "请谨记：注销帐号，你将无法再使用本帐号或找回你添加或绑定的任何内容或信息!", "开始注销", "取消注销", true, new IOnBtnClick() {
                // The dialog reports the pressed button as an int in obj[0]; only 0 starts
                // deletion, while other values or an empty argument list do nothing.
                @Override
                public void onClick(Object... obj) {
                    if (obj != null && obj.length > 0) {
                        int type = (int) obj[0];
                        if (type == 0) {
                            startZhuxiao();
                        }
                    }
                }
            });

        }
    }

    private void startZhuxiao() {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "WriteOff");
        HttpUtil.getInstance().postFormRequest(this, "https://app.api-host.example//webservice/account/account.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                // An empty reply is ignored without feedback.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(data);
                // Status defaults to -1, so a reply without a "status" key is treated the same as
                // a failure.
                int status = -1;
                if (jsonObject.has("status")) {
                    status = jsonObject.getInt("status");
                }
                if (status == 0) {
                    // Only button 0 of this dialog takes effect, so local data is cleared only
                    // after the user acknowledges it.
                    DialogUtil.getInstance().showZhuxiaoDialog(ZhuXiaoActivity.this, "温馨提示", "感谢使用，您的账号已注销成功！", "知道了", "", false, new IOnBtnClick() {
                        @Override
                        public void onClick(Object... obj) {
                            if (obj != null && obj.length > 0) {
                                int type = (int) obj[0];
                                if (type == 0) {
                                    // Preferences are cleared before setResult and finish, so the
                                    // caller already sees the cleared state when it handles
                                    // RESULT_OK.
                                    SharedPreferencesUtil.getInstance(ZhuXiaoActivity.this).clearData();
                                    Intent intent = new Intent();
                                    intent.putExtra("zhuxiao_status",true);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            }
                        }
                    });
                }
            }

            // Network failures are ignored; the user gets no message and can tap the start button
            // again.
            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }
}
