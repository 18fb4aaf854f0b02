/*
 * Shows, clears and saves the login details for one instant-messaging gateway, chosen by an
 * integer "GATEWAY" extra. onCreate reads that gateway's stored '#'-joined string, and
 * showUserImSettings splits it into the fields and remembers the loaded name and password. On
 * Save, onClick joins the fields again and stores them. When the name or password changed, or the
 * gateway is not logged in, it drops that gateway's contacts, unsubscribes and may subscribe
 * again. A static reference to the live instance lets other code reach it through isReady and
 * getInstance until onDestroy clears it. Credential errors are shown through a Handler, and a
 * DESTROY broadcast or connectionClosed closes the screen.
 */
package com.zaldatia.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.listeners.VOPConnectionCheckingListener;
import com.zaldatia.im.listeners.VOPInvalidCredentialsListener;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;
import com.zaldatia.im.utils.VOPIMHandler;
import com.zaldatia.im.utils.VOPIMUtility;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;

/**
 * Receives its own button clicks, credential-error callbacks and connection-closed callbacks.
 */
public class VOPIMSettingsActivity extends Activity implements View.OnClickListener, VOPInvalidCredentialsListener,VOPConnectionCheckingListener
{
	private Button resetButton = null;
	private Button saveButton = null;
	private EditText username = null;
	private EditText password = null;
	private CheckBox autoLogin = null;
	/**
	 * Raw stored string for the selected gateway as read in onCreate, in the form
	 * "user#password#autoLogin".
	 */
	private String credentials=null;
	
	/**
	 * Set in onCreate and reset to null in onDestroy, so a non-null value means a screen instance
	 * exists between those two calls.
	 */
	private static VOPIMSettingsActivity imSettingActivity = null;
	/**
	 * True after onCreate, false once the screen resumes, and true again when Back is pressed or
	 * Save is tapped.
	 */
	private  boolean releasedActivity  = false;
	/**
	 * Compared against the constants below; a value outside 0 to 7 matches no branch, so nothing
	 * is loaded and Save stores nothing before closing.
	 */
	private int selectedGateWay;
	private final int MSN=0 , YAHOO=1, GTALK=2,SKYPE=3,AIM=4,ICQ=5,FACEBOOK=6,TWITTER=7;
	
	/**
	 * Name and password as loaded, used by onClick to detect a change; they stay empty when
	 * nothing was stored, so any non-empty entry counts as changed.
	 */
	private String tempUsername=	"";
	private String tempPassword =	"";

	@Override
	protected void onCreate( final  Bundle icicle )
	{
		super.onCreate( icicle ) ;

		setContentView( R.layout.im_settings_screen ) ;
		
	       // Registered before the views are set up so that a DESTROY broadcast can close the
	       // screen from the start; onDestroy unregisters it.
	       registerReceiver( mDestroyReceiver, new IntentFilter( "com.zaldatia.im.ui.intent.action.DESTROY" ) ) ;

		username = (EditText)findViewById(R.id.im_username_edit);
		password = (EditText)findViewById(R.id.im_password_edit);
		resetButton = ( Button )findViewById( R.id.reset_button ) ;
		saveButton = ( Button )findViewById( R.id.save_button ) ;
		autoLogin = (CheckBox)findViewById( R.id.auto_login ) ;

		resetButton.setOnClickListener( this ) ;
		saveButton.setOnClickListener( this ) ;

		imSettingActivity = this;
		releasedActivity = true;
		// Bundle.getInt returns 0 when the key is absent, which selects MSN.
		selectedGateWay = this.getIntent().getExtras().getInt("GATEWAY");
		if(selectedGateWay == MSN) {		
			
			credentials = VOPGateWayInformation.getGateWayInformation().getMSNCredentials(this);
			showUserImSettings(credentials);
		}else if(selectedGateWay == YAHOO) {
			credentials = VOPGateWayInformation.getGateWayInformation().getYahooCredentials(this);
			showUserImSettings(credentials);
		}else if(selectedGateWay == GTALK) {				
			credentials = VOPGateWayInformation.getGateWayInformation().getGTalkCredentials(this);
			showUserImSettings(credentials);
		}else if(selectedGateWay == SKYPE) {				
			credentials = VOPGateWayInformation.getGateWayInformation().getSkypeCredentials(this);
			showUserImSettings(credentials);
		}else if(selectedGateWay == AIM) {				
			credentials = VOPGateWayInformation.getGateWayInformation().getAIMCredentials(this);
			showUserImSettings(credentials);
		}else if(selectedGateWay == ICQ) {				
			credentials = VOPGateWayInformation.getGateWayInformation().getICQCredentials(this);
			showUserImSettings(credentials);
		}else if(selectedGateWay == TWITTER) {		
			// Twitter and Facebook hide the auto-login box; their save branches never read it.
			autoLogin.setVisibility(View.GONE);
			credentials = VOPGateWayInformation.getGateWayInformation().getTwitterCredentials(this);
			showUserImSettings(credentials);
		}else if(selectedGateWay == FACEBOOK) {	
			autoLogin.setVisibility(View.GONE);
			// For Facebook the name field shows a profile hint instead of the layout's default.
			username.setHint(getString(R.string.facebook_profile_hint));
			credentials = VOPGateWayInformation.getGateWayInformation().getFacebookCredentials(this);
			showUserImSettings(credentials);
		}
		
	}

	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Cleared on every resume, so isReleasedActivity reports false while the screen is in the
		// foreground.
		releasedActivity = false;
		
		
				
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
  	{
		super.onConfigurationChanged( newConfig ) ;
  	}
	
