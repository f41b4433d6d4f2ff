/*
 * Mirrors one FileDownloader task into a custom notification and, when a WebView is attached, into
 * JavaScript callbacks on the page. The constructor posts the notification at once in its
 * downloading state with a pause button. Later callbacks edit the same RemoteViews and
 * Notification objects and re-post them under notificationId, so each state change rewrites shared
 * layout state. progress updates the bar in steps, paused swaps in a resume action, completed
 * switches to the install layout and may install straight away, and error removes the partial file
 * and the notification.
 */
package com.lz.lzadutis.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RemoteViews;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.lz.lzadutis.R;
import com.lz.lzadutis.receiver.NotificationReceiver;

import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;

import static java.lang.String.format;

public class LzAdDownListener extends FileDownloadListener {
  /**
   * Channel id used both to register the channel on Android O and later and for the builder; older
   * versions ignore it.
   */
  private String                    CHANNAL_ID       = "LZAD_download";
  private NotificationManager       notificationManager;
  private RemoteViews               contentView;
  private Notification              notification;
  private int                       notificationId;
  private Context                   mContext;
  private String                    mStringIsInstall;
  /**
   * Last percentage pushed to the notification; it starts at 0 and is the baseline for the
   * throttle in progress.
   */
  private int                       progress;
  private WebView                   mWebView;
  /**
   * Sent as the "id" extra of the pause and delete broadcasts so the receiver can tell which task
   * they target.
   */
  private int                       downloadId;

  public int getDownloadId() {
    return downloadId;
  }

  /**
   * Building the listener posts the notification immediately, before the download reports
   * anything.
   */
  public LzAdDownListener(Context mContext, String mAppName, int downloadId, int notificationId, String stringIsInstall,
      WebView webView) {
    this.mContext = mContext;
    this.mStringIsInstall = stringIsInstall;
    this.notificationId = notificationId;
    this.downloadId = downloadId;
    this.mWebView = webView;
    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Registering a channel id that already exists does not create a second channel, so every
      // listener can safely repeat this call.
      notificationManager.createNotificationChannel(new NotificationChannel(CHANNAL_ID, "download message", NotificationManager.IMPORTANCE_LOW));
    }

    contentView = new RemoteViews(mContext.getPackageName(), R.layout.view_lzad_download_notify);
    // Downloading state: the success group is hidden and the text, progress and action views are
    // shown; paused restores this same arrangement.
    contentView.setViewVisibility(R.id.tt_appdownloader_download_success, View.GONE);
    contentView.setViewVisibility(R.id.tt_appdownloader_download_text, View.VISIBLE);
    contentView.setViewVisibility(R.id.tt_appdownloader_download_progress_new, View.VISIBLE);
    contentView.setViewVisibility(R.id.tt_appdownloader_action, View.VISIBLE);
    contentView.setTextViewText(R.id.tt_appdownloader_download_size, format("%.2f", 0F) + " MB/" + format("%.2f", 0F) + " MB/");
    contentView.setTextViewText(R.id.tt_appdownloader_download_status, "正在下载");
    contentView.setTextViewText(R.id.tt_appdownloader_action, "暂停");
    if (!TextUtils.isEmpty(mAppName)) {
      // The name arrives URL-encoded and is decoded before display; a null or empty name leaves
      // the layout's default description.
      mAppName = URLDecoder.decode(mAppName);
      contentView.setTextViewText(R.id.tt_appdownloader_desc, mAppName);
    }
    contentView.setProgressBar(R.id.tt_appdownloader_download_progress_new, 100, 0, false);

