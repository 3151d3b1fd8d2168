/*
 * Builds the left slide menu: a category list backed by one lazily created CategoryAdapter, with a
 * footer that shows the app version, a new-version badge, an optional powered-by link, a share
 * button and, in demo builds only, a logout button. onCreateView binds the footer views and wires
 * their touch handlers to the hosting BaseActivity. onActivityCreated attaches the adapter.
 * setAndUpdateLeftSlideMenuInfo then applies theme colours, reloads tab data and restores the
 * scroll position. The theme and refresh methods use views bound in onCreateView, so they must run
 * after it.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.adapter.CategoryAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

/**
 * @category LeftMenuListFragment Class to handle list adapter for left slide
 *           menu.
 */
public class LeftMenuListFragment extends ListFragment {

	private static final String LOGID = LeftMenuListFragment.class.getSimpleName();
	private ThemeInfo themeInfo;
	private LinearLayout headerContainer;
	private TextView header;
	private ImageView homeImageView;

	/**
	 * Footer views looked up by resource name in onCreateView; updateTheme recolours them on each
	 * menu refresh.
	 */
	private View mFooterMainLayout = null;
	private View mFooterTopLine = null;
	private View separator1 = null;
	private View separator2 = null;
	private View leftBgView = null;
	private View rightBgView = null;
	private View centerBgView = null;
	private LinearLayout appFooterContainer;
	private TextView versionTxt, poweredByTxt, shareTxt, logoutTxt, badgeTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are resolved by name through ALCUtils.getResourceId, so renaming a
		// layout resource silently breaks these lookups.
		final View view = inflater.inflate(
				ALCUtils.getResourceId("layout", "fragment_slide_menu"), container, false);
		headerContainer = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "header_container"));
		headerContainer.setVisibility(View.GONE);

		mFooterMainLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
		mFooterTopLine = (View) view.findViewById(ALCUtils.getResourceId("id", "footer_top_line"));
		separator1 = (View) view.findViewById(ALCUtils.getResourceId("id", "separator1"));
		separator2 = (View) view.findViewById(ALCUtils.getResourceId("id", "separator2"));
		leftBgView = (View) view.findViewById(ALCUtils.getResourceId("id", "leftBgView"));
		rightBgView = (View) view.findViewById(ALCUtils.getResourceId("id", "rightBgView"));
		centerBgView = (View) view.findViewById(ALCUtils.getResourceId("id", "centerBgView"));
		appFooterContainer = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "app_footer_container"));
		versionTxt = (TextView) view.findViewById(ALCUtils.getResourceId("id", "version_txt"));
		poweredByTxt = (TextView) view.findViewById(ALCUtils.getResourceId("id", "poweredBy_txt"));
		shareTxt = (TextView) view.findViewById(ALCUtils.getResourceId("id", "share_txt"));
		logoutTxt = (TextView) view.findViewById(ALCUtils.getResourceId("id", "logout_txt"));
		badgeTxt = (TextView) view.findViewById(ALCUtils.getResourceId("id", "badge_txt"));

		mFooterMainLayout.setVisibility(View.VISIBLE);
		appFooterContainer.setVisibility(View.VISIBLE);
		String currentVersion = ALCUtils.getCurrentApplicationVersion();
		// Captured once as a final local so the touch listener below can read it; a version that
		// becomes available later is not seen until the view is recreated.
		final boolean hasNewVersion = ((BaseActivity) getActivity()).isAppNewVersionAvailable();
		// Displays a badge text when a new version is available
		if (hasNewVersion) {
			badgeTxt.setVisibility(View.VISIBLE);
		}
		versionTxt.setText(String.format("Version %s", currentVersion));
		if (ALCSettings.ALC_WEB_LINK != null) {
			// Disabling and showing the ALC web link according to the settings
			if (ALCSettings.ALC_WEB_LINK.length() > 0 && ALCSettings.ALC_WEB_LINK.equalsIgnoreCase("1")) {
				poweredByTxt.setVisibility(View.VISIBLE);
			} else if (!hasNewVersion) {
				centerBgView.setEnabled(false);
			}
		}

		// When the powered-by text is still GONE, the version text is centred alone instead of
		// sharing the footer with it.
		if (poweredByTxt.getVisibility() == View.GONE) {
			versionTxt.setGravity(Gravity.CENTER);
		}

		// The centre area does one of two jobs: upgrade when a new version exists, otherwise open
		// the web link.
		centerBgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((BaseActivity) getActivity()).changeBackgroundStateOnTouch(v, event);
				// The action fires on ACTION_DOWN rather than on release. Every event is passed to
				// changeBackgroundStateOnTouch first so the pressed look is tracked across the
				// whole gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (hasNewVersion) {
						// Upgrades the application
						((BaseActivity) getActivity()).onUpgradeAppClick();
					} else {
						// Opens the ALC web link
						((BaseActivity) getActivity()).onWebLinkClick();
					}
				}
				// Returning true consumes all touch events, so this view gets no click handling of
				// its own.
				return true;
			}
		});

		leftBgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((BaseActivity) getActivity()).changeBackgroundStateOnTouch(v, event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((BaseActivity) getActivity()).onShareAppClick();
				}
				return true;
			}
		});

		// The logout button and its handler exist only in demo builds; otherwise the right area
		// gets theme colours but no touch handler.
		if (ALCSettings.IS_DEMO_APP) {
			logoutTxt = (TextView) view.findViewById(ALCUtils.getResourceId("id", "logout_txt"));
			logoutTxt.setVisibility(View.VISIBLE);
			rightBgView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((BaseActivity) getActivity()).changeBackgroundStateOnTouch(v, event);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((BaseActivity) getActivity()).onLogOutClick();
					}
					return true;
				}
			});
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		// A transparent cache colour hint keeps the list background from flashing during scroll.
		getListView().setCacheColorHint(0x00000000);
		getListView().setAdapter(getLeftMenuListAdapter());

		// Callers pass the isSlidingMenuItem argument to have the menu filled straight away, with
		// no selected tab and no saved scroll state.
		if (getArguments() != null) {
			if (getArguments().getBoolean("isSlidingMenuItem")) {
				setAndUpdateLeftSlideMenuInfo(null, null);
			}
		}
	}

	/**
	 * Called to set and update left slide menu data information
	 * @param selectedTab 
	 * 						  current selected tab
	 * @param listState
	 * 					  current opened list item
	 * 
	 */
	public void setAndUpdateLeftSlideMenuInfo(Tab selectedTab, Parcelable listState) {
		ALCUtils.debugLog(LOGID, "setAndUpdateLeftSlideMenuInfo()");
		mFooterMainLayout.setVisibility(View.VISIBLE);
		appFooterContainer.setVisibility(View.VISIBLE);
		updateTheme();
		getLeftMenuListAdapter().setTabListInfo();
		if (selectedTab != null) {
			getLeftMenuListAdapter().setSelectedTab(selectedTab);
		}
		getLeftMenuListAdapter().notifyDataSetChanged();
		if(listState != null){
			getListView().onRestoreInstanceState(listState);
		}
	}

	/**
	 * Called to change the selected category.
	 * @param categoryId
	 * 						  current selected tab
	 * 
	 */
	public void setSelection(String categoryId) {
		// Only the adapter's selected id changes; the list is redrawn to move the highlight.
		getLeftMenuListAdapter().setSelectedCategoryID(categoryId);
		getLeftMenuListAdapter().notifyDataSetChanged();
	}

	/** updates the theme colors of the footer and the list */
	private void updateTheme() {
		// Theme colours are read fresh from GlobalVariables on each call, so a changed theme shows
		// up on the next refresh. The list and the footer text views are recoloured without a null
		// check and so need onCreateView to have run.
		themeInfo = GlobalVariables.getInstance().getThemeInfo();
		if (mFooterMainLayout != null) {
			mFooterTopLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
			mFooterMainLayout.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideCellBG()));
			int headerBGColor = ALCUtils.getColorInt(themeInfo.getSlideHeaderBG());
			leftBgView.setBackgroundColor(headerBGColor);
			rightBgView.setBackgroundColor(headerBGColor);
			centerBgView.setBackgroundColor(headerBGColor);
		}
		getListView().setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
		int headerFontColor = ALCUtils.getColorInt(themeInfo.getSlideHeaderFont());
		shareTxt.setTextColor(headerFontColor);
		logoutTxt.setTextColor(headerFontColor);
		versionTxt.setTextColor(headerFontColor);
		poweredByTxt.setTextColor(headerFontColor);
		separator1.setBackgroundColor(headerFontColor);
		separator2.setBackgroundColor(headerFontColor);
	}

	/**
	 * Groups the views of one category cell so they can be held together instead of being looked
	 * up again.
	 */
	public static class ViewHolder {
		LinearLayout cellContainer;
		TextView categoryName, categoryBadge;
		ImageView categoryIcon;
		View cellTopDivider, cellBottomDivider;
	}

	/** returns adapter instance for list view */
	private CategoryAdapter getLeftMenuListAdapter() {
		// Creates the adapter on first use and reuses it afterwards, so every caller in this
		// fragment works on the same instance.
		if (getListAdapter() == null) {
			setListAdapter(new CategoryAdapter(getActivity()));
		}
		return (CategoryAdapter) getListAdapter();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// The list's scroll state is captured before handing off, so it can later be passed back
		// to setAndUpdateLeftSlideMenuInfo and restored.
		Parcelable listState = getListView().onSaveInstanceState();
		((BaseActivity) getActivity()).startRequiredActivity(position, false, listState);
	}

	/** method for refresh the left menu */
	public void refreshMenu() {
		ALCUtils.debugLog(LOGID, "refreshMenu()");
		getLeftMenuListAdapter().notifyDataSetChanged();
	}

	/** get the home image view */
	public ImageView getHomeImageView() {
		return homeImageView;
	}

	/** get the home text view */
	public TextView getHomeTextView() {
		return header;
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

}
