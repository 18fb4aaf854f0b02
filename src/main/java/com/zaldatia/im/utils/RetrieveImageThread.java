/*
 * Downloads one profile image on its own thread, decodes it with BitmapFactory, and stores it in
 * the Twitter handler's icon map under the screen name. A stream that cannot be decoded is stored
 * as null. After an IOException the killed flag is still set, so the handler's throttle loop sees
 * the thread as done.
 */
package com.zaldatia.im.utils;

import android.graphics.BitmapFactory;

import com.zaldatia.im.ui.VOPTwitterHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RetrieveImageThread extends Thread{
	private String screenName;
	private URL url;
	private volatile boolean killed = false;
	
	public RetrieveImageThread(String sName, URL url){
		this.screenName = sName;
		this.url = url;
	}
	
	public void run(){
		try{
			InputStream in = url.openStream();
			try {
				VOPTwitterHandler.getTwitterHandler().getIconMap().put(screenName, BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		}catch(IOException ioExp){
			ioExp.printStackTrace();
		}
		killed = true;
	}
	
	public boolean isKilled(){
		return killed;
	}
}
