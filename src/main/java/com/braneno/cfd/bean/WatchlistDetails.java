/*
 * Parses watchlist entries, returning null when Check.errCheck flags the response. Otherwise it
 * builds one WatchlistDetail per "RowData" element, in array order, from seven keys.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistDetails {
	private List<WatchlistDetail> list = new ArrayList<WatchlistDetail>();

	public void addWatchlistDetail(WatchlistDetail detail) {
        list.add(detail);
    }

	public List<WatchlistDetail> getList() {
		return list;
	}

	public static WatchlistDetails parse(String responseString) {
		if (Check.errCheck(responseString))
			return null;
		JSONObject responseJO;
		WatchlistDetails watchlistDetails = new WatchlistDetails();
		try {
			responseJO = new JSONObject(responseString);

			JSONArray rowData = responseJO.getJSONArray("RowData");
			for (int i = 0; i < rowData.length(); i++) {
				// WatchlistDetail is a top-level class, so unlike the inner-class records
				// elsewhere it is created with new directly.
				WatchlistDetail detail = new WatchlistDetail();
				JSONObject item = (JSONObject) rowData.get(i);
				// A missing key or failed getInt throws JSONException. The catch then returns only
				// the details completed before that row, since a row is added only after all seven
				// fields are set.
				detail.setWlstDtId(item.getInt("WlstDtID"));
				detail.setComCd(item.getString("ComCd"));
				detail.setSymbol(item.getString("Symbol"));
				detail.setExCd(item.getString("ExCd"));
				detail.setComName(item.getString("ComName"));
				detail.setcType(item.getString("CType"));
				detail.setSLSObj(item.getString("SLSObj"));
				watchlistDetails.addWatchlistDetail(detail);
			}

			return watchlistDetails;
		} catch (JSONException e) {
			e.printStackTrace();
			return watchlistDetails;
		}
	}
}
