/*
 * Wraps one shared OkHttpClient behind a lazily created singleton and offers GET, form or JSON
 * POST and file upload helpers. The asynchronous helpers build a Request and hand it to doResult,
 * which enqueues it and reports through ResultCallback: onSuccess with the body text for a
 * successful status, onFail otherwise. The synchronous getSyn and postSynJson block the calling
 * thread. getSyn turns a thrown exception into one of the network codes in Constant through
 * handleHttpException. Every request shares the client's timeouts, connection pool and retry
 * interceptor.
 */
package cn.priratra.rtc.utils;

import cn.priratra.rtc.log.TSLog;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.apache.http.conn.ConnectTimeoutException;

public class OkhttpUtils {

    /**
     * Being volatile lets the unlocked first check in getInstance see the instance only after the
     * locked write has published it fully constructed.
     */
    private static volatile OkhttpUtils mInstance;
    private OkHttpClient mOkHttpClient;

    public static final String USER_AGENT = "User-Agent";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String SDK_VERSION = "AndroidSdkVersion/";
    private static final String SDK_GIT_COMMITID = "AndroidGitCommitId/";
    private static final String CPP_SDK_GIT_COMMITID = "CppSdkGitCommitId/";
    private static final String SEPARATE = ";";
    /**
     * Java runs field initializers before the constructor body, so this interceptor already exists
     * when the constructor adds it to the client, and it then applies to every call made through
     * mOkHttpClient.
     */
    private final OkhttpRetryInterceptor retryInterceptor = new OkhttpRetryInterceptor.Builder()
            .executionCount(3)
            .retryInterval(50)
            .build();

    private OkhttpUtils() {
        // Connect, read and write timeouts are each 6000 ms, and the pool keeps at most 5 idle
        // connections for up to 20 seconds each. NETWORK_TIMEOUT is a compile-time constant, so
        // using it here before its declaration compiles.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(retryInterceptor)
                .connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(5, 20, TimeUnit.SECONDS))
                .build();
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each building a client.
     */
    public static OkhttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkhttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkhttpUtils();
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

    /**
     * 异步的get请求
     *
     * @param url
     * @param callback
     */
    public void get(String url, final ResultCallback callback) {
        // addHeader appends rather than replaces, so the removeHeader before it leaves a single
        // User-Agent value, the one from getUserAgent.
        Request request = new Request.Builder().removeHeader(USER_AGENT).
                addHeader(USER_AGENT, getUserAgent()).url(url).build();
        doResult(callback, request);
    }

    /**
     * 异步的post请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void post(String url, FormBody params, final ResultCallback callback) {
        Request request;
        // With no params an empty body is posted, without the User-Agent header.
        if (params == null) {
            request = new Request.Builder().
                    url(url).post(Util.EMPTY_REQUEST).build();
        } else {
            request = new Request.Builder().removeHeader(USER_AGENT).
                    addHeader(USER_AGENT, getUserAgent()).url(url).post(params).build();
        }
        doResult(callback, request);
    }


    /**
     * Sends the file as a raw octet-stream body rather than a multipart form, and adds no
     * User-Agent header.
     */
    public void postFile(String url, File file, String typeName, final ResultCallback callback) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        Request request = new Request.Builder().post(fileBody).url(url).build();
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
     * 同步的get请求
     * 此方法不能在主线程调用
     *
     * @param url
     */
    public HttpResp getSyn(String url) {
        Request request = new Request.Builder().
                removeHeader(USER_AGENT).
                addHeader(USER_AGENT, getUserAgent()).
                url(url).build();
        String responseStr = "";
        int errorCode = 0;
        // try-with-resources closes the response on every path; a non-successful status leaves
        // responseStr empty and errorCode at 0.
        try (Response response = mOkHttpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                responseStr = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a thrown exception sets errorCode; for example, an unknown host yields
            // DNS_RESOLVE_FAIL, 101.
            errorCode = handleHttpException(e);
            TSLog.e("okhttpUtils", "getSyn has a exception: " + e.getLocalizedMessage() + "  cde=" + errorCode);
        }
        return new HttpResp(errorCode, responseStr);
    }

    /**
     * 同步的post请求
     *
     * @param url
     */
    public void postSynJson(String url, String json) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().removeHeader(USER_AGENT).
                addHeader(USER_AGENT, getUserAgent()).url(url).post(body).build();
        try {
            // Blocks until the server answers, then closes the response without reading it; an
            // IOException is only printed, so the caller learns nothing of the outcome.
            mOkHttpClient.newCall(request).execute().close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步的post请求
     *
     * @param url
     * @param json
     */
    public void postJson(String url, String json) {
        RequestBody body = RequestBody.create(JSON, json);
        // Removes the User-Agent header but adds none, and DefaultResultCallback ignores both
        // outcomes, so the caller gets no result back.
        Request request = new Request.Builder().removeHeader(USER_AGENT).url(url).post(body).build();
        doResult(new DefaultResultCallback(), request);
    }

    /**
     * Produces AndroidSdkVersion/<version>;AndroidGitCommitId/<commit> from fixed literals, so
     * every call returns the same text.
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
        // enqueue runs the call on OkHttp's dispatcher threads, so the ResultCallback methods are
        // invoked there and not on the caller's thread.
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
                    // string() reads the whole body and closes it, so this branch needs no
                    // separate close.
                    String bodystr = response.body().string();
                    successCallback(callback, message, bodystr);
                } else {
                    response.close();
                    // The failure carries the status code as its message; for example, a 404 reply
                    // becomes a RuntimeException with message "404".
                    failcallback(callback, new RuntimeException(response.code() + ""));
                }
            }
        });
    }

    private void failcallback(final ResultCallback callback, Exception e) {
        callback.onFail(e);
    }

    private void successCallback(final ResultCallback callback, String message, String body) {
        // ResultCallback is used as a raw type, so onSuccess receives the body String whatever T
        // the caller declared; the status message is not passed on.
        callback.onSuccess(body);
    }


    /**
     * No-op callback for requests whose outcome is not needed, as in postJson.
     */
    public static class DefaultResultCallback<T> implements ResultCallback<T> {

        @Override
        public void onSuccess(T data) {

        }

        @Override
        public void onFail(Exception e) {

        }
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

    /**
     * Checks run in order and the first match wins: any SocketTimeoutException gives
     * RECEIVE_TIMEOUT (301), a ConnectException or ConnectTimeoutException gives CONNECT_TIMEOUT
     * (102), a failed TLS handshake 103, an unknown host 101, and anything else, such as a plain
     * IOException, SEND_TIMEOUT (201).
     */
    private int handleHttpException(Exception e) {
        if (e instanceof SocketTimeoutException){
            return Constant.RECEIVE_TIMEOUT;
        }
        if (e instanceof ConnectException){
            return Constant.CONNECT_TIMEOUT;
        }
        else if (e instanceof ConnectTimeoutException){
            return Constant.CONNECT_TIMEOUT;
        }else if (e instanceof SSLHandshakeException){
            return Constant.SSL_VERIFICATION_FAILED;
        }else if (e instanceof UnknownHostException){
            return Constant.DNS_RESOLVE_FAIL;
        }
        return Constant.SEND_TIMEOUT;
    }

}
