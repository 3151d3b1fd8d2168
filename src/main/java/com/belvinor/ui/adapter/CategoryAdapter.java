/*
 * Supplies rows for a slide menu that shows one of three sources: RSS feeds, WordPress categories
 * held as string maps, or the theme's tabs. Calling setRSSListInfo, setWPCategoryListInfo or
 * setTabListInfo chooses the source, stores it and reads the current ThemeInfo from
 * GlobalVariables, so one of them must run before getView, which needs themeInfo for every row's
 * colours. getView fills the name and icon for the active source, shows a badge for tabs, and
 * paints the cell in the selected colour when its id matches setSelectedCategoryID or its tab
 * matches setSelectedTab. Icons not already held in memory are fetched through the shared
 * ImageLoader.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Rss;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater = null;

	private ThemeInfo themeInfo;
	/**
	 * Starts as TAB, but mTabList and themeInfo stay null until a setter runs, so getCount is 0
	 * until then.
	 */
	private Type mType = Type.TAB;

	private List<HashMap<String, String>> mWPCategoryList = null;
	private List<Rss> mRssList = null;
	private List<Tab> mTabList = null;
	private Tab selectedTab;
	/**
	 * Compared, ignoring case, with each WP or RSS row's id to choose the highlighted row.
	 */
	private String selectedCategoryID = "";

	private enum Type {
		RSS, WP, TAB;
	}

	public CategoryAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setRSSListInfo(List<Rss> rssList) {
		mRssList = rssList;
		mType = Type.RSS;

		themeInfo = GlobalVariables.getInstance().getThemeInfo();
	}

	public void setWPCategoryListInfo(List<HashMap<String, String>> categoryList) {
		mWPCategoryList = categoryList;
		mType = Type.WP;

		themeInfo = GlobalVariables.getInstance().getThemeInfo();
	}

	public void setTabListInfo() {
		ALCUtils.debugLog("", "setTabListInfo()");

		themeInfo = GlobalVariables.getInstance().getThemeInfo();
		// This field only sizes getCount; getView reads the tabs again from
		// themeInfo.getTabsList().
		mTabList = themeInfo.getTabsList();

		mType = Type.TAB;
	}

	public int getCount() {
		int size = 0;

		// Counts only the list of the active type; the other lists may still hold earlier data.
		if (mType == Type.WP) {
			if (mWPCategoryList != null) {
				size = mWPCategoryList.size();
			}
		} else if (mType == Type.RSS) {
			if (mRssList != null) {
				size = mRssList.size();
			}
		} else {
			if (mTabList != null) {
				size = mTabList.size();
			}
		}
		return size;
	}

	public Object getItem(int position) {
		// Returns a HashMap, an Rss or a Tab depending on the active type, with no null check on
		// that list.
		return (mType == Type.WP) ? mWPCategoryList.get(position) : ((mType == Type.RSS) ? mRssList.get(position) : mTabList.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSelectedCategoryID(String catID) {
		this.selectedCategoryID = catID;
	}

	public void setSelectedTab(Tab tab) {
		this.selectedTab = tab;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(ALCUtils.getResourceId("layout", "slide_menu_list_item"), null);
			holder = new ViewHolder();
			holder.categoryName = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "category_name"));
			holder.categoryIcon = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "cat_icon"));
			holder.cellBottomDivider = vi.findViewById(ALCUtils.getResourceId("id", "cell_bottom_divider"));
			holder.cellContainer = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "cell_container"));
			holder.categoryBadge = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "category_badge"));

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Colours are set again on every call, because a recycled cell may still carry the
		// selected background.
		holder.categoryName.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideCellFont()));
		// Use default font for the category list items
		holder.categoryName.setTypeface(ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE);

		holder.cellBottomDivider.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellLineShadow()));

		holder.cellContainer.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellBG()));

		String categoryID = "";

		if (mType == Type.WP) {
			// Each WP category map is read through its categoryID and categoryName keys.
			categoryID = mWPCategoryList.get(position).get("categoryID");

			// WP icons use a fixed 36 by 40 dp size; the first WP row gets the latest icon and the
			// rest the generic category icon.
			holder.categoryIcon.getLayoutParams().width = getDP(36);
			holder.categoryIcon.getLayoutParams().height = getDP(40);

			if (position == 0) {
				holder.categoryIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_latest"));
			} else {
				holder.categoryIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_category_list"));
			}

			holder.categoryName.setText(mWPCategoryList.get(position).get("categoryName"));
		}
		if (mType == Type.RSS) {
			categoryID = mRssList.get(position).getId();

			holder.categoryName.setText(mRssList.get(position).getCaption());

			// An empty icon URL means no icon: the else branch clears the tag and any pending
			// display so a recycled cell falls back to the blank image.
			if (mRssList.get(position).getIcon().length() > 0) {
				holder.categoryIcon.getLayoutParams().width = getDP(24);
				holder.categoryIcon.getLayoutParams().height = getDP(24);

				Bitmap icon;
				String rssIconName;

				icon = (GlobalVariables.getInstance().getLoadingThumbImage());
				// The cache name joins feed id and icon date, so id 7 with icon date 5 gives
				// rssc7_5, and a new icon date yields a new name.
				rssIconName = String.format("rssc%s_%s", mRssList.get(position).getId(), mRssList.get(position).getIconDate());

				holder.categoryIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));

				if (!ImageLoader.getInstance().isFileExits(rssIconName) && (icon != null)) {
					holder.categoryIcon.setImageBitmap(icon);
				}

				holder.categoryIcon.setTag(rssIconName);
				ImageLoader.getInstance().DisplayImage(mRssList.get(position).getIcon(), mActivity, holder.categoryIcon, rssIconName, new SimpleImageLoadingListener());
			} else {
				holder.categoryIcon.setTag(null);
				ImageLoader.getInstance().resetDisplayImage(holder.categoryIcon);
				holder.categoryIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
			}
		} else if (mType == Type.TAB) {
			// Read from themeInfo rather than mTabList; final so the listener below can store the
			// bitmap back on this tab.
			final Tab mTab = themeInfo.getTabsList().get(position);

			holder.categoryName.setText(mTab.getTitle());

			String tabImageName;

			// For example, type news with image date 3 gives news_tab_3.png.
			tabImageName = String.format("%s_tab_%s.png", mTab.getType(), mTab.getImageDate());

			// A bitmap already stored on the tab is shown directly and the loader is skipped.
			if (mTab.getTabBitmap() != null) {
				holder.categoryIcon.setImageBitmap(mTab.getTabBitmap());
			} else {
				// Sets the singleton's default stub to the blank image, a setting shared with
				// ArticlesAdapter, which sets it to -1.
				ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable", "ic_blank_img"));

				holder.categoryIcon.setTag(tabImageName);
				// Every outcome stores a bitmap on the tab: the loaded image on success, or the
				// decoded blank drawable on failure or cancel, so later rows take the in-memory
				// branch.
				ImageLoader.getInstance().DisplayImage(mTab.getImgUrl2x(), mActivity, holder.categoryIcon, tabImageName,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(Bitmap loadedImage) {
								mTab.setTabBitmap(loadedImage);
							}

							@Override
							public void onLoadingFailed() {
								Bitmap bImage = BitmapFactory.decodeResource(mActivity.getResources(),  ALCUtils.getResourceId("drawable", "ic_blank_img"));
								mTab.setTabBitmap(bImage);
							}

							@Override
							public void onLoadingCancelled() {
								Bitmap bImage = BitmapFactory.decodeResource(mActivity.getResources(), ALCUtils.getResourceId("drawable", "ic_blank_img"));
								mTab.setTabBitmap(bImage);
							}
						});
			}

			//Set the tab badge count
			if (mTab.getTabBadgeCount() > 0) {
				String badgeValue = String.valueOf(mTab.getTabBadgeCount());
				// A badge count of exactly 2439 is shown as the letter N instead of its digits.
				if (mTab.getTabBadgeCount() == 2439) {
					badgeValue = "N";
				}

				holder.categoryBadge.setText(badgeValue);
				holder.categoryBadge.setVisibility(View.VISIBLE);
			} else {
				holder.categoryBadge.setVisibility(View.GONE);
			}

			//Assign the selected tab back ground
			if (selectedTab != null) {
				// A tab is selected only when both its type, ignoring case, and its index match.
				if (selectedTab.getType().equalsIgnoreCase(mTab.getType()) && (selectedTab.getIndex() == mTab.getIndex())) {
					holder.cellContainer.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellSelected()));
				}
			}
		}

		// TAB rows are highlighted in the branch above; WP and RSS rows use this id comparison.
		if ((mType != Type.TAB) && categoryID.equalsIgnoreCase(this.selectedCategoryID)) {
			holder.cellContainer.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellSelected()));
		}

		return vi;
	}

	public int getDP(int value) {
		// Converts dp to pixels with the display density and truncates, so 24 dp at density 2.0
		// gives 48 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mActivity.getResources().getDisplayMetrics());
	}

	/**
	 * cellTopDivider is never assigned in getView.
	 */
	public static class ViewHolder {
		TextView categoryName;
		ImageView categoryIcon;

		TextView categoryBadge;

		View cellTopDivider;
		View cellBottomDivider;
		LinearLayout cellContainer;
	}
}
