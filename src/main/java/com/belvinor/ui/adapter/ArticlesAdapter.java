/*
 * Feeds a ListView with article rows built from a list of Article objects, and in ARTICLE mode
 * turns position 0 into an AdMob banner row. The caller picks the mode with setAdapterType and
 * hands over data with setListData. getView asks getItemViewType which layout a position needs,
 * inflates that layout only when no recycled view is given, caches its child views in a ViewHolder
 * stored as the view's tag, and then refills the row on each call. Colours and typefaces come from
 * ALCSettings, and thumbnails load through the shared ImageLoader singleton under a file name
 * built per article.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Article;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ArticlesAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Set by the constructor from this adapter's activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Defaults to ARTICLE, so the ad row at position 0 is present unless setAdapterType switches
	 * to SEARCH.
	 */
	private AdapterType mAdapterType = AdapterType.ARTICLE;

	private List<Article> mArticleList;

	public ArticlesAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setAdapterType(AdapterType type) {
		this.mAdapterType = type;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it appear once the list view refreshes;
	 * a null list makes getCount return 0.
	 */
	public void setListData(List<Article> articleList) {
		this.mArticleList = articleList;
	}

	public int getCount() {
		return mArticleList != null ? mArticleList.size() : 0;
	}

	public List<Article> getListData() {
		return mArticleList;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 in ARTICLE mode is type 1, the ad row; every other position, and every
		// position in SEARCH mode, is type 0.
		return (mAdapterType == AdapterType.ARTICLE && position == 0) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the highest type returned by getItemViewType, because the list view
		// keeps one recycled-view pool per type and hands back only views of the matching type.
		return 3;
	}

	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list or an out-of-range position.
		return mArticleList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	public int getItemIndex(Article mArticle) {
		// Relies on Article.equals through List.indexOf and returns -1 when the article is absent.
		return mArticleList.indexOf(mArticle);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder;

		int type = getItemViewType(position);
		// A new row is inflated for its position's type, and the holder gets only that layout's
		// views; its other fields stay null.
		if (convertView == null) {
			// no view to re-use, create new view
			holder = new ViewHolder();
			switch (type) {
				case 0:
					vi = inflater.inflate(ALCUtils.getResourceId("layout", "article_list_item"), null);
					holder.articleTitle = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "rss_title"));
					holder.articleDescription = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "rss_description"));
					holder.articlePostDate = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "rss_date"));
					holder.articlesThumbnail = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail"));
					holder.thumbnailFrame = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "rss_thumbnail_layer"));
					holder.listDivider = vi.findViewById(ALCUtils.getResourceId("id", "list_divider"));
					break;
				case 1:
					vi = inflater.inflate(ALCUtils.getResourceId("layout", "adview"), null);
					holder.adViewContainer = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "adview_container"));
					break;
			}

			// The tag lets a recycled view return its holder without repeating the findViewById
			// lookups.
			vi.setTag(holder);

		} else {
			// reuse view
			holder = (ViewHolder) vi.getTag();
		}

		switch (type) {
			case 0:
				final Article article = mArticleList.get(position);

				holder.listDivider.setVisibility(View.VISIBLE);
				holder.listDivider.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
				// Alpha 127 of 255 draws the divider at about half the opacity of the title
				// colour.
				holder.listDivider.getBackground().setAlpha(127);

				holder.articleTitle.setText(article.getTitle());
				holder.articleTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
				holder.articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
				holder.articleTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

				holder.articleDescription.setText(article.getSynopsis());
				holder.articleDescription.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
				holder.articleDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
				holder.articleDescription.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

				holder.articlePostDate.setText(DateUtils.systemFormatDate(article.getPubDate(), "yyyy-MM-dd HH:mm"));
				holder.articlePostDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
				holder.articlePostDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);

				// Rows without a small feature image collapse the thumbnail frame; since views are
				// recycled, the else branch must make it visible again.
				if (TextUtils.isEmpty(article.getFeatureImageSmall())) {
					holder.thumbnailFrame.setVisibility(View.GONE);
				} else {
					String articleImageName;
					Bitmap icon;

					holder.thumbnailFrame.setVisibility(View.VISIBLE);

					//Avoid default image view
					ImageLoader.getInstance().setDefualtStub(-1);

					icon = (GlobalVariables.getInstance().getLoadingThumbImage());
					// The cache name joins the guid with FileCache's name for the image URL, so
					// guid 42 gives a name starting with article42_.
					articleImageName = String.format("article%s_%s", article.getGuid(), FileCache.createFileName(article.getFeatureImageSmall()));

					// Clears whatever image the recycled row showed before the new load starts.
					holder.articlesThumbnail.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));

					// The loading placeholder appears only when the file is not cached yet and the
					// shared placeholder bitmap exists.
					if (!ImageLoader.getInstance().isFileExits(articleImageName) && (icon != null)) {
						holder.articlesThumbnail.setImageBitmap(icon);
					}

					// The tag is set to the same name that is passed to DisplayImage for this
					// view.
					holder.articlesThumbnail.setTag(articleImageName);
					ImageLoader.getInstance().DisplayImage(article.getFeatureImageSmall(), mActivity, holder.articlesThumbnail, articleImageName, new SimpleImageLoadingListener());
				}
				break;
			case 1:
				// The banner is built only when ADMOB_TO_SHOW equals "1", ignoring case; otherwise
				// the container is hidden.
				if (ALCSettings.ADMOB_TO_SHOW.equalsIgnoreCase("1")) {
					// The ad is added only once per recycled container
					if (holder.adViewContainer.getChildCount() == 0) {
						// A smart banner with the unit id from settings is added to the container
						// before its ad request is made.
						AdView mAdView = new AdView(mActivity);
						mAdView.setAdSize(AdSize.SMART_BANNER);
						mAdView.setAdUnitId(ALCSettings.ADMOB_ID);

						holder.adViewContainer.addView(mAdView);

						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
					}
				} else {
					holder.adViewContainer.setVisibility(View.GONE);
				}
				break;
		}

		return vi;
	}

	/**
	 * One holder per inflated row: the article fields are filled for type 0 and adViewContainer
	 * for type 1; dummyView, searchMainLayout and searchField are not assigned in this adapter.
	 */
	public static class ViewHolder {
		public View dummyView;
		public LinearLayout searchMainLayout;
		private EditText searchField;
		public LinearLayout thumbnailFrame;
		public TextView articleTitle;
		public TextView articleDescription;
		public TextView articlePostDate;
		public ImageView articlesThumbnail;
		public LinearLayout adViewContainer;
		public View listDivider;
	}

	/**
	 * SEARCH drops the ad row; ARTICLE puts it at position 0.
	 */
	public enum AdapterType {
		SEARCH, ARTICLE;
	}
}
