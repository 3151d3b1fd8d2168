/*
 * Binds a fixed list of MultiTierMenu items to grid cells, each showing a MenuCategory's title and
 * its full-size image loaded through the ImageLoader singleton. The list is given once in the
 * constructor and read directly by getCount, getItem and getView, so it must not be null. Views
 * are recycled but their children are looked up again on every bind. Each bind resets the title
 * and image, so a reused cell shows nothing from its earlier item.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.List;

public class MenuCategoryAdapter extends BaseAdapter {
	private Activity context;
	private List<MultiTierMenu> mMultiTierMenuList;
	private LayoutInflater inflater = null;

	public MenuCategoryAdapter(Activity a,
			List<MultiTierMenu> multiTierMenuList) {
		this.context = a;
		this.mMultiTierMenuList = multiTierMenuList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Throws if the constructor received a null list; no setter exists to replace it.
		return mMultiTierMenuList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the cell the layout
			// parameters of its XML root, while the grid attaches it itself.
			vi = inflater.inflate(ALCUtils.getResourceId("layout",
					"menu_category_grid_item"), parent, false);
		}

		// No holder is kept, so both child views are found again on each call.
		ImageView categoryImage = (ImageView) vi.findViewById(ALCUtils
				.getResourceId("id", "menu_category_image"));
		TextView categoryTitle = (TextView) vi.findViewById(ALCUtils
				.getResourceId("id", "menu_category_title"));

		MultiTierMenu multiTierMenu = mMultiTierMenuList.get(position);
		// Items that are not MenuCategory get a cleared title and image.
		if (multiTierMenu instanceof MenuCategory) {
			final MenuCategory menuCategory = (MenuCategory) multiTierMenu;

			categoryTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.TITLE_FONT_SIZE);
			categoryTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

			categoryTitle.setText(menuCategory.getTitle());

			// The image name follows the same "menucat" scheme as category rows in MenuAdapter,
			// but the image loaded here comes from the original-size URL rather than the thumbnail
			// URL.
			if (menuCategory.getOriginalImageURL().length() > 0) {
				ImageLoader.getInstance().setDefualtStub(-1);
				Bitmap loadingThumb = GlobalVariables.getInstance()
						.getLoadingThumbImage();
				String menuCatImageName = String.format(
						"menucat%s_thumbnail_%s.png",
						menuCategory.getCategoryId(),
						menuCategory.getImageDate());

				// The placeholder is set only when that file does not already exist and a
				// placeholder bitmap is available.
				if (!ImageLoader.getInstance()
						.isFileExits(menuCatImageName) && loadingThumb != null) {
					categoryImage.setImageBitmap(loadingThumb);
				}

				categoryImage.setTag(menuCatImageName);
				ImageLoader.getInstance().DisplayImage(
						menuCategory.getOriginalImageURL(), context,
						categoryImage, menuCatImageName,
						new SimpleImageLoadingListener());

			} else {
				// With no image URL the cell shows the large no-thumbnail drawable, set after
				// calling resetDisplayImage on the view.
				ImageLoader.getInstance().resetDisplayImage(categoryImage);
				categoryImage.setImageResource(ALCUtils.getResourceId(
						"drawable", "ic_no_thumb_menucat_big"));
			}
		} else {
			categoryTitle.setText("");
			ImageLoader.getInstance().resetDisplayImage(categoryImage);
		}
		return vi;
	}
}
