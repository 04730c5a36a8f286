package com.mibetro.midrive.volley;

/**
 * 封装已分析或解码的响应 from a {@link com.mibetro.midrive.volley.Request}, including parsed
 * body content, HTTP cache information, and any errors during parsing.
 *
 * @param <T> Parsed type of this response
 */
public class Response<T> {

    /** 标记此响应是否为中间结果。 */
    public boolean intermediate = false;

    /** 来自网络的已解析响应，如果不成功则为null。 */
    public final T result;

    /** 缓存此响应的元数据，或空，如果不应该缓存（例如，错误响应）。 */
    public final Cache.Entry cacheEntry;

    /** 请求发生的错误，成功时为空。 */
    public final VolleyError error;

    /** 返回Response是否成功。 */
    public boolean isSuccess() {
        // Success depends only on a null error, so a successful response may still carry a null
        // result.
        return error == null;
    }


    /**
     * cacheEntry may be null when the response should not be cached.
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** 成功响应的回调接口。 */
    public interface Listener<T> {
        /** 成功响应.  */
        public void onResponse(T response);
    }

    /** 响应时错误的回调接口。 */
    public interface ErrorListener {
        /**
         * 请求出错时回调。
         */
        public void onErrorResponse(VolleyError error);
    }

    /** 成功响应的构造函数. */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /** 错误响应的构造函数。 */
    private Response(VolleyError error) {
        // Error responses never carry a result or cache entry, so callers must check isSuccess
        // before reading result.
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

}
