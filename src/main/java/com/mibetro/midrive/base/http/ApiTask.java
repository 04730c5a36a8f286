/*
 * Starts some work, reports to the callback, and returns the ApiCall that represents the work.
 */
package com.mibetro.midrive.base.http;

public interface ApiTask<M> {
    ApiCall<M> enqueue(ApiCall.Callback<M> callback);
}
