/*
 * Supplies a stable device id for the app. getWaveUuid first reads the uuid stored in DEVICEINFO;
 * only when that is empty does it build one from the platform ANDROID_ID plus a SHA-256 hex digest
 * of the package name, cut to 48 characters, and save it. Being synchronized, the read, build and
 * write steps of one call finish before another call starts.
 */
package app.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UuidUtils {

    /**
     * Falls back to "wave" when context is null; otherwise returns the app's package name.
     */
    private static String readPackageName(Context context)
    {
        String ret = "wave";

        if(context != null)
            ret = context.getPackageName();

        return ret;
    }
    private static String makeWaveId(Context context) {

        @SuppressLint("HardwareIds") String id =
                android.provider.Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        String idHash = sha256Hex(readPackageName(context));

        Log.d("UUIDUtils","makeWaveID id = " + id + ", hash = " + idHash);

        // For example, a 16-character id plus the 64-character hash gives 80 characters; cutting
        // to 48 keeps the whole id and the first 32 hash characters.
        return (id + idHash).substring(0, 48);
    }

    private static String sha256Hex(String txt) {
        String res = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(txt.getBytes());
            byte[] byteData = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : byteData) {
                // Adding 0x100 makes every byte print as three hex digits, and substring(1) keeps
                // the last two: 0x0a gives "10a", then "0a"; -1 gives 511, "1ff", then "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            res = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return res;
    }
    public static synchronized String getWaveUuid(Context context)
    {
        String uuid;
        String msg;

        uuid = DeviceInfoStore.getInstance(context).getHelper().getUuid();
        // TextUtils.isEmpty is true for both null and "", which covers the "" seeded by
        // DeviceInfoHelper.onCreate.
        if(TextUtils.isEmpty(uuid))
        {
            uuid = UuidUtils.makeWaveId(context);
            DeviceInfoStore.getInstance(context).getHelper().setUuid(uuid);
            msg = "waveUUID initialize : " + uuid + " length : " + uuid.length();
        }
        else
        {
            msg = "waveUUID from db : " + uuid;
        }

        Log.d("UUIDUtils",msg);

        return uuid;
    }

}
