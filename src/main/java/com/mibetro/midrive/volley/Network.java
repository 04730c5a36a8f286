package com.mibetro.midrive.volley;

/**
 * 处理网络请求的接口，并返回类型一个类响应的响应。
 */
public interface Network {
    /**
     * 对指定的请求执行请求。
     * @param request 要处理的请求.
     * @return A {@link NetworkResponse} 数据和标头。
     * @throws VolleyError 出错时
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
