/*
 * Binds a list of EcommerceProductItem objects to rows of the ecommerce_list_item layout for an
 * Android list view. setListData stores the list, and getCount reports its size, or zero before
 * any list is set. getView inflates a row once and caches its children in a ViewHolder kept on the
 * row's tag. It then rebinds text, ALCSettings styling, the image (via the Universal Image Loader
 * singleton) and the button's click listener on every call. Tapping the row's MCIconButton starts
 * DetailsWebViewActivity on the product's detail URL.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.EcommerceProductItem;
import com.belvinor.ui.DetailsWebViewActivity;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter of product list, each list item is a product.
 */
public class EBayProductListAdapter extends BaseAdapter {
	
	/**
	 * Set by the constructor from this adapter's activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Kept so the button click can start an activity; the inflater is taken from it once in the
	 * constructor.
	 */
	private Activity activity;
	/**
	 * Null until setListData is called; getCount then reports zero, so getItem and getView are not
	 * asked for rows.
	 */
	private ArrayList<EcommerceProductItem> mEBayProductList;
	
	public EBayProductListAdapter(Activity a) {
		this.activity = a;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only replaces the reference; a list view redraws after the adapter's observers are notified,
	 * which this method does not do. The argument must be non-null because its size is read for
	 * the debug log.
	 */
	public void setListData(ArrayList<EcommerceProductItem> ebayProductList) {
		this.mEBayProductList = ebayProductList;
		ALCUtils.debugLog("product list", String.format("new product list:%d", ebayProductList.size()));
	}
	
	public int getCount() {
		return mEBayProductList != null ? mEBayProductList.size() : 0;
	}

	public Object getItem(int position) {
		return mEBayProductList.get(position);
	}

	/**
	 * Ids are positions, so after setListData the same id can name a different product.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View holder to display information for a list item
	 */
	public static class ViewHolder {
		public EllipsizingTextView title;
		private TextView mPrice;
		private TextView mAdditionalInfo;
		public ImageView thumbnailImg;
		public ImageView mArrowIndicator;
		private MCIconButton mAddToCartBtn;
		public View mListDivider;
	}

	/**
	 * A null convertView means a fresh row: inflate it and look up its children once. A recycled
	 * row reuses the holder from its tag and still carries the last product's values, so every
	 * property is set again below.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			vi = inflater.inflate(ALCUtils.getResourceId("layout", "ecommerce_list_item"), null);
			holder.title = (EllipsizingTextView) vi.findViewById(ALCUtils.getResourceId("id", "list_title"));
			holder.thumbnailImg = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "list_thumbnail"));
			holder.mPrice = (TextView)vi.findViewById(ALCUtils.getResourceId("id", "price_text"));
			holder.mAdditionalInfo = (TextView)vi.findViewById(ALCUtils.getResourceId("id", "buying_format_text"));
			holder.mListDivider = vi.findViewById(ALCUtils.getResourceId("id", "list_divider"));
			holder.mAddToCartBtn = (MCIconButton)vi.findViewById(ALCUtils.getResourceId("id", "add_cart"));
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		final EcommerceProductItem ebayProductItem = mEBayProductList.get(position);
		holder.title.setText(ebayProductItem.getProductName());
		holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);
		holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		holder.title.setMaxLines(4);
		
		holder.mAdditionalInfo.setText(ebayProductItem.getAdditionalInfo());
		holder.mAdditionalInfo.setTypeface(Typeface.SANS_SERIF);
		holder.mAdditionalInfo.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.mAdditionalInfo.setVisibility(View.VISIBLE);
		
		holder.mPrice.setText(ebayProductItem.getPrice());
		holder.mPrice.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.mPrice.setTypeface(Typeface.SANS_SERIF);
		holder.mPrice.setVisibility(View.VISIBLE);
		
		holder.mAddToCartBtn.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		holder.mListDivider.setVisibility(View.VISIBLE);
		holder.mListDivider.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
		// 0x7f is 127 of 255, so the divider draws TITLE_FONT_COLOR at about half opacity.
		holder.mListDivider.getBackground().setAlpha(0x7f);
		// A new listener is set on each bind and captures this position's item, so a recycled row
		// opens its current product.
		holder.mAddToCartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddToCartClick(ebayProductItem);
			}
		});
		
		String productImageUrl = ebayProductItem.getProductImageUrl();
        // The shared loading bitmap covers the recycled row's old picture until this product's
        // image arrives; if it is null the view is left as it was.
        Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();
        if(loadingThumb != null) {
        	holder.thumbnailImg.setImageBitmap(loadingThumb);
        }
        ImageLoader.getInstance().displayImage(productImageUrl,
					holder.thumbnailImg, null, null);
		return vi;
	}

	/**
	 * Passes the detail URL as launch_url and webview type EXTERNAL; DetailsWebViewActivity reads
	 * these keys.
	 */
	private void onAddToCartClick(EcommerceProductItem ebayProductItem) {
		Intent detailWebViewIntent = new Intent(activity, DetailsWebViewActivity.class);
		detailWebViewIntent.putExtra("launch_url", ebayProductItem.getProductDetailUrl());
		detailWebViewIntent.putExtra("webview_type", DetailsWebViewActivity.WebViewType.EXTERNAL);
		activity.startActivity(detailWebViewIntent);
	}
}
