/*
 * Parses a reply whose "RowData" object holds one service description under "WDSSvcList" and a
 * comma-separated "colName" string. The constructor creates the WDSService that parse then fills
 * through getWDSService. colNames stays null until parse reaches the split.
 */
package com.braneno.cfd.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IXWDSServiceWithColName {

	private WDSService wdsService;
	private String[] colNames;

	public IXWDSServiceWithColName() {
		wdsService = new WDSService();
	}

	public WDSService getWDSService() {
		return wdsService;
	}

	public String[] getColNames() {
		return colNames;
	}

	public static IXWDSServiceWithColName parse(String result) {
		IXWDSServiceWithColName ixwswc = null;
		if (!Check.errCheck(result)) {
			ixwswc = new IXWDSServiceWithColName();
			try {

				JSONObject json = new JSONObject(result);
				JSONObject rowData = json.getJSONObject("RowData");

				JSONObject wdsSvcList = rowData.getJSONObject("WDSSvcList");
				WDSService wdsService = ixwswc.getWDSService();
				wdsService.setExCd(wdsSvcList.getString("ExCd"));
				wdsService.setFid(wdsSvcList.getString("FID"));
				wdsService.setSvcName(wdsSvcList.getString("SvcName"));
				wdsService.setUrl(wdsSvcList.getString("URL"));

				// "a,b,c" gives three names; String.split drops trailing empty pieces, so "a,b,"
				// gives two.
				ixwswc.colNames = rowData.getString("colName").split(",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ixwswc;
	}
}
