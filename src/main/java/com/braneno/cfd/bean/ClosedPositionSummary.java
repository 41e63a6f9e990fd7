/*
 * Holds per-item summaries of closed positions as a list of CPSI rows. parse runs Check.errCheck
 * and returns null on a failure code. Otherwise it turns each RowData array element into a CPSI
 * with name, codes, type, quantity, P&L text, currency and count, appending each through addCPSI
 * in array order. getListCPS and the public cps field expose the same list.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示已平仓仓位摘要
 */
public class ClosedPositionSummary {

	public List<CPSI> cps;
	
	public List<CPSI> getListCPS(){
		return cps;
	}
	
	public void addCPSI(CPSI cpsi){
		cps.add(cpsi);
	}
	
	public ClosedPositionSummary(){
		cps = new ArrayList<CPSI>();
	}
	
	public static ClosedPositionSummary parse(String json){

		ClosedPositionSummary cps = null;
		// The local named cps is the summary object, not the list field of the same name.
		if(Check.errCheck(json)) return cps;
		else {
			cps = new ClosedPositionSummary();
		}
		// On a bad element, the rows parsed before it are kept and the rest are dropped.
		try {
			JSONObject js = new JSONObject(json);
			JSONArray result = js.getJSONArray("RowData");
			JSONObject item = null;
			CPSI cpsi = null;
			for(int i = 0; i < result.length(); i++){
				item = (JSONObject) result.get(i);
				// CPSI is an inner class, so new rows are made through an existing summary
				// instance.
				cpsi = cps.getCPSI();
				cpsi.setComName(item.getString("ComName"));
				cpsi.setComCd(item.getString("ComCd"));
				cpsi.setCType(item.getString("CType"));
				// Qty is read as a long and Count as an int, while PNL stays as text.
				cpsi.setQty(item.getLong("Qty"));
				cpsi.setPNL(item.getString("PNL"));
				cpsi.setCurCode(item.getString("CurCode"));
				cpsi.setCount(item.getInt("Count"));
				cps.addCPSI(cpsi);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return cps;
	}
	
	public CPSI getCPSI(){
		return new CPSI();
	}
	
	public class CPSI{
		private String comName;					//商品名称
		private String comCd;					//商品代码
		private String cType;					//商品类型
		private long qty;						//持仓量 (拆股)
		private String pNL;						//已实现盈亏
		private String curCode;					//所占货币名称
		private int count;						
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
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}		
		
	}
}
