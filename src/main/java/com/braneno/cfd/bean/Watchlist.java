/*
 * Parses a watchlist response into two parallel lists. For each "RowData" element, the integer
 * "WlstId" and the string "WlstName" are stored at the same index, so ids.get(i) belongs with
 * names.get(i). parse returns null when Check.errCheck flags the response.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object class of the retrieved(parsed) Watchlist 
 * 
 */
public class Watchlist {
	private List<Integer> watchlistIds = new ArrayList<Integer>();
	private List<String> watchlistNames = new ArrayList<String>();

	public List<Integer> getWatchlistIds() {
		return watchlistIds;
	}

	public List<String> getWatchlistNames() {
		return watchlistNames;
	}

	/**
	 * Parse Watchlist info from the json response
	 * 
	 * @param responseString
	 * @return Object Watchlist
	 */
	public static Watchlist parse(String responseString) {
		if (Check.errCheck(responseString))
			return null;
		JSONObject responseJO;
		Watchlist watchlist = new Watchlist();
		try {
			responseJO = new JSONObject(responseString);

			JSONArray rowData = responseJO.getJSONArray("RowData");
			for (int i = 0; i < rowData.length(); i++) {
				JSONObject item = (JSONObject) rowData.get(i);
				// The id is added before the name is read. If "WlstName" is missing, the catch
				// returns lists holding one more id than name.
				watchlist.addId(item.getInt("WlstId"));
				watchlist.addName(item.getString("WlstName"));
			}

			return watchlist;
		} catch (JSONException e) {
			e.printStackTrace();
			return watchlist;
		}
	}

	public void addId(int id) {
		watchlistIds.add(id);
	}

	public void addName(String name) {
		watchlistNames.add(name);
	}
}
