/*
 * Shows the tabs that come after the first four in the theme's tab list as a grid. Below the grid
 * is a footer with a share area, a version line and, in demo apps, a logout area. setupViews runs
 * once from onCreate: it inflates the layout into the inherited container, builds the grid, and
 * wires the footer touch areas. onResume calls updateTheme, which applies fixed colours and
 * rebuilds the adapter from the current tab list. A grid click adds 4 to its position so the index
 * matches the full tab list. GridAdapter binds each tab's title, badge and icon, and stores a
 * loaded bitmap on the Tab for later binds.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * Uses mViewContainer, getThemeInfo, startRequiredActivity and the other helpers inherited from
 * BaseActivity.
 */
public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private final String LOGID = MoreActivity.class.getSimpleName(); 
	
	private GridView	mMoreGridView;

	/**
	 * Holds only tabs from index 4 onward. It is replaced by a new list each time the adapter is
	 * rebuilt, and onItemClick indexes it by grid position.
	 */
	private ArrayList<Tab> moreTabList;
	
	private TextView shareTxt, logoutTxt, poweredByTxt, versionTxt, badgeTxt;
	
	private View mFooterMainLayout = null;
	private View mFooterTopLine = null;
	
	private View separator1 = null;
	private View separator2 = null;

	private LinearLayout appFooterContainer;
	
	private View leftBgView, rightBgView, centerBgView;
	
	private GridAdapter mGridAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		
		// Inflated with no parent and then added to the inherited container, so all later
		// findViewById lookups go through mListContainer.
		View mListContainer = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "sub_activity_more"), null);
		mViewContainer.addView(mListContainer);

		mMoreGridView = (GridView)mListContainer.findViewById(ALCUtils.getResourceId("id", "gridview"));
		// mMoreGridView must already be assigned here, because the adapter is set on it directly.
		setAdapterToMoreGridView();
		mMoreGridView.setOnItemClickListener(this);
		
		mFooterMainLayout = (LinearLayout)mListContainer.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
		mFooterTopLine = (View) mListContainer.findViewById(ALCUtils.getResourceId("id", "footer_top_line"));
		
		separator1 = (View) mListContainer.findViewById(ALCUtils.getResourceId("id", "separator1"));
		separator2 = (View) mListContainer.findViewById(ALCUtils.getResourceId("id", "separator2"));
		
		appFooterContainer = (LinearLayout)mListContainer.findViewById(ALCUtils.getResourceId("id", "app_footer_container"));
		
		versionTxt = (TextView) mListContainer.findViewById(ALCUtils.getResourceId("id", "version_txt"));
		poweredByTxt = (TextView) mListContainer.findViewById(ALCUtils.getResourceId("id", "poweredBy_txt"));
		shareTxt = (TextView) mListContainer.findViewById(ALCUtils.getResourceId("id", "share_txt"));
		logoutTxt = (TextView) mListContainer.findViewById(ALCUtils.getResourceId("id", "logout_txt"));
		badgeTxt = (TextView) mListContainer.findViewById(ALCUtils.getResourceId("id", "badge_txt"));
		
		leftBgView = (View) mListContainer.findViewById(ALCUtils.getResourceId("id", "leftBgView"));
		rightBgView = (View) mListContainer.findViewById(ALCUtils.getResourceId("id", "rightBgView"));
		centerBgView = (View) mListContainer.findViewById(ALCUtils.getResourceId("id", "centerBgView"));
		
		mFooterMainLayout.setVisibility(View.VISIBLE);
		appFooterContainer.setVisibility(View.VISIBLE);
		
		final String currentVersion = ALCUtils.getCurrentApplicationVersion();
		// Computed once and captured by the center touch listener, so the upgrade-or-web-link
		// choice stays fixed until the activity is recreated.
		final boolean hasNewVersion = isAppNewVersionAvailable();
		
		if(hasNewVersion) {
			badgeTxt.setVisibility(View.VISIBLE);
		}

		versionTxt.setText(String.format("Version %s", currentVersion));
		
		// The powered-by line appears only when the flag equals "1", ignoring case. For any other
		// non-null value, the center area is disabled unless an upgrade exists. A disabled view
		// does not pass touches to its OnTouchListener, so the web-link action cannot be reached
		// then. A null flag changes nothing.
		if(ALCSettings.ALC_WEB_LINK != null) {
			if(ALCSettings.ALC_WEB_LINK.length() > 0 &&  ALCSettings.ALC_WEB_LINK.equalsIgnoreCase("1")) {
				poweredByTxt.setVisibility(View.VISIBLE);
			} else {
				if(!hasNewVersion) {
					centerBgView.setEnabled(false);						
				}
			}
		}
			
		// When the powered-by line is still GONE, the version text has the row to itself and is
		// centred.
		if(poweredByTxt.getVisibility() == View.GONE) {
			versionTxt.setGravity(Gravity.CENTER);
		}
		
		centerBgView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The background state is updated for every event, but the action fires only on
				// ACTION_DOWN. Returning true consumes the gesture, so the later MOVE and UP
				// events also reach changeBackgroundStateOnTouch.
				changeBackgroundStateOnTouch(v, event);
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if(hasNewVersion) {
						onUpgradeAppClick();
					} else {
						onWebLinkClick();						
					}
				}
				return true;
			}
		});
 
		leftBgView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				changeBackgroundStateOnTouch(v, event);
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					onShareAppClick();						
				}
				return true;
			}
		});
		
		// The logout text and its touch handler exist only in demo apps. Otherwise rightBgView
		// gets no touch listener.
		if(ALCSettings.IS_DEMO_APP) {
			
			logoutTxt = (TextView) mListContainer.findViewById(ALCUtils.getResourceId("id", "logout_txt"));
			logoutTxt.setVisibility(View.VISIBLE);
			
			rightBgView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					changeBackgroundStateOnTouch(v, event);
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						onLogOutClick();						
					}
					return true;
				}
			});
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes moreTabList, which starts at the fifth theme tab.
		ALCUtils.debugLog(LOGID, "TAB: " + moreTabList.get(position).getTitle() + " - " +  position);
		GlobalVariables.isComingFromMoreTabs = true;
		// Adding 4 undoes the offset used in setAdapterToMoreGridView. For example, grid position
		// 0 opens theme tab 4.
		startRequiredActivity(position + 4, true, null);
	}
	
	private void setAdapterToMoreGridView() {
		moreTabList = new ArrayList<Tab>();
		// With 7 theme tabs the loop copies indices 4, 5 and 6, giving 3 cells. With 4 or fewer
		// tabs the grid is empty.
		for(int counter = 4; counter < getThemeInfo().getTabsList().size(); counter++) {
			moreTabList.add(getThemeInfo().getTabsList().get(counter));
		}
		mGridAdapter = new GridAdapter(this, moreTabList);
		mMoreGridView.setAdapter(mGridAdapter);
	}
	
	/**
	 * The colours are fixed values, not read from the theme: a black footer and top line, dark
	 * grey touch areas, and white text and separators. The adapter is rebuilt at the end so the
	 * grid reflects the current tab list.
	 */
	public void updateTheme() {
		
		ALCUtils.debugLog(LOGID, "updateTheme()");
		
		if(mFooterMainLayout != null) {
			int footerBg = 0xFF000000;
			mFooterTopLine.setBackgroundColor(footerBg);
			mFooterMainLayout.setBackgroundColor(footerBg);
			
			int unselectedBgColor = Color.parseColor("#2e2e2e");
			leftBgView.setBackgroundColor(unselectedBgColor);
			rightBgView.setBackgroundColor(unselectedBgColor);
			centerBgView.setBackgroundColor(unselectedBgColor);

		}
		int fontColor = 0xFFFFFFFF;
		shareTxt.setTextColor(fontColor);
		logoutTxt.setTextColor(fontColor);
		versionTxt.setTextColor(fontColor);
		separator1.setBackgroundColor(fontColor);
		separator2.setBackgroundColor(fontColor);
		poweredByTxt.setTextColor(fontColor);
		
		setAdapterToMoreGridView();
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		updateTheme();
		// mGridAdapter now refers to the adapter that updateTheme just created.
		mGridAdapter.notifyDataSetChanged();
	}

	// Adapter class
	public class GridAdapter extends BaseAdapter {
		private Activity context;

		/**
		 * Keeps the same list reference the activity passed in; nothing is copied.
		 */
		private ArrayList<Tab> mMoreTabList;

		public GridAdapter(Activity context, ArrayList<Tab> moreTabList) {
			this.context = context;
			
			mMoreTabList = moreTabList;
		}

		/**
		 * A recycled convertView is reused as is, and only a null one is inflated. Child views are
		 * looked up again on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if(convertView == null)
				vi = context.getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "more_grid_item"), null);
			TextView tabTitle = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "title"));
			ImageView tabIcon = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "icon"));
			TextView badge = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "badge"));
			
			Tab tab = mMoreTabList.get(position);
			
			tabTitle.setText(tab.getTitle());

			// Counts of zero or less hide the badge; for example a count of 5 shows "5".
			if(tab.getTabBadgeCount() > 0) {
				badge.setVisibility(View.VISIBLE);
				String badgeValue = String.valueOf(tab.getTabBadgeCount());
				// this special count is shown as "N"
				if(tab.getTabBadgeCount() == 2439) {
					badgeValue = "N";
				}
				badge.setText(badgeValue);
			} else {
				badge.setVisibility(View.GONE);
			}
			
			// Builds the cache key from type and image date in the same format as
			// NavigationUtils.getTabIconName. For example, type Gallery with image date 7 gives
			// "Gallery_tab_7.png".
			final String tabImageName = String.format("%s_tab_%s.png", tab.getType(), tab.getImageDate());

			final ImageView mTabIcon = tabIcon;
			
			// A bitmap already stored on the Tab skips the loader entirely.
			if(tab.getTabBitmap() != null) {
				tabIcon.setImageBitmap(tab.getTabBitmap());
			} else {
				ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable", "ic_blank_img"));
				// The tag carries the image name that is passed to the loader for this view.
				tabIcon.setTag(tabImageName);
				// Always requests the 2x URL, whatever the screen size.
				ImageLoader.getInstance().DisplayImage(tab.getImgUrl2x(), MoreActivity.this, tabIcon, tabImageName,  
					new SimpleImageLoadingListener() {
	
						@Override
						public void onLoadingComplete(Bitmap loadedImage) {
							// Stores the bitmap on the Tab so later binds of the same Tab take the
							// direct path above.
							tab.setTabBitmap(loadedImage);
						}
						@Override
						public void onLoadingFailed() {
							// Failure and cancellation both fall back to the blank placeholder
							// drawable.
							mTabIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
						}
						@Override
						public void onLoadingCancelled() {
							mTabIcon.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
						}
					});	
			}
			
			return vi;
		}

		@Override
		public int getCount() {
			return mMoreTabList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMoreTabList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position.
			return position;
		}
	}

}
