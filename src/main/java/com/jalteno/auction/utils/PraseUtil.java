/*
 * Saves and loads lists of phrases in a private preference file, storing each list as one
 * comma-joined string under its address key, through a lazily created singleton.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PraseUtil {
	private static PraseUtil prase = null;

	/** 返回单例 */
	public static PraseUtil getInstance() {
		if (prase == null) {
			prase = new PraseUtil();
		}
		return prase;
	}

	/** 从本地读取保存的短语列表 */
	public ArrayList<String> getPrases(Context context, String address) {
		ArrayList<String> prase_list = new ArrayList<String>();
		SharedPreferences perf = context.getSharedPreferences("prase_perf",
				context.MODE_PRIVATE);
		String prase = perf.getString(address, "");
		// Splits on commas, drops empty pieces and trims the rest, so a missing key gives an empty
		// list and a phrase that contains a comma comes back as two phrases.
		String[] temp = prase.split(",");
		for (int i = 0; i < temp.length; i++) {
			if(!temp[i].equals("")){
				prase_list.add(temp[i].trim());
			}
		}
		
		return prase_list;
	}
	
	public void setPrase(ArrayList<String> prase,Context context,String address){
		SharedPreferences perf = context.getSharedPreferences("prase_perf",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perf.edit();
		String object = prase.toString().trim();
		// ArrayList.toString gives "[a, b]"; removing the brackets stores "a, b", which getPrases
		// splits and trims back to a and b.
		editor.putString(address, object.substring(1, object.length()-1));
		LogUtil.i("jade", object);
		editor.commit();
	}

}
