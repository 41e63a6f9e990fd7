/*
 * An AWT bar that turns typed text into request and contribution calls on Requester objects.
 * buildUi lays out components according to the request, contribute and chat flags, and
 * actionPerformed sends each event to contribute, addToList, deleteFromList or sendRequest. In
 * list mode, contributions wait in a Choice as "<id>:-<text>" entries and are sent together. In
 * chat mode, each line goes out at once behind a timestamped sender label. offerContributionAt
 * fills the field and sets ownerId and listIndex, which pick the destination and, when there is no
 * single requester, the entry of the vector used.
 */
package net.Valnovan.Viewer;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Time;
import java.util.Date;
import java.util.Vector;

/**
* A bar for sending requests and contributions (or chat lines) through a requester
*/

class RequestBar extends Container implements ActionListener {
    
    private Button addToList;
    private Button deleteFromList;
    private TextField requestField;
    private TextField contributeField;
    private Button contributeButton;
    
    private Choice messageList;
    /**
     * Index into requesters used by contribute when no single requester is set; -1 until
     * offerContributionAt supplies a position.
     */
    private int listIndex = -1;
    
    //filter what's contributing or requesting stuff
    private boolean contributeEnabled = false;
    private boolean requestEnabled = false;
    private boolean chatMode = false;
    private String userName = "";

    //destination id used for the next contribution
    private short ownerId = 2;
    
    //we might have more than one link to get info out of
    private Vector requesters;
    private Requester requester;
    
    /**
     * With a vector, requester stays null, so requests and chat lines go nowhere and list
     * contributions use requesters.elementAt(listIndex).
     */
    RequestBar (final Vector requesters, boolean requestEnabled, boolean contributeEnabled, boolean chatMode) {
	this.requesters = requesters;
	this.requester = null;
	this.requestEnabled = requestEnabled;
	this.contributeEnabled = contributeEnabled;
	this.chatMode = chatMode;
	buildUi();
    }
    
    RequestBar (final Requester requester, boolean requestEnabled, boolean contributeEnabled, boolean chatMode) {
	this.requester = requester;
	this.requestEnabled = requestEnabled;
	this.contributeEnabled = contributeEnabled;
	this.chatMode = chatMode;
	buildUi();
    }
    
    /**
     * Queues the field text under the current ownerId at the top of the list. Matching on id plus
     * ":-" keeps id 2 from replacing an entry of id 21.
     */
    private final void addToList() {
	final String next = contributeField.getText();
	if (next == null || next.length() < 1) return;
	//only one entry per destination id
	for (int a=0;a<messageList.getItemCount();a++) {
	    // Matches the id and its ":-" separator, replacing the first existing entry for this
	    // destination.
	    if (messageList.getItem(a).startsWith(String.valueOf(ownerId) + ":-")) {
		messageList.remove(a);
		break;
	    }
	}
	messageList.insert(new String(new StringBuffer(String.valueOf(ownerId)).append(":-").append(next).toString()),0);
    }
    
    /**
     * Removes the selected entry; getSelectedIndex gives -1 on an empty list, which is skipped.
     */
    private final void deleteFromList() {
	int for_the_chop = messageList.getSelectedIndex();
	if (for_the_chop > -1) messageList.remove(for_the_chop);
    }
    
