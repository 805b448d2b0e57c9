/*
 * Steps the current date back to the last Sunday before this week's Monday and formats it.
 */
package cn.com.minovio.child.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Calendar helpers.
 */
public class CalendarUtil {

	/**
	 * The Sunday that ends the previous week (weeks run Monday to Sunday), as yyyy-MM-dd.
	 */
	public static String getPreviousWeekSunday() {
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Days back to the latest Sunday before this week's Monday.
		int back = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - Calendar.SUNDAY;
		// Adding to the day of month rolls across month and year boundaries. For example,
		// Wednesday (4) goes back 3 days, Monday back 1, and Sunday back 7.
		calendar.add(Calendar.DAY_OF_MONTH, -back);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
