package net.Valnovan.Viewer;

import java.net.URL;

  /**
   * One requester per quote symbol, feeding updates into its Ticker.
   */
  class TickerRequester extends Requester {
    private Ticker ticker;
    TickerRequester(URL[] myURLs,
                 String inService,
                 String inObject,
                 int[] myFieldList,
                 Ticker parent,
                 String AuthorisationID,
                 int inBrowser,
                 int inTransport){
      super(myURLs,inService,inObject,myFieldList,parent,AuthorisationID,inBrowser,false, true,inTransport);
      ticker = parent;
      ViewerName = ticker.getAppletName() + Iam;
		}

    @Override
    public void FidUpdate(String source, short fid, String value, short bundle, short sc_type,
  		long sc_time){
      // The bundle argument becomes updateFid's sType, which drives highlighting; sc_type and
      // sc_time are not used.
      if(ticker != null)
      ticker.updateFid(source, fid, value, bundle);
    }
    @Override
    public String toString(){
	    return new String("[ TickerRequester(" + Iam + ") <" + ServerName + "> , <" +
	      ServiceName + "> , <" + ObjectName + "> ]");
	  }
  }
