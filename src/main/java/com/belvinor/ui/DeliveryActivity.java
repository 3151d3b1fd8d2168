/*
 * Lets the user pick how an order is fulfilled, either pick-up from a branch or delivery to an
 * address, before it moves on to payment. The activity gets the order settings and the shopping
 * bag as parcelable extras, builds one radio option per delivery type, and builds a pick-up panel,
 * a delivery panel, or both. Each radio, date/time, address and comment action writes into the
 * shared bag. The address and comment screens are started for a result that is written back into
 * the bag or the text views. The Continue button checks the bag against the settings and passes
 * both to the payment screen.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Branches;
import com.belvinor.parse.DeliveryType;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.PickupInfo;
import com.belvinor.parse.ShippingFee;
import com.belvinor.parse.ShippingInfo;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.ui.widget.DateTimePicker;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.LocationUtils;
import com.belvinor.util.MenuOrderCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Both panels are built in code and added to mMainContainer below the delivery-type radios, so the
 * order of the add calls sets the on-screen order. Selection state lives in mShoppingBag rather
 * than in the views, because the views are rebuilt each time the delivery type changes.
 */
public class DeliveryActivity extends BaseMenuOrderActivity {
    public static final String KEY_TYPE = "key.type";
    public static final String DELIVERY_TYPE_PICKUP = "pickup";
    public static final String DELIVERY_TYPE_SHIPPING = "shipping";

    public static final int TYPE_BRANCH = 21;
    /**
     * Request code for the comment editor, checked in onActivityResult alongside request code 0,
     * which is used by the address screen.
     */
    public static final int REQUEST_COMMENT_CODE = 340;

    /**
     * Each panel stays null when the settings do not offer its delivery type, so the show and
     * resume code null-checks them before use.
     */
    private LinearLayout pickupContainer;
    private LinearLayout shippingContainer;
    /**
     * The two date/time labels hold the only copy of the chosen time; onContinueClick parses their
     * text back into a timestamp.
     */
    private TextView pickupDateTimeText;
    private TextView deliveryDateTimeText;
    private TextView shippingAddress;
    private TextView pickupCommentsText;
    private TextView deliveryCommentText;
    /**
     * The settings are read-only here, but the branch list inside them is re-sorted in place by
     * distance.
     */
    private MenuOrderSettings mMenuOrderSettings;
    /**
     * Holds every choice made on this screen and is replaced outright when the address screen
     * returns a result.
     */
    private ShoppingBag mShoppingBag;
    /**
     * The last value confirmed in the date/time dialog, in epoch milliseconds; it is written only
     * by the dialog's Set button.
     */
    private long pickerUpdatedDateTimeMillies = 0;

    private static final String LOGID = DeliveryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALCUtils.debugLog(LOGID, "onCreate()");

