/*
 * Lists link tabs, one row per Tab, showing a styled title, its target text and an icon. Rows are
 * recycled through a ViewHolder kept in the view's tag. Fonts, colours and sizes come from
 * ALCSettings and are reapplied on every bind. The icon is loaded through the shared ImageLoader
 * under a file name built from the tab's id, type and image date, with a global loading thumbnail
 * shown while no cached file exists.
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
import com.belvinor.parse.Tab;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class LinksAdapter extends BaseAdapter {
	private ArrayList<Tab> mLinksList;
	private Activity mActivity;
	private LayoutInflater inflater = null;

	public LinksAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setListData(ArrayList<Tab> linkList) {
		this.mLinksList = linkList;
	}

	public int getCount() {
		// With no list set, the adapter reports zero rows.
		return (mLinksList != null) ? mLinksList.size() : 0;
	}

	public Object getItem(int position) {
		return mLinksList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(ALCUtils.getResourceId("layout", "links_list_item"), null);
			holder = new ViewHolder();
			holder.mTitle = (EllipsizingTextView) vi.findViewById(ALCUtils.getResourceId("id","link_title"));
			holder.mDescription = (TextView) vi.findViewById(ALCUtils.getResourceId("id","link_description"));
			holder.mIcon = (ImageView) vi.findViewById(ALCUtils.getResourceId("id","link_img"));

			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}
		// Styling is applied on every call, not only at inflation, so each recycled row takes the
		// current ALCSettings values.
		holder.mTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0F);//Sp means Scaled pixels 
		holder.mTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		// Auto-resize lets the title start at 25sp and shrink to fit, no smaller than 12.
		holder.mTitle.enableAutoResize(true);
		holder.mTitle.setMinTextSize(12);
		
		holder.mDescription.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);//Sp means Scaled pixels
		holder.mDescription.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		Tab linkItem = mLinksList.get(position);
		holder.mTitle.setText(linkItem.getTitle());
		holder.mDescription.setText(linkItem.getTarget());

		Bitmap defaultThumb = GlobalVariables.getInstance().getLoadingThumbImage();
		// Id 7, type "web" and image date "5" give "link7_web_5.png"; a new image date yields a
		// new file name, so an older cached file is not reused.
		String imageName = String.format("link%s_%s_%s.png", linkItem.getId(),
				linkItem.getType(), linkItem.getImageDate());
		// Clears any stub left on the singleton by another adapter, here the guestbook adapter.
		ImageLoader.getInstance().setDefualtStub(-1);
		// The loading thumbnail is shown only when no cached file exists under this name and the
		// global thumbnail is available.
		if (!ImageLoader.getInstance().isFileExits(imageName)
				&& defaultThumb != null) {
			holder.mIcon.setImageBitmap(defaultThumb);

		}
		holder.mIcon.setTag(imageName);
		
		ImageLoader.getInstance().DisplayImage(linkItem.getImgUrl(), mActivity,
				holder.mIcon, imageName, new SimpleImageLoadingListener());

		return vi;
	}

	public static class ViewHolder {
		public EllipsizingTextView mTitle;
		public TextView mDescription;
		public ImageView mIcon;
	}
}