    Intent pauseIntent = new Intent(mContext, NotificationReceiver.class);
    pauseIntent.setAction("pause");
    pauseIntent.putExtra("id", downloadId);
    // Pause and delete share notificationId as request code but differ in action, so they stay
    // separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
    PendingIntent pausePendingIntent = PendingIntent.getBroadcast(mContext, notificationId, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    contentView.setOnClickPendingIntent(R.id.tt_appdownloader_action, pausePendingIntent);

    Intent deleteIntent = new Intent(mContext, NotificationReceiver.class);
    deleteIntent.setAction("delete");
    deleteIntent.putExtra("id", downloadId);
    // Used as the delete intent, so it fires when the user dismisses the notification.
    PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // A null content intent means tapping the body does nothing until completed binds an install
    // intent to the root view.
    notification = new NotificationCompat.Builder(mContext, CHANNAL_ID)
        .setSmallIcon(R.drawable.ttdownloader_icon_download)
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(false)
        .setContentIntent(null)
        .setCustomContentView(contentView)
        .setDeleteIntent(deletePendingIntent)
        .setCustomBigContentView(contentView)
        .build();
    notificationManager.notify(notificationId, notification);
  }

  public int getNotificationId() {
    return notificationId;
  }

  public void setWebView(WebView mWebView) {
    this.mWebView = mWebView;
  }

