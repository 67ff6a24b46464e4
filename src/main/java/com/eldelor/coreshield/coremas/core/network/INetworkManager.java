/*
 * Declares the four request entry points; each call starts a request and returns no result
 * directly.
 */
package com.eldelor.coreshield.coremas.core.network;

import android.content.Context;

public interface INetworkManager {

    void reqAuth(Context context);
    void reqDetect(Context context, String  authCode);
    void reqSvrpolicy(Context context);
    void reqSelfcheck(Context context, String cmd, String value);

}
