/*
 * Parses an order-entry response into a Trade holding instrument identity, price bounds, a
 * bid-scale table, quantity bounds, currency and expiry, balance figures and service fields. parse
 * reads RowData and three nested objects, PriceRange, Quantity and BalanceInfoData, in a fixed
 * order. It converts price and quantity bounds to double and long and leaves balances and
 * identifiers as strings. Bid-scale rows become three-element double arrays in bsrList. parse
 * returns null when Check.errCheck flags the response.
 */
package com.braneno.cfd.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trade {
	private String companyCode;
	private String counterName;
	private String exchangeName;
	private String stockCode;
	private double prcMinValue;
	private double prcMaxValue;
	private double valueOfOneIndexPoint;
	private String priceCheck;
	private double priceVal;
	private long qtyMinValue;
	private long qtyMaxValue;
	private long increment;
	private String lotSize;
	private String currencyCode;
	private String currency;
	private String expire;
	private String availCash;
	private String availCredit;
	private String reqMargin;
	private String reqCredit;
	private String runningPL;
	private String uRL;
	private String serviceName;
	private String sLSObj;

	/**
	 * Each array holds index 0 start, 1 end, 2 size, in the order of the BidScaleRange JSON array;
	 * addBsrList stores the caller's array itself, so later edits to it show in the list.
	 */
	private List<double[]> bsrList = new ArrayList<double[]>();
	
	/**
	 * A JSONException is printed and the partly built Trade returned. Reading follows the JSON
	 * nesting, so a missing key stops everything after it; e.g. a missing "Increment" leaves
	 * lotSize, both currency fields, expire, all balances, valueOfOneIndexPoint, uRL, serviceName
	 * and sLSObj unset.
	 */
	public static Trade parse(String result){
		Trade trade = null;
		if (!Check.errCheck(result)){
			trade = new Trade();
			try {
				JSONObject pJSONObject = new JSONObject(result);
				JSONObject rowData = 
					pJSONObject.getJSONObject("RowData");
				trade.setCompanyCode(rowData.getString("CompanyCode"));
				trade.setCounterName(rowData.getString("CounterName"));
				trade.setExchangeName(rowData.getString("ExchangeName"));
				trade.setStockCode(rowData.getString("StockCode"));
				JSONObject priceRangeData = rowData.getJSONObject("PriceRange");
				// getDouble accepts numbers and numeric strings; any other value throws
				// JSONException and ends parsing here.
				trade.setPrcMinValue(priceRangeData.getDouble("MinValue"));
				trade.setPrcMaxValue(priceRangeData.getDouble("MaxValue"));
				
				JSONArray bidScaleRangeData = priceRangeData.getJSONArray("BidScaleRange");
				
				for (int i = 0; i < bidScaleRangeData.length(); i++){
					JSONObject item = (JSONObject) bidScaleRangeData.get(i);
					// StrProceed, EndProceed, Bidsize;
					double[] el = {item.getDouble("StrProceed"),
							item.getDouble("EndProceed"),
							item.getDouble("Bidsize"),};
					// Logs each row's start and end values under the tag DEBUG, reading StrProceed
					// a second time from the JSON item.
					Log.i("DEBUG", item.getDouble("StrProceed") + " "+el[1]);
					trade.addBsrList(el);
				}
				
				// PriceCheck and PriceVal are read only after the whole bid-scale array, so a bad
				// row there leaves both unset.
				trade.setPriceCheck(priceRangeData.getString("PriceCheck"));
				trade.setPriceVal(priceRangeData.getDouble("PriceVal"));
				
				JSONObject quantityData = rowData.getJSONObject("Quantity");
				// Quantity bounds and the increment are kept as long, while LotSize stays a
				// string.
				trade.setQtyMinValue(quantityData.getLong("MinValue"));
				trade.setQtyMaxValue(quantityData.getLong("MaxValue"));
				trade.setIncrement(quantityData.getLong("Increment"));
				trade.setLotSize(quantityData.getString("LotSize"));
				trade.setCurrencyCode(rowData.getString("CurrencyCode"));
				trade.setCurrency(rowData.getString("Currency"));
				trade.setExpire(rowData.getString("Expire"));
				
				JSONObject balanceInfoData = rowData.getJSONObject("BalanceInfoData");
				trade.setAvailCash(balanceInfoData.getString("AvailCash"));
				trade.setAvailCredit(balanceInfoData.getString("AvailCredit"));
				trade.setReqMargin(balanceInfoData.getString("ReqMargin"));
				trade.setReqCredit(balanceInfoData.getString("ReqCredit"));
				trade.setRunningPL(balanceInfoData.getString("RunningPL"));
				// valueOfOneIndexPoint and the three service fields come from RowData itself, not
				// from BalanceInfoData, though they are read after it.
				trade.setValueOfOneIndexPoint(rowData.getDouble("ValueOfOneIndexPoint"));
				trade.setURL(rowData.getString("URL"));
				trade.setServiceName(rowData.getString("ServiceName"));
				trade.setSLSObj(rowData.getString("SLSObj"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return trade;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCounterName() {
		return counterName;
	}

	public void setCounterName(String counterName) {
		this.counterName = counterName;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public double getPrcMinValue() {
		return prcMinValue;
	}

	public void setPrcMinValue(double prcMinValue) {
		this.prcMinValue = prcMinValue;
	}

	public double getPrcMaxValue() {
		return prcMaxValue;
	}

	public void setPrcMaxValue(double prcMaxValue) {
		this.prcMaxValue = prcMaxValue;
	}

	/**
	 * Returns the list held by this object itself, not a copy.
	 */
	public List<double[]> getBsrList() {
		return bsrList;
	}

	public void addBsrList(double[] bsr) {
		bsrList.add(bsr);
	}

	public String getPriceCheck() {
		return priceCheck;
	}

	public void setPriceCheck(String priceCheck) {
		this.priceCheck = priceCheck;
	}

	public double getPriceVal() {
		return priceVal;
	}

	public void setPriceVal(double priceVal) {
		this.priceVal = priceVal;
	}

	public long getQtyMinValue() {
		return qtyMinValue;
	}

	public void setQtyMinValue(long qtyMinValue) {
		this.qtyMinValue = qtyMinValue;
	}

	public long getQtyMaxValue() {
		return qtyMaxValue;
	}

	public void setQtyMaxValue(long qtyMaxValue) {
		this.qtyMaxValue = qtyMaxValue;
	}

	public long getIncrement() {
		return increment;
	}

	public void setIncrement(long increment) {
		this.increment = increment;
	}

	public String getLotSize() {
		return lotSize;
	}

	public void setLotSize(String lotSize) {
		this.lotSize = lotSize;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getAvailCash() {
		return availCash;
	}

	public void setAvailCash(String availCash) {
		this.availCash = availCash;
	}

	public String getAvailCredit() {
		return availCredit;
	}

	public void setAvailCredit(String availCredit) {
		this.availCredit = availCredit;
	}

	public String getReqMargin() {
		return reqMargin;
	}

	public void setReqMargin(String reqMargin) {
		this.reqMargin = reqMargin;
	}

	public String getReqCredit() {
		return reqCredit;
	}

	public void setReqCredit(String reqCredit) {
		this.reqCredit = reqCredit;
	}

	public String getRunningPL() {
		return runningPL;
	}

	public void setRunningPL(String runningPL) {
		this.runningPL = runningPL;
	}

	public double getValueOfOneIndexPoint() {
		return valueOfOneIndexPoint;
	}

	public void setValueOfOneIndexPoint(double valueOfOneIndexPoint) {
		this.valueOfOneIndexPoint = valueOfOneIndexPoint;
	}

	public String getURL() {
		return uRL;
	}

	public void setURL(String uRL) {
		this.uRL = uRL;
	}

	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getSLSObj() {
		return sLSObj;
	}
	public void setSLSObj(String sLSObj) {
		this.sLSObj = sLSObj;
	}
}