	   /**
	    * Reports whether an instance is between onCreate and onDestroy, not whether it is visible.
	    */
	   public static boolean isReady()
	    {
	        return ( imSettingActivity  != null ) ;
	    }
	   
	   public static VOPIMSettingsActivity getInstance()
	   {
		   return imSettingActivity;
	   }
	    
	    public boolean isReleasedActivity(){
	    	
	    	return releasedActivity;
	    }
	    
	    @Override
	    public boolean onKeyDown( int keyCode, KeyEvent event )
	    {
	        
	        switch ( event.getKeyCode() )
	        {
	          case KeyEvent.KEYCODE_BACK:
	        	  // Marks the screen as released before the default Back handling closes it.
	        	  releasedActivity  = true;
	        	  break;
		default:
		    break ;
	        }
		return super.onKeyDown( keyCode , event ) ;
	    }
	    
	    /**
	     * The gateway key must be one of the lowercase names onClick passes, such as "msn" or
	     * "facebook", for both contact lists.
	     */
	    public void  removeContactsFromLists(String gateway){
	    	
			
	    	VOPMainContactsManager.getMainContactsManager().removeGatewayContactsMainList(gateway);
			VOPChatContactsManager.getChatContactsManager().removeGatewayContactsChatList(gateway);
			
	    }

