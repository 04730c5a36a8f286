package com.mibetro.midrive.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.mibetro.midrive.volley.UnknownHostError;

import java.net.UnknownHostException;

/**
 * Volley's BasicNetwork, where a host that DNS cannot resolve ends as {@link UnknownHostError}
 * rather than as a plain NoConnectionError.
 */
public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {

    public BasicNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            return super.performRequest(request);
        } catch (NoConnectionError e) {
            if (e.getCause() instanceof UnknownHostException) {
                throw new UnknownHostError(request.getUrl(), e.getCause());
            }
            throw e;
        }
    }
}
