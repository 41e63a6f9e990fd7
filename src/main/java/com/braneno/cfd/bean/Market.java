/*
 * Holds one market's codes and its contract type. MarketList.parse fills it, and it has plain
 * getters and setters.
 */
package com.braneno.cfd.bean;

/**
 * 市场
 * 
 */
public class Market {

	private String mktCd;// 市场代码
	private String exCd;// 交易所代码
	private String cType;// CFD/DMA

	public String getMktCd() {
		return mktCd;
	}

	public void setMktCd(String mktCd) {
		this.mktCd = mktCd;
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

}
