/*
 * Asks for a name in a small modeless dialog with a label, a text field and a Submit button.
 * askName shows the dialog and polls every 100 ms. actionPerformed runs on Enter in the field or
 * on the button; it stores any non-empty text and hides the dialog, which ends the poll and
 * returns the name.
 */
package net.Valnovan.Viewer;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChatNameEntryDialog extends Dialog implements ActionListener {

    private String enteredName;
    private TextField nameField;
    private Button submitButton;

    ChatNameEntryDialog(Frame dad) {
	// The dialog is modeless, so setVisible returns at once and askName has to poll.
	super(dad, "Please Enter Your Name", false);
	setSize(300, 100);  // width, height (pixels)
	setResizable(false);
	setBackground(Color.lightGray);
	setForeground(Color.black);
	Label inputLabel = new Label("Name");
	nameField = new TextField(14);	// char length
	nameField.addActionListener(this);
	submitButton = new Button("Submit");
	submitButton.addActionListener(this);
	setLayout(new FlowLayout());
	add(inputLabel);
	add(nameField);
	add(submitButton);
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
	String nextStr = null;

	if (nameField != null) {
	    nextStr = nameField.getText();

	    // Empty text is ignored and the dialog stays open.
	    if (nextStr != null && nextStr.length() > 0) {
		enteredName = nextStr;

		setVisible(false);
	    }
	}
    }

    // shows the dialog and waits until a name has been submitted
    final String askName() {

	setVisible(true);
	setLocation(100, 100);
	while (enteredName == null || enteredName.length() < 1) {
	    // Brings the dialog to the front on each pass; interrupts during the sleep are ignored.
	    this.toFront();
	    try {
		Thread.sleep(100);
	    }
	    catch (Exception e) {
	    }
	}
	return enteredName;
    }
}
