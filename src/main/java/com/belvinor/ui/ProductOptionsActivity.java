/*
 * Loads a product's price variants and add-on groups from the server, shows them as radio buttons
 * and checkboxes, and records each choice on the ProductItem passed in the launching intent. The
 * flow runs onCreate, then setupViews, then requestToGetProductOptions; the response handler
 * parses the reply and calls createAndAddOptionViews, whose option rows wire listeners into the
 * process*Click methods. Those methods mutate mProductItem's selected price and add-ons and then
 * call updateTotalPrice, which reads mMenuOrderSettings, quantity and totalPrice. On the footer
 * button, onAddToBagClick validates the choices and then either appends the item to the cached
 * shopping bag or returns the edited item to the caller.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.R;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Addon;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.Options;
import com.belvinor.parse.Price;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ProductOptions;
import com.belvinor.parse.ServerMaintainance;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.MenuOrderCache;

import java.util.ArrayList;

/**
 * Suppresses the lint warning for the inner ProductOptionsHandler, which is a non-static Handler
 * subclass and so keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ProductOptionsActivity extends BaseMenuOrderActivity {

	private final String LOGID = ProductOptionsActivity.class.getSimpleName();

	public static final int PRODUCT_OPTION_REQUEST_CODE = 5396;
	public static final int SECTION_TYPE_FIRST = 0;
	public static final int SECTION_TYPE_LAST = 1;
	public static final int TYPE_VIEW = 20;
	public static final int TYPE_EDIT = 21;
	/**
	 * Every mode check reads this extra with SECTION_TYPE_FIRST (0) as the default and compares it
	 * to TYPE_VIEW (20) or TYPE_EDIT (21). A missing extra matches neither mode, so the footer
	 * label, the initial quantity and the checks that restore selections are all skipped.
	 */
	public static final String KEY_TYPE = "key.type";
	public static final String KEY_PRODUCT_NAME = "key.prod.name";
	public static final String KEY_PRODUCT_ID = "key.prod.id";
	/**
	 * Read only in edit mode, with 0 as the default, and sent back unchanged as the "position"
	 * result extra.
	 */
	public static final String KEY_PRODUCT_POSTION = "key.prod.position";
	/*-----------Views---------*/
	private View mTopSectionView;
	private TextView mTotalPriceText;
	private TextView mTotalPriceValue;
	private MCIconButton mBtnAddQuantity;
	private MCIconButton mBtnRemoveQuantity;
	private TextView mQuantityText;
	private TextView mQuantityValue;
	private View mQuantityView;
	private TextView mNoteText;
	/**
	 * Receives the section headers and option rows in the order createAndAddOptionViews builds
	 * them.
	 */
	private LinearLayout mOptionContainer;
	private View noteSeparator;
	/*--------------Server Json Parsing---------*/
	private MenuOrderSettings mMenuOrderSettings;
	/**
	 * Holds the parsed price list, add-on list and note. The position tags stored on each option
	 * button are indexes into these lists.
	 */
	private ProductOptions mProductOptions;
	private ServerMaintainance mServerMaintainance;
	
	/**
	 * Compared case-insensitively with the price info type. Any other type means a single price,
	 * and the first list entry is selected without showing a view.
	 */
	private static final String PRICE_TYPE_MULTIPLE = "multiple";

	/*----------Post Data---------*/
	private ProductItem mProductItem;
	/**
	 * Created in onCreate before setupViews starts the request, because the success handler saves
	 * settings into it.
	 */
	private MenuOrderCache mMenuOrderCache;

	/**
	 * Starts at 1, and decreaseQuantity never lets it go below 1.
	 */
	private int quantity = 1;
	/**
	 * Holds the last value computed by updateTotalPrice, and is written to the item's subtotal
	 * when the item is added or saved.
	 */
	private double totalPrice = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuOrderCache = new MenuOrderCache();
		setupViews();
	}

	public void setupViews() {
		// The item read from the "productItem" extra is the object every selection handler
		// mutates. It is also what gets added to the bag or returned to the caller.
		mProductItem = getIntent().getParcelableExtra("productItem");

		View productOptionViewContainer = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "product_option_view_container"), null);
		mMainContainer.addView(productOptionViewContainer);

		mBtnAddQuantity = (MCIconButton) productOptionViewContainer
				.findViewById(ALCUtils.getResourceId("id", "btn_quantity_add"));
		mBtnAddQuantity.clearIconTintColor();
		mBtnRemoveQuantity = (MCIconButton) productOptionViewContainer
				.findViewById(ALCUtils.getResourceId("id", "btn_quantity_remove"));
		mBtnRemoveQuantity.clearIconTintColor();

		mQuantityText = (TextView) productOptionViewContainer
				.findViewById(ALCUtils.getResourceId("id", "quantity"));
		mQuantityText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		mQuantityText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		mQuantityValue = (TextView) productOptionViewContainer
				.findViewById(ALCUtils.getResourceId("id", "quantity_value"));
		mQuantityValue.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		mQuantityValue.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

		// View mode shows the default quantity of 1. Edit mode restores the quantity string stored
		// on the item, and Integer.valueOf throws if that string is not an integer.
		if (getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST) == TYPE_VIEW) {
			mQuantityValue.setText(String.valueOf(quantity));
		} else if (getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST) == TYPE_EDIT) {
			quantity = Integer.valueOf(mProductItem.getQuantity());
			mQuantityValue.setText(String.valueOf(quantity));
		}

		// These header views are looked up in the activity layout, not in the inflated option
		// container.
		mTopSectionView = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"total_container"));
		mTopSectionView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		// Hidden until a successful response, together with the quantity controls.
		mTopSectionView.setVisibility(View.GONE);
		mTotalPriceText = (TextView) findViewById(ALCUtils.getResourceId("id",
				"left_text"));
		mTotalPriceText.setTextColor(ALCSettings.HEADER_COLOR);
		mTotalPriceText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		mTotalPriceText.setText("Total");

		mTotalPriceValue = (TextView) findViewById(ALCUtils.getResourceId("id",
				"right_text"));
		mTotalPriceValue.setTextColor(ALCSettings.HEADER_COLOR);
		mTotalPriceValue.setTypeface(Typeface.SANS_SERIF);
		mTotalPriceValue.setVisibility(View.VISIBLE);

		mQuantityView = (LinearLayout) productOptionViewContainer
				.findViewById(ALCUtils.getResourceId("id", "quantity_c"));
		// The quantity buttons stay hidden until the response parses successfully. Their handlers
		// call updateTotalPrice, which reads mMenuOrderSettings, and that field is only assigned
		// in the handler.
		mQuantityView.setVisibility(View.GONE);
		mNoteText = (TextView) productOptionViewContainer
				.findViewById(ALCUtils.getResourceId("id", "note_text"));
		mNoteText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		mNoteText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mNoteText.setVisibility(View.GONE);

		mOptionContainer = (LinearLayout) productOptionViewContainer
				.findViewById(ALCUtils.getResourceId("id", "option_container"));

		noteSeparator = productOptionViewContainer.findViewById(ALCUtils.getResourceId(
				"id", "note_separator"));
		noteSeparator.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		noteSeparator.setVisibility(View.GONE);

		setHeaderText("Product Options");
		if (getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST) == TYPE_VIEW) {
			mBtnFooterCenter.setText("Add to cart");
			setFooterCenterButton(197, 32, "btn_cart_add_new");
		} else if (getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST) == TYPE_EDIT) {
			mBtnFooterCenter.setText("Save");
			setFooterCenterButton(197, 32, "ic_save_new");
		}
		// The footer button stays disabled until the success branch of the handler enables it.
		// createAndAddOptionViews disables it again if building the options fails.
		mBtnFooterCenter.setEnabled(false);
		mBtnFooterCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddToBagClick();
			}
		});

		mBtnAddQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				increaseQuantity();
			}
		});
		mBtnRemoveQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decreaseQuantity();
			}
		});
		// The request is issued last, so every view the handler touches already exists.
		requestToGetProductOptions();
	}

	private void increaseQuantity() {
		// The display, the item and the total are updated together, so the quantity saved later
		// matches what the user sees.
		if (quantity >= 0) {
			quantity++;
			mQuantityValue.setText(String.valueOf(quantity));
			mProductItem.setQuantity(String.valueOf(quantity));
			updateTotalPrice();
		}
	}

	private void decreaseQuantity() {
		// Quantity has a floor of 1: clicking remove at 1 changes nothing and does not recompute
		// the total.
		if (quantity > 1) {
			quantity--;
			mQuantityValue.setText(String.valueOf(quantity));
			mProductItem.setQuantity(String.valueOf(quantity));
			updateTotalPrice();
		}
	}

	/**
	 * Sums the prices of every option in every selected add-on, adds the selected price, and
	 * multiplies by quantity. Example: a base price of 4.50 with options of 1.00 and 0.50 at
	 * quantity 2 gives (4.50 + 1.50) × 2 = 12.00. The result is formatted with the settings'
	 * currency symbol and decimal count.
	 */
	private void updateTotalPrice() {
		ALCUtils.debugLog(LOGID, "updateTotalPrice()");
		double totalAddonPrice = 0.0;
		for (Addon selectedAddon : mProductItem.getSelectedAddons()) {
			for (Options selOption : selectedAddon.getSelectedFacet()) {
				totalAddonPrice += selOption.getPrice();
			}
		}
		// A selected price must be set by this point. The single-price branch sets it directly; in
		// the multiple-price branch, checking a price radio button sets it through its listener;
		// and in edit mode the item already carries one.
		totalPrice = (mProductItem.getSelectedPrice().getPrice() + totalAddonPrice)
				* quantity;
		mTotalPriceValue.setText(String.format("%s%s",
				mMenuOrderSettings.getCurrencySymbol(),
				ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(),
						totalPrice)));
	}

	// HTTP Request/Response
	private void requestToGetProductOptions() {
		// The handler is attached before get() so the response for this URL is delivered to
		// ProductOptionsHandler.
		getHttpConnection().setHandler(new ProductOptionsHandler());
		// The query carries the current restaurant id and the item's product id, with the language
		// fixed to "eng".
		getHttpConnection().get(
				String.format(
						"%sv2/menu_order/product_options.php?rid=%s&mid=%s&lang=eng",
						ALCSettings.API_SERVER_URL, GlobalVariables.getInstance()
								.getRestaurantId(), mProductItem.getProductId()));
		// Each of the three handled message types hides this loading view again.
		showLoadingView();
	}

	/**
	 * Created on the main thread during onCreate, so it binds to the main looper and handleMessage
	 * can update views directly.
	 */
	private class ProductOptionsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message codes other than error, success and no-network are ignored, and the loading
			// view stays visible for them.
			switch (msg.what) {
			case HttpConnection.DID_ERROR:
				hideLoadingView();
				showToastMessage(AlertUtils.SERVER_ERROR);
				break;
			case HttpConnection.DID_SUCCEED:
				// What DID_SUCCEED carries in obj is the raw response body as a String.
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Product Options---\n" + serverResponse
						+ "\n---End---");
				// Fresh holders are created for each response, and the parser fills all three from
				// the same body.
				mMenuOrderSettings = new MenuOrderSettings();
				mProductOptions = new ProductOptions();
				mServerMaintainance = new ServerMaintainance();
				boolean parseSuccess = getJSONResponseParseHandler()
						.parseMenuOrderProductOptions(serverResponse,
								mMenuOrderSettings,mProductOptions,mServerMaintainance);
				hideLoadingView();
				// Success needs both a parse that worked and a maintenance status of false.
				// Otherwise the maintenance message is shown, or the generic server error string
				// if that message is null or empty.
				if (!mServerMaintainance.isStatus() && parseSuccess) {
					mTopSectionView.setVisibility(View.VISIBLE);
					mQuantityView.setVisibility(View.VISIBLE);
					if(mMenuOrderSettings!=null)
						mMenuOrderCache.saveMenuOrderSettingsToCache(mMenuOrderSettings);
					mBtnFooterCenter.setEnabled(true);
					// Runs after the footer button is enabled, so a failure while building the
					// options can disable it again.
					createAndAddOptionViews();
				} else {
					String message = mServerMaintainance.getMessage();
					if (message == null || message.isEmpty())
						message = getString(R.string.server_error);
					showToastMessage(message);
				}
				break;
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				hideLoadingView();
				showToastMessage(AlertUtils.NO_NETWORK);
				break;
			default:
				break;
			}
		}
	}

	private void createAndAddOptionViews() {
		// Any failure while building is printed and the add button is disabled again. Views added
		// before the failure stay on screen.
		try{
			// An empty price list makes get(0) throw an index error, which the catch block below
			// handles.
			if (mProductOptions.getPriceInfo().getType()
					.equalsIgnoreCase(PRICE_TYPE_MULTIPLE)) {
				addSectionView(mProductOptions.getPriceInfo().getCaption());
				// The price radio buttons are not in a RadioGroup. This shared list lets each
				// listener uncheck its siblings.
				final ArrayList<RadioButton> priceRadioButtonList = new ArrayList<RadioButton>();
				for (int i = 0, priceSize = mProductOptions.getPriceInfo()
						.getPriceList().size(); i < priceSize; i++) {
					final Price price = mProductOptions.getPriceInfo()
							.getPriceList().get(i);
					addPriceOptionView(price, i, priceRadioButtonList);
				}
			} else {
				mProductItem.setSelectedPrice(mProductOptions.getPriceInfo()
						.getPriceList().get(0));
			}
			// Shows the total once a price is selected and before any add-ons are built. Add-on
			// selections restored in edit mode recompute it again.
			updateTotalPrice();
			for (int j = 0, addonSize = mProductOptions.getAddonList()
					.size(); j < addonSize; j++) {
				final Addon addon = mProductOptions.getAddonList().get(j);
				addSectionView(addon.getCaption());
				// A new list is created for each add-on, so radio buttons are mutually exclusive
				// only within one add-on group.
				final ArrayList<RadioButton> addonRadioButtonList = new ArrayList<RadioButton>();
				// For add-ons in the options list, getSelectedFacet holds every available option.
				// A choice limit of exactly 1 gives radio rows; any other limit gives checkbox
				// rows, and a limit above 0 is enforced in processCheckBoxAddonOptionClick.
				for (int i = 0, optSize = addon.getSelectedFacet().size(); i < optSize; i++) {
					if (addon.getChoiceLimit() != 1) {
						addAddonOptionView(addon, j, i);
					} else {
						addAddonRadioOptionView(addon, j, i,
								addonRadioButtonList);
					}
				}
			}
	
			// The note and its separator appear only when the note is non-empty, formatted as
			// "Note:" followed by the text on a new line.
			if (!TextUtils.isEmpty(mProductOptions.getNote())) {
				mNoteText.setText(String.format("Note:\n%s",
						mProductOptions.getNote()));
				mNoteText.setVisibility(View.VISIBLE);
				noteSeparator.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
			mBtnFooterCenter.setEnabled(false);
			showToastMessage(getString(R.string.server_error));
		}
	}

	// View addSectionView .........
	private void addSectionView(String sectionTitle) {

		View v = null;
		v = createNewSectionView();
		v.setTag("sticky");
		TextView sectionTextView = (TextView) v.findViewById(ALCUtils.getResourceId(
				"id", "left_text"));
		sectionTextView.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		sectionTextView.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		sectionTextView.setText(sectionTitle);

		mOptionContainer.addView(v);
	}

	private void addPriceOptionView(final Price price,
			final int pricePosition,
			final ArrayList<RadioButton> priceRadioButtonList) {
		View priceOptionView = createNewOptionView();
		RadioButton radioButton = (RadioButton) priceOptionView
				.findViewById(ALCUtils.getResourceId("id", "radio_option"));
		radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		TextView optionValueText = (TextView) priceOptionView
				.findViewById(ALCUtils.getResourceId("id", "option_value"));
		optionValueText.setTypeface(Typeface.SANS_SERIF);
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// This position tag lets processPriceRadioButtonClick find the matching Price in the
		// options list.
		radioButton.setTag(ALCUtils.getResourceId("id", "price_position"), pricePosition);

		radioButton.setText(price.getName());
		double pricePrice = price.getPrice();
		optionValueText.setText(String.format("%s%s",
				mMenuOrderSettings.getCurrencySymbol(),
				ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(),
						pricePrice)));

		// The button is added to the list before the check below, so get(0) exists on the first
		// call.
		priceRadioButtonList.add(radioButton);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					processPriceRadioButtonClick(buttonView,
							priceRadioButtonList);
				}
			}
		});
		
		// In view mode the first price's button is checked on the first call, and its listener
		// selects price 0. Later calls re-check an already checked button, which fires no change.
		// In edit mode the button whose name matches the stored price, ignoring case, is checked,
		// and its listener re-selects that price from the options list.
		if(getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST)==TYPE_VIEW){
			priceRadioButtonList.get(0).setChecked(true);
		}else if(getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST)==TYPE_EDIT){
			if(price.getName().equalsIgnoreCase(mProductItem.getSelectedPrice().getName())){
				radioButton.setChecked(true);
			}
			
		}
		
		mOptionContainer.addView(priceOptionView);
	}

	private void addAddonRadioOptionView(final Addon addon, final int addonPosition,
			final int optionPosition, final ArrayList<RadioButton> optionRadioButtonList) {
		View addonOptionView = createNewOptionView();
		RadioButton radioButton = (RadioButton) addonOptionView
				.findViewById(ALCUtils.getResourceId("id", "radio_option"));
		radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		TextView optionValueText = (TextView) addonOptionView
				.findViewById(ALCUtils.getResourceId("id", "option_value"));
		optionValueText.setTypeface(Typeface.SANS_SERIF);
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		// Two tags, the add-on index and the option index, locate this option inside
		// mProductOptions when the button is checked.
		radioButton.setTag(ALCUtils.getResourceId("id", "addon_position"), addonPosition);
		radioButton
				.setTag(ALCUtils.getResourceId("id", "option_position"), optionPosition);

		radioButton.setText(addon.getSelectedFacet().get(optionPosition)
				.getName());
		double optionPrice = addon.getSelectedFacet().get(optionPosition)
				.getPrice();
		// Options priced at exactly 0.0 hide their price text instead of showing a zero amount.
		if (optionPrice != 0.0) {
			optionValueText.setText(String.format("%s%s",
					mMenuOrderSettings.getCurrencySymbol(),
					ALCUtils.decimalFormattedString(
							mMenuOrderSettings.getCurrencyDecimal(),
							optionPrice)));
		} else {
			optionValueText.setVisibility(View.GONE);
		}
		optionRadioButtonList.add(radioButton);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					processAddonRadioButtonClick(buttonView, optionRadioButtonList);
				}
			}
		});
		// Edit mode checks this option if a stored add-on with the same caption holds an option
		// with the same name, ignoring case. Checking fires the listener, which replaces the
		// stored add-on with one built from the options list.
		if(getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST)==TYPE_EDIT){
			for(int m=0,aSize=mProductItem.getSelectedAddons().size();m<aSize;m++){
				if(addon.getCaption().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getCaption())){
					for(int n=0,oSize=mProductItem.getSelectedAddons().get(m).getSelectedFacet().size();n<oSize;n++){
						if(addon.getSelectedFacet().get(optionPosition).getName().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getSelectedFacet().get(n).getName())){
							radioButton.setChecked(true);
						}
					}
				}
			}
		}
		mOptionContainer.addView(addonOptionView);
	}

	private void addAddonOptionView(final Addon addon, final int addonPosition,
			final int optionPosition) {
		View addonOptionView = createNewOptionView1();
		final CheckBox checkButton = (CheckBox) addonOptionView
				.findViewById(ALCUtils.getResourceId("id", "check_option"));
		checkButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		checkButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		TextView optionValueText = (TextView) addonOptionView
				.findViewById(ALCUtils.getResourceId("id", "option_value"));
		optionValueText.setTypeface(Typeface.SANS_SERIF);
		optionValueText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		checkButton.setTag(ALCUtils.getResourceId("id", "addon_position"), addonPosition);
		checkButton.setTag(ALCUtils.getResourceId("id", "option_position"),
				optionPosition);

		checkButton.setText(addon.getSelectedFacet().get(optionPosition)
				.getName());
		double optionPrice = addon.getSelectedFacet().get(optionPosition)
				.getPrice();
		if (optionPrice != 0.0) {
			// Checkbox option prices get a "+ " prefix; radio option prices are shown without it.
			optionValueText.setText(String.format("+ %s%s",
					mMenuOrderSettings.getCurrencySymbol(),
					ALCUtils.decimalFormattedString(
							mMenuOrderSettings.getCurrencyDecimal(),
							optionPrice)));
		} else {
			optionValueText.setVisibility(View.GONE);
		}
		// This uses a click listener rather than a checked-change listener. The setChecked calls
		// in the edit restore below and in the limit check therefore do not re-run the selection
		// logic, and the stored add-on already contains the restored option.
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processCheckBoxAddonOptionClick((CompoundButton) v);
			}
		});
		if(getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST)==TYPE_EDIT){
			for(int m=0,aSize=mProductItem.getSelectedAddons().size();m<aSize;m++){
				if(addon.getCaption().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getCaption())){
					for(int n=0,oSize=mProductItem.getSelectedAddons().get(m).getSelectedFacet().size();n<oSize;n++){
						if(addon.getSelectedFacet().get(optionPosition).getName().equalsIgnoreCase(mProductItem.getSelectedAddons().get(m).getSelectedFacet().get(n).getName())){
							checkButton.setChecked(true);
						}
					}
				}
			}
		}
		mOptionContainer.addView(addonOptionView);
	}

	// View clickListeners .........
	private void processPriceRadioButtonClick(CompoundButton buttonView,
			ArrayList<RadioButton> radioButtonList) {
		RadioButton rButton;
		for (int i = 0, radioButtonSize = radioButtonList.size(); i < radioButtonSize; i++) {
			rButton = radioButtonList.get(i);
			// Exclusivity is enforced by hand: every other button in the same list is unchecked,
			// and unchecking fires no selection because the listener acts only when isChecked is
			// true.
			if (rButton != buttonView) {
				rButton.setChecked(false);
			}
		}
		// The Integer tag stored by addPriceOptionView indexes back into the price list.
		Price p = mProductOptions.getPriceInfo().getPriceList()
				.get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "price_position")));
		mProductItem.setSelectedPrice(p);
		updateTotalPrice();
	}
	
	private void processAddonRadioButtonClick(CompoundButton buttonView,
			ArrayList<RadioButton> radioButtonList) {
		RadioButton rButton;
		for (int i = 0, radioButtonSize = radioButtonList.size(); i < radioButtonSize; i++) {
			rButton = radioButtonList.get(i);
			if (rButton != buttonView) {
				rButton.setChecked(false);
			}
		}
		Addon selectedAddon = mProductOptions.getAddonList().get((Integer) buttonView
				.getTag(ALCUtils.getResourceId("id", "addon_position")));
		Options selectedOption = selectedAddon.getSelectedFacet()
				.get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "option_position")));
		// A new Addon holding only the chosen option replaces any stored add-on with the same
		// caption. The add-on from the options list still holds every available option, so it is
		// not stored.
		Addon newAddon = new Addon();
			newAddon.setCaption(selectedAddon.getCaption());
			newAddon.setChoiceLimit(selectedAddon.getChoiceLimit());
			newAddon.addSelectedFacet(selectedOption);
			
			for (int a = 0; a < mProductItem.getSelectedAddons().size(); a++) {
				if (selectedAddon
						.getCaption()
						.equalsIgnoreCase(
								mProductItem.getSelectedAddons().get(a)
										.getCaption())) {
					mProductItem.getSelectedAddons().remove(a);
				}
			} 
			mProductItem.addSelectedAddon(newAddon);
		updateTotalPrice();
	}
	
	/**
	 * Adds the clicked option to, or removes it from, the stored add-on whose caption matches,
	 * ignoring case. Add-on and option are found through the button's two position tags.
	 */
	private void processCheckBoxAddonOptionClick(CompoundButton buttonView) {
		Addon selectedAddon = mProductOptions.getAddonList().get((Integer) buttonView
				.getTag(ALCUtils.getResourceId("id", "addon_position")));
		Options selectedOption = selectedAddon.getSelectedFacet()
				.get((Integer) buttonView.getTag(ALCUtils.getResourceId("id", "option_position")));
		boolean isLastAddonRemoved = false;
		boolean isSelectedAddonExits = false;
		for (int i = 0; i < mProductItem.getSelectedAddons().size(); i++) {
			Addon existingAddon = mProductItem.getSelectedAddons().get(i);
			if (existingAddon.getCaption().equalsIgnoreCase(
					selectedAddon.getCaption())) {
				isSelectedAddonExits = true;
				if (buttonView.isChecked()) {
					// A positive choice limit caps the number of options per group. With a limit
					// of 2 and two options already stored, checking a third one unchecks it again
					// and stores nothing.
					if (selectedAddon.getChoiceLimit() > 0
							&& existingAddon.getSelectedFacet().size() >= selectedAddon
									.getChoiceLimit()) {
						buttonView.setChecked(false);
					} else {
						existingAddon.addSelectedFacet(selectedOption);
					}
				} else {
					for (int j = 0; j < existingAddon.getSelectedFacet()
							.size(); j++) {
						Options opt = existingAddon.getSelectedFacet().get(j);
						if (opt.getName().equalsIgnoreCase(
								selectedOption.getName())) {
							// When removing an option empties its group, the whole add-on is
							// dropped from the item. The flag then stops the block below from
							// re-adding it.
							existingAddon.getSelectedFacet().remove(j);
							if (existingAddon.getSelectedFacet().size() == 0) {
								mProductItem.getSelectedAddons().remove(i);
								isLastAddonRemoved = true;
								break;
							}
						}
					}
				
				}
			}
		}
		// Since && binds tighter than ||, this reads (no add-ons left and none just removed) or
		// (no add-on with this caption existed). The usual case is the first checked option of a
		// group, which creates a new add-on holding that one option.
		if (mProductItem.getSelectedAddons().size() == 0
				&& !isLastAddonRemoved || !isSelectedAddonExits) {
			Addon newAddon = new Addon();
			newAddon.setCaption(selectedAddon.getCaption());
			newAddon.addSelectedFacet(selectedOption);
			mProductItem.addSelectedAddon(newAddon);
		}
		updateTotalPrice();
	}

	@Override
	protected void onCloseClick() {
		// Finishes without setting a result, so the caller receives RESULT_CANCELED.
		finish();
	}

	/**
	 * Only valid selections are stored. The subtotal is formatted from totalPrice, the quantity is
	 * taken from the displayed text, and the bag timestamp is saved in both modes.
	 */
	private void onAddToBagClick() {
		if (validate()) {
			mProductItem.setSubTotalPrice(ALCUtils.decimalFormattedString(
					mMenuOrderSettings.getCurrencyDecimal(), totalPrice));
			mProductItem.setQuantity(mQuantityValue.getText().toString());
			mMenuOrderCache.saveShoppingBagUpdatedDateTime();
			// View mode appends the item to the cached bag and stamps it with the settings'
			// currency code. Edit mode leaves the bag alone and hands the item and its position
			// back to the caller.
			if (getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST) == TYPE_VIEW) {
				ShoppingBag shoppingBag = mMenuOrderCache
						.getShoppingBagFromCache();
				shoppingBag.addProductItem(mProductItem);
				shoppingBag.setCurrencyCode(mMenuOrderSettings
						.getCurrencyCode());
				mMenuOrderCache.saveShoppingBagToCache(shoppingBag);

				try {
					// Turns on the drawing cache of the root layout. Any exception is printed and
					// does not stop the add.
					mRootLayout.setDrawingCacheEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				GAUtils.trackEvent(mProductItem.getProductName(), "Add to cart");
				sendShoppingBagAddResult();
				showToastMessage("Item(s) added to cart");
			} else if (getIntent().getIntExtra(KEY_TYPE, SECTION_TYPE_FIRST) == TYPE_EDIT) {
				final int pos = getIntent().getIntExtra(KEY_PRODUCT_POSTION, 0);
				sendShoppingBagEditResult(pos);
				showToastMessage("Item(s) saved to cart");
			}
		}
	}

	/**
	 * Each add-on with a choice limit of 1 needs a stored add-on with the same caption. The first
	 * one missing shows "Please select <caption>" and stops the loop with false. Example: [Size
	 * limit 1 unselected, Extras limit 3] stops at Size and returns false.
	 */
	private boolean validate() {
		boolean isValid = false;
		for (Addon productOptionAddon : mProductOptions.getAddonList()) {
			if (productOptionAddon.getChoiceLimit() == 1) {
				isValid = false;
				for (Addon productItemAddon : mProductItem.getSelectedAddons()) {
					if (productOptionAddon.getCaption().equalsIgnoreCase(
							productItemAddon.getCaption())) {
						isValid = true;
						break;
					}
				}
				if (!isValid) {
					showToastMessage(String.format("Please select %s",
							productOptionAddon.getCaption()));
					break;
				}
			} else {
				isValid = true;
			}
		}
		// An empty add-on list returns true directly, because the loop never runs and isValid
		// keeps its initial false.
		return (mProductOptions.getAddonList().size()==0)?true:isValid;
	}

	/**
	 * Returns the edited item, its bag position and the current settings, so the caller can
	 * replace the entry itself.
	 */
	private void sendShoppingBagEditResult(final int position) {
		Intent callBackintent = new Intent();
		callBackintent.putExtra("position", position);
		callBackintent.putExtra("productItem", mProductItem);
		callBackintent.putExtra("menuOrderSettings", mMenuOrderSettings);
		setResult(RESULT_OK, callBackintent);
		finish();
	}

	/**
	 * No extras are sent, because the item was already saved into the cached bag before this call.
	 */
	private void sendShoppingBagAddResult() {
		final Intent callBackintent = new Intent();
		setResult(RESULT_OK, callBackintent);
		finish();
	}

}
