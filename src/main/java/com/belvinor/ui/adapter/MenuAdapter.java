/*
 * Binds a list of MultiTierMenu items to list rows of three kinds: an ad banner, a detailed
 * SubMenu row, and a compact MenuCategory row. The SubMenu row shows price, distance, phone, and
 * map, call and buy buttons. The host supplies the list with setListData and may turn on dividers
 * with setIsShowDividers; the list view then calls getCount, getItemViewType and getView. getView
 * inflates one layout per row type into a ViewHolder the first time, then rebinds every field on
 * each call, because recycled rows keep state from earlier items. Styling comes from static
 * ALCSettings values, thumbnails load through the ImageLoader singleton, and the row buttons open
 * the map, the dialer or the product options screen through the held activity.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.BasicMapActivity;
import com.belvinor.ui.ProductOptionsActivity;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Rows are recycled by the list view per view type, so getView sets both branches of each
 * visibility or flag it touches; otherwise a reused row would show leftovers from its earlier
 * item.
 */
public class MenuAdapter extends BaseAdapter {
	/**
	 * Null until setListData is called; getCount then reports 0, so the list view asks for no
	 * rows.
	 */
	private List<MultiTierMenu> mMultiTierMenuList;
	/**
	 * Only read by getItemViewType, where every value of the enum gives the same result.
	 */
	private MenuAdapterType menuAdapterType = MenuAdapterType.MULTITIER;
	private LayoutInflater inflater = null;
	/**
	 * When true, each SubMenu and category row shows a divider drawn in the title color.
	 */
	private boolean isShowDividers = false;
	private Activity activity;
	
	/**
	 * These values must stay within 0..2 because getViewTypeCount returns 3 and the list view uses
	 * the type as an index into its recycle bins.
	 */
	private static final int TYPE_SUBMENU = 0;
	private static final int TYPE_CATEGORY = 1;
	private static final int TYPE_ADVIEW = 2;

	/**
	 * The activity is kept for inflating layouts, loading images and starting screens from row
	 * buttons, and it receives the result of the buy flow.
	 */
	public MenuAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setIsShowDividers(boolean isShowDividers) {
		this.isShowDividers = isShowDividers;
	}

	/**
	 * Stores the list by reference; callers call notifyDataSetChanged afterwards for the list view
	 * to redraw.
	 */
	public void setListData(List<MultiTierMenu> multiTierMenuList) {
		this.mMultiTierMenuList = multiTierMenuList;
	}

