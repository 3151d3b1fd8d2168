/*
 * Shows the user's saved favorites as a list and adds a cart button to the toolbar when any
 * favorite can be ordered. Each resume reloads favorites from FileLoader into mSubMenuList and
 * binds them to a lazily created MenuAdapter. It then reloads them again to decide whether the
 * cart button appears, with a badge read from the CART_COUNT shared preference. Tapping a row
 * stores the chosen SubMenu in GlobalVariables and opens MenuDetailActivity. Tapping the cart
 * opens ShoppingBagActivity.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

public class FavoriteActivity extends BaseListActivity
{
	private static String LOGID = FavoriteActivity.class.getSimpleName();

	public static final String IS_FAVORITE = "is_favorite",
			POSITION = "position";

	private ArrayList<MultiTierMenu> mSubMenuList;

	/**
	 * Set to true once an in-stock "Menu" favorite is seen; nothing in this class sets it back to
	 * false.
	 */
	private boolean mCartVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setEmptyViewImage("table_no_favs2x");
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		setHeaderButtons();

		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}

	private void setHeaderButtons()
	{
		updateCartButtonVisibility();
	}

	private void updateCartButtonVisibility()
	{
		mSubMenuList = FileLoader.getFavorites();
		if(mSubMenuList != null)
		{
			int mSize = mSubMenuList.size();
			for(int i = 0; i < mSize; i++)
			{
				// The type is matched without regard to case, and the loop stops at the first
				// match, so the badge is set up at most once per call.
				if(((SubMenu)mSubMenuList.get(i)).getSubMenuType().equalsIgnoreCase("Menu") && ((SubMenu)mSubMenuList.get(i)).isInStock())
				{
					mCartVisible = true;
					updateCartBadge();
					break;
				}
			}
			// This branch can only be reached when an earlier pass set mCartVisible and the
			// reloaded list is now empty; the button is then shown with badge 0.
			if(mSize == 0 && mCartVisible)
				showCartButton(false, 0);
		}
	}

	private void showCartButton(boolean includeBadge, int badgeNumber)
	{
		Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
        /*
         * Ga event
         */
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Cart");

				// The launching intent is stored globally before the shopping bag opens.
				GlobalVariables.getInstance().setShoppingCartInitiatedIntent(getIntent());

				Intent shoppingBagIntent = new Intent(FavoriteActivity.this, ShoppingBagActivity.class);
				startActivity(shoppingBagIntent);

				return true;
			}
		};
		if(includeBadge)
			getToolbar().showCartButton(onMenuItemClickListener, badgeNumber);
		else
			getToolbar().showCartButton(onMenuItemClickListener, 0);
	}

	private void updateCartBadge()
	{
		if(mCartVisible)
		{
			// Stays -1 when CART_COUNT has never been saved, and that -1 is passed on as the badge
			// number.
			int cartCount = -1;
			SharedPreferences sharedPreference = ALCUtils.getSharedPreference();

			if (sharedPreference.contains("CART_COUNT"))
				cartCount = sharedPreference.getInt("CART_COUNT", -1);

			ALCUtils.debugLog(LOGID, "cartCount - " + cartCount);
			showCartButton(true, cartCount);
		}
	}

	private MenuAdapter getMenuAdapter()
	{
		// The adapter is created on first use and reused afterwards, so settings applied to it
		// persist.
		if(getListAdapter() == null)
			setListAdapter(new MenuAdapter(this));

		return (MenuAdapter) getListAdapter();
	}

	private void setAdapterToFavoritesList()
	{
		mSubMenuList = FileLoader.getFavorites();

		getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.FAVORITE);
		getMenuAdapter().setIsShowDividers(true);

		// A blank SubMenu goes at index 0 only when favorites exist, so an empty list stays empty
		// and the empty image can show.
		if(mSubMenuList.size() > 0)
			mSubMenuList.add(0, new SubMenu());

		getMenuAdapter().setListData(mSubMenuList);
		getMenuAdapter().notifyDataSetChanged();
		if (mSubMenuList.size()>0)
			showEmptyImageView(false);
		else
			showEmptyImageView(true);
	}

	@Override
	public void onItemClick(AdapterView<?> adpater, View v, int position, long id)
	{
		super.onItemClick(adpater, v, position, id);
		ALCUtils.debugLog(LOGID, "favorite selected position" + position);

		// Rows that ALCUtils reports as ad positions open nothing.
		if (!ALCUtils.isAdViewSelected(position))
		{
			GlobalVariables.getInstance().setSelectedSubMenu((SubMenu)adpater.getItemAtPosition(position));
			Intent menuDetailIntent = new Intent(this, MenuDetailActivity.class);
			menuDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
			menuDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
			menuDetailIntent.putExtra(IS_FAVORITE, true);
			// The index sent is two less than the clicked position, so tapping position 3 sends 1.
			menuDetailIntent.putExtra(POSITION, position-2);
			startActivity(menuDetailIntent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The badge is refreshed only when ProductOptionsActivity returns RESULT_OK.
		if(requestCode == ProductOptionsActivity.PRODUCT_OPTION_REQUEST_CODE && resultCode == Activity.RESULT_OK)
			updateCartBadge();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");

		setAndUpdateFavoriteBadges();

		// The list is rebound before the header buttons, and each of these calls reloads favorites
		// on its own.
		setAdapterToFavoritesList();

		setHeaderButtons();
	}

}
