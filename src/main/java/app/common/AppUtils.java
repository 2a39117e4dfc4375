/*
 * Formats numbers, prices, amounts and dates, keeps a server-corrected clock, orders quote
 * replies, re-decodes strings, wraps AES and MD5, fetches HTTP bodies, queries the network and
 * device, switches locale and theme, and moves between screens. Navigation funnels into
 * openMainMenuWithBundle, which carries the menu id and every extra in one Bundle stored under
 * "bundle". The only shared state is serverTimeOffset, which currentTimeWithOffset and
 * formatCurrentTime add to the device clock, so it should be set from a server reply before
 * time-stamped requests are built. The formatting helpers create a new DecimalFormat or
 * SimpleDateFormat on every call, so no formatter is shared between threads.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.quote.MarketQuote2;
import app.trade.QuoteMarker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the models and screens. Screens are named here only by class-name
 * string (SwitchActivity) or passed in by the caller, so this class pulls no screen into a build.
 */
public class AppUtils {

	/** Date with time as the trade server sends and takes it; IPO apply dates, deposit time. */
	public static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

	/** Date only: IPO listing dates, fund-history range. */
	public static final String datePattern = "yyyy-MM-dd";

	/** Date as the IPO list shows it. */
	public static final String slashDatePattern = "yyyy/MM/dd";

	/** Date and time without separators, as trade request fields carry it. */
	public static final String compactTimePattern = "yyyyMMddHHmmss";

	/** Server time minus device time in ms, set from the server-time replies. */
	public static long serverTimeOffset = 0;

	/**
	 * Named by string rather than class literal, so Intent.setClassName resolves it only at run
	 * time; a moved or renamed SwitchActivity fails when it is started, with
	 * ActivityNotFoundException.
	 */
	private static final String SWITCH_ACTIVITY = "com.valletro.dzh.SwitchActivity";

	/**
	 * Milliseconds. read applies it to the connect and to each read, so a silent server fails
	 * after 15 s at either stage instead of hanging.
	 */
	private static final int TIMEOUT = 15000;

	/** Amount units by language index (0 en, 1 sc, 2 tc), largest first: 1e9 B ... or 1e8 yi, 1e4 wan. */
	private static final double[][] UNIT_SIZES = {{1e9, 1e6, 1e3}, {1e8, 1e4}, {1e8, 1e4}};
	/**
	 * Parallel to UNIT_SIZES: each row must have the same length and order as the size row of the
	 * same language, because formatAmount indexes both arrays with one i.
	 */
	private static final String[][] UNIT_NAMES = {{"B", "M", "K"}, {"\u4ebf", "\u4e07"}, {"\u5104", "\u842c"}};

	/** Locales by language index: 0 en, 1 sc, 2 tc (as ResourceMappings.languageCodes). */
	private static final Locale[] LOCALES = {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};

	/** Formats a number with a DecimalFormat pattern, e.g. "0.000". */
	public static String formatDouble(double value, String pattern) {
		// DecimalFormat rounds HALF_EVEN, so 2.5 with pattern "0" gives "2", and its symbols come
		// from the default locale, which setLanguage sets.
		return new DecimalFormat(pattern).format(value);
	}

	/** Parses text as a number and formats it with a DecimalFormat pattern: ("5", "00000") gives "00005"; text that is no number comes back unchanged. */
	public static String formatString(String number, String pattern) {
		return formatWith(new DecimalFormat(pattern), number);
	}

	/** Parses text as a number (commas allowed) and formats it with format; text that is no number comes back unchanged. */
	public static String formatWith(DecimalFormat format, String number) {
		try {
			// Trimming and dropping commas lets grouped text such as " 1,234.5 " parse; any
			// failure, a null number included, falls into the catch and returns the input as it
			// is.
			return format.format(Double.parseDouble(number.trim().replace(",", "")));
		} catch (Exception e) {
			return number;
		}
	}

	/** A money amount with thousands separators and two decimals: "1234.5" gives "1,234.50". */
	public static String formatWithDefaultFormat(String number) {
		return formatString(number, "#,##0.00");
	}

