package com.braneno.cfd.bean;

import com.braneno.cfd.common.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object class of the retrieved(parsed) WDS service
 * 
 */
public class WDSServiceWithColName {
	private String[] colNames;
	private String[] fids;
	private List<WDSService> wDSSvcList = new ArrayList<WDSService>();

	public List<WDSService> getList() {
		return wDSSvcList;
	}

	public String[] getFids() {
		return fids;
	}

	public String[] getColNames() {
		return colNames;
	}

	/**
	 * Parse WDS service info from the json response
	 * 
	 * @param responseString
	 * @return Object WDS Service
	 */
	public static WDSServiceWithColName parse(String responseString) {
		if (Check.errCheck(responseString))
			return null;
		JSONObject responseJO;
		WDSServiceWithColName wdsServiceWithColName = new WDSServiceWithColName();
		try {
			responseJO = new JSONObject(responseString);
			// Here RowData is an object holding WDSSvcList and colName, not an array.
			JSONObject rowData = responseJO.getJSONObject("RowData");

			JSONArray wdsSvcArr = rowData.getJSONArray("WDSSvcList");
			for (int i = 0; i < wdsSvcArr.length(); i++) {
				JSONObject item = (JSONObject) wdsSvcArr.get(i);
				WDSService wdsService = wdsServiceWithColName.getWDSService();
				wdsService.setExCd(item.getString("ExCd"));
				wdsService.setFid(item.getString("FID"));
				wdsService.setUrl(item.getString("URL"));
				wdsService.setSvcName(item.getString("SvcName"));
				wdsServiceWithColName.wDSSvcList.add(wdsService);

				ArrayList<String> urlSvcName = new ArrayList<String>();
				urlSvcName.add(item.getString("URL"));
				urlSvcName.add(item.getString("SvcName"));
				// Keyed by ExCd as [URL, SvcName]; a repeated ExCd replaces the earlier entry.
				ConfigInfo.urlSvcNames.put(item.getString("ExCd"), urlSvcName);
			}

			// Read after the loop, so a missing colName leaves colNames and fids null but keeps
			// the services and map entries.
			wdsServiceWithColName.colNames = rowData.getString("colName")
					.split(",");
			// FIDs come from the first service only and pair with colNames by position. For
			// example, colName "A,B" and FID "1,2" map A to 1 and B to 2. With no service, fids
			// stays null.
			if (wdsServiceWithColName.wDSSvcList.isEmpty())
				return wdsServiceWithColName;
			wdsServiceWithColName.fids = wdsServiceWithColName.wDSSvcList
					.get(0).getFid().split(",");
			for (int i = 0; i < wdsServiceWithColName.colNames.length; i++) {
				ConfigInfo.fidNames.put(wdsServiceWithColName.colNames[i],
						wdsServiceWithColName.fids[i]);
			}

			return wdsServiceWithColName;
		} catch (JSONException e) {
			e.printStackTrace();
			return wdsServiceWithColName;
		}
	}

	public WDSService getWDSService() {
		return new WDSService();
	}

	/**
	 * Property of WDS Service Object class.
	 * 
	 */
	public class WDSService extends com.braneno.cfd.bean.WDSService {
	}
}
