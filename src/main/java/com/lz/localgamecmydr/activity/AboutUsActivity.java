/*
 * Builds the about screen at creation: a back button that closes it, then the app's label and its
 * installed version name, both read from the package manager.
 */
package com.lz.localgamecmydr.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The bar takes the page's background colour, and the true flag asks for a dark bar font
        // to match.
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_f7f3e8));
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.tv_back).setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View v) {
                finish();
            }
        });
        TextView tvAppName = findViewById(R.id.tv_app_name);
        tvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        TextView tvVersion = findViewById(R.id.tv_version);
        // Looking up the app's own package should succeed; if it throws, the version text keeps
        // whatever the layout gave it and only the stack trace is printed.
        try {
            tvVersion.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
