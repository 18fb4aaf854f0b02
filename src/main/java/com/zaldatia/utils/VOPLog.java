/*
 * Keeps timestamped log entries in memory through one shared instance and writes them to a file on
 * external storage. Entries are only added while logging is on, which starts off.
 */
package com.zaldatia.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class VOPLog {
	
	private static VOPLog vOPLog;
	
	private StringBuffer buffer = new StringBuffer();
	
	private boolean logOn = false;
	
	/**
	 * The stream opens without append, so each call replaces log.txt with the whole buffer; the
	 * buffer itself is kept.
	 */
	public void writeLog(){
		File f = new File( Environment.getExternalStorageDirectory(), "log.txt");
		try {
			if(!f.exists()){
				f.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(buffer.toString().getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public static VOPLog getInstance(){
		
		if(vOPLog == null){
			
			vOPLog = new VOPLog();
			
		}
		
		return vOPLog;
		
	}
	
	public void writeLog(String str){
		
		if(isLogOn()){
			buffer.append(new Date()+": "+escapeCharacter(str)+" ~ " );
		}
	}
	
	public String escapeCharacter(String str){
		
		// For example, "a&b?" becomes "aamp;b".
		str = str.replace("&", "amp;");
		return str.replace("?", "");
	}
	
	public String getLog(){
		return buffer.toString();
	}
	
	public void clearLog(){
		buffer.delete(0, buffer.length());
	}
	
	public void clean(){
		clearLog();
		// The next getInstance then builds a fresh logger with logging off again.
		vOPLog = null;
	}

	public void setLogOn(boolean logOn) {
		this.logOn = logOn;
	}

	public boolean isLogOn() {
		return logOn;
	}

}
