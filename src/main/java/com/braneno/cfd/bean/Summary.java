/*
 * Parses an account-summary response whose RowData is a single object into ten string fields,
 * copied exactly as the JSON gives them with no numeric parsing, so callers convert balances and
 * margins themselves.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Summary {
	private String basedCurrency;
	private String ledgerBal;
	private String equityBal;
	private String initialMgn;
	private String availCash;
	private String creditLeft;
	private String creditLimit;
	private String uPnL;
	private String rPnL;
	private String marginUtil;
	
	/**
	 * Returns null when Check.errCheck flags the response. Keys are read in a fixed order. If one
	 * is missing, the JSONException is printed and the partly filled Summary is returned. e.g. no
	 * "CreditLeft" leaves creditLeft, creditLimit, uPnL, rPnL and marginUtil null while the first
	 * five fields are set.
	 */
	public static Summary parse(String result){
		Summary summ = null;
		if (!Check.errCheck(result)){
			summ = new Summary();
			try {
				JSONObject pJSONObject = new JSONObject(result);
				JSONObject rowDatas = 
					(JSONObject)pJSONObject.get("RowData");
				summ.setBasedCurrency(rowDatas.getString("BasedCurrency"));
				summ.setLedgerBal(rowDatas.getString("LedgerBal"));
				summ.setEquityBal(rowDatas.getString("EquityBal"));
				summ.setInitialMgn(rowDatas.getString("InitialMgn"));
				summ.setAvailCash(rowDatas.getString("AvailCash"));
				summ.setCreditLeft(rowDatas.getString("CreditLeft"));
				summ.setCreditLimit(rowDatas.getString("CreditLimit"));
				summ.setUPnL(rowDatas.getString("UPnL"));
				summ.setRPnL(rowDatas.getString("RPnL"));
				summ.setMarginUtil(rowDatas.getString("MarginUtil"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return summ;
	}
	
	public String getBasedCurrency() {
		return basedCurrency;
	}
	public void setBasedCurrency(String basedCurrency) {
		this.basedCurrency = basedCurrency;
	}
	public String getLedgerBal() {
		return ledgerBal;
	}
	public void setLedgerBal(String ledgerBal) {
		this.ledgerBal = ledgerBal;
	}
	public String getEquityBal() {
		return equityBal;
	}
	public void setEquityBal(String equityBal) {
		this.equityBal = equityBal;
	}
	public String getInitialMgn() {
		return initialMgn;
	}
	public void setInitialMgn(String initialMgn) {
		this.initialMgn = initialMgn;
	}
	public String getAvailCash() {
		return availCash;
	}
	public void setAvailCash(String availCash) {
		this.availCash = availCash;
	}
	public String getCreditLeft() {
		return creditLeft;
	}
	public void setCreditLeft(String creditLeft) {
		this.creditLeft = creditLeft;
	}
	public String getCreditLimit() {
		return creditLimit;
	}
	public void setCreditLimit(String creditLimit) {
		this.creditLimit = creditLimit;
	}
	public String getUPnL() {
		return uPnL;
	}
	public void setUPnL(String uPnL) {
		this.uPnL = uPnL;
	}
	public String getMarginUtil() {
		return marginUtil;
	}
	public void setMarginUtil(String marginUtil) {
		this.marginUtil = marginUtil;
	}
	public String getRPnL() {
		return rPnL;
	}
	public void setRPnL(String rPnL) {
		this.rPnL = rPnL;
	}
	
}
