/*
 * Name checks and cleanup for text typed as a Chinese name.
 */
package cn.com.minovio.child.util;

/**
 * Checks for a person's name in Chinese: Chinese characters, with "·" between the parts of a
 * transcribed name.
 */
public class StringUtils {

	public static boolean isChineseName(char c) {
		// The range is the main block of CJK ideographs; the middle dot is the separator.
		return (c >= '\u4e00' && c <= '\u9fa5') || c == '\u00b7';
	}

	/**
	 * Drops spaces and punctuation.
	 */
	public static String StringFilter(String str) {
		// \p{Punct} covers ASCII punctuation only, so the full-width Chinese marks are listed as
		// well.
		return str.replaceAll("[\\p{Punct}\\p{Space}！￥…（）—【】‘’“”；：，。、？《》]", "");
	}

	/**
	 * True when every character may stand in a Chinese name (so also for "").
	 */
	public static boolean checkString(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!isChineseName(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
