/*
 * Enum singleton that supplies Universal Image Loader display options for user avatars, product
 * images, banners and group avatars. Four option sets are built once when the enum initializes and
 * are shared by every caller, while the group and person getters build a fresh set on each call.
 * All sets cache in memory and on disk, decode as RGB_565 and honor EXIF orientation; they differ
 * only in placeholder image and displayer.
 */
package com.jalteno.auction.utils;

import android.graphics.Bitmap;

import com.jalteno.auction.AuctionApplicationContext;
import com.jalteno.auction.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/***
 * 图片在加载时的默认配置<br>
 * 把经常使用的默认配置局域敌都在此<br>
 * 登入用户头像<br>
 * ...<br>
 * 
 */
public enum ImageLoadConfig {
	/**
	 * Initializing INSTANCE builds the rounded product option, which reads a dimension through
	 * AuctionApplicationContext.Instance(), so that context must be ready before the first access.
	 */
	INSTANCE;

	// 登入用户图片配置
	private DisplayImageOptions mDefaultOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_user)
			.showImageForEmptyUri(R.drawable.default_user)
			.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(false).considerExifParams(true).build();

	// 产品图片圆角配置
	private DisplayImageOptions mRadiusGoodOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.auction_good_default)
			.showImageForEmptyUri(R.drawable.auction_good_default)
			.showImageOnFail(R.drawable.auction_good_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(false)
			.considerExifParams(true)
			.displayer(
					new RoundedBitmapDisplayer(AuctionApplicationContext
							.Instance()
							.getResources()
							.getDimensionPixelSize(R.dimen.common_radius)))
			.build();

	// 产品图片默认配置
	private DisplayImageOptions mDefaultGoodOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.auction_good_default)
			.showImageForEmptyUri(R.drawable.auction_good_default)
			.showImageOnFail(R.drawable.auction_good_default)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
			.considerExifParams(true).build();

	// BannerView默认图片配置
	private DisplayImageOptions mBannerOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(null).showImageForEmptyUri(null)
			.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
			.considerExifParams(true).build();

	/**
	 * No placeholder drawable is set for loading, an empty address or failure.
	 */
	public DisplayImageOptions getBannerOption() {
		return mBannerOption;
	}

	/**
	 * User avatar option, using the default_user placeholder for loading, an empty address and
	 * failure.
	 */
	public DisplayImageOptions getDefaultImageOptions() {
		return mDefaultOption;
	}

	public DisplayImageOptions getDefaultGoodImageOptions() {
		return mDefaultGoodOption;
	}

	/**
	 * Same as getDefaultGoodImageOptions, except that corners are rounded by the common_radius
	 * dimension in pixels.
	 */
	public DisplayImageOptions getRadiusGoodOptions() {
		return mRadiusGoodOption;
	}

	/**
	 * 群头像，默认图片配置
	 */
	public DisplayImageOptions getGroupImageOptions() {
		// Built anew on each call, with the avatar settings but the default_group placeholder.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_group)
				.showImageForEmptyUri(R.drawable.default_group)
				.showImageOnFail(R.drawable.default_group).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).considerExifParams(true).build();
	}

	/*
	 * 个人默认头像配置
	 */

	public DisplayImageOptions getPersonImageOptions() {
		// Same settings as getDefaultImageOptions, but a new instance on each call instead of the
		// shared one.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageForEmptyUri(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).considerExifParams(true).build();
	}

}
