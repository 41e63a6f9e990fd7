/*
 * Login screen that doubles as a market-indices board: portrait shows username and password
 * fields, landscape a live list of indices. Network calls run on plain threads and report to
 * mHandler with a what code: 1 after a pre-session request, 2 with loaded indices, 3 with
 * streaming service settings, 4 with the credential check result. A login needs a session id
 * first, so a tap without one fetches it and code 1 then calls login. The visible spinner is the
 * shared flag meaning a login is still wanted. Code 2 leads to code 3, which starts a WDS stream
 * feeding wdsHandler.
 */
package com.braneno.cfd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.braneno.cfd.R;
import com.braneno.cfd.adapter.IndicesAdapter;
import com.braneno.cfd.app.ActivityMgr;
import com.braneno.cfd.app.BaseActivity;
import com.braneno.cfd.app.PhillipCapital;
import com.braneno.cfd.app.WDS;
import com.braneno.cfd.bean.Check;
import com.braneno.cfd.bean.Fid;
import com.braneno.cfd.bean.IXWDSServiceWithColName;
import com.braneno.cfd.bean.Indices;
import com.braneno.cfd.bean.PreSession;
import com.braneno.cfd.bean.UserInfo;
import com.braneno.cfd.bean.WDSService;
import com.braneno.cfd.common.ConfigInfo;
import com.braneno.cfd.common.ManagerDialog;
import com.braneno.cfd.common.SaveDetailsDialog;
import com.braneno.cfd.service.ApiRequest;

public class LoginActivity extends BaseActivity {
	/**
	 * replaceAll removes every run of ASCII letters and digits, so only other characters remain:
	 * "abc12" becomes "" and passes, while "ab-c" leaves "-" and is rejected.
	 */
	private final String REGEXP = "[a-z]*[A-Z]*\\d*";
	/**不保存信息*/
	public static final int SAVE_DEFAULT = 0;
	/**保存账号*/
	public static final int SAVE_ACC_ONLY = 1;
	/**保存全部*/
	public static final int SAVE_ACC_PASS = 2;
	/**登陆界面输入*/
	private EditText login_name,login_pass;
	/**登陆按钮*/
	private Button btn_login;
	/**Loading图标*/
	private ProgressBar login_loading;
	/**横屏大盘列表*/
	private ListView list_indices;
	/** 开关 */
	private Switch switchBtn;
	/** SharedPreferences */
	private SharedPreferences preferences;
	/** Editor */
	private SharedPreferences.Editor editor;
	/** 保存过的账号 */
	private String account;
	/** 保存过的密码 */
	private String password;
	/** 输入管理 */
	private InputMethodManager imm;
	/** 获取指数列表数据 */
	private static Indices indices;
	/** 指数数据适配器 */
	private IndicesAdapter indicesAdapter;
	/** WDSService */
	private WDSService wdsService;
	/** WDS */
	private WDS wds;
	/** fids */
	private String[] fids;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        PreSession.initPreSession();
        /*获取SessionId*/
        getPreSession();
        preferences=getSharedPreferences(ConfigInfo.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        account=preferences.getString("Account", null);
        password=preferences.getString("Password", null);
        editor=preferences.edit();
        /*设置本地化语言*/
        PhillipCapital.updateLocale(this);
        indicesAdapter=new IndicesAdapter(this);
        initLayout(getResources().getConfiguration().orientation);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When this runs the layout is swapped in place, replacing the content view and rebinding
		// every view and listener for the new orientation.
		initLayout(newConfig.orientation);
	}
	
