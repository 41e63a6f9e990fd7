/*
 * Converts a reply whose "RowData" is an array into a list of string maps, one per index, each
 * with the same seven keys. parse returns null when Check.errCheck flags the reply. Otherwise it
 * returns the list made by the constructor, with maps appended through addIndex in array order.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指数数据
 * 
 * @ClassName: Indices
 * 
 */
public class Indices {

	/**
	 * "ComName":"标普500期货", // 标的证券名称 "ComCd":".SPXc1", // 标的证券代码 "SLSObj":"1000", //
	 * 标的证券类型 "Symbol":".SPXc1", // 标的证券代码 "Url":""
	 * "ExCd":"ExPoems.SPXUSHK1"}
	 */
	private List<HashMap<String, String>> indicesData;

	public Indices() {
		indicesData = new ArrayList<HashMap<String, String>>();
	}

	public static Indices parse(String result) {
		Indices indices = null;
		if (!Check.errCheck(result)) {
			indices = new Indices();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray rowData = json.getJSONArray("RowData");

				for (int i = 0; i < rowData.length(); i++) {
					// The cast requires each array element to be a JSON object.
					JSONObject indexObj = (JSONObject) rowData.get(i);

					HashMap<String, String> index = new HashMap<String, String>();
					index.put("ComName", indexObj.getString("ComName"));
					index.put("ComCd", indexObj.getString("ComCd"));
					index.put("SLSObj", indexObj.getString("SLSObj"));
					index.put("Symbol", indexObj.getString("Symbol"));
					index.put("Url", indexObj.getString("Url"));
					index.put("ExCd", indexObj.getString("ExCd"));
					// "ServiceName" is stored as well, though the field comment does not list it.
					// If any of the seven keys is missing, the loop stops and only the maps built
					// before that element remain.
					index.put("ServiceName", indexObj.getString("ServiceName"));

					indices.addIndex(index);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return indices;
	}

	public void addIndex(HashMap<String, String> index) {
		indicesData.add(index);
	}

	public List<HashMap<String, String>> getIndicesData() {
		return indicesData;
	}
}
