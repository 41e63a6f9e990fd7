package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the RowData array of a category response as a list of CategoryCounter, kept in response
 * order.
 */
public class CategoryCounters {

	/**
	 * Returns null on a non-success ResultCode. An empty RowData gives an empty list; a bad item
	 * stops the loop and keeps the items added before it.
	 */
	public static CategoryCounters parse(String json){
		CategoryCounters sectors = null;
		if(Check.errCheck(json)){
			return sectors;
		}else{
			sectors = new CategoryCounters();
		}
		try {
			JSONObject js = new JSONObject(json);
			JSONArray result = (JSONArray)js.get("RowData");
			JSONObject item = null;
			CategoryCounter sector = null;
			for (int i = 0; i < result.length(); i++){				
				// CategoryCounter is an inner class, so it needs this enclosing instance to be
				// created.
				sector = sectors.getCategoryCounter();
				item = (JSONObject)result.get(i);
				sector.setComCd(item.getString("ComCd"));
				sector.setComName(item.getString("ComName"));
				sector.setExCd(item.getString("ExCd"));
				sector.setCType(item.getString("CType"));
				sector.setSymbol(item.getString("Symbol"));
				sector.setSort(item.getInt("Sort"));	
				sectors.addCategoryCounter(sector);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return sectors;
	}
	
	public void addCategoryCounter(CategoryCounter sector){
		sectors.add(sector);
	}
	
	/**
	 * return a list of CategoryCounters
	 * @return
	 */
	public List<CategoryCounter> getSectors(){
		return sectors;
	}
	
	/**
	 * get a counter
	 * @return
	 */
	public CategoryCounter getCategoryCounter(){
		return new CategoryCounter();
	}
	List <CategoryCounter> sectors;
	
	/**
	 * The list is created here, so addCategoryCounter and getSectors never see null.
	 */
	public CategoryCounters(){
		sectors = new ArrayList<CategoryCounter>();		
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
