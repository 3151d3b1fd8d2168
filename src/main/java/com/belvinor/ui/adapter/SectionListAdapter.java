package com.belvinor.ui.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvinor.parse.SubMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A ListAdapter that manages a ListView with sections, controlled by a
 * LinkedAdapter which is responsible for managing the data of the ListView
 */
public class SectionListAdapter extends BaseAdapter implements ListAdapter,
		AdapterView.OnItemClickListener {

	/**
	 * Rebuilds the position maps whenever the linked adapter's data changes, so positions never
	 * refer to stale data.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();

			updateSessionCache();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			updateSessionCache();
		}
	};

	private final ListAdapter linkedAdapter;

	protected final LayoutInflater inflater;

	private AdapterView.OnItemClickListener linkedListener;
	private int viewTypeCount;

	private View transparentSectionView;

	/**
	 * List position to raw section name. Insertion order is ascending position, which
	 * makeSectionInvisibleIfFirstInList depends on.
	 */
	private final Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();

	/**
	 * List position to the position in the linked adapter.
	 */
	private final Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();

	private final Map<View, String> currentViewSections = new HashMap<View, String>();

	/**
	 * 
	 * @param inflater
	 *            A layout inflater used to create new section views
	 * @param linkedAdapter
	 *            The ListAdapter associated with this Adapter, used to provide
	 *            the data for the Adapter.
	 */
	public SectionListAdapter(final LayoutInflater inflater,
			final ListAdapter linkedAdapter) {
		super();
		this.linkedAdapter = linkedAdapter;
		this.inflater = inflater;
		linkedAdapter.registerDataSetObserver(dataSetObserver);
		updateSessionCache();
	}

	private boolean isTheSame(final String previousSection,
			final String newSection) {
		// Null-safe equality: two null titles count as the same section.
		return previousSection == null ? newSection == null : previousSection
				.equals(newSection);
	}

	/**
	 * Titles [A, A, B] give section A at 0, items at 1 and 2 (linked 0, 1), section B at 3 and an
	 * item at 4 (linked 2): five rows. Every linked item must be a SubMenu. A leading null title
	 * gets no header.
	 */
	private synchronized void updateSessionCache() {

		String currentSection = null;

		// reset the section positions and the item positions
		sectionPositions.clear();
		itemPositions.clear();

		// we use one type for each linked adapter view type, plus one for
		// the sections
		viewTypeCount = linkedAdapter.getViewTypeCount() + 1;

		final int count = linkedAdapter.getCount();

		int currentPosition = 0;

		for (int i = 0; i < count; i++) {

			SubMenu subMenuItem = (SubMenu) linkedAdapter.getItem(i);

			if (!isTheSame(currentSection, subMenuItem.getCategoryTitle())) {
				sectionPositions.put(currentPosition,
						subMenuItem.getCategoryTitle());

				currentSection = subMenuItem.getCategoryTitle();
				currentPosition++;
			}

			itemPositions.put(currentPosition, i);

			currentPosition++;
		}
	}

	@Override
	public synchronized int getCount() {
		return sectionPositions.size() + itemPositions.size();
	}

	@Override
	public synchronized Object getItem(final int position) {

		final Object item;

		if (isSection(position)) {
			item = sectionPositions.get(position);
		} else {

			final int linkedItemPosition = getLinkedPosition(position);
			item = linkedAdapter.getItem(linkedItemPosition);
		}
		return item;
	}

	/**
	 * returns whether an item in the list is a section or not
	 * 
	 * @param position
	 * @return true if the position is a section, otherwise false
	 */
	public synchronized boolean isSection(final int position) {

		return sectionPositions.containsKey(position);
	}

	public synchronized String getSectionName(final int position) {
		
		return isSection(position) ? sectionPositions.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return isSection(position) ? sectionPositions.get(position).hashCode()
				: linkedAdapter.getItemId(getLinkedPosition(position));
	}

	/**
	 * Returns null for section positions, and unboxing it then throws, so check isSection first.
	 */
	protected Integer getLinkedPosition(final int position) {
		return itemPositions.get(position);
	}

	@Override
	public int getItemViewType(final int position) {
		return isSection(position) ? viewTypeCount - 1 : linkedAdapter
				.getItemViewType(getLinkedPosition(position));
	}

	/**
	 * convertView is only a section view here, because sections have their own view type.
	 */
	private View getSectionView(View convertView, String section, int position) {

		View theView = convertView;

		if (theView == null) {
			theView = createNewSectionView();
		}

		setSectionText(section, theView, position);
		replaceSectionViewsInMaps(section, theView);

		return theView;
	}

	protected void setSectionText(final String section, final View sectionView,
			int position) {

		// set section title
		TextView textView = ((TextView) sectionView
				.findViewById(ALCUtils.getResourceId("id", "list_header_title")));
		textView.setText(getSectionTitle(section).toUpperCase());

		// set section view background color
		textView.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

		// set section view font color
		textView.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);

		// set section view font type face
		textView.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);

		// position 0 = hide
		// otherwise display
		if (position == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	private String getSectionTitle(String section) {

		// "Dessert_10" gives "Dessert", "Ice_Cream_3" gives "Ice", and "_10" or "" gives "". A
		// null section throws.
		if (section.length() > 0) {

			// if section title has id suffix e.g. Dessert_10, split the string
			// to return Dessert
			String[] titleParts = section.split("_");
			if (titleParts[0] != null && titleParts[0].length() > 0) {
				return titleParts[0]; 
			}
		}
		return "";
	}

	protected synchronized void replaceSectionViewsInMaps(final String section,
			View theView) {
		if (currentViewSections.containsKey(theView)) {
			currentViewSections.remove(theView);
		}
		currentViewSections.put(theView, section);
	}

	protected View createNewSectionView() {
		return inflater.inflate(ALCUtils.getResourceId("layout",
				"list_header"), null);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		return isSection(position) ? getSectionView(convertView,
				sectionPositions.get(position), position) : linkedAdapter
				.getView(getLinkedPosition(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public boolean hasStableIds() {
		return linkedAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return linkedAdapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		// Observers go straight to the linked adapter, so notifyDataSetChanged must be called on
		// the linked adapter; calling it on this one notifies nobody.
		linkedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		linkedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return linkedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(final int position) {
		// Sections stay enabled so their clicks reach sectionClicked.
		return isSection(position) ? true : linkedAdapter
				.isEnabled(getLinkedPosition(position));
	}

	/**
	 * Causes the list header block to disappear when another block is covering
	 * it.
	 * 
	 * @param firstVisibleItem
	 *            Position of the first visible list item
	 */
	public void makeSectionInvisibleIfFirstInList(final int firstVisibleItem) {
		// With sections at 0 and 3, firstVisibleItem 5 shows B, while 3 still shows A, because the
		// loop stops at the first section at or after the first visible row.
		try {

			// show the transparent header only once the list is scrolled past
			// its first items
			if (firstVisibleItem > 2) {
				getTransparentSectionView().setVisibility(View.VISIBLE);
			} else {
				getTransparentSectionView().setVisibility(View.GONE);
			}

			for (final Map.Entry<Integer, String> entry : sectionPositions
					.entrySet()) {
				// Stops early because the keys are in ascending order.
				if (entry.getKey() > (firstVisibleItem - 1)) {
					return;
				}

				setSectionText(entry.getValue(),
						getTransparentSectionView(), firstVisibleItem);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created once and reused, so every caller gets the same view.
	 */
	public synchronized View getTransparentSectionView() {
		if (transparentSectionView == null) {
			transparentSectionView = createNewSectionView();
		}
		return transparentSectionView;
	}

	/**
	 * Does nothing here; subclasses can override it to handle section clicks.
	 */
	protected void sectionClicked(final String section) {
		// do nothing.
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		if (isSection(position)) {
			sectionClicked(getSectionName(position));
		} else if (linkedListener != null) {
			// The listener gets the linked position, while view and id pass through unchanged.
			linkedListener.onItemClick(parent, view,
					getLinkedPosition(position), id);
		}
	}

	// a linked listener will be provided with the linked position
	public void setOnItemClickListener(
			final AdapterView.OnItemClickListener listener) {
		this.linkedListener = listener;
	}

}
