/*
 * Parses a trade-done response whose RowData is a single object into ten string fields. These are
 * the contract number, the trade and expiry dates, and the ComCd, ComName, ExCd, BS, CurCode,
 * LmtPrice and Qty values. All are copied exactly as the JSON gives them, with no conversion;
 * parse returns null when Check.errCheck flags the response.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeDoneDetail {

	private String contractNo;
	private String tradeDt;
	private String comCd;
	private String comName;
	private String exCd;
	private String bS;
	private String curCode;
	private String lmtPrice;
	private String qty;
	private String expDt;
	
	/**
	 * Keys are read in a fixed order that differs from the field order: ComCd first, ExpDt last. A
	 * JSONException is printed and the partly filled object returned; e.g. a missing "Qty" leaves
	 * qty, contractNo, tradeDt and expDt null while the six earlier fields are set.
	 */
	public static TradeDoneDetail parse(String result){
		TradeDoneDetail tdd = null;
		if (!Check.errCheck(result)){
			tdd = new TradeDoneDetail();
			try {
				
				JSONObject pJSONObject = new JSONObject(result);
				// The cast requires RowData to be an object; an array there raises
				// ClassCastException, which the handler below does not catch.
				JSONObject rowData = (JSONObject)pJSONObject.get("RowData");
				tdd.setComCd(rowData.getString("ComCd"));
				tdd.setComName(rowData.getString("ComName"));
				tdd.setExCd(rowData.getString("ExCd"));
				tdd.setBS(rowData.getString("BS"));
				tdd.setCurCode(rowData.getString("CurCode"));
				tdd.setLmtPrice(rowData.getString("LmtPrice"));
				// Qty stays a string here, unlike SubQty in OrderDetail, so callers parse it
				// themselves.
				tdd.setQty(rowData.getString("Qty"));
				tdd.setContractNo(rowData.getString("ContractNo"));
				tdd.setTradeDt(rowData.getString("TradeDt"));
				tdd.setExpDt(rowData.getString("ExpDt"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tdd;
	}
	
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getExCd() {
		return exCd;
	}
	public void setExCd(String exCd) {
		this.exCd = exCd;
	}
	public String getBS() {
		return bS;
	}
	public void setBS(String bS) {
		this.bS = bS;
	}
	public String getCurCode() {
		return curCode;
	}
	public void setCurCode(String curCode) {
		this.curCode = curCode;
	}
	public String getQty() {
		return qty;
	}
	public void setQty(String qty) {
		this.qty = qty;
	}
	public String getContractNo() {
		return contractNo;
	}
	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}
	public String getTradeDt() {
		return tradeDt;
	}
	public void setTradeDt(String tradeDt) {
		this.tradeDt = tradeDt;
	}
	public String getExpDt() {
		return expDt;
	}
	public void setExpDt(String expDt) {
		this.expDt = expDt;
	}

	public String getComCd() {
		return comCd;
	}

	public void setComCd(String comCd) {
		this.comCd = comCd;
	}

	public String getLmtPrice() {
		return lmtPrice;
	}

	public void setLmtPrice(String lmtPrice) {
		this.lmtPrice = lmtPrice;
	}
}
