/*
 * Holds PublicKey, RandomNo and SessionID in static fields shared by the whole process; parse
 * overwrites them from a RowData object and initPreSession resets all three to null.
 */
package com.braneno.cfd.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PreSession implements Serializable{
	private static final long serialVersionUID = 1L;
	public static String publicKey = null;
	public static String randomNo = null;
	public static String sessionId = null;
	
	public static boolean parse(String json){
		boolean success = false;
		if (!Check.errCheck(json)){
			try {
				JSONObject handle = new JSONObject(json);
				JSONObject rowDatas = handle.getJSONObject("RowData");
				PreSession.publicKey = rowDatas.getString("PublicKey");
				PreSession.randomNo = rowDatas.getString("RandomNo");
				PreSession.sessionId = rowDatas.getString("SessionID");
			}catch (JSONException e) {
				e.printStackTrace();
			}
			// Success depends only on sessionId being non-empty, so a value left from an earlier
			// parse counts unless initPreSession ran first.
			if (PreSession.sessionId != null && !"".equals(PreSession.sessionId))
			success = true;
		}
		return success;
	}
	
	public static void initPreSession(){
		publicKey = null;
		randomNo = null;
		sessionId = null;
	}
}
