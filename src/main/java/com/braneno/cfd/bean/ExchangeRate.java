/*
 * Keeps currency rates in a static map keyed by reference currency. parse fills that map from the
 * RowData array once Check.errCheck accepts the response. getExchangeRate runs the request on a
 * new thread and reports to a Handler.
 */
package com.braneno.cfd.bean;

import android.os.Handler;
import android.os.Message;

import com.braneno.cfd.service.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存各种货币的汇率
 * <br>Map(key, value) - key: RefCur, value: rates
 *
 */
public class ExchangeRate {

	public static Map<String, Double> exRates;
	
	public Map<String, Double> getExRates(){
		return exRates;
	}
	/**
	 * Each new instance replaces the shared static map, so getExRates reflects the most recent
	 * construction.
	 */
	public ExchangeRate(){
		exRates = new HashMap<String, Double>();
	}

	/**
	 * 解析JSON响应数据
	 * <br>RowData - RefCur, Rate
	 * @param json
	 * @return
	 */
	public static ExchangeRate parse(String json){
		ExchangeRate exRate = null;
		if(Check.errCheck(json)) return exRate;
		else {
			exRate = new ExchangeRate();
		}
		try {
			JSONObject js = new JSONObject(json);
			JSONArray result = js.getJSONArray("RowData");
			JSONObject item = null;
			for (int i = 0; i < result.length(); i++){				
				item = (JSONObject)result.get(i);
				// A repeated RefCur overwrites the earlier rate.
				exRates.put(item.getString("RefCur"), item.getDouble("Rate"));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return exRate;
	}
	

	/**
	 * 从服务器获取汇率
	 */
	public static void getExchangeRate(final Handler mHandler) {			
		new Thread(){
			public void run() {		
				Message msg = new Message();
				//=== send & Receive
				ExchangeRate exRate = ApiRequest.getExchangeRate(UserInfo.firmId, "AUD", "");
				// Null means the request or check failed, and the handler gets what 0; otherwise
				// it gets what 2 with the ExchangeRate in obj.
				if(exRate == null){
					//==== send & Receive error
					mHandler.sendEmptyMessage(0);
				} else{
					msg.what = 2;
					msg.obj = exRate;
					mHandler.sendMessage(msg);
				}				
			};
		}.start();
	}
}
