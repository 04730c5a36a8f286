package com.mibetro.midrive.base.service;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.service.listener.HttpInterceptor;
import com.mibetro.midrive.base.service.listener.HttpListener;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.io.File;
import java.util.Map;

/**
 * Network entry point; every httpXxx call reports its result through the given HttpListener.
 */
public interface INetService {

    /**
     * Add the request to the dispatch queue
     */
    void addRequest(Request request);

    /**
     * Cancel all queued and in-flight requests with the given tag.
     *
     * @param tag tag the request tag
     */
    void cancelAll(Object tag);

    /**
     * 重定向cookie
     *
     * @param host      the request url
     * @param cookieStr the cookie str
     */
    void redirectCookie(@NonNull String host, @NonNull String cookieStr);

    void enableCookies(boolean isEnable);


    /**
     * http Get
     * GET请求
     *
     * @param url       the request url，请求地址
     * @param listener  the HttpListener，Http回调接口
     * @param isCache   是否加载缓存并更新缓存
     * @param isRequest 是否加载缓存,并从网络获取数据
     * @param isStatics 是否是更新静态图片的缓存
     */
    void httpGet(String url, HttpListener listener, boolean isCache, boolean isRequest, boolean isStatics);

    /**
     * Same as the five-argument form, but this request uses the given retry policy.
     */
    void httpGet(String url, HttpListener listener, boolean isCache, boolean isRequest, boolean isStatics, RetryPolicy retryPolicy);

    /**
     * Overload without the isStatics flag.
     */
    void httpGet(String url, HttpListener listener, boolean isCache, boolean isRequest);

    /**
     * Overload without isStatics that uses the given retry policy.
     */
    void httpGet(String url, HttpListener listener, boolean isCache, boolean isRequest, RetryPolicy retryPolicy);

    /**
     * Http String Post
     *
     * @param url             the url，请求地址
     * @param stringParamsMap the post Map For Http String Post，参数名和参数值集合
     * @param listener        the Http callback interface
     */
    void httpPostString(String url, Map<String, String> stringParamsMap, HttpListener listener);

    /**
     * post
     * 非表单，自己定义整个请求的prams
     */
    void httpPostJson(String url, Map<String, String> jsonParamsMap, HttpListener listener);

    /**
     * post
     * 直接以字符串作为请求体
     */
    void httpPostJson(String url, String json, HttpListener listener);

    /**
     * 表单上传
     */
    void httpForm(String url, Map<String, String> stringParamsMap, File file, HttpListener listener);

    /**
     * delete
     *
     * @param url      请求地址
     */
    void httpDelete(String url, HttpListener listener);
    /**
     * Same as the two-argument delete, but this request uses the given retry policy.
     */
    void httpDelete(String url, HttpListener listener, RetryPolicy retryPolicy);

    /**
     * 从asset目录加载json文件
     *
     * @param assetFileName 目录结构和assets相同
     */
    void loadAssetData(String assetFileName, HttpListener listener);

    /**
     * Sets the interceptor used for HTTP traffic.
     */
    void setHttpInterceptor(HttpInterceptor interceptor);
}
