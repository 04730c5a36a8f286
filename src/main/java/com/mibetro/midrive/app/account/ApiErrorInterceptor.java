package com.mibetro.midrive.app.account;

import c.d.a.o;
import c.d.a.q;

import com.mibetro.midrive.base.bus.LiveDataBus;

import e.c0;
import e.e0;
import e.f0;
import e.w;
import e.x;

import java.io.IOException;

/**
 * Checks JSON responses for a server error flag and posts events on LiveDataBus. Callers still
 * receive the response and are not interrupted.
 */
public class ApiErrorInterceptor implements w {

    @Override
    public e0 intercept(w.a_2 chain) throws IOException {
        c0 request = chain.U();
        e0 response = chain.a(request);
        if (response.C()) {
            if (response.a() != null && response.a().g() != null
                    && "json".equalsIgnoreCase(response.a().g().b())) {
                x contentType = response.a().g();
                f0 body = response.a();
                String bodyString;
                try {
                    bodyString = body.e();
                    o bodyJson = q.b(bodyString).l();
                    if (bodyJson.e("error") && bodyJson.a("error").d()) {

                        // Defaults to 0 when errorCode is absent. That matches neither code, so no
                        // event is posted and the body is only rebuilt.
                        int resultCode = 0;
                        if (bodyJson.e("errorCode")) {
                            resultCode = bodyJson.a("errorCode").i();
                        }
                        //登录过期
                        if (resultCode == 500001) {
                            LiveDataBus.getInstance().with("app_login_expired", String.class).postValue(request.h().toString());
                        }
                        //注销成功
                        else if (resultCode == 500006) {
                            // Stays 0 if resultBodyObject or its deleteDate is missing or
                            // malformed. The removal event is still posted with 0.
                            long deleteDate = 0;
                            try {
                                deleteDate = bodyJson.a("resultBodyObject").l().a("deleteDate").n();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bodyJson.f("resultBodyObject");
                            LiveDataBus.getInstance().with("app_account_remove", Long.class).postValue(deleteDate);
                        }
                    }
                    // The response is rebuilt from bodyJson under the original content type, so
                    // the caller sees the JSON as changed above.
                    return response
                            .F()
                            .a(f0.a(contentType, bodyJson.toString()))
                            .a();
                } catch (Exception e) {
                    // On a parse or read failure, execution falls through to returning the
                    // original response.
                    e.printStackTrace();
                } finally {
                    body.close();
                }
            }
        }
        return response;
    }

}
