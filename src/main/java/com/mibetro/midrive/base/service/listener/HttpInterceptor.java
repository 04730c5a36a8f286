/*
 * Declares a single boolean query, shouldInterceptRequest, for HTTP request interception.
 */
package com.mibetro.midrive.base.service.listener;

/**
 * 用于Http请求的拦截器
 *
 */
public interface HttpInterceptor {

    public boolean shouldInterceptRequest();
}
