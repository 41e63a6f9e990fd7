/*
 * Subscribes to live field updates for a set of records, grouped by feed URL, and forwards each
 * update to a Handler. Callers register records with setRequest and a Handler with setHandler,
 * then call start, which opens one connection per distinct URL and sends each stored request on
 * the connection for its URL. release unsubscribes and closes the connections, and clear empties
 * every list so the object can be filled again.
 */
package com.braneno.cfd.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braneno.cfd.bean.Fid;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.Valnovan.ClientAPI.HttpConnection;
import net.Valnovan.ClientAPI.HttpConnectionStatus;
import net.Valnovan.ClientAPI.RecordRequest;
import net.Valnovan.ClientAPI.RequestFidCallback;

public class WDS implements RequestFidCallback,HttpConnectionStatus{

	/*
	 * <RecordRequest, http#>
	 */
	private Map<RecordRequest, Integer> requestedList;
	
	/**
	 * Kept in the same order as urls, so the index stored in requestedList picks the connection
	 * for a request's URL.
	 */
	private List<HttpConnection> https;
	
	private List<String> urls;
	
	/**
	 * One entry per setRequest call, duplicates kept; an update's key is looked up here to fill
	 * the message arguments.
	 */
	private List<String> keys;
	
	private Handler wdsHandler;
	
	private Message msg;
	
	public WDS(){
		requestedList = new HashMap<RecordRequest, Integer>();
		https = new ArrayList<HttpConnection>();
		urls = new ArrayList<String>();
		keys = new ArrayList<String>();
	}
	
	 @Override
	 public void FidUpdate(String key, short fid, String value,short state, short offset, long flag){		
			System.out.println("Key: " + key + ", FID: " + fid + ", Value: " + value 
			+ ", State: " + state + ", OffSet: " + offset + ", Flag: " + flag);
			// arg1 gets the first index of key in keys and arg2 the last later one, -1 where
			// absent: with keys [A, B, A], key A gives 0 and 2, and key C gives -1 and -1.
			msg = new Message();
			msg.arg1 = -1;
			msg.arg2 = -1;
			for(int i=0; i<keys.size(); i++){
				if(keys.get(i).equals(key)){
					if(msg.arg1==-1){
						msg.arg1 = i;
					} else {
						msg.arg2 = i;
					}
				}
			}
			Fid update = new Fid();
			update.setKey(key);
			update.setFid(fid);
			update.setValue(value);
			update.setOffset(offset);
			msg.obj = update;
			// setHandler must have been called before updates arrive, or this throws.
			wdsHandler.sendMessage(msg);
	  }
	 
	public void start(){
		try {
			connectWDS();
			request();
			System.out.println("Finish of creating request!");
		} catch (Exception ex){ex.printStackTrace();}
	}
	 
	@Override
	public void status(int status, String obj) {
	}
	
	public void setHandler(Handler h){
		this.wdsHandler = h;
	}
	
	public void setRequest(String service, String key, String url,String fids){
		try{
			RecordRequest req = new RecordRequest();
			req.setService(service);
			req.setKey(key);
			req.monitor();
			
			// fids is a comma-separated list such as "1,2,3"; a part that is not a short throws,
			// and the catch drops the whole request before anything is added to keys or urls.
			String[] fidArray = fids.split(",");
			for(int i=0;i<fidArray.length;i++){
				req.setFid(Short.parseShort(fidArray[i]), this);
			}
			
			keys.add(key);
			if(!urls.contains(url)){
				urls.add(url);
			}
			// Finds the index of url in urls, which is the index its connection will have after
			// connectWDS.
			int httpNo = 0;
			for(int i=0;i<urls.size();i++){
				if(urls.get(i).equals(url)){
					httpNo = i;
				}
			}
			 
			requestedList.put(req,httpNo);
		} catch(Exception ex){ex.printStackTrace();}
	}
	
	
	/**
	 * Connection with WDS
	 * 
	 */
	private void connectWDS() throws MalformedURLException{
		// Old connections are closed and dropped first, so calling start again replaces the
		// earlier sessions.
		for (HttpConnection http:https){
			if (http!=null) {
				http.close();
			}
		}
		https.clear();
		
		for(String url:urls){
			createConnect(url);
		}
	}
	
	/**
	 * Connection with WDS
	 * @param feederUrl
	 * @throws MalformedURLException 
	 */
	private void createConnect(String feederUrl) throws MalformedURLException{
		HttpConnection http = new HttpConnection(new URL(feederUrl));
	    http.connect();
	    http.setStatus(this);
	    https.add(http);
	}
	
	/**
	 * RecordRequest
	 * @throws IOException 
	 * 
	 */
	private void request() throws IOException{		
		 for (Map.Entry<RecordRequest, Integer> entry : requestedList.entrySet()){
			 RecordRequest req = entry.getKey();
			 https.get(entry.getValue()).request(req);
		 }
	}
	
	public void release(){
		if (requestedList != null && requestedList.size() > 0) {
			for (Map.Entry<RecordRequest, Integer> entry : requestedList.entrySet()) {
				RecordRequest record = entry.getKey();
				if (record != null) {
					try {
						// Unsubscribing goes over the same connection the request was sent on,
						// before every connection is closed below.
						https.get(entry.getValue()).request(record.unmonitor());
						Log.i("DEBUG", "UNMONITOR");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// the screen lets go of its stream: each session ends
		for (HttpConnection http : https) {
			http.close();
		}
	}
	
	public void clear(){
		// Connections are dropped here without being closed; release is what closes them.
		requestedList.clear();
		urls.clear();
		keys.clear();
		https.clear();
	}
}
