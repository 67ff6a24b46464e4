/*
 * A caller drives one exchange through the shared connection field in a fixed order: connect opens
 * it and checks the peer, send writes the body, recv reads the status and body, getRespPayload
 * returns the text, and close drops the connection. Each step reports failure only as one of the
 * interface's error codes and logs the exception rather than throwing it.
 */
package com.eldelor.coreshield.coremas.core.network.sync;

import android.content.Context;
import android.util.Base64;

import com.eldelor.coreshield.coremas.core.util.MasLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * REST 송수신 (SyncHttp, SyncHttps)
 * One POST of a JSON payload per connect/send/recv. Over https the server's chain must hold a key
 * whose SHA-256 is one of the pins; with no pins no https peer is trusted. SyncEldeLor is not
 * available here and fails at connect.
 */
public class SyncManager implements ISyncManager {

	/**
	 * Both the connect and the read timeouts use this value, 10 seconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private Context mContext = null;
	private String mSyncInf = null;
	private HttpURLConnection mConn = null;
	private String mRespPayload = null;

	public SyncManager(Context context, String syncInf) {
		mContext = context;
		mSyncInf = syncInf;
	}

	@Override
	public int connect(String protocol, String addr, String port, String method, String pinnings) {
		if (!"SyncHttp".equals(mSyncInf) && !"SyncHttps".equals(mSyncInf)) {
			MasLog.e("SyncManager::connect - unsupported : " + mSyncInf);
			return ERR_CONNECT;
		}

		try {
			// A port of "-1" leaves the port part out, so the url is the protocol, address and
			// method joined directly.
			String url = protocol + addr + ("-1".equals(port) ? "" : ":" + port) + method;
			MasLog.d("SyncManager::connect - " + url);

			mConn = (HttpURLConnection) new URL(url).openConnection();
			mConn.setConnectTimeout(TIMEOUT);
			mConn.setReadTimeout(TIMEOUT);
			mConn.setUseCaches(false);
			mConn.setDoOutput(true);
			mConn.setRequestMethod("POST");
			mConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			mConn.setRequestProperty("Accept", "application/json");
			// The server certificates can only be read once the TLS handshake is done, so the pin
			// check has to come after connect.
			mConn.connect();

			if (mConn instanceof HttpsURLConnection) {
				if (!isPinned(((HttpsURLConnection) mConn).getServerCertificates(), pinnings)) {
					MasLog.e("SyncManager::connect - pinning failed");
					return ERR_CONNECT;
				}
			} else if ("SyncHttps".equals(mSyncInf)) {
				return ERR_CONNECT;
			}
		} catch (Exception e) {
			MasLog.e("SyncManager::connect - " + e);
			return ERR_CONNECT;
		}

		return 0;
	}

	private boolean isPinned(Certificate[] chain, String pinnings) throws Exception {
		if (chain == null || pinnings == null || pinnings.trim().length() <= 0)
			return false;

		// Spaces are removed before splitting on commas, so "sha256/a, sha256/b" yields two exact
		// pins.
		List<String> pins = Arrays.asList(pinnings.replace(" ", "").split(","));
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		for (Certificate cert : chain) {
			byte[] spki = cert.getPublicKey().getEncoded();
			// digest also resets the digest, so one instance serves every certificate in the
			// chain.
			String pin = "sha256/" + Base64.encodeToString(md.digest(spki), Base64.NO_WRAP);
			if (pins.contains(pin))
				return true;
		}

		return false;
	}

	@Override
	public int send(String payload) {
		// Calling send or recv before connect or after close hits the null connection inside the
		// try and returns the error code.
		try {
			OutputStream out = mConn.getOutputStream();
			// A null payload sends an empty body.
			out.write(payload == null ? new byte[0] : payload.getBytes("UTF-8"));
			out.flush();
			out.close();
		} catch (Exception e) {
			MasLog.e("SyncManager::send - " + e);
			return ERR_SEND;
		}

		return 0;
	}

	@Override
	public int recv() {
		try {
			int status = mConn.getResponseCode();
			// Any status outside 200 to 299 fails without reading the body, and the previous
			// response text stays in place.
			if (status < 200 || status >= 300) {
				MasLog.e("SyncManager::recv - http " + status);
				return ERR_RECV;
			}

			InputStream in = mConn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			in.close();

			mRespPayload = new String(body.toByteArray(), "UTF-8");
		} catch (Exception e) {
			MasLog.e("SyncManager::recv - " + e);
			return ERR_RECV;
		}

		return 0;
	}

	@Override
	public String getRespPayload() {
		return mRespPayload;
	}

	@Override
	public void close() {
		if (mConn != null) {
			mConn.disconnect();
			mConn = null;
		}
	}
}
