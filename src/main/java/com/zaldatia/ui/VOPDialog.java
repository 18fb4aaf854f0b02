/*
 * Alert dialog that stores a title, message and icon id through initInfo and applies each only
 * when setDialogTitle, setDialogMessage or setDialogIcon is called, so initInfo must come first.
 * onCreate installs the vopdialog layout as its custom view.
 */
package com.zaldatia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.velnevio.ui.R;

public class VOPDialog extends AlertDialog {

	String title, message;
	int resourceId;
    public VOPDialog(Context context) {
		super(context);
	}
    
    public void initInfo(String aTitle,String aMessage,int aResourceId){
    	title = aTitle;
    	message = aMessage;
    	resourceId = aResourceId;
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set as the alert's custom view, so the title, message and icon panels stay.
		setView(getLayoutInflater().inflate(R.layout.vopdialog, null));
		super.onCreate(savedInstanceState);
	}
    
    public void setDialogTitle(){
    	setTitle(title);
    }
    
    public void setDialogMessage(){
    	setMessage(message);
    }
    
    public void setDialogIcon(){
    	setIcon(resourceId);
    }
}
