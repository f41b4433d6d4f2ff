/*
 * Base activity that registers each instance with AppManager in onCreate and removes it in finish,
 * and gives subclasses a shared Gson and an AntiShake. It finishes an APK install after a system
 * round-trip: a subclass stores the file path with setmStringInstallPath, then REQUEST_INSTALL
 * results, either activity or permission, start the installer for that path. REQUEST_SDCARD
 * denials either show a toast or send the user to the app settings. versionCheck posts a form
 * request and shows the shared update dialog, depending on the server's forceupdate mode.
 */
package com.lz.localgamecmydr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lz.localgamecmydr.bean.VersionCheckBean;
import com.lz.localgamecmydr.utils.ApkFile;
import com.lz.localgamecmydr.utils.AppManager;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.DialogUtil;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.RequestFailStausUtil;
import com.lz.localgamecmydr.utils.ShakeUtils.AntiShake;
import com.lz.localgamecmydr.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

public class BaseActivity extends AppCompatActivity {
    /**
     * These request codes route both onActivityResult and onRequestPermissionsResult, so
     * subclasses must use them for the install and storage requests.
     */
    public static final int REQUEST_INSTALL = 101;
    public static final int REQUEST_SDCARD = 102;

    /**
     * An empty path means no install is pending; both install paths do nothing while it is empty.
     */
    private String mStringInstallPath = "";
    public void setmStringInstallPath(String filePath) {
        mStringInstallPath = filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only when the REQUEST_INSTALL screen returned RESULT_OK and a path was stored.
        if (requestCode == REQUEST_INSTALL && resultCode == RESULT_OK && !TextUtils.isEmpty(mStringInstallPath)) {
            ApkFile.install(this, new File(mStringInstallPath));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_INSTALL) {//下载升级
            try {
                if (TextUtils.isEmpty(mStringInstallPath)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this,
                            ApkFile.getProviderAuthor(this),
                            new File(mStringInstallPath));
                    // The installer gets temporary read access to the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(mStringInstallPath)), "application/vnd.android.package-archive");
                }

                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_SDCARD) {
            // A missing or empty result array counts as a denial.
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {//未授权
                if (permissions == null || permissions.length <= 0) return;
                // True after a plain denial, so a toast is enough. False after "don't ask again",
                // when the only way to grant access is the settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {//申请失败，可以继续向用户解释。
                    ToastUtils.showShortToast(this, "请先允许权限再下载！");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("请在设置界面打开储存权限！");
                    // Cannot be dismissed by back or outside taps, so the user must pick one of
                    // the two buttons.
                    builder.setCancelable(false);

                    builder.setPositiveButton("任然拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("去设置界面", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            ApkFile.toSelfSetting(BaseActivity.this);
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    public Gson mGson = new Gson();
    public AntiShake mAntiShake;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        mAntiShake = new AntiShake();
    }

    @Override
    protected void onDestroy() {
        if (DialogUtil.getInstance().getMyDialog() != null) {
            // Only dismisses the shared DialogUtil dialog when this activity owns it, which avoids
            // leaking its window. A dialog owned by another activity is left open.
            if (DialogUtil.getInstance().getMyDialog().getOwnerActivity() != null && (DialogUtil.getInstance().getMyDialog().getOwnerActivity() == this)) {
                DialogUtil.getInstance().getMyDialog().dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        try {
            AppManager.getInstance().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 版本检查
     */
    public void versionCheck() {
        HashMap<String, String> params = new HashMap<>();
        // Apart from the action name, no parameters are sent.
        params.put("action", "versionCheck");
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//webservice/base/VersionCheck.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // An empty response is ignored.
                if (!TextUtils.isEmpty(result)) {
                    VersionCheckBean versionCheckBean = mGson.fromJson(result, VersionCheckBean.class);
                    if (versionCheckBean == null) {
                        return;
                    }
                    // Any status other than 0 is passed to RequestFailStausUtil with the raw
                    // response.
                    if (versionCheckBean.getStatus() == 0) {//请求版本检查成功
                        String newVerison = versionCheckBean.getVersionname();
                        String mandatory = versionCheckBean.getForceupdate();//应用升级方式
                        String content = versionCheckBean.getNote();
                        String url = versionCheckBean.getUrl();//升级下载路径
                        String dloadtype = versionCheckBean.getDloadtype();//下载升级方式
                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // forceupdate. requestSuccess declares throws Exception, so that exception
                        // leaves this callback.
                        if (Integer.valueOf(mandatory) == 1) {
                            // In mode 1 the dialog is skipped when the server's version name
                            // equals the one stored in SharedPreferencesUtil. Mode 2 always shows
                            // it, and any other value shows nothing.
                            if (!newVerison.equals(SharedPreferencesUtil.getInstance(BaseActivity.this).getNewVerison())) {
                                DialogUtil.getInstance().showUpdataVersionDialog(BaseActivity.this, mandatory, newVerison, content, url, dloadtype);
                            }
                        } else if (Integer.valueOf(mandatory) == 2) {
                            DialogUtil.getInstance().showUpdataVersionDialog(BaseActivity.this, mandatory, newVerison, content, url, dloadtype);
                        }
                    } else {//其他
                        RequestFailStausUtil.handlerRequestErrorStatus(BaseActivity.this, result);
                    }
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }
}
