/*
 * Reads the trading settings for one item from a response's RowData object. These are the margin,
 * whether trading is allowed, the average daily long and short charges, sales data, the nested
 * WDSSvc block and a comma-separated column list. parse gates on Check.errCheck and returns null
 * on a failure code. Otherwise it fills the plain fields first, then the WDSService held by the
 * object, then splits colName.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterDetail {
	
	private String marginReq;				//保证金要求 %
	private String trdAllow;				//是否允许交易 (Y / N)
	private String longFC;					//持有多头仓位每天平均收费 (FC)
	private String shortFC;					//持有空头仓位每天平均收费 (FC)
	private String slsObj;					//销售资料
	private String[] colNames;				//提交所需列
	/**
	 * Created with the object, so getWdsSrv never returns null and parse can fill it in place.
	 */
	private WDSService wdsSrv = new WDSService();	//报价系统服务器信息
	
	public static CounterDetail parse(String json){
		CounterDetail counterDetail = null;
		if(Check.errCheck(json)) return counterDetail;
		else {
			counterDetail = new CounterDetail();
		}
		try{
			JSONObject js = new JSONObject(json);
			JSONObject result = (JSONObject)js.get("RowData");
    		counterDetail.setMarginReq(result.getString("MarginReq"));
    		counterDetail.setTrdAllow(result.getString("TrdAllow"));
    		counterDetail.setLongFC(result.getString("LongFC"));
    		counterDetail.setShortFC(result.getString("ShortFC"));
    		counterDetail.setSlsObj(result.getString("SlsObj"));
			
    		// A missing WDSSvc or colName ends parsing here, leaving the WDSService partly filled
    		// and colNames null.
    		JSONObject jsonWDSSrv = result.getJSONObject("WDSSvc");
    		WDSService wdsSrv = counterDetail.getWdsSrv();
    		wdsSrv.setExCd(jsonWDSSrv.getString("ExCd"));
    		wdsSrv.setFid(jsonWDSSrv.getString("FID"));
    		wdsSrv.setUrl(jsonWDSSrv.getString("URL"));
    		wdsSrv.setSvcName(jsonWDSSrv.getString("SvcName"));
    		// Example: "Qty,Price" becomes {"Qty", "Price"}; split drops trailing empty strings,
    		// so "Qty," gives one entry.
    		counterDetail.setColNames(result.getString("colName").split(","));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return counterDetail;
	}

	public String getMarginReq() {
		return marginReq;
	}

	public void setMarginReq(String marginReq) {
		this.marginReq = marginReq;
	}

	public String getTrdAllow() {
		return trdAllow;
	}

	public void setTrdAllow(String trdAllow) {
		this.trdAllow = trdAllow;
	}

	public String getLongFC() {
		return longFC;
	}

	public void setLongFC(String longFC) {
		this.longFC = longFC;
	}

	public String getShortFC() {
		return shortFC;
	}

	public void setShortFC(String shortFC) {
		this.shortFC = shortFC;
	}

	public String getSlsObj() {
		return slsObj;
	}

	public void setSlsObj(String slsObj) {
		this.slsObj = slsObj;
	}

	public String[] getColNames() {
		return colNames;
	}

	public void setColNames(String[] colNames) {
		this.colNames = colNames;
	}

	public WDSService getWdsSrv() {
		return wdsSrv;
	}
	
}