	/** A price with three decimals; a zero or unparsable value gives "". */
	public static String formatNonZero(String number) {
		// parseFloatOrNaN turns null and bad text into NaN, so those and an exact zero all give
		// ""; other text is parsed again by formatString, e.g. "12.3456" gives "12.346".
		float value = parseFloatOrNaN(number);
		return Float.isNaN(value) || value == 0 ? "" : formatString(number, "0.000");
	}

	/** Fixed number of decimals without grouping: (1.5f, 2) gives "1.50"; decimals below 0 give the three a price shows. */
	public static String formatFixed(float value, int decimals) {
		return formatDouble(value, decimalPattern(decimals < 0 ? 3 : decimals));
	}

	/** A price with the default three decimals; NaN (no value) gives "". */
	public static String formatDefault(float value) {
		return Float.isNaN(value) ? "" : formatFixed(value, -1);
	}

	/** Change or change-% with a "+" before a rise when showPlus is set: (0.5f, true, 2) gives "+0.50". */
	public static String formatWithSign(float value, boolean showPlus, int digits) {
		// Zero and falls get no "+"; a fall keeps the "-" that DecimalFormat writes, so (-0.5f,
		// true, 2) gives "-0.50".
		return (showPlus && value > 0 ? "+" : "") + formatFixed(value, digits);
	}

	/** Decimals for a value so that about four figures show: 3 below 10, 2 below 100, 1 below 1000, else 0. */
	public static int getDecimalDigits(float value) {
		float size = Math.abs(value);
		// The absolute value sizes a fall like a rise: -12.5f gives 2, 999.9f gives 1, 1000f gives
		// 0.
		return size < 10 ? 3 : size < 100 ? 2 : size < 1000 ? 1 : 0;
	}

	/** Between minDecimals and maxDecimals decimals (below 0: 3), grouped when grouping: (1234.5, 1, true, -1) gives "1,234.5". */
	public static String formatWithDigits(double value, int minDecimals, boolean grouping, int maxDecimals) {
		DecimalFormat format = new DecimalFormat();
		format.setGroupingUsed(grouping);
		format.setMaximumFractionDigits(maxDecimals < 0 ? 3 : maxDecimals);
		// Set after the maximum: when the minimum is larger, DecimalFormat raises the maximum to
		// match, so (1.0, 4, false, 2) gives "1.0000".
		format.setMinimumFractionDigits(minDecimals);
		return format.format(value);
	}

