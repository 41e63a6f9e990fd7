/*
 * Holds the closed-position detail list as CPSLI rows. Each row pairs a buy and a sell contract
 * number with name, type, quantity, side, open and close price, P&L and currency. parse runs
 * Check.errCheck and returns null on a failure code. Otherwise it builds one CPSLI per RowData
 * element in array order and appends it with addCPSLI. getListCPS returns the same list held in
 * the public cpsl field.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示已平仓清单详情
 */
public class ClosedPositionSummaryList {
	
	/**
	 * Public and mutable, so code holding the object can replace or edit the list directly.
	 */
	public List<CPSLI> cpsl;
	
	/**
	 * Named like the summary class's getter, but returns this class's CPSLI list.
	 */
	public List<CPSLI> getListCPS(){
		return cpsl;
	}
	
	public void addCPSLI(CPSLI cpsli){
		cpsl.add(cpsli);
	}
	
	public ClosedPositionSummaryList(){
		cpsl = new ArrayList<CPSLI>();
	}
	
	public static ClosedPositionSummaryList parse(String json){

		ClosedPositionSummaryList cps = null;
		// Null here means Check has already shown the error to the user.
		if(Check.errCheck(json)) return cps;
		else {
			cps = new ClosedPositionSummaryList();
		}
		try {
			JSONObject js = new JSONObject(json);
			JSONArray result = js.getJSONArray("RowData");
			JSONObject item = null;
			CPSLI cpsli = null;
			for(int i = 0; i < result.length(); i++){
				item = (JSONObject) result.get(i);
				// CPSLI is an inner class, so each row is created through the enclosing list
				// object.
				cpsli = cps.getCPSLI();
				// Every row needs all ten keys; the first missing one throws and ends the loop,
				// keeping only the earlier rows.
				cpsli.setBuyContractNo(item.getString("BuyContractNo"));
				cpsli.setSellContractNo(item.getString("SellContractNo"));
				cpsli.setComName(item.getString("ComName"));
				cpsli.setCType(item.getString("CType"));
				// Only Qty is numeric; prices, side and P&L stay as server text.
				cpsli.setQty(item.getLong("Qty"));
				cpsli.setLS(item.getString("LS"));
				cpsli.setOpenPr(item.getString("OpenPr"));
				cpsli.setClosePr(item.getString("ClosePr"));
				cpsli.setPNL(item.getString("PNL"));
				cpsli.setCurCode(item.getString("CurCode"));
				cps.addCPSLI(cpsli);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return cps;
	}
	
	public CPSLI getCPSLI(){
		return new CPSLI();
	}
	
	public class CPSLI{
		private String buyContractNo;			//买入合同号
		private String sellContractNo;			//卖出合同号
		private String comName;					//商品名称
		private String cType;					//商品类型
		private long qty;						//持仓量 (拆股)
		private String lS;						//买 / 卖
		private String openPr;					//建仓价格
		private String closePr;					//平仓价格
		private String pNL;						//已实现盈亏
		private String curCode;					//所占货币名称
		
		public String getBuyContractNo() {
			return buyContractNo;
		}
		public void setBuyContractNo(String buyContractNo) {
			this.buyContractNo = buyContractNo;
		}
		public String getSellContractNo() {
			return sellContractNo;
		}
		public void setSellContractNo(String sellContractNo) {
			this.sellContractNo = sellContractNo;
		}
		public String getComName() {
			return comName;
		}
		public void setComName(String comName) {
			this.comName = comName;
		}
		public String getCType() {
			return cType;
		}
		public void setCType(String cType) {
			this.cType = cType;
		}
		public long getQty() {
			return qty;
		}
		public void setQty(long qty) {
			this.qty = qty;
		}
		public String getLS() {
			return lS;
		}
		public void setLS(String lS) {
			this.lS = lS;
		}
		public String getOpenPr() {
			return openPr;
		}
		public void setOpenPr(String openPr) {
			this.openPr = openPr;
		}
		public String getClosePr() {
			return closePr;
		}
		public void setClosePr(String closePr) {
			this.closePr = closePr;
		}
		public String getPNL() {
			return pNL;
		}
		public void setPNL(String pNL) {
			this.pNL = pNL;
		}
		
		public String getCurCode() {
			return curCode;
		}
		public void setCurCode(String curCode) {
			this.curCode = curCode;
		}		
		
	}
}
