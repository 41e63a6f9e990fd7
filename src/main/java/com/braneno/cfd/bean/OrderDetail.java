/*
 * Turns a JSON response whose RowData is a single object into one order's detail: its header
 * fields plus a list of history entries. parse builds an OrderDetail only when Check.errCheck
 * reports no error. It copies each RowData field through its setter, then walks the
 * DetailHistoryList array. For each element it makes one inner DetailHistoryList through
 * getDetailHistoryList and appends it with addDetailHistoryLists, so the entries keep the order of
 * the JSON array.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail {
	private String comCd;
	private String comName;
	private String ordType;
	private String statusDesc;
	private String msg;
	private String bS;
	private String curr;
	private String subPrice;
	private int subQty;
	private String ordNo;
	private String exCd;
	private String mktCd;
	private boolean canWD;
	
	/**
	 * Starts empty, so an order with no history entries gives an empty list rather than null;
	 * entries are only ever appended.
	 */
	private List<DetailHistoryList> detailHistoryLists = new ArrayList<DetailHistoryList>();
	
	/**
	 * Returns null when Check.errCheck flags the response. A JSONException, such as a missing key
	 * or a wrong type, is printed and the object built so far is returned. Fields after the
	 * failing key stay null, 0 or false; e.g. a missing "Curr" leaves curr, subPrice, subQty,
	 * ordNo, exCd, mktCd, canWD unset and the history list empty.
	 */
	public static OrderDetail parse(String result){
		OrderDetail od = null;
		if (!Check.errCheck(result)){
			od = new OrderDetail();
			try {
				JSONObject pJSONObject = new JSONObject(result);
				JSONObject rowData = 
					(JSONObject)pJSONObject.get("RowData");
				od.setComCd(rowData.getString("ComCd"));
				od.setComName(rowData.getString("ComName"));
				od.setOrdType(rowData.getString("OrdType"));
				od.setStatusDesc(rowData.getString("StatusDesc"));
				od.setMsg(rowData.getString("Msg"));
				od.setBS(rowData.getString("BS"));
				od.setCurr(rowData.getString("Curr"));
				od.setSubPrice(rowData.getString("SubPrice"));
				// SubQty is read as an int while prices stay strings; a value getInt cannot
				// convert throws JSONException and ends parsing here.
				od.setSubQty(rowData.getInt("SubQty"));
				od.setOrdNo(rowData.getString("OrdNo"));
				od.setExCd(rowData.getString("ExCd"));
				od.setMktCd(rowData.getString("MktCd"));
				od.setCanWD(rowData.getBoolean("CanWD"));
				
				JSONArray jsonArray = rowData.getJSONArray("DetailHistoryList");

				for (int i = 0; i < jsonArray.length(); i++){
					// DetailHistoryList is an inner class, so it needs an enclosing OrderDetail
					// instance; the static parse gets one through od, which ties each entry to
					// this order.
					DetailHistoryList dhl = od.getDetailHistoryList();
					JSONObject item = (JSONObject) jsonArray.get(i);
					dhl.setOrdNo(item.getString("OrdNo"));
					dhl.setStatus(item.getString("Status"));
					dhl.setPrice(item.getString("Price"));
					dhl.setQty(item.getString("Qty"));
					dhl.setOrdOn(item.getString("OrdOn"));
					od.addDetailHistoryLists(dhl);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return od;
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

	public String getOrdType() {
		return ordType;
	}



	public void setOrdType(String ordType) {
		this.ordType = ordType;
	}



	public String getStatusDesc() {
		return statusDesc;
	}



	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}



	public String getMsg() {
		return msg;
	}



	public void setMsg(String msg) {
		this.msg = msg;
	}



	public String getBS() {
		return bS;
	}



	public void setBS(String bS) {
		this.bS = bS;
	}



	public String getCurr() {
		return curr;
	}



	public void setCurr(String curr) {
		this.curr = curr;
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



	public String getOrdNo() {
		return ordNo;
	}



	public void setOrdNo(String ordNo) {
		this.ordNo = ordNo;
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



	public boolean getCanWD() {
		return canWD;
	}



	public void setCanWD(boolean canWD) {
		this.canWD = canWD;
	}



	/**
	 * Returns the list held by this object itself, so changes made by the caller show up here.
	 */
	public List<DetailHistoryList> getDetailHistoryLists() {
		return detailHistoryLists;
	}

	public void addDetailHistoryLists(DetailHistoryList detailHistoryLists) {
		this.detailHistoryLists.add(detailHistoryLists);
	}

	/**
	 * Hands out a fresh, empty entry on every call; nothing is stored until it is passed to
	 * addDetailHistoryLists.
	 */
	public DetailHistoryList getDetailHistoryList() {
		return new DetailHistoryList();
	}

	public class DetailHistoryList
	{
		private String ordNo;
		private String status;
		private String price;
		private String qty;
		private String ordOn;
		public String getOrdNo() {
			return ordNo;
		}
		public void setOrdNo(String ordNo) {
			this.ordNo = ordNo;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getQty() {
			return qty;
		}
		public void setQty(String qty) {
			this.qty = qty;
		}
		public String getOrdOn() {
			return ordOn;
		}
		public void setOrdOn(String ordOn) {
			this.ordOn = ordOn;
		}

	}

}
