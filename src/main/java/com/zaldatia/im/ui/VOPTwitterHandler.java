/*
 * Fetches the friends timeline through twitter4j on a background thread and turns each status into
 * two forms: one multi-line entry per status in tweetsList, and one long single-line string in
 * tweets. The OAuth token string is parsed into an access token by accessToken before the request.
 * While formatting, the handler keeps one profile image URL per screen name. It then runs
 * RetrieveImageThread downloads, at most three at a time, and waits for all of them; those threads
 * write their bitmaps into this singleton's iconMap. The handler derives roundDuration from the
 * length of the flat string and tells the listener 1 on success or 0 on failure.
 */
package com.zaldatia.im.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.listeners.VOPTwitterListener;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.http.AccessToken;
import com.zaldatia.im.utils.RetrieveImageThread;
import com.zaldatia.im.utils.VOPIMUtility;
import com.zaldatia.utils.APPLog;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class VOPTwitterHandler extends Thread {
	private String twitterUsername;

	private String twitterPassword;

	private String twitterOAuthToken;

	private String tweets = "";

	private int roundDuration;

	private VOPTwitterListener twitterListener;

	/**
	 * Shared instance returned by getTwitterHandler. A Thread can be started only once, so
	 * removeTwitterHandler clears this field and the next getTwitterHandler call builds a fresh,
	 * unstarted handler.
	 */
	private static VOPTwitterHandler twitterHandler;

	private String[] tweetsList;

	private Bitmap[] twitterFriendsIconsList;

	/**
	 * Volatile so that a stopLoadingTweets call made on another thread is seen by the formatting
	 * loop while it runs.
	 */
	private volatile boolean stopLoadingTweets;

	private Context context;

	private List<Status> statuses = null;
	
	/**
	 * Maps each screen name to a bitmap. RetrieveImageThread fills it from its own threads, and
	 * getFriendsTimeLines clears it at the start of every fetch.
	 */
	private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();

	private VOPTwitterHandler() {

	}

	public static VOPTwitterHandler getTwitterHandler() {
		if (twitterHandler == null) {
			twitterHandler = new VOPTwitterHandler();
		}
		return twitterHandler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Starting the thread performs exactly one fetch in the background.
	 */
	public void run() {
		getFriendsTimeLines();
	}

	public void getFriendsTimeLines() {
		// Resets the stop request so that a request left over from an earlier fetch does not cut
		// this fetch short.
		stopLoadingTweets = false;
		// Built locally; the tweets field is replaced only after all downloads finish, so readers
		// see the previous text until then.
		String tweets = "";
		int i = 0;
		Twitter twitter = new Twitter();
		twitter.setOAuthConsumer(VOPGlobal.TWITTER_CKEY, VOPGlobal.TWITTER_CSECRET);
		// The token must be set beforehand, because accessToken splits it. This call is outside
		// the try, so an exception here reaches no listener callback.
		twitter.setOAuthAccessToken(accessToken(getTwitterOAuthToken()));
		iconMap.clear();
		try {
				statuses = twitter.getFriendsTimeline();
				// Sized to the full list. If loading is stopped early, the slots after the last
				// formatted status stay null.
				tweetsList = new String[statuses.size()];
				twitterFriendsIconsList = new Bitmap[statuses.size()];
				Map<String,URL> urlMap = new HashMap<String,URL>();		
		
				for (Status status : statuses) {
					// Only the first URL seen for a screen name is kept, so a user with several
					// statuses is downloaded once.
					if(!urlMap.containsKey(status.getUser().getScreenName())){
						urlMap.put(status.getUser().getScreenName(),status.getUser().getProfileImageURL());
					}
					String tweet = getTweetText(status.getText().split(" "));
					String createdAt = VOPIMUtility.getPrettyTime(this.context, status.getCreatedAt(),status.getText());
					
					tweetsList[i++] = status.getUser().getName() + ":\n"
							+ tweet + "\n" + createdAt + "\n"
							+ context.getString(R.string.lbl_via) + " " + status.getSource();

					// Tab-separated with no line breaks, for single-line display; its length
					// drives roundDuration.
					tweets += status.getUser().getName() + ": " + tweet + "  "
							+ createdAt + " "

							+ context.getString(R.string.lbl_via) + " "
							+ status.getSource() + "\t\t\t";
					// Checked after the current status is stored, so a stop takes effect one
					// status late. Clearing the listener suppresses this fetch's callback and also
					// every later one until a new listener is set. The image downloads still run
					// for the users collected so far.
					if (stopLoadingTweets) {
						twitterListener = null;
						break;
				}
			}
				
				Set<String> keys = urlMap.keySet();
				RetrieveImageThread imgThread[] = new RetrieveImageThread[urlMap.size()];
				i = 0;		
				for (Iterator it = keys.iterator(); it.hasNext() ;){
					String screenName = (String) it.next();
					URL url = urlMap.get(screenName);
					imgThread[i] = new RetrieveImageThread(screenName, url);
					i++;
				}				
				// Each thread is added and started, and then removeKilledThreads(3) blocks until
				// fewer than three are still running. Starting the third download therefore waits
				// until one of the three finishes.
				Vector threadVector = new Vector();
				for(int threadCount = 0; threadCount < imgThread.length; threadCount++){
					threadVector.addElement(imgThread[threadCount]);
					imgThread[threadCount].start();			
					removeKilledThreads(3, threadVector);
				}
				// A minimum of 1 returns only once the vector is empty, meaning every download has
				// finished before the listener is told.
				removeKilledThreads(1, threadVector);
				
				// 15000 ms per 100 characters: 250 characters give 37500.
				roundDuration = tweets.length() * 15000 / 100;
				this.tweets = tweets;
				if (twitterListener != null) {
					twitterListener.tweetsReceived(1);
				}			
		} catch (TwitterException e) {
			APPLog.i("Exception Timelines", "" + e.getMessage());
			e.printStackTrace();
			// A TwitterException with a null message, or one whose trimmed message equals the
			// literal checked here, sends no callback.
			if (twitterListener != null && e.getMessage() != null && !e.getMessage().trim().equals("-1:")) {
				twitterListener.tweetsReceived(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure is reported too, so a waiting screen closes its progress dialog.
			if (twitterListener != null) {
				twitterListener.tweetsReceived(0);
			}
		}
	}
	
	// Blocks until fewer than minSize image threads are still running.
	private void removeKilledThreads(int minSize, Vector threadVector){
		// Polls every half second with no time limit, so one download that never finishes keeps
		// the caller waiting.
		while(threadVector.size() >= minSize){
			for(int i = 0; i< threadVector.size(); i++){
				RetrieveImageThread t = (RetrieveImageThread) threadVector.elementAt(i);
				 if(t.isKilled()){
					 // Removing an element shifts later ones down, so the element after a removed
					 // one is skipped in this pass and checked in the next.
					 threadVector.removeElement(t);               
	             }
			}
			try{
				sleep(500);					
			}catch(Exception e){}
		}
	}

	/**
	 * Joins the non-empty tokens, each followed by one space. Splitting "a  b" on single spaces
	 * gives "a", "", "b", which becomes "a b ".
	 */
	public String getTweetText(String tweetList[]) {
		String tweet = "";
		for (int i = 0; i < tweetList.length; i++) {
			if (tweetList[i].length() > 0) {
				tweet += tweetList[i] + " ";
			}
		}
		return tweet;
	}

	public String getTweets() {
		return tweets;
	}

	public void setTweets(String tweets) {
		this.tweets = tweets;
	}

	public int getRoundDuration() {
		return roundDuration;
	}

	public void setRoundDuration(int roundDuration) {
		this.roundDuration = roundDuration;
	}

	public String[] getTweetsList() {
		return tweetsList;
	}

	public void setTweetsList(String[] tweetsList) {
		this.tweetsList = tweetsList;
	}

	public VOPTwitterListener getTwitterListener() {
		return twitterListener;
	}

	public void setTwitterListener(VOPTwitterListener twitterListener) {
		this.twitterListener = twitterListener;
	}

	public String getTwitterUsername() {
		return twitterUsername;
	}

	public void setTwitterUsername(String twitterUsername) {
		this.twitterUsername = twitterUsername;
	}

	public String getTwitterPassword() {
		return twitterPassword;
	}

	public void setTwitterPassword(String twitterPassword) {
		this.twitterPassword = twitterPassword;
	}

	public Bitmap[] getTwitterFriendsIconsList() {
		return twitterFriendsIconsList;
	}

	public void setTwitterFriendsIconsList(Bitmap[] twitterFriendsIconsList) {
		this.twitterFriendsIconsList = twitterFriendsIconsList;
	}

	/**
	 * Only raises the flag; the formatting loop reads it after each status.
	 */
	public void stopLoadingTweets() {
		this.stopLoadingTweets = true;
	}

	public void removeTwitterHandler() {
		twitterHandler = null;
	}

	public String getTwitterOAuthToken() {
		return twitterOAuthToken;
	}

	public void setTwitterOAuthToken(String twitterOAuthToken) {
		this.twitterOAuthToken = twitterOAuthToken;
	}

	public List<Status> getStatuses() {
		return statuses;
	}

	public void setStatuses(List<Status> statuses) {
		this.statuses = statuses;
	}

	public Map<String, Bitmap> getIconMap() {
		return iconMap;
	}

	public void setIconMap(Map<String, Bitmap> iconMap) {
		this.iconMap = iconMap;
	}		

	/**
	 * The token as the vendor hands it over, "oauth_token=T&oauth_token_secret=S", as the
	 * library's AccessToken.
	 */
	public static AccessToken accessToken(String oauthToken) {
		String token = "";
		String secret = "";
		// Each pair is split at its first '=' only, so a value that contains '=' stays whole.
		// Pairs without '=' and unknown keys are ignored, and a missing key leaves an empty
		// string. For example, "oauth_token=T&oauth_token_secret=S" gives token T and secret S.
		for (String pair : oauthToken.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length < 2) {
				continue;
			}
			if (keyValue[0].equals("oauth_token")) {
				token = keyValue[1];
			} else if (keyValue[0].equals("oauth_token_secret")) {
				secret = keyValue[1];
			}
		}
		return new AccessToken(token, secret);
	}
}
