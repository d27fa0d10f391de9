/*
 * Scales a bitmap to an exact target size, stretching each axis separately, so the aspect ratio is
 * not kept.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PictureZoom {
	private Context context;
	public PictureZoom(Context context){
		this.context = context;
	}
	
	//对于采集拍摄照片的缩放
	public Bitmap Zoom(Bitmap bitmap,float display_x,float display_y){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// For example, a 400x300 bitmap with display 200x200 gets scaleX 0.5 and scaleY about
		// 0.667.
		float scaleX = display_x/width;
		float scaleY = display_y/height;
		Matrix mtr = new Matrix();
		mtr.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, mtr, true);
	}

}
