/*
 * Builds a list of tradable items from a response whose RowData is a JSON array. parse runs
 * Check.errCheck first and returns null on a failure code. Otherwise it walks the array in order
 * and fills one CategoryCounter per element from ComCd, ComName, ExCd, CType, Symbol and Sort.
 * Each one is appended through addCategoryCounter, and getCounters exposes that same list, so
 * callers see entries in server order.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryCounters {

	public static CategoryCounters parse(String json){
		CategoryCounters categoryCounters = null;
		if(Check.errCheck(json)){
			return categoryCounters;
		}else{
			categoryCounters = new CategoryCounters();
		}
		// If any element lacks a key, parsing stops there: earlier entries stay in the list and
		// the partial object is returned.
		try {
			JSONObject js = new JSONObject(json);
			JSONArray result = (JSONArray)js.get("RowData");
			JSONObject item = null;
			CategoryCounter counter = null;
			for (int i = 0; i < result.length(); i++){				
				// CategoryCounter is an inner class, so the static parse needs this factory on an
				// existing instance to create one.
				counter = categoryCounters.getCategoryCounter();
				item = (JSONObject)result.get(i);
				counter.setComCd(item.getString("ComCd"));
				counter.setComName(item.getString("ComName"));
				counter.setExCd(item.getString("ExCd"));
				counter.setCType(item.getString("CType"));
				counter.setSymbol(item.getString("Symbol"));
				// Sort is only stored; the list is not reordered by it.
				counter.setSort(item.getInt("Sort"));	
				categoryCounters.addCategoryCounter(counter);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return categoryCounters;
	}
	
	public void addCategoryCounter(CategoryCounter counter){
		counters.add(counter);
	}
	
	/**
	 * return a list of CategoryCounters
	 * @return
	 */
	public List<CategoryCounter> getCounters(){
		// Returns the live list, not a copy, so changes made by the caller affect this object.
		return counters;
	}
	
	/**
	 * get a counter
	 * @return
	 */
	public CategoryCounter getCategoryCounter(){
		return new CategoryCounter();
	}
	List <CategoryCounter> counters;
	
	/**
	 * The list is created here, so addCategoryCounter and getCounters never see null.
	 */
	public CategoryCounters(){
		counters = new ArrayList<CategoryCounter>();		
	}
	
	
	public class CategoryCounter{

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
