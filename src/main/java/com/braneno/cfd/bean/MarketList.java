/*
 * Splits the markets in a reply's "RowData" array into two lists by contract type. parse returns
 * null when Check.errCheck flags the reply. Otherwise it returns both lists, holding each market
 * it read in reply order.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市场列表，按CFD/DMA分类
 * 
 * @ClassName: MarketList
 * 
 */
public class MarketList {

	List<Market> cfd_markets = new ArrayList<Market>();
	List<Market> dma_markets = new ArrayList<Market>();

	public void addCfdMarket(Market market) {
		cfd_markets.add(market);
	}

	public void addDmaMarket(Market market) {
		dma_markets.add(market);
	}

	public List<Market> getCfdMarkets() {
		return cfd_markets;
	}

	public List<Market> getDmaMarkets() {
		return dma_markets;
	}

	public static MarketList parse(String json) {
		MarketList marketList = null;
		if (!Check.errCheck(json)) {

			marketList = new MarketList();

			try {
				JSONObject jsonObject = new JSONObject(json);
				// The cast requires "RowData" to be an array; a ClassCastException is not a
				// JSONException, so the handler below does not catch it.
				JSONArray jsonArray = (JSONArray) jsonObject.get("RowData");

				for (int i = 0; i < jsonArray.length(); i++) {
					// add market
					Market market = new Market();

					JSONObject item = (JSONObject) jsonArray.get(i);
					market.setMktCd(item.getString("MktCd"));
					market.setExCd(item.getString("ExCd"));
					market.setCType(item.getString("CType"));
					// Only the exact text "CFD" goes to the CFD list; any other value, such as
					// "DMA", "cfd" or "", goes to the DMA list.
					if ("CFD".equals(market.getCType())) {
						marketList.addCfdMarket(market);
					} else {
						marketList.addDmaMarket(market);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return marketList;
	}

}