	@Override
	public int getCount() {
		return mMultiTierMenuList != null ? mMultiTierMenuList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMultiTierMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public void setAdapterType(MenuAdapterType type) {
		menuAdapterType = type;
	}

	// The first row always holds the ad banner.
	@Override
	public int getItemViewType(int position) {
		// For any other position the element's runtime class decides: a SubMenu gives TYPE_SUBMENU
		// and anything else gives TYPE_CATEGORY, so the element at index 0 is never drawn as a
		// menu row. For example, position 3 holding a MenuCategory gives 1.
		if (menuAdapterType == MenuAdapterType.FAVORITE) {
			return (position == 0 ? TYPE_ADVIEW : (position != 0 ? (mMultiTierMenuList
					.get(position) instanceof SubMenu ? TYPE_SUBMENU
					: TYPE_CATEGORY) : TYPE_ADVIEW));
		} else {

			return (position == 0 ? TYPE_ADVIEW : (position != 0 ? (mMultiTierMenuList
					.get(position) instanceof SubMenu ? TYPE_SUBMENU
					: TYPE_CATEGORY) : TYPE_ADVIEW));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;

		final SubMenu subMenu;
		MultiTierMenu multiTierMenu = mMultiTierMenuList.get(position);
		final int type = getItemViewType(position);

		// A holder is built only for a fresh view; a recycled convertView always comes from the
		// same view type, so the holder in its tag already has the fields this type needs.
		if (convertView == null) {
			holder = new ViewHolder();

			switch (type) {
			case TYPE_SUBMENU:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"event_list_snippet"), null);
				holder.mainContainer = (RelativeLayout) vi
						.findViewById(ALCUtils.getResourceId("id",
								"snippet_container"));
				holder.title = (EllipsizingTextView) vi
						.findViewById(ALCUtils.getResourceId("id",
								"list_title"));
				holder.synopsis = (EllipsizingTextView) vi
						.findViewById(ALCUtils.getResourceId("id", "list_desc"));
				// Setting both values fixes the synopsis at exactly three lines, which keeps
				// SubMenu rows the same height whatever the text length.
				holder.synopsis.setMaxLines(3);
				holder.synopsis.setLines(3);
				holder.thumbnailImg = (ImageView) vi
						.findViewById(ALCUtils.getResourceId("id",
								"list_thumbnail"));
				holder.specialImg = (ImageView) vi
						.findViewById(ALCUtils.getResourceId("id",
								"special_img"));
				holder.thumbnailFrame = (FrameLayout) vi
						.findViewById(ALCUtils.getResourceId("id",
								"thumbnail_frame"));
				holder.distance = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "distance"));
				holder.videoOverlayImg = (ImageView) vi
						.findViewById(ALCUtils.getResourceId("id",
								"video_overlay_img"));

				holder.mBottomContainer = (LinearLayout) vi
						.findViewById(ALCUtils.getResourceId("id",
								"bottom_container"));
				holder.listDivider = vi.findViewById(ALCUtils.getResourceId(
						"id", "list_divider"));

				holder.mBuyNowBtn = (MCIconButton) vi
						.findViewById(ALCUtils.getResourceId("id",
								"btn_buy_now"));

				holder.mCallNowBtn = (MCIconButton) vi
						.findViewById(ALCUtils.getResourceId("id",
								"btn_call_now"));

				holder.mMapItBtn = (MCIconButton) vi.findViewById(ALCUtils
						.getResourceId("id", "btn_map_it"));

				holder.mPrice = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "price_text"));
				holder.mSpecialPrice = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "special_price_text"));
				holder.callText = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "call_text"));
				break;
			case TYPE_CATEGORY:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"submenu_category_list_item"), null);
				holder.categoryContainer = (LinearLayout) vi
						.findViewById(ALCUtils.getResourceId("id",
								"category_container"));
				holder.submenuCategoryTitle = (EllipsizingTextView) vi
						.findViewById(ALCUtils.getResourceId("id",
								"subcategory_title"));
				holder.submenuCategoryThumb = (ImageView) vi
						.findViewById(ALCUtils.getResourceId("id",
								"subcategory_thumb"));
				holder.catlistDivider = vi.findViewById(ALCUtils.getResourceId(
						"id", "cat_list_divider"));
				break;
			case TYPE_ADVIEW:
				vi = inflater.inflate(
						ALCUtils.getResourceId("layout", "adview"), null);
				holder.adViewContainer = (LinearLayout) vi
						.findViewById(ALCUtils.getResourceId("id",
								"adview_container"));
				break;

			default:
				break;
			}

			// The holder is stored in the view's tag so a recycled row can skip the findViewById
			// lookups.
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		switch (type) {
		case TYPE_SUBMENU:
			subMenu = (SubMenu) multiTierMenu;
			if (holder.mainContainer != null && subMenu.getIsVisibleMenu()) {
				holder.mainContainer.setVisibility(View.VISIBLE);
			} else {
				holder.mainContainer.setVisibility(View.GONE);
			}
			// Fonts, sizes and colors are applied on every bind rather than at inflation, so each
			// row uses the ALCSettings values current at bind time.
			holder.title.setText(subMenu.getTitle());
			holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.TITLE_FONT_SIZE);
			holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

			holder.synopsis.setText(subMenu.getSynopsis());
			holder.synopsis.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.DESCRIPTION_FONT_SIZE);
			holder.synopsis.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

			holder.mPrice.setTypeface(Typeface.SANS_SERIF);
			holder.mPrice.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.mSpecialPrice.setTypeface(Typeface.SANS_SERIF);
			holder.mSpecialPrice.setTextColor(ALCSettings.TITLE_FONT_COLOR);

			holder.distance
					.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.distance.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

			holder.callText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.callText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

			holder.mBottomContainer.setVisibility(View.VISIBLE);
			if (isShowDividers) {
				holder.listDivider.setVisibility(View.VISIBLE);
				holder.listDivider
						.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
				// After setBackgroundColor the background is a color drawable, so alpha 127 of 255
				// draws the divider at about half the title color's opacity.
				holder.listDivider.getBackground().setAlpha(127);
			} else {
				holder.listDivider.setVisibility(View.GONE);
			}

			// The map button needs both coordinates to be numbers and a latitude other than zero;
			// for example, latitude 0.0 with longitude 12.5 gets no button.
			if (!Double.isNaN(subMenu.getLatitude())
					&& !Double.isNaN(subMenu.getLongitude())
					&& 0 != Double.compare(subMenu.getLatitude(), 0)) {
				holder.mMapItBtn
						.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
				holder.mMapItBtn.setVisibility(View.VISIBLE);
				// Each bind installs a fresh listener that captures this row's subMenu, replacing
				// the listener a recycled row carried.
				holder.mMapItBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDirectoryLocationClick(subMenu);
					}
				});
			} else {
				holder.mMapItBtn.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(subMenu.getPhone())) {
				holder.mCallNowBtn
						.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
				holder.mCallNowBtn.setVisibility(View.VISIBLE);
				holder.mCallNowBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDirectoryCallClick(subMenu);
					}
				});
			} else {
				holder.mCallNowBtn.setVisibility(View.GONE);
			}

			if (subMenu.isInStock()) {
				holder.mBuyNowBtn
						.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
				holder.mBuyNowBtn.setVisibility(View.VISIBLE);
				holder.mBuyNowBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBuyNowClick(subMenu);
					}
				});
			} else {
				holder.mBuyNowBtn.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(subMenu.getDistanceWithUnit())) {
				holder.distance.setVisibility(View.GONE);
			} else {
				holder.distance.setText(subMenu.getDistanceWithUnit());
				holder.distance.setVisibility(View.VISIBLE);
			}

			// The phone string is shown as text and also backs the call button above, so an empty
			// phone hides both.
			if (TextUtils.isEmpty(subMenu.getPhone())) {
				holder.callText.setVisibility(View.GONE);
			} else {
				holder.callText.setVisibility(View.VISIBLE);
				holder.callText.setText(subMenu.getPhone());
			}

			// A valid special price is shown beside the regular price, which gets struck through.
			// For example, price "10" with special "8" shows both, with 10 crossed out, while
			// special "0" hides the special text.
			if (isPriceValid(subMenu.getPrice())) {
				holder.mPrice.setVisibility(View.VISIBLE);
				holder.mPrice.setText(subMenu.getPrice());
			} else {
				holder.mPrice.setVisibility(View.GONE);
			}

			if (isPriceValid(subMenu.getSpecialPrice())) {
				holder.mSpecialPrice.setVisibility(View.VISIBLE);
				holder.mSpecialPrice.setText(subMenu.getSpecialPrice());
				holder.mPrice.setPaintFlags(holder.mPrice.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.mSpecialPrice.setVisibility(View.GONE);
				// mSpecialPrice never receives the strike-through flag, so copying its flags
				// clears any strike that a recycled row with a special price left on mPrice.
				holder.mPrice.setPaintFlags(holder.mSpecialPrice
						.getPaintFlags());
				holder.mPrice.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			}

			if (TextUtils.isEmpty(subMenu.getThumbnailImageURL())) {
				holder.thumbnailFrame.setVisibility(View.GONE);
				holder.thumbnailImg.setVisibility(View.GONE);
				holder.specialImg.setVisibility(View.GONE);
			} else {
				// The special badge over the thumbnail uses the same isPriceValid test as the
				// special price text.
				if (isPriceValid(subMenu.getSpecialPrice())) {
					holder.specialImg.setVisibility(View.VISIBLE);
				} else {
					holder.specialImg.setVisibility(View.GONE);
				}
				holder.thumbnailFrame.setVisibility(View.VISIBLE);
				holder.thumbnailImg.setVisibility(View.VISIBLE);

				Bitmap loadingThumb = GlobalVariables.getInstance()
						.getLoadingThumbImage();
				// The file name combines menu ID and image date; menu ID 12 gives
				// "menu12_thumbnail_" followed by the image date and ".png", so a changed image
				// date yields a different file.
				String menuImageName = String.format(
						"menu%s_thumbnail_%s.png", subMenu.getMenuID(),
						subMenu.getImageDate());

				ImageLoader.getInstance().setDefualtStub(-1);
				// The loading placeholder is set only when that file does not already exist and a
				// placeholder bitmap is available.
				if (!ImageLoader.getInstance().isFileExits(menuImageName)
						&& loadingThumb != null) {
					holder.thumbnailImg.setImageBitmap(loadingThumb);
				}

				// The view is tagged with the same name that is passed to DisplayImage.
				holder.thumbnailImg.setTag(menuImageName);
				ImageLoader.getInstance().DisplayImage(
						subMenu.getThumbnailImageURL(), activity,
						holder.thumbnailImg, menuImageName,
						new SimpleImageLoadingListener());

				// The video overlay marks items that carry a media URL.
				if (!TextUtils.isEmpty(subMenu.getMediaURL())) {
					holder.videoOverlayImg.setVisibility(View.VISIBLE);
				} else {
					holder.videoOverlayImg.setVisibility(View.GONE);
				}
			}
			break;
		case TYPE_CATEGORY:
			MenuCategory menuCategory = (MenuCategory) multiTierMenu;
			holder.submenuCategoryTitle.setText(menuCategory.getTitle());
			holder.submenuCategoryTitle
					.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.submenuCategoryTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);
			holder.submenuCategoryTitle
					.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
			if (isShowDividers) {
				holder.catlistDivider
						.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
				holder.catlistDivider.getBackground().setAlpha(127);
				holder.catlistDivider.setVisibility(View.VISIBLE);
			} else {
				holder.catlistDivider.setVisibility(View.GONE);
			}

			// Category thumbnails follow the same placeholder-then-load steps as SubMenu
			// thumbnails, under a "menucat" file name keyed by category ID and image date.
			if (menuCategory.getThumbnailImageURL().length() > 0) {
				Bitmap loadingThumb = GlobalVariables.getInstance()
						.getLoadingThumbImage();
				String menuCatImageName = String.format(
						"menucat%s_thumbnail_%s.png",
						menuCategory.getCategoryId(),
						menuCategory.getImageDate());

				if (!ImageLoader.getInstance()
						.isFileExits(menuCatImageName) && loadingThumb != null) {
					holder.submenuCategoryThumb.setImageBitmap(loadingThumb);
				}

				holder.submenuCategoryThumb.setTag(menuCatImageName);
				ImageLoader.getInstance().DisplayImage(
						menuCategory.getThumbnailImageURL(), activity,
						holder.submenuCategoryThumb, menuCatImageName,
						new SimpleImageLoadingListener());
			} else {
				// Clearing the tag drops the previous category's image name from a recycled view
				// before the fallback drawable is set.
				holder.submenuCategoryThumb.setTag(null);
				ImageLoader.getInstance().resetDisplayImage(holder.submenuCategoryThumb);
				holder.submenuCategoryThumb.setImageResource(ALCUtils
						.getResourceId("drawable",
								"ic_no_thumb_menucat_small"));
			}
			break;
		case TYPE_ADVIEW:
			// The banner is used only when ADMOB_TO_SHOW equals "1", ignoring case; any other
			// value hides the container.
			if (ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1")) {
				// A recycled ad row already holds its AdView, so the child-count check creates and
				// loads one banner per container instead of one per bind.
				if (holder.adViewContainer.getChildCount() == 0) {
					AdView adView = new AdView(activity);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(ALCSettings.ADMOB_ID);
					holder.adViewContainer.addView(adView);
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			} else {
				holder.adViewContainer.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

		return vi;
	}

	/**
	 * Treats null, empty and exactly "0" as no price; "0.00" counts as valid because only the
	 * literal "0" is rejected.
	 */
	private boolean isPriceValid(String value) {
		return !TextUtils.isEmpty(value) && !value.equalsIgnoreCase("0");
	}

	/**
	 * Records an "Add to Cart" event, then opens product options with only the ID and title filled
	 * in. The result comes back to the hosting activity under PRODUCT_OPTION_REQUEST_CODE.
	 */
	private void onBuyNowClick(SubMenu selectedMenu) {
		// The tab_name extra of the hosting activity's intent labels the analytics event; it is
		// null when that extra is absent.
		String categoryName = activity.getIntent().getStringExtra("tab_name");
		GAUtils.trackDetailEvent(categoryName, selectedMenu.getTitle(),
				"Add to Cart");

		// Only ID and title are set on the new item, which travels to ProductOptionsActivity as
		// the productItem extra.
		ProductItem newProductItem = new ProductItem();
		newProductItem.setProductId(selectedMenu.getMenuID());
		newProductItem.setProductName(selectedMenu.getTitle());

		Intent mProductOptionsIntent = new Intent(activity,
				ProductOptionsActivity.class);
		mProductOptionsIntent.putExtra(ProductOptionsActivity.KEY_TYPE, ProductOptionsActivity.TYPE_VIEW);
		mProductOptionsIntent.putExtra("productItem", newProductItem);
		activity.startActivityForResult(mProductOptionsIntent, ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE);
	}

	/**
	 * Opens the map screen in Directory mode with the row's title, address and coordinates; the
	 * map button is shown, and calls this, only for rows that pass the coordinate test in getView.
	 */
	public void onDirectoryLocationClick(SubMenu subMenu) {
		Intent mLinksLocationIntent = new Intent(activity,
				BasicMapActivity.class);
		mLinksLocationIntent.putExtra("type", "Directory");
		mLinksLocationIntent.putExtra("title", subMenu.getTitle());
		mLinksLocationIntent.putExtra("address", subMenu.getAddress());
		mLinksLocationIntent.putExtra("latitude", subMenu.getLatitude());
		mLinksLocationIntent.putExtra("longitude", subMenu.getLongitude());
		activity.startActivity(mLinksLocationIntent);
	}

	/**
	 * Hands the phone string to ShareUtils.openPhoneDialer; the call button that triggers this is
	 * shown only for a non-empty phone.
	 */
	public void onDirectoryCallClick(SubMenu subMenu) {
		ShareUtils mShareUtils = new ShareUtils(activity);
		mShareUtils.openPhoneDialer(subMenu.getPhone());
	}

	/**
	 * One class serves all three row types, and only the fields for the row's own type are filled
	 * while the rest stay null. getView therefore reads a field only inside its type's case.
	 */
	public static class ViewHolder {
		public EllipsizingTextView title, synopsis;
		private TextView mPrice, mSpecialPrice;
		public ImageView thumbnailImg, videoOverlayImg, specialImg;
		public TextView callText,distance;
		public FrameLayout thumbnailFrame;
		public RelativeLayout mainContainer;
		public LinearLayout mBottomContainer;
		private MCIconButton mBuyNowBtn, mCallNowBtn, mMapItBtn;
		public View listDivider;

		public EllipsizingTextView submenuCategoryTitle;
		public ImageView submenuCategoryThumb;
		public LinearLayout categoryContainer, adViewContainer;
		public View catlistDivider;
	}

	/**
	 * Set through setAdapterType.
	 */
	public enum MenuAdapterType {
		MULTITIER, SINGLETIER, FAVORITE;
	}
}
