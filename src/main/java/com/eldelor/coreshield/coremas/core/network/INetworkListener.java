package com.eldelor.coreshield.coremas.core.network;

/**
 * INetworkListener
 * Network 수행 후 응답 이벤트를 전달할 Listener
 */
public interface INetworkListener {

    /**
     * Receives the outcome of one request. An error of 0 means the exchange succeeded, and -100
     * means there was no usable network. resultMsg is null when nothing was received. It is called
     * on the background handler thread, not the caller's thread.
     */
    void onRespResult(final int error, final String resultMsg);
}