	@Override
	public void onClick( View view )
	{
		
		if ( view == resetButton )
		{
			// Reset only clears the fields; the stored credentials stay unchanged until Save is
			// tapped.
			username.setText("");
			password.setText("");
			autoLogin.setChecked(false);
			username.requestFocus();

		}
		else if ( view == saveButton )
		{
			// Marked released before saving because the screen finishes at the end of this branch.
			releasedActivity = true;
			String userName = username.getText().toString();
			String userPassword = password.getText().toString();
			boolean userAutoLogin = autoLogin.isChecked();
			
			// Stored as "user#password#autoLogin"
			String userCredentials = userName +"#"+ userPassword +"#"+ userAutoLogin;
			APPLog.i("UserCredentials on SAVE",""+userName);
			// Each gateway's string is stored before any check, so saving empty fields still
			// overwrites it, for example as "##false".
			if(selectedGateWay == MSN) {	
				VOPGateWayInformation.getGateWayInformation().setMSNCredentials(this,userCredentials);
				if(userName.length()> 0 && userPassword.length() >0){
					// Re-login happens when the name or password differs from what was loaded or
					// the gateway is not logged in. Unsubscribe comes before the login flag is
					// reset and before the new subscription, so an older session is dropped first.
					// Without auto-login the old session is only dropped.
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) || !(VOPGlobal.isMSNLogin)){
						removeContactsFromLists("msn");
						VOPIMCommunicationHandler.getInstance().unSubscribeIm("msn");
						VOPGlobal.isMSNLogin = false;
						if(userAutoLogin ){
							VOPGateWayInformation.getGateWayInformation().setAutoLogin(true);
				    		VOPIMCommunicationHandler.getInstance().subscribeIm("msn",userName, userPassword);
						}
						
					}
				}				
			}else if(selectedGateWay == YAHOO) {
				VOPGateWayInformation.getGateWayInformation().setyahooCredentials(this,userCredentials);
				if(userName.length()> 0 && userPassword.length() >0){
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) || !(VOPGlobal.isYahooLogin)){
						removeContactsFromLists("yahoo");
						VOPIMCommunicationHandler.getInstance().unSubscribeIm("yahoo");
						VOPGlobal.isYahooLogin = false;
						if(userAutoLogin ){
							VOPGateWayInformation.getGateWayInformation().setAutoLogin(true);
				    		VOPIMCommunicationHandler.getInstance().subscribeIm("yahoo",userName, userPassword);
						}
						
					}
				}
			}else if(selectedGateWay == GTALK) {	
				VOPGateWayInformation.getGateWayInformation().setGTalkCredentials(this,userCredentials);
				if(userName.length()> 0 && userPassword.length() >0){
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) || !(VOPGlobal.isGTalkLogin)){
						removeContactsFromLists("gtalk");
						VOPIMCommunicationHandler.getInstance().unSubscribeIm("gtalk");
						VOPGlobal.isGTalkLogin = false;
						if(userAutoLogin ){
							VOPGateWayInformation.getGateWayInformation().setAutoLogin(true);
				    		VOPIMCommunicationHandler.getInstance().subscribeIm("gtalk",userName, userPassword);
						}
						
					}
				}
			}else if(selectedGateWay == SKYPE) {	
				VOPGateWayInformation.getGateWayInformation().setSkypeCredentials(this,userCredentials);
				if(userName.length()> 0 && userPassword.length() >0){
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) || !(VOPGlobal.isSkypeLogin)){
						removeContactsFromLists("skype");
						VOPIMCommunicationHandler.getInstance().unSubscribeIm("skype");
						VOPGlobal.isSkypeLogin = false;
						if(userAutoLogin ){
							VOPGateWayInformation.getGateWayInformation().setAutoLogin(true);
				    		VOPIMCommunicationHandler.getInstance().subscribeIm("skype",userName, userPassword);
						}
						
					}
				}
			}else if(selectedGateWay == AIM) {	
				VOPGateWayInformation.getGateWayInformation().setAIMCredentials(this,userCredentials);	
				if(userName.length()> 0 && userPassword.length() >0){
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) || !(VOPGlobal.isAIMLogin)){
						removeContactsFromLists("aim");
						VOPIMCommunicationHandler.getInstance().unSubscribeIm("aim");
						VOPGlobal.isAIMLogin = false;
						if(userAutoLogin ){
							VOPGateWayInformation.getGateWayInformation().setAutoLogin(true);
				    		VOPIMCommunicationHandler.getInstance().subscribeIm("aim",userName, userPassword);
						}
						
					}
				}
			}else if(selectedGateWay == ICQ) {	
				VOPGateWayInformation.getGateWayInformation().setICQCredentials(this,userCredentials);
				
				if(userName.length()> 0 && userPassword.length() >0){
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) || !(VOPGlobal.isICQLogin)){
						removeContactsFromLists("icq");
						VOPIMCommunicationHandler.getInstance().unSubscribeIm("icq");
						VOPGlobal.isICQLogin = false;
						if(userAutoLogin ){
							VOPGateWayInformation.getGateWayInformation().setAutoLogin(true);
				    		VOPIMCommunicationHandler.getInstance().subscribeIm("icq",userName, userPassword);
						}
						
					}
				}
			}else if(selectedGateWay == FACEBOOK ) {

				VOPGateWayInformation.getGateWayInformation().setFacebookCredentials(this,userCredentials);	
	
				if(userName.length()> 0 && userPassword.length() >0){
					// Facebook ignores both the login flag and the checkbox: it subscribes again
					// only when the name or password changed, and it always turns auto-login on.
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) ){
						removeContactsFromLists("facebook");
						VOPIMCommunicationHandler.getInstance().unSubscribeIm("facebook");
						VOPGlobal.isFBLogin = false;
						VOPGateWayInformation.getGateWayInformation().setAutoLogin(true);
			    		VOPIMCommunicationHandler.getInstance().subscribeIm("facebook",userName, userPassword);
						
						
					}
				}
			}else if(selectedGateWay == TWITTER) {	
				VOPGateWayInformation.getGateWayInformation().setTwitterCredentials(this,userCredentials);
				if(userName.length()> 0 && userPassword.length() >0){
					// Twitter does not subscribe here. A changed login turns the Twitter status
					// on, clears the cached tweets, switches the timeline off and sets the
					// start-login flag.
					if(!(tempUsername.equals(userName)) || !(tempPassword.equals(userPassword)) ){
						
						VOPApplicationUtils.getInstance().setTwitterStatus( true );
						
						VOPTwitterHandler.getTwitterHandler().setTweets("");
						ZaldatiaService.getInstance().getImHandler().setTweeterStatus(VOPIMHandler.TIMELINE_OFF);
						VOPGateWayInformation.getGateWayInformation().setTwitterStartLogin(true);
						
					}
				}else if(userName.length()<= 0 || userPassword.length() <= 0) {
					
					VOPTwitterHandler.getTwitterHandler().setTweets("");
					ZaldatiaService.getInstance().getImHandler().setTweeterStatus(VOPIMHandler.TIMELINE_OFF);
					VOPGateWayInformation.getGateWayInformation().setTwitterStartLogin(true);
				}

			}

			// Closes the screen on every save, whichever branch ran.
			finish();
		}
	}

	/**
	 * The fields are cleared first, so a null or empty string leaves the form blank and the loaded
	 * name and password empty.
	 */
	public void showUserImSettings(String credentials)
	{
		username.setText("");
		password.setText("");
		autoLogin.setChecked(false);
		if(credentials!=null && credentials.length()!=0){
		// Each stored value holds at least three '#'-separated fields. The name ends at the first
		// '#' and the auto-login flag follows the last one, so a '#' inside the password is kept.
		String userData[] = VOPIMUtility.breakIntoLines(credentials,'#');
		// The password runs from after the first '#' to the last '#'. For example, with
		// "alice#p#1#true" the first field has length 5, so the substring runs from index 6 to
		// index 9 and gives "p#1".
		String userPassword = credentials.substring(userData[0].length() + 1, credentials.lastIndexOf('#'));
		username.setText(userData[0]);
		password.setText(userPassword);
		// Only a last field equal to "true", ignoring case, ticks the box; any other text leaves
		// it unticked.
		String autologin = userData[userData.length - 1];
		
		// Kept so that onClick can tell whether the user edited the name or password before
		// saving.
		tempUsername = userData[0];
		tempPassword = userPassword;
		if(autologin.equalsIgnoreCase("true"))
			autoLogin.setChecked(true);
		else
			autoLogin.setChecked(false);
		}
	}
	private String errorMessage="";
	
	
	/**
	 * Stores the text in a shared field and only signals the Handler, so the dialog is built in
	 * handleMessage. A second call before that runs overwrites the first message.
	 */
	@Override
	public void invalidCredentialsMessageReceived(String errorMessage) {
		
		this.errorMessage = errorMessage;
		errorHandler.sendEmptyMessage(0);
		
	}
	
