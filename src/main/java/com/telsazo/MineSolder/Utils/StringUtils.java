package com.telsazo.MineSolder.Utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * Cuts the string into pieces of at most length characters, in order.
	 */
	public static List<String> stringSplit(String s, int length) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < s.length(); i += length) {
			list.add(s.substring(i, Math.min(s.length(), i + length)));
		}
		return list;
	}
}
