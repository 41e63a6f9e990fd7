/*
 * Plain mutable bean with no parsing or checks: all four settings are kept as Strings, so the FID
 * list stays the single comma-separated text it was set to.
 */
package com.braneno.cfd.bean;

/**
 * Where and what to stream for one exchange: ExCd, the FIDs (a comma list), URL and service name.
 */
public class WDSService {
	private String exCd;
	private String fid;
	private String url;
	private String svcName;
	public String getExCd() {
		return exCd;
	}
	public void setExCd(String exCd) {
		this.exCd = exCd;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSvcName() {
		return svcName;
	}
	public void setSvcName(String svcName) {
		this.svcName = svcName;
	}
}
