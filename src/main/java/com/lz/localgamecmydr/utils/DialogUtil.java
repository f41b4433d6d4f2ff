/*
 * Builds and shows the app's AlertDialogs through one shared instance. The three showYinsiDialog
 * prompts attach tappable phrases that open bundled asset pages, showZhuxiaoDialog is a plain one-
 * or two-button dialog, and showUpdataVersionDialog downloads an apk and then installs it. Every
 * dialog passes through show, so mMyDialog always holds the newest one. On the update path, a tap
 * runs downloadApk; the download's completion runs installApk, which either sends a BaseActivity
 * to the unknown-sources settings screen or hands the file to ApkFile.install.
 */
package com.lz.localgamecmydr.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.lz.localgamecmydr.activity.BaseActivity;
import com.lz.localgamecmydr.bean.ClickBean;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.FileDownLoad.FileDownLoadUtil;
import com.lz.lzadutis.utils.LzAdDownListener;

import java.io.File;
import java.net.URLDecoder;

/**
 * The app's dialogs. Button callbacks get an Integer: 0 for the first button, 1 for the second.
 * getMyDialog is the last dialog shown, owned by the activity that showed it.
 */
public class DialogUtil {

    /**
     * Created on the first getInstance call and shared by every activity, together with mMyDialog.
     */
    private static DialogUtil mInstance;
    private Dialog mMyDialog;

