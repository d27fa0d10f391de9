/*
 * Returns image addresses unchanged when they contain NoImage.png or already start with the image
 * server prefix; otherwise it prepends the server address and appends watermark parameters.
 */
package com.jalteno.auction.utils;

/***
 * 获取图片的url链接<br>
 * 不是完整图片地址时拼接图片服务器地址和水印参数<br>
 * 否则直接使用原地址<br>
 * 
 */
public class JudgeImageUrl {
	public static String IntegerUrl(String imgPath) {
		if (imgPath.contains("NoImage.png")) {
			return imgPath;

		} else if (!imgPath
				.contains("http://images.example")) {
			return "http://images.example/"
					+ imgPath
					+ "@watermark=1&&object=bXl0cnkucG5nQDEwMFA&t=90&p=9&x=10&y=10";

		} else {
			return imgPath;
		}
	}
}
