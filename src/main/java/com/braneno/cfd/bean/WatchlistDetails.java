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

	/**
	 * Returns null when Check.errCheck flags the response; on a JSON error, returns the rows added
	 * before the failure.
	 */
	public static WatchlistDetails parse(String responseString) {
		if (Check.errCheck(responseString))
			return null;
		JSONObject responseJO;
		WatchlistDetails watchlistDetails = new WatchlistDetails();
		try {
			responseJO = new JSONObject(responseString);

			JSONArray wdsSvcArr = responseJO.getJSONArray("RowData");
			for (int i = 0; i < wdsSvcArr.length(); i++) {
				WatchlistDetail detail = new WatchlistDetail();
				JSONObject j = (JSONObject) wdsSvcArr.get(i);
				// The key is WlstDtID, with the ID capitalized. getInt throws if the value is not
				// numeric, which ends parsing at that row.
				detail.setWlstDtId(j.getInt("WlstDtID"));
				detail.setComCd(j.getString("ComCd"));
				detail.setSymbol(j.getString("Symbol"));
				detail.setExCd(j.getString("ExCd"));
				detail.setComName(j.getString("ComName"));
				detail.setcType(j.getString("CType"));
				detail.setSLSObj(j.getString("SLSObj"));
				watchlistDetails.addWatchlistDetail(detail);
			}

			return watchlistDetails;
		} catch (JSONException e) {
			e.printStackTrace();
			return watchlistDetails;
		}
	}
}
