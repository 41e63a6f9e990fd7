/*
 * Holds the per-underlying position summary rows of a reply's "RowData" array as a list of OPSI
 * records. parse creates each record through getOPSI, because OPSI is a non-static inner class and
 * needs an enclosing instance. Each record is therefore tied to the summary that made it. Unlike
 * the detail beans, Qty and Count are turned into numbers while reading.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合约查询，按标的合并
 * 
 * @ClassName: OpenPositionSummary
 * 
 */
public class OpenPositionSummary {

	/**
	 * "ComName":"标普500指数", // 标的名称 "ComCd":".SPXc1", // 标的代码 "CType":"CFD", //
	 * CFD/DMA "Qty":"1000", // 持仓数量 "BS":"B", // 买卖方向 "ExPrice":"1300",
	 * // 成本 "SubPrice":"1000", // 最新价 "UPNL":"-300", // 浮动盈亏 "CurCode":"USD", // 货币
	 * "Count":"2", // 合约数
	 */

	public List<OPSI> ops;

	public OpenPositionSummary() {
		ops = new ArrayList<OPSI>();
	}

	/**
	 * Returns the live list that is also the public ops field, so changes a caller makes show up
	 * in this summary.
	 */
	public List<OPSI> getListOPS() {
		return ops;
	}

	public void addOPSI(OPSI opsi) {
		ops.add(opsi);
	}

	/**
	 * Returns null when Check.errCheck flags the reply. Otherwise it returns the rows in array
	 * order up to the first one that fails to read.
	 */
	public static OpenPositionSummary parse(String result) {
		OpenPositionSummary ops = null;
		if (!Check.errCheck(result)) {
			ops = new OpenPositionSummary();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray rowData = json.getJSONArray("RowData");

				for (int i = 0; i < rowData.length(); i++) {
					JSONObject postionInfoObj = (JSONObject) rowData.get(i);
					// A new OPSI is made for each element, so no two rows share state.
					OPSI opsi = ops.getOPSI();
					opsi.setComName(postionInfoObj.getString("ComName"));
					opsi.setComCd(postionInfoObj.getString("ComCd"));
					opsi.setCType(postionInfoObj.getString("CType"));
					// getLong also accepts numeric text such as "1000" and gives 1000. Text that
					// is not a number throws, which ends the loop at this row.
					opsi.setQty(postionInfoObj.getLong("Qty"));
					opsi.setBS(postionInfoObj.getString("BS"));
					opsi.setExPrice(postionInfoObj.getString("ExPrice"));
					opsi.setSubPrice(postionInfoObj.getString("SubPrice"));
					opsi.setUPNL(postionInfoObj.getString("UPNL"));
					opsi.setCurCode(postionInfoObj.getString("CurCode"));
					// Count is read as an int the same way, so "2" gives 2.
					opsi.setCount(postionInfoObj.getInt("Count"));

					ops.addOPSI(opsi);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ops;
	}

	/**
	 * The new OPSI belongs to this instance, which is why the static parse calls it on the summary
	 * it has just created.
	 */
	public OPSI getOPSI() {
		return new OPSI();
	}

	/**
	 * 此类用于描述一条合约持仓信息
	 * 
	 * @ClassName: OPSI
	 * 
	 */
	public class OPSI {
		private String comName;
		private String comCd;
		private String cType;
		/**
		 * Unlike OpenPositionDetail, the quantity is numeric, so callers need no further
		 * conversion.
		 */
		private long qty;
		private String bS;
		private String exPrice;
		private String subPrice;
		private String uPNL;
		private String curCode;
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

		public String getBS() {
			return bS;
		}

		public void setBS(String bS) {
			this.bS = bS;
		}

		public String getExPrice() {
			return exPrice;
		}

		public void setExPrice(String exPrice) {
			this.exPrice = exPrice;
		}

		public String getSubPrice() {
			return subPrice;
		}

		public void setSubPrice(String subPrice) {
			this.subPrice = subPrice;
		}

		public String getUPNL() {
			return uPNL;
		}

		public void setUPNL(String uPNL) {
			this.uPNL = uPNL;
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
