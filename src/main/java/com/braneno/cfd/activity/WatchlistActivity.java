/*
 * Shows the user's watchlists as a table with four chosen price columns, streams live prices into
 * it, and lets the user switch lists, run list actions and search counters to add or remove.
 * Worker threads call ApiRequest and post a result code to mHandler, which chains the steps:
 * message 6 (column config) calls getWatchlist, message 1 picks the list at location and calls
 * getWatchlistDetail, and message 2 fills the adapter and starts a WDS stream whose values reach
 * wdsHandler. The stream is released in onStop and built again in onRestart, and
 * viewChangeListener releases or rebuilds it as its view hides or shows. Typed search text waits
 * 800 ms before getCounterList runs. An add or delete made from the search list sets
 * updateListData, so the full list reloads when viewChangeListener next sees its view shown.
 */
package com.braneno.cfd.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braneno.cfd.adapter.WatchlistAdapter;
import com.braneno.cfd.adapter.WatchlistSearchCounterListAdapter;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.app.PhillipCapital;
import com.braneno.cfd.app.WDS;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.CounterList;
import com.braneno.cfd.bean.Fid;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.bean.WDSServiceWithColName;
import com.braneno.cfd.bean.Watchlist;
import com.braneno.cfd.bean.WatchlistDetail;
import com.braneno.cfd.bean.WatchlistDetails;
import com.braneno.cfd.common.Common;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.Utils;
import com.braneno.cfd.common.WatchlistDialog;
import com.braneno.cfd.dao.OnItemSelectedListener;
import com.braneno.cfd.service.ApiRequest;
import com.braneno.cfd.widget.HeaderLayout;
import com.braneno.cfd.widget.PopupList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WatchlistActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	/**
	 * BID and ASK are compared by exact string equality with the chosen popup item; a match makes
	 * that header's columnPages entry ENTER_TRADE_PAGE.
	 */
	public static final String BID = "Bid";
	public static final String ASK = "Ask";
	/**
	 * Header index from 0 to 3 whose popup is open; listener sets it and columnSelectedListener
	 * switches on it.
	 */
	private int popupColumn;

	private TextView tv_title0;
	private TextView tv_title1;
	private TextView tv_title2;
	private TextView tv_title3;
	/**
	 * Static and public, so it can outlive this activity; onCreate nulls it so that onResume runs
	 * loadData. Each index lines up with watchlistNames and with location.
	 */
	public static List<Integer> watchlistIds;
	public static List<String> watchlistNames;

	/**
	 * Price services from message 6; each row is streamed through every service whose exchange
	 * code equals the row's.
	 */
	private static List<WDSServiceWithColName.WDSService> wDSSvcList;
	/**
	 * colNames[i] pairs with fids[i]; initTitles reads indices 0, 1, 3 and 4, so both arrays need
	 * at least five entries.
	 */
	private static String[] colNames;
	private static String[] fids;
	/**
	 * Fid shown under each header; wdsHandler redraws a cell only when a value's fid equals one of
	 * these four.
	 */
	private short[] columnFids;// TVA,TVB...tv_title0,tv_title1...

	private WatchlistDetails watchlistDetails = new WatchlistDetails();// empty until a list's details load
	/**
	 * Stays -1 until message 1 picks a list; it is sent as a decimal string in the detail and
	 * insert requests.
	 */
	private int curWatchlistId = -1;
	private String curWatchlistName = "";
	private Map<String, Integer> actionsMap;
	private List<String> watchlistActions;

	/**
	 * Holds ENTER_TRADE_PAGE (0) or ENTER_COUNTER_DETAIL_PAGE (1) for each of the four headers.
	 */
	public static int[] columnPages = new int[4]; // Bid / Ask / ...
	private LinearLayout layout;

	// 浮动框的pop层对象
	private PopupList popColumns;
	private ListView listView;
	private WatchlistAdapter adapter;
	/**
	 * Index of the selected watchlist in watchlistIds and watchlistNames; message 4 resets it to 0
	 * and message 1 reads it.
	 */
	public static int location = 0;

	private WatchlistDialog watchlistDialog;
	/**
	 * Last add or remove icon tapped in the search list; message 2 swaps its image once the
	 * reloaded details arrive.
	 */
	private ImageView tappedIcon;

	private HeaderLayout headerLayout;
	private ListView search_list;
	private WatchlistSearchCounterListAdapter searchAdapter;
	private ProgressDialog pDialog;
	private WDS wds;
	private CounterList cl;
	/**
	 * Last non-empty search text, null until the first search; updateWatchListAndSearchList
	 * lowercases it, which is why message 2 checks it for null.
	 */
	private String keyword;
	/**
	 * handleActions compares the position picked on the header's action side with these four
	 * codes, and the header gets its actions in the order of R.array.arr_watchlist_actions, so
	 * both orders must match.
	 */
	public static final int EDIT_WATCHLIST = 0;
	public static final int RENAME_WATCHLIST = 1;
	public static final int DELETE_WATCHLIST = 2;
	public static final int CREATE_NEW_WATCHLIST = 3;
	/**
	 * The two values stored in columnPages.
	 */
	public static final int ENTER_COUNTER_DETAIL_PAGE = 1;
	public static final int ENTER_TRADE_PAGE = 0;
	private InputMethodManager imm;
	/**
	 * Public and static; when it is true, onResume clears it and reloads the current list's
	 * details once.
	 */
	public static boolean isUpdateWatchlist = false;
	/**
	 * Replaced on each text change, because a cancelled java.util.Timer rejects any new schedule.
	 */
	private Timer timer = new Timer();
	/**
	 * Set after a search add or delete succeeds; the next time viewChangeListener sees its view
	 * shown, it reloads details instead of redrawing the old rows.
	 */
	private boolean updateListData = false;

	/**
	 * Built with no looper argument on the main thread, so every branch runs on the UI thread even
	 * though the requests run on worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each worker thread reports through this handler. 0 means the request returned null
			// or false, or no price service came, and it falls to the last branch. The other codes
			// are 1 watchlists, 2 details, 3 rename, 4 delete, 5 create, 6 column config, 7 counter
			// search, 8 item removed, 9 item added, 10 names refreshed after a create, and 11
			// details refreshed for the search list.
			if (msg.what == 6) {// wdsservice
				// The fids come from the first service's comma-separated list, and must be set
				// before initTitles parses them.
				wDSSvcList = ((WDSServiceWithColName) msg.obj).getList();
				colNames = ((WDSServiceWithColName) msg.obj).getColNames();
				fids = wDSSvcList.get(0).getFid().split(",");
				getWatchlist();
			} else if (msg.what == 1) {// getWatchlist
				Watchlist watchlist = (Watchlist) msg.obj;
				watchlistIds = watchlist.getWatchlistIds();
				watchlistNames = watchlist.getWatchlistNames();
				// With no lists, the user is asked to create one: yes opens the create dialog, no
				// only closes the spinner.
				if (watchlistIds.size() == 0) {
					ManagerDialog.promptDialog(WatchlistActivity.this,
							R.string.create_watchlist_title,
							R.string.create_watchlist_msg, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									watchlistDialog
											.setWatchlistView(CREATE_NEW_WATCHLIST);
									watchlistDialog.show();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pDialog.dismiss();
								}
							});
				} else {
					// location keeps an earlier selection; for example, location 2 selects the
					// third id and name.
					curWatchlistId = watchlistIds.get(location);
					curWatchlistName = watchlistNames.get(location);
					headerLayout.setItemName(curWatchlistName);
					headerLayout.setNamesAndActions(watchlistNames,
							watchlistActions);
					// Titles and columnFids are set before the details load, so the first streamed
					// values already match the headers.
					initTitles();
					getWatchlistDetail();
				}

			} else if (msg.what == 2) {// getWatchlistDetail
				watchlistDetails = (WatchlistDetails) msg.obj;
				// The adapter receives the header views as well as the rows.
				adapter.setWatchlistDetails(watchlistDetails.getList());
				adapter.setTvTitle0(tv_title0);
				adapter.setTvTitle1(tv_title1);
				adapter.setTvTitle2(tv_title2);
				adapter.setTvTitle3(tv_title3);
				adapter.notifyDataSetChanged();
				pDialog.dismiss();
				// While the search box is shown, the stream starts when it closes (viewChangeListener).
				if (watchlistDetails != null && wDSSvcList != null
						&& watchlistDetails.getList().size() > 0
						&& wDSSvcList.size() > 0
						&& headerLayout.getEditText().getVisibility() != View.VISIBLE) {
					// Each row gets one request per service with an equal exchange code; for
					// example, three rows on an exchange served by one service make three
					// requests.
					if (wds != null) {
						wds.release();
						wds.clear();
					} else {
						wds = new WDS();
					}

					wds.setHandler(wdsHandler);
					for (int i = 0; i < watchlistDetails.getList().size(); i++) {
						String key = watchlistDetails.getList().get(i)
								.getSLSObj();
						String exCd = watchlistDetails.getList().get(i)
								.getExCd();
						for (int j = 0; j < wDSSvcList.size(); j++) {
							if (exCd.equals(wDSSvcList.get(j).getExCd())) {
								wds.setRequest(wDSSvcList.get(j).getSvcName(),
										key, wDSSvcList.get(j).getUrl(),
										wDSSvcList.get(j).getFid());
							}
						}
					}
					wds.start();
				}
				// Runs only while the search box is shown and once a word has been searched. The tag
				// of the last tapped icon, once one has been tapped, holds [Boolean, id or Counter],
				// and its Boolean picks which icon to show.
				if (headerLayout.getEditText().getVisibility() == View.VISIBLE && keyword != null) {
					updateWatchListAndSearchList();
					if (tappedIcon != null) {
						List<Object> list = (List<Object>) tappedIcon.getTag();
						boolean inWatchlist = (Boolean) list.get(0);
						// A tap on a listed counter removed it, so the add icon is shown;
						// otherwise it was added, so the check icon is shown.
						if (inWatchlist) {
							tappedIcon
									.setImageResource(R.drawable.addwatchlist_icon_darkgray);
						} else {
							tappedIcon
									.setImageResource(R.drawable.check_icon_darkgray);
						}
					}
				}
			} else if (msg.what == 3) {// rename dialog
				// The outcome is read from the static Check fields, not from the message, which
				// carries no result object here.
				if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
					ManagerDialog.okDialog(
							ActivityMgr.getAppManager().currentActivity(),
							R.string.dg_server_response,
							Check.responseMessage);
					pDialog.dismiss();
				} else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
					ManagerDialog.okDialog(
							ActivityMgr.getAppManager().currentActivity(),
							R.string.dg_server_response,
							R.string.dg_server_response_success);
					// The new name is written into watchlistNames at location, so the header shows
					// it without fetching the lists again.
					curWatchlistName = watchlistDialog.getWatchlistName();
					watchlistNames.set(location, curWatchlistName);
					headerLayout.setItemName(curWatchlistName);
					pDialog.dismiss();
				}
			} else if (msg.what == 4) {// delete dialog
				if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
					ManagerDialog.okDialog(
							ActivityMgr.getAppManager().currentActivity(),
							R.string.dg_server_response,
							Check.responseMessage);
					pDialog.dismiss();
				} else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
					ManagerDialog.okDialog(
							ActivityMgr.getAppManager().currentActivity(),
							R.string.dg_server_response,
							R.string.dg_server_response_success);
					// the deleted list is gone: load the names again and show the first list
					location = 0;
					getWatchlist();
				}
			} else if (msg.what == 5) {// watchlist create
				if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
					ManagerDialog.okDialog(
							ActivityMgr.getAppManager().currentActivity(),
							R.string.dg_server_response,
							Check.responseMessage);
					pDialog.dismiss();
				} else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
					// A successful create refreshes only the names, through message 10. The
					// selected watchlist and its details stay as they are; an account's first
					// list is loaded and shown through message 1.
					if (watchlistIds.size() == 0) {
						getWatchlist();
					} else {
						refreshWatchlistNames();
					}
				}
			} else {
				if (msg.what == 7) { // counter search
					// keyword is assigned on the UI thread right after getCounterList starts, so
					// it is set before this reply is handled.
					cl = (CounterList) msg.obj;
					searchAdapter.setList(cl.getList());
					updateWatchListAndSearchList();
				}
				if (msg.what == 8) { // delete item
					if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
						ManagerDialog.okDialog(
								ActivityMgr.getAppManager().currentActivity(),
								R.string.dg_server_response,
								Check.responseMessage);
					} else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
						// The early return skips the dismiss below, so the spinner stays up until
						// message 11 reloads the search list; an error falls through and dismisses
						// it.
						refreshSearchList();
						updateListData = true;
						return;
					}
				}
				if (msg.what == 9) { // add item
					if (Check.responseCode == Check.RESPONSE_ERROR_CODE) {
						ManagerDialog.okDialog(
								ActivityMgr.getAppManager().currentActivity(),
								R.string.dg_server_response,
								Check.responseMessage);
					} else if (Check.responseCode == Check.RESPONSE_SUCCESS_CODE) {
						refreshSearchList();
						updateListData = true;
						return;
					}
				}
				if (msg.what == 10) { // watchlist create
					Watchlist watchlist = (Watchlist) msg.obj;
					watchlistIds = watchlist.getWatchlistIds();
					watchlistNames = watchlist.getWatchlistNames();
					headerLayout.setNamesAndActions(watchlistNames,
							watchlistActions);
					ManagerDialog.okDialog(
							ActivityMgr.getAppManager().currentActivity(),
							R.string.dg_server_response,
							R.string.dg_server_response_success);
					pDialog.dismiss();
				}
				if (msg.what == 11) { // refreshSearchList
					// Only the search adapter's record of listed counters is updated;
					// watchlistDetails and the main list keep their old rows until updateListData
					// triggers a reload.
					WatchlistDetails watchlistDetails2 = (WatchlistDetails) msg.obj;
					searchAdapter.setWatchlistDetails(watchlistDetails2.getList());
					searchAdapter.notifyDataSetChanged();
					ManagerDialog.okDialog(
							ActivityMgr.getAppManager().currentActivity(),
							R.string.dg_server_response,
							R.string.dg_server_response_success);
				}
				// Every message handled in this last branch, code 0 included, closes the spinner,
				// apart from the 8 and 9 successes that returned above.
				pDialog.dismiss();
				if (Check.responseCode == Check.REQUEST_UNAUTHORIZED) {
					Check.showPrompt();
				}
			}
		}
	};

	/**
	 * The search adapter gets the current rows so it can tell which counters are already listed.
	 * The main list is then cut to the first row whose name contains the keyword, ignoring case,
	 * because the loop breaks at the first match. For example, keyword "ban" with rows "Bank A"
	 * and "Bank B" shows only "Bank A".
	 */
	private void updateWatchListAndSearchList() {
		searchAdapter.setWatchlistDetails(watchlistDetails.getList());
		searchAdapter.notifyDataSetChanged();
		List<WatchlistDetail> list = new ArrayList<WatchlistDetail>();
		for (int i = 0; i < watchlistDetails.getList().size(); i++) {
			if (watchlistDetails.getList().get(i).getComName()
					.toLowerCase().contains(keyword.toLowerCase())) {
				list.add(watchlistDetails.getList().get(i));
				break;
			}
		}
		adapter.showList(list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The icon's tag is [Boolean, id or Counter]: true deletes the watchlist detail by its id,
	 * false adds the counter by company code and contract type.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ImageView iv = (ImageView) view;
			List<Object> list = (List<Object>) view.getTag();
			boolean inWatchlist = (Boolean) list.get(0);
			if (inWatchlist) {
				String id = (String) list.get(1);
				deleteItem(id);
			} else {
				CounterList.Counter counter = (CounterList.Counter) list.get(1);
				addItem(counter.getComCd(), counter.getCType());
			}
			// The icon is kept so message 2 can swap its image once the change has been reloaded.
			tappedIcon = iv;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_watchlist);
		// Kept so onEditorActionListener can hide the keyboard.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		search_list = (ListView) findViewById(R.id.search_list);
		searchAdapter = new WatchlistSearchCounterListAdapter(this);
		searchAdapter.setOnClickListener(onClickListener);
		search_list.setAdapter(searchAdapter);
		pDialog = Utils.getProgressDialog(this); // page of Progress spinner
		// The dialog shares pDialog and mHandler; this handler treats messages 3, 4 and 5 as its
		// rename, delete and create results.
		watchlistDialog = new WatchlistDialog(this);
		watchlistDialog.setDialog(pDialog);
		watchlistDialog.setHandler(mHandler);
		watchlistActions = new ArrayList<String>();
		String[] actions = getResources().getStringArray(
				R.array.arr_watchlist_actions);
		actionsMap = new HashMap<String, Integer>();
		// watchlistActions keeps the array's order, which is the order the action side of the
		// header shows.
		for (int i = 0; i < actions.length; i++) {
			watchlistActions.add(actions[i]);
			actionsMap.put(actions[i], i);
		}

		headerLayout = (HeaderLayout) findViewById(R.id.header);
		headerLayout.setTitleName(R.string.watchlist_title);
		headerLayout.setOnItemSelectedListener(onItemSelectedListener);
		headerLayout.setSearchHint(R.string.search_counter_hint);
		headerLayout.addTextChangedListener(textWatcher);
		headerLayout.setOnEditorActionListener(onEditorActionListener);
		headerLayout.setOnViewVisibleChangeListener(viewChangeListener);

		Map<View, Boolean> views = new HashMap<View, Boolean>();
		views.put(search_list, true);
		headerLayout.setSwitchView(views);

		listView = (ListView) findViewById(R.id.wlst_list);
		adapter = new WatchlistAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(onTouchListener);

		tv_title0 = (TextView) findViewById(R.id.tv_title0);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);

		tv_title0.setOnClickListener(listener);
		tv_title1.setOnClickListener(listener);
		tv_title2.setOnClickListener(listener);
		tv_title3.setOnClickListener(listener);

		// 初始化浮动框
		initPopList();

		// One fid slot per header. watchlistIds is reset so that onResume loads data even when an
		// earlier instance left the static list filled.
		columnFids = new short[4];
		watchlistIds = null;
	}

	/**
	 ** 初始化弹出浮动框
	 */
	private void initPopList() {
		// The 0.5 dp padding on the line_popup background frames the 75 dp wide items in that
		// colour.
		layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(Utils
				.Dp2Px(this, 75), LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setBackgroundColor(getResources().getColor(R.color.line_popup));
		layout.setPadding(Utils.Dp2Px(this, 0.5f),
				Utils.Dp2Px(this, 0.5f), Utils.Dp2Px(this, 0.5f),
				Utils.Dp2Px(this, 0.5f));
		layout.setOrientation(LinearLayout.VERTICAL);

		popColumns = new PopupList(this, layout,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popColumns.setTextWidth(Utils.Dp2Px(this, 75));
		popColumns.setTextBackgroundColor(R.color.white_gray);
		popColumns.setBackgroundDrawable(getResources().getDrawable(
				R.color.bg_popup));
		popColumns.setOutsideTouchable(true);
		popColumns.update();// 使更新的一些属性在浮动框上马上生效
	}

	@Override
	protected void onResume() {
		// On the first entry the app goes to the main menu with CLEAR_TOP and clears the flag.
		// Later entries load data only when no lists are held, and reload details only when
		// isUpdateWatchlist is set.
		super.onResume();
		ConfigInfo.cur_page = ConfigInfo.WATCHLIST_PAGE;
		if (PhillipCapital.isFirstIn) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			PhillipCapital.isFirstIn = false;
			// This screen loads its lists when it is shown again, but the other screens add to
			// them from now on, so their names are fetched at once.
			new Thread() {
				public void run() {
					Looper.prepare();
					Watchlist watchlist = ApiRequest.getWatchlist(UserInfo.firmId, UserInfo.acctId);
					if (watchlist != null) {
						watchlistIds = watchlist.getWatchlistIds();
						watchlistNames = watchlist.getWatchlistNames();
					}
				}
			}.start();
		} else {
			if (watchlistIds == null) {
				loadData();
			}
			if (isUpdateWatchlist) {
				isUpdateWatchlist = false;
				getWatchlistDetail();
			}
		}
	}

	/** loadData */
	private void loadData() {
		// Without column names, the config is fetched first (another screen may have filled
		// fidNames, but only message 6 sets this screen's colNames). Message 6 then goes on to
		// load the watchlists.
		if (ConfigInfo.fidNames.size() == 0 || colNames == null) {
			getWDSServiceWithColName();
		} else {
			getWatchlist();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The spinner is closed whenever the screen leaves the foreground, whatever request is
		// still running.
		pDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// wds is released and nulled, so onRestart builds a new stream unless message 2 made one
		// while the screen was stopped.
		if (wds != null) {
			wds.release();
		}
		wds = null;
		Log.i("DEBUG", "onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("DEBUG", "onRestart");

		if (watchlistDetails != null && wDSSvcList != null
				&& watchlistDetails.getList().size() > 0
				&& wDSSvcList.size() > 0) {
			// While the search box is shown, the stream starts when it closes (viewChangeListener).
			if (headerLayout.getEditText().getVisibility() == View.VISIBLE) {
				return;
			}
			// Rows that came while the screen was stopped have started a stream: it is released and
			// cleared before the requests are added again.
			if (wds != null) {
				wds.release();
				wds.clear();
			} else {
				wds = new WDS();
			}

			wds.setHandler(wdsHandler);
			for (int i = 0; i < watchlistDetails.getList().size(); i++) {
				String key = watchlistDetails.getList().get(i)
						.getSLSObj();
				String exCd = watchlistDetails.getList().get(i).getExCd();
				for (int j = 0; j < wDSSvcList.size(); j++) {
					if (exCd.equals(wDSSvcList.get(j).getExCd())) {
						wds.setRequest(wDSSvcList.get(j).getSvcName(), key,
								wDSSvcList.get(j).getUrl(), wDSSvcList.get(j)
										.getFid());
					}
				}
			}
			wds.start();
		} else {
			// With no rows or services: the config is fetched if it is missing, which goes on to
			// reload everything; otherwise only the details are fetched.
			if (wDSSvcList == null) {
				getWDSServiceWithColName();
			} else {
				getWatchlistDetail();
			}
		}
	}

	/**
	 * init TVs
	 * 
	 */
	private void initTitles() {
		// Headers take columns 0, 1, 3 and 4, leaving index 2 unused at start. Each title's fid is
		// parsed as a short so wdsHandler can compare it with a value's fid.
		tv_title0.setText(colNames[0]);
		tv_title1.setText(colNames[1]);
		tv_title2.setText(colNames[3]);
		tv_title3.setText(colNames[4]);

		columnFids[0] = Short.parseShort(fids[0]);
		columnFids[1] = Short.parseShort(fids[1]);
		columnFids[2] = Short.parseShort(fids[3]);
		columnFids[3] = Short.parseShort(fids[4]);

		// These flags are 0 for columns showing Bid or Ask and 1 otherwise, matching what
		// columnSelectedListener sets. The last two headers start at 0.
		columnPages[0] = ENTER_COUNTER_DETAIL_PAGE;
		columnPages[1] = ENTER_COUNTER_DETAIL_PAGE;
		columnPages[2] = ENTER_TRADE_PAGE;
		columnPages[3] = ENTER_TRADE_PAGE;
	}

	private void handleActions(int position) {
		switch (position) {
		// The edit screen gets three parallel lists (names, detail ids, contract types) and the
		// current list id. It opens only when the list has rows.
		case EDIT_WATCHLIST:
			if (watchlistDetails != null
					&& watchlistDetails.getList().size() != 0) {
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ArrayList<String> cTypes = new ArrayList<String>();
				for (int i = 0; i < watchlistDetails.getList().size(); i++) {
					list.add(watchlistDetails.getList().get(i).getComName());
					ids.add(Integer.valueOf(watchlistDetails.getList().get(i).getWlstDtId()));
					cTypes.add(watchlistDetails.getList().get(i).getcType());
				}

				Intent intent = new Intent();
				intent.setClass(this, WatchlistEditActivity.class);
				intent.putStringArrayListExtra("ListName", list);
				intent.putIntegerArrayListExtra("Ids", ids);
				intent.putStringArrayListExtra("CTypes", cTypes);
				intent.putExtra("WlstID",
						String.valueOf(watchlistIds.get(location)));
				startActivity(intent);
			}
			break;
		case RENAME_WATCHLIST:
			// Rename needs the current name and id, delete only the id, and create neither.
			watchlistDialog.setWatchlistName(curWatchlistName);
			watchlistDialog.setWatchlistId(curWatchlistId);
			watchlistDialog.setWatchlistView(RENAME_WATCHLIST);
			watchlistDialog.show();
			break;
		case DELETE_WATCHLIST:
			watchlistDialog.setWatchlistView(DELETE_WATCHLIST);
			watchlistDialog.setWatchlistId(curWatchlistId);
			watchlistDialog.show();
			break;
		case CREATE_NEW_WATCHLIST:
			watchlistDialog.setWatchlistView(CREATE_NEW_WATCHLIST);
			watchlistDialog.show();
			break;
		}
	}

	/**
	 * 获取关注列表
	 */
	private void getWatchlist() {
		// The spinner is shown only if it is not already up, since this is also called from
		// handler chains that have it open.
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				Watchlist watchlist = ApiRequest.getWatchlist(UserInfo.firmId,
						UserInfo.acctId);
				if (watchlist == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 1;
					msg.obj = watchlist;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * No spinner is shown here; the one left open by the create request is closed by message 10.
	 */
	private void refreshWatchlistNames() {// refreshes watchlist names after creating one
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				Watchlist watchlist = ApiRequest.getWatchlist(UserInfo.firmId,
						UserInfo.acctId);
				if (watchlist == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 10;
					msg.obj = watchlist;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	private void getWatchlistDetail() {
		// With no fid names the config is fetched first, and message 6 then reloads the lists and
		// details through getWatchlist rather than the details alone.
		if (ConfigInfo.fidNames.size() == 0) {
			getWDSServiceWithColName();
		} else {
			new Thread() {
				public void run() {
					Looper.prepare();
					Message msg = new Message();
					WatchlistDetails watchlistDetails = ApiRequest
							.getWatchlistDetail(UserInfo.firmId,
									UserInfo.acctId, curWatchlistId + "");
					if (watchlistDetails == null) {
						mHandler.sendEmptyMessage(0);
					} else {
						msg.what = 2;
						msg.obj = watchlistDetails;
						mHandler.sendMessage(msg);
					}
				};
			}.start();
		}
	}
	
	/**
	 * It makes the same detail request as getWatchlistDetail, but replies with code 11, which
	 * updates only the search adapter.
	 */
	private void refreshSearchList() {// refreshes the search list after adding or deleting an item
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				WatchlistDetails watchlistDetails2 = ApiRequest
						.getWatchlistDetail(UserInfo.firmId, UserInfo.acctId,
								curWatchlistId + "");
				if (watchlistDetails2 == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 11;
					msg.obj = watchlistDetails2;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * 获取数据 title_0的数据列选择
	 */
	private void getWDSServiceWithColName() {
		// The spinner is shown without checking; message 0, which every failure path here sends,
		// closes it.
		pDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				WDSServiceWithColName wswc = ApiRequest
						.getWDSServiceWithColName(UserInfo.firmId,
								UserInfo.acctId);
				// Without a price service there are no fids for the columns: it fails as no reply does.
				if (wswc == null || wswc.getList().isEmpty()) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 6;
					msg.obj = wswc;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Column pickers open only once details are loaded. popupColumn records which header the
			// shared popup is serving.
			if (watchlistDetails == null
					|| watchlistDetails.getList().size() == 0) {
				return;
			}
			// Each header toggles the one shared popup; a tap while it is showing closes it, even
			// when another header opened it.
			if (v == tv_title0) {
				if (!popColumns.isShowing()) {
					popColumns.initPopupItem(colNames);
					popColumns.setOnItemClickListener(columnSelectedListener);
					popColumns.showAsDropDown(tv_title0, 0, 2);
					popupColumn = 0;
				} else {
					popColumns.dismiss();
				}
			} else if (v == tv_title1) {
				if (!popColumns.isShowing()) {
					popColumns.initPopupItem(colNames);
					popColumns.setOnItemClickListener(columnSelectedListener);
					popColumns.showAsDropDown(tv_title1, 0, 2);
					popupColumn = 1;
				} else {
					popColumns.dismiss();
				}
			} else if (v == tv_title2) {
				if (!popColumns.isShowing()) {
					popColumns.initPopupItem(colNames);
					popColumns.setOnItemClickListener(columnSelectedListener);
					popColumns.showAsDropDown(tv_title2, 0, 2);
					popupColumn = 2;
				} else {
					popColumns.dismiss();
				}
			} else if (v == tv_title3) {
				if (!popColumns.isShowing()) {
					popColumns.initPopupItem(colNames);
					popColumns.setOnItemClickListener(columnSelectedListener);
					popColumns.showAsDropDown(tv_title3, 0, 2);
					popupColumn = 3;
				} else {
					popColumns.dismiss();
				}
			}
		}
	};

	/**
	 * Each case does nothing when the item already heads that column. Otherwise it sets the page
	 * flag, finds the item's fid by its index in colNames and asks the adapter to fill that
	 * column.
	 */
	private OnItemSelectedListener columnSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(String item, int position) {
			switch (popupColumn) {
			case 0:
				if (!item.equals(tv_title0.getText().toString())) {
					tv_title0.setText(item);
					if (item.equals(BID) || item.equals(ASK)) {
						columnPages[0] = ENTER_TRADE_PAGE;
					} else {
						columnPages[0] = ENTER_COUNTER_DETAIL_PAGE;
					}
					// The loop does not stop at a match, so a name listed twice takes the fid of
					// its last entry. For example, picking colNames[2] under header 0 sets
					// columnFids[0] to fids[2].
					for (int i = 0; i < colNames.length; i++) {
						if (item.equals(colNames[i])) {
							columnFids[0] = Short.parseShort(fids[i]);
						}
					}
					adapter.setSpecColumnDefaultData(columnFids[0], 0);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (!item.equals(tv_title1.getText().toString())) {
					tv_title1.setText(item);
					if (item.equals(BID) || item.equals(ASK)) {
						columnPages[1] = ENTER_TRADE_PAGE;
					} else {
						columnPages[1] = ENTER_COUNTER_DETAIL_PAGE;
					}
					for (int i = 0; i < colNames.length; i++) {
						if (item.equals(colNames[i])) {
							columnFids[1] = Short.parseShort(fids[i]);
						}
					}
					adapter.setSpecColumnDefaultData(columnFids[1], 1);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (!item.equals(tv_title2.getText().toString())) {
					tv_title2.setText(item);
					if (item.equals(BID) || item.equals(ASK)) {
						columnPages[2] = ENTER_TRADE_PAGE;
					} else {
						columnPages[2] = ENTER_COUNTER_DETAIL_PAGE;
					}
					for (int i = 0; i < colNames.length; i++) {
						if (item.equals(colNames[i])) {
							columnFids[2] = Short.parseShort(fids[i]);
						}
					}
					adapter.setSpecColumnDefaultData(columnFids[2], 2);
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				if (!item.equals(tv_title3.getText().toString())) {
					tv_title3.setText(item);
					if (item.equals(BID) || item.equals(ASK)) {
						columnPages[3] = ENTER_TRADE_PAGE;
					} else {
						columnPages[3] = ENTER_COUNTER_DETAIL_PAGE;
					}
					for (int i = 0; i < colNames.length; i++) {
						if (item.equals(colNames[i])) {
							columnFids[3] = Short.parseShort(fids[i]);
						}
					}
					adapter.setSpecColumnDefaultData(columnFids[3], 3);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * On side 0 the position indexes watchlistIds; picking the list already shown does nothing. On
	 * side 1 the position is an action code for handleActions.
	 */
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(String item, int position) {
			if (headerLayout.getSide() == 0) {
				if (location != position) {
					// Old rows are cleared and the stream released before the load, so no price
					// for the previous list can land on the new rows.
					adapter.setWatchlistDetails(null);
					adapter.notifyDataSetChanged();
					// switch watchlist
					location = position;
					curWatchlistId = watchlistIds.get(location);
					curWatchlistName = watchlistNames.get(location);
					headerLayout.setItemName(curWatchlistName);

					if (wds != null) {
						wds.release();
					}
					getWatchlistDetail();
				}
			} else if (headerLayout.getSide() == 1) {
				handleActions(position);
			}
		}
	};

	private HeaderLayout.OnViewVisibleChangeListener viewChangeListener = new HeaderLayout.OnViewVisibleChangeListener() {

		@Override
		public void onChange(View v, int visible) {
			// Hiding releases the stream. Showing either reloads the details when the search
			// changed the list (message 2 then rebuilds the stream) or restores the full list and
			// streams it again.
			if (visible != View.VISIBLE) {
				if (wds != null) {
					wds.release();
				}
			} else {
				if (updateListData) {
					updateListData = false;
					pDialog.show();
					getWatchlistDetail();
					return;
				}
				if (watchlistDetails != null
						&& watchlistDetails.getList().size() > 0) {
					adapter.showList(watchlistDetails.getList());
					adapter.notifyDataSetChanged();
				}
				if (watchlistDetails != null && wDSSvcList != null
						&& watchlistDetails.getList().size() > 0
						&& wDSSvcList.size() > 0) {
					// the requests released when search opened are dropped before they are added again
					if (wds == null) {
						wds = new WDS();
					} else {
						wds.clear();
					}

					wds.setHandler(wdsHandler);
					for (int i = 0; i < watchlistDetails.getList().size(); i++) {
						String key = watchlistDetails.getList().get(i)
								.getSLSObj();
						String exCd = watchlistDetails.getList().get(i)
								.getExCd();
						for (int j = 0; j < wDSSvcList.size(); j++) {
							if (exCd.equals(wDSSvcList.get(j).getExCd())) {
								wds.setRequest(wDSSvcList.get(j).getSvcName(),
										key, wDSSvcList.get(j).getUrl(),
										wDSSvcList.get(j).getFid());
							}
						}
					}
					wds.start();
				}
			}
		}
	};

	/* -----------------------------------------手势------------------------ */
	float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

	/**
	 * 长按事件
	 */
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 上下滑动
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The GestureDetector callbacks do nothing and report the event as not consumed.
		return false;
	}

	/**
	 * Down事件
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * up事件
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	// a swipe to the right starting near the left edge is passed on to onTouchEvent
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				x1 = (int) event.getX();
				y1 = event.getY();
				break;
			case MotionEvent.ACTION_UP: {
				x2 = (int) event.getX();
				y2 = event.getY();
				float distance = x2 - x1;
				// With a width of 720, the touch must start left of 90 and move right by more than
				// 120 beyond its vertical travel. Returning false lets the list still handle the
				// touch.
				if (x1 < width / 8
						&& distance - Math.abs(y2 - y1) > width / 6) {
					WatchlistActivity.this.onTouchEvent(event);
				}
				break;
			}
			}
			return false;
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the main menu through Common.toMainMenu and is consumed, so this activity
		// is not simply finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.toMainMenu(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private Handler wdsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Values that arrive before any rows exist are dropped. arg1 is the row index; any
			// arg2 other than -1 names another row that gets the same value.
			if (adapter.getCount() == 0) {
				return;
			}
			Fid f = (Fid) msg.obj;
			if (f.getValue() != null) {
				Log.i("Key_Value",
						f.getKey() + "_" + f.getValue());
				// While the search list is shown, values are neither saved nor drawn. Every value
				// is saved, but a cell is redrawn only when its fid matches one of the four header
				// columns in columnFids.
				if (search_list.getVisibility() != View.VISIBLE) {
					adapter.saveData(msg.arg1, f.getFid(), f.getValue());
					if (f.getFid() == columnFids[0]) {
						adapter.updateData(msg.arg1, 0, f.getValue());
						if (msg.arg2!=-1) {
							adapter.updateData(msg.arg2, 0, f.getValue());
						}
					}
					if (f.getFid() == columnFids[1]) {
						adapter.updateData(msg.arg1, 1, f.getValue());
						if (msg.arg2!=-1) {
							adapter.updateData(msg.arg2, 1, f.getValue());
						}
					}
					if (f.getFid() == columnFids[2]) {
						adapter.updateData(msg.arg1, 2, f.getValue());
						if (msg.arg2!=-1) {
							adapter.updateData(msg.arg2, 2, f.getValue());
						}
					}
					if (f.getFid() == columnFids[3]) {
						adapter.updateData(msg.arg1, 3, f.getValue());
						if (msg.arg2!=-1) {
							adapter.updateData(msg.arg2, 3, f.getValue());
						}
					}
				}
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Each change cancels the pending search, so only text left unchanged for 800 ms is
			// searched. For example, typing "ab" quickly searches once, for "ab".
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							// The text is read again when the timer fires. Empty text clears the
							// search results and restores the full list.
							String subString = headerLayout.getEditText()
									.getText().toString().trim();
							if (!"".equals(subString)) {
								getCounterList(subString);
								keyword = subString;
							} else {
								searchAdapter.setList(null);
								searchAdapter.notifyDataSetChanged();
								if (watchlistDetails != null
										&& watchlistDetails.getList().size() > 0) {
									adapter.showList(watchlistDetails.getList());
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
				}
			}, 800);
		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// The search key clears focus and hides the keyboard; returning false leaves the
				// editor's default handling in place.
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return false;
		}
	};

	/**
	 * The keyword parameter hides the field of the same name; the field is set by textWatcher.
	 */
	private void getCounterList(final String keyword) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				Message msg = mHandler.obtainMessage();
				CounterList cl = ApiRequest.getCounterList(UserInfo.firmId,
						keyword);
				if (cl == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 7;
					msg.obj = cl;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * id is the watchlist detail id from the icon's tag; success sends 8 and failure sends 0.
	 */
	private void deleteItem(final String id) {
		pDialog.show();
		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				boolean success = ApiRequest.deleteWatchlistDetail(
						UserInfo.firmId, UserInfo.acctId, id);
				Message msg = mHandler.obtainMessage();
				if (!success) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 8;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Adds the counter to the current list, curWatchlistId, as read when the thread runs; success
	 * sends 9 and failure sends 0.
	 */
	public void addItem(final String companyCode, final String contractType) {
		pDialog.show();
		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				boolean success = ApiRequest.insertWatchlistDetail(
						UserInfo.firmId, UserInfo.acctId, curWatchlistId + "",
						companyCode, contractType);
				Message msg = mHandler.obtainMessage();
				if (!success) {
					mHandler.sendEmptyMessage(0);
				} else {
					msg.what = 9;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
}
