/*
 * Parses the detail of one open position from a reply whose "RowData" is a single object, copying
 * sixteen string fields in through setters. No value is converted, so quantities, prices and
 * margins stay text. Unlike FundamentalInfo, the getters return the stored text as it is,
 * including a literal "null". Check.errCheck decides whether parse builds an object at all.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPositionDetail {

	/**
	 * "ComName":"标普500指数", // 标的名称 "ComCd":".SPXc1", // 标的代码 "ExCd":"ExPoems.SPXUSHK1", //
	 * 交易所编码 "BS":"B", // 买卖方向 "CurCode":"USD", // 货币 "SubPrice":"1000", //
	 * 成本价 "Qty":"100", // 持仓数量 "RollOverPr":"0", // 隔夜利息 "MTMPr":"100" //
	 * 市值 "IM":"0", // 初始保证金 "MM":"0", // 维持保证金 "UPNL":"0", // 浮动盈亏
	 * "UFC":"0", // 未实现费用 "ContractNo":"2014021819422630", // 合约编号 "TradeDt":
	 * "20140218", // 交易日期 "ExpDt":"00000000" // 交易到期日
	 * 
	 * 
	 */

	private String comName;
	private String comCd;
	private String exCd;
	/**
	 * Trade direction as sent under "BS", for example "B" in the sample above.
	 */
	private String bS;
	private String curCode;
	private String subPrice;
	/**
	 * The quantity is kept as text, e.g. "100", so callers must convert it themselves;
	 * OpenPositionSummary instead reads Qty as a long.
	 */
	private String qty;
	private String rollOverPr;
	private String mTMPr;
	private String iM;
	private String mM;
	private String uPNL;
	private String uFC;
	private String contractNo;
	private String tradeDt;
	private String expDt;

	/**
	 * Returns null when errCheck flags the reply. If a key is missing, the fields before it keep
	 * their values, the rest stay null, and the object is still returned.
	 */
	public static OpenPositionDetail parse(String result) {
		OpenPositionDetail opd = null;
		if (!Check.errCheck(result)) {
			opd = new OpenPositionDetail();

			try {
				JSONObject json = new JSONObject(result);
				// The cast requires "RowData" to be an object; a ClassCastException would pass the
				// JSONException handler and reach the caller.
				JSONObject rowData = (JSONObject) json.get("RowData");
				opd.setComName(rowData.getString("ComName"));
				opd.setComCd(rowData.getString("ComCd"));
				opd.setExCd(rowData.getString("ExCd"));
				opd.setBS(rowData.getString("BS"));
				opd.setCurCode(rowData.getString("CurCode"));
				opd.setSubPrice(rowData.getString("SubPrice"));
				opd.setQty(rowData.getString("Qty"));
				opd.setRollOverPr(rowData.getString("RollOverPr"));
				opd.setMTMPr(rowData.getString("MTMPr"));
				opd.setIM(rowData.getString("IM"));
				opd.setMM(rowData.getString("MM"));
				opd.setUPNL(rowData.getString("UPNL"));
				opd.setUFC(rowData.getString("UFC"));
				opd.setContractNo(rowData.getString("ContractNo"));
				opd.setTradeDt(rowData.getString("TradeDt"));
				opd.setExpDt(rowData.getString("ExpDt"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return opd;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComCd() {
		return comCd;
	}

	public void setComCd(String comCd) {
		this.comCd = comCd;
	}

	public String getExCd() {
		return exCd;
	}

	public void setExCd(String exCd) {
		this.exCd = exCd;
	}

	public String getBS() {
		// Returns the direction text unchanged; this class never maps "null" text to null.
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

	public String getSubPrice() {
		return subPrice;
	}

	public void setSubPrice(String subPrice) {
		this.subPrice = subPrice;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getRollOverPr() {
		return rollOverPr;
	}

	public void setRollOverPr(String rollOverPr) {
		this.rollOverPr = rollOverPr;
	}

	public String getMTMPr() {
		return mTMPr;
	}

	public void setMTMPr(String mTMPr) {
		this.mTMPr = mTMPr;
	}

	public String getIM() {
		return iM;
	}

	public void setIM(String iM) {
		this.iM = iM;
	}

	public String getMM() {
		return mM;
	}

	public void setMM(String mM) {
		this.mM = mM;
	}

	public String getUPNL() {
		return uPNL;
	}

	public void setUPNL(String uPNL) {
		this.uPNL = uPNL;
	}

	public String getUFC() {
		return uFC;
	}

	public void setUFC(String uFC) {
		this.uFC = uFC;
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

}
