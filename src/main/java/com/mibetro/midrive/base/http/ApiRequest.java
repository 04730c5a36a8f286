/*
 * Maps a service instance to an Observable of Retrofit responses for model type M.
 */
package com.mibetro.midrive.base.http;

import io.reactivex.Observable;

import retrofit2.Response;

public interface ApiRequest<M, S> {
    Observable<Response<M>> call(S service);
}
