/*
 * Keeps app-wide mutable state in static fields (current page, language, the password-protection
 * flag, account figures and three lookup maps) next to constants for page indices, labels and date
 * patterns. initConfigInfo puts that state back to its starting values. Until it runs, the three
 * maps are null, so code that reads them, such as the withdraw dialog's order-type lookup, would
 * throw a NullPointerException.
 */
package com.braneno.cfd.common;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigInfo {
    public final static int DRAWER_BACK = 0;
    public final static int DRAWER_MENU = 1;

    /**
     * The value -1 lies outside the page indices 0 to 8 declared below.
     */
    public static int cur_page = -1;
    public static int cur_lang = 0;
    /**
     * When true, the trade and withdraw confirmation dialogs show a password field and check it
     * before sending their request.
     */
    public static boolean pass_protection = false;

    public static String balance = null;
    public static String availCash = null;
    public static String creditLeft = null;
    public static String runningPL = null;

    /**
     * These maps start as null and only get instances from initConfigInfo.
     */
    public static HashMap<String, String> fidNames = null;
    public static HashMap<String, ArrayList<String>> urlSvcNames = null;
    public static HashMap<String, String> ordTypes = null;

    public static final int WATCHLIST_PAGE = 0;
    public static final int TRADE_PAGE = 1;
    public static final int ORDERS_PAGE = 2;
    public static final int POSITIONS_PAGE = 3;
    public static final int COUNTER_DETAILS_PAGE = 4;
    public static final int ACC_SUMMARY_PAGE = 5;
    public static final int NEWS_RESEARCH_PAGE = 6;
    public static final int NOTIFICATIONS_PAGE = 7;
    public static final int SETTINGS_PAGE = 8;

    // 用户的币种
    public static final String BASE_CUR = "AUD";
    public static final String SUBTOTAL = "Subtotal";


    // title
    public static final String DMA = "DMA";
    public static final String CFD = "CFD";

    // buy & sell
    public static final String L = "L";
    public static final String S = "S";

    // long & short
    public static final String LONG = "Long";
    public static final String SHORT = "Short";

    /******************************** 日期格式 *****************************/
    public static final String PATTERN0 = "d MM yyyy HH:mm:ss a";

    public static final String PATTERN1 = "MM/d/yyyy HH:mm:ss a";

    public static final String PATTERN2 = "d-MMM-yyyy";

    public static final String PATTERN3 = "yyyyMMdd";

    public static final String PATTERN4 = "MMMM yyyy";

    public static final String PATTERN5 = "yyyy-MM-dd";

    public static final String SHAREDPREFERENCES_NAME = "PillipCapitalInfo";

    /**
     * 初始化当前页和语言
     */
    public static void initConfigInfo(){
        cur_page = -1;
        cur_lang = 0;
        pass_protection = false;

        balance = null;
        availCash = null;
        creditLeft = null;
        runningPL = null;

        // Fresh maps replace the old ones rather than clearing them, so any code still holding a
        // reference to a previous map keeps its old contents.
        fidNames = new HashMap<String, String>();
        urlSvcNames = new HashMap<String, ArrayList<String>>();
        ordTypes = new HashMap<String, String>();
    }
}
