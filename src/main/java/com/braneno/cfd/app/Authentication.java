/*
 * Encrypts the user's password with the public key and random number from PreSession, stores it in
 * UserInfo.userPwdId and returns it; any failure leaves that field null.
 */
package com.braneno.cfd.app;

import com.braneno.cfd.bean.PreSession;
import com.braneno.cfd.bean.UserInfo;
import com.sunnic.e2ee.client.SncE2EEClient;

public class Authentication {
	
	public static String toE2EEPassword(String userPwd) {
		try{
			SncE2EEClient sncclient = new SncE2EEClient();
			UserInfo.userPwdId = sncclient.encryptPIN1(PreSession.publicKey, PreSession.randomNo, userPwd);
		}catch(Exception e){
			UserInfo.userPwdId = null;
		}
		return UserInfo.userPwdId;
	}

}
