/*
 * Pairs an error code with a response body. Both fields are public and can be changed after
 * construction.
 */
package cn.priratra.rtc.utils;

/**
 * Result of OkhttpUtils.getSyn. errorCode is 0 unless an exception was thrown, then one of the
 * Constant network codes.
 */
public class HttpResp {
    public int errorCode;
    public String response;

    public HttpResp(int errorCode, String response) {
        this.errorCode = errorCode;
        this.response = response;
    }
}
