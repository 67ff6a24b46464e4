package app.deviceinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Process-wide singleton over DeviceInfoHelper and the "deviceInfo.db" file.
 */
public class DeviceInfoStore {
	public DeviceInfoHelper helper;
	private static String TAG = "WaveDB";
    
	private static DeviceInfoStore instance = null;
	private SQLiteDatabase database = null;
    
    /**
	 *초기화.
	 * 
	 * @param context the context
	 */
	private DeviceInfoStore(Context context) {
        // Schema version 1. Raising it runs DeviceInfoHelper.onUpgrade, which drops every table
        // with its data.
        helper = new DeviceInfoHelper(context, "deviceInfo.db",null,1);
	}

    /**
     * 생성된 Singleton 객체 반환 (없으면 null).
     * 
     * @return DeviceInfoStore instance
     */
    public static DeviceInfoStore peekInstance() {
        // Never creates the instance, so this returns null until getInstance has run.
        return instance;  
    }   

    /**
     * Singleton 객체 반환, 없으면 생성
     * 
     * @param context the context
     * @return DeviceInfoStore instance
     */
    public static DeviceInfoStore getInstance(Context context) {
        // 객체가 생성이 되지 않아은 경우 초기화
         if (instance == null) {
             // Created lazily and not synchronized. The context from the first call is the one
             // used, and later contexts are ignored.
             instance = new DeviceInfoStore(context);
         }
         return instance;  
    }   
    
    /**
     * 데이터 개수
     * 
     * @param table table name string
     * @return long
     */
	public long countEntries(String table) {
		long count = 0;
		// Mode 1 opens readable. If the open yields no database, the count stays 0.
		if (openDatabase(1)) {
			count = DatabaseUtils.queryNumEntries(database, table);
		}
		return count;
	}    
    
    public int getMessageState (String doc_id)
    {
        return helper.getMessageState(doc_id);
    }

	/**
	 * Gets the helper.
	 * 
	 * @return the helper
	 */
	public DeviceInfoHelper getHelper() {
		return helper;
	}    
    
	/**
	 * 데이터 한 건 입력 <br>
	 * 
	 * @param table table name
	 * @param cv contentValue
	 * @return boolean true
	 */
    public boolean insertOne(String table, ContentValues cv) {
        try {
		    // Mode 0 asks for a writable database.
		    this.openDatabase(0);
		    database.beginTransaction();

            database.insertOrThrow(table, null, cv);
            database.setTransactionSuccessful();
            Log.d("WaveDB", "insertOne with contentvalues success.");

        } catch (SQLException e) {
            Log.e("WaveDB", "SQLException " + e);
            // Rethrown after logging, so the method returns true only when the insert succeeded.
            throw e;
        } finally {
            // DB 사용을 마침
            database.endTransaction();
        }

        return true; 
    }

	/**
	 * DB 오픈.
	 * 
	 * @param ReadWriteMode
	 *            0 이면 쓰기, 그 외에는 읽기
	 * @return true, if open database
	 */
	private boolean openDatabase(int ReadWriteMode) {
		if (database != null) {
			Log.i(TAG, "already open!!  - close and reopen");
		}

		// 0 selects writable. Any other value selects readable.
		database = (ReadWriteMode == 0) ? helper.getWritableDatabase() : helper
				.getReadableDatabase();
		return (database != null) ? true : false;
	}

    /* ---------------------------- Message ------------------------------- */

	/**
	 *  메시지 상태값 업데이트 
	 * 
	 * @param ps 메시지 상태값
	 * @param doc_id 문서 id
	 * 
	 */
    public void setMessageState(int ps, String doc_id) {
        helper.setMessageState(doc_id, ps);
    }
}
