package com.braneno.cfd.bean;

import android.os.Handler;
import android.os.Looper;

import com.sunnic.e2ee.client.SncE2EEClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object class of User Information.
 * 
 */
public class UserInfo {
	/**
	 * Static fields are shared process-wide; every call below overwrites them.
	 */
	public static String acctId = "";
	public static String pass = "";
	public static String userPwdId = null;
	public static String firmId = "ITS";
	public static String sessionToken = null;
	public static final String SESSION_EXPIRED = "Session Expired";
	public static final String X_Token = "X-Token";

	/**
	 * Retrieve session token from the verifyuser json response.
	 * 
	 * @param responseString
	 * @return boolean value indicate verify the user is success or fail
	 */
	public static boolean verifyUser(String responseString) {
		JSONObject responseJO;
		boolean success = false;
		try {
			responseJO = new JSONObject(responseString);

			Check.responseCode = Integer.parseInt(responseJO
					.getString("ResultCode"));
			if (Check.responseCode != Check.RESPONSE_SUCCESS_CODE) {
				Check.responseMessage = responseJO.getString("ResultDesc");
				if (!SESSION_EXPIRED.equals(Check.responseMessage)) {
					// this runs on the login thread: the prompt goes to the main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Check.showPrompt();
						}
					});
				}
			} else {
				sessionToken = responseJO
						.getString("SessionToken");
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Encrypt the password with Public Key and random no. into 
	 * e2ee format with SncE2EEClient
	 * 
	 * @param password
	 * @return password in e2ee format, or null if encryption fails
	 */
	public static String toE2EEPassword(String password) {
		try {
			SncE2EEClient sncclient = new SncE2EEClient();
			userPwdId = sncclient.encryptPIN1(PreSession.publicKey,
					PreSession.randomNo,
					password);
		} catch (Exception e) {
			userPwdId = null;
		}

		return userPwdId;
	}

	/**
	 * Check the logout result code from logout json response
	 * 
	 * @param responseString
	 * @return true if the logout succeeded
	 */
	public static boolean logout(String responseString) {
		JSONObject responseJO;
		boolean success = false;
		try {
			responseJO = new JSONObject(responseString);

			Check.responseCode = Integer.parseInt(responseJO
                    .getString("ResultCode"));
            // The opposite of verifyUser: only 0 is failure, and any other code counts as success.
            if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
                Check.responseMessage = responseJO.getString("ResultDesc");
                Check.showPrompt();
            } else {
                success = true;
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
}
