package com.eldelor.coreshield.coremas.core.network.handler;

/**
 * Handler로부터 응답 이벤트를 전달받을 Listener
 * */
public interface INetworkHandlerListener {

    void onResponse(final int error, final String resultMsg);
}
