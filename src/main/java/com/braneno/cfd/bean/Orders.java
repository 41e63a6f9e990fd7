/*
 * Reads order responses in two ways. parse builds an Orders object holding one Order per RowData
 * array element, in array order. parseOrderTypes instead stores ID-to-description pairs in the
 * shared ConfigInfo.ordTypes map. Both skip parsing when Check.errCheck flags the response,
 * returning null or false.
 */
package com.braneno.cfd.bean;

import com.braneno.cfd.common.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders {
	private List<Order> orders = new ArrayList<Order>();
	public void addOrder(Order order){
		this.orders.add(order);
	}
	public List<Order> getOrders() {
		return orders;
	}
	/**
	 * On a JSONException the trace is printed and orders added before the failing element are
	 * kept, so the result can hold fewer orders than RowData.
	 */
	public static Orders parse(String json){
		Orders os = null;
		if (!Check.errCheck(json)){
			os = new Orders();
			try {
				JSONObject rowsJSONObject = new JSONObject(json);
				JSONArray rowDatas = rowsJSONObject.getJSONArray("RowData");
				
				for (int i = 0; i < rowDatas.length(); i++) {
					Order order = new Order();
					JSONObject item = (JSONObject) rowDatas.get(i);
					order.setOrdNo(item.getString("OrdNo"));
					order.setComCd(item.getString("ComCd"));
					order.setComName(item.getString("ComName"));
					order.setBS(item.getString("BS"));
					order.setCType(item.getString("CType"));
					order.setSubPrice(item.getString("SubPrice"));
					order.setSubQty(item.getInt("SubQty"));
					order.setOrdType(item.getString("OrdType"));
					order.setStatus(item.getString("Status"));
					order.setStatusDesc(item.getString("StatusDesc"));
					order.setExCd(item.getString("ExCd"));
					order.setMktCd(item.getString("MktCd"));
					order.setSubDt(item.getString("SubDt"));
					os.addOrder(order);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return os;
	}
	
	public static boolean parseOrderTypes(String json){
		boolean success = false;
		if (!Check.errCheck(json)){
			try {
				JSONObject rowsJSONObject = new JSONObject(json);
				JSONArray rowDatas = rowsJSONObject.getJSONArray("RowData");
				
				for (int i = 0; i < rowDatas.length(); i++) {
					JSONObject item = (JSONObject) rowDatas.get(i);
					// Keyed by OrdTypeID, so a repeated ID keeps the last description, and entries
					// from earlier calls remain unless replaced.
					ConfigInfo.ordTypes.put(item.getString("OrdTypeID"),
							item.getString("OrdTypeDesc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set after the try block, so the result is true whenever errCheck passes, whether or
			// not every row was stored.
			success = true;
		}
		return success;
	}
}