	/**
	 * TODO 设备横竖屏切换，初始化布局
	 */
	private void initLayout(int orientation){
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			/*登陆布局*/
			setContentView(R.layout.layout_login);
			/*设置登入文本框焦点监听器*/
			login_name=(EditText) findViewById(R.id.login_name);
			login_pass=(EditText) findViewById(R.id.login_pass);
			btn_login=(Button) findViewById(R.id.btn_login);
			login_loading=(ProgressBar) findViewById(R.id.login_loading);
			switchBtn=(Switch) findViewById(R.id.switchBtn);
			login_name.setOnFocusChangeListener(onFocusChangeListener);
			login_pass.setOnFocusChangeListener(onFocusChangeListener);
			login_pass.setOnEditorActionListener(onEditorActionListener);
			/*自动填写保存过的用户信息*/
			if(account!=null){
				login_name.setText(account);
				switchBtn.setChecked(true);
				switchBtn.setTag(SAVE_ACC_ONLY);
			}
			if(password!=null){
				login_pass.setText(password);
				switchBtn.setTag(SAVE_ACC_PASS);
			}
			/*监听用户点击事件*/
			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					/*检查用户所填信息*/
					if(!checkLogin()){
						/*释放焦点，隐藏键盘*/
						login_name.clearFocus();
						login_pass.clearFocus();
						login_name.setBackgroundResource(R.drawable.search_et_inactive);
						login_pass.setBackgroundResource(R.drawable.search_et_inactive);
						/*获取SessionId*/
						if(PreSession.sessionId==null || "".equals(PreSession.sessionId)){
							if(login_loading.getVisibility()!=View.VISIBLE){
								/*显示Loading状态*/
								login_loading.setVisibility(View.VISIBLE);
								login_name.setEnabled(false);
								login_pass.setEnabled(false);
								getPreSession();
							}
						}else{
							if(login_loading.getVisibility()!=View.VISIBLE)
								login();
						}
					}
				}
			});
			/*监听开关事件*/
			switchBtn.setOnCheckedChangeListener(switchListener);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			/*大盘布局*/
			setContentView(R.layout.layout_indices);
			list_indices=(ListView) findViewById(R.id.list_indices);
			list_indices.setAdapter(indicesAdapter);
			/*获取大盘指数*/
			if(indices==null)
				getIndices();
			break;
		}
	}
	
	private Handler mHandler = new Handler(){
		/**接收线程返回的信息*/
		@Override
		public void handleMessage(Message msg) {
			// The pre-session flag in msg.obj is not read here; login runs whenever the spinner is
			// visible, meaning the user is still waiting on a login.
			if(msg.what==1){
				if(login_loading!=null && login_loading.getVisibility()==View.VISIBLE){
					/*Login*/
					login();
				}
			}
			if(msg.what==2){
				/*刷新Indices*/
				indices=(Indices) msg.obj;
				// Once the list is filled, the streaming service settings are requested so live
				// values can update it.
				indicesAdapter.setIndicesData(indices.getIndicesData());
				indicesAdapter.notifyDataSetChanged();
				getIXWDS();
			}
			if(msg.what==3){
				IXWDSServiceWithColName wdsswc = (IXWDSServiceWithColName) msg.obj;
				wdsService = wdsswc.getWDSService();
				// The field list is comma-separated; one WDS request is registered per index row,
				// keyed by its SLSObj value with the same field list, and the stream starts only
				// after all are registered.
				if(indices.getIndicesData().size()>0 && wdsService.getFid()!=null){
					/*获取fids值*/
					fids=wdsService.getFid().split(",");
					wds=new WDS();
					/*接收WDS返回值*/
					wds.setHandler(wdsHandler);
					/*获取Key*/
					for(int i=0;i<indices.getIndicesData().size();i++){
						String key=indices.getIndicesData().get(i).get("SLSObj");
						Log.i("KEY",key);
						wds.setRequest(wdsService.getSvcName(), key,wdsService.getUrl(),wdsService.getFid());
					}
					wds.start();
				}
			}
			if(msg.what==4){
				/*Callback*/
				boolean flag=(Boolean) msg.obj;
				/*如果视图消失则不响应用户登陆*/
				if(!flag || login_loading.getVisibility()!=View.VISIBLE || getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT){
					if(UserInfo.SESSION_EXPIRED.equals(Check.responseMessage))
						/*获取SessionId*/
						getPreSession();
					else if(login_loading.getVisibility()==View.VISIBLE){
						login_loading.setVisibility(View.INVISIBLE);
						login_name.setEnabled(true);
						login_pass.setEnabled(true);
					}
				}else{
					UserInfo.acctId=login_name.getText().toString();
					UserInfo.pass=login_pass.getText().toString();
					/*保存登入信息*/
					saveEnterInfo();
					/*页面跳转*/
					jumpTo();
				}
			}
		}
	};
	
	/**
	 * TODO 获取指数数据
	 */
	private void getIndices(){
		new Thread(){
			public void run() {
				/*Callback*/
				Message msg=new Message();
				// A null result is sent as what 0, which matches no branch in mHandler, so a
				// failed load leaves indices null and the next landscape layout tries again.
				Indices indices= ApiRequest.getLoginIndices(UserInfo.firmId);
				if(indices==null)
					/*request error*/
					mHandler.sendEmptyMessage(0);
				else{
					/*load indices success*/
					msg.what=2;
					msg.obj=indices;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * TODO 登陆再次获取指数列表之后，获取WDSService
	 */
	private void getIXWDS(){
		new Thread(){
			public void run() {
				Looper.prepare();
				/*Callback*/
				Message msg=new Message();
				// As in getIndices, a null result becomes message 0 and nothing further happens;
				// success continues at message 3.
				IXWDSServiceWithColName wdsswc= ApiRequest.getIXWDSServiceWithColName(UserInfo.firmId);
				if(wdsswc==null){
					mHandler.sendEmptyMessage(0);
				}else{
					msg.what=3;
					msg.obj=wdsswc;
					mHandler.sendMessage(msg);
				}
				if(wdsswc==null)
					Looper.loop();
			};
		}.start();
	}
	
	/**
	 * 获取PreSssion
	 */
	private void getPreSession(){
		new Thread(){
			public void run() {
				Looper.prepare();
				Message msg=new Message();
				boolean flag=ApiRequest.presession();
				msg.what=1;
				msg.obj=flag;
				mHandler.sendMessage(msg);
				if(!flag)
					Looper.loop();
			};
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the index stream started from message 3; wds stays null if the stream never
		// started.
		if(wds!=null){
			wds.release();
			wds=null;
		}
	}
	
	/**   内容验证  **/
	private boolean checkLogin(){
		// Starts as invalid and is cleared only when all three checks pass; each failure shows its
		// own dialog and skips later checks, so only the first problem is reported.
		boolean invalid=true;
		/*验证用户名*/
		if(login_name.getText().toString().trim().length()<=0){
			ManagerDialog.okDialog(LoginActivity.this, R.string.err_input_title, R.string.err_username_empty);
		}else{
			/*用户名格式*/
			if(login_name.getText().toString().trim().replaceAll(REGEXP, "").length()!=0){
				ManagerDialog.okDialog(LoginActivity.this, R.string.err_input_title, R.string.err_username_invalid);
			}else{
				if(login_pass.getText().toString().trim().length()<=0){
					ManagerDialog.okDialog(LoginActivity.this, R.string.err_input_title, R.string.err_password_empty);
				}else{
					invalid=false;
				}
			}
		}
		return invalid;
	}
	
	/**
	 * TODO 登陆保存用户信息验证
	 */
	private void saveEnterInfo(){
		// When checked, the tag chooses what to keep; SAVE_ACC_ONLY also erases a saved password,
		// and any other tag value writes nothing but still commits.
		if(switchBtn.isChecked()){
			int type=(Integer) switchBtn.getTag();
			switch (type) {
			case SAVE_ACC_ONLY:
				/*只保存用户名*/
				editor.putString("Account", login_name.getText().toString().trim());
				editor.putString("Password", null);
				break;
			case SAVE_ACC_PASS:
				/*保存用户名密码*/
				editor.putString("Account", login_name.getText().toString().trim());
				editor.putString("Password", login_pass.getText().toString().trim());
				break;
			}
			editor.commit();
		}else{
			// Unchecking erases both saved values, so the next visit prefills nothing.
			editor.putString("Account", null);
			editor.putString("Password", null);
			editor.commit();
		}
	}
	
	/**
	 * TODO 登陆跳转
	 */
	private void jumpTo(){
		// Clearing the static list makes a later landscape login screen fetch fresh indices; the
		// spinner and fields are reset so the screen is usable if the user returns.
		indices=null;
		login_loading.setVisibility(View.INVISIBLE);
		login_name.setEnabled(true);
		login_pass.setEnabled(true);
		Intent intent=new Intent(LoginActivity.this,WatchlistActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * TODO 登陆程序
	 */
	private void login(){
		// The spinner is shown before the thread starts; the handlers read its visibility to
		// decide whether the result is still wanted.
		login_loading.setVisibility(View.VISIBLE);
		login_name.setEnabled(false);
		login_pass.setEnabled(false);
		new Thread(){
			public void run() {
				/*Handler message*/
				Looper.prepare();
				Message msg=mHandler.obtainMessage();
				// The password reaches verifyUser only as converted by UserInfo.toE2EEPassword;
				// the boolean result returns as message 4.
				boolean flag=ApiRequest.verifyUser(login_name.getText().toString(), UserInfo.toE2EEPassword(login_pass.getText().toString()));
				/*verify user complete*/
				msg.what=4;
				msg.obj=flag;
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * EditText焦点监听
	 */
	private View.OnFocusChangeListener onFocusChangeListener=new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Backgrounds follow focus; when the password field gains focus, the username field's
			// IME action is switched to Done.
			if(hasFocus){
				v.setBackgroundResource(R.drawable.search_et_active);
				if(v==login_pass)
					login_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}else
				v.setBackgroundResource(R.drawable.search_et_inactive);
		}
	};
	
	/**
	 * TextView Action监听
	 */
	private TextView.OnEditorActionListener onEditorActionListener=new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId==EditorInfo.IME_ACTION_DONE){
				v.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Returning false leaves the default editor action handling in place after the
			// keyboard is hidden.
			return false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back during a login only hides the spinner and consumes the key; a reply then
			// arriving as message 4 is not treated as a success because the spinner is hidden.
			if(login_loading!=null && login_loading.getVisibility()==View.VISIBLE){
				login_loading.setVisibility(View.INVISIBLE);
				login_name.setEnabled(true);
				login_pass.setEnabled(true);
				return true;
			}else{
				/*Exit*/
				Activity act=ActivityMgr.getAppManager().currentActivity();
				Intent intent=new Intent();
				intent.setClass(act, FinishActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act.startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 开关监听
	 */
	private CompoundButton.OnCheckedChangeListener switchListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only turning the switch on opens SaveDetailsDialog, which is handed the switch;
			// turning it off needs no dialog since saveEnterInfo then clears stored values.
			if(isChecked){
				/*显示提示框*/
				SaveDetailsDialog dialog=new SaveDetailsDialog(LoginActivity.this);
				dialog.setSwitchBtn(switchBtn);
				dialog.show();
			}
		}
	};
	
	/**
	 * Indices WDS Handler
	 */
	private Handler wdsHandler=new Handler(){
		public void handleMessage(Message msg) {
			Fid fid=(Fid) msg.obj;
			Log.i("KEY_VALUE", fid.getKey()+"_"+fid.getValue());
			// Updates with null values or arriving in portrait are ignored. The column is the
			// position of the field id in fids: with fids "10,20,30,40,50", an update for field 30
			// goes to column 2; msg.arg1 is passed through as the adapter's second argument.
			if(fid.getValue()!=null){
				if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT){
					if(fid.getFid()==Integer.parseInt(fids[0]))
						/*Update listview*/
						indicesAdapter.update(0, msg.arg1, fid.getValue());
					else if(fid.getFid()==Integer.parseInt(fids[1]))
						/*Update listview*/
						indicesAdapter.update(1, msg.arg1, fid.getValue());
					else if(fid.getFid()==Integer.parseInt(fids[2]))
						/*Update listview*/
						indicesAdapter.update(2, msg.arg1, fid.getValue());
					else if(fid.getFid()==Integer.parseInt(fids[3]))
						/*Update listview*/
						indicesAdapter.update(3, msg.arg1, fid.getValue());
					else if(fid.getFid()==Integer.parseInt(fids[4]))
						/*Update listview*/
						indicesAdapter.update(4, msg.arg1, fid.getValue());
				}
			}
		};
	};
	
}
