/*
 * Shows guestbook posts in a list, one row per Post from the list handed to setListData, which
 * must be set before rows are requested. getView inflates the row layout by name once per recycled
 * view and keeps its child views in a ViewHolder stored as the view's tag. It then fills in the
 * author, formatted post time, comment count and synopsis. It asks the shared ImageLoader
 * singleton for the author avatar and the post thumbnail, falling back to default drawables when a
 * URL is empty or loading fails.
 */
package com.belvinor.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Post;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class GuestbookPostAdapter extends BaseAdapter {
	private ArrayList<Post> mPostList;
	private Activity activity;
	private LayoutInflater inflater = null;


	public GuestbookPostAdapter(Activity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list appear after the
	 * list is redrawn.
	 */
	public void setListData(ArrayList<Post> tabPostList) {
		this.mPostList = tabPostList;
	}

	public int getCount() {
		// A null list yields zero rows, so the list view never calls getView before data is set.
		return (mPostList != null) ? mPostList.size() : 0;
	}

	public Object getItem(int position) {
		return mPostList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		 ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Layout and view ids are looked up by name at run time rather than through generated
			// R constants.
			vi = inflater.inflate(ALCUtils.getResourceId("layout", "guestbook_list_item"), null);
			holder.userName = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "user_name"));
			holder.duration = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "duration"));

			holder.noOfComments = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "num_comments"));
			holder.postSynopsys = (EllipsizingTextView) vi.findViewById(ALCUtils.getResourceId("id", "post_synopsis"));

			holder.postImage = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "post_image"));
			holder.userImage = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "user_image"));
			vi.setTag(holder);
		} else {

			// A recycled row already carries its holder, so the findViewById lookups run only once
			// per inflated view.
			holder = (ViewHolder) vi.getTag();
		}

		Post postItem = mPostList.get(position);
		holder.userName.setText(postItem.getUsername());
		holder.userName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		holder.duration.setText(DateUtils.getGuestbookPostDate(postItem.getPostTime()));
		holder.duration.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		holder.noOfComments.setText(postItem.getCommentsCount());
		holder.postSynopsys.setText(postItem.getDescription());

	
		// An empty or null avatar URL skips loading and shows the default avatar instead.
		if (!TextUtils.isEmpty(postItem.getUserImageUrl())) {
			final ImageView userImageRef = holder.userImage;// for anonymous class reference
			// The cache file name comes from the post id, so pid "42" gives
			// "guestbooku42_post.png"; the thumbnail below uses the "guestbookpt" prefix so both
			// images of one post get separate files.
			String imageName = String.format("guestbooku%s_post.png",
					postItem.getPid());
			holder.userImage.setTag(imageName);
			// The stub is state on the singleton loader and the two images use different defaults,
			// so it is set again right before each DisplayImage call.
			ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable","ic_user_default"));
			ImageLoader.getInstance().DisplayImage(
					ALCUtils.getHttpsUrl(postItem.getUserImageUrl()), activity,
					holder.userImage, imageName,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed() {
							userImageRef.setImageResource(ALCUtils.getResourceId("drawable","ic_user_default"));
						}
					});
		} else {
			// Resetting the loader's state for this view comes before the default image is set, so
			// a recycled row shows the default rather than an image meant for an earlier post.
			ImageLoader.getInstance().resetDisplayImage(holder.userImage);
			holder.userImage.setImageResource(ALCUtils.getResourceId("drawable","ic_user_default"));
		}

		if (!TextUtils.isEmpty(postItem.getThumbImageUrl())) {
			final ImageView postImageRef = holder.postImage;// for anonymous class reference
			String imageName = String.format("guestbookpt%s_post.png",
					postItem.getPid());
			holder.postImage.setTag(imageName);
			ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable","ic_blank_img"));
			// Unlike the avatar URL, the thumbnail URL is passed as is, without going through
			// getHttpsUrl.
			ImageLoader.getInstance().DisplayImage(postItem.getThumbImageUrl(), activity,
					holder.postImage, imageName,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed() {

							postImageRef.setImageResource(ALCUtils.getResourceId("drawable","ic_blank_img"));
						}
					});
		} else {
			ImageLoader.getInstance().resetDisplayImage(holder.postImage);
			holder.postImage.setImageResource(ALCUtils.getResourceId("drawable","ic_blank_img"));
		}
		return vi;
	}

	public static class ViewHolder {
		public TextView duration, noOfComments;
		public TextView postSynopsys;
		public TextView userName;
		public ImageView postImage, userImage;

	}

}