    /**
     * The contribute field is 24 columns when it shares the bar with the request field and 40
     * columns otherwise.
     */
    private final void buildUi() {
	super.setLayout(new FlowLayout());
    
	if (requestEnabled) {
	    requestField = new TextField (14);
	    requestField.addActionListener(this);
	    requestField.setBackground(Color.white);
	    requestField.setForeground(Color.black);
	    requestField.setEditable(true);
	
	    final Button requestButton = new Button("Request");
	    requestButton.addActionListener(this);
	
	    add(requestField);
	    add(requestButton);   
	}
	
	if (contributeEnabled) {

	    if (chatMode) {
		if (requestEnabled) {
		    contributeField = new TextField(24);
		}
		else
		    contributeField = new TextField(40);
		contributeField.addActionListener(this);
		contributeField.setBackground(Color.white);
		contributeField.setForeground(Color.black);
	    	contributeButton = new Button("Contribute");
	    	contributeButton.addActionListener(this);
	    	add(contributeField);
	    	add(contributeButton);
	    	contributeButton.setLabel("Chat");
	    	// Blocks layout on the name dialog, then announces the login; a null name later sends
	    	// chat lines down the list path.
	    	userName = (new ChatNameEntryDialog(new Frame())).askName();
	    	sendLoginNotice();
	    }
	    else
	    {
    	    	// The 2x2 grid puts the field and "Add to List" on the first row, and the queued
    	    	// entries with Delete and Contribute on the second.
    	    	final Container holder = new Panel(new GridLayout(2,2));
    	    	messageList = new Choice();
	    	messageList.setBackground(Color.white);
	    	messageList.setForeground(Color.black);
    	    	deleteFromList = new Button("Delete");
    	    	deleteFromList.addActionListener(this);
    	    	addToList = new Button("Add to List");
    	    	addToList.addActionListener(this);
	    	
	    	contributeButton = new Button("Contribute");
	    	contributeButton.addActionListener(this);

	    	
	    	if (requestEnabled) {
		    contributeField = new TextField(24);
		}
		else
		    contributeField = new TextField(40);

	    	contributeField.addActionListener(this);
		contributeField.setBackground(Color.white);
		contributeField.setForeground(Color.black);

	    	Container top_n = new Panel(new FlowLayout());
	    	top_n.add(contributeField);
	    	Container top_e = new Panel(new FlowLayout());
	    	top_e.add(addToList);
    	    	holder.add(top_n);
    	    	holder.add(top_e);
    	    	Container bottom_n = new Panel(new FlowLayout());
	    	bottom_n.add(deleteFromList);
	    	bottom_n.add(contributeButton);
    	    	holder.add(messageList);
    	    	holder.add(bottom_n);
    	    	add(holder);
    	}
	}
    
    	return;
    	
    }  
    
    private final void sendLoginNotice() {
    	short dests[] = new short[2];
    	String messages[] = new String[2];
    	// Destination 1 gets the sender label and the owner gets the notice, in the same two-slot
    	// shape contribute() uses, and like its chat lines only through a single requester.
    	dests[0] = 1;
    	messages[0] = senderLabel();
    	dests[1] = ownerId;
    	messages[1] = new String(new StringBuffer(String.valueOf(userName)).append(" has just logged in").toString());
	if (requester != null)
	    requester.makeInsert(dests,messages,0);
    
    }
    
    /**
     * Reads the field and sends it. Empty text returns before any send or clearing, so the queue
     * and field stay untouched.
     */
    private final void contribute() {
        	final String next = contributeField.getText();
		if (next == null || next.length() < 1) return;
		short dests[];
		String messages[];
		if (chatMode && userName != null) {
		    dests = new short[2];
		    messages = new String[2];
		    dests[0] = 1;
		    messages[0] = senderLabel();
		    dests[1] = ownerId;
		    messages[1] = next;
		    if (requester != null)
		    	requester.makeInsert(dests,messages,0);
		    
		}
		else
		{
		    // An empty queue sends nothing, even if the field holds text that was not added.
		    final int num_items = messageList.getItemCount();
		    if (num_items < 1) return;
		    String this_one;
		    dests = new short[num_items];
		    messages = new String[num_items];
		    int colon = -1;
		    //entries look like "<id>:-<text>"
		    for (int a = 0;a < num_items; a++) {
			this_one = messageList.getItem(a);
			// The first colon splits id from text, and colon+2 skips ":-". For example, "3:-hello"
			// gives destination 3 and message "hello".
			colon = this_one.indexOf(':');
			dests[a] = (new Short(this_one.substring(0,colon))).shortValue();
			messages[a] = this_one.substring(colon+2,this_one.length());
		    }
		    if (requester != null)
		    	requester.makeInsert(dests,messages,0);
		    else
		    	((Requester)requesters.elementAt(listIndex)).makeInsert(dests,messages,0);
		}
		// After sending, both the queue and the field are cleared; messageList is null in chat
		// mode.
		if (messageList != null)
		    messageList.removeAll();
		contributeField.setText("");
    }
    
