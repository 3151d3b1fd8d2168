/*
 * Shows a category list in the right slide menu, holding either RSS categories or WP category
 * maps, through a single CategoryAdapter that is created on first use. Host activities push data
 * through the setAndUpdate methods, which store the list and selected id, reapply the theme, and
 * refresh the adapter. Theme colours come from the global ThemeInfo, and while that is unavailable
 * a flag makes onResume try again. Clicking an item marks it selected, hands it to the host
 * activity matching the item's type, and then toggles the menu.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Rss;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.adapter.CategoryAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Right slide menu
 */
public class RightSlideMenuListFragment extends ListFragment {

	/**
	 * Last theme read from GlobalVariables by updateTheme; null until a theme has been found.
	 */
	private ThemeInfo themeInfo;

	private TextView header;

	private View headerBottomLine;

	private RelativeLayout rootLayout;

	private static String LOGID = RightSlideMenuListFragment.class.getSimpleName();

	// theme info may not be available yet, so it is applied again on resume until it is
	private boolean isThemeUpdateRequired = true;

	/**
	 * Kept so setRssInfo can push the same list into the adapter again; the caller's list
	 * reference is stored as is.
	 */
	private List<Rss> mRssCatList = new ArrayList<Rss>();

	private List<HashMap<String, String>> mWpCategoryList = new ArrayList<HashMap<String,String>>();

	private String mRssSelectionId = "";

	private String mWpSelectionId = "";

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ALCUtils.debugLog(LOGID, "onCreateView()");

      // view inflation
      View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_slide_menu"), container, false);
      // Views are kept in fields because updateTheme writes to them, so any updateTheme call must
      // come after onCreateView.
      header = (TextView) view.findViewById(ALCUtils.getResourceId("id", "header"));
      headerBottomLine = view.findViewById(ALCUtils.getResourceId("id", "header_bottom_line"));
      rootLayout = (RelativeLayout) view.findViewById(ALCUtils.getResourceId("id", "category_root_view"));

      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // A transparent cache colour hint keeps the list from drawing a solid colour behind rows
      // while it scrolls over the themed background.
      getListView().setDivider(null);
      getListView().setCacheColorHint(0x00000000);
      // Creates the adapter here if no setter has created it yet, so the list and the fragment
      // share one adapter.
      getListView().setAdapter(getRightMenuListAdapter());

      updateTheme();
   }

   /**
    * Replaces the RSS list and selection, reapplies the theme in case it is now available, then
    * pushes both into the adapter.
    */
   public void setAndUpdateRSSInfoToRightSlideMenu(String selectionID, List<Rss> rssCatList) {
      ALCUtils.debugLog(LOGID, "setAndUpdateRSSInfoToRightSlideMenu()");
      mRssCatList = rssCatList;
      mRssSelectionId = selectionID;
      updateTheme();
      setRssInfo();
   }

   /**
    * set RSS category list information.
    */
   public void setRssInfo() {
      ALCUtils.debugLog(LOGID, "setRssInfo()");
      getRightMenuListAdapter().setRSSListInfo(mRssCatList);
      getRightMenuListAdapter().setSelectedCategoryID(mRssSelectionId);
      getRightMenuListAdapter().notifyDataSetChanged();
   }

   /**
    * set wp category list information.
    */
   public void setWPInfo() {
      ALCUtils.debugLog(LOGID, "setWPInfo()");
      getRightMenuListAdapter().setWPCategoryListInfo(mWpCategoryList);
      getRightMenuListAdapter().setSelectedCategoryID(mWpSelectionId);
      getRightMenuListAdapter().notifyDataSetChanged();
   }

   /**
    * WP counterpart of the RSS setter: it stores the list of category maps and the selected id,
    * then goes through updateTheme and setWPInfo in the same order.
    */
   public void setAndUpdateWPInfoToRightSlideMenu(String selectionID, List<HashMap<String, String>> categoryList) {
      ALCUtils.debugLog(LOGID, "setAndUpdateWPInfoToRightSlideMenu()");
      mWpCategoryList = categoryList;
      mWpSelectionId = selectionID;
      updateTheme();
      setWPInfo();
   }

   /**
    * Redraws the rows without changing the adapter's list or selection.
    */
   public void notifyDataSetChanged() {
      getRightMenuListAdapter().notifyDataSetChanged();
   }

   /**
    * update selection tab.
    */
   private void setSelection(String categoryID) {
      getRightMenuListAdapter().setSelectedCategoryID(categoryID);
      getRightMenuListAdapter().notifyDataSetChanged();
   }

   private void updateTheme() {
      ALCUtils.debugLog(LOGID, "updateTheme()");

      // Read again on each call, so a theme that arrives after the first attempt is picked up.
      themeInfo = GlobalVariables.getInstance().getThemeInfo();

      if(themeInfo != null) {
         isThemeUpdateRequired = false;
         // One slide header colour fills the root, list and header, so the whole menu shares a
         // background.
         rootLayout.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
         getListView().setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
         header.setText(ALCUtils.getResourceId("string","category_header"));
         header.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
         header.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
         header.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
         headerBottomLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
      } else {
         // theme info is null so next time we need to update themeinfo
         isThemeUpdateRequired = true;
      }

   }

   private CategoryAdapter getRightMenuListAdapter() {
      // The adapter is created lazily by whichever caller comes first and reused after that;
      // creating it needs getActivity.
      if (getListAdapter() == null) {
         setListAdapter(new CategoryAdapter(getActivity()));
      }
      return (CategoryAdapter) getListAdapter();
   }

   @Override
   public void onListItemClick(ListView lv, View v, int position, long id) {
      // The item's type decides the path: a HashMap goes to the WP activity using its "categoryID"
      // key, and an Rss goes to the RSS activity using getId.
      Object lvItem = ((CategoryAdapter) lv.getAdapter()).getItem(position);
      if (lvItem != null) {
         if (lvItem instanceof HashMap<?, ?>) {
            setSelection((String) ((HashMap<?, ?>) lvItem).get("categoryID"));
            ((WPArticlesActivity) getActivity()).updateWPList((HashMap<String, String>) lvItem);
         } else if (lvItem instanceof Rss) {
            setSelection(((Rss) lvItem).getId());
            ((RSSActivity) getActivity()).updateRssList((Rss) lvItem);
         }
      }

      ((BaseActivity)getActivity()).toggle();

   }

   @Override
   public void onResume(){
      super.onResume();
      ALCUtils.debugLog(LOGID, "onResume()");
      // Retries the theme only while the previous attempt found no ThemeInfo.
      if(isThemeUpdateRequired) {
         updateTheme();
      }
   }
}
