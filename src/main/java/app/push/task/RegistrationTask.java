/*
 * Registers this device with the server from a background thread. doInBackground ignores its
 * arguments and builds a JSON object entirely from values in the shared DeviceInfoHelper. It
 * returns "FAIL" without any network call when no FCM token is stored. Otherwise postRegistration
 * POSTs the JSON text, encoded as EUC-KR, to the server base URL plus /apis/registration and
 * returns the response body, or "fail" if the exchange throws. The UI callbacks only defer to
 * AsyncTask.
 */
package app.push.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.deviceinfo.DeviceInfoHelper;
import app.deviceinfo.DeviceInfoStore;

/**
 * 서버에 기기 정보를 등록하는 작업
 *
 */

public class RegistrationTask extends AsyncTask<String, Void, String> {
    /**
     * Shared device settings from the DeviceInfoStore singleton; they are the single source of the
     * payload, the token check and the server URL.
     */
    DeviceInfoHelper settings;

    public RegistrationTask(Context context){
        this.settings = DeviceInfoStore.getInstance(context).getHelper();
    }

    /**
     * Joins the response lines with nothing between them, so line breaks disappear, and closes the
     * stream afterwards.
     */
    private static String readStream( InputStream is ) throws IOException {
    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
    String line;
    StringBuilder sb = new StringBuilder();
    while ((line = rd.readLine()) != null) {
        sb.append( line );
        }
        is.close();
        return sb.toString();
    }

    public String postRegistration(String data) {
        // Lower-case "fail" is returned on any caught exception, unlike the upper-case "FAIL" that
        // doInBackground returns for a missing token.
        String result = "fail";
        Log.d("웨이브", settings.getServerUrl());
        try {
		// A malformed base URL throws MalformedURLException, which the outer IOException handler
		// catches.
		URL url = new URL(settings.getServerUrl() + "/apis/registration");
            HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
            if (httpCon instanceof HttpsURLConnection) {
                HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String domain = settings.getServerUrl();
                        // Accepts a host only when the configured server URL is non-empty,
                        // contains the host name as a substring, and the default verifier also
                        // approves; an empty URL rejects every host.
                        return (TextUtils.isEmpty(domain)) ? false : domain.contains(hostname)
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                ((HttpsURLConnection)httpCon).setHostnameVerifier(hv);
            }
            httpCon.setRequestProperty( "Accept", "application/json" );
            httpCon.setRequestProperty( "Content-type", "application/json" );
            // Both connect and read give up after 2000 ms, and the resulting IOException leaves
            // the result at "fail".
            httpCon.setConnectTimeout(2*1000);
            httpCon.setReadTimeout(2*1000);
            // Set before getOutputStream, because that call opens the connection.
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            try {
                OutputStream os = httpCon.getOutputStream();
                try {
                    // Unlike the open and receive reports, this body is encoded as EUC-KR rather
                    // than UTF-8.
                    os.write(data.getBytes("euc-kr"));
                    os.flush();
                } finally {
                    os.close();
                }
                InputStream is = null;
                is = httpCon.getInputStream();
                // An HTTP error status throws IOException from getInputStream, so result keeps
                // "fail"; the else branch covers only a null stream.
                if (is != null) {
                    result = readStream(is);
                } else {
                    result = "fail";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Frees the connection on every path.
                httpCon.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return result;
    }

    @Override
    protected String doInBackground(String... str) { // 백그라운드 작업은 이 메소드에서.
        // If JSON construction fails, this empty string would be sent, provided a token exists.
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            // Every field comes from settings, so the arguments passed to execute have no effect.
            json.accumulate("uuid", settings.getUuid());
            json.accumulate("cust_no", settings.getCustNo());
            json.accumulate("fcm_token", settings.getFcmToken());
            json.accumulate("device_type", settings.getDeviceType());
            json.accumulate("device_model", settings.getDeviceModel());
            json.accumulate("os_type_code", settings.getOsTypeCode());
            json.accumulate("os_ver", settings.getOsVer());
            json.accumulate("app_ver", settings.getAppVer());
            json.accumulate("sdk_ver", settings.getSdkVer());
            json.accumulate("create_at", settings.getCreateAt());
            json.accumulate("package_nm", settings.getPackageName());
            jsonString = json.toString();
            Log.d("웨이브 등록 전문", jsonString);
        } catch (JSONException e) {
            Log.d("웨이브 전문 생성 에러", "에러발생");
            e.printStackTrace();
        }
        // The JSON is built even when the token is missing, but it is never posted in that case.
        if (TextUtils.isEmpty( settings.getFcmToken() )) {
            // token이 설정되지 않은 상태
            return "FAIL";
        }

        return postRegistration(jsonString);
    }

    @Override
    // 백그라운드 작업이 끝나고 UI 작업을 위한 메소드
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
