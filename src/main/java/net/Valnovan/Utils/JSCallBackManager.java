package net.Valnovan.Utils;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * Forwards applet events to JavaScript functions named by page parameters. Each callback fires
 * only when its name is set and a JSCallback exists.
 */
public class JSCallBackManager
{
	private Applet applet;

	private String onLoadCallback;
	private String onDataCallback;		
	private String onStatusCallback;
	private String onFieldClickCallback;
	private String onMenuClickCallback;
	private String onUserDefinedCallback;
	private String onHeadlineSelectCallback;
	private String onStorySelectCallback;
	private boolean allowNullUpdates = false;

	public static final String	PARAM_strUserDefinedCallback	= "OnUserDefiniedCallBack";
	public static final String	PARAM_strMenuItems				= "MenuItems";
	public static final String	PARAM_strOnLoad					= "OnLoad";
	public static final String	PARAM_strOnData					= "OnData";
	public static final String	PARAM_strOnStatus				= "OnStatus";
	public static final String	PARAM_strOnFieldClick			= "OnFieldClick";
	public static final String	PARAM_strOnMenuClick			= "OnMenuClick";
	public static final String	PARAM_strAllowNullUpdates		= "AllowNullUpdates";
	public static final String	PARAM_strOnHeadlineSelect       = "OnHeadlineSelect" ;
	public static final String	PARAM_strOnStorySelect       = "OnStorySelect" ;
 
	private JSCallback jsCallback;
	
	/**
	 * Constructor
	 */
	public JSCallBackManager (
		Applet _applet,
		String _onLoad,
		String _onData,
		String _onStatus,
		String _onFieldClick,
		String _onMenuClick,
		String _onUserDefiniedCallBack,
		String _onHeadlineSelect,
		String _onStorySelect,
		boolean _allowNullUpdates )
	{
        if ( _applet != null )
		{
			applet = _applet ;
		}
		
		// A null argument leaves that field null, which disables the matching callback until a
		// setter supplies a name.
		if ( _onLoad != null )
		{
			onLoadCallback  = _onLoad ;
		}
		
		if ( _onData != null )
		{
			onDataCallback = _onData ;
		}
		
		if  ( _onStatus != null )
		{
			onStatusCallback = _onStatus ;
		}
		
		if  ( _onFieldClick != null )
		{
			onFieldClickCallback = _onFieldClick ;
		}
		
		if  ( _onMenuClick != null )
		{
			onMenuClickCallback = _onMenuClick ;
		}
		
		if ( _onUserDefiniedCallBack != null )
		{
			onUserDefinedCallback = _onUserDefiniedCallBack ;
		}
		
		if (_onHeadlineSelect != null)
		{
			onHeadlineSelectCallback = _onHeadlineSelect;
		}
		
		if (_onStorySelect != null)
		{
			onStorySelectCallback = _onStorySelect;
		}
		
		allowNullUpdates = _allowNullUpdates;
		// If this throws, jsCallback stays null, and every do…Callback method and doStop then does
		// nothing.
		try
		{
		    jsCallback  = new JSCallback(applet);
		}
		catch (Exception e)
		{
		    jsCallback = null;
		}
	}
	
	/**
	 * Call this on an update to call a javascript method.
	 */
	public void doDataCallback(String field, String record, 
	        short cellType, String value, short numericElements, 
	        short cellStatus, long time )
	{
		// Unless allowNullUpdates is set, a null or empty value drops the update without calling
		// JavaScript.
		if (jsCallback != null && onDataCallback != null) {
		    if(allowNullUpdates == false) {
		        if( value != null )
		        {
		            if( value.length() == 0 )
		                return;
		        }
		        else {
		            return;
		        }
		    }
    		try
    		{
    			// Arguments go out as strings in this fixed order: field, record, cellType, value,
    			// status, numericElements, time. Status comes before numericElements, unlike the
    			// parameter order.
    			Object objArgs[] = new Object[7];
    			// A null field or record throws here, so the catch prints it and the callback is
    			// skipped.
    			objArgs[0] = new String(field);
    			objArgs[1] = new String(record);
    			objArgs[2] = new String(String.valueOf(cellType));
    			// When null updates are allowed, a null value is sent as an empty string, so
    			// JavaScript never receives null in slot 3.
    			if( value != null )
    			{
    			     if( value.length() != 0 )
    			     {
    			          objArgs[3] = new String(value);
    			     }
    			     else {
                          objArgs[3] = new String("");
    			     }   
    			}
    			else {
                   objArgs[3] = new String("");
    			}
    			
    			// Bit 0 of time decides whether the real status is sent. For example, time 5 sends
    			// cellStatus and time 4 sends "0".
    			if ((time & 1) != 0) {
    				objArgs[4] = new String(Long.toString(cellStatus));
    			} else {
    				objArgs[4] = new String("0");
    			}

    			objArgs[5] = new String(String.valueOf(numericElements));
    			objArgs[6] = new String(String.valueOf(time));
    
    			jsCallback.callFunction(onDataCallback, objArgs);
    		}
    		catch (Exception e) 
    		{
    		    e.printStackTrace();
    		}
		}
	}

