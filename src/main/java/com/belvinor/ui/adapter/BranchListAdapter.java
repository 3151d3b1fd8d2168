/*
 * Shows Restaurant branches, one row each with the branch name, address and distance text, styled
 * from ALCSettings. The caller supplies the list with setListData. getView inflates the branch row
 * layout only when no recycled view is given, keeps its three text views in a ViewHolder stored as
 * the tag, and refills them for each position.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.parse.Restaurant;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class BranchListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;

	private ArrayList<Restaurant> branchList;

	public BranchListAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds the caller's list, not a copy; null leaves the adapter empty.
	 */
	public void setListData(ArrayList<Restaurant> mbranchList) {
		branchList = mbranchList;
	}

	public int getCount() {
		return branchList != null ? branchList.size() : 0;
	}

	public Object getItem(int position) {
		// Unlike getCount, this has no null check.
		return branchList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public ArrayList<Restaurant> getBranchList() {
		return branchList;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder;

		if (convertView == null) {
			// no view to re-use, create new view
			vi = inflater.inflate(ALCUtils.getResourceId("layout", "branch_list_item"), null);

			holder = new ViewHolder();
			holder.branchTitle = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "branch_title"));
			holder.location = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "location"));
			holder.distance = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "distance"));
			vi.setTag(holder);

		} else {
			// reuse view
			holder = (ViewHolder) vi.getTag();
		}

		holder.branchTitle.setText(branchList.get(position).getBranchName());
		holder.branchTitle.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		holder.branchTitle.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		// Title and distance sizes come from settings, while the address keeps its size from the
		// layout.
		holder.branchTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.TITLE_FONT_SIZE);

		holder.location.setText(branchList.get(position).getAddress());
		holder.location.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.location.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		// The distance text arrives already joined with its unit from Restaurant.
		holder.distance.setText(branchList.get(position).getDistanceWithUnit());
		holder.distance.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.distance.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALCSettings.DESCRIPTION_FONT_SIZE);

		return vi;
	}

	/**
	 * thumbnailLayout is never assigned by getView.
	 */
	public class ViewHolder {
		public LinearLayout thumbnailLayout;
		public TextView branchTitle;
		public TextView location;
		public TextView distance;

	}
}
