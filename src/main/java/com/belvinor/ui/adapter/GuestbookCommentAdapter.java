/*
 * Shows a guestbook post followed by its comments in an Android list view, all drawn from one list
 * of PostComment objects. Position 0 is a header from guestbook_comment_header, and every later
 * position is a comment row from guestbook_comment_list_item. getView picks the layout by view
 * type, caches children in a ViewHolder on the row's tag, and rebinds text, dates and images on
 * each call. Each image load through the shared ImageLoader singleton first sets the loader's
 * default stub, then passes a file name built from the item's cid and a listener that hides the
 * spinner or swaps in a fallback drawable.
 */
package com.belvinor.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.PostComment;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

/**
 * PostComment adapter for PostComment.
 */
@SuppressLint("SimpleDateFormat")
public class GuestbookCommentAdapter extends BaseAdapter {

	/**
	 * Set by the constructor from this adapter's activity.
	 */
	private LayoutInflater inflater = null;
	private Activity activity;
	/**
	 * Element 0 is the post shown in the header and the rest are comments; null means no rows.
	 */
	private ArrayList<PostComment> mPostCommentList;

	public GuestbookCommentAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the reference only; observers are not notified here.
	 */
	public void setListData(ArrayList<PostComment> postCommentList) {
		mPostCommentList = postCommentList;
	}

	public int getCount() {
		return mPostCommentList != null ? mPostCommentList.size() : 0;
	}

	public Object getItem(int position) {
		return mPostCommentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header (type 1); every other position is a comment (type 0).
		return position == 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Separate recycle pools per type mean a recycled holder always has the fields its row
		// kind needs.
		return 2;
	}

	/**
	 * list row view holder
	 */
	public static class ViewHolder {
		/**
		 * Fields down to shadow are filled only for comment rows.
		 */
		public TextView userName;
		public TextView duration;
		public TextView postComment;
		public ImageView commentUserImage;
		public View shadow;

