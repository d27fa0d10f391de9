/*
 * Formats a byte count as a short size string, picking B, K, M or GB by 1024-based thresholds and
 * rounding half-up to 0, 1 or 2 decimals.
 */
package com.jalteno.im.util.image;

import java.math.BigDecimal;

public class PickerUtil {

	public static String getFileSizeString(long length) {
			String filterSize;
			BigDecimal bd;
			double dout;
			if (length <= 0) {
				filterSize = "0B";
			} else if (length < 1024) {
				filterSize = length + "B";
			} else if (length >= 1024 && length < 1024 * 1024) {
				dout = length * 1.0 / 1024;
				bd = new BigDecimal(dout);
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);//四舍五入
				// The int cast drops the ".0", so 1536 bytes (1.5) rounds to "2K".
				filterSize = (int) bd.doubleValue() + "K";
			} else if (length >= 1024 * 1024 && length < 1024 * 1024 * 1024) {
				// For example, 1572864 bytes gives 1.5, so the result is "1.5M".
				dout = length * 1.0 / (1024 * 1024);
				bd = new BigDecimal(dout);
				bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);//四舍五入
				filterSize = bd.doubleValue() + "M";
			} else {
				dout = length * 1.0 / (1024 * 1024 * 1024);
				bd = new BigDecimal(dout);
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);//四舍五入
				filterSize = bd.doubleValue() + "GB";
			}
			return filterSize;
	}
}
