/*
 * Builds a pinyin spelling of a string one character at a time through pinyin4j. It uses one
 * shared parser whose output format is fixed when the class loads.
 */
package cn.com.minovio.child.widget.contacts.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转换成拼音的类: each Chinese character becomes its pinyin in lower case without tone (the
 * first reading of a character with several), every other character is kept as it is. For
 * example "张三" gives "zhangsan" and "Tom" stays "Tom".
 */
public class CharacterParser {
	/**
	 * Created eagerly, so getInstance always returns the same parser, already set up.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public String getSelling(String chinese) {
		StringBuilder buffer = new StringBuilder();
		// Works one char at a time, so an empty string gives an empty result.
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j gives null for a character that is not Chinese. A format error is
				// printed and treated the same way, so such characters are copied unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
