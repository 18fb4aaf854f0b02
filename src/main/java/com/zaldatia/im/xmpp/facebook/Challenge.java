package com.zaldatia.im.xmpp.facebook;

import com.zaldatia.im.xmpp.engine.Base64;
import com.zaldatia.utils.APPLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class Challenge {
	
	private String challenge;
	
	private Hashtable challengeParameters = new Hashtable(); 
	private boolean isResponseNeeded;
	
	
	
	/** Creates a new instance of Challenge */
	public Challenge() {
		//1. Realm - This directive is required if it was present in the challenge sent by the server. 
		//	If present, it must be suffixed to the username value. 
		//	The realm value specified must be one advertised by the server.
		
		challengeParameters.put("realm", "");
		
		//2. Nonce - The value is required and must be the same as the nonce sent by the server.
		challengeParameters.put("nonce", ""); 
		
		//3. Cnonce - The value is required
		challengeParameters.put("cnonce", "");
		//Nc - The value is required
		challengeParameters.put("nc", "");
		// The outgoing nc value is read from "ncstring"; a parsed "nc" is stored but never used in
		// the response.
		challengeParameters.put("ncstring", "");
		//4. Digest-uri - The value is required and set by the client.
		challengeParameters.put("digest-uri", "");
		
		//5. Qop - It may either be present or unspecified. If present, the value must be "auth".
		challengeParameters.put("qop", "");
		//6. Charset - This directive is optional.
		challengeParameters.put("charset", "");
		
		//7. Algorithm - The algorithm directive is required and MUST have the value "md5-sess".
		challengeParameters.put("algorithm", "");
		
		//8. Authzid
		challengeParameters.put("authzid", "");
		
		//9. rspauth
		challengeParameters.put("rspauth", "");
		
		// A new challenge expects a reply until parse sees rspauth.
		setResponseNeeded(true);
	}
	
	
	/**
	 * Decodes one Base64 server challenge and overwrites only keys already seeded by the
	 * constructor; unknown directives are ignored. Directives split at commas outside quotes and
	 * at their first '=', so a quoted list or a Base64 nonce stays whole. A directive without '='
	 * would leave para[1] out of range.
	 */
	public void parse(String b64ChallengeStr){
		byte[] bytes = Base64.decode(b64ChallengeStr);
		challenge = new String(bytes);
		String[] paras = challenge.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		if(paras.length>0){
			for(int count=0;count<paras.length;count++){
				String[] para = paras[count].split("=", 2);
				// Seeing rspauth means this challenge confirms a finished exchange, so no further
				// response is built.
				if((para[0]).equals("rspauth")){
					setResponseNeeded(false);
				}	
				if(challengeParameters.containsKey(para[0])){
					String val = para[1];
					// Quoted values keep only the text between the first and last quote; unquoted
					// ones are stored as they stand.
					int index = val.indexOf('"');
					if(index > -1){
						val = val.substring(index + 1, val.lastIndexOf('"'));	
					}
					challengeParameters.put(para[0], val);	
				}
			}	
		}
	}
	
	public String getChallengeResponse(String username,String password){
		String resp = response(username,password);
		return Base64.encode(resp.getBytes());	
	}
	
	/**
	 * Order matters: cnonce, nc and digest-uri must be stored before generateResponse, which reads
	 * all three.
	 */
	public String response(String userName, String password){
		//Cnonce - generate it  
				
		challengeParameters.put("cnonce", generateCnonce());
		//Nc generate it
		challengeParameters.put("ncstring", generateNc());
		
		//Digest URI
		challengeParameters.put("digest-uri", generateDigestUri());
		
		// Only "auth" is implemented, so it is chosen from a qop list such as "auth,auth-int"
		// (RFC 2831 2.1.2: the default when the challenge names none).
		challengeParameters.put("qop", "auth");
		
		String response = generateResponse(userName, password);
		
		StringBuffer sb = new StringBuffer();
		sb.append("username").append('=').append(addQuotes(userName)).append(',');
		sb.append("realm").append('=').append(addQuotes((String)challengeParameters.get("realm"))).append(',');
		sb.append("nonce").append('=').append(addQuotes((String)challengeParameters.get("nonce"))).append(',');
		sb.append("cnonce").append('=').append(addQuotes((String)challengeParameters.get("cnonce"))).append(',');
		// nc, qop and charset go out unquoted; realm, nonce, cnonce and digest-uri are quoted.
		sb.append("nc").append('=').append(challengeParameters.get("ncstring")).append(',');
		
		sb.append("qop").append('=').append(challengeParameters.get("qop")).append(',');
		
		
		sb.append("digest-uri").append('=').append(addQuotes((String)challengeParameters.get("digest-uri"))).append(',');
		sb.append("charset").append('=').append(challengeParameters.get("charset")).append(',');
		sb.append("response").append('=').append(response);
		return sb.toString();	
	}
	
	public byte[] getMD5Hash(String str){
		byte[] bytesOfMessage = null;
		try{
			bytesOfMessage = str.getBytes("UTF-8");
		}catch(UnsupportedEncodingException ueE){
			APPLog.i("UnsupportedEncodingException --->",">>>"+ueE.getMessage());
		}
		
		return getMD5Hash(bytesOfMessage);	
	}
	
	/**
	 * Returns an empty array if MD5 is unavailable, so later hex strings come out empty rather
	 * than failing.
	 */
	public byte[] getMD5Hash(byte[] bytesOfMessage){
		byte[] thedigest = new byte[0];
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytesOfMessage);
			thedigest = digest.digest();
			
		}catch(NoSuchAlgorithmException e){
			APPLog.i("Exception --->",">>"+e.getMessage());
			
		}
		return thedigest;
	}
	
	/**
	 * A1 hashes the raw 16-byte MD5 of "user:realm:password" followed by ":nonce:cnonce", so H1
	 * must stay bytes here, not hex.
	 */
	public String generateResponse(String username, String password){
				
		StringBuffer sb = new StringBuffer();
		
		sb.append(username).append(':');
		sb.append(challengeParameters.get("realm")).append(':');
		sb.append(password);
		
		byte[] H1 = getMD5Hash(sb.toString());
		sb.delete(0,sb.length());
		sb.append(':').append(challengeParameters.get("nonce")).append(':');
		sb.append(challengeParameters.get("cnonce"));
				
		String A1 = sb.toString();
		// Default platform charset, unlike the UTF-8 used in getMD5Hash(String).
		byte[] bA1 = A1.getBytes();
		byte [] bH1A1 = new byte [ H1.length+bA1.length ];
		System.arraycopy(H1, 0, bH1A1, 0, H1.length);
		System.arraycopy(bA1, 0, bH1A1, H1.length, bA1.length);
		
		H1 = getMD5Hash(bH1A1);
		
		sb.delete(0,sb.length());
		// A2 is "AUTHENTICATE:" plus the digest-uri, e.g. "AUTHENTICATE:xmpp/" plus the realm.
		sb.append("AUTHENTICATE:").append(challengeParameters.get("digest-uri"));
				
		String A2 = sb.toString();
		byte []H2 = A2.getBytes();
		
		H2 = getMD5Hash(H2);
		
		//convert H1 and H2 to strings
		String p1 = byteToHex(H1).toLowerCase();
		String p2 = byteToHex(H2).toLowerCase();
		
		
		sb.delete(0, sb.length());
		// Final digest input: hex(H1):nonce:nc:cnonce:qop:hex(H2), all hex in lowercase.
		sb.append(p1).append(':');
		sb.append(challengeParameters.get("nonce")).append(':').append(challengeParameters.get("ncstring"));
		sb.append(':');
		sb.append(challengeParameters.get("cnonce")).append(':').append(challengeParameters.get("qop")).append(':');
		sb.append(p2);
		
		String A3 = sb.toString();
		byte[] H3 = getMD5Hash(A3);
		return byteToHex(H3).toLowerCase();
	}
	
	/**
	 * A fresh random cnonce on every call: 16 random bytes give 32 lowercase hex characters.
	 */
	private String generateCnonce(){
		SecureRandom rand = new SecureRandom();
		byte[] nonce = new byte[16];
		rand.nextBytes(nonce);
		return byteToHex(nonce).toLowerCase();
	}
	
	/**
	 * Always the same count, so each Challenge object is meant to answer only once. RFC 2831
	 * gives nc as exactly 8 hex digits.
	 */
	private String generateNc(){
		return "00000001";
	}
	
	/**
	 * Built from the realm, so it depends on parse having run first.
	 */
	private String generateDigestUri(){
		return "xmpp/"+challengeParameters.get("realm");
	}
	
	private String addQuotes(String s){
		String quote = "\"";
		return quote+s+quote;
	}
	
	// byte to hex conversion
	
	/** Gives a character encoding of a byte */
	protected static final byte[] HexChars = {
		'0', '1', '2', '3',
		'4', '5', '6', '7',
		'8', '9', 'a', 'b',
		'c', 'd', 'e', 'f'
	};
	
	/**
	 * Each byte becomes two lowercase hex digits, high nibble first; masking with 0xFF stops
	 * negative bytes indexing out of range, e.g. -1 gives "ff".
	 */
	public String byteToHex(byte[] buf) {
		StringBuffer strbuf = new StringBuffer(buf.length*2);
		
		for (int i = 0; i < buf.length; i++) {
			int v = ((int) buf[i]) & 0xFF; 
			strbuf.append((char) HexChars[v>>>4]);
			strbuf.append((char) HexChars[v&0xF]);
		}
		return strbuf.toString();
	}
	
	public void setResponseNeeded(boolean isResponseNeeded){
		this.isResponseNeeded = isResponseNeeded;
	}
	
	public boolean isResponseNeeded(){
		return isResponseNeeded;
	}
}
