/*
 * Keeps device settings in a DEVICEINFO table and a state number per message in MESSAGE_INFO,
 * inside an SQLite database whose creation and version changes go through SQLiteOpenHelper.
 * onCreate builds the tables and seeds DEVICEINFO with one row, and every setter is an UPDATE with
 * no WHERE clause, so setters only take effect once that row exists and would change every row if
 * there were more. Each getter selects one column and returns the value from the last row read, or
 * "" or 0 when the table has no rows. onUpgrade drops all tables and runs onCreate again, so any
 * version change loses all stored values.
 */
package app.deviceinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceInfoHelper extends SQLiteOpenHelper {
	/**
	 * The name and version go to SQLiteOpenHelper; DeviceInfoStore passes "deviceInfo.db" and 1.
	 * The file is opened at the first getReadableDatabase or getWritableDatabase call, and that
	 * call is what runs onCreate or onUpgrade.
	 */
	public DeviceInfoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	
	
	/**
	 * Returns the seeded "" until setFcmToken writes a value.
	 */
	public String getFcmToken( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT fcm_token FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        // Each pass overwrites ret, so the last row wins; with no rows the loop never runs and ret
        // stays "".
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        // Only the cursor is closed; the database object is kept open by the helper and reused by
        // later calls.
        cursor.close();
		
		return ret;
	}
	
	/**
	 * Follows the same select-and-keep-last-row pattern as getFcmToken, for os_type_code.
	 */
	public String getOsTypeCode( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT os_type_code FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	public String getOsVer( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT os_ver FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	/**
	 * Reads package_nm, the column that setPackageNm writes.
	 */
	public String getPackageName( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT package_nm FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	public String getSdkVer( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT sdk_ver FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	/**
	 * Returns "" until setServerUrl runs, because the seeded row holds an empty string here.
	 */
	public String getServerUrl( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT serverURL FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	
	
	/**
	 * Removes every MESSAGE_INFO row and leaves DEVICEINFO untouched.
	 */
	public void clearMessages( ) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + "MESSAGE_INFO" + ";");
	}	
	
	/**
	 * doc_id is the primary key, so at most one row matches. A missing doc_id returns 0, while a
	 * row inserted without message_state holds the column default 1, so 0 can be told apart from
	 * an unset state.
	 */
	public int getMessageState( String doc_id ) {
		int ret = 0;
		SQLiteDatabase db = this.getReadableDatabase();		
		// A null doc_id becomes the text "null" through String.valueOf, so it matches only a row
		// whose doc_id is that text.
		Cursor cursor = db.rawQuery( "SELECT message_state FROM MESSAGE_INFO WHERE doc_id=?", new String[]{ String.valueOf(doc_id) });
        while (cursor.moveToNext()) {
        	ret = cursor.getInt(0);  	      
        }						
        cursor.close();
		return ret;		
	}	
	
	
	
	public String getAppVer( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT app_ver FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		return ret;		
	}	



	/**
	 * UuidUtils.getWaveUuid treats the "" seeded here as "no uuid yet" and then generates and
	 * stores one.
	 */
	public String getUuid( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT uuid FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		return ret;		
	}
	


	/**
	 * Returns 2 from the seeded row until setWaveMode changes it; 0 only when DEVICEINFO has no
	 * rows.
	 */
	public int getWaveMode( ) {
		int ret = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT wave_mode FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getInt(0);  	      
        }						
        cursor.close();
		return ret;		
	}
	
	
	
	/**
	 * The value is passed as a bound argument, so quotes in agent_id cannot alter the statement.
	 */
	public void setAgentId( String agent_id ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET agent_id=?; ", new Object[]{ agent_id });					
	}
	
	public void setAppVer( String app_ver ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET app_ver=?; ", new Object[]{ app_ver });					
	}

	public void setCreateAt( String create_at ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET create_at=?; ", new Object[]{ create_at });					
	}
	
	public String getCreateAt( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT create_at FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	/**
	 * The int is concatenated straight into the SQL; created starts at 0 in the seeded row.
	 */
	public void setCreated( int created ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET created=" + created +"; ");					
	}	
	
	public void setCustNo( String cust_no ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET cust_no=?; ", new Object[]{ cust_no });					
	}
	
	public void setDeviceModel( String device_model ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET device_model=?; ", new Object[]{ device_model });					
	}
	
	/**
	 * getInt reads the INT column, so the result is 0 from the seed until setCreated runs.
	 */
	public int getCreated( ) {
		int ret = 0;
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT created FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 	
        while (cursor.moveToNext()) {
        	ret = cursor.getInt(0);  	      
        }						
        cursor.close();
		
		return ret;
	}	
	
	public void setDeviceType( String device_type ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET device_type=?; ", new Object[]{ device_type });					
	}
	
	public void setFcmToken( String fcm_token ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET fcm_token=?; ", new Object[]{ fcm_token });					
	}
	
	public String getCustNo( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT cust_no FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	
	/**
	 * Only updates an existing row: if no row has this doc_id, nothing changes and no row is
	 * added. Rows come from outside this class, for example DeviceInfoStore.insertOne.
	 */
	public void setMessageState( String doc_id, int message_state ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE MESSAGE_INFO SET message_state=" + message_state +" WHERE doc_id=?; ", new Object[]{ doc_id });					
	}
	
	public void setOsTypeCode( String os_type_code ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET os_type_code=?; ", new Object[]{ os_type_code });					
	}
	
	public void setOsVer( String os_ver ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET os_ver=?; ", new Object[]{ os_ver });					
	}
	
	public void setPackageNm( String package_nm ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET package_nm=?; ", new Object[]{ package_nm });					
	}
	
	/**
	 * Runs once, when the database file is first created or after onUpgrade drops the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE WAVE (" + 
				"isLogin INT(1) default 0, " +
				"uID TEXT default NULL, " +
				"isAllow INT(1) default 0)" +
				";");
		
		// The column order here must match the positional INSERT below, which has no column list.
		db.execSQL("CREATE TABLE DEVICEINFO (" + 
				"serverURL TEXT, " +
				"uuid TEXT, " +				
				"cust_no TEXT, " +
				"agent_id TEXT, " +
				"fcm_token TEXT, " +
				"device_type TEXT, " +				
				"device_model TEXT, " +
				"os_type_code TEXT," + 
				"os_ver TEXT," +
				"app_ver TEXT," +
				"sdk_ver TEXT," +
				"create_at TEXT," +
				"package_nm TEXT," +
				"created INT(1)," +
				"wave_mode INT(1)" +				
				")" +
				";");
		
		// Because doc_id is the primary key, a second insert with the same doc_id fails;
		// DeviceInfoStore.insertOne uses insertOrThrow, so that failure surfaces as an
		// SQLException.
		db.execSQL("CREATE TABLE MESSAGE_INFO (" + 
				"doc_id TEXT PRIMARY KEY, " +
				"agent_id TEXT, " +
				"create_at TEXT," +				
				"cmp_nm TEXT," +
				"push_type TEXT," +				
				"txt_dtl_tl TEXT," +
				"txt_dtl_cn TEXT," +
				"link TEXT," +				
				"inapp_noti_image TEXT," +				
				"popup_image TEXT," +		
				"message_state INT(1) default 1," +
				"inapp_link TEXT" +				
				")" +
				";");		
		
		
		// Seeds the single row that every setter updates: one empty string per TEXT column, then
		// created=0 and wave_mode=2.
		db.execSQL("INSERT INTO DEVICEINFO VALUES('','','','','','','','','','','','','',0,2);");
	}
	 
	/**
	 * Drops MESSAGE_INFO, DEVICEINFO and WAVE, then recreates them, so uuid returns to "" and
	 * getWaveUuid will build and store it again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS MESSAGE_INFO");
		db.execSQL("DROP TABLE IF EXISTS DEVICEINFO");		
		db.execSQL("DROP TABLE IF EXISTS WAVE");
		onCreate(db);
	}
	
	
	public void setSdkVer( String sdk_ver ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET sdk_ver=?; ", new Object[]{ sdk_ver });					
	}
	
	public void setServerUrl( String serverUrl ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET serverURL=?; ", new Object[]{ serverUrl });					
	}
	
	/**
	 * Called by UuidUtils.getWaveUuid to save a newly made id.
	 */
	public void setUuid( String uuid ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET uuid=?; ", new Object[]{ uuid });					
	}
	
	/**
	 * Concatenated like setCreated; getWaveMode reads the value back.
	 */
	public void setWaveMode( int wave_mode ) {
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL("UPDATE DEVICEINFO SET wave_mode=" + wave_mode +"; ");					
	}

	/**
	 * Returns "" until setDeviceModel runs.
	 */
	public String getDeviceModel( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT device_model FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}	
	
	/**
	 * Returns "" until setDeviceType runs.
	 */
	public String getDeviceType( ) {
		String ret = "";
		
		SQLiteDatabase db = this.getReadableDatabase();		
		Cursor cursor = db.rawQuery( "SELECT device_type FROM DEVICEINFO", null);	// 모든 레코드 가져오는 쿼리 		
        while (cursor.moveToNext()) {
        	ret = cursor.getString(0);  	      
        }						
        cursor.close();
		
		return ret;
	}
	
	
}
