/*
 * Shows a one-to-one chat. On each resume it reads the current chat user id from
 * VOPGateWayInformation, redraws that user's stored messages from VOPChatMessageContainer and
 * decides whether to offer a Call menu item. Sent text is stored in the container, appended to the
 * log and passed to VOPIMCommunicationHandler. Incoming messages arrive through
 * chatMessageReceived, which redraws the whole log on the main thread. The static chatWindow lets
 * other classes find the live window, and releasedActivity records whether the window has been
 * left or is about to close; only onResume clears it.
 */
package com.zaldatia.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.listeners.VOPChatListener;
import com.zaldatia.im.listeners.VOPConnectionCheckingListener;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;
import com.zaldatia.manager.VOPNotificationManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.VOPMainContactsInfo;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

import java.util.Vector;

/**
 * For Chat module
 */
public class VOPChatWindow extends Activity implements View.OnClickListener, VOPChatListener, VOPConnectionCheckingListener {

	/**
	 * Conversation view; showChatLog rebuilds it from the container and onClick appends each sent
	 * line to it.
	 */
	private VOPChatWindowTextBox chatLogBox = null;
	/**
	 * Holder of the current user's messages, fetched again on every showChatLog call.
	 */
	private VOPChatMessageContainer.ChatMessageHandler chatMessageHandler;

	/**
	 * Last created or resumed window, so other classes can reach it through isReady() and
	 * getInstance(); onDestroy clears it when it still holds that window.
	 */
	private static VOPChatWindow chatWindow;

	private EditText chatField = null;
	private Button sendButton = null;	

	public static int vSize;

	/**
	 * releasedActivity is true from creation until onResume, and again once the window is left or
	 * told to close. removeCallOption is computed in onResume and hides the Call item when true.
	 */
	private boolean releasedActivity, removeCallOption;
	/**
	 * Chat partner id, set only in onResume, so it is null until the first resume.
	 */
	private String uid = null;
	
	private Activity activity;

	/**
	 * Created while the activity is constructed, so it posts to the main thread;
	 * chatMessageReceived uses it to redraw the log there.
	 */
	private Handler chatHandler = new Handler();
	private MediaPlayer chatMediaPlayer;
	private VOPMainContactsInfo mainContactsInfo;

	/**
	 * Closes this window when the DESTROY action registered in onCreate is broadcast, marking it
	 * released first.
	 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			releasedActivity = true;
			VOPChatWindow.this.finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered first so a close broadcast is caught for the window's whole life; onDestroy
		// unregisters it.
		registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.im.ui.intent.action.DESTROY"));
		activity=this;
		chatWindow = this;
		releasedActivity = true;
		setContentView(R.layout.im_chat_window);
		VOPTrackerManger.getInstance().trackPageView("/Chat window");
		chatLogBox = (VOPChatWindowTextBox) findViewById(R.id.text_log);
		chatField = (EditText) findViewById(R.id.edit_sms_txt);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// uid is still null at this point, since only onResume sets it.
		APPLog.i(" onCreate (Chatwindow)--->",""+uid);
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(this);
	}
	
	public static boolean isReady(){
		return chatWindow != null;
	}
	
	public static VOPChatWindow getInstance(){
		return chatWindow;
	}
	
	protected void onDestroy(){
		super.onDestroy();
		APPLog.i("userid -------------->destroy", ">>>>>>"+uid);
		// The receiver is registered once in onCreate, so it is unregistered once here, also when
		// the window is destroyed without finishing (a rotation).
		unregisterReceiver(mDestroyReceiver);
		// Only clear the static reference if it still points at this window; a newer window may
		// already have replaced it in onCreate or onResume.
		if(chatWindow == this){
			chatWindow = null;
		}
		
	}
	public String getChatUserId(){
		return uid;
	}

	public boolean isReleasedActivity(){
		return releasedActivity;
	}

	public void onClick(View v){
		if(v==sendButton) {
			String chatText=chatField.getText().toString();
			// Empty input is ignored: nothing is stored, shown or sent.
			if(chatText.length() > 0) {
				SpannableStringBuilder buf=new SpannableStringBuilder(getString(R.string.lbl_chat_me));
				// The bold span covers only the label. With SPAN_INCLUSIVE_EXCLUSIVE, text
				// appended at its end falls outside it, so the message itself stays plain.
				buf.setSpan(new StyleSpan(Typeface.BOLD),0,buf.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				buf.append(chatText+"\n");
				//Store the chat message and update the necessary informations
				VOPChatMessageContainer.getVOPChatMessageContainer().putDataToHash(uid,buf);
				chatLogBox.append(buf);
				// To adjust the chat window every time when new message comes into chat window.
				if(!chatLogBox.isFocused() ){
					AdjustScroll(chatLogBox);   
				}
				
				APPLog.i("USER ID Before Send Chat Message", "USERID>> "+uid);
				// The message goes out only after it has been stored and shown locally.
				VOPIMCommunicationHandler.getInstance().sendMessage(uid,chatText);
				APPLog.i("USER ID After Send Chat Message", "USERID>> "+uid);
				//Clear the typed text
				chatField.setText("");
			}
		}
	}
	
	/**
	 * To adjust the chat window to be at the last message.
	 * @param tv
	 */
	public void AdjustScroll(TextView tv){
		// Content height minus view height. For 20 lines of 30 px in a 400 px view, 600 - 400 =
		// 200, so the view scrolls down 200 px. When the text fits, the value is zero or negative
		// and nothing scrolls.
		int scrollAmount=tv.getLineCount()*tv.getLineHeight()-tv.getHeight();
		if(scrollAmount>=1){
			tv.scrollTo(0,scrollAmount);
		}
	}

