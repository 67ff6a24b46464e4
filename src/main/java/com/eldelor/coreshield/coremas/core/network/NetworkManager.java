/*
 * Sends auth, detect, self-check and server-policy requests to the URL from MasComm, using one
 * NetworkHandler per request. The constructor starts one background daemon HandlerThread, and
 * every handler made here runs on its Looper. Each handler's connect, send, receive, close and
 * response steps therefore run as messages on that thread. Each req* method builds its protocol
 * object, takes the header and the site-coded payload, and splits the MasComm URL into the shared
 * req_* fields. It then starts the handler with mHandlerListener, which passes results back to the
 * constructor's listener on the handler thread.
 */
package com.eldelor.coreshield.coremas.core.network;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.eldelor.coreshield.coremas.MasComm;
import com.eldelor.coreshield.coremas.core.network.handler.INetworkHandlerListener;
import com.eldelor.coreshield.coremas.core.network.handler.NetworkHandler;
import com.eldelor.coreshield.coremas.core.network.protocol.AppAuthProtocol;
import com.eldelor.coreshield.coremas.core.network.protocol.DetectProtocol;
import com.eldelor.coreshield.coremas.core.network.protocol.SelfcheckProtocol;
import com.eldelor.coreshield.coremas.core.network.protocol.SvrpolicyProtocol;
import com.eldelor.coreshield.coremas.core.network.site.ISiteManager;
import com.eldelor.coreshield.coremas.core.network.site.SiteManager;
import com.eldelor.coreshield.coremas.core.util.MasLog;

import java.net.MalformedURLException;
import java.net.URL;

public class NetworkManager implements INetworkManager { // NetworkHandler를 생성하고 실행함

    /**
     * Every NetworkHandler is built on this Looper, so all request steps run one message at a time
     * on the same thread.
     */
    private Looper mLooper = null;
    /**
     * May be null, and then mHandlerListener drops results.
     */
    private INetworkListener mListener = null;

    /**
     * Shared by all req* calls and rewritten on each one. If parsing fails they keep the previous
     * request's values, or empty strings before any successful parse.
     */
    private String req_protocol = "";
    private String req_host = "";
    private String req_port = "";
    private String req_path = "";

    /**
     * Built once from the site code and handed to each handler, which reads settings from it such
     * as whether to use the EldeLor channel.
     */
    private ISiteManager mSiteManager;

    private int mSiteCode;

    /**
     * INetworkHandlerListener
     * Handler로 부터 응답 이벤트를 전달받을 Listener
     * */
    private INetworkHandlerListener mHandlerListener = new INetworkHandlerListener() {

        @Override
        public void onResponse(final int error, final String resultMsg) {
            // Runs on the handler thread; the null check lets requests still run when no listener
            // was given.
            if (mListener != null) {
                mListener.onRespResult(error, resultMsg);
            }
        }
    };

    public NetworkManager (Context context, int siteCode, INetworkListener listener) {
        mListener = listener;
        // Must happen before any req* call, since every handler is created on this Looper.
        mLooper = createHandlerThread(context.getPackageName() + "_thread");
        mSiteManager = new SiteManager(context, siteCode);
        mSiteCode = siteCode;
    }

    private Looper createHandlerThread(final String name) {
        HandlerThread thread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        thread.setDaemon(true);
        thread.start();
        // getLooper waits until the started thread has prepared its Looper, so the value returned
        // is ready for handlers.
        return thread.getLooper();
    }


    @Override
    public void reqAuth(final Context context) { // 앱 인증

        AppAuthProtocol protocol = new AppAuthProtocol(context);
        String header = protocol.getReqHeader();
        String req = protocol.getReqPayload(mSiteCode);


        try {
            req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
            req_host = new URL(MasComm.getInst().getUrl()).getHost();
            // URL.getPort returns -1 when the URL has no explicit port, so req_port then becomes
            // "-1"; no default port is filled in here.
            int port = new URL(MasComm.getInst().getUrl()).getPort();
            req_path = new URL(MasComm.getInst().getUrl()).getPath();
            req_port = String.valueOf(port);

        } catch (MalformedURLException e) {
            // Only the stack trace is printed, and the request still goes ahead with the req_*
            // values left from before.
            e.printStackTrace();
        }

        // The URL path comes first and the protocol's method follows, e.g. path "/a" plus method
        // "/b" gives "/a/b".
        String req_method = req_path + protocol.getReqMethod();


        // The handler keeps its own references to these strings, so later req_* changes made by
        // another call do not affect it.
        NetworkHandler handler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, req_method, header, req,
                mSiteManager);
        // Registers mHandlerListener and queues the connect step; this returns before any network
        // I/O.
        handler.start(mHandlerListener);
    }

    @Override
    public void reqDetect(final Context context, String authCode) { // 앱 위변조 탐지

        // authCode goes only to the DetectProtocol constructor; the rest is the same as in
        // reqAuth.
        DetectProtocol protocol = new DetectProtocol(context, authCode);
        String header = protocol.getReqHeader();
        String req = protocol.getReqPayload(mSiteCode);

        try {
            req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
            req_host = new URL(MasComm.getInst().getUrl()).getHost();
            int port = new URL(MasComm.getInst().getUrl()).getPort();
            req_path = new URL(MasComm.getInst().getUrl()).getPath();
            req_port = String.valueOf(port);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String req_method = req_path + protocol.getReqMethod();


        NetworkHandler handler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, req_method, header,
                req, mSiteManager);
        handler.start(mHandlerListener);
    }

    @Override
    public void reqSelfcheck(final Context context, final String cmd, final String value) { // 자체 점검

        // cmd and value go only to the SelfcheckProtocol constructor; the URL handling and handler
        // start are the same as in reqAuth.
        SelfcheckProtocol protocol = new SelfcheckProtocol(context, cmd, value);

        String header = protocol.getReqHeader();
        String req = protocol.getReqPayload(mSiteCode);
        try {
            req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
            req_host = new URL(MasComm.getInst().getUrl()).getHost();
            int port = new URL(MasComm.getInst().getUrl()).getPort();
            req_path = new URL(MasComm.getInst().getUrl()).getPath();
            req_port = String.valueOf(port);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String req_method = req_path + protocol.getReqMethod();

        NetworkHandler handler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, req_method, header,
                req, mSiteManager);
        handler.start(mHandlerListener);
    }

    @Override
    public void reqSvrpolicy(final Context context) {

        // Same flow as reqAuth, except that the payload is also logged before the URL is parsed.
        SvrpolicyProtocol protocol = new SvrpolicyProtocol(context);

        String header = protocol.getReqHeader();
        String req = protocol.getReqPayload(mSiteCode);

        MasLog.e("payload = "+req);

        try {
            req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
            req_host = new URL(MasComm.getInst().getUrl()).getHost();
            int port = new URL(MasComm.getInst().getUrl()).getPort();
            req_path = new URL(MasComm.getInst().getUrl()).getPath();
            req_port = String.valueOf(port);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String req_method = req_path + protocol.getReqMethod();

        NetworkHandler handler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, req_method, header,
                req, mSiteManager);
        handler.start(mHandlerListener);

    }
}
