/*
 * Stores the outcome of the latest server response in static fields and reacts to it on screen.
 * parse fills responseCode and responseMessage from ResultCode and ResultDesc. errCheck calls
 * parse and, for any code but 1, calls showPrompt and returns true. showPrompt picks a toast, a
 * dialog or a logout dialog from the stored code, shown on the activity ActivityMgr reports as
 * current. Each check overwrites the previous one's state.
 */
package com.braneno.cfd.bean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.braneno.cfd.activity.LoginActivity;
import com.braneno.cfd.activity.R;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Check {
		
	public static final int RESPONSE_SUCCESS_CODE = 1;					//==== response code = 1: SUCCESS
	public static final int RESPONSE_ERROR_CODE = 0;					//==== response code = 0: ERROR
	/**
	 * Equals RESPONSE_ERROR_CODE, so showPrompt's switch treats both the same way.
	 */
	public static final int SEND_EMPTY_CODE = 0;						//==== response code = 0: SEND EMPTY Data
	public static final int NETWORK_ERROR_CODE = 2;						//==== response code = 2: NETWORK_ERROR
	public static final int REQUEST_UNAUTHORIZED = 401;					//==== response code = 401: UNAUTHORIZED
	
	public static int responseCode; 
	public static String responseMessage; 		//服务器的返回的提示信息
	

	/**
	 * 错误检查模块
	 */
	public static void showPrompt(){
		Activity act = ActivityMgr.getAppManager().currentActivity();
		// Example: ResultCode "2" shows the network toast, "0" a dialog with ResultDesc, and "401"
		// a dialog whose OK button logs out. Any other code, say 500, also shows the network
		// toast.
		switch(responseCode){
		//==== response code = 2: NETWORK_ERROR
		case NETWORK_ERROR_CODE:
			Toast.makeText(act, R.string.err_network, Toast.LENGTH_SHORT).show();
			break;				
			//==== response code = 0: ERROR
		case RESPONSE_ERROR_CODE:
			ManagerDialog.okDialog(act, R.string.dg_server_response, responseMessage);
			break;
		case REQUEST_UNAUTHORIZED:
			ManagerDialog.okDialog(act,
					R.string.dg_server_response,
					responseMessage,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							ProgressDialog progressDialog = Utils.getProgressDialog(ActivityMgr.getAppManager().currentActivity());
							progressDialog.show();
							
							//处理"注销"事件
							ActivityMgr.getAppManager().logout();
							
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							progressDialog.dismiss();

							Activity act = ActivityMgr.getAppManager().currentActivity();
							// After logout the current activity is fetched again, and the login
							// screen is opened only if it isn't already showing.
							if(act.getClass() != LoginActivity.class){
								
								Intent intent = new Intent();
								intent.setClass(act, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                act.startActivity(intent);
							}
						}
					});
			break;
		default:
			//==== Others ERROR
			Toast.makeText(act, R.string.err_network, Toast.LENGTH_SHORT).show();
			break;
		}		
	}

	public static boolean errCheck(String result){
		boolean err = true;
		parse(result);
		if(responseCode != RESPONSE_SUCCESS_CODE){
			showPrompt();
		} else {
			err = false;
		}
		return err;
	}
	
	/**
	 * 解析JSON响应数据
	 * @param result
	 */
	public static void parse(String result){
		// On bad JSON or a missing key the exception is printed, and both static fields keep the
		// previous response's values.
		try {
			JSONObject jsonObject = new JSONObject(result);
			responseCode = Integer.parseInt(jsonObject.getString("ResultCode"));
			responseMessage = jsonObject.getString("ResultDesc");			
		}
		catch (JSONException e) {
			e.printStackTrace();						
		}
	}
	
	/**
	 * 401 - UNAUTHORIZED 解析JSON响应数据
	 * @param result
	 */
	public static void parseUnauthorized(String result){
		// Reads only Message and leaves responseCode unchanged, so a later showPrompt branches on
		// whatever code is already stored.
		try {
			JSONObject jsonObject = new JSONObject(result);
			responseMessage = jsonObject.getString("Message");			
		}
		catch (JSONException e) {
			e.printStackTrace();						
		}
	}
	
}
