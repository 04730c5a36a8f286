package com.mibetro.midrive.base.http;

import d.a.b0;

import app.typed.s;

public interface ApiRequest<M, S> {
    /**
     * Builds the call against the given service; HttpCaller subscribes to it on its dispatcher
     * thread.
     */
    b0<s<M>> call(S service);
}
