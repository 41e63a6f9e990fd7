/*
 * Turns a JSON service response into a list of trade records. parse first passes the response to
 * Check.errCheck and returns null when that check is true. Otherwise it reads each element of the
 * "RowData" array, copies eight string fields into a new TradeDoneItem and appends it in array
 * order. Items are inner-class instances, so they are created through getTradeDoneItem on the
 * owning summary.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object class for parsed result of Trade Done Summary service.
 * 
 */
public class TradeDoneSummary {
	/**
	 * parse fills this in RowData order. It is public, so callers may change it directly, and
	 * getList returns this same list rather than a copy.
	 */
	public List<TradeDoneItem> tdsList = new ArrayList<TradeDoneItem>();

	public List<TradeDoneItem> getList() {
		return tdsList;
	}

	public void addTradeDoneItem(TradeDoneItem item) {
		tdsList.add(item);
	}

	public static TradeDoneSummary parse(String responseString) {
		if (Check.errCheck(responseString))
			return null;

		TradeDoneSummary tradeDoneSummary = new TradeDoneSummary();
		JSONObject responseJO;
		try {
			responseJO = new JSONObject(responseString);

			JSONArray rowData = responseJO.getJSONArray("RowData");
			// An empty RowData array yields a summary with an empty list, not null.
			for (int i = 0; i < rowData.length(); i++) {
				JSONObject item = (JSONObject) rowData.get(i);
				TradeDoneItem tdi = tradeDoneSummary.getTradeDoneItem();
				// getString throws JSONException when a key is missing, which ends the loop early.
				// The catch then returns the items added so far; for example, a missing key in the
				// third row leaves two items.
				tdi.setOrdNo(item.getString("OrdNo"));
				tdi.setSubOrdNo(item.getString("SubOrdNo"));
				tdi.setComName(item.getString("ComName"));
				tdi.setBS(item.getString("BS"));
				tdi.setCType(item.getString("CType"));
				tdi.setExPrice(item.getString("ExPrice"));
				tdi.setQty(item.getString("Qty"));
				tdi.setDate(item.getString("Date"));
				tradeDoneSummary.addTradeDoneItem(tdi);
			}

			return tradeDoneSummary;
		} catch (JSONException e) {
			e.printStackTrace();
			return tradeDoneSummary;
		}
	}

	/**
	 * Needed because TradeDoneItem is a non-static inner class and needs an enclosing instance.
	 * Each call returns a new, empty item.
	 */
	public TradeDoneItem getTradeDoneItem() {
		return new TradeDoneItem();
	}

	public class TradeDoneItem {
		private String ordNo;
		private String subOrdNo;
		private String comName;
		private String bS;
		private String cType;
		private String exPrice;
		private String qty;
		private String date;
		public String getOrdNo() {
			return ordNo;
		}
		public void setOrdNo(String ordNo) {
			this.ordNo = ordNo;
		}
		public String getSubOrdNo() {
			return subOrdNo;
		}
		public void setSubOrdNo(String subOrdNo) {
			this.subOrdNo = subOrdNo;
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
		public String getExPrice() {
			return exPrice;
		}
		public void setExPrice(String exPrice) {
			this.exPrice = exPrice;
		}
		public String getQty() {
			return qty;
		}
		public void setQty(String qty) {
			this.qty = qty;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
	}
}
