package com.lz.localgamecmydr.utils.FileDownLoad;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class FileDownLoadUtil {

    public static void init(Application application) {
        FileDownloader.setup(application);
    }

    /**
     * Downloads url to the file path; the listener hears its progress.
     */
    public static void download(String url, String path, FileDownloadListener listener) {
        FileDownloader.getImpl().create(url).setPath(path).setListener(listener).start();
    }
}
