/*
 * Sorts strings in ascending order ignoring case, so "abc" equals "ABC" and "apple" comes before
 * "Banana".
 */
package com.wf.utils;

import java.util.Comparator;

/**
 * 英文字母排序（忽略大小写） 返回 升序的序列
 */
public class LanguageComparator_EN implements Comparator<String> {

	public int compare(String ostr1, String ostr2) {
		return ostr1.compareToIgnoreCase(ostr2);
	}
}
