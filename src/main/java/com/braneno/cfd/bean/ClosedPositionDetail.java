/*
 * Maps the detail of one closed position, read from the RowData object of a server response, onto
 * twenty String fields. One group covers the opening trade, and another covers the closing trade
 * plus the realised result. parse checks the response through Check.errCheck and returns null on a
 * failure code. Otherwise it fills the fields in declaration order with getString, so every value,
 * including prices, quantities and amounts, stays as text that callers must parse themselves. The
 * rest of the class is getters and setters over those fields.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClosedPositionDetail {
	private String comName;					//商品名称
	private String comCd;						//商品代码
	private String exCd;						//交易所代码
	private String cType;						//商品类型
	private String oContractNo;					//建仓号
	private String oAction;						//建仓买/卖
	private String oCurCode;					//建仓币种
	private String oPrice;						//建仓价格
	private String oQty;						//建仓数量
	private String oTradeDt;					//建仓日期
	private String openFC;						//建仓的总金额 (FC), 包含手续费
	private String cContractNo;					//平仓号
	private String cAction;						//平仓买/卖
	private String cCurCode;					//平仓币种
	private String cPrice;						//平仓价格
	private String cQty;						//平仓数量
	private String cTradeDt;					//平仓日期
	private String closedFC;						//平仓的总金额 (FC)
	private String rPNL;						//实现损益
	private String firstTradedOrder;			//Init Order Trade (建仓) 或 Squared by Last Trade (平仓)
	
	public static ClosedPositionDetail parse(String json){
		ClosedPositionDetail cpd = null;
		// By the time null is returned for a failure code, Check has already shown its on-screen
		// prompt.
		if(Check.errCheck(json)) return cpd;
		else {
			cpd = new ClosedPositionDetail();
		}
		// Each getString throws if its key is absent, and the catch then returns the object with
		// that field and all later ones still null. Example: a response without CAction keeps
		// everything from ComName through CContractNo, but CAction through FirstTradedOrder stay
		// null.
		try{
			JSONObject js = new JSONObject(json);
			// RowData is cast to an object, so this expects a single record rather than an array.
			JSONObject result = (JSONObject)js.get("RowData");
			cpd.setComName(result.getString("ComName"));
			cpd.setComCd(result.getString("ComCd"));
			cpd.setExCd(result.getString("ExCd"));
			cpd.setCType(result.getString("CType"));
			cpd.setOContractNo(result.getString("OContractNo"));
    		cpd.setOAction(result.getString("OAction"));
    		cpd.setOCurCode(result.getString("OCurCode"));
    		cpd.setOPrice(result.getString("OPrice"));
    		cpd.setOQty(result.getString("OQty"));
    		cpd.setOTradeDt(result.getString("OTradeDt"));
    		cpd.setOpenFC(result.getString("OpenFC"));
    		cpd.setCContractNo(result.getString("CContractNo"));
    		cpd.setCAction(result.getString("CAction"));
    		cpd.setCCurCode(result.getString("CCurCode"));
    		cpd.setCPrice(result.getString("CPrice"));
    		cpd.setCQty(result.getString("CQty"));
    		cpd.setCTradeDt(result.getString("CTradeDt"));
    		cpd.setClosedFC(result.getString("ClosedFC"));
    		cpd.setRPNL(result.getString("RPNL"));
    		cpd.setFirstTradedOrder(result.getString("FirstTradedOrder"));

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return cpd;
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


	public String getCType() {
		return cType;
	}


	public void setCType(String cType) {
		this.cType = cType;
	}


	/**
	 * The opening and closing contract numbers are separate fields; nothing here links or compares
	 * them.
	 */
	public String getOContractNo() {
		return oContractNo;
	}


	public void setOContractNo(String oContractNo) {
		this.oContractNo = oContractNo;
	}


	public String getOAction() {
		return oAction;
	}


	public void setOAction(String oAction) {
		this.oAction = oAction;
	}


	public String getOCurCode() {
		return oCurCode;
	}


	public void setOCurCode(String oCurCode) {
		this.oCurCode = oCurCode;
	}


	public String getOPrice() {
		return oPrice;
	}


	public void setOPrice(String oPrice) {
		this.oPrice = oPrice;
	}


	public String getOQty() {
		return oQty;
	}


	public void setOQty(String oQty) {
		this.oQty = oQty;
	}


	/**
	 * Date text is kept unparsed, in whatever format the server sends.
	 */
	public String getOTradeDt() {
		return oTradeDt;
	}


	public void setOTradeDt(String oTradeDt) {
		this.oTradeDt = oTradeDt;
	}


	public String getOpenFC() {
		return openFC;
	}


	public void setOpenFC(String openFC) {
		this.openFC = openFC;
	}


	public String getCContractNo() {
		return cContractNo;
	}


	public void setCContractNo(String cContractNo) {
		this.cContractNo = cContractNo;
	}


	public String getCAction() {
		return cAction;
	}


	public void setCAction(String cAction) {
		this.cAction = cAction;
	}


	public String getCCurCode() {
		return cCurCode;
	}


	public void setCCurCode(String cCurCode) {
		this.cCurCode = cCurCode;
	}


	public String getCPrice() {
		return cPrice;
	}


	public void setCPrice(String cPrice) {
		this.cPrice = cPrice;
	}


	public String getCQty() {
		return cQty;
	}


	public void setCQty(String cQty) {
		this.cQty = cQty;
	}


	public String getCTradeDt() {
		return cTradeDt;
	}


	public void setCTradeDt(String cTradeDt) {
		this.cTradeDt = cTradeDt;
	}


	public String getClosedFC() {
		return closedFC;
	}


	public void setClosedFC(String closedFC) {
		this.closedFC = closedFC;
	}


	/**
	 * Returned as the server's text; no sign or number check is done.
	 */
	public String getRPNL() {
		return rPNL;
	}


	public void setRPNL(String rPNL) {
		this.rPNL = rPNL;
	}


	public String getFirstTradedOrder() {
		return firstTradedOrder;
	}


	public void setFirstTradedOrder(String firstTradedOrder) {
		this.firstTradedOrder = firstTradedOrder;
	}
	
}
