/*
 * OkHttp interceptor that reruns a request after certain I/O failures, allowing up to maxRetries
 * extra attempts. interceptWithRetry loops on chain.proceed, and after each failure asks
 * shouldRetry. shouldRetry refuses one-shot bodies when routeException is true and otherwise
 * defers to the exception rules in isRetryable. The loop also stops once the count is used up, or
 * whenever AppHelper.isConnectedToPluginWifi returns true.
 */
package com.mibetro.midrive.base.http;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppHelper;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RouteException;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.Interceptor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class RetryInterceptor implements Interceptor {
    /**
     * Public and mutable, and read after each failure, so changing it affects requests already in
     * the loop.
     */
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Response interceptWithRetry(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // 每个请求单独计数
        int retryCount = 0;
        while (true) {
            try {
                Response response = chain.proceed(request);
                return response;
            } catch (RouteException e) {
                // This path passes routeException false, so the body check is skipped and a
                // SocketTimeoutException can be retried; it rethrows getFirstConnectException(), not e.
                if (!shouldRetry(e.getLastConnectException(), false, request)) {
                    throw e.getFirstConnectException();
                }
                // Worked example with maxRetries 2: failures at counts 0 and 1 pass this check and
                // loop again, and the third failure sees 2 and throws, so proceed runs at most
                // three times. A true AppHelper result ends retrying immediately.
                if (retryCount >= maxRetries || AppHelper.isConnectedToPluginWifi(BaseApplication.getAppContext())) {
                    throw e.getFirstConnectException();
                }
            } catch (IOException e) {
                // routeException is true unless e is a ConnectionShutdownException, so such failures get no timeout retry
                // and do get the body check.
                if (!shouldRetry(e, !(e instanceof ConnectionShutdownException), request)) {
                    throw e;
                }
                if (retryCount >= maxRetries || AppHelper.isConnectedToPluginWifi(BaseApplication.getAppContext())) {
                    throw e;
                }
            }
            // Reached only after a retryable failure. The same Request object is sent again with
            // no delay.
            retryCount++;
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // intercept only delegates; all retry logic lives in interceptWithRetry.
        return interceptWithRetry(chain);
    }

    /**
     * A null body skips the one-shot check and goes straight to isRetryable.
     */
    private boolean shouldRetry(IOException e, boolean routeException, Request request) {
        //判断请求的异常情况是否需要重连
        boolean isRecover;
        // When routeException is true, a request whose body is one-shot is never retried.
        if (routeException && request.body() != null && request.body().isOneShot()) {
            //如果是RequestBody是一个UnrepeatableRequestBody,那么不进行重连
            isRecover = false;
        } else {
            // 如果触发的异常是以下异常的话那么会进行重连请求
            isRecover = isRetryable(e, routeException);
        }
        return isRecover;
    }

    /**
     * The checks run in order, and the first matching type decides. ProtocolException and
     * SSLPeerUnverifiedException are never retried. An InterruptedIOException that is not a
     * SocketTimeoutException is never retried either.
     */
    private boolean isRetryable(IOException e, boolean routeException) {
        if (e instanceof ProtocolException) {
            // 没有办法给定的http的协议是否是有效的,直接抛出异常
            return false;
        }
        if (e instanceof InterruptedIOException) {
            // 如果是超时相关异常,但是连接没有建立它仍旧是安全的,那么认为是一场类需要进行重连请求
            // 如果请求是发送过去了,相应的请求就没办法确认(可能服务端迟迟没有相应)那么就进行重连了
            return (e instanceof SocketTimeoutException) && !routeException;
        }
        // An SSLHandshakeException with any other cause falls through the remaining checks and is
        // retried.
        if (e instanceof SSLHandshakeException) {
            // 因为证书错误相关引起的异常不进行重新请求
            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }
        if (e instanceof SSLPeerUnverifiedException) {
            // 没办法验证自费服务的ssl证书抛出的异常
            return false;
        }
        // 对于其他异常则进行重试请求
        return true;
    }
}
