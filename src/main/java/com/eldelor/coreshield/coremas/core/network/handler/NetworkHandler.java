package com.eldelor.coreshield.coremas.core.network.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldelor.coreshield.coremas.core.crypt.CryptManager;
import com.eldelor.coreshield.coremas.core.network.site.ISiteManager;
import com.eldelor.coreshield.coremas.core.network.sync.ISyncManager;
import com.eldelor.coreshield.coremas.core.network.sync.SyncManager;
import com.eldelor.coreshield.coremas.core.util.MasLog;

/**
 * 실제 Network 송신 동작을 수행하고 응답을 전달할 Handler
 * */
public class NetworkHandler extends Handler {

    /**
     * The states run as a chain of Handler messages: CONNECT, SEND, RECV, DISCONNECT, RESPONSE.
     * Any failure jumps straight to DISCONNECT, so close() and the listener callback still run.
     * STATE_NONE stops the chain.
     */
    private final int STATE_NONE        = 0;
    private final int STATE_CONNECT     = 1;
    private final int STATE_SEND        = 2;
    private final int STATE_RECV        = 3;
    private final int STATE_DISCONNECT  = 4;
    private final int STATE_RESPONSE    = 5;

    private Context mContext = null;
    private int mError;
    private ISiteManager mSiteManager = null;
    private ISyncManager mSyncManager = null;
    private INetworkHandlerListener mListener = null;

    private String mProtocol = null;
    private String mAddr = null;
    private String mPort = null;
    private String mMethod = null;
    private String mReqHeader = null;
    private String mReqPayload = null;
    private String mRespPayload = null;

    /**
     * NetworkHandler 생성자 (Socket)
     * 각각의 Objects 들을 받아서 초기화
     * @param context       Context
     * @param looper        Looper
     * @param addr          AszService IP 및 Port 포함
     * @param header        REST HTTP Header
     * @param payload       REST HTTP Payload
     * @param siteMgr       SiteManager
     * */
    public NetworkHandler(final Context context, final Looper looper, final String addr, final String header, final String payload,
                          final ISiteManager siteMgr) {
        super(looper);

        mContext = context;
        mAddr = addr;
        mReqHeader = header;
        mReqPayload = payload;
        mSiteManager = siteMgr;
    }

    public NetworkHandler(final Context context, final Looper looper, final String protocol, final String addr, final String port, final String method, final String header, final String payload,
                          final ISiteManager siteMgr) {
        super(looper);

        mContext = context;
        mProtocol = protocol;
        mAddr = addr;
        mMethod = method;
        mPort = port;
        mReqHeader = header;
        mReqPayload = payload;
        mSiteManager = siteMgr;

    }

    /**
     * ISyncManager 종료 처리
     * @return State to be processed
     *
     * **/

    private int close() {

        if (mSyncManager != null) {
            mSyncManager.close();
        }
        // Both success and failure go on to RESPONSE, so the listener hears exactly once per
        // start().
        return STATE_RESPONSE;
    }

    /**
     * Message 큐에 state 를 넣어줌, State에 해당하는 수행 진행
     * @param   state 다음 수행해야할 STATE
     *
     * **/
    private void goNextState(final int state) {
        // A new message is obtained because the Looper recycles the one being handled once
        // handleMessage returns.
        sendMessage(obtainMessage(state));
    }

    /**
     * 네트워크 연결 가능 여부 확인
     * @return 네트워크 사용 가능 여부
     * true: 가능 상태, false: 불가능 상태
     *
     * **/
    private boolean isConnNetwork() {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) return false;

        /* 현재 네트워크가 연결되었는지 확인 */
        boolean isAvailable = activeNetwork.isAvailable();
        boolean isConnected = activeNetwork.isConnected();

        // Either flag is enough to try connecting. A real failure then shows up as the connect()
        // error code.
        if (isAvailable || isConnected) return true;

