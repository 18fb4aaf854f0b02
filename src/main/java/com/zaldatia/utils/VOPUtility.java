/*
 * Static helpers that clean phone-number strings, detect the international prefixes "+", "00" and
 * "011", and rewrite local numbers into international form. The country code for that rewrite
 * comes from the country selected in the VOPCurrentLocation singleton. Other methods test numbers
 * against fixed code lists and the two prefix maps, or match them against the selected country's
 * RE patterns. The rest read device state: airplane mode, SIM state, connectivity and locale
 * language. The only shared state is the two prefix maps, filled once when the class loads and
 * only read afterwards; the list checks write their inputs and results to VOPLog.
 */
package com.zaldatia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.models.Country;
import com.zaldatia.utils.models.RE;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class VOPUtility {
	/**
	 * Anonymous HashMap subclass whose instance initializer fills the table once at class load.
	 * Keys are three-digit integers and each value is the same number as a string.
	 * isCAProviderPrefix only asks containsKey, so the values are never read.
	 */
	private static final Map<Integer, String> CANADIANPREFIXES=new HashMap<Integer, String>() {
		private final long serialVersionUID = 1L;
		{
			put(204,"204");
			put(226,"226");
			put(250,"250");
			put(289,"289");
			put(306,"306");
			put(343,"343");
			put(403,"403");
			put(416,"416");
			put(418,"418");
			put(438,"438");
			put(450,"450");
			put(506,"506");
			put(514,"514");
			put(519,"519");
			put(579,"579");
			put(581,"581");
			put(587,"587");
			put(604,"604");
			put(613,"613");
			put(647,"647");
			put(705,"705");
			put(709,"709");
			put(778,"778");
			put(780,"780");
			put(807,"807");
			put(819,"819");
			put(867,"867");
			put(902,"902");
			put(905,"905");
		}
	};


	/**
	 * Built the same way as CANADIANPREFIXES and read only through containsKey in
	 * isUSAProviderPrefix.
	 */
	private static final Map<Integer, String> USAPREFIXES=new HashMap<Integer, String>() {
		private final long serialVersionUID = 1L;
		{
			put(201,"201");
			put(202,"202");
			put(203,"203");
			put(205,"205");
			put(206,"206");
			put(207,"207");
			put(208,"208");
			put(209,"209");
			put(210,"210");
			put(212,"212");
			put(213,"213");
			put(214,"214");
			put(215,"215");
			put(216,"216");
			put(217,"217");
			put(218,"218");
			put(219,"219");
			put(224,"224");
			put(225,"225");
			put(228,"228");
			put(229,"229");
			put(231,"231");
			put(234,"234");
			put(239,"239");
			put(240,"240");
			put(248,"248");
			put(251,"251");
			put(252,"252");
			put(253,"253");
			put(254,"254");
			put(256,"256");
			put(260,"260");
			put(262,"262");
			put(267,"267");
			put(269,"269");
			put(270,"270");
			put(276,"276");
			put(281,"281");
			put(301,"301");
			put(302,"302");
			put(303,"303");
			put(304,"304");
			put(305,"305");
			put(307,"307");
			put(308,"308");
			put(309,"309");
			put(310,"310");
			put(312,"312");
			put(313,"313");
			put(314,"314");
			put(315,"315");
			put(316,"316");
			put(317,"317");
			put(318,"318");
			put(319,"319");
			put(320,"320");
			put(321,"321");
			put(323,"323");
			put(325,"325");
			put(330,"330");
			put(331,"331");
			put(334,"334");
			put(336,"336");
			put(337,"337");
			put(339,"339");
			put(347,"347");
			put(351,"351");
			put(352,"352");
			put(360,"360");
			put(361,"361");
			put(385,"385");
			put(386,"386");
			put(401,"401");
			put(402,"402");
			put(404,"404");
			put(405,"405");
			put(406,"406");
			put(407,"407");
			put(408,"408");
			put(409,"409");
			put(410,"410");
			put(412,"412");
			put(413,"413");
			put(414,"414");
			put(415,"415");
			put(417,"417");
			put(419,"419");
			put(423,"423");
			put(424,"424");
			put(425,"425");
			put(430,"430");
			put(432,"432");
			put(434,"434");
			put(435,"435");
			put(440,"440");
			put(443,"443");
			put(469,"469");
			put(470,"470");
			put(475,"475");
			put(478,"478");
			put(479,"479");
			put(480,"480");
			put(484,"484");
			put(501,"501");
			put(502,"502");
			put(503,"503");
			put(504,"504");
			put(505,"505");
			put(507,"507");
			put(508,"508");
			put(509,"509");
			put(510,"510");
			put(512,"512");
			put(513,"513");
			put(515,"515");
			put(516,"516");
			put(517,"517");
			put(518,"518");
			put(520,"520");
			put(530,"530");
			put(540,"540");
			put(541,"541");
			put(551,"551");
			put(559,"559");
			put(561,"561");
			put(562,"562");
			put(563,"563");
			put(567,"567");
			put(570,"570");
			put(571,"571");
			put(573,"573");
			put(574,"574");
			put(575,"575");
			put(580,"580");
			put(585,"585");
			put(586,"586");
			put(601,"601");
			put(602,"602");
			put(603,"603");
			put(605,"605");
			put(606,"606");
			put(607,"607");
			put(608,"608");
			put(609,"609");
			put(610,"610");
			put(612,"612");
			put(614,"614");
			put(615,"615");
			put(616,"616");
			put(617,"617");
			put(618,"618");
			put(619,"619");
			put(620,"620");
			put(623,"623");
			put(626,"626");
			put(630,"630");
			put(631,"631");
			put(636,"636");
			put(641,"641");
			put(646,"646");
			put(650,"650");
			put(651,"651");
			put(657,"657");
			put(660,"660");
			put(661,"661");
			put(662,"662");
			put(678,"678");
			put(681,"681");
			put(682,"682");
			put(701,"701");
			put(702,"702");
			put(703,"703");
			put(704,"704");
			put(706,"706");
			put(707,"707");
			put(708,"708");
			put(712,"712");
			put(713,"713");
			put(714,"714");
			put(715,"715");
			put(716,"716");
			put(717,"717");
			put(718,"718");
			put(719,"719");
			put(720,"720");
			put(724,"724");
			put(727,"727");
			put(731,"731");
			put(732,"732");
			put(734,"734");
			put(740,"740");
			put(747,"747");
			put(754,"754");
			put(757,"757");
			put(760,"760");
			put(762,"762");
			put(763,"763");
			put(765,"765");
			put(769,"769");
			put(770,"770");
			put(772,"772");
			put(773,"773");
			put(774,"774");
			put(775,"775");
			put(779,"779");
			put(781,"781");
			put(785,"785");
			put(786,"786");
			put(787,"787");
			put(801,"801");
			put(802,"802");
			put(803,"803");
			put(804,"804");
			put(805,"805");
			put(806,"806");
			put(808,"808");
			put(810,"810");
			put(812,"812");
			put(813,"813");
			put(814,"814");
			put(815,"815");
			put(816,"816");
			put(817,"817");
			put(818,"818");
			put(828,"828");
			put(830,"830");
			put(831,"831");
			put(832,"832");
			put(843,"843");
			put(845,"845");
			put(847,"847");
			put(848,"848");
			put(850,"850");
			put(856,"856");
			put(857,"857");
			put(858,"858");
			put(859,"859");
			put(860,"860");
			put(862,"862");
			put(863,"863");
			put(864,"864");
			put(865,"865");
			put(870,"870");
			put(872,"872");
			put(901,"901");
			put(903,"903");
			put(904,"904");
			put(906,"906");
			put(907,"907");
			put(908,"908");
			put(909,"909");
			put(910,"910");
			put(912,"912");
			put(913,"913");
			put(914,"914");
			put(915,"915");
			put(916,"916");
			put(917,"917");
			put(918,"918");
			put(919,"919");
			put(920,"920");
			put(925,"925");
			put(928,"928");
			put(931,"931");
			put(936,"936");
			put(937,"937");
			put(939,"939");
			put(940,"940");
			put(941,"941");
			put(947,"947");
			put(949,"949");
			put(951,"951");
			put(952,"952");
			put(954,"954");
			put(956,"956");
			put(970,"970");
			put(971,"971");
			put(972,"972");
			put(973,"973");
			put(978,"978");
			put(979,"979");
			put(980,"980");
			put(985,"985");
			put(989,"989");
		}
	};




	/**
	 * Splits text on every occurrence of del and keeps empty pieces, including one after a
	 * trailing delimiter: "a,b," gives ["a","b",""]. Text without the delimiter comes back as a
	 * one-element array holding the original string, so "" gives [""].
	 */
	public static String[] breakIntoLines(String text, char del)
	{
		String[] lines;
		Vector<String> linesVector = new Vector<String>();

		int lineIdx = 0;
		int beginSubstring = 0;
		while (true)
		{
			int endSubstring = text.indexOf(del, beginSubstring);
			if (endSubstring > -1)
			{
				linesVector.addElement(text.substring(beginSubstring,
						endSubstring));
				// Restarts the search just past the delimiter, so adjacent delimiters produce an
				// empty element.
				beginSubstring = endSubstring + 1;
				lineIdx++;
			}
			else
			{
				// lineIdx counts the delimiters found. Only when at least one was found is the
				// tail after the last delimiter added.
				if (lineIdx > 0)
				{
					linesVector.addElement(text.substring(beginSubstring));

					lines = new String[linesVector.size()];
					linesVector.copyInto(lines);
				}
				else
				{

					lines = new String[1];
					lines[0] = text;
				}
				break;
			}
		}

		return lines;
	}

	/**
	 * Removes one leading international prefix: "+4930" gives "4930", "0049" gives "49" and
	 * "01149" gives "49". Other strings are returned unchanged. The string must be long enough for
	 * each charAt probe, so "0" alone throws StringIndexOutOfBoundsException.
	 */
	public static String excludeInternationalFormat(String number){
		if (number.charAt(0)=='+') {
			number =number.substring(1,number.length());
		} else if (number.charAt(0)=='0' && number.charAt(1)=='0') {
			number =number.substring(2,number.length());
		} else if(number.charAt(0)=='0' && number.charAt(1)=='1' && number.charAt(2)=='1') {
			number =number.substring(3,number.length());
		}
		return number;

	}

	/**
	 * Tests for the same three prefixes as excludeInternationalFormat, with the same length
	 * precondition.
	 */
	public static boolean isInternationalFormat(String number){
		return (number.charAt(0)=='+') ? true: (number.charAt(0)=='0' && number.charAt(1)=='0') ? true : (number.charAt(0)=='0' && number.charAt(1)=='1' && number.charAt(2)=='1');
	}

	/**
	 * Returns true only when number carries an international prefix and its leading digits differ
	 * from CC. With CC "+49", "+4930…" gives false and "+3312…" gives true. Numbers without a
	 * prefix always give false.
	 */
	public static boolean isInternationalNumber(String number, String CC) {
		boolean result = false;
		if(isInternationalFormat(number)){
			String countryCode = excludeInternationalFormat(CC);
			number = excludeInternationalFormat(number);
			// Keeps as many leading digits as the stripped code has. A number shorter than that
			// throws here.
			number = number.substring(0, countryCode.length());
			result = !countryCode.equalsIgnoreCase(number);

		}
		return result;
	}

	/**
	 * Turns each non-empty entry into international form and joins the results with commas,
	 * without a trailing comma. With selected code "49", {"030123", "+331", "555"} gives
	 * "+4930123,+331,+49555".
	 */
	public static String convertNumbersInInternationalFormat(String[] numbers, Context pContext)
	{
		VOPCurrentLocation vopCurrentLocation = VOPCurrentLocation.getInstance(pContext);
		String currentCountryCode;
		// With no selected country the prefix falls back to "0", which is used without a "+". So
		// "555" becomes "0555", and "030123" becomes "0" + "30123" = "030123".
		if(vopCurrentLocation.getSelectedCountry()== null){
			currentCountryCode = "0";
		}
		else{
			currentCountryCode = vopCurrentLocation.getSelectedCountry().getCountryCC();

		}
		if(!currentCountryCode.equals("0") ){
			// Adds "+" only to a code that lacks an international prefix, so "49" and "+49" both
			// end up as "+49".
			if(!isInternationalFormat(currentCountryCode)){
				currentCountryCode="+"+currentCountryCode;
			}
		}
		StringBuffer toPhone = new StringBuffer("");
		for(int i=0;i<numbers.length;i++)
		{
			String number=numbers[i];
			if (number!=null && number!="" && number.length()>0) {
				// This is the one-argument overload, which checks only the prefix. Numbers that
				// already start with "+", "00" or "011" are appended untouched.
				if(!isInternationalNumber(number)){
					// Replaces a leading trunk '0' with the code: "030123" becomes "+4930123".
					if(number.charAt(0)=='0'){
						String detail = currentCountryCode+number.substring(1,number.length());
						toPhone.append(detail+",");
					}	

					else if(currentCountryCode.equals("+1") && number.startsWith("1")){
						String detail = "+"+number;
						toPhone.append(detail+",");

					}
					else{
						String detail = currentCountryCode+number;
						toPhone.append(detail+",");
					}
				}
				else{
					toPhone.append(number+",");
				}

			}
		}
		if(toPhone.length()>0)
			toPhone.deleteCharAt(toPhone.length()-1);
		return toPhone.toString();
	}

	/**
	 * Uses startsWith, so unlike isInternationalFormat it is safe on short strings: "" and "0"
	 * both give false.
	 */
	public static boolean isInternationalNumber(String number)
	{		
		return number.startsWith("+") || number.startsWith("00") || number.startsWith("011");
	}

	
	/**
	 * Drops parentheses, '-', '*', '/', '#', '.', spaces and uppercase 'N' and keeps every other
	 * character, including '+' and letters. "(555) 123-4567" becomes "5551234567".
	 */
	public static String excludeDashesFromNumber(String number)

	{

		StringBuffer sb=new StringBuffer(number);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < sb.length(); i++) {
			if(sb.charAt(i)!='(' && sb.charAt(i)!=')' &&sb.charAt(i)!='-' && sb.charAt(i)!='*' && sb.charAt(i)!='/'&&sb.charAt(i)!='#' && sb.charAt(i)!='.' && sb.charAt(i)!=' ' && sb.charAt(i)!='N' )result.append(sb.charAt(i));
		}

		return result.toString() ;
	}

	/**
	 * Keeps only digits, '*', '+' and '#'. "+1 (555) 12#" becomes "+155512#". Character.isDigit
	 * also accepts non-ASCII Unicode digits, which pass through unchanged.
	 */
	public static String excludeIrrelevantCharacters(String number){

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < number.length(); i++) {

			if( (number.charAt(i)=='*') || (number.charAt(i)=='+' ) ||	(number.charAt(i)=='#') || ( Character.isDigit(number.charAt(i)) ) )
				result.append(number.charAt(i));

		}
		return result.toString();
	}

	/**
	 * Compares the first three characters of imsi with the fixed list and logs the list and the
	 * result. imsi must have at least three characters or substring throws.
	 */
	public static boolean isIMSIExistInMccList(String imsi){
		String[] mccList={"232","206","284","230","280","238","248","244","208","262","202","216","272","222","247","295","246","270","278","204","242","260","268","226","231","293","214","240","228","234","235"};

		boolean isExist = false;
		String mcc = imsi.substring(0,3);
		for (int i = 0; i < mccList.length; i++) {
			if (mcc.equalsIgnoreCase(mccList[i])) {
				isExist = true;
				break;
			}
			else{
				isExist = false;
			}
		}
		VOPLog.getInstance().writeLog("MCC List :232,206,284,230,280,238,248,244,208,262,202,216,272,222,247,295,246,270,278,204,242,260,268,226,231,293,214,240,228,234,235");
		VOPLog.getInstance().writeLog("Is IMSI exists in MCC List :"+ isExist);
		return isExist;

	}

	/**
	 * Same list and logging as isIMSIExistInMccList, but the whole cMcc string is compared, so it
	 * must be exactly the three-character code.
	 */
	public static boolean isCurrentMccExistInMccList(String cMcc){
		String[] mccList={"232","206","284","230","280","238","248","244","208","262","202","216","272","222","247","295","246","270","278","204","242","260","268","226","231","293","214","240","228","234","235"};

		boolean isExist = false;

		for (int i = 0; i < mccList.length; i++) {
			if (cMcc.equalsIgnoreCase(mccList[i])) {
				isExist = true;
				break;
			}
			else{
				isExist = false;
			}
		}
		VOPLog.getInstance().writeLog("MCC List :232,206,284,230,280,238,248,244,208,262,202,216,272,222,247,295,246,270,278,204,242,260,268,226,231,293,214,240,228,234,235");
		VOPLog.getInstance().writeLog("Is Mcc exists in MCC List :"+ isExist);
		return isExist;

	}

	/**
	 * Compares the whole dialledCC string with a fixed list of one- to three-digit codes and logs
	 * the list and the result. A code still carrying "+" or "00" will not match.
	 */
	public static boolean isDialledCCExistInCCList(String dialledCC){
		String[] ccList={"43","32","359","420","357","45","372","358","33","49","30","36","353","39","371","423","370","352","356","31","47","48","351","40","421","386","34","46","41","44"};

		boolean isExist = false;
		for (int i = 0; i < ccList.length; i++) {
			if (dialledCC.equalsIgnoreCase(ccList[i])) {
				isExist = true;
				break;
			}
			else{
				isExist = false;
			}
		}
		VOPLog.getInstance().writeLog("CC List :43,32,359,420,357,45,372,358,33,49,30,36,353,39,371,423,370,352,356,31,47,48,351,40,421,386,34,46,41,44");
		VOPLog.getInstance().writeLog("Is dialed CC exists in CC List :"+ isExist);
		return isExist;
	}

	/**
	 * Matches the whole phoneNumber against the selected country's RE patterns using
	 * Pattern.matches. The loop returns on its first pass, so only the first pattern decides. An
	 * empty pattern vector or no selected country gives false.
	 */
	public static boolean isExistPrefix(CharSequence phoneNumber, Context pContext) 
	{
		Country tempCountry = VOPCurrentLocation.getInstance(pContext).getSelectedCountry();
		if(tempCountry !=null){
			Vector<RE> reVector = tempCountry.getCountryREs();
			int reVectorSize=reVector.size();
			for (int i=0;i<reVectorSize;i++) {
				return Pattern.matches(reVector.get(i).getPattern(), phoneNumber); 

			}
		}
		return false;
	}
	
	/**
	 * Needs more than three characters, so a bare three-digit "416" gives false while "4165551234"
	 * gives true. A non-numeric start is caught and gives false. parseInt accepts a leading sign,
	 * so "+416…" parses as 41 and is not found.
	 */
	public static boolean isCAProviderPrefix(String number)
	{
		boolean isPrefix=false;
		try {
			isPrefix = (number.length()>3)?CANADIANPREFIXES.containsKey(Integer.parseInt(number.substring(0, 3))):false;
		} catch (NumberFormatException e) {
		}
		return isPrefix;
		
	}
	
	/**
	 * Same length rule, parsing and failure handling as isCAProviderPrefix, checked against
	 * USAPREFIXES.
	 */
	public static boolean isUSAProviderPrefix(String number)
	{
		boolean isPrefix=false;
		try {
			isPrefix = (number.length()>3)?USAPREFIXES.containsKey(Integer.parseInt(number.substring(0, 3))):false;		
		} catch (NumberFormatException e) {
		}
		return isPrefix;
	}

	/**
	 * Reads as many characters after the international prefix as the selected country's code has.
	 * With code "49", "0033123" gives "33". A number without a prefix returns the selected code
	 * itself. A selected country must exist, and the number must extend past the prefix by the
	 * code's length, or substring throws.
	 */
	public static String getCCodeFromDialedNumber(String dialedNumber, Context pContext){
		VOPCurrentLocation vopCurrentLocation = VOPCurrentLocation.getInstance(pContext);

		String number = "";
		String code=vopCurrentLocation.getSelectedCountry().getCountryCC();
		if(dialedNumber.startsWith("00")){
			number=dialedNumber.substring(2, code.length()+2);
		}
		else if(dialedNumber.startsWith("+")){
			number=dialedNumber.substring(1, code.length()+1);
		}

		else if(dialedNumber.startsWith("011")){
			number=dialedNumber.substring(3, code.length()+3);
		}

		return number.equals("")?code:number;

	}

	/**
	 * Check air plane mode
	 * @param context
	 * @return boolean
	 */
	public static boolean isAirplaneModeOn(Context context) {

		// Uses default 0 when the setting is missing, so an absent value reads as airplane mode
		// off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	/**
	 * isSimStateReady() return true when SIM state is ready to use
	 * @param activity
	 * @return boolean
	 */

	public static boolean isSimStateReady(Activity activity) {
		// Only the source of the TelephonyManager differs from the service overload below. Any
		// state other than SIM_STATE_READY, such as locked or unknown, gives false.
		TelephonyManager telephonyManager = VOPSystemServices.getTelephonyManager(activity);
		return (telephonyManager.getSimState() ==TelephonyManager.SIM_STATE_READY);

	}

	/**
	 * isSimStateReady() return true when SIM state is ready to use
	 * @param zaldatiaService
	 * @return boolean
	 */
	public static boolean isSimStateReady(ZaldatiaService zaldatiaService) {
		TelephonyManager telephonyManager = VOPSystemServices.getTelephonyManager(zaldatiaService);
		return (telephonyManager.getSimState() ==TelephonyManager.SIM_STATE_READY);
	}

	/**
	 * isSimStateAbsent() return true when no SIM card is present
	 * @param zaldatiaService
	 * @return boolean
	 */
	public static boolean isSimStateAbsent(ZaldatiaService zaldatiaService) {
		// True only for SIM_STATE_ABSENT, so a SIM that is present but not ready gives false here
		// and also false from isSimStateReady.
		TelephonyManager telephonyManager = VOPSystemServices.getTelephonyManager(zaldatiaService);
		return (telephonyManager.getSimState() ==TelephonyManager.SIM_STATE_ABSENT);
	}

	/**
	 * isInternetAvailable return true over all internet connectivity is available
	 * @param context
	 * @return boolean
	 */
	public static boolean isInternetAvailable(Context context) {
		// getActiveNetworkInfo returns null when there is no active network. The null test must
		// come first so the second call is only reached when a network exists.
		ConnectivityManager connectionManager = VOPSystemServices.getConnectivityManager(context);
		return	(connectionManager.getActiveNetworkInfo() !=null)
				&& (connectionManager.getActiveNetworkInfo().isConnected());

	}
	/**
	 * getLanguageCode return  selected language Code
	 * @param context
	 * @return String
	 */
	public static String getLanguageCode(Context context) {
		// Locale.getLanguage returns the lowercase language code of the current configuration,
		// such as "en", without the country part.
		return context.getResources().getConfiguration().locale.getLanguage();						

	}
}
