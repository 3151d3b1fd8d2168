/*
 * Shows a paged four-column grid of gallery thumbnails loaded from the server's gallery API, with
 * a cached copy of a first-page JSON response. onCreate builds the views and reads that cache,
 * showing it at once when there is no connection, then requests the current page. ImageHandler
 * receives each HTTP state; parsed pages go through updateGallaryImages, which appends to
 * mImageList, advances currentPage and switches the "show more" footer. The adapter holds the same
 * mImageList object as the activity, so every change to the list must be followed by
 * notifyDataSetChanged. Picking an album in AlbumsActivity clears the list, resets paging and
 * fetches page 1 for the new albumId.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.GalleryInfo;
import com.belvinor.parse.Tab;
import com.belvinor.ui.widget.SquareImageView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;

/**
 * Lint's leak warning is silenced for the non-static inner ImageHandler, which holds a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class ImageGalleryActivity extends BaseActivity {

	private final String LOGID = ImageGalleryActivity.class.getSimpleName();

	private RelativeLayout mMainLayout;
	private View mLoadingView;
	private ProgressBar mProgressBar;
	private GridView mImageGridView;
	private LinearLayout mFooterLayout;
	private Button mShowMoreButton;

	private ArrayList<Gallery> mImageList;
	private ImageGalleryAdapter mImageGalleryAdapter;
	private GalleryInfo mGalleryInfo;

	/**
	 * Raw JSON read from the gallery cache file, or null when none exists; server responses are
	 * compared against it to detect a version change.
	 */
	private String cacheResponse = null;
	private boolean isCacheGallaryJsonFileExits = false;

	/**
	 * Next page to request: updateGallaryImages increments it after a page arrives if more remain.
	 * With three pages, loading page 1 leaves it at 2; loading page 3 leaves it at 3 and hides the
	 * footer.
	 */
	private int currentPage = 1;
	private int totalPageCount = 0;
	/**
	 * Sent as album_id in every request until a response or the Albums screen replaces it.
	 */
	private String albumId = "-1";
	private String albumName = "ALL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("sub_activity_gallary");

		// Views and the adapter must exist first, because initCacheInfoIfAny may call
		// updateGallaryImages.
		setupViews();
		initCacheInfoIfAny();

		// Resets the paging counters unless the cached gallery is already shown offline, in which
		// case paging continues after the cached page.
		if (mImageList.isEmpty()) {
			currentPage = 1;
			totalPageCount = 0;
		}

		setHeaderButtons();
		// Sent even when cached items were just shown; ImageHandler then decides whether to keep
		// or replace them.
		requestToGetGalleryImageList();
	}

	private void setupViews() {
		mMainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
		mMainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mProgressBar = (ProgressBar) findViewById(ALCUtils.getResourceId("id", "progressBar"));
		showLoadingView(false);

		mImageGridView = (GridView) findViewById(ALCUtils.getResourceId("id", "gridview"));
		// Column count is fixed in code regardless of screen width.
		mImageGridView.setNumColumns(4);
		mImageGridView.setDrawSelectorOnTop(false);

		mFooterLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "footer_layout"));
		mShowMoreButton = (Button) findViewById(ALCUtils.getResourceId("id", "btn_load_more"));
		mShowMoreButton.setText(getResources().getString(ALCUtils.getResourceId("string", "show_more_text")));
		mShowMoreButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mShowMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowMoreClick();
			}
		});

		getToolbar().setHeaderTitle("Gallery");

		mImageList = new ArrayList<Gallery>();
		mImageGalleryAdapter = new ImageGalleryAdapter(ImageGalleryActivity.this, mImageList);
		mImageGridView.setAdapter(mImageGalleryAdapter);
		mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ImageGalleryActivity.this, ImagePagedActivity.class);
				intent.putExtra("extra.selected", position);
				intent.putExtra("extra.gallery", ImagePagedActivity.GalleryType.GALLERY);
				// Only the pages loaded so far are passed, with the tapped position as the pager's
				// starting index.
				intent.putExtra("extra.images", mImageList);
				intent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
				startActivity(intent);
			}
		});

	}

	private void setHeaderButtons() {
		getToolbar().setToolbarRightButton1(0, "Albums", new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onAlbumsClick();
				return true;
			}
		});

		// mGalleryInfo is still null when there was no cache and no response yet, so titles are
		// set only once info exists.
		if (mGalleryInfo != null)
			setHeaderTitles(albumName, mGalleryInfo.getTotalImageCount());
		getToolbar().showHeaderImageView(false);
	}

	private void requestToGetGalleryImageList() {
		ALCUtils.debugLog(LOGID, "requestToGetGallaryImageList()");
		ALCUtils.debugLog(LOGID, "Requesting Page: " + currentPage);

		HttpConnection mHttpConnection = new HttpConnection(new ImageHandler(), ImageGalleryActivity.this);
		// For page 2 with no album chosen this builds
		// "...v2/gallery.php?page=2&rid=<restaurant>&album_id=-1&no=<tab index>". The launching
		// intent must carry a Tab under key_tab, since getIndex is called on it directly.
		String url = String.format("%sv2/gallery.php?page=%s&rid=%s&album_id=%s&no=%s",
				ALCSettings.API_SERVER_URL, currentPage,
				GlobalVariables.getInstance().getRestaurantId(), albumId,
				((Tab)getIntent().getParcelableExtra("key_tab")).getIndex());
		mHttpConnection.get(url);
	}

	private void initCacheInfoIfAny() {
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.GALLERY_JSON());
		if (cacheResponse != null)
			isCacheGallaryJsonFileExits = true;
		else
			isCacheGallaryJsonFileExits = false;

		// The cache is always parsed when present; its items are shown only when offline,
		// otherwise the server page decides the list.
		if (isCacheGallaryJsonFileExits) {
			mGalleryInfo = getJSONResponseParseHandler().parseGalleryImagesResponse(cacheResponse);
			if (!ALCUtils.checkConnection(ImageGalleryActivity.this))
				updateGallaryImages(mGalleryInfo);
		}
	}

	// Handles the HTTP connection states: DID_START, DID_ERROR, DID_SUCCEED, NO_NETWORK_CONNECTIVITY
	private class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The loading overlay appears only when no cached JSON was found.
			case HttpConnection.DID_START:
				if (!isCacheGallaryJsonFileExits)
					showLoadingView(true);
				break;

			case HttpConnection.DID_ERROR:
				showLoadingView(false);
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;

			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Gallery: ---\n" + serverResponse + "\n---End---");
				GalleryInfo serverGalleryInfo = getJSONResponseParseHandler().parseGalleryImagesResponse(serverResponse);
				if (serverGalleryInfo != null) {
					mGalleryInfo = serverGalleryInfo;
					// Only page-1 responses overwrite the cache file, whichever album was
					// requested.
					if (currentPage == 1)
						FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.GALLERY_JSON());

					if (isCacheGallaryJsonFileExits) {
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");

						// When the versions differ, the loader cache and the list are both emptied
						// before the server page is appended, or page 1 is requested again when a
						// later page arrived. Otherwise old thumbnails and items would be shown
						// alongside the new ones.
						if (getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
							updateGallaryImages(serverGalleryInfo);
						} else {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							// The requested page is kept because currentPage is reset before the
							// branch. Example: offline cache showed page 1 and advanced
							// currentPage to 2; page 2 arrives with another version, so everything
							// is cleared and page 1 is fetched again.
							int requestedPage = currentPage;
							currentPage = 1;
							mImageGalleryAdapter.clearImageGalleryCache();
							mImageList.clear();
							// The next comparison then runs against this newer response instead of
							// the stale file content.
							cacheResponse = serverResponse;
							if (requestedPage == 1)
								updateGallaryImages(serverGalleryInfo);
							else {
								mImageGalleryAdapter.notifyDataSetChanged();
								requestToGetGalleryImageList();
							}
						}

					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						updateGallaryImages(serverGalleryInfo);
					}
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					showLoadingView(false);
					// On unparseable JSON the footer stays available if the last known info says
					// more pages exist, so the user can retry.
					if (mGalleryInfo != null && currentPage < mGalleryInfo.getTotolPageCount())
						showMoreThumbnailsFooterViews();
					else
						hideFooterViews();
				}

				break;

			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				showLoadingView(false);
				showToastMessage(AlertUtils.NO_NETWORK);
				break;
			}
		}

	}

	/**
	 * Appends rather than replaces; callers clear mImageList first when starting over. A null info
	 * hides the overlay and footer and leaves the list unchanged.
	 */
	private void updateGallaryImages(GalleryInfo galleryInfo) {
		ALCUtils.debugLog(LOGID, "updateGallaryImages()");
		ALCUtils.debugLog(LOGID, "currentPage: " + currentPage);
		if (galleryInfo != null) {
			totalPageCount = galleryInfo.getTotolPageCount();
			for (Gallery mImage : galleryInfo.getImageList())
				mImageList.add(mImage);
			setHeaderTitles(galleryInfo.getAlbumName(), galleryInfo.getTotalImageCount());
			mImageGalleryAdapter.notifyDataSetChanged();
			// Checked before the increment below, so only the first page scrolls the grid back to
			// the top.
			if (currentPage == 1)
				mImageGridView.setSelection(0);
			if (currentPage < totalPageCount) {
				currentPage++;
				showMoreThumbnailsFooterViews();
			} else
				hideFooterViews();

			// Album name and id come from the response, so later pages and the Albums screen use
			// the album the server returned.
			albumName = galleryInfo.getAlbumName();
			albumId = galleryInfo.getAlbumID();
			showLoadingView(false);
			ALCUtils.debugLog(LOGID, "ImageListSize : " + mImageList.size());
			ALCUtils.debugLog(LOGID, "CurrentPages : " + currentPage);
			ALCUtils.debugLog(LOGID, "TotalPages : " + galleryInfo.getTotolPageCount());
		} else {
			showLoadingView(false);
			hideFooterViews();
		}
	}

	/**
	 * A count of -1 blanks the subtitle, used while a new album loads; 5 gives "5 photos", while 1
	 * and 0 give "1 photo" and "0 photo".
	 */
	private void setHeaderTitles(String title, int photoCount) {
		getToolbar().setHeaderTitle(title);
		if (photoCount == -1)
			getToolbar().setHeaderSubTitle("");
		else if (1 < photoCount)
			getToolbar().setHeaderSubTitle(String.format("%d photos", photoCount));
		else
			getToolbar().setHeaderSubTitle(String.format("%d photo", photoCount));
	}

	/**
	 * Footer state while a page is being fetched: the button shows the loading text beside the
	 * progress bar.
	 */
	private void showLoadingFooterViews() {
		mFooterLayout.setVisibility(View.VISIBLE);
		mShowMoreButton.setText(getResources().getString(ALCUtils.getResourceId("string", "loading_text")));
		mProgressBar.setVisibility(View.VISIBLE);
		mShowMoreButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Footer state when more pages remain and none is in flight.
	 */
	private void showMoreThumbnailsFooterViews() {
		mFooterLayout.setVisibility(View.VISIBLE);
		mShowMoreButton.setText(getResources().getString(ALCUtils.getResourceId("string", "show_more_text")));
		mProgressBar.setVisibility(View.GONE);
		mShowMoreButton.setVisibility(View.VISIBLE);
	}

	private void hideFooterViews() {
		mFooterLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mShowMoreButton.setVisibility(View.GONE);
	}

	/**
	 * Offline taps only show a toast, so currentPage is not changed.
	 */
	private void onShowMoreClick() {
		if (ALCUtils.checkConnection(ImageGalleryActivity.this)) {
			requestToGetGalleryImageList();
			// Success replaces this loading footer through updateGallaryImages or the
			// parse-failure branch.
			showLoadingFooterViews();
		} else
			AlertUtils.showToast(ImageGalleryActivity.this, AlertUtils.NO_NETWORK);
	}

	private void onAlbumsClick() {
		if (ALCUtils.checkConnection(ImageGalleryActivity.this)) {
			GlobalVariables.isComingFromDetailViewFragment = true;
			Intent mAlbumsIntent = new Intent(this, AlbumsActivity.class);
			mAlbumsIntent.putExtra("album_check_id", albumId);
			mAlbumsIntent.putExtra("key_tab", (Parcelable)getIntent().getParcelableExtra("key_tab"));
			// Request code 1 is sent, but onActivityResult checks only the result code.
			startActivityForResult(mAlbumsIntent, 1);
		} else
			AlertUtils.showToast(ImageGalleryActivity.this, AlertUtils.NO_NETWORK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALCUtils.debugLog(LOGID, "onActivityResult()");
		// Result code 1 carries a chosen album; data must then hold ALBUM_ID and ALBUM_NAME.
		if (resultCode == 1) {
			// The shared list is cleared and the grid refreshed before paging restarts at 1, so
			// old thumbnails vanish while the overlay shows.
			mImageList.clear();
			mImageGalleryAdapter.notifyDataSetChanged();
			albumId = data.getStringExtra("ALBUM_ID");
			albumName = data.getStringExtra("ALBUM_NAME");
			currentPage = 1;
			showLoadingView(true);
			setHeaderTitles(albumName, -1);
			hideFooterViews();
			requestToGetGalleryImageList();
		}
	}

	private void showLoadingView(boolean value) {
		mLoadingView.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Turns each Gallery in the activity's shared list into a square, center-cropped thumbnail
	 * loaded through GalleryImageLoader.
	 */
	public class ImageGalleryAdapter extends BaseAdapter {
		private Activity mActivity;
		private GalleryImageLoader mImageLoader;
		private ArrayList<Gallery> mImageList;
		private AbsListView.LayoutParams mGridLayoutParams;

		public ImageGalleryAdapter(Activity activity, ArrayList<Gallery> imageList) {
			mActivity = activity;
			mImageList = imageList;
			mImageLoader = new GalleryImageLoader(mActivity);
			mGridLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		public int getCount() {
			// Guards a null list by reporting an empty grid.
			return mImageList != null ? mImageList.size() : 0;
		}

		public Object getItem(int position) {
			return mImageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Adds to the shared list without notifying; the caller must call notifyDataSetChanged.
		 */
		public void addImage(Gallery image) {
			mImageList.add(image);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView mThumbImage;
			// Recycled cells are reused as they are, so only new cells get the scale type and
			// layout params.
			if (convertView == null) {
				mThumbImage = new SquareImageView(mActivity);
				mThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mThumbImage.setLayoutParams(mGridLayoutParams);
			} else
				mThumbImage = (SquareImageView) convertView;

			Gallery galleryItem = mImageList.get(position);
			String imageName = String.format("thumb_%s", FileCache.createFileName(galleryItem.getThumbnailImageUrl()));
			// The tag is the same "thumb_" file name passed to DisplayImage for this URL.
			mThumbImage.setTag(imageName);
			mImageLoader.setDefaultImageStub(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
			mImageLoader.DisplayImage(galleryItem.getThumbnailImageUrl(), mThumbImage, imageName, new SimpleImageLoadingListener());

			return mThumbImage;
		}

		/**
		 * Called when the server version changes and in onDestroy.
		 */
		public void clearImageGalleryCache() {
			mImageLoader.clearCache();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Re-applies the Albums button and titles each time the screen returns to the foreground.
		setHeaderButtons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
		mImageGalleryAdapter.clearImageGalleryCache();
	}

}
