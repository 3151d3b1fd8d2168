/*
 * Adapter that shows a list of OrderHistoryItem objects as rows with a status icon, the order
 * date, the order number, the caption and the total cost. The adapter owns its list: callers fill
 * it with addOrderHistoryItem and empty it with clearOrderHistoryList. getView reuses recycled
 * rows through the ViewHolder kept in each view's tag, then binds every field from the item at
 * that position.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.parse.OrderHistoryItem;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private ArrayList<OrderHistoryItem> mOrderHistoryList;

	public OrderHistoryAdapter(Activity activity) {
		// The list is created here and never replaced, so getCount always takes the size branch.
		mOrderHistoryList = new ArrayList<OrderHistoryItem>();
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Adding an item does not refresh the list view by itself; rows change only when the list view
	 * next asks the adapter for its data.
	 */
	public void addOrderHistoryItem(OrderHistoryItem orderHistoryItem) {
		mOrderHistoryList.add(orderHistoryItem);
	}
	
	public void clearOrderHistoryList() {
		mOrderHistoryList.clear();
	}

	@Override
	public int getCount() {
		return mOrderHistoryList != null ? mOrderHistoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mOrderHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder = null;
		// Inflation and view lookup happen only for rows that are not recycled; recycled rows get
		// their holder back from the tag.
		if (convertView == null) {

			vi = inflater.inflate(ALCUtils.getResourceId("layout",
					"order_history_list_item"), null);
			holder = new ViewHolder();

			// init layout components
			holder.statusIcon = (ImageView) vi.findViewById(ALCUtils
					.getResourceId("id", "status_icon"));
			holder.orderDate = (TextView) vi.findViewById(ALCUtils
					.getResourceId("id", "order_date"));
			holder.orderNo = (TextView) vi.findViewById(ALCUtils
					.getResourceId("id", "order_no"));
			holder.orderItems = (TextView) vi.findViewById(ALCUtils
					.getResourceId("id", "order_items"));
			holder.orderCost = (TextView) vi.findViewById(ALCUtils
					.getResourceId("id", "order_cost"));
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// ALCUtils maps the item's status to a drawable resource id, so each status value chooses
		// its own icon.
		holder.statusIcon.setImageResource(ALCUtils
				.getOrderStatusIconResourceId(mOrderHistoryList.get(position)
						.getStatus()));

		// set date text and style
		holder.orderDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.orderDate.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		// The order time is in seconds and already a long, so multiplying by 1000 gives
		// milliseconds without overflow. The pattern gives a 12-hour time with an AM/PM marker.
		holder.orderDate.setText(DateUtils.getFormatedSystemTime(
				"dd MMM yyyy, hh:mmaa",
				(mOrderHistoryList.get(position).getOrderDatetime() * 1000)));

		// set order no
		holder.orderNo.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.orderNo.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		// The order number and caption are trimmed before display, so both must be non-null for
		// the row to bind.
		holder.orderNo.setText(mOrderHistoryList.get(position).getOrderNumber()
				.trim());

		// set order items text
		holder.orderItems.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.orderItems.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		holder.orderItems.setText(mOrderHistoryList.get(position).getCaption()
				.trim());

		// set order cost
		holder.orderCost.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// The cost is built as code, a space, then the symbol joined to the price; for example
		// "USD", "$" and 12.50 give "USD $12.50".
		holder.orderCost.setText(String.format("%s %s%s",
				mOrderHistoryList.get(position).getCurrencyCode(),
				mOrderHistoryList.get(position).getCurrencySymbol(),
				mOrderHistoryList.get(position).getTotalPrice()));

		return vi;
	}

	/**
	 * Caches one row's child views so getView binds data without looking them up again.
	 */
	public static class ViewHolder {

		public ImageView statusIcon;
		public TextView orderDate;
		public TextView orderNo;
		public TextView orderItems;
		public TextView orderCost;

	}
}