        return false;
    }

    /**
     * 해당 URL로 소켓을 연결 (REST http/https, socket)
     * @return State to be processed
     *
     * **/

    private int open() {

        // The sync manager is left null on this path, which close() allows for.
        if (!isConnNetwork()) {
            mError = -100; // Connection Fail
            return STATE_DISCONNECT;
        }

        String syncInf = "SyncHttps";
        if (mProtocol.equals("http://")) {
            syncInf = "SyncHttp";
        } else if (mProtocol.equals("https://")) {
            syncInf = "SyncHttps";
        }

        // The site setting takes precedence over the URL scheme.
        if (mSiteManager.isUseEldeLor()) syncInf = "SyncEldeLor";

        // Only the nine-argument constructor sets mProtocol, mPort and mMethod, all of which
        // open() uses.
        String pinnings = mSiteManager.getSecureChannel();

        mSyncManager = new SyncManager(mContext, syncInf);
        mError = mSyncManager.connect(mProtocol, mAddr, mPort, mMethod, pinnings);

        if (mError == 0) {
            return STATE_SEND;
        }else{
            return STATE_DISCONNECT;
        }
    }

    /**
     * 실제 데이터를 수신할 Handler
     * mProtocol 에 따라 Receive 할 수 있는 코드를 추가해야함
     * @return State to be processed
     *
     * **/
    private int receive() {

        // On failure mRespPayload stays null, and the listener receives the recv() error code with
        // no payload.
        mError = mSyncManager.recv();

        MasLog.d("NetworkHandler::receive - error : " + mError);
        // Every branch stores the same raw payload and always ends at DISCONNECT, whatever the
        // site type.
        if (mError == 0) {

            String payload = mSyncManager.getRespPayload();
            String crpytKey = mSiteManager.getCryptKey();
            String cryptIV = mSiteManager.getCryptIV();
            String cryptComm = mSiteManager.getCryptoComm();


            /* EldeLor 통신이면 */
            if (mSiteManager.isUseEldeLor()) {
                mRespPayload = payload;

            } else {
                /* REST 통신 이면 */
                mRespPayload = payload;
                MasLog.d("mRespPayload : " + mRespPayload);
                if (mRespPayload != null && mRespPayload.length() > 0) {
                    return STATE_DISCONNECT;
                }
            }
            mRespPayload = payload;
        }
        return STATE_DISCONNECT;
    }

    /**
     * ISyncManager 응답 결과 처리
     * Listener로 응답 callback
     * @return State to be processed
     *
     * **/
    private int response() {

        if (mListener != null) {
            mListener.onResponse(mError, mRespPayload);
        }
        // Returning 0 ends the chain, since handleMessage posts nothing for 0.
        return 0;
    }


    /**
     * 데이터 Send Handler
     * mProtocol 에 따라 send 할 수 있는 코드 추가해야함.
     * @return State to be processed
     *
     * **/
    private int send() {

        String cryptKey = mSiteManager.getCryptKey();
        String cryptIV = mSiteManager.getCryptIV();
        String cryptComm = mSiteManager.getCryptoComm();

        if (mSiteManager.isUseEldeLor()) {

            mError = mSyncManager.send(mReqPayload);

        } else {

            CryptManager cryptManager = new CryptManager(cryptComm);
            MasLog.d("NetworkHandler::send - mReqPayload : " + mReqPayload);
            mError = mSyncManager.send(mReqPayload);
            MasLog.d("NetworkHandler::send - error : " + mError);
        }

        if (mError == 0) {
            return STATE_RECV;
        } else {
            return STATE_DISCONNECT;
        }
    }

    /**
     * Handler 기본 수신 Handler
     * 각 STATE 에 해당하는 수행 진행
     * @param msg What value should be STATE
     *
     * **/
    @Override
    public void handleMessage(final Message msg) {

        switch (msg.what) {

            case STATE_CONNECT: // 소켓 연결
                msg.what = open();
                break;

            case STATE_SEND: // 소켓 통신
                msg.what = send();
                break;

            case STATE_RECV: // 소켓 통신
                msg.what = receive();
                break;

            case STATE_DISCONNECT:  // 소켓 연결 해체
                msg.what = close();
                break;

            case STATE_RESPONSE:    // 응답 결과 처리
                msg.what = response();
                break;

            // Unknown values and STATE_NONE end processing without a callback.
            default:
                msg.what = 0;
                break;
        }

        // msg.what is reused to carry the next state, and 0 means stop.
        if (msg.what != 0) {
            goNextState(msg.what);
        }
    }

    /**
     * Network 이벤트를 처리하기 위한 Listener 등록
     * @param listener 등록할 이벤트 Listener
     * **/
    public void start(final INetworkHandlerListener listener) {

        // The listener is set before CONNECT is posted, so it is in place when RESPONSE runs on
        // the looper thread.
        mListener = listener;
        goNextState(STATE_CONNECT);
    }
}
