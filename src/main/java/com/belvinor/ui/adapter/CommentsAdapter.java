/*
 * Lists Comment objects, each row showing the author, formatted date and body, and reuses row
 * views through a ViewHolder stored as the view's tag. setListData supplies the list; getView
 * inflates the comments row layout only when no recycled view is given and restyles every row from
 * ALCSettings on each call.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinor.parse.Comment;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Set by the constructor from this adapter's activity.
	 */
	private LayoutInflater inflater;

	private ArrayList<Comment> mCommentList;

	public CommentsAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list; null makes getCount return 0.
	 */
	public void setListData(ArrayList<Comment> commentList) {
		mCommentList = commentList;
	}

	public int getCount() {
		return mCommentList != null ? mCommentList.size() : 0;
	}

	public Object getItem(int position) {
		// Unlike getCount, this has no null check on the list.
		return mCommentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cv = convertView;

		ViewHolder viewHolder;

		if (convertView == null) {
			// no view to re-use, create new view
			cv = inflater.inflate(ALCUtils.getResourceId("layout", "wp_comments_list_item"), null);

			viewHolder = new ViewHolder();
			// The author and body views are cast to EllipsizingTextView, so the layout must
			// declare that class for these ids or the casts throw.
			viewHolder.commentAuthor = (EllipsizingTextView) cv.findViewById(ALCUtils.getResourceId("id", "comment_author"));
			viewHolder.commentDate = (TextView) cv.findViewById(ALCUtils.getResourceId("id", "comment_date"));
			viewHolder.commentBody = (EllipsizingTextView) cv.findViewById(ALCUtils.getResourceId("id", "comment_body"));
			viewHolder.listDivider = cv.findViewById(ALCUtils.getResourceId("id", "list_divider"));

			cv.setTag(viewHolder);
		} else {
			// reuse view
			viewHolder = (ViewHolder) cv.getTag();
		}

		viewHolder.listDivider.setVisibility(View.VISIBLE);
		viewHolder.listDivider.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
		// Alpha 127 of 255 draws the divider at about half the opacity of the title colour.
		viewHolder.listDivider.getBackground().setAlpha(127);

		viewHolder.commentAuthor.setText(mCommentList.get(position).getCommentAuthor());
		viewHolder.commentAuthor.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		// Sizes are fixed here, 13 sp for the author and 11 sp for the date and body, rather than
		// taken from settings.
		viewHolder.commentAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
		viewHolder.commentAuthor.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		// Uses systemFormatDateTime with the same pattern that ArticlesAdapter passes to
		// systemFormatDate.
		viewHolder.commentDate.setText(DateUtils.systemFormatDateTime(mCommentList.get(position).getCommentDate(), "yyyy-MM-dd HH:mm"));
		viewHolder.commentDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		viewHolder.commentDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);

		viewHolder.commentBody.setText(mCommentList.get(position).getCommentContent());
		viewHolder.commentBody.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		viewHolder.commentBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
		viewHolder.commentBody.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		return cv;
	}

	public static class ViewHolder {
		public EllipsizingTextView commentAuthor;
		public TextView commentDate;
		public EllipsizingTextView commentBody;
		public View listDivider;
	}
}
