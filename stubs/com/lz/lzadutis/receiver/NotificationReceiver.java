/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. Acts on the buttons of LzAdDownListener's download notification: pause, resume,
 * delete (the notification was swiped away) and install.
 */
package com.lz.lzadutis.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.lz.lzadutis.utils.ApkFile;
import com.lz.lzadutis.utils.LzAdDownListener;

import java.io.File;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int id = intent.getIntExtra("id", 0);
        if ("pause".equals(action)) {
            FileDownloader.getImpl().pause(id);
        } else if ("delete".equals(action)) {
            FileDownloader.getImpl().pause(id);
            FileDownloadServiceProxy.getImpl().clearTaskData(id);
        } else if ("install".equals(action)) {
            ApkFile.install(context, new File(intent.getStringExtra("path")));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("notificationId", 0));
        } else if ("resume".equals(action)) {
            // The resume intent carries no notification id: the task id names the notification, as
            // it does for the app's own update download. The finished notification offers install.
            String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            FileDownloader.getImpl().create(intent.getStringExtra("url"))
                    .setPath(intent.getStringExtra("path"))
                    .setListener(new LzAdDownListener(context.getApplicationContext(), appName, id, id, "0", null))
                    .start();
        }
    }
}
