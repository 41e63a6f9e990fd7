/*
 * Builds a list of Counter rows from a response whose RowData is an array. Each row holds codes,
 * name, exchange code, type, symbol and a sort number. parse returns null after Check.errCheck
 * reports a failure. Otherwise it creates one Counter per element in array order and adds it with
 * addCounter, and getList returns that list itself.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterList {
	
	List <Counter> counterList;

	public static CounterList parse(String json){
		CounterList counterList = null;
		if(Check.errCheck(json)) return counterList;
		else {
			counterList = new CounterList();
		}
		// A JSON error drops the failing element and every element after it.
		try {
			JSONObject js = new JSONObject(json);
			JSONArray result = (JSONArray)js.get("RowData");
			JSONObject item = null;
			Counter counter = null;
			for (int i = 0; i < result.length(); i++){				
				// getCounter is private and Counter is an inner class, so rows can only be created
				// inside this class, through an enclosing list object.
				counter = counterList.getCounter();
				item = (JSONObject)result.get(i);
				counter.setComCd(item.getString("ComCd"));
				counter.setComName(item.getString("ComName"));
				counter.setExCd(item.getString("ExCd"));
				counter.setCType(item.getString("CType"));
				counter.setSymbol(item.getString("Symbol"));
				// Sort is stored, but the list stays in server order.
				counter.setSort(item.getInt("Sort"));	
				counterList.addCounter(counter);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return counterList;
	}
	
	public void addCounter(Counter counter){
		counterList.add(counter);
	}
	
	
	public List<Counter> getList(){
		return counterList;
	}
	
	private Counter getCounter(){
		return new Counter();
	}
	
	public CounterList(){
		counterList = new ArrayList<Counter>();		
	}
	
	
	public class Counter{
		private String comCd;
		private String comName;
		private String exCd;
		private String cType;
		private String symbol;
		private int sort;
		public String getComCd() {
			return comCd;
		}
		public void setComCd(String comCd) {
			this.comCd = comCd;
		}
		public String getComName() {
			return comName;
		}
		public void setComName(String comName) {
			this.comName = comName;
		}
		public String getExCd() {
			return exCd;
		}
		public void setExCd(String exCd) {
			this.exCd = exCd;
		}
		public String getCType() {
			return cType;
		}
		public void setCType(String cType) {
			this.cType = cType;
		}
		public String getSymbol() {
			return symbol;
		}
		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}
		public int getSort() {
			return sort;
		}
		public void setSort(int sort) {
			this.sort = sort;
		}
		
	}

}