/**
 * Reads errorMessage as it stands when the Handler runs.
 */
public void showLoginErrorMessage()
{
	
	UserAlertDialogManager.getInstance().showAlertDialog(this, getString(R.string.invalid_credentials),errorMessage,getString(R.string.ok_button), null, 0 , 4);
	
}



@Override
public void connectionClosed() 
{
	// The screen closes when the connection-closed callback fires.
	finish();
}

/**
 * Closes the screen when the DESTROY action arrives, whether it is in the foreground or not.
 */
private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver()
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
	finish();
    }
};

/**
 * Created with no Looper argument, so it runs handleMessage on the looper of the thread that
 * constructed this activity.
 */
private Handler errorHandler = new Handler()
{

    @Override
    public void handleMessage( Message msg )
    {
    	showLoginErrorMessage();
    }
};

    @Override
    protected void onDestroy()
    {
	super.onDestroy() ;
	// The receiver stays registered while the screen is in the background, so a DESTROY
	// broadcast can still close it, and is unregistered once here.
	unregisterReceiver( mDestroyReceiver ) ;

	// Hides the keyboard using the window token of whichever field has focus, falling back to the
	// password field.
	InputMethodManager imm = VOPSystemServices.getInputMethodManager( this ) ;
	imm.hideSoftInputFromWindow( username.hasFocus()?username.getWindowToken():password.getWindowToken(), 0 ) ;

	// Cleared last, so isReady turns false only after cleanup has run.
	imSettingActivity  = null;
    }
	
}
