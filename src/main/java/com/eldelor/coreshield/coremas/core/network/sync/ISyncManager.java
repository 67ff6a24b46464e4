package com.eldelor.coreshield.coremas.core.network.sync;

/**
 * 통신 방식별 송수신
 * Each call returns 0 on success or an error code: -105 connect, -102 send, -103 receive.
 */
public interface ISyncManager {

	int ERR_CONNECT = -105;
	int ERR_SEND    = -102;
	int ERR_RECV    = -103;

	int connect(String protocol, String addr, String port, String method, String pinnings);

	int send(String payload);

	int recv();

	String getRespPayload();

	void close();
}
