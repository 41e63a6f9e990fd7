/*
 * Wraps each trading-server endpoint in one static method that builds the request, sends it
 * through ApiClient and hands the response text to the matching bean parser. Most calls are GETs
 * whose query values go into one static map shared by every method, which each method clears and
 * refills before sending; updateWatchlistDetailSeq and submitTrade instead build a JSON body and
 * POST it. Every call except presession and verifyUser checks its response through isNullResult.
 * That check turns both a missing body and an unauthorized response code held in Check into a null
 * or false return. Methods that change server data return true as soon as any response is handed
 * to Check.parse.
 */
package com.braneno.cfd.service;

import android.util.Log;

import com.braneno.cfd.app.ApiClient;
import com.braneno.cfd.bean.BalanceInfo;
import com.braneno.cfd.bean.CategoryCounters;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.ClosedPositionDetail;
import com.braneno.cfd.bean.ClosedPositionSummary;
import com.braneno.cfd.bean.ClosedPositionSummaryList;
import com.braneno.cfd.bean.CounterDetail;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.ExchangeRate;
import com.braneno.cfd.bean.FundamentalInfo;
import com.braneno.cfd.bean.IXWDSServiceWithColName;
import com.braneno.cfd.bean.Indices;
import com.braneno.cfd.bean.MarketList;
import com.braneno.cfd.bean.OpenPositionDetail;
import com.braneno.cfd.bean.OpenPositionSummary;
import com.braneno.cfd.bean.OpenPositionSummaryList;
import com.braneno.cfd.bean.OrderDetail;
import com.braneno.cfd.bean.OrderType;
import com.braneno.cfd.bean.Orders;
import com.braneno.cfd.bean.PreSession;
import com.braneno.cfd.bean.Sectors;
import com.braneno.cfd.bean.Summary;
import com.braneno.cfd.bean.Trade;
import com.braneno.cfd.bean.TradeDoneDetail;
import com.braneno.cfd.bean.TradeDoneSummary;
import com.braneno.cfd.bean.TransHistory;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.bean.WDSServiceWithColName;
import com.braneno.cfd.bean.Watchlist;
import com.braneno.cfd.bean.WatchlistDetails;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
	
	// The trading server; the system property cfd.api.uri (scheme, host and port only) points it elsewhere.
	private final static String URI = System.getProperty("cfd.api.uri", "https://trading.example");
    /**
     * The session and login paths, plus the IX column-name and login-indices paths, sit under the
     * E2EE prefix; every other path sits under api. Each path is appended to URI by ApiClient
     * exactly as written, including its mixed segment case.
     */
    private final static String PRESESSION_PATH= "/b2bcfd/E2EE/PreSession";
    private final static String VERIFYUSER_PATH= "/b2bcfd/E2EE/VerifyUser";
    private final static String LOGOUT_PATH= "/b2bcfd/E2EE/Logout";
    /**
     * The paths from here on are the data endpoints. Their segment case is not uniform, as
     * GetOrderTypeList uses orderStatus and the trade paths use lowercase trade, so keep the
     * spelling when editing.
     */
    private final static String INSERTWATCHLIST_PATH = "/b2bcfd/api/WatchList/InsertWatchlist";
    private final static String UPDATEWATCHLIST_PATH = "/b2bcfd/api/WatchList/UpdateWatchlist";
    private final static String DELETEWATCHLIST_PATH = "/b2bcfd/api/WatchList/DeleteWatchlist";
    private final static String INSERTWATCHLISTDETAIL_PATH = "/b2bcfd/api/WatchList/InsertWatchlistDetail";
    private final static String UPDATEWATCHLISTDETAILSEQ_PATH = "/b2bcfd/api/WatchList/UpdateWatchlistDetailSeq";
    private final static String GETWATCHLIST_PATH= "/b2bcfd/api/WatchList/GetWatchlist";
    private final static String GETWATCHLISTDETAIL_PATH= "/b2bcfd/api/WatchList/GetWatchlistDetail";
    private final static String DELETEWATCHLISTDETAIL_PATH = "/b2bcfd/api/WatchList/DeleteWatchlistDetail";
    private final static String GETWDSSERVICEWITHCOLNAME_PATH= "/b2bcfd/api/PriceView/GetWDSServiceWithColName";
    private final static String GETIXWDSSERVICEWITHCOLNAME_PATH= "/b2bcfd/E2EE/GetIXWDSServiceWithColName";
    private final static String GETLOGININDICES_PATH= "/b2bcfd/E2EE/GetLoginIndices";
    private final static String GETBALANCEINFO_PATH= "/b2bcfd/api/Counter/GetBalanceInfo";
    private final static String GETCOUNTERLIST_PATH= "/b2bcfd/api/Counter/GetCounterList";
    private final static String GETCOUNTERDETAILS_PATH= "/b2bcfd/api/Counter/GetCounterDetails";
    private final static String GETEXCHANGELIST_PATH= "/b2bcfd/api/Counter/GetExchangeList";
    private final static String GETSECTORBYEXCHANGE_PATH= "/b2bcfd/api/Counter/GetSectorByExchange";
    private final static String GETCOUNTERLISTBYSECTOR_PATH= "/b2bcfd/api/Counter/GetCounterListBySector";
    private final static String GETCOUNTERLISTBYALPHA_PATH= "/b2bcfd/api/Counter/GetCounterListByAlpha";
    private final static String GETORDERTYPELIST_PATH= "/b2bcfd/api/orderStatus/GetOrderTypeList";
    private final static String GETTODAYORDERLIST_PATH= "/b2bcfd/api/OrderStatus/GetTodayOrderList";
    private final static String GETYESTERDAYORDERLIST_PATH = "/b2bcfd/api/OrderStatus/GetYesterdayOrderList";
    private final static String GETFUNDAMENTALINFO_PATH = "/b2bcfd/api/Counter/GetFundamentalInfo";
    private final static String GETORDERDETAIL_PATH= "/b2bcfd/api/OrderStatus/GetOrderDetail";
    private final static String GETPASTORDERDETAIL_PATH= "/b2bcfd/api/OrderStatus/GetPastOrderDetail";
    private final static String WITHDRAWORDER_PATH= "/b2bcfd/api/OrderStatus/WithdrawOrder";
    private final static String GETTRADECOUNTERDATA_PATH= "/b2bcfd/api/trade/GetTradeCounterData";
    private final static String GETORDERTYPE_PATH= "/b2bcfd/api/trade/GetOrderType";
    private final static String SUBMITTRADE_PATH= "/b2bcfd/api/trade/SubmitTrade";
    private final static String GETOPENPOSITIONSUMMARY_PATH= "/b2bcfd/api/OpenPosition/GetOpenPositionSummary";
    private final static String GETOPENPOSITIONSUMMARYLIST_PATH= "/b2bcfd/api/OpenPosition/GetOpenPositionSummaryList";
    private final static String GETOPENPOSITIONDETAIL_PATH= "/b2bcfd/api/OpenPosition/GetOpenPositionDetail";
    private final static String GETCLOSEDPOSITIONSUMMARY_PATH= "/b2bcfd/api/ClosedPosition/GetClosedPositionSummary";
    private final static String GETCLOSEDPOSITIONSUMMARYLIST_PATH= "/b2bcfd/api/ClosedPosition/GetClosedPositionSummaryList";
    private final static String GETCLOSEDPOSITIONDETAIL_PATH= "/b2bcfd/api/ClosedPosition/GetClosedPositionDetail";
    private final static String GETTRADEDONESUMMARY_PATH= "/b2bcfd/api/TradeDone/GetTradeDoneSummary";
    private final static String GETTRADEDONEDETAIL_PATH= "/b2bcfd/api/TradeDone/GetTradeDoneDetail";
    private final static String GETTRANSHISTORY_PATH= "/b2bcfd/api/TransHistory/GetTransHistory";
    private final static String GETSUMMARY_PATH= "/b2bcfd/api/Account/GetSummary";
    private final static String GETEXCHANGERATE_PATH= "/b2bcfd/api/Account/GetExchangeRate";
    
    /**
     * One map holds the query values for every GET in this class. Each method clears it before
     * filling it, so keys left by an earlier call, such as WatchlistID, are not sent with a later
     * call that does not set them.
     */
    private static HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Opens a session with no query values and returns whatever PreSession.parse reports. A null
     * response gives false without consulting isNullResult, so the unauthorized check does not
     * apply here.
     */
    public static boolean presession() {
         // A null map is passed rather than the shared one, so nothing left in params is sent.
         String result = ApiClient.sendGetRequest(URI, PRESESSION_PATH, null);
         return (result == null) ? false : PreSession.parse(result);
    }

    /**
     * Logs in by sending the firm id held in UserInfo.firmId and the session id held in
     * PreSession.sessionId. Those static fields are read at call time rather than passed in, so
     * the result depends on what they hold when this runs.
     */
    public static boolean verifyUser(String accountID, String e2eePassword) {
        params.clear();
        params.put("FirmID", UserInfo.firmId);
        params.put("AcctID", accountID);
        params.put("SessionID", PreSession.sessionId);
        // The password value is passed through as given; this method does no encoding of its own.
        params.put("UserPwdID", e2eePassword);
        String result = ApiClient.sendGetRequest(URI, VERIFYUSER_PATH, params);
        // Like presession, only a null body is treated as failure here. Otherwise the result is
        // what UserInfo.verifyUser returns for the response.
        return  (result == null) ? false : UserInfo.verifyUser(result);
    }    
    
    /**
     * Ends the session for the given account using the firm id from UserInfo. Unlike the two calls
     * above, the response goes through isNullResult, so an unauthorized code also yields false.
     */
    public static boolean logout(String accountID) {
        params.clear();
        params.put("FirmID", UserInfo.firmId);
        params.put("AcctID", accountID);
        String result = ApiClient.sendGetRequest(URI, LOGOUT_PATH, params);
        return  isNullResult(result) ? false : UserInfo.logout(result);
    }    
    
    /**
     * Takes the firm id as an argument, unlike verifyUser, and returns null when there is no body
     * or the response is unauthorized.
     */
    public static Indices getLoginIndices(String firmID) {
        params.clear();
        params.put("FirmID", firmID);
        String result = ApiClient.sendGetRequest(URI, GETLOGININDICES_PATH, params);
        return  isNullResult(result) ? null : Indices.parse(result);
    }    
    
    /**
     * Read methods from here on share one shape: clear params, add the keys, send a GET, then
     * return null on a failed response or the parsed bean otherwise.
     */
    public static Watchlist getWatchlist(String firmID, String acctID) {
        params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", acctID);
        String result = ApiClient.sendGetRequest(URI, GETWATCHLIST_PATH, params);
        return  isNullResult(result) ? null : Watchlist.parse(result);
    }   
    
    public static WDSServiceWithColName getWDSServiceWithColName(String firmID, String acctID) {
        params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", acctID);
        String result = ApiClient.sendGetRequest(URI, GETWDSSERVICEWITHCOLNAME_PATH, params);
        return  isNullResult(result) ? null : WDSServiceWithColName.parse(result);
    }    
    
    /**
     * Needs only the firm id and goes to the E2EE path, while the WDS variant above also sends
     * AcctID and uses the api path.
     */
    public static IXWDSServiceWithColName getIXWDSServiceWithColName(String firmID) {
        params.clear();
        params.put("FirmID", firmID);
        String result = ApiClient.sendGetRequest(URI, GETIXWDSSERVICEWITHCOLNAME_PATH, params);
        return  isNullResult(result) ? null : IXWDSServiceWithColName.parse(result);
    }    
    
    /**
     * Write methods share one shape: true means a non-null, authorized body arrived and was passed
     * to Check.parse. Whatever Check.parse makes of the body does not change the boolean returned
     * here.
     */
    public static boolean createWatchlist(String firmID, String acctID, String watchlistName) {
    	params.clear();
    	params.put("FirmID", firmID);
    	params.put("AcctID", acctID);
    	params.put("WatchlistName", watchlistName);
    	String result = ApiClient.sendGetRequest(URI, INSERTWATCHLIST_PATH, params);
        if (isNullResult(result)) return false;
        Check.parse(result);
        return true;
    }    

    /**
     * Sends WatchlistID together with a new WatchlistName. Apart from that, it follows the same
     * true-on-response rule as createWatchlist.
     */
    public static boolean renameWatchlist(String firmID, String acctID, String wlstID, String watchlistName) {
    	params.clear();
    	params.put("FirmID", firmID);
    	params.put("AcctID", acctID);
    	params.put("WatchlistID", wlstID);
    	params.put("WatchlistName", watchlistName);
    	String result = ApiClient.sendGetRequest(URI, UPDATEWATCHLIST_PATH, params);
        if (isNullResult(result)) return false;
        Check.parse(result);
        return true;
    }    

    /**
     * Needs the watchlist id but no name.
     */
    public static boolean deleteWatchlist(String firmID, String acctID, String wlstID) {
    	params.clear();
    	params.put("FirmID", firmID);
    	params.put("AcctID", acctID);
    	params.put("WatchlistID", wlstID);
    	String result = ApiClient.sendGetRequest(URI, DELETEWATCHLIST_PATH, params);
        if (isNullResult(result)) return false;
        Check.parse(result);
        return true;
    }    

    /**
     * Adds one counter, identified by company code and contract type, to the watchlist given by
     * watchlistID.
     */
    public static boolean insertWatchlistDetail(String firmID, String acctID, String watchlistID, String companyCode, String contractType) {
    	params.clear();
    	params.put("FirmID", firmID);
    	params.put("AcctID", acctID);
    	params.put("WatchlistID", watchlistID);
    	params.put("CompanyCode", companyCode);
    	params.put("ContractType", contractType);
    	String result = ApiClient.sendGetRequest(URI, INSERTWATCHLISTDETAIL_PATH, params);
        if (isNullResult(result)) return false;
        Check.parse(result);
        return true;
    }    
    
    public static WatchlistDetails getWatchlistDetail(String firmID, String acctID, String wlstID) {
        params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", acctID);
        params.put("WatchlistID", wlstID);
        String result = ApiClient.sendGetRequest(URI, GETWATCHLISTDETAIL_PATH, params);
        return  isNullResult(result) ? null : WatchlistDetails.parse(result);
    }    

    /**
     * Takes the detail ids as one already-joined string, sent under a single WatchlistDetailIDList
     * key. The separator format is left to the caller.
     */
    public static boolean deleteWatchlistDetail(String firmID, String acctID, String wlstDetailIDList) {
    	params.clear();
    	params.put("FirmID", firmID);
    	params.put("AcctID", acctID);
    	params.put("WatchlistDetailIDList", wlstDetailIDList);
    	String result = ApiClient.sendGetRequest(URI, DELETEWATCHLISTDETAIL_PATH, params);
        if (isNullResult(result)) return false;
        Check.parse(result);
        return true;
    }    

    /**
     * Unlike the other watchlist calls, this one POSTs a JSON body, and its keys are WlstId and
     * WlstDtIds rather than the WatchlistID-style names used in the query strings. The shared
     * params map is not touched.
     */
    public static boolean updateWatchlistDetailSeq(String firmID, String acctID, String wlstID, String wlstDtIDs) {
    	// Create JSON Object
    	JSONObject jsonObject = new JSONObject();
		// The object is new, so accumulate stores each key once as a plain value rather than
		// building an array.
		try {
	      jsonObject.accumulate("FirmID", firmID);
	      jsonObject.accumulate("AcctID", acctID);
	      jsonObject.accumulate("WlstId", wlstID);
	      jsonObject.accumulate("WlstDtIds", wlstDtIDs);
		} catch (JSONException e) {
			// A JSONException is only printed, and the request still goes out with whatever keys
			// were added before the failure.
			e.printStackTrace();
		}
		
    	 // The JSONObject itself is handed to ApiClient, which is responsible for turning it into
    	 // the request body.
    	 String result = ApiClient.sendPostRequest(URI, UPDATEWATCHLISTDETAILSEQ_PATH, jsonObject);
         if (isNullResult(result)) return false;
         Check.parse(result);
         return true;
    }
    
    /**
     * Sends the account under AccountNo, not AcctID as most account calls do.
     */
    public static BalanceInfo getBalanceInfo(String firmID, String accountNo) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("AccountNo", accountNo);
        String result = ApiClient.sendGetRequest(URI, GETBALANCEINFO_PATH, params);
        return  isNullResult(result) ? null : BalanceInfo.parse(result);
    }   

    public static CounterList getCounterList(String firmID, String keyword) {
    	params.clear();
        params.put("FirmID", firmID);
        // The keyword key is lowercase, unlike FirmID beside it; the server sees the names exactly
        // as written.
        params.put("keyword", keyword);
        String result = ApiClient.sendGetRequest(URI, GETCOUNTERLIST_PATH, params);
        return  isNullResult(result) ? null : CounterList.parse(result);
    } 
    
    /**
     * The parsed exchanges come back as a MarketList.
     */
    public static MarketList getExchangeList(String firmID) {
    	params.clear();
        params.put("FirmID", firmID);
        String result = ApiClient.sendGetRequest(URI, GETEXCHANGELIST_PATH, params);
        return  isNullResult(result) ? null : MarketList.parse(result);
    } 
    
    /**
     * Returns the sectors for one exchange code. Its result can feed getCounterListBySector's
     * sector argument.
     */
    public static Sectors getSectorByExchange(String firmID, String exchangeCode) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("ExchangeCode", exchangeCode);
        String result = ApiClient.sendGetRequest(URI, GETSECTORBYEXCHANGE_PATH, params);
        return  isNullResult(result) ? null : Sectors.parse(result);
    } 

    /**
     * The lowercase startwith and contracttype keys sit beside a capitalised ExchangeCode.
     */
    public static CategoryCounters getCounterListByAlpha(String firmID, String startWith, String exchange, String contractType) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("startwith", startWith);
        params.put("ExchangeCode", exchange);
        params.put("contracttype", contractType);
        String result = ApiClient.sendGetRequest(URI, GETCOUNTERLISTBYALPHA_PATH, params);
        return  isNullResult(result) ? null : CategoryCounters.parse(result);
    } 
    
    /**
     * The argument order differs from the other methods here. The exchange code comes first and
     * the firm id last, so callers must not assume FirmID leads.
     */
    public static CategoryCounters getCounterListBySector(String exCode, String conType, String sector, String firmId) {
    	params.clear();
        params.put("ExchangeCode", exCode);
        params.put("contracttype", conType);
        params.put("SectorCode", sector);
        params.put("FirmID", firmId);
        String result = ApiClient.sendGetRequest(URI, GETCOUNTERLISTBYSECTOR_PATH, params);
        return  isNullResult(result) ? null : CategoryCounters.parse(result);
    } 
    
    /**
     * Returns only the boolean from Orders.parseOrderTypes and no object. It returns false when
     * isNullResult fails the response.
     */
    public static boolean getOrderTypeList(String firmID) {
    	params.clear();
        params.put("FirmID", firmID);
        String result = ApiClient.sendGetRequest(URI, GETORDERTYPELIST_PATH, params);
        return  isNullResult(result) ? false : Orders.parseOrderTypes(result);
    } 
    
    /**
     * This method and getYesterdayOrderList send identical keys and both parse with Orders.parse;
     * only the path differs.
     */
    public static Orders getTodayOrderList(String firmID, String accountID) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", accountID);
        String result = ApiClient.sendGetRequest(URI, GETTODAYORDERLIST_PATH, params);
        return  isNullResult(result) ? null : Orders.parse(result);
    } 
    
    public static Orders getYesterdayOrderList(String firmID, String accountID) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", accountID);
        String result = ApiClient.sendGetRequest(URI, GETYESTERDAYORDERLIST_PATH, params);
        return  isNullResult(result) ? null : Orders.parse(result);
    } 
    
    /**
     * The order number goes under OrderID here and in getPastOrderDetail, but under OrderNo in
     * withdrawOrder.
     */
    public static OrderDetail getOrderDetail(String firmID, String accountID, String orderType, String orderNo) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", accountID);
        params.put("OrderType", orderType);
        params.put("OrderID", orderNo);
        String result = ApiClient.sendGetRequest(URI, GETORDERDETAIL_PATH, params);
        return  isNullResult(result) ? null : OrderDetail.parse(result);
    } 
    
    /**
     * Same keys as getOrderDetail, sent to the past-order path.
     */
    public static OrderDetail getPastOrderDetail(String firmID, String accountID, String orderType, String orderNo) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", accountID);
        params.put("OrderType", orderType);
        params.put("OrderID", orderNo);
        String result = ApiClient.sendGetRequest(URI, GETPASTORDERDETAIL_PATH, params);
        return  isNullResult(result) ? null : OrderDetail.parse(result);
    }
    
    /**
     * A true return means only that a response arrived. Whether the withdrawal was accepted is
     * left to whatever Check.parse records.
     */
    public static boolean withdrawOrder(String firmID, String accountID, String orderType, String orderNo) {
    	params.clear();
        params.put("FirmID", firmID);
        params.put("AcctID", accountID);
        params.put("OrderType", orderType);
        params.put("OrderNo", orderNo);
        String result = ApiClient.sendGetRequest(URI, WITHDRAWORDER_PATH, params);
        if (isNullResult(result)) return false;
        Check.parse(result);
        return true;
    } 
    
    /**
     * These trade-side keys start lowercase (exchangeCode, contractType), while the FirmID key
     * beside them does not.
     */
    public static OrderType getOrderType(String firmId, String exchangeCode, String contractType) {
    	params.clear();
        params.put("FirmID", firmId);
        params.put("exchangeCode", exchangeCode);
        params.put("contractType", contractType);
        String result = ApiClient.sendGetRequest(URI, GETORDERTYPE_PATH, params);
        return  isNullResult(result) ? null : OrderType.parse(result);
    } 
    
    /**
     * Sends the account under accountNo and the same counter keys as getCounterDetails, but to the
     * trade path, where the body is parsed as a Trade.
     */
    public static Trade getTradeCounterData(String firmId, String acctId, String exCode, String comCode, String contractType) {
    	params.clear();
        params.put("FirmID", firmId);
        params.put("accountNo", acctId);
        params.put("exchangeCode", exCode);
        params.put("companyCode", comCode);
        params.put("contractType", contractType);
        String result = ApiClient.sendGetRequest(URI, GETTRADECOUNTERDATA_PATH, params);
        return  isNullResult(result) ? null : Trade.parse(result);
    }
    
    /**
     * Shares every key with getTradeCounterData but goes to the Counter path and parses a
     * CounterDetail.
     */
    public static CounterDetail getCounterDetails(String firmId, String acctId, String exCode, String comCode, String conType) {
    	params.clear();
        params.put("FirmID", firmId);
        params.put("accountNo", acctId);
        params.put("exchangeCode", exCode);
        params.put("companyCode", comCode);
        params.put("contractType", conType);
        String result = ApiClient.sendGetRequest(URI, GETCOUNTERDETAILS_PATH, params);
        return  isNullResult(result) ? null : CounterDetail.parse(result);
    }
    
    /**
     * Needs only the firm id and company code; no account is sent.
     */
    public static FundamentalInfo getFundamentalInfo(String firmId, String comCode) {
    	params.clear();
        params.put("FirmID", firmId);
        params.put("companyCode", comCode);
        String result = ApiClient.sendGetRequest(URI, GETFUNDAMENTALINFO_PATH, params);
        return  isNullResult(result) ? null : FundamentalInfo.parse(result);
    }

    /**
     * Places an order by POSTing a JSON body built from the twelve string arguments. Quantity,
     * price and stop price stay strings, so any number formatting is the caller's. The body key
     * for currencyCode is Currency.
     */
    public static boolean submitTrade(String firmId, String exchange, String comCode, 
    		String contractType, String mode, String qty, String price, String currencyCode, String orderType, 
    		String stopPrice, String expireDate, String accountNo) {
	   	 // Create JSON Object
	   	 JSONObject jsonObject = new JSONObject();
		try {
			// accumulate on a fresh object stores each key once as a plain value.
			jsonObject.accumulate("FirmID", firmId);
			jsonObject.accumulate("Exchange", exchange);
			jsonObject.accumulate("CompanyCode", comCode);
			jsonObject.accumulate("ContractType", contractType);
			jsonObject.accumulate("Mode", mode);
			jsonObject.accumulate("Qty", qty);
			jsonObject.accumulate("Price", price);
			jsonObject.accumulate("Currency", currencyCode);
			jsonObject.accumulate("OrderType", orderType);
			jsonObject.accumulate("StopPrice", stopPrice);
			jsonObject.accumulate("ExpireDate", expireDate);
			jsonObject.accumulate("AccountNo", accountNo);
		} catch (JSONException e) {
			// A failure to add a field is only printed, and the trade is still POSTed with the
			// fields added before the failure.
			e.printStackTrace();
		}
	 	
	 	String result = ApiClient.sendPostRequest(URI, SUBMITTRADE_PATH, jsonObject);
        if (isNullResult(result)) return false;
        // The order outcome is not read here. True means a non-null, authorized body was passed to
        // Check.parse.
        Check.parse(result);
        return true;
    }

    /**
     * Open positions are queried for a single TradeDate, while the closed-position calls below
     * take a From and To range.
     */
    public static OpenPositionSummary getOpenPositionSummary(String firmId, String acctId, String tradeDate) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDate", tradeDate);
        String result = ApiClient.sendGetRequest(URI, GETOPENPOSITIONSUMMARY_PATH, params);
        return  isNullResult(result) ? null : OpenPositionSummary.parse(result);
    }
    
    /**
     * Narrows the open-position summary for the same TradeDate to one CompanyCode.
     */
    public static OpenPositionSummaryList getOpenPositionSummaryList(String firmId, String acctId, String tradeDate, String comCode) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDate", tradeDate);
        params.put("CompanyCode", comCode);
        String result = ApiClient.sendGetRequest(URI, GETOPENPOSITIONSUMMARYLIST_PATH, params);
        return  isNullResult(result) ? null : OpenPositionSummaryList.parse(result);
    }	

    /**
     * Picks one position by order number plus sub-order number; both are sent, each under its own
     * key.
     */
    public static OpenPositionDetail getOpenPositionDetail(String firmId, String acctId, String tradeDate, String ordNo, String subOrdNo) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDate", tradeDate);
        params.put("OrderNo", ordNo);
        params.put("SubOrderNo", subOrdNo);
        String result = ApiClient.sendGetRequest(URI, GETOPENPOSITIONDETAIL_PATH, params);
        return  isNullResult(result) ? null : OpenPositionDetail.parse(result);
    }	

    /**
     * The date range is sent as TradeDateFrom and TradeDateTo. This method passes the strings
     * through and does not check their format or order.
     */
    public static ClosedPositionSummary getClosedPositionSummary(String firmId, String acctId, String tradeDateFr, String tradeDateTo) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDateFrom", tradeDateFr);
        params.put("TradeDateTo", tradeDateTo);
        String result = ApiClient.sendGetRequest(URI, GETCLOSEDPOSITIONSUMMARY_PATH, params);
        return  isNullResult(result) ? null : ClosedPositionSummary.parse(result);
    }

    /**
     * Adds CompanyCode to the same range as getClosedPositionSummary.
     */
    public static ClosedPositionSummaryList getClosedPositionSummaryList(String firmId, String acctId, String tradeDateFr, String tradeDateTo, String comCode) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDateFrom", tradeDateFr);
        params.put("TradeDateTo", tradeDateTo);
        params.put("CompanyCode", comCode);
        String result = ApiClient.sendGetRequest(URI, GETCLOSEDPOSITIONSUMMARYLIST_PATH, params);
        return  isNullResult(result) ? null : ClosedPositionSummaryList.parse(result);
    }	

    /**
     * A closed position is identified by its buy and sell contract numbers together with the date
     * range.
     */
    public static ClosedPositionDetail getClosedPositionDetail(String firmId, String acctId, String tradeDateFr, String tradeDateTo, String buyContractNo, String sellContractNo) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDateFrom", tradeDateFr);
        params.put("TradeDateTo", tradeDateTo);
        params.put("BuyContractNo", buyContractNo);
        params.put("SellContractNo", sellContractNo);
        String result = ApiClient.sendGetRequest(URI, GETCLOSEDPOSITIONDETAIL_PATH, params);
        return  isNullResult(result) ? null : ClosedPositionDetail.parse(result);
    }
    
    /**
     * Uses the same range keys as the closed-position calls.
     */
    public static TradeDoneSummary getTradeDoneSummary(String firmId, String acctId, String tradeDateFr, String tradeDateTo) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDateFrom", tradeDateFr);
        params.put("TradeDateTo", tradeDateTo);
        String result = ApiClient.sendGetRequest(URI, GETTRADEDONESUMMARY_PATH, params);
        return  isNullResult(result) ? null : TradeDoneSummary.parse(result);
    }
    
    /**
     * Combines the date range with the OrderNo and SubOrderNo pair used by getOpenPositionDetail.
     */
    public static TradeDoneDetail getTradeDoneDetail(String firmId, String acctId, String tradeDateFr, String tradeDateTo, String ordNo, String subOrdNo) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDateFrom", tradeDateFr);
        params.put("TradeDateTo", tradeDateTo);
        params.put("OrderNo", ordNo);
        params.put("SubOrderNo", subOrdNo);
        String result = ApiClient.sendGetRequest(URI, GETTRADEDONEDETAIL_PATH, params);
        return  isNullResult(result) ? null : TradeDoneDetail.parse(result);
    }
    
    /**
     * Takes one TradeDate, like the open-position calls.
     */
    public static TransHistory getTransHistory(String firmId, String acctId, String tradeDate) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        params.put("TradeDate", tradeDate);
        String result = ApiClient.sendGetRequest(URI, GETTRANSHISTORY_PATH, params);
        return  isNullResult(result) ? null : TransHistory.parse(result);
    }
    
    public static Summary getSummary(String firmId, String acctId, String baseCur) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("AcctID", acctId);
        // The base currency is sent under BasedCurrencyCode, not BaseCur as in getExchangeRate
        // below.
        params.put("BasedCurrencyCode", baseCur);
        String result = ApiClient.sendGetRequest(URI, GETSUMMARY_PATH, params);
        return  isNullResult(result) ? null : Summary.parse(result);
    }
    
    /**
     * Asks for the rate between baseCur and refCur. The argument order matches the BaseCur and
     * RefCur keys.
     */
    public static ExchangeRate getExchangeRate(String firmId, String baseCur, String refCur) {
        params.clear();
        params.put("FirmID", firmId);
        params.put("BaseCur", baseCur);
        params.put("RefCur", refCur);
        String result = ApiClient.sendGetRequest(URI, GETEXCHANGERATE_PATH, params);
        return  isNullResult(result) ? null : ExchangeRate.parse(result);
    }
    
    /**
     * Decides whether a response counts as failed, by reading the static Check.responseCode as it
     * stands when this method runs. For example, if the code equals REQUEST_UNAUTHORIZED, a
     * non-null body still returns true, so getWatchlist returns null. With any other code, only a
     * null body returns true.
     */
    public static boolean isNullResult (String result) {
    	// Logs at info level under the DEBUG tag on every response checked, including successful
    	// ones.
    	Log.i("DEBUG", "CheckCode: " + Check.responseCode);
    	if (Check.responseCode == Check.REQUEST_UNAUTHORIZED) {
    		// The unauthorized body is handed to Check.parseUnauthorized before reporting failure,
    		// so the caller never parses it as normal data.
    		Check.parseUnauthorized(result);  
	    	return true;
    	} else return result == null;
    } 

}
