/*
 * Orders maps by the toneless pinyin of the string stored under the key given at construction,
 * compared case-insensitively, so Chinese text sorts by pronunciation.
 */
package com.jalteno.auction.utils;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.Comparator;
import java.util.Map;

public class PinyinComparator implements Comparator<Map<String, Object>> {

	private String pinyinType = "";
	public PinyinComparator(String _pinyinType){
		pinyinType = _pinyinType;
	}
	
	@Override
	public int compare(Map<String, Object> o1, Map<String, Object> o2) {
		// The value under the key must be a String; any other type fails this cast.
		String py1 = PinyinHelper.convertToPinyinString((String) o1.get(pinyinType), PinyinUtil.SEPARATOR, PinyinFormat.WITHOUT_TONE);
		String py2 = PinyinHelper.convertToPinyinString((String) o2.get(pinyinType), PinyinUtil.SEPARATOR, PinyinFormat.WITHOUT_TONE);
		return py1.compareToIgnoreCase(py2);
	}

}
