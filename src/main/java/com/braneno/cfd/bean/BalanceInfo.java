/*
 * Turns a balance response into one object of five Double amounts. parse first passes the raw text
 * to Check.errCheck, which stores the result code and shows any error prompt. Only on success does
 * it read the RowData object and copy AvailCash, AvailCredit, ReqMargin, ReqCredit and RunningPL
 * through the setters. The getters return those values, or null for any amount the parse did not
 * reach.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额
 * 
 */
public class BalanceInfo {
	
	private Double availCash;					//可用现金
	private Double availCredit;					//信用额度
	private Double reqMargin;					//所需保证金, 包含仓位和融资保证金
	private Double reqCredit;					//系统保证金
	private Double runningPL;					//持仓损益
	
	public static BalanceInfo parse(String json){
		BalanceInfo balanceInfo = null;
		// A non-success code returns null, so callers must null-check before reading any amount.
		if(Check.errCheck(json)) return balanceInfo;
		else {
			balanceInfo = new BalanceInfo();
		}
		// A missing key or non-numeric value stops copying at that field, and the object is still
		// returned with that amount and all later ones null.
		try{
			JSONObject js = new JSONObject(json);
			JSONObject result = (JSONObject)js.get("RowData");
			balanceInfo.setAvailCash(result.getDouble("AvailCash"));
			balanceInfo.setAvailCredit(result.getDouble("AvailCredit"));
			balanceInfo.setReqMargin(result.getDouble("ReqMargin"));
			balanceInfo.setReqCredit(result.getDouble("ReqCredit"));
			balanceInfo.setRunningPL(result.getDouble("RunningPL"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return balanceInfo;
	}
	public Double getAvailCash() {
		return availCash;
	}
	public void setAvailCash(Double availCash) {
		this.availCash = availCash;
	}
	public Double getAvailCredit() {
		return availCredit;
	}
	public void setAvailCredit(Double availCredit) {
		this.availCredit = availCredit;
	}
	public Double getReqMargin() {
		return reqMargin;
	}
	public void setReqMargin(Double reqMargin) {
		this.reqMargin = reqMargin;
	}
	public Double getReqCredit() {
		return reqCredit;
	}
	public void setReqCredit(Double reqCredit) {
		this.reqCredit = reqCredit;
	}
	public Double getRunningPL() {
		return runningPL;
	}
	public void setRunningPL(Double runningPL) {
		this.runningPL = runningPL;
	}
	
}
