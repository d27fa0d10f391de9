/*
 * Shared float ratios for sizing views relative to a measured dimension; AuctiongroupView
 * multiplies its width by icon and auctiongroupview_height. The products are float, and the
 * callers' int casts truncate them rather than round.
 */
package com.jalteno.auction.styleview;

public class RatioAttribute {
	public final static float spacingrate = 0.0041666f;
	public final static float oneHW  = 1.0041666f;
	public final static float twoHW = 0.8375f;
	public final static float three = 0.4979166f;
	public final static float four = 0.5f;
	public final static float five = 0.5f;
	/**
	 * For a 720 px width this gives 85.99..., which truncates to 85.
	 */
	public final static float icon = 0.1194444f;
	public final static float blankHW = 0.503125f;
	public final static float titleoneHW = 0.0916666f;
	public final static float titleonewW = 0.9125f;
	public final static float titletwoHW = 0.05f;
	public final static float titletwowW = 0.0875f;
	public final static float titleHW = 0.125f;
	/**
	 * For a 720 px width this gives 109.99..., which truncates to 109.
	 */
	public final static float auctiongroupview_height = 0.1527777f;
	public final static float onethreeHW = 0.5f;
	public static final float onethreeWH = 0.9958333f;
	public static final float onetwoWH = 0.9958333f;
	public static final float twotwoWH = 0.9916666f;
	public static final float twotwoHW = 0.3333333f;
	public static final float tilte = 0.2666666f;
	public static final float tiltelayout = 0.4333333f;
	public static final float stitlewW = 0.9166666f;
	public static final float stitlehH = 0.3166666f;
	public static final float blankHW1 = 0.4984375f;
	public static final float blankHW2 = 0.003125f;
	public static final float blankHW3 = 1.0031347f;
	public static final float blankHW4 = 0.0752351f;
	public static final float blankHW5 = 0.937304f;
	public static final float blankHW6 = 0.0626959f;
	public static final float blankHW7 = 0.8652037f;
	public static final float blankHW8 = 0.1666666f;
	public static final float blankHW9 = 0.8333333f;

}