    /**
     * synchronized so that two threads calling this for the first time still end up with one
     * instance.
     */
    public static synchronized DialogUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DialogUtil();
        }
        return mInstance;
    }

    public Dialog getMyDialog() {
        return mMyDialog;
    }

    // One dialog at a time: a new one replaces the one still showing.
    private void show(Activity activity, Dialog dialog) {
        // Only a dialog that is still on screen is dismissed; one that is already closed is simply
        // replaced.
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
        }
        // With the owner set, code that gets the dialog from getMyDialog can reach its activity
        // through getOwnerActivity.
        dialog.setOwnerActivity(activity);
        mMyDialog = dialog;
        dialog.show();
    }

    public void showYinSiXieYiDialog(Activity activity, IOnBtnClick iOnBtnClick) {
        // The first and second prompts only report 1 from their negative button and leave the
        // activity open, so the caller chooses what comes next, such as the following prompt.
        showYinsiDialog(activity, "用户协议与隐私政策",
                "欢迎使用！使用前请仔细阅读《用户协议》与《隐私政策》，了解我们如何收集、使用和保护您的个人信息。点击“同意”即表示您已阅读并同意上述内容。",
                "不同意", false, iOnBtnClick);
    }

    public void showDisagreeYinsiXieYiDialog(Activity activity, IOnBtnClick iOnBtnClick) {
        showYinsiDialog(activity, "温馨提示",
                "我们非常重视您的个人信息保护，同意《用户协议》与《隐私政策》后才能使用本应用的服务。",
                "仍不同意", false, iOnBtnClick);
    }

    /**
     * The last chance: disagreeing here quits.
     */
    public void showDisagreeYinsiXieYiDialogAgain(Activity activity, IOnBtnClick iOnBtnClick) {
        showYinsiDialog(activity, "温馨提示",
                "不同意《用户协议》与《隐私政策》将无法使用本应用，点击“退出应用”将关闭应用。",
                "退出应用", true, iOnBtnClick);
    }

    private void showYinsiDialog(final Activity activity, String title, String message, String disagreeText,
                                 final boolean quitOnDisagree, final IOnBtnClick iOnBtnClick) {
        // A SpannableString is used because the ClickableSpans added next can only be attached to
        // spannable text.
        SpannableString text = new SpannableString(message);
        // If a phrase is not found in the message, addPageLink returns without adding a link, and
        // the message shows as plain text there.
        addPageLink(activity, text, "《用户协议》", "yonghuxieyi.html");
        addPageLink(activity, text, "《隐私政策》", "yinsizhengce.html");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("同意", (d, which) -> {
                    // The flag is stored before the callback runs, so the callback already sees
                    // the user's acceptance.
                    SharedPreferencesUtil.getInstance(activity).setHasShowysxy(true);
                    iOnBtnClick.onClick(0);
                })
                .setNegativeButton(disagreeText, (d, which) -> {
                    // The callback runs before finish, so the caller's handler still runs while
                    // the activity is alive.
                    iOnBtnClick.onClick(1);
                    if (quitOnDisagree) {
                        activity.finish();
                    }
                })
                .create();
        show(activity, dialog);
        // The message view is looked up after show because the dialog's views are only built then;
        // without LinkMovementMethod the spans would not react to taps.
        TextView tvMessage = dialog.findViewById(android.R.id.message);
        if (tvMessage != null) {
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Makes word in text open the asset page.
    private void addPageLink(final Activity activity, SpannableString text, String word, final String page) {
        // Only the first occurrence gets a link. For example, a phrase found at index 10 with a
        // length of 6 gets a span from 10 to 16.
        int start = text.toString().indexOf(word);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("WebViewWithoutParams");
                clickBean.setConfig("{\"url\":\"file:///android_asset/" + page + "\"}");
                ClickUtil.click(activity, clickBean);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * showSecond: whether btn1Text is shown as a second button.
     */
    public void showZhuxiaoDialog(Activity activity, String title, String message, String btn0Text, String btn1Text,
                                  boolean showSecond, final IOnBtnClick iOnBtnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btn0Text, (d, which) -> iOnBtnClick.onClick(0));
        // Without a second button, the only way to close this non-cancelable dialog is btn0, which
        // reports 0.
        if (showSecond) {
            builder.setNegativeButton(btn1Text, (d, which) -> iOnBtnClick.onClick(1));
        }
        show(activity, builder.create());
    }

    /**
     * forceupdate "1": the user may skip this version, which is remembered; "2": the dialog stays
     * until the update is installed.
     */
    public void showUpdataVersionDialog(final Activity activity, String forceupdate, final String versionName,
                                        String note, final String url, String dloadtype) {
        // Any value other than "2", including null, gives the skippable dialog.
        final boolean force = "2".equals(forceupdate);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(TextUtils.isEmpty(note) ? "" : URLDecoder.decode(note))
                .setCancelable(false)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("跳过此版本",
                    (d, which) -> SharedPreferencesUtil.getInstance(activity).setNewVerison(versionName));
        }
        final AlertDialog dialog = builder.create();
        show(activity, dialog);
        // Set after show so that a forced dialog does not close on the tap.
        final Button btnUpdate = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnUpdate.setOnClickListener(v -> {
            // While the permission is being asked for, nothing changes, and the dialog stays open
            // so the user can tap again after granting it.
            if (!downloadApk(activity, versionName, url)) {
                return;
            }
            if (force) {
                // A forced update disables the button so that a second tap cannot start a second
                // download, and the dialog stays up.
                btnUpdate.setEnabled(false);
                btnUpdate.setText("正在下载");
            } else {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the download into the app's external files dir, with its progress notification, and
     * installs when it completes. False while the storage permission is still being asked for.
     */
    private boolean downloadApk(final Activity activity, String versionName, String url) {
        // The runtime check applies only from Android M; on earlier versions the permission is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    BaseActivity.REQUEST_SDCARD);
            return false;
        }
        // The file name comes from the version, for example "update_2.0" becomes update_2.0.apk in
        // the app's external files directory.
        String path = new File(activity.getExternalFilesDir(null), "update_" + versionName + ".apk").getAbsolutePath();
        // The same url and path always give the same id; that id is passed to LzAdDownListener
        // twice.
        int downloadId = FileDownloadUtils.generateId(url, path);
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        FileDownLoadUtil.download(url, path, new LzAdDownListener(activity, appName, downloadId, downloadId, "0", null) {
            @Override
            protected void completed(BaseDownloadTask task) {
                // super.completed runs first, so the listener finishes its own completion handling
                // before the install starts.
                super.completed(task);
                installApk(activity, new File(task.getPath()));
            }
        });
        // The toast appears as soon as the download is queued, before any data has arrived.
        ToastUtils.showShortToast(activity, "开始下载新版本");
        return true;
    }

    private void installApk(Activity activity, File file) {
        try {
            // Only a BaseActivity gets the settings detour; any other activity goes straight to
            // ApkFile.install.
            if (activity instanceof BaseActivity) {
                // BaseActivity installs this path when the settings screen returns.
                ((BaseActivity) activity).setmStringInstallPath(file.getAbsolutePath());
                // From Android O, an app needs the per-app install-unknown-apps permission. When
                // it is missing, the settings page for this package is opened instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !activity.getPackageManager().canRequestPackageInstalls()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, BaseActivity.REQUEST_INSTALL);
                    // Returning here puts the install off until the settings screen comes back;
                    // without the return, the install would run without the permission.
                    return;
                }
            }
            ApkFile.install(activity, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