		/**
		 * Fields from here down are filled only for the header row.
		 */
		public ImageView postImage;
		public TextView postUserName;
		public TextView postDuration;
		public TextView postDescrition;
		public ProgressBar progressSpinner;
		public ImageView postUserImage;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		int listItemType = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (listItemType) {
			case 0:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"guestbook_comment_list_item"), null);
				holder.userName = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "user_name"));
				holder.duration = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "duration"));
				holder.postComment = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "post_comment"));
				holder.commentUserImage = (ImageView) vi.findViewById(ALCUtils
						.getResourceId("id", "user_image"));
				holder.shadow = vi.findViewById(ALCUtils.getResourceId("id",
						"shadow"));
				break;
			case 1:
				vi = inflater.inflate(ALCUtils.getResourceId("layout",
						"guestbook_comment_header"), null);
				holder.postImage = (ImageView) vi.findViewById(ALCUtils
						.getResourceId("id", "post_image"));
				holder.postDescrition = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "post_description"));
				holder.postUserImage = (ImageView) vi.findViewById(ALCUtils
						.getResourceId("id", "post_user_image"));
				holder.postUserName = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "post_user_name"));
				holder.postDuration = (TextView) vi.findViewById(ALCUtils
						.getResourceId("id", "duration"));
				holder.progressSpinner = (ProgressBar) vi
						.findViewById(ALCUtils.getResourceId("id",
								"progress_spinner"));
				break;
			}
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// Both row kinds read the same list, so the header's PostComment is the one at index 0.
		final PostComment postComment = mPostCommentList.get(position);
		switch (listItemType) {
		case 0:
			// Only the first comment, directly under the header, shows the shadow; recycled rows
			// must hide it explicitly.
			if (position == 1)
				holder.shadow.setVisibility(View.VISIBLE);
			else
				holder.shadow.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(postComment.getUserImageUrl())) {
				// With cid 15 this gives guestbookc15_user.png; the prefix keeps comment avatars
				// apart from the header's images for the same cid.
				String userImgName = String.format("guestbookc%s_user.png", postComment.getCid());
				holder.commentUserImage.setTag(userImgName);
				// The header branch and the event adapter change this singleton's stub, so it is
				// reset to the default user drawable before each avatar load.
				ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable", "ic_user_default"));
				ImageLoader.getInstance().DisplayImage(ALCUtils.getHttpsUrl(postComment.getUserImageUrl()), activity,
						holder.commentUserImage, userImgName, new SimpleImageLoadingListener());
			} else {
				// Without a URL the view is reset so a recycled row drops the previous commenter's
				// avatar.
				ImageLoader.getInstance().resetDisplayImage(holder.commentUserImage);
			}
			holder.userName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.duration.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.userName.setText(postComment.getUsername());
			holder.duration.setText(DateUtils.getGuestbookPostDate(postComment.getDateTime()));

			holder.postComment.setText(postComment.getDescription());
			break;
		case 1:
			// The header's large post image comes from getUserImageUrl, and the poster's avatar
			// from getPostUserImageUrl.
			if (!TextUtils.isEmpty(postComment.getUserImageUrl())) {
				holder.postImage.setVisibility(View.VISIBLE);
				String postImgName = String.format("guestbookpb%s_post.png", postComment.getCid());
				// The post image uses -1 as its stub, unlike the avatar loads, which use
				// ic_user_default.
				ImageLoader.getInstance().setDefualtStub(-1);
				// The spinner and image view go into final locals so the anonymous listener can
				// reach them.
				final View spinnerView = holder.progressSpinner;
				// The spinner shows only while no file under this name is reported; both listener
				// callbacks hide it again.
				if(!ImageLoader.getInstance().isFileExits(postImgName)) {
					holder.progressSpinner.setVisibility(View.VISIBLE);
				}
				final ImageView img = holder.postImage;
				holder.postImage.setTag(postImgName);
				ImageLoader.getInstance().DisplayImage(postComment.getUserImageUrl(), activity,
						holder.postImage, postImgName,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingFailed() {
								spinnerView.setVisibility(View.GONE);
								// A failed load puts the loading_error drawable in place of the
								// post image.
								img.setImageResource(ALCUtils.getResourceId("drawable", "loading_error"));
							}

							@Override
							public void onLoadingComplete(Bitmap loadedImage) {
								spinnerView.setVisibility(View.GONE);
							}
						});
			} else {
				ImageLoader.getInstance().resetDisplayImage(holder.postImage);
				holder.postImage.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(postComment.getPostUserImageUrl())) {
				final ImageView userImageRef = holder.postUserImage;
				// With cid 15 the name is guestbooku15_post.png, distinct from
				// guestbookpb15_post.png used for the post image.
				String postUserImgName = String.format("guestbooku%s_post.png", postComment.getCid());
				holder.postUserImage.setTag(postUserImgName);
				ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable", "ic_user_default"));
				ImageLoader.getInstance().DisplayImage(ALCUtils.getHttpsUrl(postComment.getPostUserImageUrl()),
						activity, holder.postUserImage, postUserImgName,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingFailed() {
								// On failure the avatar falls back to the same default drawable
								// used when no URL exists.
								userImageRef.setImageResource(ALCUtils.getResourceId("drawable", "ic_user_default"));
							}

						});
			} else {
				ImageLoader.getInstance().resetDisplayImage(holder.postUserImage);
				// The view is reset first, then given the default avatar so the slot is not left
				// showing a recycled picture.
				holder.postUserImage.setImageResource(ALCUtils.getResourceId("drawable", "ic_user_default"));
			}
			// Header names are black, while comment rows use DESCRIPTION_FONT_COLOR.
			holder.postUserName.setTextColor(Color.BLACK);
			holder.postDescrition.setText(postComment.getDescription());
			holder.postUserName.setText(postComment.getUsername());
			holder.postDuration.setText(DateUtils.getGuestbookPostDate(postComment.getDateTime()));
			break;
		}
		return vi;
	}
}
