/*
 * Parses a JSON response whose RowData is an array of order types into a list of maps, one per
 * element in array order, each holding exactly the keys OrdTypeID and OrdTypeDesc; parse returns
 * null when Check.errCheck flags the response.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderType {
	private List<HashMap<String, String>> orderTypes = new ArrayList<HashMap<String,String>>();

	public static OrderType parse(String json){
		OrderType ot = null;
		if (!Check.errCheck(json)){
			ot = new OrderType();
			try {
				JSONObject rowsJSONObject = new JSONObject(json);
				JSONArray rowDatas = rowsJSONObject.getJSONArray("RowData");
				for (int i = 0; i < rowDatas.length(); i++) {
					JSONObject item = (JSONObject) rowDatas.get(i);
					// A new map per element keeps entries independent, and repeated IDs stay as
					// separate entries.
					HashMap<String, String> orderType = new HashMap<String, String>();
					orderType.put("OrdTypeID", item.getString("OrdTypeID"));
					orderType.put("OrdTypeDesc", item.getString("OrdTypeDesc"));
					ot.addOrdType(orderType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ot;
	}

	public void addOrdType( HashMap<String, String> orderType){
		this.orderTypes.add(orderType);
	}

	public List<HashMap<String, String>> getOrderTypes() {
		return orderTypes;
	}

}
