/*
 * Shows the stored user id and opens the deletion screen for a result. When that screen reports a
 * finished deletion, the result is passed up to this screen's caller and this screen closes. Both
 * buttons share one listener, which first asks mAntiShake and ignores the click when its check
 * returns true.
 */
package com.lz.localgamecmydr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;

/**
 * The user's account page: the user id and the entry to account deletion. A finished deletion
 * is handed back to the caller as RESULT_OK with "zhuxiao_status" true.
 */
public class AccountActivity extends BaseActivity {

    /**
     * Request code for the deletion screen; onActivityResult reacts only to results that carry it.
     */
    private static final int REQUEST_ZHUXIAO = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_f7f3e8));
        StatusBarUtils.setStatusBarFontColor(this, true);
        TextView tvUserid = findViewById(R.id.tv_userid);
        // Read once at creation, so an empty string shows when no user id is stored.
        tvUserid.setText(SharedPreferencesUtil.getInstance(this).getUserid());
        findViewById(R.id.tv_back).setOnClickListener(mClickListener);
        findViewById(R.id.fl_zhuxiao).setOnClickListener(mClickListener);
    }

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            if (mAntiShake.check(v)) {
                return;
            }
            if (v.getId() == R.id.tv_back) {
                finish();
            } else if (v.getId() == R.id.fl_zhuxiao) {
                //注销账号
                startActivityForResult(new Intent(AccountActivity.this, ZhuXiaoActivity.class), REQUEST_ZHUXIAO);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold. A cancel, missing data or a false flag from the deletion
        // screen leaves this screen open with no result set.
        if (requestCode == REQUEST_ZHUXIAO && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("zhuxiao_status", false)) {
            // A fresh intent carries only the flag, so the caller gets the same contract this
            // screen received.
            Intent intent = new Intent();
            intent.putExtra("zhuxiao_status", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
