/*
 * Sends GET and POST requests to the server and returns the response body as one string, or null
 * when no body was read. Each attempt builds a fresh client from getNewHttpClient, adds the
 * X-Token header whenever UserInfo.sessionToken is set, and stores the status in the shared
 * Check.responseCode. A 200 or REQUEST_UNAUTHORIZED status ends the loop with that body; any other
 * status or an exception counts as a failed attempt and, while attempts remain, waits one second
 * first.
 */
package com.braneno.cfd.app;

import android.net.Uri;
import android.util.Log;

import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.UserInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class ApiClient {
	
	/**
	 * Largest number of attempts a GET makes; POST starts its counter one below this, so it gets a
	 * single attempt.
	 */
	private static final int RETRY_TIME = 3;

	/**
	 * Callers must check for null; Check.responseCode then holds the status of the most recent
	 * response received, which may come from an earlier call if every attempt threw.
	 */
	public static String sendGetRequest(String uri,String path, HashMap<String, String> params){
		String result = null;
		int time = 0;
		
		
		do {
			try {
				
				HttpClient client = getNewHttpClient();
				Uri.Builder urlBuilder = Uri.parse(uri).buildUpon();
				// path() replaces any path already inside uri rather than appending to it.
				urlBuilder.path(path);
				
				if (params != null) {
					// HashMap iteration order is unspecified, so the order of query parameters in
					// the URL can vary.
					Iterator<Map.Entry<String, String>> mIterator = params.entrySet().iterator();
					while (mIterator.hasNext()) {
						Map.Entry<String, String> entry = mIterator.next();
						urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
						Log.d("Params:: ", entry.getKey() + ":" + entry.getValue());
					}
				}
				String url = urlBuilder.build().toString();
				Log.d("URL : ", url);
				HttpGet get = new HttpGet(url);
				if(UserInfo.sessionToken!=null){
					Log.i("DEBUG", "X-Token header set");
					get.setHeader("X-Token", UserInfo.sessionToken);
				}
				
				HttpResponse response = client.execute(get);
				int code = response.getStatusLine().getStatusCode();
				// Kept in a shared static so callers can tell an unauthorized answer from a
				// success, since both come back as a body string.
				Check.responseCode = code;
				// An unauthorized answer ends the loop at once with its body, without using the
				// remaining attempts.
				if (code == Check.REQUEST_UNAUTHORIZED) {
					Log.d("HTTP_RESPONSE_CODE", String.valueOf(code));
					if (response != null) {
						InputStream inStream = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
						StringBuilder total = new StringBuilder();
						String line;
						// readLine strips line terminators, so a multi-line body comes back joined
						// into one line.
						while ((line = reader.readLine()) != null) {
							total.append(line);
						}
						result = total.toString();
						break;
					}
				} else if (code == 200) {
					if (response != null) {
						InputStream inStream = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
						StringBuilder total = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							total.append(line);
						}
						result = total.toString();
						break;
					}
				} else {
					Log.d("HTTP_RESPONSE_CODE", String.valueOf(code));
					// Attempts run at time 0, 1 and 2: after the third failure time reaches 3, no
					// sleep is taken and the loop exits with result still null.
					time = time + 1;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
						}
					}
				}
			} catch (Exception e) {
				Log.d("Error message!", e.toString());
				// Any exception, such as a failed connection, counts as a failed attempt just like
				// a bad status.
				time = time + 1;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				}
			}
		} while(time < RETRY_TIME);
		Log.d("DEBUG", "Result : " + result);
		if(result != null)
			 result = result.replaceAll("\\p{Cntrl}", "");   //process the string and remove the control characters
		return  result;
	}
	
	public static String sendPostRequest(String uri,String path, JSONObject jsonObject){
		String result = null;
		// A POST is sent once: one that failed may still have been carried out by the server.
		int time = RETRY_TIME - 1;
		
		do{
			try {
				
				HttpClient client = getNewHttpClient();
				
				// uri and path are joined as plain strings with no separator added, so one of them
				// must supply the slash.
				HttpPost post = new HttpPost(uri+path);
				Log.d("URL : ", uri+path);
				if(UserInfo.sessionToken!=null){
					Log.i("DEBUG", "X_Token header set");
					post.setHeader("X-Token", UserInfo.sessionToken);
				}
				
				post.setHeader("Content-Type", "application/json; charset=utf-8");
				
				// A null jsonObject throws here; the catch below counts it as a failure and the
				// method returns null.
				String json = jsonObject.toString();
				Log.d("Data : ", json);
				
				StringEntity entity = new StringEntity(json, "UTF-8");
				
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				int code = response.getStatusLine().getStatusCode();
				Check.responseCode = code;
				if (code == Check.REQUEST_UNAUTHORIZED) {
					Log.d("HTTP_RESPONSE_CODE", String.valueOf(code));
					if (response != null) {
						InputStream inStream = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
						StringBuilder total = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							total.append(line);
						}
						result = total.toString();
						break;
					}
				} else if (code == 200) {
					if (response != null) {
						InputStream inStream = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
						StringBuilder total = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							total.append(line);
						}
						result = total.toString();
						break;
					}
				} else {
					Log.d("HTTP_RESPONSE_CODE", String.valueOf(code));
					// time starts at RETRY_TIME - 1, so this first increment reaches RETRY_TIME,
					// skips the sleep and ends the loop.
					time = time + 1;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
						}
					}
				}
			} catch (Exception e) {
				Log.d("Error message!", e.toString());
				time = time + 1;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				}
			}
		} while(time < RETRY_TIME);
		Log.d("DEBUG", "Result : " + result);
		if(result != null)
			 result = result.replaceAll("\\p{Cntrl}", "");   //process the string and remove the control characters
		return  result;
	}
	
    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset and a thread-safe connection manager
     * mapping http to port 80 and https to port 443 with the default SSL socket factory.
     */
    public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If any setup step throws, a client with library defaults is returned, so callers
            // never get null.
            return new DefaultHttpClient();
        }
    }

}
