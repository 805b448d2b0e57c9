/*
 * Used to sort contact rows. Returning 0 for equal letters leaves rows of one letter tied with
 * each other.
 */
package cn.com.minovio.child.module.classes.message.contact;

import cn.com.minovio.child.JSONullableObject;

import java.util.Comparator;

/**
 * Orders contact rows by their "letter": the "教师" section first, then A to Z, so that rows of
 * one letter stay together under one sticky header.
 */
public class MyComparator implements Comparator<JSONullableObject> {

	@Override
	public int compare(JSONullableObject o1, JSONullableObject o2) {
		String letter1 = o1.getString("letter");
		String letter2 = o2.getString("letter");
		if (letter1.equals(letter2)) {
			return 0;
		} else if ("教师".equals(letter1)) {
			return -1;
		} else if ("教师".equals(letter2)) {
			return 1;
		}
		// Other letters compare with String.compareTo, so "A" comes before "B". "教师" needs its own
		// checks above because its characters would otherwise sort after Latin letters.
		return letter1.compareTo(letter2);
	}
}