        setHeaderText("Delivery");
        // create footer
        setFooterCenterButton(197, 38, "btn_ordernow");
        mBtnFooterCenter.setText("Continue");
        mBtnFooterCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContinueClick();
            }
        });

        // fetch extras
        mMenuOrderSettings = getIntent().getParcelableExtra(
                "menuOrderSettings");
        // A saved state, when present, overrides these extras, so a recreated activity keeps the
        // bag it had rather than the one it was first launched with.
        mShoppingBag = getIntent().getParcelableExtra(
                "shoppingBag");

        // fetch from saved instance
        if (savedInstanceState != null) {
            ALCUtils.debugLog(LOGID, "onCreate-Restoring from savedState");
            mShoppingBag = savedInstanceState
                    .getParcelable("shoppingBag");
            mMenuOrderSettings = savedInstanceState
                    .getParcelable("menuOrderSettings");
        }

        // add options
        ArrayList<RadioButton> deliveryRadioButtonList = new ArrayList<RadioButton>();
        // The delivery-type list must be non-null. With zero entries no option or panel is built,
        // and Continue then reports that no delivery option was chosen.
        int size = mMenuOrderSettings.getDeliveryTypeList().size();
        for (int i = 0; i < size; i++) {
            addDeliveyOptionView(mMenuOrderSettings.getDeliveryTypeList()
                    .get(i), i, deliveryRadioButtonList, size);
        }

        // With several types, both panels are built hidden and one is shown only once a radio is
        // checked. With a single type, only that panel is built and shown at once, and
        // addDeliveyOptionView has already stored that type in the bag.
        if (size > 1) {
            pickupContainer = new LinearLayout(this);
            pickupContainer.setId(ALCUtils
                    .getResourceId("id",
                            "pickup_container"));
            pickupContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pickupContainer.setOrientation(LinearLayout.VERTICAL);
            pickupContainer.setVisibility(View.GONE);
            addPickupContainerViews();

            shippingContainer = new LinearLayout(this);
            shippingContainer.setId(ALCUtils
                    .getResourceId("id",
                            "shipping_container"));
            shippingContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            shippingContainer.setOrientation(LinearLayout.VERTICAL);
            shippingContainer.setVisibility(View.GONE);
            addShippingContainerViews();

        } else if (size == 1
                && mMenuOrderSettings.getDeliveryTypeList().get(0).getType()
                .equalsIgnoreCase(DELIVERY_TYPE_PICKUP)) {
            pickupContainer = new LinearLayout(this);
            pickupContainer.setId(ALCUtils
                    .getResourceId("id",
                            "pickup_container"));
            pickupContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pickupContainer.setOrientation(LinearLayout.VERTICAL);
            pickupContainer.setVisibility(View.VISIBLE);
            addPickupContainerViews();
        } else if (size == 1
                && mMenuOrderSettings.getDeliveryTypeList().get(0).getType()
                .equalsIgnoreCase(DELIVERY_TYPE_SHIPPING)) {
            shippingContainer = new LinearLayout(this);
            shippingContainer.setId(ALCUtils
                    .getResourceId("id",
                            "shipping_container"));
            shippingContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            shippingContainer.setOrientation(LinearLayout.VERTICAL);
            shippingContainer.setVisibility(View.VISIBLE);
            addShippingContainerViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
        outState.putParcelable("shoppingBag", mShoppingBag);
        outState.putParcelable("menuOrderSettings",
                mMenuOrderSettings);
        super.onSaveInstanceState(outState);
    }

    /**
     * Can run many times: showPickupViews calls it on every pick-up selection, so it clears old
     * children first and attaches the container only on the first call.
     */
    private void addPickupContainerViews() {
        pickupContainer.removeAllViews();
        if (pickupContainer.getParent() == null)
            mMainContainer.addView(pickupContainer);

        // add pickup section
        addPickupSectionAndDateTimeView();

        // add branches
        updateDistanceAndSortBranchList(mMenuOrderSettings.getBranches());
        // Branches are sorted before their radios are built, so each radio's tag index matches the
        // same position in the sorted list that processBranchRadioButtonClick reads from.
        ArrayList<RadioButton> branchRadioButtonList = new ArrayList<RadioButton>();
        int bSize = mMenuOrderSettings.getBranches().size();
        for (int j = 0; j < bSize; j++) {
            addBranchOptionView(mMenuOrderSettings.getBranches().get(j), j,
                    branchRadioButtonList);
        }

        addCommentSectionAndView(DELIVERY_TYPE_PICKUP);
    }

    /**
     * Like the pick-up builder, this rebuilds the delivery panel from scratch on each call and
     * attaches it to mMainContainer only once.
     */
    private void addShippingContainerViews() {
        shippingContainer.removeAllViews();
        if (shippingContainer.getParent() == null)
            mMainContainer.addView(shippingContainer);

        // add delivery section
        addDeliverySectionAndDateTimeView();

        // add shipping fees
        int sSize = mMenuOrderSettings.getShippingFees().size();
        // The fee header and either a free-delivery row or fee radios appear only when the
        // settings list at least one fee. Otherwise the panel starts straight with the address
        // section.
        if (sSize > 0) {
            View shippingFeeSectionView = createNewSectionView();
            // These fixed ids come from the code, not from resources, so they stay the same on
            // every rebuild.
            shippingFeeSectionView.setId(2337);
            TextView branchTitle = (TextView) shippingFeeSectionView
                    .findViewById(ALCUtils.getResourceId(
                            "id",
                            "left_text"));
            branchTitle.setId(2338);
            branchTitle
                    .setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
            branchTitle
                    .setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
            branchTitle.setText("Delivery Fee");
            shippingContainer.addView(shippingFeeSectionView);

            double freeShippingAmount = mMenuOrderSettings
                    .getFreeShippingAmount();

            // Free delivery shows when a threshold is set and the bag total reaches it. With a
            // threshold of 50, a total of 50 or 60 shows the zero-fee row, while 49.99 shows the
            // fee radios. A threshold of 0 always shows the radios.
            if (freeShippingAmount != 0
                    && !(ALCUtils.getDecimalValue(mShoppingBag.getTotalPrice()) < freeShippingAmount)) {
                View freeShippingView = createNewSectionView();
                freeShippingView.setId(2199);
                // The row's total_container is shrunk to 46 dp, and the right-hand text is forced
                // visible to show the currency symbol followed by zero, formatted to the
                // currency's decimal places.
                freeShippingView.setTag("");
                freeShippingView.setBackgroundColor(Color.TRANSPARENT);

                View fieldContainer = freeShippingView
                        .findViewById(ALCUtils.getResourceId(
                                "id",
                                "total_container"));
                fieldContainer.getLayoutParams().height = ALCUtils
                        .valueToDp(46);
                fieldContainer.setMinimumHeight(ALCUtils.valueToDp(46));

                TextView freeShippingTitle = (TextView) freeShippingView
                        .findViewById(ALCUtils.getResourceId(
                                "id",
                                "left_text"));
                freeShippingTitle.setId(2200);
                freeShippingTitle.setTypeface(
                        ALCSettings.DESCRIPTION_FONT_TYPEFACE,
                        Typeface.NORMAL);
                freeShippingTitle
                        .setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
                freeShippingTitle.setText("Free Delivery");

                TextView freeShippingValue = (TextView) freeShippingView
                        .findViewById(ALCUtils.getResourceId(
                                "id",
                                "right_text"));
                freeShippingValue.setId(2201);
                freeShippingValue.setVisibility(View.VISIBLE);
                freeShippingValue.setTypeface(Typeface.SANS_SERIF);
                freeShippingValue
                        .setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
                freeShippingValue.setText(String.format("%s%s",
                        mMenuOrderSettings.getCurrencySymbol(),
                        ALCUtils.decimalFormattedString(
                                mMenuOrderSettings.getCurrencyDecimal(), 0.0)));

                shippingContainer.addView(freeShippingView);
            } else {
                ArrayList<RadioButton> shippingRadioButtonList = new ArrayList<RadioButton>();
                for (int k = 0; k < sSize; k++) {
                    addShippingFeeOptionView(mMenuOrderSettings.getShippingFees()
                            .get(k), k, shippingRadioButtonList);
                }
            }
        }

        // add shipping
        addShippingSectionAddressView();

        // add Comment
        addCommentSectionAndView(DELIVERY_TYPE_SHIPPING);

        // update shipping address
        if (mShoppingBag.getShippingInfo() != null
                && mShoppingBag.getShippingInfo().getShipTo() != null)
            updateShippingAddress(mShoppingBag.getShippingInfo());
    }

    /**
     * Radios in separate inflated rows are not grouped by a RadioGroup, so mutual exclusion is
     * done by hand through the shared list. The tag holds the position in the delivery-type list.
     */
    private void addDeliveyOptionView(DeliveryType deliveryType,
                                      int deliveryPosition, final ArrayList<RadioButton> deliveryRadioButtonList,
                                      int deliveryOptionSize) {
        final int tempId = 1193046;
        View deliveryOptionView = createNewOptionView();
        RadioButton radioButton = (RadioButton) deliveryOptionView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "radio_option"));
        radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        // Id is a fixed base plus position, so each delivery radio gets a distinct id as long as
        // the list length keeps ranges from overlapping.
        radioButton.setId(tempId + deliveryPosition);
        radioButton.setTag(deliveryPosition);
        radioButton.setText(deliveryType.getName());
        deliveryRadioButtonList.add(radioButton);

        // Only multi-option lists react to checking. Checking true alone drives the selection,
        // because the handler's own unchecking of the other radios fires this listener with false.
        if (deliveryOptionSize > 1) {
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        processDeliveryRadioButtonClick(buttonView, deliveryRadioButtonList);
                    }
                }
            });
        } else {
            // A lone option has its radio drawable removed so it reads as a label, and its type is
            // stored right away because the user never checks it.
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
            mShoppingBag.setDeliveryType(deliveryType.getType());
        }
        mMainContainer.addView(deliveryOptionView);
    }

    private void addPickupSectionAndDateTimeView() {
        // The same shipping_to_view layout serves as a header-plus-text block for the time,
        // address and comment sections, with its header and text relabelled each time.
        View pickupToView = getLayoutInflater().inflate(
                ALCUtils.getResourceId("layout",
                        "shipping_to_view"), null);
        pickupContainer.addView(pickupToView);

        TextView headerPickupTime = (TextView) pickupToView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "header_shipping"));
        headerPickupTime.setText("Pick-up Time");
        headerPickupTime.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
        headerPickupTime.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
        headerPickupTime.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

        pickupDateTimeText = (TextView) pickupToView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "shipping_address_text"));
        pickupDateTimeText.setMinHeight(ALCUtils.valueToDp(45));
        // The label defaults to one hour from now, which matches the time the picker dialog opens
        // at.
        pickupDateTimeText.setText(getRequiredFormatedDateTime(getCurrentDateTimeWithOneHourIncrementCalendarInstance(
                new Date()).getTimeInMillis()));
        pickupDateTimeText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        pickupDateTimeText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        pickupDateTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the label until the dialog is dismissed stops a quick second tap from
                // opening a second dialog. onDismiss turns it back on.
                pickupDateTimeText.setEnabled(false);
                showDateTimeDialog(DELIVERY_TYPE_PICKUP);
            }
        });

        View branchSView = createNewSectionView();
        TextView branchTitle = (TextView) branchSView.findViewById(ALCUtils
                .getResourceId("id",
                        "left_text"));
        branchTitle.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
        branchTitle.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
        branchTitle.setText("Branches");
        pickupContainer.addView(branchSView);
    }

    private void addDeliverySectionAndDateTimeView() {
        View deliveryToView = getLayoutInflater().inflate(
                ALCUtils.getResourceId("layout",
                        "shipping_to_view"), null);
        shippingContainer.addView(deliveryToView);

        TextView headerPickupTime = (TextView) deliveryToView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "header_shipping"));
        headerPickupTime.setText("Preferred Delivery Time");
        headerPickupTime.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
        headerPickupTime.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
        headerPickupTime.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

        deliveryDateTimeText = (TextView) deliveryToView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "shipping_address_text"));
        // Mirrors the pick-up time section, but writes to deliveryDateTimeText, which
        // onContinueClick reads when the delivery type is shipping.
        deliveryDateTimeText.setMinHeight(ALCUtils.valueToDp(45));
        deliveryDateTimeText.setText(getRequiredFormatedDateTime(getCurrentDateTimeWithOneHourIncrementCalendarInstance(
                new Date()).getTimeInMillis()));
        deliveryDateTimeText.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        deliveryDateTimeText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        deliveryDateTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deliveryDateTimeText.setEnabled(false);
                showDateTimeDialog(DELIVERY_TYPE_SHIPPING);
            }
        });
    }

    private void addShippingSectionAddressView() {
        View shippingToView = getLayoutInflater().inflate(
                ALCUtils.getResourceId("layout",
                        "shipping_to_view"), null);
        shippingContainer.addView(shippingToView);

        TextView headerShipping = (TextView) shippingToView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "header_shipping"));
        headerShipping.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
        headerShipping.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
        headerShipping.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

        shippingAddress = (TextView) shippingToView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "shipping_address_text"));
        shippingAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        shippingAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        shippingAddress.setText("Choose");
        shippingAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot start the address screen twice. onResume turns
                // it back on when this activity returns to the front.
                shippingAddress.setEnabled(false);
                pushPersonalDetailActivity();

            }
        });
    }

    /**
     * Builds the comment block and attaches it to the panel matching eType. For any other value
     * the view is built but never added, and neither comment field is set.
     */
    private void addCommentSectionAndView(final String eType) {
        View commentView = getLayoutInflater().inflate(
                ALCUtils.getResourceId("layout",
                        "shipping_to_view"), null);

        TextView headerComment = (TextView) commentView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "header_shipping"));
        headerComment.setText("Comments");
        headerComment.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
        headerComment.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
        headerComment.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

        View commentSeparator = commentView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "shipping_separator"));
        commentSeparator.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
        commentSeparator.setVisibility(View.VISIBLE);

        if (eType.equalsIgnoreCase(DELIVERY_TYPE_SHIPPING)) {
            shippingContainer.addView(commentView);
            deliveryCommentText = (TextView) commentView
                    .findViewById(ALCUtils.getResourceId(
                            "id",
                            "shipping_address_text"));
            setCommentTextView(deliveryCommentText);
        }

        if (eType.equalsIgnoreCase(DELIVERY_TYPE_PICKUP)) {
            pickupContainer.addView(commentView);
            pickupCommentsText = (TextView) commentView
                    .findViewById(ALCUtils.getResourceId(
                            "id",
                            "shipping_address_text"));
            setCommentTextView(pickupCommentsText);
        }
    }

    /**
     * Tapping opens OrderAddressActivity in comment mode with the current text under "eComments".
     * The edited text returns under "comment" in onActivityResult, which picks the target label
     * from the bag's delivery type.
     */
    private void setCommentTextView(final TextView commnetTextView) {
        commnetTextView.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        commnetTextView.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        commnetTextView.setHint("Leave a comment (optional)");
        commnetTextView.setHintTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        commnetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent commentsIntent = new Intent(
                        DeliveryActivity.this,
                        OrderAddressActivity.class);
                commentsIntent.putExtra(
                        OrderAddressActivity.KEY_VIEW_TYPE,
                        OrderAddressActivity.ViewType.COMMENNT);
                commentsIntent.putExtra("eComments", commnetTextView
                        .getText().toString());
                startActivityForResult(commentsIntent,
                        REQUEST_COMMENT_CODE);
            }
        });
    }

    /**
     * Works like the delivery option builder: id from a fixed base plus position, tag as the index
     * into the now-sorted branch list, and hand-rolled mutual exclusion through the shared list.
     */
    private void addBranchOptionView(Branches branch, int branchPosition,
                                     final ArrayList<RadioButton> branchRadioButtonList) {
        final int tempId = 26214;
        View branchOptionView = createNewOptionView();
        RadioButton branchRadioButton = (RadioButton) branchOptionView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "radio_option"));
        branchRadioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        branchRadioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        TextView optionValueText = (TextView) branchOptionView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "option_value"));
        optionValueText
                .setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        optionValueText
                .setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        branchRadioButton.setId(tempId + branchPosition);
        branchRadioButton.setTag(branchPosition);
        branchRadioButton.setText(branch.getName());
        branchRadioButtonList.add(branchRadioButton);
        // The distance text is empty when no current location was known during sorting, and the
        // value label is then hidden instead of shown blank.
        if (!TextUtils.isEmpty(branch.getDistanceWithUnit())) {
            optionValueText.setText(branch.getDistanceWithUnit());
            optionValueText.setVisibility(View.VISIBLE);
        } else {
            optionValueText.setVisibility(View.GONE);
        }
        branchRadioButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked)
                            processBranchRadioButtonClick(buttonView,
                                    branchRadioButtonList);
                    }
                });

        pickupContainer.addView(branchOptionView);
    }

    /**
     * Each fee radio shows its caption on the left and the fee on the right, as the currency
     * symbol plus the amount formatted to the settings' decimal places.
     */
    private void addShippingFeeOptionView(final ShippingFee shippingFee,
                                          int shippingPosition,
                                          final ArrayList<RadioButton> shippingRadioButtonList) {
        final int tempId = 21845;
        View shippingOptionView = createNewOptionView();
        RadioButton shippingRadioButton = (RadioButton) shippingOptionView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "radio_option"));
        shippingRadioButton
                .setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        shippingRadioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

        TextView optionValueText = (TextView) shippingOptionView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "option_value"));
        optionValueText.setTypeface(Typeface.SANS_SERIF);
        optionValueText
                .setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        optionValueText.setVisibility(View.VISIBLE);
        optionValueText.setText(String.format("%s%s",
                mMenuOrderSettings.getCurrencySymbol(),
                ALCUtils.decimalFormattedString(
                        mMenuOrderSettings.getCurrencyDecimal(),
                        shippingFee.getFee())));

        shippingRadioButton.setId(tempId + shippingPosition);
        shippingRadioButton.setTag(shippingPosition);
        shippingRadioButton.setText(shippingFee.getCaption());
        shippingRadioButtonList.add(shippingRadioButton);

        shippingRadioButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked)
                            processShippingFeesRadioButtonClick(
                                    buttonView, shippingRadioButtonList);
                    }
                });

        shippingContainer.addView(shippingOptionView);
    }

    private void processDeliveryRadioButtonClick(CompoundButton buttonView,
                                                 ArrayList<RadioButton> deliveyRadioButtonList) {
        // Unchecking the other radios fires their listeners with false, which the isChecked guard
        // ignores, so this does not recurse.
        for (RadioButton rButton : deliveyRadioButtonList) {
            if (rButton != buttonView)
                rButton.setChecked(false);
        }

        DeliveryType deliveryType = mMenuOrderSettings.getDeliveryTypeList()
                .get((Integer) buttonView.getTag());
        if (deliveryType.getType()
                .equalsIgnoreCase(DELIVERY_TYPE_PICKUP)) {
            // showPickupViews and showShippingViews wipe the bag's delivery choices while
            // rebuilding, so the delivery type has to be stored after them, as the last line does.
            showPickupViews();
        } else if (deliveryType.getType().equalsIgnoreCase(
                DELIVERY_TYPE_SHIPPING)) {
            if (mShoppingBag.getShippingInfo() != null
                    && mShoppingBag.getShippingInfo().getShipTo() != null)
                updateShippingAddress(mShoppingBag.getShippingInfo());
            showShippingViews();
        }

        mShoppingBag.setDeliveryType(deliveryType.getType());
    }

    private void processBranchRadioButtonClick(CompoundButton buttonView,
                                               ArrayList<RadioButton> deliveyRadioButtonList) {
        for (RadioButton rButton : deliveyRadioButtonList) {
            if (rButton != buttonView)
                rButton.setChecked(false);
        }

        // Stores only the branch id in the bag; an empty or missing id later fails the branch
        // check in onContinueClick.
        Branches branch = mMenuOrderSettings.getBranches().get(
                (Integer) buttonView.getTag());
        mShoppingBag.setSelectedBranch(branch.getId());
    }

    private void processShippingFeesRadioButtonClick(
            CompoundButton buttonView,
            ArrayList<RadioButton> deliveyRadioButtonList) {
        for (RadioButton rButton : deliveyRadioButtonList) {
            if (rButton != buttonView)
                rButton.setChecked(false);
        }

        ShippingFee shippingFee = mMenuOrderSettings.getShippingFees().get(
                (Integer) buttonView.getTag());
        // A fee can be chosen before any address exists, so a fresh ShippingInfo is created to
        // hold it; the address screen fills in its ship-to part later.
        if (mShoppingBag.getShippingInfo() != null) {
            mShoppingBag.getShippingInfo().setShippingFee(shippingFee);
        } else {
            ShippingInfo shippingInfo = new ShippingInfo();
            shippingInfo.setShippingFee(shippingFee);
            mShoppingBag.setShippingInfo(shippingInfo);
        }
    }

    /**
     * All checks run in order and each shows its own toast. The pick-up or delivery time and the
     * comment are written into the bag even when a check fails, but the payment screen opens only
     * when isValid stays true.
     */
    private void onContinueClick() {
        boolean isValid = true;

        if (TextUtils.isEmpty(mShoppingBag.getDeliveryType())) {
            isValid = false;
            showToastMessage("Please choose one of the delivery options");
        } else if (mShoppingBag.getDeliveryType().equalsIgnoreCase(
                DELIVERY_TYPE_PICKUP)) {
            if (TextUtils.isEmpty(mShoppingBag.getSelectedBranch())) {
                isValid = false;
                showToastMessage("Please choose one of the branches");
            }
            PickupInfo pickInfo = new PickupInfo();
            // An empty string is stored when the label cannot be parsed, so the bag can hold a
            // blank time rather than none.
            pickInfo.setTime(getPickUpTimeStamp(pickupDateTimeText));
            mShoppingBag.setPickupInfo(pickInfo);
            mShoppingBag.setComment(pickupCommentsText.getText().toString());
        } else if (mShoppingBag.getDeliveryType().equalsIgnoreCase(
                DELIVERY_TYPE_SHIPPING)) {
            if (mShoppingBag.getShippingInfo() == null) {
                isValid = false;
                showToastMessage("Please choose a delivery option");
            } else if (mMenuOrderSettings.getShippingFees().size() > 0
                    && (mShoppingBag.getShippingInfo().getShippingFee() == null)
                    && (mMenuOrderSettings.getFreeShippingAmount() == 0
                    || ALCUtils.getDecimalValue(mShoppingBag
                    .getTotalPrice()) < mMenuOrderSettings
                    .getFreeShippingAmount())) {
                isValid = false;
                showToastMessage("Please choose a delivery fee");
            } else if (mShoppingBag.getShippingInfo().getShipTo() == null) {
                isValid = false;
                showToastMessage("Please enter your delivery details");
            }
            PickupInfo pickInfo = new PickupInfo();
            pickInfo.setTime(getPickUpTimeStamp(deliveryDateTimeText));
            mShoppingBag.setPickupInfo(pickInfo);
            mShoppingBag.setComment(deliveryCommentText.getText().toString());
        }

        if (isValid) {
            // Disabled to block a double tap from starting the payment screen twice. onResume
            // enables it again when the user comes back.
            mBtnFooterCenter.setEnabled(false);

            // This clear uses a strict greater-than, so a total exactly equal to the threshold
            // keeps whatever fee is in the bag. Above the threshold, the fee is dropped before the
            // bag goes to payment.
            if (mShoppingBag.getDeliveryType().equalsIgnoreCase(
                    DELIVERY_TYPE_SHIPPING)
                    && (mMenuOrderSettings.getFreeShippingAmount() != 0)
                    && (ALCUtils.getDecimalValue(mShoppingBag
                    .getTotalPrice()) > mMenuOrderSettings
                    .getFreeShippingAmount()))
                mShoppingBag.getShippingInfo().setShippingFee(null);

            Intent paymentIntent = new Intent(this,
                    OrderPaymentActivity.class);
            paymentIntent.putExtra("shoppingBag",
                    mShoppingBag);
            paymentIntent.putExtra("menuOrderSettings",
                    mMenuOrderSettings);
            startActivity(paymentIntent);
        }
    }

    /**
     * Sorting happens only when both a current location and a list exist. Otherwise the branches
     * keep their previous order and distances. The list is sorted in place, so every later index
     * into getBranches() sees the sorted order.
     */
    private void updateDistanceAndSortBranchList(
            ArrayList<Branches> branchList) {
        Location cLocation = GlobalVariables.getInstance()
                .getCurrentLocation();
        if (cLocation != null && branchList != null) {
            for (Branches branch : branchList) {
                double dist = LocationUtils.getDistanceInMeters(
                        branch.getLatitude(), branch.getLongitude(),
                        cLocation);
                branch.setDistance(dist);
                // The stored numeric distance drives the sort. The text from LocationUtils,
                // requested in "Km", is what the branch row displays.
                branch.setDistanceWithUnit(LocationUtils.getDistance(dist,
                        "Km"));
            }
            Collections.sort(branchList, new DistanceComparator());
        }
    }

    /**
     * Orders branches by ascending distance, nearest first, returning -1, 0 or 1 from a direct
     * comparison of the two doubles.
     */
    private class DistanceComparator implements Comparator<Branches> {

        @Override
        public int compare(Branches o1, Branches o2) {
            return o1.getDistance() < o2.getDistance() ? -1 : o1
                    .getDistance() == o2.getDistance() ? 0 : 1;
        }

    }

    /**
     * Sends the current bag so the address screen can pre-fill it. Request code 0 is the code
     * onActivityResult treats as the address result.
     */
    private void pushPersonalDetailActivity() {
        Intent personalDetailIntent = new Intent(this,
                PersonalDetailActivity.class);
        personalDetailIntent.putExtra(PersonalDetailActivity.ENTRY_TYPE, PersonalDetailActivity.ENTRY_SHIPPING);
        personalDetailIntent.putExtra("shoppingBag",
                mShoppingBag);
        startActivityForResult(personalDetailIntent, 0);
    }

    /**
     * Rebuilding the pick-up panel on every selection resets the branch radios, which is why the
     * bag's branch and pick-up info are cleared first, keeping the bag and the views in step.
     */
    private void showPickupViews() {
        if (pickupContainer != null) {
            clearDeliverySelectionsFromShoppingBag();
            addPickupContainerViews();
            pickupContainer.setVisibility(View.VISIBLE);
        }
        if (shippingContainer != null)
            shippingContainer.setVisibility(View.GONE);
    }

    private void showShippingViews() {
        if (pickupContainer != null)
            pickupContainer.setVisibility(View.GONE);
        if (shippingContainer != null) {
            clearDeliverySelectionsFromShoppingBag();
            addShippingContainerViews();
            shippingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps any saved ship-to address but drops the delivery type, pick-up info, branch and chosen
     * fee, since the rebuilt radios all start unchecked.
     */
    private void clearDeliverySelectionsFromShoppingBag() {
        mShoppingBag.setDeliveryType(null);
        mShoppingBag.setPickupInfo(null);
        mShoppingBag.setSelectedBranch(null);
        if (mShoppingBag.getShippingInfo() == null)
            mShoppingBag.setShippingInfo(null);
        else
            mShoppingBag.getShippingInfo().setShippingFee(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 means the address screen. Its result replaces the whole bag with the one
        // returned under "mShoppingBag", so choices made here since the launch come from that
        // returned copy.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                mShoppingBag = data.getParcelableExtra("mShoppingBag");
                if (mShoppingBag.getShippingInfo() != null)
                    updateShippingAddress(mShoppingBag.getShippingInfo());
            }
        } else if (requestCode == REQUEST_COMMENT_CODE) {
            if (resultCode == RESULT_OK) {
                // The comment is routed by the bag's current delivery type, so it lands on the
                // label of the panel currently in use.
                if (mShoppingBag.getDeliveryType().equalsIgnoreCase(
                        DELIVERY_TYPE_PICKUP))
                    pickupCommentsText.setText(data
                            .getStringExtra("comment"));
                else if (mShoppingBag.getDeliveryType().equalsIgnoreCase(
                        DELIVERY_TYPE_SHIPPING))
                    deliveryCommentText.setText(data
                            .getStringExtra("comment"));
            }
        }
    }

    /**
     * Shows the recipient as name on the first line, then phone, email and address each on its own
     * line. Nothing changes when no ship-to is set, and the label keeps "Choose".
     */
    private void updateShippingAddress(ShippingInfo sInfo) {
        if (sInfo.getShipTo() != null) {
            shippingAddress.setText(String.format(
                    "%s %s\n%s\n%s\n%s", sInfo.getShipTo()
                            .getFirstName(), sInfo.getShipTo()
                            .getLastName(), sInfo.getShipTo().getPhone(),
                    sInfo.getShipTo().getEmail(), sInfo.getShipTo()
                            .getAddress()));
        }
    }

    /**
     * Calendar.add carries into higher fields, so a time of 23:30 gives 00:30 on the next day
     * rather than an invalid hour.
     */
    private Calendar getCurrentDateTimeWithOneHourIncrementCalendarInstance(
            Date date) {

        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        calender.add(Calendar.HOUR, 1);
        return calender;
    }

    /**
     * This pattern must stay identical to the one in getPickUpTimeStamp, because the label text it
     * produces is parsed back there. Month names follow the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    private String getRequiredFormatedDateTime(long timeInMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd MMM yyyy - hh:mm aa");
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * Turns the displayed label back into Unix seconds as a string. Because the text holds only
     * minutes, the seconds of the picked time are lost; a picked time 30 seconds past a minute
     * comes back as that whole minute. An empty label or any parse failure gives an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    private String getPickUpTimeStamp(TextView dateTimeView) {
        String dateStr = dateTimeView.getText().toString();
        String unixTimeStamp = "";
        if (!TextUtils.isEmpty(dateStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd MMM yyyy - hh:mm aa");
            try {
                Date d = dateFormat.parse(dateStr);
                // Dividing by 1000 drops milliseconds to whole seconds; 90,500 ms becomes "90".
                unixTimeStamp = String.valueOf(d.getTime() / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unixTimeStamp;
    }

    /**
     * Opens a picker seeded at one hour from now each time, not at the label's current value.
     * dType decides which label the Set button updates; any value other than pick-up updates the
     * delivery label.
     */
    private void showDateTimeDialog(final String dType) {
        final Dialog mDateTimeDialog = new Dialog(this);
        final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
                .inflate(
                        ALCUtils.getResourceId("layout",
                                "date_time_dialog"), null);
        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "DateTimePicker"));
        mDateTimePicker
                .setCalendarInstance(getCurrentDateTimeWithOneHourIncrementCalendarInstance(new Date()));
        mDateTimePicker.initDateTimePickers();
        mDateTimePicker.setType(dType);

        Button setDateTime = (Button) mDateTimeDialogView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "SetDateTime"));
        setDateTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDateTimePicker.clearFocus();
                // clearFocus comes first so a value still being typed into the picker is committed
                // before the millis are read.
                pickerUpdatedDateTimeMillies = mDateTimePicker
                        .getDateTimeMillis();
                if (dType.equalsIgnoreCase(DELIVERY_TYPE_PICKUP))
                    pickupDateTimeText
                            .setText(getRequiredFormatedDateTime(pickerUpdatedDateTimeMillies));
                else
                    deliveryDateTimeText
                            .setText(getRequiredFormatedDateTime(pickerUpdatedDateTimeMillies));
                mDateTimeDialog.dismiss();
            }
        });

        Button cancelDialog = (Button) mDateTimeDialogView
                .findViewById(ALCUtils.getResourceId(
                        "id",
                        "CancelDialog"));
        cancelDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling still runs the dismiss listener, which re-enables the date labels.
                mDateTimeDialog.cancel();
            }
        });

        mDateTimePicker.setIs24HourView(false);
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Both labels are re-enabled, whichever one opened the dialog, and the null checks cover a
        // panel that was never built.
        mDateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (pickupDateTimeText != null)
                    pickupDateTimeText.setEnabled(true);
                if (deliveryDateTimeText != null)
                    deliveryDateTimeText.setEnabled(true);

            }
        });
        mDateTimeDialog.show();
    }

    /**
     * A back press only wipes this screen's choices from the bag through the helper below.
     */
    @Override
    public void onDeviceBackPressed() {
        ALCUtils.debugLog(LOGID, "onDeviceBackPressed()");
        clearDeliveryInfoFromShoppingBag();
    }

    @Override
    protected void onCloseClick() {
        clearDeliveryInfoFromShoppingBag();
        super.onCloseClick();
    }

    /**
     * Runs when the user backs out or closes. The fee, pick-up info, type, branch and comment are
     * always wiped, while the ship-to and billing details are wiped only when their preference is
     * explicitly false; both default to true. The type and branch are set to an empty string
     * rather than null, and onContinueClick's emptiness check treats both the same.
     */
    private void clearDeliveryInfoFromShoppingBag() {
        ALCUtils.debugLog(LOGID, "clearDeliveryInfoFromShoppingBag()");
        if (mShoppingBag.getShippingInfo() != null) {
            mShoppingBag.getShippingInfo().setShippingFee(null);
            if (!ALCUtils
                    .getSharedPreference()
                    .getBoolean(
                            "RememberDeliveryDetail",
                            true))
                mShoppingBag.getShippingInfo().setShipTo(null);
        }
        if (!ALCUtils
                .getSharedPreference()
                .getBoolean(
                        "RememberBillingDetail",
                        true)) {
            mShoppingBag.setBillingInfo(null);
        }
        mShoppingBag.setPickupInfo(null);
        mShoppingBag.setDeliveryType("");
        mShoppingBag.setSelectedBranch("");
        mShoppingBag.setComment("");
    }

    @Override
    public void onPause() {
        // The bag is cached before the base pause runs, so the cache holds every choice made here
        // when another screen reads it.
        new MenuOrderCache().saveShoppingBagToCache(mShoppingBag);
        super.onPause();
        ALCUtils.debugLog(LOGID, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        // Only billing details are taken from the cache, and only when this bag has none, so
        // billing info entered on a later screen reaches this bag without replacing a copy it
        // already holds.
        ShoppingBag sBag = new MenuOrderCache().getShoppingBagFromCache();
        if (sBag.getBillingInfo() != null
                && mShoppingBag.getBillingInfo() == null)
            mShoppingBag.setBillingInfo(sBag.getBillingInfo());
        // Re-enables the controls that their click handlers disabled before starting another
        // activity, since those handlers do not enable them again themselves.
        if (shippingAddress != null)
            shippingAddress.setEnabled(true);
        if (mBtnFooterLeft != null)
            mBtnFooterLeft.setEnabled(true);
        if (mBtnFooterCenter != null)
            mBtnFooterCenter.setEnabled(true);
    }
}
