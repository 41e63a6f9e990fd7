/*
 * Parses a transaction history response. When Check.errCheck flags the response, parse returns
 * null. Otherwise each element of "RowData" becomes a TH record holding four string fields; each
 * row is logged under the "DEBUG" tag and inserted into the list. On a JSON error the records read
 * so far are returned.
 */
package com.braneno.cfd.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object class for results parsed from Transaction History service
 * 
 */
public class TransHistory {
	private List<TH> thList = new ArrayList<TH>();

	public List<TH> getTHList() {
		return thList;
	}

	public void addTH(
			int index, TH transhistory) {

		// List.add(index, ...) shifts any later elements right, and an index above the current
		// size throws IndexOutOfBoundsException. parse passes the loop counter, which equals the
		// list size at each call, so records stay in RowData order.
		thList.add(index, transhistory);
	}

	/**
	 * Parse the service response string to JSON object then retrieve data
	 * 
	 * @param responseString
	 * @return Object class of Transaction History
	 */
	public static TransHistory parse(String responseString) {
		if (Check.errCheck(responseString))
			return null;
		
		TransHistory transHistory = new TransHistory();
		JSONObject responseJO;
		try {
			responseJO = new JSONObject(responseString);

			JSONArray rowData = responseJO.getJSONArray("RowData");
			// Logs the whole array at info level, then each row again inside the loop.
			Log.i("DEBUG", rowData.toString());
			for (int i = 0; i < rowData.length(); i++) {
				TH record = transHistory.getTH();
				JSONObject item = (JSONObject) rowData.get(i);
				Log.i("DEBUG", item.toString());
				record.setReportDate(item.getString("ReportDate"));
				record.setDescription(item.getString("Description"));
				record.setCurCode(item.getString("CurCode"));
				record.setRPnL(item.getString("RPnL"));
				// A row is added only after all four fields are read, so a missing key leaves no
				// partly filled record in the list.
				transHistory.addTH(i, record);
			}

			return transHistory;
		} catch (JSONException e) {
			e.printStackTrace();
			return transHistory;
		}
	}

	/**
	 * TH is an inner class bound to a TransHistory instance, so records must be created through
	 * this private factory.
	 */
	private TH getTH() {
		return new TH();
	}

	/**
	 * Property of a Transaction History record.
	 * 
	 */
	public class TH {
		private String reportDate;
		private String description;
		private String curCode;
		private String rPnL;
		public String getReportDate() {
			return reportDate;
		}
		public void setReportDate(String reportDate) {
			this.reportDate = reportDate;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getCurCode() {
			return curCode;
		}
		public void setCurCode(String curCode) {
			this.curCode = curCode;
		}
		public String getRPnL() {
			return rPnL;
		}
		public void setRPnL(String rPnL) {
			this.rPnL = rPnL;
		}
	}
}