	/**
	 * Call this to call a javascript method when field is clicked.
	 */
	public void doFieldClickCallback(String topic, String recid, String fieldName )
	{
		if (jsCallback != null && onFieldClickCallback != null)
		{
    		try
    		{
    			// String.valueOf turns a null argument into the text "null" rather than failing,
    			// and the same holds in doMenuClickCallback.
    			Object objArgs[] = new Object[3];
    			objArgs[0] = new String(String.valueOf(topic));
    			objArgs[1] = new String(String.valueOf(recid));
    			objArgs[2] = new String(String.valueOf(fieldName));
    	
    			jsCallback.callFunction(onFieldClickCallback, objArgs);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
		}
	}
	

	/**
	 * Unlike the click callbacks, a null story throws in new String, so the stack trace is printed
	 * and no call is made.
	 */
	public void doHeadlineCallback( String story)
	{
		if (jsCallback != null && onHeadlineSelectCallback != null)
		{
			try
			{
				Object objArgs[] = new Object[1];
				objArgs[0] = new String( story );
		
				jsCallback.callFunction(onHeadlineSelectCallback, objArgs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Call this to call js function on load.
	 */
	public void doLoadCallback()
	{
		if (jsCallback != null && onLoadCallback != null)
		{
			try 
			{
				// Null arguments make callFunction eval the name, adding "()" when it has no
				// parenthesis.
				jsCallback.callFunction(onLoadCallback, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Call this to call js function on Menu Click.
	 */
	public void doMenuClickCallback( String menuname, String menuitem, String tablename, String state )
	{
		if (jsCallback != null && onMenuClickCallback != null)
		{
			try 
			{
				Object objArgs[] = new Object[4];
				objArgs[0] = new String(String.valueOf(menuname)); // menu name
				objArgs[1] = new String(String.valueOf(menuitem)); // menu item
				objArgs[2] = new String(String.valueOf(tablename)); // tablename
				objArgs[3] = new String(String.valueOf(state)); // state
		
				jsCallback.callFunction(onMenuClickCallback, objArgs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Call this to call js function on StateChange.
	 */
	public void doStateCallback(int state)
	{
		if (jsCallback != null && onStatusCallback != null)
		{
			try 
			{
				Object objArgs[] = new Object[1];
				objArgs[0] = new String(String.valueOf(state));
		
				jsCallback.callFunction(onStatusCallback, objArgs );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * This only drops the cached window. The next callFunction looks the window up again, so
	 * callbacks keep working after doStop.
	 */
	public void doStop() {
	    if(jsCallback != null) {
	        jsCallback.doStop();
	    }
	}
	
	/**
	 * A null story throws in new String and skips the call, as in doHeadlineCallback.
	 */
	public void doStoryCallback (String story)
	{
		if (jsCallback != null && onStorySelectCallback !=null)
		{
			try {
				Object objArgs[] = new Object[1];
				objArgs[0] = new String(story);

				jsCallback.callFunction(onStorySelectCallback, objArgs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Call this to call js function on a userdefined callback.
	 */
	public void doUserDefiniedCallback()
	{
		if (jsCallback != null && onUserDefinedCallback != null)
		{
			try 
			{
				jsCallback.callFunction(onUserDefinedCallback, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the javascript call back function onData.
	 * @param callback The defaul javascript function called on receipt of update data.
	 */
	public void setOnData(String callback)
	{
		// A null argument keeps the previous callback. The log line shows the argument, not the
		// stored value.
		if (callback != null) {
		    onDataCallback = callback;
		}

		System.out.println("DataCallBack Set to : " + callback ); 
	}

	/**
	 * Sets the javascript call back function onFieldClick.
	 * @param callback The defaul javascript function called on field click.
	 */
	public void setOnFieldClick(String callback)
	{
		if (callback != null) {
		    onFieldClickCallback = callback;
		}

		System.out.println("FieldClickCallBack Set to : " + callback ); 
	}
	
	/**
	 * Sets the javascript call back function for OnHeadlineSelect.
	 * @param callback The defaul javascript function called on headline select.
	 */
	public void setOnHeadlineSelect(String callback)
	{
		if (callback != null) {
		    onHeadlineSelectCallback = callback;
		}

		System.out.println("OnHeadlineSelect Set to : " + callback ); 
	}
	
	/**
	 * Sets the javascript call back function onMenuClick.
	 * @param callback The defaul javascript function called on Menu Clicks.
	 */
	public void setOnMenuClick(String callback)
	{
		if (callback != null) {
		    onMenuClickCallback = callback;
		}

		System.out.println("MenuClickCallBack Set to : " + callback ); 
	}

	/**
	 * Sets the javascript call back function onStatus.
	 * @param callback The defaul javascript function called on status changes.
	 */
	public void setOnStatus(String callback)
	{
		if (callback != null) {
		    onStatusCallback = callback;
		}

		System.out.println("StatusCallBack Set to : " + callback ); 
	}
	
	/*
	 * sets javascript call back for onStorySelect.
	 */
	public void setOnStorySelect(String callback)
	{
		if (callback != null )
		{
			onStorySelectCallback = callback;
		}
		
		// This setter logs the stored value, so a null argument shows the callback still in
		// effect.
		System.out.println("OnStorySelect Set to : " + onStorySelectCallback);
	}
	
	/**
	 * Sets the userdefined javascript call back function onUserDefiniedCallBack.
	 */
	public void setOnUserDefiniedCallBack(String callback)
	{
		if (callback != null) {
		    onUserDefinedCallback = callback;
		}

		System.out.println("OnUserDefiniedCallBack Set to : " + onUserDefinedCallback ); 
	}

	/**
	 * Holds the applet's browser window as a JSObject, fetching it again whenever the reference is
	 * null.
	 */
	public class JSCallback
	{	
		private Applet applet;
	    private JSObject window;
		
		// constructor
	    public JSCallback(Applet iApplet)
		{
			// save applet
			applet = iApplet;
		
			try
			{
				window = JSObject.getWindow(applet);
		    
				if (window == null)
				{
					System.out.println("Unable to Find Browser Window for callback");
				}
				else
				{
					// Runs once at construction and assigns i in the page's global scope.
					window.eval("i = 1;");
				}
			}
			catch(Exception e)
			{
			    e.printStackTrace();
			}
		}
		
	
		void doStop() {
		    window = null;
		}
		
		/**
		 * Invokes a javascript function.
		 * Argument objArgs can be:
		 *  1. NULL, we assume the method includes arguments and we call eval.
		 *  2. NOT NULL, we assume method does not include (), we call call().
		 */
		void callFunction(String iCallBackMethod, Object objArgs[])
		{
		    try {
    			// A null applet or a null or empty method name makes the call do nothing.
    			if (applet != null && iCallBackMethod!= null && iCallBackMethod.length() > 0)
    			{
    				if ( objArgs == null )  // assume method includes params, call eval
    				{	
    				    if(window == null) {
    				        window = JSObject.getWindow(applet);
    				    }
    				    
    					// if no () add () to method call
    				    if (iCallBackMethod.indexOf('(') == -1) {
    						iCallBackMethod = iCallBackMethod + "()" ;
    					}
    
    				    if (window == null)
    					{
    						System.out.println("Unable to Find Browser Window for callback");
    					}
    					else 
    					{
    						window.eval(iCallBackMethod) ;
    					}
    				}
    				else   // params in objArgs, so call method directly
    				{
    				    if(window == null) {
    				        window = JSObject.getWindow(applet);
    				    }
    	
    				    if (window == null)
    					{
    						System.out.println("Unable to Find Browser Window for callback");
    					}
    					else 
    					{
    						// call passes the array to the function named exactly iCallBackMethod,
    						// so the name must not include parentheses here.
    						window.call (iCallBackMethod, objArgs);
    					}
    				}
    			}
		    }
		    catch (Exception e) {
		    }
		}
		
	}
}
