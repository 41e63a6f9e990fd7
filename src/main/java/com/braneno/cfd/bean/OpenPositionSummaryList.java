/*
 * Holds every open contract from a reply's "RowData" array as a list of OPSLI records, one per
 * contract and not merged by underlying. parse creates each record through getOPSLI, because OPSLI
 * is a non-static inner class that needs an enclosing instance. Each row carries the order number,
 * internal sub-order id and contract number, with no Count. Qty is converted to a long, and the
 * prices and profit or loss stay text.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合约查询，全部合约
 * 
 * @ClassName: OpenPositionSummaryList
 * 
 */
public class OpenPositionSummaryList {

	/**
	 * "OrdNo":"2014021819422630", // 交易所订单号 "SubOrdNo":"COLOCK2001130400000086",
	 * // 交易内部ID "ContractNo":"2014021819422630", // 合约标识 "ComName":"标普500指数",
	 * // 标的名称 "CType":"CFD", // CFD/DMA "Qty":"1000", // 持仓数量 "BS":"B", //
	 * 买卖方向 "ExPrice":"1300", // 成本 "SubPrice":"1000", // 最新价 "UPNL":"-300", //
	 * 浮动盈亏 "CurCode":"USD", // 货币
	 */

	public List<OPSLI> opsl;

	public OpenPositionSummaryList() {
		opsl = new ArrayList<OPSLI>();
	}

	/**
	 * Returns the live list that is also the public opsl field; adding to it or removing from it
	 * changes this object.
	 */
	public List<OPSLI> getListOPS() {
		return opsl;
	}

	public void addOPSLI(OPSLI opsli) {
		opsl.add(opsli);
	}

	/**
	 * Returns null when Check.errCheck flags the reply. Otherwise it returns the contracts in
	 * array order; a missing key or a non-numeric Qty stops the loop, and the rows read so far are
	 * kept.
	 */
	public static OpenPositionSummaryList parse(String result) {
		// This local variable is separate from the field of the same name. The method is static,
		// so it reaches the field only through getOPSLI and addOPSLI on this local.
		OpenPositionSummaryList opsl = null;
		if (!Check.errCheck(result)) {
			opsl = new OpenPositionSummaryList();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray rowData = json.getJSONArray("RowData");

				for (int i = 0; i < rowData.length(); i++) {
					JSONObject postionInfoObj = (JSONObject) rowData.get(i);
					// A fresh OPSLI is made for each element, so a later row never overwrites an
					// earlier one.
					OPSLI opsli = opsl.getOPSLI();
					opsli.setOrdNo(postionInfoObj.getString("OrdNo"));
					opsli.setSubOrdNo(postionInfoObj.getString("SubOrdNo"));
					opsli.setContractNo(postionInfoObj.getString("ContractNo"));
					opsli.setComName(postionInfoObj.getString("ComName"));
					opsli.setCType(postionInfoObj.getString("CType"));
					// getLong converts numeric text, so "1000" becomes 1000; text that is not a
					// number throws here.
					opsli.setQty(postionInfoObj.getLong("Qty"));
					opsli.setBS(postionInfoObj.getString("BS"));
					opsli.setExPrice(postionInfoObj.getString("ExPrice"));
					opsli.setSubPrice(postionInfoObj.getString("SubPrice"));
					opsli.setUPNL(postionInfoObj.getString("UPNL"));
					opsli.setCurCode(postionInfoObj.getString("CurCode"));

					opsl.addOPSLI(opsli);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return opsl;
	}

	/**
	 * The new OPSLI belongs to this instance, which lets the static parse create rows through the
	 * list object it has just made.
	 */
	public OPSLI getOPSLI() {
		return new OPSLI();
	}

	/**
	 * 此类用于描述一条合约持仓信息
	 * 
	 * @ClassName: OPSLI
	 * 
	 */
	public class OPSLI {
		private String ordNo;
		private String subOrdNo;
		private String contractNo;
		private String comName;
		private String cType;
		/**
		 * The quantity is numeric here, while the prices and UPNL below stay as the reply's text.
		 */
		private long qty;
		private String bS;
		private String exPrice;
		private String subPrice;
		private String uPNL;
		private String curCode;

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

		public String getContractNo() {
			return contractNo;
		}

		public void setContractNo(String contractNo) {
			this.contractNo = contractNo;
		}

		public String getComName() {
			return comName;
		}

		public void setComName(String comName) {
			this.comName = comName;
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

	}
}
