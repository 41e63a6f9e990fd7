/*
 * Carries one order's fields as a plain bean with getters and setters and no parsing of its own.
 * Nothing in it checks values, so whatever a caller sets comes back unchanged. subQty is the only
 * numeric field, held as an int, while the price subPrice stays text.
 */
package com.braneno.cfd.bean;

/**
 * 订单
 * 
 */
public class Order {

	private String ordNo;
	private String comCd;
	private String comName;
	private String bS;
	private String cType;
	private String subPrice;
	/**
	 * As an int, the quantity tops out at 2,147,483,647, while the position beans store their
	 * quantities as long.
	 */
	private int subQty;
	private String ordType;
	/**
	 * status and statusDesc are set separately, and setting one does not update the other.
	 */
	private String status;
	private String statusDesc;
	private String exCd;
	private String mktCd;
	/**
	 * The time the order was submitted is kept as text in whatever form the caller supplies.
	 */
	private String subDt;

	public String getOrdNo() {
		return ordNo;
	}

	public void setOrdNo(String ordNo) {
		this.ordNo = ordNo;
	}

	public String getComCd() {
		return comCd;
	}

	public void setComCd(String comCd) {
		this.comCd = comCd;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getBS() {
		return bS;
	}

	public void setBS(String bS) {
		this.bS = bS;
	}

	public String getCType() {
		return cType;
	}

	public void setCType(String cType) {
		this.cType = cType;
	}

	public String getSubPrice() {
		return subPrice;
	}

	public void setSubPrice(String subPrice) {
		this.subPrice = subPrice;
	}

	public int getSubQty() {
		return subQty;
	}

	public void setSubQty(int subQty) {
		this.subQty = subQty;
	}

	public String getOrdType() {
		return ordType;
	}

	public void setOrdType(String ordType) {
		this.ordType = ordType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getExCd() {
		return exCd;
	}

	public void setExCd(String exCd) {
		this.exCd = exCd;
	}

	public String getMktCd() {
		return mktCd;
	}

	public void setMktCd(String mktCd) {
		this.mktCd = mktCd;
	}

	public String getSubDt() {
		return subDt;
	}

	public void setSubDt(String subDt) {
		this.subDt = subDt;
	}

}