    /**
     * Does nothing without a single requester. A backslash splits the text, so "a\b" calls
     * request("a","b") and a trailing backslash gives an empty second part.
     */
    private final void sendRequest() {
	final String next = requestField.getText();
	if (next != null && next.length() >= 1 && requester != null) {
	    //a backslash splits the request into two parts
	    final int bang = next.indexOf('\\');
	    if (bang == -1)
	    	requester.request(next);
	    else
	    	requester.request(next.substring(0,bang),next.substring(bang+1,next.length()));
    	}
    }
    
    /**
     * Gives, for example, "name at 14:05:09".
     */
    private final String senderLabel() {
        return new String(new StringBuffer(String.valueOf(userName)).append(" at ").append(timeStamp()).toString());
    }
    
    /**
     * Rebuilds the time of day from seconds. At 14:05:09, in_seconds is 50709 and h is about
     * 14.0858, so half is 14. The fraction times 60 gives times 5, and the remaining fraction
     * times 60 rounds to stimes 9, which yields "14:05:09". The hour is not zero-padded.
     */
    private static final String timeStamp() {
    	Date now = new Time(System.currentTimeMillis());
    	long hour_in_seconds = (long)now.getHours() * 60 * 60;
    	long in_seconds = hour_in_seconds + ((long)now.getMinutes() * 60) + (long)now.getSeconds();
    	
    	String m=":", s=":00";
    	//time of day in hours
    	double h = (double)in_seconds / 60.0 / 60.0;
    	h = Math.abs(h);
    	int half = (int)h;
    	h = h - half;
    	// A zero fraction means an exact hour, giving ":00" for minutes through the else branch
    	// and ":00" for seconds from the initial value.
    	if (h > 0) {
    		h = h * 60;
    		int times = (int)h;
    		h = h - times;
    	    	h = h * 60;
    	    	// Rounding absorbs floating error such as 8.9999 seconds. A result of 60 carries
    	    	// into the minutes and leaves seconds at ":00".
    	    	int stimes = (int)Math.round(h*1.0);
    	    	if (stimes >= 60) {
    	    		times++;
    	    	}
    	    	else
    	    	    if (stimes < 10)
    	    		s = new StringBuffer(":0").append(String.valueOf(stimes)).toString();
    	    	    else
    	    		s=new StringBuffer(":").append(String.valueOf(stimes)).toString();
    	    		
    	    	if (times >= 60) {
    	    		half++;
    	    	}
    	    	else
    	    	    if (times<10)
    	    		m = new StringBuffer(":").append("0").append(String.valueOf(times)).toString();
    	    	    else
    	    		m = new StringBuffer(":").append(String.valueOf(times)).toString();
    	}
    	else {
    		m = new StringBuffer(":").append("00").toString();
    	}
    	// Wraps a carried hour of 24 back to 0.
    	half = half % 24;
    	
    	return new StringBuffer(String.valueOf(half)).append(m).append(s).toString(); 
	
    }
    
    @Override
    public final void actionPerformed (ActionEvent action) {
	final Object source = action.getSource();
	// The chat check comes first so that Enter in the field or the Chat button sends at once.
	// Outside chat mode, Enter in the field only queues the text. Any event left over, such as
	// from the request field or the Request button, becomes a request when requests are enabled.
	if (chatMode && contributeEnabled && (source == contributeField || source == contributeButton)) contribute();
	else
	    if (contributeEnabled && source == contributeButton) contribute();
		else
		    if (contributeEnabled && (source == contributeField || source == addToList)) addToList();
			else
	    			if (contributeEnabled && source == deleteFromList) deleteFromList();
				else
	    				if (requestEnabled) sendRequest();
    }
    final void offerContribution(final String text, final short source_id) {
	offerContributionAt(text,source_id,-1);
    }
    /**
     * Requires a bar built with contribute enabled, since it writes to contributeField.
     */
    final void offerContributionAt(final String text, final short source_id, final int pos) {
	if (text == null) return;
	// Queued entries are sent to the requester at listIndex, so switching position discards
	// entries meant for another requester.
	if (listIndex != pos && messageList != null) messageList.removeAll();
	listIndex = pos;
	contributeField.setText(text);
	ownerId = source_id;
	contributeField.requestFocus();
	// Puts the caret after the offered text so typing continues from the end.
	contributeField.setCaretPosition(text.length());
    
    }
}
