/*
 * Sends form POSTs through one shared OkHttp client and returns the outcome through DataCallBack.
 * postFormRequest copies the caller's parameters, adds the stored session, rewrites the host and
 * queues the call. OkHttp calls back on its own threads, so both outcomes pass through mHandler. A
 * status outside the 2xx range or a failed body read becomes an IOException and follows the same
 * failure path as a network error.
 */
package com.lz.localgamecmydr.utils.HTTPUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms to the game server. Every request carries the stored session (userid, token), and
 * both callbacks run on the main thread. When the system property "lz.server" is set (for example
 * http://127.0.0.1:8080), it replaces the scheme and host of every url.
 */
public class HttpUtil {
    private static HttpUtil mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;

    /**
     * Connecting and each read are limited to 15 seconds; a timeout arrives at onFailure.
     */
    private HttpUtil() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * synchronized so that threads racing on the first call still share one client and one
     * handler.
     */
    public static synchronized HttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtil();
        }
        return mInstance;
    }

    public void postFormRequest(Context context, String url, Map<String, String> params, String tag, final DataCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or null value are left out of the form rather than
                // added.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // 会话参数
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
        String userid = sharedPreferencesUtil.getUserid();
        String token = sharedPreferencesUtil.getToken();
        // The session goes out only when both values are stored; if either one is empty, the
        // request is sent without userid and token.
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(token)) {
            builder.add("userid", userid);
            builder.add("token", token);
        }
        Request request = new Request.Builder().url(replaceHost(url)).tag(tag).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(call.request(), e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result;
                try {
                    // isSuccessful covers codes 200 to 299; a 404, for example, becomes "HTTP 404"
                    // and reaches requestFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    result = response.body().string();
                } catch (IOException e) {
                    postFailure(call.request(), e, callBack);
                    return;
                } finally {
                    // The finally block closes the response on every path, including the thrown
                    // status error.
                    response.close();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callBack means the caller wants no result, as in the ad report,
                        // which passes null.
                        if (callBack == null) {
                            return;
                        }
                        // requestSuccess may throw any exception. It is printed here instead of
                        // escaping into the main looper, where it would crash the app.
                        try {
                            callBack.requestSuccess(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void postFailure(final Request request, final IOException e, final DataCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.requestFailure(request, e);
                }
            }
        });
    }

    // Every url has "//" before its path: the part from there on is kept.
    private static String replaceHost(String url) {
        String server = System.getProperty("lz.server");
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        int pathStart = url.indexOf("//", schemeEnd < 0 ? 0 : schemeEnd + 3);
        return pathStart < 0 ? url : server + url.substring(pathStart);
    }

    public interface DataCallBack {
        void requestSuccess(String result) throws Exception;

        /**
         * The failed request is passed along so the caller can tell which call failed.
         */
        void requestFailure(Request request, IOException e);
    }
}
