/*
 * Reports to the server that a delivered message was opened, off the UI thread. The caller passes
 * five strings to execute. doInBackground merges them with device values from the shared
 * DeviceInfoHelper into one JSON object and hands its text to postOpenReport. That method POSTs
 * the text to the configured server URL plus /apis/open and returns the response body. The
 * overridden UI callbacks only defer to AsyncTask, so the returned body is not used in this class.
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

// 개봉알림 작업
public class OpenReportTask extends AsyncTask<String, Void, String> {
    /**
     * Device settings from the DeviceInfoStore singleton; they supply the payload identifiers and
     * the server base URL that both the request and the hostname check read.
     */
    DeviceInfoHelper settings;

    public OpenReportTask(Context context){
        this.settings = DeviceInfoStore.getInstance(context).getHelper();
    }

    /**
     * Reads the response line by line and joins the lines with no separator, so line breaks in the
     * body are dropped; it closes the stream when done.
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

    @Override
    protected String doInBackground(String... str) { // 백그라운드 작업은 이 메소드에서.
        // Stays empty if building the JSON fails, and in that case an empty body is still posted.
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            // Needs at least five arguments in the order create_at, doc_id, cmp_nm, send_at,
            // agent_id; fewer throws ArrayIndexOutOfBoundsException, which is not caught here.
            json.accumulate("doc_id", str[1]);
            json.accumulate("agent_id", str[4]);
            json.accumulate("uuid", this.settings.getUuid());
            json.accumulate("cust_no", this.settings.getCustNo());
            json.accumulate("fcm_token", this.settings.getFcmToken());
            json.accumulate("os_type_code", this.settings.getOsTypeCode());
            json.accumulate("package_nm", this.settings.getPackageName());
            json.accumulate("cmp_nm", str[2]);
            json.accumulate("create_at", str[0]);
            json.accumulate("send_at", str[3]);
            json.accumulate("result_code", 1);
            jsonString = json.toString();
            Log.d("웨이브 오픈 전문",jsonString);
        } catch (JSONException e) {
            Log.d("웨이브 전문 생성 에러","에러발생");
            e.printStackTrace();
        }
        return postOpenReport(jsonString);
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

    // 개봉성공 이벤트 전송
    public String postOpenReport(String data) {
        String result = "";
        try {
		// A malformed URL throws MalformedURLException, an IOException, which the outer handler
		// catches, leaving the result empty.
		URL url = new URL(this.settings.getServerUrl() + "/apis/open");
            HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
            if (httpCon instanceof HttpsURLConnection) {
                HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String domain = settings.getServerUrl();
                        // Accepts a host only if the configured server URL is non-empty, contains
                        // the host name as a substring, and the platform's default verifier also
                        // accepts it; an empty URL rejects every host.
                        return (TextUtils.isEmpty(domain)) ? false : domain.contains(hostname)
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                ((HttpsURLConnection)httpCon).setHostnameVerifier(hv);
            }
            httpCon.setRequestProperty( "Accept", "application/json" );
            httpCon.setRequestProperty( "Content-type", "application/json" );
            // Connect and read each time out after 2000 ms; a timeout raises an IOException, and
            // the method then returns the empty result.
            httpCon.setConnectTimeout(2*1000);
            httpCon.setReadTimeout(2*1000);
            // These settings must be made before getOutputStream, which opens the connection.
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            try {
                OutputStream os = httpCon.getOutputStream();
                try {
                    os.write( data.getBytes("utf-8") );
                    os.flush();
                } finally {
                    os.close();
                }
                InputStream is = null;
                is = httpCon.getInputStream();
                // An HTTP error status makes getInputStream throw IOException instead, so result
                // stays empty; the else branch runs only if a null stream comes back.
                if (is != null) {
                    Log.d("오픈성공", "오픈성공");
                    result = readStream(is);
                } else {
                    result = "Did not work!";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the connection whether or not the exchange succeeded.
                httpCon.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return result;
    }
}
