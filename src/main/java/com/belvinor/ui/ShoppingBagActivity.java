/*
 * Shows the shopping cart held in MenuOrderCache: one list row per product with its options,
 * quantity and subtotal, plus a footer with the item count and total. onCreate puts back global
 * state saved by onSaveInstanceState, loads the bag and order settings from the cache, then builds
 * the views. updateShoppingBagProducts rebuilds the adapter from the bag and writes the new total
 * back to the cache after every change. Edits go through ProductOptionsActivity with request code
 * 21 and come back in onActivityResult. onResume reloads the bag from the cache each time the
 * screen returns.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Addon;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.Options;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;
import com.belvinor.util.activitylifecyclecallbackscompat.app.LifecycleDispatchListActivity;

public class ShoppingBagActivity extends LifecycleDispatchListActivity
{
	/**
	 * Tag passed to ALCUtils.debugLog for this screen's log lines.
	 */
	private final String LOGID = ShoppingBagActivity.class.getSimpleName();

	/**
	 * View fields stay null until setupViews looks them up, so nothing may touch them before
	 * onCreate has called it.
	 */
	private ALCToolbar			mToolbar;
	private LinearLayout		mTopBarFrame;
	private RelativeLayout		mRootLayout;
	private View				mFooterView;
	private TextView			mTotalText;
	private TextView			mNoOfItemsText;
	private View				mEmptyView;
	private TextView			mEmptyText;
	private MCIconButton		mBtnCheckOut;
	private MCIconButton		mBtnStartOver;
	private MCIconButton		mBtnOrderHistory;

	/**
	 * Supplies the currency code, symbol and decimal count, the instruction message and the
	 * delivery types; onActivityResult replaces it with the copy a child screen returns.
	 */
	private MenuOrderSettings	mMenuOrderSettings;
	/**
	 * Working copy of the cart; every change to it is saved back through mMenuOrderCache so the
	 * cache and this screen stay in step.
	 */
	private ShoppingBag			mShoppingBag;
	private MenuOrderCache		mMenuOrderCache;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "sub_activity_shopping_bag"));

		// The bundle only carries the three values that onSaveInstanceState writes, and the keys
		// must match those it used.
		if (savedInstanceState != null)
		{
			ALCUtils.debugLog(LOGID, "onCreate-Restoring from savedState");

			GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("RestaurantID"));

			// IS_DEMO_APP is a static flag, so it is put back here in case the process was
			// recreated.
			ALCSettings.IS_DEMO_APP = savedInstanceState.getBoolean("is_DemoApp");
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
			new JSONResponseParseHandler(this).updateThemeInfo();
			// Reads the theme info that was set two lines above, so these steps must keep this
			// order.
			GlobalVariables.getInstance().updateAppContants(GlobalVariables.getInstance().getThemeInfo());

		}
		// Must run before setupViews, because setupViews ends with updateShoppingBagProducts,
		// which reads both mShoppingBag and mMenuOrderSettings.
		initializeMenuOrderingInfo();
		setupViews(savedInstanceState);
	}

	private void initializeMenuOrderingInfo()
	{
		ALCUtils.debugLog(LOGID, "initializeMenuOrderingInfo()");

		mMenuOrderCache = new MenuOrderCache();

		mShoppingBag = mMenuOrderCache.getShoppingBagFromCache();
		mMenuOrderSettings = mMenuOrderCache.getMenuOrderSettingsFromCache();

		// The bag takes its currency code from the settings each time it is loaded; onResume and
		// onActivityResult repeat this.
		mShoppingBag.setCurrencyCode(mMenuOrderSettings.getCurrencyCode());
	}

	private void setupViews(Bundle savedInstanceState)
	{
		mRootLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "root_layout"));

		mToolbar = (ALCToolbar) findViewById(ALCUtils.getResourceId("id", "toolbar_base"));

		mToolbar.setNavigationIcon(ALCUtils.getResourceId("drawable", "ic_done_new"));
		Drawable d = mToolbar.getNavigationIcon();
		if (d != null)
		{
			// mutate gives this icon its own drawable state, so the color filter does not tint
			// other users of the same drawable resource.
			d = d.mutate();
			d.setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
			mToolbar.setNavigationIcon(d);
		}
		mToolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The done icon only closes the screen; the cart is already saved in the cache by
				// then.
				ShoppingBagActivity.this.finish();
			};
		});

		mToolbar.setTitle(ALCUtils.getResourceId("string", "title_shopping_cart"));

		mFooterView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "footer_container"));

		mEmptyView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "empty_view"));

		mTopBarFrame = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "section_root"));
		mTopBarFrame.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

		mBtnStartOver = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_left"));
		mBtnStartOver.setText("Start over");
		// Width 0 and height 38 are dp values; setFooterButton turns them into pixels with
		// ALCUtils.valueToDp.
		setFooterButton(0, 38, "btn_start_over", mBtnStartOver);

		mBtnCheckOut = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_right"));
		mBtnCheckOut.setText("Order now");
		setFooterButton(0, 38, "btn_ordernow", mBtnCheckOut);

		mBtnOrderHistory = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_center"));
		mBtnOrderHistory.setText("Order history");
		setFooterButton(0, 40, "btn_order_history", mBtnOrderHistory);

		mEmptyText = (TextView) findViewById(ALCUtils.getResourceId("id", "empty_text"));
		mNoOfItemsText = (TextView) findViewById(ALCUtils.getResourceId("id", "left_text"));
		mNoOfItemsText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		mNoOfItemsText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);

		mTotalText = (TextView) findViewById(ALCUtils.getResourceId("id", "right_text"));
		mTotalText.setTypeface(Typeface.SANS_SERIF);
		mTotalText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		mTotalText.setVisibility(View.VISIBLE);

		setupThemeToViews();
		hideKeyboard();

		// Dividers take the category color at 1 pixel high; alpha 127 out of 255 draws them at
		// about half opacity.
		getListView().setDivider(new ColorDrawable(ALCSettings.MENU_CATEGORY_BG_COLOR));
		getListView().setDividerHeight(1);
		getListView().getDivider().setAlpha(127);

		mEmptyText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mEmptyText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		// Start over does nothing on an empty list; type 0 in showAlertMessage means empty the
		// whole cart.
		mBtnStartOver.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (getShoppingBagAdapter().getCount() > 0)
				{
					// Disable the button till the alert dismiss
					mBtnStartOver.setEnabled(false);
					showAlertMessage("Start Over", "Empty shopping cart?", 0, 0);
				}
			}
		});

		mBtnCheckOut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCheckOutClick();
			}
		});

		mBtnOrderHistory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOrderHistoryClick();
			}
		});

		// First fill of the list; onResume fills it again with data reloaded from the cache.
		updateShoppingBagProducts();
	}

	/**
	 * Casts the button's layout params to LinearLayout.LayoutParams, so the button's parent must
	 * be a LinearLayout or this throws a ClassCastException.
	 */
	public void setFooterButton(int width, int height, String imageName, MCIconButton btn)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
		params.width = ALCUtils.valueToDp(width);
		params.height = ALCUtils.valueToDp(height);

		btn.setLayoutParams(params);

		btn.setImageResource(ALCUtils.getResourceId("drawable", imageName));
		btn.setVisibility(View.VISIBLE);
	}

	private void setupThemeToViews()
	{
		mRootLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		mToolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);

		mFooterView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);

	}

	/**
	 * Saves the restaurant id, demo flag and theme info under the keys that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		outState.putString("RestaurantID", GlobalVariables.getInstance().getRestaurantId());
		outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());

		super.onSaveInstanceState(outState);
	}

	/**
	 * Type 1 removes the row at position and refreshes the list; any other type empties the cart
	 * and closes the screen. An empty title is left off the dialog.
	 */
	private void showAlertMessage(String title, String mssg, final int type, final int position)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		builder.setMessage(mssg);

		builder.setPositiveButton(getString(ALCUtils.getResourceId("string", "yes")), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (type == 1)
				{
					// position is an adapter index, which equals the bag index because
					// updateShoppingBagProducts adds the items in bag order.
					mShoppingBag.getItems().remove(position);
					mMenuOrderCache.saveShoppingBagToCache(mShoppingBag);
					updateShoppingBagProducts();
				}
				else
				{
					// Emptying the cart.
					MenuOrderCache orderCache = new MenuOrderCache();
					// After the cart is cleared the screen finishes, so nothing here rebuilds the
					// list.
					orderCache.clearAndUpdateShoppingBag(mShoppingBag);
					ShoppingBagActivity.this.finish();
				}
				// Both buttons dismiss, which fires the listener set in showDialog and turns Start
				// over back on.
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(ALCUtils.getResourceId("string", "no")), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		showDialog(builder);
	}

	/**
	 * The Handler is built on the UI thread, so the dialog is created and shown in a later pass of
	 * that thread's message loop.
	 */
	private void showDialog(final AlertDialog.Builder builder)
	{
		Handler handler = new Handler();
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				AlertDialog mAlertDlg = builder.create();
				mAlertDlg.show();

				// Runs for Yes, No and back-press alike, so Start over is never left disabled
				// after the dialog closes.
				mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{

					@Override
					public void onDismiss(DialogInterface dialog)
					{
						mBtnStartOver.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * Clears the adapter, sums the quantities to pick which views show, then sums the subtotals
	 * while adding each row again, and saves the total into the bag and the cache.
	 */
	private void updateShoppingBagProducts()
	{
		getShoppingBagAdapter().clear();

		// With a null bag the list is only cleared and the footer text keeps its old values.
		if (mShoppingBag != null)
		{
			int cartCount = 0;
			for (ProductItem item : mShoppingBag.getItems())
			{
				// Example: quantities 2 and 1 give cartCount 3, shown as "3 items"; exactly 1
				// gives "1 item" and 0 gives "0 items".
				cartCount += Integer.valueOf(item.getQuantity()).intValue();
			}

			// An empty cart hides the top bar and the checkout and start over buttons and shows
			// the empty view and the order history button instead.
			if (cartCount > 0)
			{
				mTopBarFrame.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);

				mBtnStartOver.setVisibility(View.VISIBLE);
				mBtnCheckOut.setVisibility(View.VISIBLE);
				mBtnOrderHistory.setVisibility(View.GONE);

			}
			else
			{
				mTopBarFrame.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);

				mBtnCheckOut.setVisibility(View.GONE);
				mBtnStartOver.setVisibility(View.GONE);
				mBtnOrderHistory.setVisibility(View.VISIBLE);
			}

			if (cartCount == 1)
			{
				mNoOfItemsText.setText(String.format("%d item", cartCount));
			}
			else
			{
				mNoOfItemsText.setText(String.format("%d items", cartCount));
			}

			double totalProductsPrice = 0;
			for (ProductItem productItem : mShoppingBag.getItems())
			{
				try
				{
					// A subtotal that does not parse is printed and adds 0 to the total, but its
					// row is still added below.
					totalProductsPrice += Double.parseDouble(productItem.getSubTotalPrice());

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				getShoppingBagAdapter().add(productItem);
			}

			// Example: subtotals "4.50" and "3" sum to 7.5, which is then formatted with the
			// settings' decimal count before it is shown.
			String totalProductsPriceStr = ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), totalProductsPrice);

			mShoppingBag.setTotalPrice(totalProductsPriceStr);
			// Total and subtotal get the same string, since no fees are added on this screen.
			mShoppingBag.setSubTotalPrice(totalProductsPriceStr);
			mTotalText.setText(String.format("Total : %s%s", mMenuOrderSettings.getCurrencySymbol(), totalProductsPriceStr));

			// Saving here keeps the cached bag's total in step with the rows just shown.
			mMenuOrderCache.saveShoppingBagToCache(mShoppingBag);
		}
	}

	/**
	 * Creates the adapter on first use, so any caller, including click handlers, gets the same
	 * instance.
	 */
	public ShoppingBagAdapter getShoppingBagAdapter()
	{
		if (getListAdapter() == null)
		{
			setListAdapter(new ShoppingBagAdapter(this));
		}
		return (ShoppingBagAdapter) getListAdapter();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Any successful result replaces mMenuOrderSettings, so data must not be null when the
		// result code is RESULT_OK.
		if (resultCode == RESULT_OK)
		{
			ProductItem pItem = data.getParcelableExtra("productItem");
			mMenuOrderSettings = (MenuOrderSettings) data.getParcelableExtra("menuOrderSettings");
			if (pItem != null)
			{
				// 21 is the request code sent by the edit button in ShoppingBagAdapter.
				if (requestCode == 21)
				{
					// Replace the edited product item at its position in the shopping cart
					int pos = data.getIntExtra("position", 0);
					// Removing and then inserting at pos keeps the edited item at its place in the
					// cart; the position extra defaults to 0 when absent.
					mShoppingBag.getItems().remove(pos);

					mShoppingBag.getItems().add(pos, pItem);
					mShoppingBag.setCurrencyCode(mMenuOrderSettings.getCurrencyCode());
					mMenuOrderCache.saveShoppingBagToCache(mShoppingBag);
				}
			}
			// Runs for every successful result, even when no product item came back.
			updateShoppingBagProducts();
		}
	}

	/**
	 * Clears earlier delivery, pickup, branch and shipping fee choices before starting the next
	 * step. The screen it opens depends on the settings: an instruction message first, else a
	 * delivery choice when delivery types exist, else payment.
	 */
	private void onCheckOutClick()
	{
		if (getShoppingBagAdapter().getCount() > 0)
		{
			// Kept disabled against repeat taps until onResume turns it back on.
			mBtnCheckOut.setEnabled(false);
			mShoppingBag.setDeliveryType(null);
			mShoppingBag.setPickupInfo(null);
			mShoppingBag.setSelectedBranch(null);
			if (mShoppingBag.getShippingInfo() == null)
			{
				mShoppingBag.setShippingInfo(null);
			}
			else
			{
				// Existing shipping info keeps its other data; only the fee is cleared for the
				// next screen to set again.
				mShoppingBag.getShippingInfo().setShippingFee(null);
			}
			GAUtils.trackEvent("Shopping Cart", "Check Out");

			if (TextUtils.isEmpty(mMenuOrderSettings.getInstruction_message()))
			{
				if (mMenuOrderSettings.getDeliveryTypeList().size() > 0)
				{
					Intent in = new Intent(ShoppingBagActivity.this, DeliveryActivity.class);
					in.putExtra("shoppingBag", mShoppingBag);
					in.putExtra("menuOrderSettings", mMenuOrderSettings);
					startActivity(in);
				}
				else
				{
					Intent in = new Intent(ShoppingBagActivity.this, OrderPaymentActivity.class);
					in.putExtra("shoppingBag", mShoppingBag);
					in.putExtra("menuOrderSettings", mMenuOrderSettings);
					startActivity(in);
				}
			}
			else
			{
				Intent in = new Intent(ShoppingBagActivity.this, PaymentInstructionActivity.class);
				in.putExtra("shoppingBag", mShoppingBag);
				in.putExtra("menuOrderSettings", mMenuOrderSettings);
				startActivity(in);
			}
		}
	}

	private void onOrderHistoryClick()
	{
		// Looks up the Order History tab through NavigationUtils, passing DEFAULT_TAB_INDEX as the
		// index.
		final Tab orderHistoryTab = NavigationUtils.getRequiredTab("Order History", NavigationUtils.DEFAULT_TAB_INDEX);
		if (GlobalVariables.getInstance().getCurrentInterfaceType().equalsIgnoreCase("freestyle"))
		{
			Intent in = new Intent(ShoppingBagActivity.this, FreestyleActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(in);

			Intent launchIntent = new Intent(ShoppingBagActivity.this, OrderHistoryActivity.class);
			launchIntent.putExtra("key_tab", orderHistoryTab);
			launchIntent.putExtra("tab_name", orderHistoryTab.getTitle());
			launchIntent.putExtra("tab_type", orderHistoryTab.getType());
			startActivity(launchIntent);
		}
		else
		{
			Intent intent = new Intent(ShoppingBagActivity.this, OrderHistoryActivity.class);
			intent.putExtra("key_tab", orderHistoryTab);
			intent.putExtra("tab_name", orderHistoryTab.getTitle());
			intent.putExtra("tab_type", orderHistoryTab.getType());

			// Other interfaces start order history in a fresh task, which clears the current task,
			// and this screen also finishes.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Undoes the disable done in onCheckOutClick when the user comes back from checkout.
		mBtnCheckOut.setEnabled(true);

		// Reloads from the cache so that changes saved there while this screen was hidden show up
		// in the list.
		mShoppingBag = mMenuOrderCache.getShoppingBagFromCache();
		mShoppingBag.setCurrencyCode(mMenuOrderSettings.getCurrencyCode());
		updateShoppingBagProducts();
		((BelviNorApplication) getApplication()).updateAppOnThemeChange(this);

	}

	/**
	 * Resource id 0 is passed because getView inflates its own row layout; each row is one
	 * ProductItem from the bag, in bag order.
	 */
	public class ShoppingBagAdapter extends ArrayAdapter<ProductItem>
	{
		public ShoppingBagAdapter(Context context)
		{
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ViewHolder holder;
			// Rows are recycled: a new row gets its views looked up once and stored in the tag,
			// and a reused row reads them back from it.
			if (convertView == null)
			{
				// Inflated without a parent, so the row layout's own layout params are not applied
				// against the list.
				view = LayoutInflater.from(getContext()).inflate(ALCUtils.getResourceId("layout", "shopping_bag_list_item"), null);

				holder = new ViewHolder();

				holder.productName = (TextView) view.findViewById(ALCUtils.getResourceId("id", "product_name"));
				holder.price = (TextView) view.findViewById(ALCUtils.getResourceId("id", "price"));
				holder.selectedOptions = (TextView) view.findViewById(ALCUtils.getResourceId("id", "selected_options"));
				holder.quantity = (TextView) view.findViewById(ALCUtils.getResourceId("id", "quantity"));

				holder.btnEdit = (MCIconButton) view.findViewById(ALCUtils.getResourceId("id", "btn_edit"));
				holder.btnEdit.clearIconTintColor();

				holder.btnDelete = (MCIconButton) view.findViewById(ALCUtils.getResourceId("id", "btn_delete"));
				holder.btnDelete.clearIconTintColor();

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			final ProductItem productItem = getItem(position);

			holder.productName.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			holder.productName.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.productName.setText(productItem.getProductName());

			holder.quantity.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			holder.quantity.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.quantity.setText(String.format("QTY : %s", productItem.getQuantity()));

			holder.price.setTypeface(Typeface.SANS_SERIF);
			holder.price.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.price.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(), productItem.getSubTotalPrice()));

			// Lists every selected option of every add-on, one per line; example: options Large
			// and Extra cheese give "- Large\n- Extra cheese", and no options give an empty
			// string.
			String str = "";
			for (Addon addon : productItem.getSelectedAddons())
			{
				for (Options option : addon.getSelectedFacet())
				{
					if (str.length() == 0)
					{
						str = String.format("- %s", option.getName());
					}
					else
					{
						str = String.format("%s\n- %s", str, option.getName());
					}
				}
			}

			holder.selectedOptions.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			holder.selectedOptions.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			holder.selectedOptions.setText(str);

			// Opens ProductOptionsActivity in edit mode with a separate ProductItem built by
			// getProductItem; the result comes back to onActivityResult under request code 21.
			holder.btnEdit.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent(ShoppingBagAdapter.this.getContext(), ProductOptionsActivity.class);
					i.putExtra(ProductOptionsActivity.KEY_TYPE, ProductOptionsActivity.TYPE_EDIT);
					i.putExtra("key.prod.position", position);
					i.putExtra("productItem", getProductItem(productItem));
					startActivityForResult(i, 21);
				}
			});

			holder.btnDelete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Type 1 asks showAlertMessage to remove only this row's item.
					showAlertMessage("Remove", "Do you want to remove this product from cart?", 1, position);
				}
			});

			return view;
		}
	}

	/**
	 * Holds a row's views on its tag so a recycled row skips findViewById.
	 */
	public static class ViewHolder
	{
		public TextView	productName;
		public TextView	price;
		public TextView	selectedOptions;
		public TextView	quantity;

		public MCIconButton	btnEdit;
		public MCIconButton	btnDelete;
	}

	// Copies the product together with its selected add-ons and options
	public ProductItem getProductItem(ProductItem p)
	{
		// The new item gets the id, name, quantity, selected price and subtotal; each add-on gets
		// a new Addon with its caption and new Options with name and price. Any other fields keep
		// the defaults from the constructors.
		ProductItem nProductItem = new ProductItem();
		nProductItem.setProductId(p.getProductId());
		nProductItem.setProductName(p.getProductName());
		nProductItem.setQuantity(p.getQuantity());
		nProductItem.setSelectedPrice(p.getSelectedPrice());
		nProductItem.setSubTotalPrice(p.getSubTotalPrice());

		for (Addon addon : p.getSelectedAddons())
		{
			Addon newAddon = new Addon();
			newAddon.setCaption(addon.getCaption());

			for (Options opt : addon.getSelectedFacet())
			{
				Options newOpt = new Options();
				newOpt.setName(opt.getName());
				newOpt.setPrice(opt.getPrice());
				newAddon.addSelectedFacet(newOpt);
			}

			nProductItem.addSelectedAddon(newAddon);
		}

		return nProductItem;
	}

	/**
	 * Posted so it runs after the current layout pass. When no view has focus, getCurrentFocus
	 * returns null, and the exception this raises is caught and only printed.
	 */
	private void hideKeyboard()
	{
		Handler handler = new Handler();
		handler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

}