	protected void onStop() {
		super.onStop();
		APPLog.i("onStop--------", "******************");
	}
	protected void onPause(){
		super.onPause();
		// Passes the user being left to both contact managers' message counters as the window
		// loses the foreground.
		VOPMainContactsManager.getMainContactsManager().setChatMessageCounter(uid);
		VOPChatContactsManager.getChatContactsManager().setChatMessageCounter(uid);
	}
	protected void onResume(){
		super.onResume();
		chatWindow = this;
		releasedActivity = false;
		// The partner is read again on every resume, so one window instance can show a different
		// chat each time it comes back.
		uid = VOPGateWayInformation.getGateWayInformation().getUserId();
		// Notification 2 is cancelled only when this id equals the application's own user id.
		if(VOPApplicationUtils.getInstance().getUserId().equals(uid)){
			VOPNotificationManager.getInstance().cancelNotification(2);
		}
		mainContactsInfo = VOPMainContactsManager.getMainContactsManager().getUserFromMainList(uid);
		// && binds tighter than ||. So removeCallOption becomes true when SIP is off, or when
		// Skype is off and the gateway fails the app-name-dependent check, or when the gateway is
		// none of zaldatia, gtalk and skype. If the user is not in the main list, it keeps its old
		// value and the log is not redrawn.
		if(mainContactsInfo!=null){
			//Check to remove the Call option from the Chat window.
			removeCallOption = ZaldatiaService.getInstance().isSipOff() == true || ZaldatiaService.getInstance().isSkypeOff() == true && 
									(activity.getString(R.string.app_name).equalsIgnoreCase("zaldatia") ? (!mainContactsInfo.getGateway().equalsIgnoreCase("zaldatia") && !mainContactsInfo.getGateway().equalsIgnoreCase("gtalk")) : !mainContactsInfo.getGateway().equalsIgnoreCase("zaldatia")) || !mainContactsInfo.getGateway().equalsIgnoreCase("zaldatia") && !mainContactsInfo.getGateway().equalsIgnoreCase("gtalk") && !mainContactsInfo.getGateway().equalsIgnoreCase("skype");
									
			showChatLog(uid);
		}
	}
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:{
				// Back marks the window released before the default handling finishes it.
				releasedActivity = true;
			}
		}
		return super.onKeyDown(keyCode,event);
	}

	public void showChatLog(String userId) {

		// Clears the view and appends every stored message again in order, so repeated calls never
		// duplicate lines.
		chatLogBox.setText("");
		chatMessageHandler = VOPChatMessageContainer.getVOPChatMessageContainer().getDataFromHash(userId);
		Vector<CharSequence> v = chatMessageHandler.getChatMessage();
		int i,j;
		if(v.size()>0) {
			chatLogBox.setText("");
			i=v.size()-1;
			j=v.size();
			for(i=0;i<j;i++) {
				
				chatLogBox.append(v.elementAt(i));
				// To adjust the chat window every time when new message comes into chat window.
				if(!chatLogBox.isFocused()){
					AdjustScroll(chatLogBox);
				}
					
			}

		}
	}
	/**
	 * Methods implemented from VOPChatListener
	 */
	
	public void chatMessageReceived() {
		// Posting moves the redraw onto chatHandler's thread, the main thread that owns the views,
		// whatever thread calls this.
		chatHandler.post(new Runnable(){
			public void run(){
				showChatLog(uid);
			}
		});
	}
	
	/**
	 * Methods implemented from VOPConnectionCheckingListener
	 */
	public void connectionClosed() {
		APPLog.i("Chat window ","Connection closed");
		// Marks the window released before closing it once the IM connection is reported closed.
		releasedActivity = true;
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0,0,getString(R.string.remove_chat)).setIcon(R.drawable.removechat_menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 1 is removed and added again on each prepare, so the Call item follows the latest
		// removeCallOption without appearing twice.
		menu.removeItem(1);
		if(!removeCallOption) {	
			menu.add(0,1,0,getString(R.string.lbl_call)).setIcon(R.drawable.vchat);	
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				//When remove the chat from Chat window, need to remove the contacts
				//from Chat List and clear all the corresponding chat record from container.
				VOPChatMessageContainer.getVOPChatMessageContainer().removeRecord(uid);
				VOPChatContactsManager.getChatContactsManager().removeContactsFromChatList(uid);
				VOPMainContactsManager.getMainContactsManager().setChatMessageCounter(uid);
				releasedActivity = true;
				finish();
				// After finishing, control falls to the final return false.
				break;
			case 1:
				// Uses the contact looked up in onResume; this item is offered only while
				// removeCallOption is false.
				makeCall(mainContactsInfo.getUserid(), mainContactsInfo.getGateway());
				return true;
		}
		return false;
	}
	
	public void makeCall(String userId,String gateway){
		
		// A call is placed only when getVoipState reports true; otherwise a toast points to the
		// settings to check.
		if(VOPApplicationUtils.getInstance().getVoipState(activity.getApplicationContext())){
			StringBuffer sipUriBuffer = new StringBuffer();
			// The gateway letter or name selects the dial string. G/Gtalk and S/Skype users get
			// their name, a domain word, the name length as two digits and a suffix of 2 or 1.
			// V/Zaldatia users get just the part before @.
			if(!gateway.equalsIgnoreCase("G") && !gateway.equalsIgnoreCase("Gtalk")){
					
				if(!gateway.equalsIgnoreCase("V") && !gateway.equalsIgnoreCase("Zaldatia")){
					if(gateway.equalsIgnoreCase("s") || gateway.equalsIgnoreCase("skype")){
						// For a Skype id abc@x the name is abc, and its length 3 is padded to 03,
						// giving abcskype.com031; a 12-letter name keeps 12. The id must contain
						// @, or substring(0, -1) throws.
						String gName = userId.substring(0,userId.indexOf('@'));
						sipUriBuffer.append(gName).append("skype.com").append(gName.length()/10==0?("0"+gName.length()):gName.length()).append("1");
					}	
				}else{
					sipUriBuffer.append(userId.substring(0,userId.indexOf('@')));
				}
			}else{
				// Gtalk ids are cut at %, not @: a name of abc gives abcgmail.com032.
				String gName = userId.substring(0,userId.indexOf('%'));
				sipUriBuffer.append(gName).append("gmail.com").append(gName.length()/10==0?("0"+gName.length()):gName.length()).append("2");
			}
			ZaldatiaService.getInstance().makeCall(sipUriBuffer.toString(), false);
		}else{
			Toast.makeText(activity,activity.getString(R.string.im_call_error,activity.getString(R.string.gprs_settings)),Toast.LENGTH_SHORT).show();
		}
	}
}
