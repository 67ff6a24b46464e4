/*
 * Registers the device for push delivery and keeps the registration state in a local database
 * opened through DeviceInfoHelper on "deviceInfo.db". Each method opens its own helper, so the
 * database is the state shared between calls. create stores the FCM token and device details and
 * reports registration; remove clears that state and deletes the Firebase instance id;
 * sendUpdateInfoToServer refreshes token and version details before an update report. Server tasks
 * run on the thread pool but are awaited with get().
 */
package com.velsavio.ldcc.wave.wave;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.deviceinfo.DeviceInfoHelper;
import app.deviceinfo.UuidUtils;
import app.push.task.RegistrationTask;
import app.push.task.UpdateTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public enum  WaveManager {
    INSTANCE;
    /**
     * Timestamp pattern of 14 digits from the four-digit year through the seconds, then a dot and
     * three millisecond digits, using the Korean locale.
     */
    SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.KOREA);

    /**
     * appInfo must hold the package name at index 0 and the version name at index 1, the layout
     * buildAppInfo produces. The created flag is written last, after all device fields.
     */
    private void saveDeviceInfo(String serverUrl, String agentId, String uuid,
                                String custNo, String[] appInfo, Context context) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);
        dbHelper.setServerUrl(serverUrl);
        dbHelper.setUuid(uuid);
        dbHelper.setAgentId(agentId);
        dbHelper.setCustNo(custNo);
        dbHelper.setDeviceType("1");
        dbHelper.setDeviceModel(Build.MODEL);
        dbHelper.setOsTypeCode("1");
        dbHelper.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        dbHelper.setAppVer(appInfo[1]);
        dbHelper.setSdkVer("2.0.2");
        dbHelper.setCreateAt(dateFormat.format(new Date(System.currentTimeMillis())));
        dbHelper.setPackageNm(appInfo[0]);

        dbHelper.setCreated(1);
    }

    private void saveTokenInfo(String[] appInfo, Context context) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);
        dbHelper.setFcmToken(FirebaseInstanceId.getInstance().getToken());
        dbHelper.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        dbHelper.setAppVer(appInfo[1]);
        dbHelper.setSdkVer("2.0.2");
    }

    /**
     * Uses "NotDetected" as the version when the package manager cannot find this package.
     */
    private String[] buildAppInfo(Context context) {
        String[] appInfo = new String[2];
        appInfo[0] = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appInfo[1] = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appInfo[1] = "NotDetected";
        }

        return appInfo;
    }

    public static WaveManager getInstance(){
        return INSTANCE;
    }

    /**
     * Returns 2 when the database already marks the device as created, 1 after a new registration
     * the server accepted, and 0 when no uuid could be made or registration answered "fail".
     * Whatever the outcome, an empty stored FCM token is filled first, and the reporter gets this
     * context for later open reports.
     */
    public int create(String serverUrl, String[] appInfo, String agentId, String custNo, int waveMode, Context context) {
        WaveResultReporter.getInstance().setContext(context);

        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);

        boolean tokenEmpty = TextUtils.isEmpty(dbHelper.getFcmToken());
        if (tokenEmpty) {
            dbHelper.setFcmToken(FirebaseInstanceId.getInstance().getToken());
        }
        if (dbHelper.getCreated() == 0) {
            String uuid = createUUID(context);

            if (uuid != null) {
                dbHelper.setWaveMode(waveMode);
                saveDeviceInfo(serverUrl, agentId, uuid, custNo, appInfo, context);
                // saveDeviceInfo has set the created flag to 1; a failed registration resets it to
                // 0, so a later create call tries again instead of returning 2.
                if (sendRegistrationInfoToServer(context).equalsIgnoreCase("fail")) {
                    dbHelper.setCreated(0);
                    return 0;
                }
                return 1;
            } else {
                dbHelper.setCreated(0);
            }
        } else {
            return 2;
        }

        return 0;
    }

    public String createUUID(Context context) {
        return UuidUtils.getWaveUuid(context);
    }

    public String getCurrentWaveToken(Context context) {
        DeviceInfoHelper helper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);
        return helper.getFcmToken();
    }

    public String getTokenFromServer(String key) {
        String keyString = "";

        return keyString;
    }

    /**
     * True only when the stored flag is exactly 1.
     */
    public boolean getWaveCreated(Context context) {
        DeviceInfoHelper helper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);
        return helper.getCreated() == 1;
    }

    public String getWaveCustNo(Context context) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);

        String result = dbHelper.getCustNo();
        // A missing customer number is returned as an empty string, never null.
        return result != null? result: "";
    }

    public int getWaveMode(Context context) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);

        return dbHelper.getWaveMode();
    }

    public String getWaveUUID(Context context) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);

        String result = dbHelper.getUuid();
        return result != null? result: "";
    }

    public boolean isTokenReady() {
        return FirebaseInstanceId.getInstance().getToken() != null;
    }

    /**
     * Clears the created flag, stored messages and token, then deletes the Firebase instance id in
     * the background; any exception thrown along the way makes the result false.
     */
    public boolean remove(Context context) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);

        try {
            dbHelper.setCreated(0);
            dbHelper.clearMessages();
            dbHelper.setFcmToken("");
            new TokenDeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Mode 0 keeps the stored token and Firebase instance id and only clears the created flag and
     * messages, outside the try, so an exception there reaches the caller; any other mode behaves
     * like remove(Context).
     */
    public boolean remove(Context context, int mode) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);

        if (mode == 0) {
            dbHelper.setCreated(0);
            dbHelper.clearMessages();
        } else {
            try {
                dbHelper.setCreated(0);
                dbHelper.clearMessages();
                dbHelper.setFcmToken("");
                new TokenDeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Waits for RegistrationTask; interruption or a failure inside the task yields "fail", the
     * string create compares case-insensitively.
     */
    public String sendRegistrationInfoToServer(Context context) {
        AsyncTask<String, Void, String> addResult = new RegistrationTask(context);
        try {
            return addResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return "fail";
    }

    public String sendUpdateInfoToServer(String token, Context context) {
        String result = "";
        String[] appInfo = buildAppInfo(context);
        // Token, OS version and app version are saved before the update task runs; the token saved
        // comes from FirebaseInstanceId, not from the token argument.
        saveTokenInfo(appInfo, context);

        AsyncTask<String, Void, String> updateResult = new UpdateTask(context);
        try {
            String updateTime = dateFormat.format(new Date(System.currentTimeMillis()));

            // The task receives the current time in dateFormat's pattern and the token. On failure
            // the result is the exception's message, which may be null, hence String.valueOf in
            // the log.
            result = updateResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateTime, token).get();
        } catch (InterruptedException e) {
            result = e.getMessage();
            e.printStackTrace();
        } catch (ExecutionException e) {
            result = e.getMessage();
            e.printStackTrace();
        }
        Log.d("Wave 갱신 결과", String.valueOf(result));
        return result;
    }

    public void setWaveMode(Context context, int mode) {
        DeviceInfoHelper dbHelper = new DeviceInfoHelper(context, "deviceInfo.db", null, 1);

        dbHelper.setWaveMode(mode);
    }

    /**
     * Deletes the Firebase instance id off the main thread, because deleteInstanceId is a blocking
     * call.
     */
    class TokenDeleteTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... strings) {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                Log.d(ContentValues.TAG, "Exception deleting token", e);
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // Asks for a token again once deletion has finished; the returned value is discarded.
            FirebaseInstanceId.getInstance().getToken();
        }
    }
}