	/** Volume or turnover in the units of the language index (0 en: K/M/B, 1 and 2: wan/yi), the scaled number in pattern: 1234567 gives "1.23M". */
	public static String formatAmount(int language, double value, String pattern, Context context) {
		// Sizes are tried largest first and the first one the magnitude reaches wins: language 0,
		// "0.00" and 1234567 skip 1e9, match 1e6 and give 1.234567, shown as "1.23" plus "M";
		// -2500 gives "-2.50K". A language outside 0–2 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < UNIT_SIZES[language].length; i++) {
			if (Math.abs(value) >= UNIT_SIZES[language][i]) {
				return formatDouble(value / UNIT_SIZES[language][i], pattern) + UNIT_NAMES[language][i];
			}
		}
		// Below the smallest unit (1e3 in English, 1e4 in both Chinese rows) the value is not
		// scaled, e.g. 9999 with language 1 gives "9999.00".
		return formatDouble(value, pattern);
	}

	/** formatAmount of a numeric string with two decimals; text that is no number comes back unchanged. */
	public static String formatAbbreviated(int language, String number, Context context) {
		try {
			// The same parse as formatWith, so null or non-numeric text comes back as itself.
			return formatAmount(language, Double.parseDouble(number.trim().replace(",", "")), "0.00", context);
		} catch (Exception e) {
			return number;
		}
	}

	/** formatAmount in the units of the context's locale when withUnits, else formatFixed. */
	public static String formatWithLocaleUnits(float value, boolean withUnits, int decimals, Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only language and country decide: zh_CN gives 1, any other zh locale (zh_TW, zh_HK,
		// plain zh) gives 2, every other language gives 0.
		int language = !locale.getLanguage().equals("zh") ? 0 : locale.getCountry().equals("CN") ? 1 : 2;
		// On the unit path, decimals of 0 or below give pattern "0" and show no decimals, whereas
		// formatFixed reads below 0 as three.
		return withUnits ? formatAmount(language, value, decimalPattern(decimals), context) : formatFixed(value, decimals);
	}

	private static String decimalPattern(int decimals) {
		// Turns a char array of NULs into zeros: 3 gives "0.000"; 0 or below gives "0".
		return decimals <= 0 ? "0" : "0." + new String(new char[decimals]).replace('\0', '0');
	}

	/** Float.parseFloat, NaN when the text is null or no number. */
	public static float parseFloatOrNaN(String text) {
		try {
			// Float.parseFloat throws NullPointerException on null and NumberFormatException on
			// bad text, and both land in the catch; commas are not accepted, so "1,234" gives NaN.
			return Float.parseFloat(text);
		} catch (Exception e) {
			return Float.NaN;
		}
	}

	/** Sign of a minus b read as numbers (a rise is above 0); 0 when either is no number. */
	public static int compareFloatStrings(String a, String b) {
		float x = parseFloatOrNaN(a);
		float y = parseFloatOrNaN(b);
		// A missing number on either side compares as equal; otherwise the sign comes from
		// Float.compare, e.g. ("10.5", "10.2") is positive.
		return Float.isNaN(x) || Float.isNaN(y) ? 0 : Float.compare(x, y);
	}

	/** Sign of the new value minus the number the view still shows; call it before setText. */
	public static int compareViewValue(TextView view, String value) {
		// The new value comes first, so a rise over the shown text is positive; after setText the
		// view holds the new value and the result would always be 0.
		return compareFloatStrings(value, view.getText().toString());
	}

	/** Null-safe equality. */
	public static boolean isStringEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** True when text drawn in the view's paint is wider than width pixels (the caller then shows "more"). */
	public static boolean isTextTooLarge(TextView view, String text, int width) {
		// measureText uses the view's current paint, so the text size and typeface must already be
		// set on the view.
		return view.getPaint().measureText(text) > width;
	}

	/** The next price on a tick ladder: the multiple of step just above price, or just below it when down. */
	public static double roundToMultiple(double price, double step, boolean down) {
		// A zero step would make the BigDecimal division throw, so the price is returned as it is.
		if (step == 0) {
			return price;
		}
		BigDecimal size = BigDecimal.valueOf(step);
		// BigDecimal.valueOf goes through the double's decimal text, so a step like 0.05 divides
		// exactly. The quotient is rounded away from the direction of travel: up with 10.02 and
		// 0.05 takes floor(200.4) = 200.
		BigDecimal steps = BigDecimal.valueOf(price).divide(size, 0, down ? RoundingMode.CEILING : RoundingMode.FLOOR);
		// Then one step is taken in the direction of travel, so the result always leaves the
		// price: 200 + 1 gives 10.05; an on-tick 10.05 gives 201 + 1, so 10.10 upward, or ceiling
		// 201 - 1, so 10.00 downward.
		return steps.add(BigDecimal.valueOf(down ? -1 : 1)).multiply(size).doubleValue();
	}

	/** A queue or detail value: a whole number gets thousands separators, anything else comes back unchanged. */
	public static String formatValue(String value) {
		// The pattern also groups fractional values and keeps up to three decimals, e.g.
		// "1234.5678" gives "1,234.568"; only non-numeric text comes back unchanged.
		return formatString(value, "#,##0.###");
	}

	/** Parses a number that may carry commas or a K/M/B suffix: "1.5M" gives 1500000; blank or unparsable text gives 0. */
	public static float parseAbbreviatedNumber(String text) {
		// Null returns 0 at once; empty or blank text reaches parseFloat and gives 0 through the
		// catch.
		if (text == null) {
			return 0;
		}
		// Upper-casing lets lower-case suffixes work too: "2.5k" gives 2500.
		String s = text.trim().replace(",", "").toUpperCase();
		float unit = 1;
		if (s.endsWith("K")) {
			unit = 1e3f;
		} else if (s.endsWith("M")) {
			unit = 1e6f;
		} else if (s.endsWith("B")) {
			unit = 1e9f;
		}
		// The last char is cut only when a suffix matched; a lone "K" leaves "", which parses to
		// 0.
		if (unit != 1) {
			s = s.substring(0, s.length() - 1);
		}
		try {
			// The result is a float, so large values keep only about seven significant digits.
			return Float.parseFloat(s) * unit;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Parses a yyyy-MM-dd date; null when it does not parse. */
	public static Calendar parseCalendar(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(datePattern);
			// Strict parsing rejects fields out of range, such as month 13, instead of rolling
			// them over; text after a valid date is still ignored by parse.
			format.setLenient(false);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date.trim()));
			return calendar;
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}

	/** Whole calendar days left from {@code to} until {@code from} (a maturity date three days after today gives 3), counted in {@code to}'s time zone. */
	public static int daysBetween(Calendar from, Calendar to) {
		// A clone of to is reused for both dates, so neither argument changes and both are read in
		// to's time zone.
		Calendar day = (Calendar) to.clone();
		// clear() drops every field, hours included, so each date set below stands at midnight.
		day.clear();
		day.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		long start = day.getTimeInMillis();
		day.clear();
		day.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		// Rounding the millisecond difference absorbs a 23- or 25-hour day across a
		// daylight-saving change; the result is negative when from lies before to.
		return (int) Math.round((day.getTimeInMillis() - start) / 86400000.0);
	}

	/** Formats a calendar with a SimpleDateFormat pattern. */
	public static String formatCalendar(Calendar calendar, String pattern) {
		// Uses the default locale and time zone; the calendar's own time zone is not applied.
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/** Formats a calendar with datePattern. */
	public static String formatDate(Calendar calendar) {
		return formatCalendar(calendar, datePattern);
	}

	/** The server-corrected current time in compactTimePattern. */
	public static String formatCurrentTime() {
		// Formatted in the default time zone; with an offset of 60000 the time is one minute ahead
		// of the device clock.
		return new SimpleDateFormat(compactTimePattern).format(new Date(currentTimeWithOffset()));
	}

	/** Reads a date in inPattern and writes it in outPattern; text that does not parse comes back unchanged. */
	public static String reformatDate(String date, String inPattern, String outPattern) {
		try {
			// Unlike parseCalendar, parsing here is lenient, so fields out of range roll over,
			// e.g. month 13 becomes January of the next year.
			return new SimpleDateFormat(outPattern).format(new SimpleDateFormat(inPattern).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** Device time corrected by serverTimeOffset. */
	public static long currentTimeWithOffset() {
		// A positive offset means the server clock is ahead of the device.
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/** The first 20 symbols, the size of one quote request. */
	public static List<Integer> takeFirstTwenty(List<Integer> symbols) {
		// Copies the subList view so that later changes to either list leave the other alone;
		// fewer than 20 symbols gives all of them.
		return new ArrayList<Integer>(symbols.subList(0, Math.min(20, symbols.size())));
	}

	/** The symbols after the first 20 (a second request), null when there are no more. */
	public static List<Integer> getItemsBeyondLimit(List<Integer> symbols) {
		// Exactly 20 symbols gives null; 25 gives the last five.
		return symbols.size() <= 20 ? null : new ArrayList<Integer>(symbols.subList(20, symbols.size()));
	}

	/** Adds to target the quotes of data in the order of the symbols; a symbol with no quote is skipped. */
	public static void fillRecordsByOrder(List<MarketQuote2> target, List<Integer> symbols, List<?> data) {
		// For each symbol in order, the first quote whose key matches is added, so target follows
		// the symbols' order and a repeated symbol adds the same quote twice; every item must be a
		// MarketQuote2 or the cast throws ClassCastException.
		for (Integer symbol : symbols) {
			for (Object item : data) {
				MarketQuote2 quote = (MarketQuote2) item;
				// Keys are trimmed and their leading zeros removed, the lookahead keeping the last
				// char: "00005" matches 5 and "0000" matches 0.
				if (quote.getKey() != null && quote.getKey().trim().replaceFirst("^0+(?=.)", "").equals(String.valueOf(symbol))) {
					target.add(quote);
					break;
				}
			}
		}
	}

	/** The latest last-trade time among the quotes ("" when none has one), shown as the list's update time. */
	public static String findLargestValue(List<MarketQuote2> quotes) {
		String latest = "";
		for (MarketQuote2 quote : quotes) {
			// Times are compared as text, so they order correctly only when all share one
			// fixed-width format; null quotes and null times are skipped, and an empty list gives
			// "".
			if (quote != null && quote.getLastTradeTime() != null && quote.getLastTradeTime().compareTo(latest) > 0) {
				latest = quote.getLastTradeTime();
			}
		}
		return latest;
	}

	/** Position of a main-chart type in ResourceMappings.periodIndexes (the main chart list); 0 when absent. */
	public static int findOrderIndex(int type) {
		// Math.max turns the -1 of indexOf into 0, so an unknown type falls back to the first
		// entry.
		return Math.max(0, indexOf(ResourceMappings.periodIndexes, type));
	}

	/** Position of a sub-chart type in ResourceMappings.numberSequence (the sub chart list); 0 when absent. */
	public static int findSecondaryIndex(int type) {
		return Math.max(0, indexOf(ResourceMappings.numberSequence, type));
	}

	/** Where a period id stands in ResourceMappings.periodOptionsA: part 0 gives the row (period type), part 1 the column; 0 when absent. */
	public static int findGroupIndex(int period, int part) {
		// Rows are searched from the top and the first row that holds the period wins; any part
		// other than 0 returns the column.
		for (int row = 0; row < ResourceMappings.periodOptionsA.length; row++) {
			int column = indexOf(ResourceMappings.periodOptionsA[row], period);
			if (column >= 0) {
				return part == 0 ? row : column;
			}
		}
		return 0;
	}

	/**
	 * Linear search giving -1 when the value is absent; the callers above map that to 0.
	 */
	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/** Decodes HTML entities, e.g. in issuer names. */
	public static String unescapeHtml(String text) {
		// The whole text is parsed as HTML, so tags are removed along with the entities being
		// decoded.
		return Html.fromHtml(text).toString();
	}

	/** URLDecoder.decode. */
	public static String urlDecode(String text, String charset) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, charset);
	}

	/** Text read byte for byte (ISO-8859-1) decoded again as Big5. */
	public static String decodeBig5(String text) {
		return recode(text, "Big5");
	}

	/** Text read byte for byte (ISO-8859-1) decoded again as GB2312. */
	public static String decodeGb2312(String text) {
		return recode(text, "GB2312");
	}

	/** Text read byte for byte (ISO-8859-1) decoded again as UTF-8; null stays null. */
	public static String decodeUtf8(String text) {
		return recode(text, "UTF-8");
	}

	private static String recode(String text, String charset) {
		try {
			// ISO-8859-1 maps each char below 256 back to a single byte, so text that was read as
			// Latin-1 yields its original bytes, which are then decoded in charset; chars above
			// 255 become '?'. Any failure, null text included, returns the input.
			return new String(text.getBytes("ISO-8859-1"), charset);
		} catch (Exception e) {
			return text;
		}
	}

	/** MD5 digest of the UTF-8 text as lower-case hex. */
	public static String md5Hex(String text) {
		try {
			// A missing algorithm or charset gives null instead of an exception.
			return DigestUtil.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			return null;
		}
	}

	/** AES encryption of text with a key made from the given key string; Base64 of a random IV and the cipher text. */
	public static String encryptString(String text, String key) {
		try {
			byte[] iv = new byte[16];
			// A fresh random IV on every call makes the same text and key encrypt differently each
			// time.
			new SecureRandom().nextBytes(iv);
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
			// copyOf sizes the array for both parts with the IV already in bytes 0–15; arraycopy
			// then puts the cipher text after it, the layout decryptString relies on.
			byte[] out = Arrays.copyOf(iv, iv.length + data.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException | IOException e) {
			// Failure gives "", which a successful call never returns because the IV alone fills
			// 16 bytes.
			return "";
		}
	}

	/** Inverse of encryptString with the same key; "" when the text is empty or was not encrypted with that key. */
	public static String decryptString(String text, String key) {
		try {
			// The Base64 is decoded first; malformed text throws IllegalArgumentException, caught
			// below as a RuntimeException.
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16));
			// The first 16 bytes are the IV and the rest is the cipher text; input shorter than 16
			// bytes gives a negative length, and doFinal throws IllegalArgumentException, so the
			// result is "".
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (GeneralSecurityException | IOException | RuntimeException e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException, IOException {
		// Both directions derive the key the same way: DigestUtil.hashBytes of the UTF-8 key
		// string, of which only the first 16 bytes are used, making an AES-128 key.
		byte[] hash = DigestUtil.hashBytes(key.getBytes("UTF-8"), 2);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/** -1 when the new password and its confirmation are acceptable, else the string id of the error. */
	public static int validatePasswordInput(String password, String confirm) {
		// The checks run in this order, so an empty password is reported before an empty
		// confirmation, and a non-ASCII password before a mismatch.
		if (password.equals("")) {
			return R.string.enterprise_enter_new_password;
		} else if (confirm.equals("")) {
			return R.string.enterprise_enter_confirm_new_password;
		} else if (!password.matches("\\A\\p{ASCII}*\\z")) {
			return R.string.enterprise_invalid_input;
		} else if (!password.equals(confirm)) {
			return R.string.enterprise_password_not_match;
		}
		return -1;
	}

	/**
	 * Fallback for the server-info (spread table) record when its reply is dirty or fails. The
	 * device keeps no copy of that record, so there is none to give: null.
	 */
	public static QuoteMarker loadRecordsFromServer(MWinner app) {
		return null;
	}

	/** HTTP GET body as UTF-8 text; see fetchContent. */
	public static String httpGet(MWinner app, String url) throws IOException {
		return fetchContent(app, url, false);
	}

	/**
	 * HTTP GET of url, through the HTTP proxy MWinner holds (host getUserName, port getSourceType)
	 * when a host is set, else through the system's proxy settings. The body comes back as UTF-8 text, or byte for byte (ISO-8859-1) when
	 * raw, for decodeGb2312/decodeBig5. Timeouts throw SocketTimeoutException.
	 */
	public static String fetchContent(MWinner app, String url, boolean raw) throws IOException {
		// A null or empty host uses the default connection; any other host forces an HTTP proxy at
		// that host on port getSourceType, in place of the system settings.
		String host = app.getUserName();
		URL address = new URL(url);
		// Without an app proxy the system's proxy settings (http.proxyHost/http.proxyPort) apply.
		HttpURLConnection connection = (HttpURLConnection) (host == null || host.equals("") ? address.openConnection()
				: address.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, app.getSourceType()))));
		// raw maps each byte to one char, so recode can later rebuild the bytes and decode them as
		// GB2312 or Big5.
		return read(connection, raw ? "ISO-8859-1" : "UTF-8");
	}

	/** HTTPS (or HTTP) GET body as UTF-8 text, without the app proxy. */
	public static String fetchHttpsContent(String url) throws IOException {
		// The same 15 s timeouts apply through read, and the system proxy settings are used.
		return read((HttpURLConnection) new URL(url).openConnection(), "UTF-8");
	}

	private static String read(HttpURLConnection connection, String charset) throws IOException {
		// Both timeouts must be set before getInputStream, which is the call that opens the
		// connection.
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// getInputStream throws IOException for an error status of 400 and above, so an error body
		// is never returned; try-with-resources closes the stream and finally disconnects even on
		// failure.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// The whole body is buffered before decoding, so a multi-byte char split between two
			// reads still decodes correctly.
			return out.toString(charset);
		} finally {
			connection.disconnect();
		}
	}

	/** Lower-case type name of the active network ("wifi", "mobile"), "" when there is none. */
	public static String getNetworkName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no network; Locale.US keeps the lower-casing
		// independent of the app locale, e.g. of a Turkish dotless i.
		return info == null ? "" : info.getTypeName().toLowerCase(Locale.US);
	}

	/** True when a network is connected. */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// An active network that is still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	/** The first IPv4 address of the device that is not loopback, "" when there is none. */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the platform lists them, and the
			// first non-loopback IPv4 wins; IPv6 addresses are skipped.
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		// Reached when no address qualifies or when any exception ended the search.
		return "";
	}

	/** The device serial number (Build.SERIAL). */
	public static String getDeviceId() {
		return Build.SERIAL;
	}

	/** Switches the app locale to the language index (0 en, 1 sc, 2 tc) before resources load. */
	public static void setLanguage(Context context, int language) {
		// The default locale is set too, so the DecimalFormat and SimpleDateFormat calls in this
		// class follow the language; an index outside 0–2 throws before anything changes.
		Locale.setDefault(LOCALES[language]);
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = LOCALES[language];
		// Affects resources loaded afterwards; views already built keep the text they have.
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/** Sets the activity theme before its views are made: 1 dark, anything else light. */
	public static void applyTheme(Activity activity, int theme) {
		// Only 1 selects the dark platform theme; -1 and every other value give the light one.
		activity.setTheme(theme == 1 ? android.R.style.Theme_Black_NoTitleBar : android.R.style.Theme_Light_NoTitleBar);
	}

	/** Hides the soft keyboard shown for the field. */
	public static void hideKeyboard(Activity activity, EditText field) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(field.getWindowToken(), 0);
	}

	/** Tells the home-screen widget the stock last viewed (its PASS_LATEST_CODE broadcast); "" asks it to reload its settings. */
	public static void broadcastLatestCode(Context context, String symbol) {
		// setPackage limits delivery to receivers inside this app, and the action string must
		// match the receiver's filter exactly.
		context.sendBroadcast(new Intent("com.valletro.abci.hk.action.PASS_LATEST_CODE").setPackage(context.getPackageName()).putExtra("symbol", symbol));
	}

	/** Page tracking: pages are reported to no analytics service, so nothing is done. */
	public static void noopContext(Activity activity, String pageName) {
	}

	/** A removed debug log: nothing is done. */
	public static void noopPair(String tag, String message) {
	}

	/** Prefix of page names: the language code and "/", e.g. "en/"; the flags chose parts of an analytics path that is not sent. */
	public static String getLayoutSuffix(Application application, int language, boolean flag1, boolean flag2, boolean flag3) {
		// languageCodes is indexed directly, so language must be a valid index into it.
		return ResourceMappings.languageCodes[language] + "/";
	}

	/** Opens main-menu page menuId through SwitchActivity (0 home, 1 quote, 2 top 20, 3 indices, 4 news, 5 trade, 100 quit, 101 login) and closes the caller when finish is set. */
	public static void openMainMenu(Activity activity, int menuId, boolean finish) {
		openMainMenuWithBundle(activity, menuId, finish, new Bundle());
	}

	/**
	 * openMainMenu passing extras: SwitchActivity gets them under "bundle" with "main_menu" set.
	 * Activities above an earlier SwitchActivity are closed, so the session ends only when the
	 * one page SwitchActivity opened returns.
	 */
	public static void openMainMenuWithBundle(Activity activity, int menuId, boolean finish, Bundle extras) {
		// The id goes into the caller's own Bundle, so a bundle reused after this call still
		// carries main_menu.
		extras.putInt("main_menu", menuId);
		// The class is set by name, so a missing SwitchActivity fails here with
		// ActivityNotFoundException.
		activity.startActivity(new Intent().setClassName(activity, SWITCH_ACTIVITY).putExtra("bundle", extras)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (finish) {
			// finish runs after startActivity, so the new screen is already requested when the
			// caller closes.
			activity.finish();
		}
	}

	/** Goes home (main menu 0) showing dialog dialogId there, e.g. 6 logged out, 11 duplicate login, which SwitchActivity sends to the login screen. */
	public static void goToPage(Activity activity, int dialogId, boolean finish) {
		goToPageWithTarget(activity, dialogId, finish, null);
	}

	/** goToPage passing a page name on as "message" (the login screen's pending page). */
	public static void goToPageWithTarget(Activity activity, int dialogId, boolean finish, String target) {
		Bundle extras = new Bundle();
		// Both extras are always set; a null target is stored as a null message.
		extras.putInt("dialog_id", dialogId);
		extras.putString("message", target);
		openMainMenuWithBundle(activity, 0, finish, extras);
	}

	/** Quit: main menu 100, which ends the session and closes the app's screens. */
	public static void openHomeMenu(Activity activity) {
		openMainMenu(activity, 100, true);
	}

	/** Starts target and closes the caller when finish is set. */
	public static void startActivity(Activity activity, Class<?> target, boolean finish) {
		startActivityWithExtras(activity, target, finish, null);
	}

	/** Starts target with extras under "bundle" (where every screen reads them) and closes the caller when finish is set. */
	public static void startActivityWithExtras(Activity activity, Class<?> target, boolean finish, Bundle extras) {
		// With null extras the Intent still carries the "bundle" key, holding null.
		activity.startActivity(new Intent(activity, target).putExtra("bundle", extras));
		if (finish) {
			activity.finish();
		}
	}

	/** startActivityWithExtras for a result (request code 0). */
	public static void startActivityForResultWithExtras(Activity activity, Class<?> target, boolean finish, Bundle extras) {
		openActivityForResult(activity, target, finish, extras, 0);
	}

	/** startActivityWithExtras for a result with the given request code. */
	public static void openActivityForResult(Activity activity, Class<?> target, boolean finish, Bundle extras, int requestCode) {
		activity.startActivityForResult(new Intent(activity, target).putExtra("bundle", extras), requestCode);
		// A caller finished here is gone when the result is sent back, so finish together with a
		// result request leaves no one to receive it.
		if (finish) {
			activity.finish();
		}
	}

	/** A message with one button (listener may be null); built, not shown. */
	public static AlertDialog createMessageDialog(Activity activity, String message, String button, DialogInterface.OnClickListener listener) {
		// A null listener still gives a button, which only dismisses the dialog.
		return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, listener).create();
	}

	/** A titled message with one button; built, not shown. */
	public static AlertDialog createAlertDialog(Activity activity, String title, String message, String button, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, listener).create();
	}

	/** A message with an OK and a cancel button; built, not shown. */
	public static AlertDialog createConfirmDialog(Activity activity, String message, String okText, DialogInterface.OnClickListener ok,
			String cancelText, DialogInterface.OnClickListener cancel) {
		return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel).create();
	}

	/** A titled message with an icon (0 for none) and one button. */
	public static AlertDialog createIconDialog(Activity activity, String title, String message, int icon, String button,
			DialogInterface.OnClickListener listener) {
		// Null text for the second button means only the first appears.
		return createIconDialog(activity, title, message, icon, button, listener, null, null);
	}

	/** A titled message with an icon (0 for none), a first and, when its text is not null, a second button. */
	public static AlertDialog createIconDialog(Activity activity, String title, String message, int icon, String button,
			DialogInterface.OnClickListener listener, String button2, DialogInterface.OnClickListener listener2) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setIcon(icon).setPositiveButton(button, listener)
				.setNegativeButton(button2, listener2).create();
	}
}
