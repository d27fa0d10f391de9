/*
 * Loads one banknote's encyclopedia record by id and fills an already-inflated detail layout with
 * its two images and labelled text rows. The four-argument constructor stores the banknote id,
 * screen metrics, the layout root and the tap callback. getView then binds every widget from that
 * root and calls getDetail, which issues an asynchronous GET. On success, setValues fills the rows
 * and starts the two image loads. Each image callback chooses a side-by-side or stacked layout
 * from its own bitmap's shape, and taps on either image go to the ToBigImage callback.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.PaperMoneyAfter49DetailActivity;
import com.jalteno.auction.model.EncyclopediasStruct;
import com.jalteno.auction.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperMoneyDetailView extends View {
	public Context context;
	public TextView fragment_paper_money_after49_detail_title;
	public ImageView h_positvieImg, h_nagetiveImg;
	public LinearLayout vt_ll;
	public ImageView v_positvieImg, v_nagetiveImg;
	public TextView fragment_paper_money_after49_serial, fragment_paper_money_after49_value,
			fragment_paper_money_after49_feature, fragment_paper_money_after49_age,
			fragment_paper_money_after49_name, fragment_paper_money_after49_size, fragment_paper_money_after49_release_time,
			fragment_paper_money_after49_disable_time, fragment_paper_money_after49_crownWord,
			fragment_paper_money_after49_number, fragment_paper_money_after49_printing_untiy,
			fragment_paper_money_after49_printing_techn, fragment_paper_money_after49_water_mark;
	public EncyclopediasStruct encyclopediasStruct;
	public String banknoteId;
	/**
	 * Screen metrics; only widthPixels is read, to size the portrait images to half the screen.
	 */
	public DisplayMetrics dm;
	/**
	 * Root of the detail layout. All widget lookups go through it rather than through this View,
	 * so it must be set (four-argument constructor) before getView runs.
	 */
	public View view;
	public ToBigImage toBigImage;

	public PaperMoneyDetailView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only constructor that sets view, dm, banknoteId and toBigImage; with the others, getView and
	 * setValues would dereference null fields.
	 */
	public PaperMoneyDetailView(Context context, String banknoteId, DisplayMetrics dm, View view) {
		super(context);
		this.context = context;
		this.banknoteId = banknoteId;
		this.dm = dm;
		this.view = view;
		// The context must be that activity, which also implements ToBigImage; any other context
		// makes this cast throw ClassCastException.
		this.toBigImage = (PaperMoneyAfter49DetailActivity) context;
	}

	public PaperMoneyDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PaperMoneyDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Widgets must be bound before the request is sent, because setValues, run from the response
	 * callback, writes straight into these fields.
	 */
	public void getView() {
		fragment_paper_money_after49_detail_title = (TextView) view.findViewById(R.id.fragment_paper_money_after49_detail_title);
		h_positvieImg = (ImageView) view.findViewById(R.id.fragment_paper_money_after49_detail_positive);
		h_nagetiveImg = (ImageView) view.findViewById(R.id.fragment_paper_money_after49_detail_nagetive);
		vt_ll = (LinearLayout) view.findViewById(R.id.fragment_paper_money_after49_detail_por_ll);
		v_positvieImg = (ImageView) view.findViewById(R.id.fragment_paper_money_after49_detail_positive_ver);
		v_nagetiveImg = (ImageView) view.findViewById(R.id.fragment_paper_money_after49_detail_nagetive_ver);

		fragment_paper_money_after49_serial = (TextView) view.findViewById(R.id.fragment_paper_money_after49_serial);
		fragment_paper_money_after49_value = (TextView) view.findViewById(R.id.fragment_paper_money_after49_value);
		fragment_paper_money_after49_feature = (TextView) view.findViewById(R.id.fragment_paper_money_after49_feature);
		fragment_paper_money_after49_age = (TextView) view.findViewById(R.id.fragment_paper_money_after49_age);
		fragment_paper_money_after49_name = (TextView) view.findViewById(R.id.fragment_paper_money_after49_name);
		fragment_paper_money_after49_size = (TextView) view.findViewById(R.id.fragment_paper_money_after49_size);
		fragment_paper_money_after49_release_time = (TextView) view.findViewById(R.id.fragment_paper_money_after49_release_time);
		fragment_paper_money_after49_disable_time = (TextView) view.findViewById(R.id.fragment_paper_money_after49_disable_time);
		fragment_paper_money_after49_crownWord = (TextView) view.findViewById(R.id.fragment_paper_money_after49_crownWord);
		fragment_paper_money_after49_number = (TextView) view.findViewById(R.id.fragment_paper_money_after49_number);
		fragment_paper_money_after49_printing_untiy = (TextView) view.findViewById(R.id.fragment_paper_money_after49_printing_untiy);
		fragment_paper_money_after49_printing_techn = (TextView) view.findViewById(R.id.fragment_paper_money_after49_printing_techn);
		fragment_paper_money_after49_water_mark = (TextView) view.findViewById(R.id.fragment_paper_money_after49_water_mark);
		getDetail();
	}

	/**
	 * Runs on each successful response: it starts both image loads, wires taps, then shows or
	 * hides each text row depending on whether its value is empty.
	 */
	private void setValues(final EncyclopediasStruct detailStr) {
		String url_sl0 = "";
		String url_sl1 = "";
		url_sl0 = detailStr.imageUrl0;
		url_sl1 = detailStr.imageUrl1;
		// Swaps the storage host prefix for the image host and appends "@30p" before loading; a
		// URL without that prefix is only given the suffix.
		ImageLoader.getInstance().loadImage(url_sl0.replace("http://storage.example/", "http://images.example/") + "@30p",
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed or cancelled load leaves the image area showing the default
						// drawable as its background.
						h_positvieImg.setBackgroundResource(R.drawable.auction_good_default);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Portrait notes are shown side by side, landscape ones stacked
						if (loadedImage.getHeight() > loadedImage.getWidth()) {
							h_positvieImg.setVisibility(View.GONE);
							h_nagetiveImg.setVisibility(View.GONE);
							vt_ll.setVisibility(View.VISIBLE);

							// Half the screen width minus 25 px, with height kept in proportion;
							// multiplying before dividing keeps integer precision. Example:
							// widthPixels 1080 gives width 515, and a 600x1200 bitmap gets height
							// 1200*515/600 = 1030.
							LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(dm.widthPixels / 2 - 25, loadedImage.getHeight()
									* (dm.widthPixels / 2 - 25) / loadedImage.getWidth());
							v_positvieImg.setLayoutParams(linearParams);
							v_positvieImg.setImageBitmap(loadedImage);
						} else {
							vt_ll.setVisibility(View.GONE);
							h_positvieImg.setVisibility(View.VISIBLE);
							h_nagetiveImg.setVisibility(View.VISIBLE);

							// Keeps the view's current width and scales height to the bitmap's
							// aspect ratio, e.g. width 1000 and an 800x400 bitmap give height 500.
							LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(h_positvieImg.getWidth(), loadedImage.getHeight()
									* h_positvieImg.getWidth() / loadedImage.getWidth());
							h_positvieImg.setLayoutParams(linearParams);
							h_positvieImg.setImageBitmap(loadedImage);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						h_positvieImg.setBackgroundResource(R.drawable.auction_good_default);
					}
				});
		ImageLoader.getInstance().loadImage(url_sl1.replace("http://storage.example/", "http://images.example/") + "@30p",
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						h_nagetiveImg.setBackgroundResource(R.drawable.auction_good_default);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Decided from this bitmap alone, so the front and back loads each set the
						// layout's visibility on their own, and whichever finishes last sets the
						// final state.
						if (loadedImage.getHeight() > loadedImage.getWidth()) {
							h_positvieImg.setVisibility(View.GONE);
							h_nagetiveImg.setVisibility(View.GONE);
							vt_ll.setVisibility(View.VISIBLE);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels / 2 - 25, loadedImage.getHeight()
									* (dm.widthPixels / 2 - 25) / loadedImage.getWidth());
							// Gap between front and back when they sit side by side.
							params.leftMargin = 10;
							v_nagetiveImg.setLayoutParams(params);
							v_nagetiveImg.setImageBitmap(loadedImage);
						} else {

							vt_ll.setVisibility(View.GONE);
							h_positvieImg.setVisibility(View.VISIBLE);
							h_nagetiveImg.setVisibility(View.VISIBLE);

							LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(h_nagetiveImg.getWidth(), loadedImage.getHeight()
									* h_nagetiveImg.getWidth() / loadedImage.getWidth());
							// Gap between front and back when they are stacked.
							linearParams.topMargin = 10;
							h_nagetiveImg.setLayoutParams(linearParams);
							h_nagetiveImg.setImageBitmap(loadedImage);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						h_nagetiveImg.setBackgroundResource(R.drawable.auction_good_default);
					}
				});

		// One listener per side is shared by the stacked and side-by-side views, so a tap opens
		// the same image whichever layout is visible.
		OnClickListener positiveListener = new OnClickListener() {
			public void onClick(View v) {
				toBigImage.toPositiveBigImage();
			}
		};
		OnClickListener nagetiveListener = new OnClickListener() {
			public void onClick(View v) {
				toBigImage.toNagetiveBigImage();
			}
		};
		h_positvieImg.setOnClickListener(positiveListener);
		h_nagetiveImg.setOnClickListener(nagetiveListener);
		v_positvieImg.setOnClickListener(positiveListener);
		v_nagetiveImg.setOnClickListener(nagetiveListener);
		// money_name feeds both the title and the name row below.
		fragment_paper_money_after49_detail_title.setText(detailStr.money_name);
		String serialStr = detailStr.banknoteNo;
		// Each field follows the same pattern: setViewValue hides the value view when the string
		// is empty, and the returned flag hides the whole "_ll" row with it.
		view.findViewById(R.id.fragment_paper_money_after49_serial_ll).setVisibility(setViewValue(fragment_paper_money_after49_serial, serialStr) ? View.VISIBLE : View.GONE);

		String valueStr = detailStr.denomination;
		view.findViewById(R.id.fragment_paper_money_after49_value_ll).setVisibility(setViewValue(fragment_paper_money_after49_value, valueStr) ? View.VISIBLE : View.GONE);

		String featureStr = detailStr.characters;
		view.findViewById(R.id.fragment_paper_money_after49_feature_ll).setVisibility(setViewValue(fragment_paper_money_after49_feature, featureStr) ? View.VISIBLE : View.GONE);

		String ageStr = detailStr.banknoteYear;
		view.findViewById(R.id.fragment_paper_money_after49_age_ll).setVisibility(setViewValue(fragment_paper_money_after49_age, ageStr) ? View.VISIBLE : View.GONE);

		String nameStr = detailStr.money_name;
		view.findViewById(R.id.fragment_paper_money_after49_name_ll).setVisibility(setViewValue(fragment_paper_money_after49_name, nameStr) ? View.VISIBLE : View.GONE);

		String sizeStr = detailStr.money_size;
		view.findViewById(R.id.fragment_paper_money_after49_size_ll).setVisibility(setViewValue(fragment_paper_money_after49_size, sizeStr) ? View.VISIBLE : View.GONE);

		String releaseTimeStr = detailStr.issueTime;
		view.findViewById(R.id.fragment_paper_money_after49_release_time_ll).setVisibility(setViewValue(fragment_paper_money_after49_release_time, releaseTimeStr) ? View.VISIBLE : View.GONE);

		String disableTimeStr = detailStr.disabledTime;
		view.findViewById(R.id.fragment_paper_money_after49_disable_time_ll).setVisibility(setViewValue(fragment_paper_money_after49_disable_time, disableTimeStr) ? View.VISIBLE : View.GONE);

		String crownWordStr = detailStr.prefix;
		view.findViewById(R.id.fragment_paper_money_after49_crownWord_ll).setVisibility(setViewValue(fragment_paper_money_after49_crownWord, crownWordStr) ? View.VISIBLE : View.GONE);

		String numberStr = detailStr.money_number;
		view.findViewById(R.id.fragment_paper_money_after49_number_ll).setVisibility(setViewValue(fragment_paper_money_after49_number, numberStr) ? View.VISIBLE : View.GONE);

		String printUnitStr = detailStr.printingCompany;
		view.findViewById(R.id.fragment_paper_money_after49_printing_untiy_ll).setVisibility(setViewValue(fragment_paper_money_after49_printing_untiy, printUnitStr) ? View.VISIBLE : View.GONE);

		String printTechnologyStr = detailStr.printingProcess;
		view.findViewById(R.id.fragment_paper_money_after49_printing_techn_ll).setVisibility(setViewValue(fragment_paper_money_after49_printing_techn, printTechnologyStr) ? View.VISIBLE : View.GONE);

		String watermarkStr = detailStr.watermark;
		view.findViewById(R.id.fragment_paper_money_after49_water_mark_ll).setVisibility(setViewValue(fragment_paper_money_after49_water_mark, watermarkStr) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns true after setting the text for a non-empty value. For "" it hides the TextView and
	 * returns false. The value must not be null, because equals is called on it.
	 */
	private boolean setViewValue(TextView view, String value) {
		if (!value.equals(""))
			view.setText(value);
		else {
			view.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	/**
	 * Reads the front image of whichever layout is showing, side by side or stacked.
	 */
	public Bitmap getCurrentMoneyImage() {
		ImageView front = vt_ll.getVisibility() == View.VISIBLE ? v_positvieImg : h_positvieImg;
		// The drawing cache has to be enabled before it can be read; true asks for an auto-scaled
		// cache.
		front.setDrawingCacheEnabled(true);
		return front.getDrawingCache(true);
	}

	/**
	 * Sends banknoteId as a query parameter to "encyclopedia/banknote"; the result arrives later
	 * through the handler, not as a return value.
	 */
	public void getDetail() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("banknoteId", banknoteId);
		NetworkUtils.getInstance().newGetRequest(null, "encyclopedia/banknote", param, new NetworkUtils.AuctionJSONObjectHandler(context) {
			@Override
			public void onResponse(JSONObject data) throws JSONException {
				// The struct is built from the whole response object with its flag set to true;
				// any JSONException propagates out of onResponse.
				EncyclopediasStruct detailStr = new EncyclopediasStruct(data, true);
				if (detailStr != null) {
					setValues(detailStr);
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// Failure handling is left entirely to the shared handler's default, so no field
				// is changed here.
				super.onFailure(errorCode, msg);
			}
		});
	}
	
	/**
	 * Implemented by the hosting activity; the front-image taps call toPositiveBigImage and the
	 * back-image taps call toNagetiveBigImage.
	 */
	public interface ToBigImage  { 
		void toPositiveBigImage();
		void toNagetiveBigImage();
    }
}
