/*
 * Returns the toneless pinyin of the first syllable of a string, or the string itself when
 * conversion gives null.
 */
package com.jalteno.auction.utils;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public class PinyinUtil {

	public static final String SEPARATOR = " ";
	
	/**
	 * 获取首字拼音
	 * @return 拼音
	 */
	public static String getFirstSpell(String chinese) {
		String py = PinyinHelper.convertToPinyinString(chinese, SEPARATOR, PinyinFormat.WITHOUT_TONE);
		if(py != null){
			// For example, "bei jing" for 北京 yields "bei".
			return py.split(SEPARATOR)[0];
		}else{
			return chinese;
		}
	}
	
	
}
