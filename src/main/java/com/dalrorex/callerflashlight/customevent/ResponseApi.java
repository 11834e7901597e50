/*
 * Three-outcome callback: a result string, a failure string, or onNetworkNotAvailable.
 */
package com.dalrorex.callerflashlight.customevent;

public interface ResponseApi {
    void onResponse(String jsonResult);
    void onFailed(String result);
    void onNetworkNotAvailable();
}
