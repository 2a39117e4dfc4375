package app.common;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Static helpers shared by the models and screens. */
public class AppUtils {

	/** Formats a number with a DecimalFormat pattern, e.g. "0.000". */
	public static String formatDouble(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/** Parses text as a number and formats it with a DecimalFormat pattern: ("5", "00000") gives "00005"; text that is no number comes back unchanged. */
	public static String formatString(String number, String pattern) {
		try {
			return formatDouble(Double.parseDouble(number.trim().replace(",", "")), pattern);
		} catch (Exception e) {
			return number;
		}
	}

	/** A queue or detail value: a whole number gets thousands separators, anything else comes back unchanged. */
	public static String formatValue(String value) {
		return formatString(value, "#,##0.###");
	}

	/** Parses a number that may carry commas or a K/M/B suffix: "1.5M" gives 1500000; blank or unparsable text gives 0. */
	public static float parseAbbreviatedNumber(String text) {
		if (text == null) {
			return 0;
		}
		String s = text.trim().replace(",", "").toUpperCase();
		float unit = 1;
		if (s.endsWith("K")) {
			unit = 1e3f;
		} else if (s.endsWith("M")) {
			unit = 1e6f;
		} else if (s.endsWith("B")) {
			unit = 1e9f;
		}
		if (unit != 1) {
			s = s.substring(0, s.length() - 1);
		}
		try {
			return Float.parseFloat(s) * unit;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Parses a yyyy-MM-dd date; null when it does not parse. */
	public static Calendar parseCalendar(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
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
		Calendar day = (Calendar) to.clone();
		day.clear();
		day.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		long start = day.getTimeInMillis();
		day.clear();
		day.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		return (int) Math.round((day.getTimeInMillis() - start) / 86400000.0);
	}
}