  /**
   * Restores the pause button and label, for example after a resume, and re-posts the
   * notification; it does nothing if any of the objects set up by the constructor is missing.
   */
  public void notifyCanPause() {
    if (mContext != null && notificationManager != null && contentView != null && notification != null) {
      Intent pauseIntent = new Intent(mContext, NotificationReceiver.class);
      pauseIntent.setAction("pause");
      pauseIntent.putExtra("id", downloadId);
      PendingIntent pausePendingIntent = PendingIntent.getBroadcast(mContext, notificationId, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      contentView.setOnClickPendingIntent(R.id.tt_appdownloader_action, pausePendingIntent);
      contentView.setTextViewText(R.id.tt_appdownloader_action, "暂停");
      notificationManager.notify(notificationId, notification);
    }
  }

  @Override
  protected void progress(BaseDownloadTask task, int soFar, int total) {
    try {
      // Computed in double and truncated, e.g. 3,000,000 of 10,000,000 bytes gives 30. If total is
      // 0, the division yields Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
      final int percent = (int) ((double) soFar / total * 100);
      if (mWebView != null) {
        try {
        // post queues the loadUrl call on the WebView's thread; this callback may not be running
        // there.
        mWebView.post(new Runnable() {
          @Override
          public void run() {
            if (mWebView != null) {
              // The page identifies the download by notificationId, not downloadId, and receives
              // an integer percent.
              String callbackUrl = "javascript:downloadApkFileProcessListener(" + notificationId + "," + percent + ")";
              mWebView.loadUrl(callbackUrl);
            }
          }
        });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      if (contentView != null && notificationManager != null && notification != null) {
        // Repaints only when percent exceeds the last shown value by more than 5. With 10 last
        // shown, 15 is skipped and 16 is drawn. This keeps notify calls rare.
        if (percent > progress + 5) { // 5%的进度递增
          // Bytes become megabytes by two divisions by 1024, e.g. 5,242,880 bytes shows as 5.00.
          final float soFarM = (float) soFar / 1024 / 1024;
          final float totalM = (float) total / 1024 / 1024;
          contentView.setTextViewText(R.id.tt_appdownloader_download_size, format("%.2f", soFarM) + " MB/" + format("%.2f", totalM) + " MB");
          contentView.setProgressBar(R.id.tt_appdownloader_download_progress_new, 100, percent, false);
          notificationManager.notify(notificationId, notification);
          progress = percent;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void completed(BaseDownloadTask task) {
    try {
      if (mWebView != null) {
        mWebView.post(new Runnable() {
          @Override
          public void run() {
            if (mWebView != null) {
              String callbackUrl =
                  "javascript:downloadApkFileFinishListener(" + notificationId + "," + JSONObject.quote(task.getPath()) + ")";
              mWebView.loadUrl(callbackUrl);
            }
          }
        });
      }

      if (contentView != null && notificationManager != null && notification != null) {
        // Switches to the success layout. The whole root view, not the action button, now carries
        // the install broadcast with path and task id.
        contentView.setViewVisibility(R.id.tt_appdownloader_download_success, View.VISIBLE);
        contentView.setViewVisibility(R.id.tt_appdownloader_download_text, View.GONE);
        contentView.setViewVisibility(R.id.tt_appdownloader_download_progress_new, View.GONE);
        contentView.setViewVisibility(R.id.tt_appdownloader_action, View.GONE);
        float totalM = (float) task.getSmallFileTotalBytes() / 1024 / 1024;
        contentView.setTextViewText(R.id.tt_appdownloader_download_success_size, format("%.2f", totalM) + " MB");
        contentView.setTextViewText(R.id.tt_appdownloader_download_success_status, "下载完成，点击安装");
        Intent installIntent = new Intent(mContext, NotificationReceiver.class);
        installIntent.setAction("install");
        installIntent.putExtra("notificationId", notificationId);
        installIntent.putExtra("path", task.getPath());
        installIntent.putExtra("id", task.getId());
        PendingIntent installPendingIntent = PendingIntent.getBroadcast(mContext, notificationId, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.tt_appdownloader_root, installPendingIntent);
        notificationManager.notify(notificationId, notification);
      }

      // Installs automatically only when the flag is exactly "1"; otherwise the user installs by
      // tapping the notification.
      if ("1".equals(mStringIsInstall)) {
        ApkFile.install(mContext, new File(task.getPath()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void paused(BaseDownloadTask task, int soFar, int total) {
    if (contentView != null && notificationManager != null && notification != null) {
      contentView.setViewVisibility(R.id.tt_appdownloader_download_success, View.GONE);
      contentView.setViewVisibility(R.id.tt_appdownloader_download_text, View.VISIBLE);
      contentView.setViewVisibility(R.id.tt_appdownloader_download_progress_new, View.VISIBLE);
      contentView.setViewVisibility(R.id.tt_appdownloader_action, View.VISIBLE);
      contentView.setTextViewText(R.id.tt_appdownloader_download_status, "正在下载");
      // The action label becomes "继续" (continue), and the click target becomes the resume intent
      // below; the status text still reads as downloading.
      contentView.setTextViewText(R.id.tt_appdownloader_action, "继续");
      float soFarM = (float) soFar / 1024 / 1024;
      float totalM = (float) total / 1024 / 1024;
      contentView.setTextViewText(R.id.tt_appdownloader_download_size, format("%.2f", soFarM) + " MB/" + format("%.2f", totalM) + " MB");
      // Uses the same percent formula as progress, but without throttling, and it does not update
      // the progress field.
      contentView.setProgressBar(R.id.tt_appdownloader_download_progress_new, 100, (int) ((double) soFar / total * 100), false);

      Intent resumeIntent = new Intent(mContext, NotificationReceiver.class);
      resumeIntent.setAction("resume");
      resumeIntent.putExtra("id", task.getId());
      resumeIntent.putExtra("path", task.getPath());
      // The resume broadcast carries id, path and url so the receiver has enough to restart the
      // task; its "resume" action keeps it apart from the pause intent.
      resumeIntent.putExtra("url", task.getUrl());
      PendingIntent resumePendingIntent = PendingIntent.getBroadcast(mContext, notificationId, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      contentView.setOnClickPendingIntent(R.id.tt_appdownloader_action, resumePendingIntent);

      notificationManager.notify(notificationId, notification);
    }
  }

  @Override
  protected void error(BaseDownloadTask task, Throwable e) {
    try {
      if (mWebView != null) {
        mWebView.post(new Runnable() {
          @Override
          public void run() {
            if (mWebView != null) {
              String callbackUrl =
                  "javascript:downloadApkFileErrorListener(" + notificationId + "," + JSONObject.quote(e.toString()) + ")";
              mWebView.loadUrl(callbackUrl);
            }
          }
        });
      }

      // Deleting the partial file means a later start of this download begins from zero bytes.
      File file = new File(task.getPath());
      if (file.exists()) {
        file.delete();
      }
      if (notificationManager != null) {
        // Cancelling removes the notification entirely instead of showing a failed state.
        notificationManager.cancel(notificationId);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * No notification change for warn or pending; the notification posted by the constructor stays
   * as it is.
   */
  @Override
  protected void warn(BaseDownloadTask task) {

  }

  @Override
  protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

  }

}
