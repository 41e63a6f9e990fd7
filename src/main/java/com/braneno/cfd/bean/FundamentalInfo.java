/*
 * Turns a JSON reply string into one record of fundamental figures for a security, with every
 * figure kept as a string. parse first asks Check.errCheck whether the reply carries an error, and
 * only when it reports none does it build the object and copy nineteen keys from the "RowData"
 * object in through the setters. Each getter maps a stored value that reads "null" in any letter
 * case to Java null, so callers get null for a missing figure rather than that text. A parse
 * failure is printed and swallowed, so the caller may receive a partly filled object.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本面数据
 * 
 * @ClassName: FundamentalInfo
 * 
 */
public class FundamentalInfo {

	private String industry;// 行业
	private String currency;// 货币
	private String exchangeCd;// 交易所代码
	private String avgDailyVolume;// 平均每日成交量
	private String a52WeekRange;// 52周范围
	private String shares;// 股票数
	private String marketCap;// 市值
	private String shareholderFund;// 股东权益
	private String totalAsset;// 总资产
	private String totalLiability;// 总负债
	private String preTaxPnL;// 税前盈亏
	private String revenue;// 收入
	private String netPnL;// 净收益
	private String ePS;// EPS
	private String pERatio;// 市盈率
	private String rOE;// 净资产收益率
	private String divPerShare;// 每股股息
	private String divYield;// 股息率
	private String sLSObj;// 标的证券类型

	/**
	 * Returns null when errCheck flags the reply; otherwise returns a new object. Keys are read in
	 * the order below, so if one is missing (say "Revenue"), the JSONException ends the copying
	 * there: Industry through PreTaxPnL stay set and every later field stays null.
	 */
	public static FundamentalInfo parse(String result) {
		FundamentalInfo fi = null;

		if (!Check.errCheck(result)) {// 无错误信息
			fi = new FundamentalInfo();
			try {
				JSONObject json = new JSONObject(result);
				// Here "RowData" must be a single JSON object, not an array as in the list
				// replies; if it is not, getJSONObject throws and no field is set.
				JSONObject rowData = json.getJSONObject("RowData");// 获取RowData对象

				fi.setIndustry(rowData.getString("Industry"));
				fi.setCurrency(rowData.getString("Currency"));
				fi.setExchangeCd(rowData.getString("ExchangeCd"));
				fi.setAvgDailyVolume(rowData.getString("AvgDailyVolume"));
				// This key begins with a lower-case "a", unlike the other keys, and JSON keys must
				// match exactly.
				fi.setA52WeekRange(rowData.getString("a52WeekRange"));
				fi.setShares(rowData.getString("Shares"));
				fi.setMarketCap(rowData.getString("MarketCap"));
				fi.setShareholderFund(rowData.getString("ShareholderFund"));
				fi.setTotalAsset(rowData.getString("TotalAsset"));
				fi.setTotalLiability(rowData.getString("TotalLiability"));
				fi.setPreTaxPnL(rowData.getString("PreTaxPnL"));
				fi.setRevenue(rowData.getString("Revenue"));
				fi.setNetPnL(rowData.getString("NetPnL"));
				fi.setEPS(rowData.getString("EPS"));
				fi.setPERatio(rowData.getString("PERatio"));
				fi.setROE(rowData.getString("ROE"));
				fi.setDivPerShare(rowData.getString("DivPerShare"));
				fi.setDivYield(rowData.getString("DivYield"));
				// The reply key is spelled "SlsObj" while the getter and setter use SLSObj; the
				// lookup uses the reply's spelling.
				fi.setSLSObj(rowData.getString("SlsObj"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return fi;
	}

	public String getIndustry() {
		// A stored "null", "NULL" or "Null" comes back as Java null, and a field never set is also
		// null; every other getter in this class follows the same rule.
		return "null".equalsIgnoreCase(industry) ? null : industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getCurrency() {
		return "null".equalsIgnoreCase(currency) ? null : currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getExchangeCd() {
		return "null".equalsIgnoreCase(exchangeCd) ? null : exchangeCd;
	}

	public void setExchangeCd(String exchangeCd) {
		this.exchangeCd = exchangeCd;
	}

	public String getAvgDailyVolume() {
		return "null".equalsIgnoreCase(avgDailyVolume) ? null : avgDailyVolume;
	}

	public void setAvgDailyVolume(String avgDailyVolume) {
		this.avgDailyVolume = avgDailyVolume;
	}

	public String getA52WeekRange() {
		return "null".equalsIgnoreCase(a52WeekRange) ? null : a52WeekRange;
	}

	public void setA52WeekRange(String a52WeekRange) {
		this.a52WeekRange = a52WeekRange;
	}

	public String getShares() {
		return "null".equalsIgnoreCase(shares) ? null : shares;
	}

	public void setShares(String shares) {
		this.shares = shares;
	}

	public String getMarketCap() {
		return "null".equalsIgnoreCase(marketCap) ? null : marketCap;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public String getShareholderFund() {
		return "null".equalsIgnoreCase(shareholderFund) ? null : shareholderFund;
	}

	public void setShareholderFund(String shareholderFund) {
		this.shareholderFund = shareholderFund;
	}

	public String getTotalAsset() {
		return "null".equalsIgnoreCase(totalAsset) ? null : totalAsset;
	}

	public void setTotalAsset(String totalAsset) {
		this.totalAsset = totalAsset;
	}

	public String getTotalLiability() {
		return "null".equalsIgnoreCase(totalLiability) ? null : totalLiability;
	}

	public void setTotalLiability(String totalLiability) {
		this.totalLiability = totalLiability;
	}

	public String getPreTaxPnL() {
		return "null".equalsIgnoreCase(preTaxPnL) ? null : preTaxPnL;
	}

	public void setPreTaxPnL(String preTaxPnL) {
		this.preTaxPnL = preTaxPnL;
	}

	public String getRevenue() {
		return "null".equalsIgnoreCase(revenue) ? null : revenue;
	}

	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}

	public String getNetPnL() {
		return "null".equalsIgnoreCase(netPnL) ? null : netPnL;
	}

	public void setNetPnL(String netPnL) {
		this.netPnL = netPnL;
	}

	public String getEPS() {
		return "null".equalsIgnoreCase(ePS) ? null : ePS;
	}

	public void setEPS(String ePS) {
		this.ePS = ePS;
	}

	public String getPERatio() {
		return "null".equalsIgnoreCase(pERatio) ? null : pERatio;
	}

	public void setPERatio(String pERatio) {
		this.pERatio = pERatio;
	}

	public String getROE() {
		return "null".equalsIgnoreCase(rOE) ? null : rOE;
	}

	public void setROE(String rOE) {
		this.rOE = rOE;
	}

	public String getDivPerShare() {
		return "null".equalsIgnoreCase(divPerShare) ? null : divPerShare;
	}

	public void setDivPerShare(String divPerShare) {
		this.divPerShare = divPerShare;
	}

	public String getDivYield() {
		return "null".equalsIgnoreCase(divYield) ? null : divYield;
	}

	public void setDivYield(String divYield) {
		this.divYield = divYield;
	}

	public String getSLSObj() {
		return "null".equalsIgnoreCase(sLSObj) ? null : sLSObj;
	}

	public void setSLSObj(String sLSObj) {
		this.sLSObj = sLSObj;
	}

}
