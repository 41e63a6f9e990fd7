/*
 * Subscribes to one object's field ids through Requester and forwards each field update to its
 * Ticker.
 */
package net.Valnovan.Viewer;

import java.net.URL;

  class TickerRequester extends Requester {
    private Ticker ticker;
    TickerRequester(URL[] myURLs,
                 String inService,
                 String inObject,
                 int[] myFieldList,
                 Ticker parent,
                 String AuthorisationID,
                 int inBrowser,
                 int encoding){
      super(myURLs,inService,inObject,myFieldList,parent,AuthorisationID,inBrowser,false, true,encoding);
      ticker = parent;
      // The requester's name is the applet name followed by its Iam value.
      ViewerName = ticker.getAppletName() + Iam;
		}

    @Override
    public void FidUpdate(String source, short fid, String value, short state, short offset,
  		long flags){
      // The state argument becomes updateFid's state, which drives highlighting; offset and
      // flags are not used.
      if(ticker != null)
      ticker.updateFid(source, fid, value, state);
    }
    @Override
    public String toString(){
	    return new String("[ TickerRequester(" + Iam + ") <" + ServerName + "> , <" +
	      ServiceName + "> , <" + ObjectName + "> ]");
	  }
  }
