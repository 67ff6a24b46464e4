/*
 * Runs a staged app security check against a server and reports each outcome to a caller-supplied
 * listener. start stores the context, listener and server URL, blocks rooted devices locally, then
 * sends an authentication request. Every request builds a NetworkManager with a site code read
 * from a properties file beside this package and passes it one of the listener objects below, so
 * replies arrive later through onRespResult. A successful authentication triggers the policy
 * request, whose reply updates the bypass mode in MasComm and drives the root, blacklisted-app and
 * blacklisted-device checks before an app-hash detect request. Results reach the caller as a JSON
 * object holding resultCode and resultMsg via showAuthResult, or the process is ended when the
 * bypass mode is "E".
 */
package com.eldelor.coreshield.coremas;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldelor.coreshield.coremas.core.network.INetworkListener;
import com.eldelor.coreshield.coremas.core.network.NetworkManager;
import com.eldelor.coreshield.coremas.core.util.DUtil;
import com.eldelor.coreshield.coremas.core.util.MasLog;
import com.eldelor.coreshield.coremas.core.util.ProjectProperty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasAuth {
	
    /**
     * Resource file name that getSiteCode appends to the slash-separated package path.
     */
    private final String PROPERTY_NAME = "project.properties";
    
	/**
	 * Assigned in start and read by every request method and listener callback, so start must run
	 * before any of them.
	 */
	private Context mContext = null;
	/**
	 * Starts as "Y" and is overwritten by the authentication reply's moduleUse field; the policy
	 * listener sends the detect request only while it equals "Y".
	 */
	private String moduleUse = "Y";							// Detect 검증 여부 - 디폴트:Y
    /**
     * Receives every JSON built by showAuthResult; when null, results are silently dropped.
     */
    private ICoreMasListener mListener = null;
    
    /**
     * Reads a string one object deep: for {"data":{"appAuthToken":"x"}} with keys data and
     * appAuthToken it returns "x". A missing key or a wrong type yields null instead of an
     * exception.
     */
    private String
	toJSONString(JSONObject json, String key1, String key2) {
 		String str = null;
 		
 		try {
			str = json.getJSONObject(key1).getString(key2);
 		} catch (JSONException jsone) {
 			;
 		}
 		
		return str;
	}
    
    /**
     * Unlike toJSONString, a missing key gives an empty string, so callers can call equals or
     * switch on the result without a null check; json itself must be non-null.
     */
    private String
    fromJSON(JSONObject json, String key) {
    	String str = "";
    	
    	try {
    		str = json.getString(key);
    	} catch (JSONException jsone) {
    		;
    	}
    	
    	return str;
    }

    /**
     * Returns null instead of throwing when str is not JSON object text, which the listeners test
     * for before reading fields.
     */
    private JSONObject
    toJSONObject(String str) {
    	JSONObject json = null;
    	
    	try {
    		json = new JSONObject(str);
    	} catch (JSONException jsone) {
    		;
    	}
    	
    	return json;
    }
    
    /**
     * Returns null when either key is absent or has the wrong type, so a policy list missing from
     * the reply is simply skipped by the caller.
     */
    private JSONArray
    toJSONArray(JSONObject json, String key1, String key2) {
    	JSONArray json_arr = null;
    	
    	try {
    		json_arr = json.getJSONObject(key1).getJSONArray(key2);
    	} catch (JSONException jsone) {
    		;
    	}
    	
    	return json_arr;
    }
    
    /**
     * json_arr must be non-null; if reading any element throws, the whole result becomes null
     * rather than a partial list.
     */
    private ArrayList<String>
    toArrayListString(JSONArray json_arr) {
    	ArrayList<String> arr = new ArrayList<String>();
    	
    	try {
    		for (int nIdx = 0; nIdx < json_arr.length(); nIdx++) 
    			arr.add( json_arr.getString(nIdx) );
    	} catch (JSONException jsone) {
    		arr = null;
    	}
    	
    	return arr;
    }
    
    /**
     * Writes each byte as two lowercase hex digits, padding single digits with '0'; bytes {0x0A,
     * 0xFF} become "0aff".
     */
    private String 
    bytesToHexString(byte[] b) {
        StringBuffer result = new StringBuffer();
        
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it formats as "ff"
            // instead of a sign-extended value.
            String hexString = Integer.toHexString(b[i] & 0xFF);
            
            if (hexString.length() == 1) {
                result.append('0');
            }
            
            result.append(hexString);
        }
        
        return result.toString();
    }
    
    private String
    getSiteCode() {
    	// The package-name tokens are joined below with a leading slash and a trailing slash after
    	// each, giving a resource path such as /com/eldelor/coreshield/coremas/project.properties.
    	String pack[] = DUtil.tokenString( this.getClass().getPackage().getName(), "."), slash = "/";
    	StringBuilder sb = new StringBuilder();
    	// Kept as the result when ProjectProperty throws; if getValue returns null instead,
    	// callers see null and skip their request. Callers parse the value with Integer.parseInt,
    	// so it must be numeric.
    	String siteCode = "1";
    	
    	sb.append(slash);
    	for (int i = 0; i < pack.length; i++)
    		sb.append(pack[i]).append(slash);
    	sb.append(PROPERTY_NAME);
    	
    	try {
    		siteCode = ProjectProperty.getValue( MasAuth.class, sb.toString() );
    	} catch (Exception e) {
    		;
    	}
    	
    	return siteCode;
    }
    
	/***********************************************************************/
    /***********************************************************************/
    /** Listener for Interface                                            */
    /***********************************************************************/
    
    /**
     * Listener for Authentication
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
	private INetworkListener mAuthListener = new INetworkListener() {
      		// Handles the authentication reply. A nonzero iTrid is a transport error mapped to an
      		// AD01F code; otherwise the payload's resultCode decides. On success the token is
      		// stored in MasComm, moduleUse is recorded, the result is reported and the policy
      		// request follows.
      		@Override
      		public void onRespResult(int iTrid, String strPayload) {
      		MasLog.e("onRespResult-error:payload = " + iTrid + strPayload); 
      		// Defaults used when the payload is missing or not JSON; only the transport error
      		// cases below replace them.
      		String MasResultCode = "AD01F02", MasResultMesg = "[에러] 서버 응답이 유효하지 않습니다.";

				// iTrid 0 means no transport error. -100 reports and stops at once; -105, -102 and
				// -103 only choose a code and message; any other nonzero value keeps AD01F02.
				if(iTrid!=0) {
	      			switch (iTrid) {
	                    case -100:
	                    	showAuthResult("AD01F01", "[네트워크] 데이터 네크워크 사용이 불가합니다. 데이터 네트워크 상태를 확인하여 주시기 바랍니다.");
	                        return;

	                    case -105:
	                    	MasResultCode = "AD01F05";
	                    	MasResultMesg = "[에러] 서버에 접속할 수 없습니다.";
	                        break;
	                        
	                    case -102:
	                    	MasResultCode = "AD01F06";
	                    	MasResultMesg = "[에러] 서버에 데이터를 전송할 수 없습니다.";
	                        break;
	                        
	                    case -103:
	                    	MasResultCode = "AD01F07";
	                    	MasResultMesg = "[에러] 서버로부터 데이터를 수신할 수 없습니다.";
	                        break;
	       	    	}
	      			
	      			// Bypass "B" reports the error and stops. "E" shows a toast and, after 2000
	      			// ms, kills background processes and this process and opens the home screen.
	      			// With "E" or any other value, execution continues into the payload handling
	      			// below while any exit is pending.
	      			String mBypass = MasComm.getInst().getBypass();
					if(mBypass.equals("B")) {//우회
						showAuthResult(MasResultCode, MasResultMesg);
						return;
					} else if(mBypass.equals("E")) {//종료							
						Toast.makeText(mContext, "앱 종료", Toast.LENGTH_SHORT).show();
						// new Handler() binds to the calling thread's Looper, so this callback has
						// to run on a thread that has one.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
								mActivityManager.killBackgroundProcesses(mContext.getPackageName());
									
								android.os.Process.killProcess(android.os.Process.myPid());
								Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
								mHomeIntent.addCategory(Intent.CATEGORY_HOME);
								mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(mHomeIntent);
							}
						}, 2000);
					}
				}
				
				if( (strPayload!=null) && (strPayload.length()>0)) {	           
	            JSONObject MasJsonObjPayload = toJSONObject(strPayload);
	            
	            // A payload that is not JSON or is an empty object is handled by bypass mode. "B"
	            // and the default report the current error code; "E" ends the process at once,
	            // without the delay used in the other branches.
	            if ( (MasJsonObjPayload == null) || (MasJsonObjPayload.length()<=0)) {
	            	if(MasResultCode.equals("AD01F02")
	        				|(MasResultCode.equals("AD01F05"))
	        				|(MasResultCode.equals("AD01F06"))
	        				|(MasResultCode.equals("AD01F07"))){
	        			
	        			String mBypass2 = MasComm.getInst().getBypass();
	        			
	        			if(mBypass2.equals("B")) {//우회
	        				showAuthResult(MasResultCode, MasResultMesg);
	        				return; 
	        			} else if(mBypass2.equals("E")) {//종료
	        					ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
	        					mActivityManager.killBackgroundProcesses(mContext.getPackageName());
	        						
	        					android.os.Process.killProcess(android.os.Process.myPid());
	        					Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
	        					mHomeIntent.addCategory(Intent.CATEGORY_HOME);
	        					mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        					mContext.startActivity(mHomeIntent);
	        			} else {//기본
	        				showAuthResult(MasResultCode, MasResultMesg);
	        				return;
	        			}
	        		}
	        	}
	                               
	            // Only "AMM0100" continues. AMM0109 and AMM0209 get fixed messages, and any other
	            // code is reported with an empty message.
	            MasResultCode = fromJSON( MasJsonObjPayload, "resultCode" );
	            
	            if(!MasResultCode.equals("AMM0100")) {
	            	if(MasResultCode.equals("AMM0109")) {
	            		MasResultMesg = "[앱 인증] 앱 인증에 실패하였습니다.";
	            	} else if(MasResultCode.equals("AMM0209")) {
	            		MasResultMesg = "[앱 인증] 요청 정보가 유효하지 않습니다.";
	            	} else {
	            		MasResultMesg = "";
	            	}
	            	showAuthResult(MasResultCode, MasResultMesg);
	            	return;
	            }
	            
	            String appAuthToken = null;
	            
	            if(MasResultCode.equals("AMM0100")) {
	            	// Read from data.appAuthToken and stored in MasComm even when absent, in which
	            	// case it is null.
	            	appAuthToken = toJSONString(MasJsonObjPayload, "data", "appAuthToken");  
	            	//Detect 검증 여부
	            	moduleUse = fromJSON( MasJsonObjPayload, "moduleUse" );
	            	if(moduleUse.equals("N")) {
	            		MasResultCode = "ammpass";
	            	} else if(moduleUse.equals("null")) {
	            		MasResultCode = "ammpass";
	            	}
	            	MasComm.getInst().setAuthToken(appAuthToken);
	            	
	            	MasResultMesg = "[앱 인증] 앱 인증에 성공하였습니다.";	            	
	            }

	            showAuthResult(MasResultCode, MasResultMesg);
	            // Sent after reporting, so the listener always sees the authentication result
	            // before any policy result.
	            reqSvrpolicy();	            
	            
			 } else {
				// A null or empty payload falls back to the transport error code chosen above, or
				// AD01F02, and is handled by bypass mode as in the other branches.
				if(MasResultCode.equals("AD01F02")
        				|(MasResultCode.equals("AD01F05"))
        				|(MasResultCode.equals("AD01F06"))
        				|(MasResultCode.equals("AD01F07"))){
					String mBypass2 = MasComm.getInst().getBypass();
					MasLog.e("mBypass 368L: " + mBypass2); 
					if(mBypass2.equals("B")) {//우회
						showAuthResult(MasResultCode, MasResultMesg);
						return; 
					} else if(mBypass2.equals("E")) {//종료
						Toast.makeText(mContext, "앱 종료", Toast.LENGTH_SHORT).show();
						Handler mHandler3 = new Handler();
						mHandler3.postDelayed(new Runnable() {
							@Override
							public void run() {
								ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
								mActivityManager.killBackgroundProcesses(mContext.getPackageName());
									
								android.os.Process.killProcess(android.os.Process.myPid());
								Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
								mHomeIntent.addCategory(Intent.CATEGORY_HOME);
								mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(mHomeIntent);
							}
						}, 2000);
					} else {//기본
						showAuthResult(MasResultCode, MasResultMesg);
					}
				} 
			}
      		}
  	};
   
    /**
     * Method for Detect request
     */
    private void reqDetect(Context context, String apkHash){
    	// Sends the app hash with mDetectListener; with no site code nothing is sent and no result
    	// is reported.
    	String siteCode = getSiteCode();
    	
    	if (siteCode != null && siteCode.length() > 0) {
	        NetworkManager network = new NetworkManager(mContext, Integer.parseInt(siteCode), mDetectListener);
	        network.reqDetect(context, apkHash);
    	}
        
    }
    
	@SuppressLint("MissingPermission")
	private INetworkListener mDetectListener = new INetworkListener() {		
		
		
		// Deletes the file at SAVE_PATH before anything else on each reply, then maps resultCode.
		// AMM0300 is success; known failure codes get messages; unknown codes keep the generic
		// invalid-response message. iTrid is not examined here.
		@Override
		public void onRespResult(int iTrid, String strPayload) {
			//서버로부터 응답 수신 후 해당 파일 삭제
			DUtil.deleteFile(DUtil.SAVE_PATH(mContext));

			String mBypass = MasComm.getInst().getBypass();
			String MasResultCode = null;
	        String MasResultMesg = null;
            
            MasResultMesg = "[에러] 서버 응답이 유효하지 않습니다.";     		           
            
            if((strPayload!=null) && (strPayload.length()>0)) {
                JSONObject MasJsonObjPayload = toJSONObject(strPayload);
                
                // Unparsable payload: "B" and the default report AD01F02, while "E" ends the
                // process immediately.
                if (MasJsonObjPayload == null) {
        			if(mBypass.equals("B")) {//우회
						showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
						return; 
					} else if(mBypass.equals("E")) {//종료
						ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
						mActivityManager.killBackgroundProcesses(mContext.getPackageName());
							
						android.os.Process.killProcess(android.os.Process.myPid());
						Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
						mHomeIntent.addCategory(Intent.CATEGORY_HOME);
						mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(mHomeIntent);
					} else {
						showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
						return; 
					}
                }

	            MasResultCode = fromJSON( MasJsonObjPayload, "resultCode" );
	            
	            
	            // For a failure code, all three bypass paths apply the same message table and
	            // report once. "B" and "E" report inside their branch, and any other mode reports
	            // at the shared call below.
	            if(MasResultCode.equals("AMM0300")) {
					MasResultMesg = "[앱 검증] 앱 검증에 성공하였습니다.";
	            } else {
					if(mBypass.equals("B")) {
						switch(MasResultCode) {
						case "AMM0309":
							MasResultMesg = "[앱 검증] 앱 검증에 실패하였습니다.";
							break;
						case "AMM0337":
							MasResultMesg = "[앱 검증] 앱 토큰이 존재하지 않습니다.";
							break;
						case "AMM0338":
							MasResultMesg = "[앱 검증] 앱 토큰 유효기간이 지났습니다. ";
							break;
						case "AMM0339":
							MasResultMesg = "[앱 검증] 앱 위변조 탐지되었습니다.";
							break;
						case "AMM0209":
							MasResultMesg = "[앱 인증] 요청 정보가 유효하지 않습니다.";
							break;
						default:
							break;
						}
	
						showAuthResult(MasResultCode, MasResultMesg);
						return; 
					} else if(mBypass.equals("E")) {
						switch(MasResultCode) {
						case "AMM0309":
							MasResultMesg = "[앱 검증] 앱 검증에 실패하였습니다.";
							break;
						case "AMM0337":
							MasResultMesg = "[앱 검증] 앱 토큰이 존재하지 않습니다.";
							break;
						case "AMM0338":
							MasResultMesg = "[앱 검증] 앱 토큰 유효기간이 지났습니다. ";
							break;
						case "AMM0339":
							MasResultMesg = "[앱 검증] 앱 위변조 탐지되었습니다.";
							break;
						case "AMM0209":
							MasResultMesg = "[앱 인증] 요청 정보가 유효하지 않습니다.";
							break;
						default:
							break;
						}
	
						showAuthResult(MasResultCode, MasResultMesg);
						return; 
					}
					
					switch(MasResultCode) {
					case "AMM0309":
						MasResultMesg = "[앱 검증] 앱 검증에 실패하였습니다.";
						break;
					case "AMM0337":
						MasResultMesg = "[앱 검증] 앱 토큰이 존재하지 않습니다.";
						break;
					case "AMM0338":
						MasResultMesg = "[앱 검증] 앱 토큰 유효기간이 지났습니다. ";
						break;
					case "AMM0339":
						MasResultMesg = "[앱 검증] 앱 위변조 탐지되었습니다.";
						break;
					case "AMM0209":
						MasResultMesg = "[앱 인증] 요청 정보가 유효하지 않습니다.";
						break;
					default:
						break;
					}
	            }
	            
	            showAuthResult(MasResultCode, MasResultMesg);
            }else {
        			// An empty or null payload is handled exactly like the unparsable case above.
        			if(mBypass.equals("B")) {//우회
						showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
						return; 
					} else if(mBypass.equals("E")) {//종료
						ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
						mActivityManager.killBackgroundProcesses(mContext.getPackageName());
							
						android.os.Process.killProcess(android.os.Process.myPid());
						Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
						mHomeIntent.addCategory(Intent.CATEGORY_HOME);
						mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(mHomeIntent);
					} else {
						showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
						return; 
					}
            }
           
           
		}
		
	};

	/**
     * Method for rooting detect
     */
    private boolean reqRootingCheck() {
    	
    	ArrayList<String> rooting = new ArrayList<String>();
		MasRoot rootCheck = new MasRoot(mContext);

		// When MasRoot reports a rooted device, AMM0319 is sent to the server via selfcheck and
		// true is returned, so start reports the block without sending authentication.
		if( rootCheck.isRooted() ) {
			reqSelfcheck(mContext, "AMM0319", "");
			return true;
		} else
			return false;
    }
    
    
	
    /***********************************************************************/
    /***********************************************************************/
    /** Method( Call of Interface )                                        */
    /***********************************************************************/
    /**
     * 보안모듈 시작
     * @param context
     * @param coreMasListener
     * @param url
     * @return 0: 인증 요청 완료, 1: context 없음, -1: 실패
     */
    public int
    start(Context context, ICoreMasListener coreMasListener, String url) {
    	// A null context returns 1 before any state changes. Later calls overwrite the fields, so
    	// a second start replaces the listener. 0 only means the auth request was handed to
    	// NetworkManager; the outcome arrives through the listener.
    	if (context == null)	return 1;
    	mContext = context;
    	mListener = coreMasListener;
    	// The URL goes into MasComm before any NetworkManager is built.
    	MasComm.getInst().setUrl(url);
    	
    	if( !reqRootingCheck() ) {
    		int result = reqAuth();
    		if(result != 0) {
    			return -1;
    		}
    	} else {
    		showAuthResult("AMM0319", "[정책 검증 오류] 루팅 또는 탈옥 단말에서의 실행을 제한합니다.");
    		return -1;
    	}
    	
    	return 0;
    }
    
    
    
    /***********************************************************************/
    /***********************************************************************/
    /** Method for Interface                                              */
    /***********************************************************************/
    /**
     * @param resultCode
     * @param resultMesg
     */
    private void
    showAuthResult(String resultCode, String resultMesg) {
        // result is non-null once the constructor runs, so the listener gets an object even if a
        // put throws.
        JSONObject result = null;
        
        try {
            result = new JSONObject();

            result.put("resultCode", resultCode);
            result.put("resultMsg", resultMesg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if(mListener != null)
        	mListener.onCoreMasResult(result);
    }
    private int
    reqAuth() {
    	// Returns 0 when the request was dispatched and -1 when there is no site code; start turns
    	// -1 into its own -1.
    	String siteCode = getSiteCode();
    	
    	if (siteCode != null && siteCode.length() > 0) {
	        NetworkManager network = new NetworkManager(mContext, Integer.parseInt(siteCode), mAuthListener);
	        network.reqAuth(mContext);
	        return 0;
    	}
    	else
    		return -1;
    }
    
    
    
    private int
    reqSvrpolicy() {
    	// Same dispatch pattern as reqAuth; the caller in the auth listener ignores the return
    	// value.
    	String siteCode = getSiteCode();
    	
    	if (siteCode != null && siteCode.length() > 0) {
	        NetworkManager network = new NetworkManager(mContext, Integer.parseInt(siteCode), mSvrpolicyListener);
	        network.reqSvrpolicy(mContext);
	        return 0;
    	}
    	else
    		return -1;
    }
    
    
    
    @SuppressLint("MissingPermission")
	private INetworkListener mSvrpolicyListener = new INetworkListener() {
		// Handles the policy reply. It validates the payload, stores the bypass mode, then runs
		// the server-supplied root, blacklisted-app and blacklisted-device checks in that order
		// before the detect request.
		@Override
		public void onRespResult(int iTrid, String strPayload) {
			
			String MasResultCode = null, MasResultMesg = null, mBypass = null;		
            
            // This stored mode governs only unparsable or empty payloads; once parsed, it is
            // replaced by data.bypass from the reply.
            mBypass = MasComm.getInst().getBypass();
            
            MasResultMesg = "[에러] 서버 응답이 유효하지 않습니다.";     		           
            
            if((strPayload!=null) && (strPayload.length()>0)) {
                JSONObject MasJsonObjPayload = toJSONObject(strPayload);
                
                if (MasJsonObjPayload == null) {
                	if(mBypass.equals("B")) {//우회
						showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
						return; 
					} else if(mBypass.equals("E")) {//종료
						ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
						mActivityManager.killBackgroundProcesses(mContext.getPackageName());
							
						android.os.Process.killProcess(android.os.Process.myPid());
						Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
						mHomeIntent.addCategory(Intent.CATEGORY_HOME);
						mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(mHomeIntent);
					} else {
						showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
						return; 
					}
                }

	            MasResultCode = fromJSON(MasJsonObjPayload, "resultCode");
	            // When data.bypass is present, it is written to MasComm for later listeners. When
	            // it is missing, mBypass becomes "", which matches neither "B" nor "E", and
	            // MasComm keeps its earlier value.
	            mBypass = toJSONString( MasJsonObjPayload, "data", "bypass");
	            
	            if (mBypass != null) {
	            	MasComm.getInst().setBypass(mBypass);
	            }
	            else
	            	mBypass = "";
	            	            
	            // fromJSON returns "" rather than null for a missing code, so the switch simply
	            // matches nothing. Only AMM0410 and AMM0419 change the message.
	            switch (MasResultCode) {
				case "AMM0410":
					MasResultMesg = "[앱 검증] 정책 송신에 성공하였습니다";
					break;
				case "AMM0419":
					MasResultMesg = "[앱 검증] 정책 송신에 실패하였습니다.";
					break;
	            }
	            
	            // Codes other than AMM0410 and ADM0100 are failures: "E" ends the process, and "B"
	            // or any other mode reports and stops.
	            if (!MasResultCode.equals("AMM0410") && !MasResultCode.equals("ADM0100")) {
	            	if(mBypass.equals("B")) {//우회
						showAuthResult(MasResultCode, MasResultMesg);
						return; 
					} else if(mBypass.equals("E")) {//종료
						ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
						mActivityManager.killBackgroundProcesses(mContext.getPackageName());
							
						android.os.Process.killProcess(android.os.Process.myPid());
						Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
						mHomeIntent.addCategory(Intent.CATEGORY_HOME);
						mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(mHomeIntent);
					} else {
						showAuthResult(MasResultCode, MasResultMesg);
						return; 
					}
	            }
	            
				// These flags gate the final detect request. A passing root check also sets
				// mCheckBlackApp, so a reply carrying only detectPattern still allows detection.
				boolean mCheckBlackApp = false;
				boolean mCheckBlackDevice = false;
	            	
	            //ROOTING
	            boolean checkRoot ;
	            // The first hit among root, black app and black device sends a selfcheck to the
	            // server, reports to the listener and stops, so later lists are not checked.
	            JSONArray root = toJSONArray(MasJsonObjPayload, "data", "detectPattern");
	            if (root != null) {
	            	ArrayList<String> array = toArrayListString(root);
	            	MasLog.e("array size : " + array.size());
	            	checkRoot = DUtil.isRootedModel(array);
	            	MasLog.d("mSvrpolicyListener is_rooted : " + checkRoot);
	            	if (checkRoot) {
	            		reqSelfcheck(mContext, "AMM0329", "");
			            
			            MasResultMesg = "[정책 검증 오류] 루팅 또는 탈옥 단말에서의 실행을 제한합니다.";
			            showAuthResult("AMM0329", MasResultMesg);
			            return; } else {
						mCheckBlackApp = true;
					}
	            }
	            	
	            //BlackApp
	            JSONArray d_arr = toJSONArray(MasJsonObjPayload, "data", "blackApp");
	            if (d_arr != null) {
	            	ArrayList<String> arrBlackapp = toArrayListString(d_arr);
	            	// A non-empty string from chkBlackApp means a match; it is passed through
	            	// DUtil.regex and sent as the selfcheck's package argument.
	            	String res = DUtil.chkBlackApp(mContext, arrBlackapp);
	            	if(!TextUtils.isEmpty(res)) {
	            		reqSelfcheck(mContext, "AMM0349", DUtil.regex(res));
	            		
	            		MasResultMesg = "[정책 검증 오류] 블랙리스트에 등록된 앱이 설치되어 있으므로 실행을 제한합니다.";
			            showAuthResult("AMM0349", MasResultMesg);
			            return;
	            	} else
	            		mCheckBlackApp = true;
	            }// blackapp
	            	
	            JSONArray o_arr = toJSONArray(MasJsonObjPayload, "data", "blackDevice");
	            if (o_arr != null) {
	            	ArrayList<String> arrDevice = toArrayListString(o_arr);
	            	String res = DUtil.unSupportModel(arrDevice);
	            	if(!TextUtils.isEmpty(res)) {
						reqSelfcheck(mContext, "AMM0359", DUtil.regex(res));

						MasResultMesg = "[정책 검증 오류] 블랙리스트에 등록된 단말에서의 실행을 제한합니다.";
						showAuthResult("AMM0359", MasResultMesg);
						return;
					} else {
						mCheckBlackDevice = true;
					}
	            }
	            	
	            // 수신된 정책 검사 중 하나라도 통과했을 때만 Detect 검증 진행
	            if ((mCheckBlackApp || mCheckBlackDevice) && moduleUse.equals("Y")) {
	            	// The hash is computed from SAVE_PATH, the same path the detect listener
	            	// deletes once the server answers. An empty hash reports AD01F08 instead of
	            	// sending detect.
	            	String apkHash = DUtil.getDexHash(mContext, DUtil.SAVE_PATH(mContext));
	            	MasLog.e("MasAuth apkHash : " + apkHash);
	            	if(!TextUtils.isEmpty(apkHash)) {
	            		reqDetect(mContext, apkHash);
	            	} else {
						showAuthResult("AD01F08", "[에러] 앱 검증 정보가 유효하지 않습니다.");
					}
	            }
            
            } else {
	            // An empty or null payload uses the bypass mode read from MasComm before parsing,
	            // since no reply value is available.
	            if(mBypass.equals("B")) {//우회
					showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
					return; 
				} else if(mBypass.equals("E")) {//종료
					ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE); 
					mActivityManager.killBackgroundProcesses(mContext.getPackageName());
						
					android.os.Process.killProcess(android.os.Process.myPid());
					Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
					mHomeIntent.addCategory(Intent.CATEGORY_HOME);
					mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mHomeIntent);
				} else {
					showAuthResult("AD01F02", "[에러] 서버 응답이 유효하지 않습니다.");
					return; 
				}
            }
		}
    };
    
    /*NetworkManager List
    --------------------
     * reqSvrpolicy
     * reqAuth
     * reqSelfcheck
     * reqDetect
     */
    
    
    /**
     * Method for Selfcheck request
     */
    private void reqSelfcheck(Context context, String detect, String detectPkg){
    	// Sends a detection code and an optional package string. Its reply is ignored, so callers
    	// report their own result through showAuthResult right after.
    	String siteCode = getSiteCode();
    	
    	MasLog.d("reqSelfcheck : "+ siteCode);
		
    	if (siteCode != null && siteCode.length() > 0) {
	        NetworkManager network = new NetworkManager(mContext, Integer.parseInt(siteCode), mSelfcheckListener);
	        network.reqSelfcheck(context, detect, detectPkg);
    	}
        
    }
    
	/**
	 * Selfcheck replies are deliberately not examined, whatever iTrid or payload they carry.
	 */
	private INetworkListener mSelfcheckListener = new INetworkListener() {
        @Override
        public void onRespResult(int iTrid, String strPayload) {}
    };
}
