/*
 * Provides a separate singleton OkHttpClient for uploading files and sending empty-body POSTs,
 * with limits of its own apart from OkhttpUtils. Requests go through doResult, which enqueues them
 * and reports to ResultCallback: the body text on a successful status, an exception otherwise. The
 * client does not retry on connection failure, and its dispatcher runs at most four requests at
 * once while further ones wait in its queue.
 */
package cn.priratra.rtc.utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class UploadLogHttpUtils {

    /**
     * Being volatile lets the unlocked check in getInstance see only a fully constructed instance.
     */
    private static volatile UploadLogHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;

    public static final String USER_AGENT = "User-Agent";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String SDK_VERSION = "AndroidSdkVersion/";
    private static final String SDK_GIT_COMMITID = "AndroidGitCommitId/";
    private static final String CPP_SDK_GIT_COMMITID = "CppSdkGitCommitId/";
    private static final String SEPARATE = ";";

    private UploadLogHttpUtils() {
        Dispatcher dispatcher = new Dispatcher();
        // This caps concurrent calls on this client, so a fifth enqueued upload waits until one of
        // the first four finishes.
        dispatcher.setMaxRequests(4);
        // Connect, read and write timeouts are each 6000 ms, and the pool holds at most 4 idle
        // connections.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)//失败不进行重链接
                .connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(4, NETWORK_TIMEOUT, TimeUnit.SECONDS))
                .dispatcher(dispatcher)
                .build();
    }

    public static UploadLogHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (UploadLogHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new UploadLogHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    private static final MediaType FROM_DATA = MediaType.parse("multipart/form-data");
    private static final int NETWORK_TIMEOUT = 6000;

    public void postFile(String url, File file, String typeName, final ResultCallback callback) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // typeName is attached as the request tag, which can be read back from the Call's request;
        // the file goes as a raw octet-stream body with no User-Agent header.
        Request request = new Request.Builder().post(fileBody).url(url).tag(typeName).build();
        doResult(callback, request);
    }

    /**
     * 异步的post请求
     *
     * @param url
     * @param callback
     */
    public void post(String url, final ResultCallback callback) {
        Request request = new Request.Builder().removeHeader(USER_AGENT).
                addHeader(USER_AGENT, getUserAgent()).url(url).post(Util.EMPTY_REQUEST).build();
        doResult(callback, request);
    }

    /**
     * Builds the same fixed User-Agent text as OkhttpUtils.getUserAgent.
     */
    private String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append(SDK_VERSION)
                .append("3.8.1")
                .append(SEPARATE)
                .append(SDK_GIT_COMMITID)
                .append("de7e1");
        return builder.toString();
    }


    private void doResult(final ResultCallback callback, Request request) {
        // Callbacks run on the dispatcher's threads; a reply with a non-successful status is
        // closed and reported as a RuntimeException whose message is the status code, for example
        // "500".
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                failcallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String message = response.message();
                if (response.isSuccessful()) {
                    String bodystr = response.body().string();
                    successCallback(callback, message, bodystr);
                } else {
                    response.close();
                    failcallback(callback, new RuntimeException(response.code() + ""));
                }
            }
        });
    }

    private void failcallback(final ResultCallback callback, Exception e) {
        callback.onFail(e);
    }

    private void successCallback(final ResultCallback callback, String message, String body) {
        // ResultCallback is used as a raw type, so onSuccess gets the body String regardless of T.
        callback.onSuccess(body);
    }

    /**
     * 自定义的回调接口
     *
     * @param <T>
     */
    public interface ResultCallback<T> {
        /** 成功回调主要的数据 */
        void onSuccess(T data);

        /** 失败回调主要的错误数据 */
        void onFail(Exception e);

    }

}
