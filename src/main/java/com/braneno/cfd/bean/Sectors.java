/*
 * Parses a JSON response whose RowData is an array into Sector entries holding SecCd, SecName and
 * ExCd, appended in array order; parse returns null when Check.errCheck flags the response.
 */
package com.braneno.cfd.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sectors {
	
	/**
	 * Package-private, so code in this package can reach the list directly as well as through
	 * getSectors.
	 */
	List<Sector> sectors = new ArrayList<Sector>();
	
	public void addSector(Sector sector){
		this.sectors.add(sector);
	}
	
	public List<Sector> getSectors() {
		return sectors;
	}
	
	/**
	 * Sector is an inner class and needs an enclosing Sectors instance, so the static parse
	 * creates each one through ss; every call returns a new, unstored Sector.
	 */
	public Sector getSector(){
		return new Sector();
	}
	
	public static Sectors parse(String json){
		Sectors ss = null;
		if (!Check.errCheck(json)){
			ss = new Sectors();
			try {
				JSONObject responseJO = new JSONObject(json);
				JSONArray rowDatas = 
					(JSONArray)responseJO.get("RowData");
				
				for (int i = 0; i < rowDatas.length(); i++) {
					Sector sector = ss.getSector();
					JSONObject item = (JSONObject) rowDatas.get(i);
					sector.setSecCd(item.getString("SecCd"));
					sector.setSecName(item.getString("SecName"));
					sector.setExCd(item.getString("ExCd"));
					ss.addSector(sector);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ss;
	}

	public class Sector {
		private String secCd;
		private String secName;
		private String exCd;
		public String getSecCd() {
			return secCd;
		}
		public void setSecCd(String secCd) {
			this.secCd = secCd;
		}
		public String getSecName() {
			return secName;
		}
		public void setSecName(String secName) {
			this.secName = secName;
		}
		public String getExCd() {
			return exCd;
		}
		public void setExCd(String exCd) {
			this.exCd = exCd;
		}
		public Sector() {
			super();
		}
	}
}
