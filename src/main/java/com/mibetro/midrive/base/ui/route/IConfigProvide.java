/*
 * ARouter provider interface that exposes connection settings: a server address, a base URL, a
 * timeout in milliseconds and an Rx fetch of socket access info for a given parameter.
 */
package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;

import io.reactivex.Observable;

public interface IConfigProvide extends IProvider {

    Observable<MaiCommonResult<SocketAccessInfo>> fetchSocketAccess(String param);

    String getServerAddress();

    String getBaseUrl();

    int getTimeoutMillis();
}
