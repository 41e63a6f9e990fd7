/*
 * Holds one watchlist entry as WatchlistDetails.parse fills it from a RowData element: an integer
 * id and six strings, each reached only through its getter and setter.
 */
package com.braneno.cfd.bean;

public class WatchlistDetail {
	/**
	 * parse reads this from "WlstDtID" with getInt, so a missing or non-numeric value throws there
	 * instead of defaulting to zero.
	 */
	private int wlstDtId;
	private String comCd;
	private String symbol;
	private String exCd;
	private String comName;
	private String cType;
	private String sLSObj;
	public int getWlstDtId() {
		return wlstDtId;
	}
	public void setWlstDtId(int wlstDtId) {
		this.wlstDtId = wlstDtId;
	}
	public String getComCd() {
		return comCd;
	}
	public void setComCd(String comCd) {
		this.comCd = comCd;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getExCd() {
		return exCd;
	}
	public void setExCd(String exCd) {
		this.exCd = exCd;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getcType() {
		return cType;
	}
	public void setcType(String cType) {
		this.cType = cType;
	}
	public String getSLSObj() {
		return sLSObj;
	}
	public void setSLSObj(String sLSObj) {
		this.sLSObj = sLSObj;
	}
}
