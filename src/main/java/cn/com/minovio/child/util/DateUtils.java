/*
 * Both overloads build a new SimpleDateFormat on each call, using the default locale and time
 * zone; for example, 0 in UTC prints 1970-01-01 00:00.
 */
package cn.com.minovio.child.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a time in milliseconds since the epoch, in the device's time zone.
 */
public class DateUtils {

	public static String format(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
