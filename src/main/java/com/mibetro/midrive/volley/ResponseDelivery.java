package com.mibetro.midrive.volley;

/**
 * 处理一个传递类的接口解析响应并将其传回主线程。
 */
public interface ResponseDelivery {
    /**
     * 将请求的响应解析发送给主服务线程对于传递。
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * 将请求的响应解析发送给主服务线程对于传递。
     * You can pass an optional {@link Runnable}发布到响应之后线程。
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * 将请求的错误解析发送给主服务线程对于传递。
     */
    public void postError(Request<?> request, VolleyError error);
}
