/*
 * Feeds an Android list view with a banner ad row at position 0 and event rows at every other
 * position. getItemViewType and getViewTypeCount split rows into these two kinds. getView
 * therefore inflates either event_list_snippet or adview, caches the children in a ViewHolder on
 * the row's tag, and on recycling receives a row of the same kind. Event rows take their text and
 * styling from ALCSettings and load thumbnails through the app's ImageLoader singleton, whose
 * default stub is shared state set before each load. The ad row adds one AdView when ads are
 * switched on and hides its container otherwise.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Event;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Event adapter for events.
 */
public class EventAdapter extends BaseAdapter {

	/**
	 * Set by the constructor from this adapter's activity.
	 */
	private LayoutInflater inflater = null;
	private Activity activity;
	/**
	 * Null until setListData, giving a count of zero. Index 0 is taken by the ad row, so its
	 * element is never drawn and the first event shown comes from index 1.
	 */
	private ArrayList<Event> mEventsList;

	public EventAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the reference; observers are not notified here.
	 */
	public void setListData(
			ArrayList<Event> eventsList) {
		mEventsList = eventsList;
	}

	public int getCount() {
		return mEventsList != null ? mEventsList.size() : 0;
	}

	public Object getItem(int position) {
		return mEventsList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 1, 2 give types 1, 0, 0: only the first row is the ad.
		return position == 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two types above, so the list keeps one recycle pool per type and never hands
		// getView a row of the other kind.
		return 2;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * list row view holder
	 */
	public static class ViewHolder {
		public EllipsizingTextView title;
		public EllipsizingTextView desc;
		public ImageView thumbnailImg;
		public ImageView specialImg;
		public ImageView videoOverlayImg;
		public LinearLayout adViewContainer;
		public FrameLayout thumbnailFrame;
	}

	/**
	 * The type is read first because both inflation and binding switch on it; a holder only has
	 * the fields its own type filled in.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		int listItemType = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();

			switch (listItemType) {
			case 0:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"event_list_snippet"), null);
				holder.title = (EllipsizingTextView) vi.findViewById(ALCUtils
						.getResourceId("id", "list_title"));
				holder.desc = (EllipsizingTextView) vi.findViewById(ALCUtils
						.getResourceId("id", "list_desc"));
				holder.desc.setMaxLines(3);
				// Setting both max and exact lines to 3 keeps every description three lines tall,
				// even short ones, so event rows share one height.
				holder.desc.setLines(3);
				holder.thumbnailImg = (ImageView) vi.findViewById(ALCUtils
						.getResourceId("id", "list_thumbnail"));
				holder.specialImg = (ImageView) vi.findViewById(ALCUtils
						.getResourceId("id", "special_img"));
				holder.videoOverlayImg = (ImageView) vi.findViewById(ALCUtils
						.getResourceId("id", "video_overlay_img"));
				holder.thumbnailFrame = (FrameLayout)vi.findViewById(ALCUtils.getResourceId("id", "thumbnail_frame"));
				break;
			case 1:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"adview"), null);
				holder.adViewContainer = (LinearLayout) vi
						.findViewById(ALCUtils.getResourceId("id",
								"adview_container"));

				break;
			}
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		switch (listItemType) {
		case 0:
			final Event event = mEventsList
					.get(position);
			holder.title.setText(event.getTitle());
			holder.title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.TITLE_FONT_SIZE);
			holder.title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

			holder.desc.setText(event.getSynopsis());
			holder.desc.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ALCSettings.DESCRIPTION_FONT_SIZE);
			holder.desc.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

			holder.specialImg.setVisibility(View.GONE);
			// Rows without a thumbnail URL hide the whole frame; a recycled row may have been
			// hidden, so the VISIBLE calls restore it.
			if (!TextUtils.isEmpty(event.getThumbnailImageURL())) {
				holder.thumbnailFrame.setVisibility(View.VISIBLE);
				holder.thumbnailImg.setVisibility(View.VISIBLE);
				Bitmap loadingThumb = GlobalVariables.getInstance().getLoadingThumbImage();
				String imageURL = event
						.getThumbnailImageURL();
				// Joins news id and image date, e.g. id 42 and date value 7 give
				// event42_thumbnail_7.png, so a changed image date yields a new name.
				String eventImageName = String.format("event%s_thumbnail_%s.png",
						event.getNewsID(), event.getImageDate());
				// The singleton's stub is also changed by the guestbook adapter, so it is set to
				// -1 before this load.
				ImageLoader.getInstance().setDefualtStub(-1);
				// The loading bitmap is shown only when no file under this name is reported and a
				// loading bitmap exists.
				if(!ImageLoader.getInstance().isFileExits(eventImageName) && loadingThumb != null) {
					holder.thumbnailImg.setImageBitmap(loadingThumb);
				}
				// The tag now holds the name this row needs, replacing whatever a recycled view
				// held.
				holder.thumbnailImg.setTag(eventImageName);
				ImageLoader.getInstance().DisplayImage(imageURL, activity,
						holder.thumbnailImg, eventImageName, new SimpleImageLoadingListener(){

							@Override
							public void onLoadingFailed() {
							}});
				// The overlay marks events that carry a media URL.
				if (!TextUtils.isEmpty(event.getMediaURL())) {
					holder.videoOverlayImg.setVisibility(View.VISIBLE);
				} else  {
					holder.videoOverlayImg.setVisibility(View.GONE);
				}
			} else {
				holder.thumbnailFrame.setVisibility(View.GONE);
				holder.thumbnailImg.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1")) {
				// An empty container means no banner yet; a recycled ad row already holds one, so
				// no second AdView is added and no new ad is requested.
				if( holder.adViewContainer.getChildCount() == 0 ) {
					AdView adView = new AdView(activity);
					// SMART_BANNER sizes the banner to the screen width.
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(ALCSettings.ADMOB_ID);
					
					holder.adViewContainer.addView(adView);
					
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			} else {
				// With ads off the ad row still occupies position 0, only its container is hidden.
				holder.adViewContainer.setVisibility(View.GONE);
			}
			break;
		}
		return vi;
	}
}
