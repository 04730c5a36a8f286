package com.mibetro.midrive.volley;

/**
 * 重试政策为a {@link Request}.
 */
public interface RetryPolicy {

    /**
     * 返回当前超时（已用于logging）。
     */
    public int getCurrentTimeout();

    /**
     * 返回当前重试的次数（用于记录）。
     */
    public int getCurrentRetryCount();

    /**
     * 准备在上一次尝试时重试指定错误。可以抛出VolleyError以停止重试。
     * @param error 在最后一次尝试时发生的错误。
     */
    public void retry(VolleyError error) throws VolleyError;
}
