/*
 * Keeps a static list of GIF emoji image paths (.jpg files on local storage) and an LRU cache of
 * decoded bitmaps. The static block runs on first use of the class: it scans a default folder and
 * then the current account's folder, adding matching paths to pathList in listing order.
 * getDisplayCount and getDisplayDrawable read that list by index. getDrawable serves a cached
 * bitmap or decodes the file, and cleanCache empties the cache. The account uid is read once, when
 * the class is first used.
 */
package com.jalteno.im.session.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalteno.auction.model.Account;
import com.jalteno.im.DemoCache;
import com.jalteno.im.ui.DrawableCompat;
import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 说明：解析动图
 */
public class GifEmojiParserUtil {
	/**
	 * The LruCache counts entries here, so it holds at most 24 bitmaps.
	 */
	private static final int MAX_SIZE = 24;
	    
	    /**
	     * The list order sets the image indexes that the adapters use.
	     */
	    public static final List<String> pathList = new ArrayList<String>();
	    
	    /**
	     * Every added path maps to false.
	     */
	    public static final Map<String, Boolean> pathDelMapList = new HashMap<String, Boolean>();
	    
	    public static final Map<String, String> GifpathList = new HashMap<String, String>();
	    
	private static String account; 
    
    /**
     * 图片缓存
     */
    private static LruCache<String, SoftReference<Bitmap>> drawableCache;

	static {
    	DemoCache.getContext();
    	account =  Account.INSTANCE.getUid();
    	// The folder paths are built by plain string concatenation onto root.
    	String root=  StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE);
    	File defualtgif= new File(root + "default/emoji/");
    	// Default images are scanned first, so they take the lowest indexes.
    	initGif(defualtgif);
    	File file= new File(root + account + "/emoji/");
    	initGif(file);
    	
    	drawableCache =  new LruCache<String, SoftReference<Bitmap>>(MAX_SIZE) {
			@Override
			protected void entryRemoved(boolean evicted, String key, SoftReference<Bitmap> oldValue,
					SoftReference<Bitmap> newValue) {
				// Recycles the old bitmap only when a different live bitmap replaces it. Plain
				// eviction passes a null newValue, so the bitmap is left alone.
				if (oldValue != null && newValue != null && oldValue.get() != null
						&& newValue.get() != null && oldValue.get() != newValue.get()) {
					if(oldValue.get().isRecycled()){
						return ;
					}
					oldValue.get().recycle();
				}

			}
		};
    }
	    
	    public static final int getDisplayCount() {
	        return pathList.size();
	    }
	    
	    /**
	     * An index out of range returns null.
	     */
	    public static final Drawable getDisplayDrawable(Context context, int index) {
	        String text = null;
	        if (index >= 0 && index < pathList.size())
	            text = pathList.get(index);
	        
	        return text == null ? null : getDrawable(context, text);
	    }
	    
	    
	    /**
	     * 
	     * @param file 路径
	     */
	    public static void initGif(File file){
	    	// 如果原本的不存在新建一个
			if (!file.exists() && !file.isDirectory()) {
				// Creates a missing folder, so the listing below has a folder to read.
				file.mkdirs();
			}
	    	if(file.exists()){
				File[] listFile=file.listFiles();
				for(int j=0;j<listFile.length;j++){
				if(listFile[j].isFile()){
					String s=listFile[j].getAbsolutePath();
					if(TextUtils.isEmpty(s)){
						continue;
					}
					// Takes the text from the last dot on. The match is exact and case-sensitive,
					// so only ".jpg" passes.
					String type = s.substring(s.lastIndexOf(".", s.length()));
					if (!type.equals(".jpg")) {// jpg格式
						continue;
					}
					pathList.add(s);
					pathDelMapList.put(s,false);// 默认未选中
					}
				}	
			}
	    }
	    
	    public static final Drawable getDrawable(Context context, String text) {
	        if (text == null)
	            return null;
	        Bitmap drawable = null;
	        // A hit needs both the entry and its softly held bitmap, since the bitmap may already
	        // have been cleared.
	        if (drawableCache.get(text) != null
					&& drawableCache.get(text).get() != null) {
	        	drawable = drawableCache.get(text).get();
			} else {
				// On a miss the file is decoded, and the decode adds it to the cache itself.
				drawable = loadAssetBitmap(context, text);
			}
	        return DrawableCompat.createBitmap(context.getResources(), drawable);
	    }
	    
	    /**
		 * 加载本地图片
		 * 
		 * @param context
		 * @param bitmapName
		 *            图片文件的路径
		 * @return bitmap
		 */
		private static Bitmap loadAssetBitmap(final Context context, String bitmapName) {

			InputStream is = null;
			Bitmap bitmap = null;
			try {
				Resources res = context.getResources();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// 可能需要修改
                opt.inDensity = DisplayMetrics.DENSITY_HIGH;
				DisplayMetrics metrics = res.getDisplayMetrics();
				// The decoder scales from high density to the screen density, e.g. a 480 dpi
				// screen doubles the size, and the sample size then shrinks the image.
				opt.inScreenDensity = metrics.densityDpi;
				opt.inTargetDensity = metrics.densityDpi;
				opt.inSampleSize = 6;
				File file = new File(bitmapName);
				Uri uri = Uri.fromFile(file);
				is = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(is, new Rect(), opt);
				if (bitmap != null) {
					// Only successful decodes are cached, keyed by the file path.
					drawableCache.put(bitmapName, new SoftReference<Bitmap>(
							bitmap));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a missing file, gives a null bitmap.
				bitmap = null;
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return bitmap;
		}
		
		
		/**
		 * 
		 * 说明：清除缓存
		 */
		public static void cleanCache() {
				if (drawableCache != null && drawableCache.size() > 0) {
					// evictAll passes a null newValue to entryRemoved, so bitmaps are not recycled
					// here.
					drawableCache.evictAll();
				}
				
		}

    
    
}
