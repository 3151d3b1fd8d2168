/*
 * Shows a refine (filter) menu as a list inside EcommerceMenuActivity, one fragment instance per
 * level, each holding its parent fragment, the refine category it shows and an optional
 * sub-category being browsed. The root level, tagged "root_level_refine_menu", shows a reset
 * footer. Deeper levels are pushed onto the back stack by showSubRefineView and show a back arrow.
 * The inner RefineMenuAdapter switches between listing refine categories and listing one
 * category's options. Row clicks either open a deeper fragment, drill into nested sub-categories
 * in place under an animated header, or toggle selected refine values stored on the category
 * objects. Typed price fields are written back by savePriceRefineValue before the back or done
 * buttons leave a level.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.ECommerceRefineValue;
import com.belvinor.parse.EcommerceRefineCategory;
import com.belvinor.parse.EcommerceSubCategory;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * The lint suppression covers the three-argument constructor; a fragment the framework re-creates
 * by itself goes through the no-argument constructor, so the parent, category and sub-category
 * fields start out null in that case.
 */
@SuppressLint("ValidFragment")
public class EcommerceRefineMenuFragment extends ListFragment {

    private static final String LOGID = EcommerceRefineMenuFragment.class.getSimpleName();

    /**
     * Picks the header entry animation in showSubCategoryList: SLIDE_LEFT when drilling down into
     * a sub-category, SLIDE_RIGHT when the category header is tapped to go back up.
     */
    private enum HeaderAnimationDirection {
        SLIDE_LEFT, SLIDE_RIGHT
    };

    /**
     * Assigned only at root level in onCreateView and otherwise stays null, which is why
     * updateTheme checks it before colouring it.
     */
    private View mFooterMainLayout = null;
    private View mFooterTopLine = null;
    private TextView header, resetTxtView, mCategoryHeader;
    private View headerBottomLine, mCategoryHeaderBottomLine;
    private ImageView mHomeIconBtn;
    private MCIconButton mDoneBtn;
    private LinearLayout mCategoryHeaderLayout;
    /**
     * The refine category this level lists; its selected refine values are read and changed by the
     * adapter, the click handlers and savePriceRefineValue.
     */
    private EcommerceRefineCategory eBayRefineCategory = null;
    /**
     * The nested sub-category whose options are currently listed; set by showSubCategoryList and
     * cleared when the header tap returns to the category's own options.
     */
    private EcommerceSubCategory eBaySubCategory = null;

    /**
     * Refreshed through updateView when the back arrow is pressed, so the parent's row
     * descriptions reflect what was picked at this level.
     */
    private EcommerceRefineMenuFragment eParentRefineMenuFragment = null;

    private ThemeInfo themeInfo;
    /**
     * Starts true; updateTheme clears it only once theme info is available, and onResume retries
     * the theme while it is still true.
     */
    private boolean isThemeUpdateRequired = true;
    private RelativeLayout rootLayout;

    public EcommerceRefineMenuFragment(){

    }
    /**
     * Used by showSubRefineView, which passes itself as parent and a null sub-category.
     */
    public EcommerceRefineMenuFragment(EcommerceRefineMenuFragment parentFragment, EcommerceRefineCategory rCategory, EcommerceSubCategory rSubCategory) {
        eParentRefineMenuFragment = parentFragment;
        eBayRefineCategory = rCategory;
        eBaySubCategory = rSubCategory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ALCUtils.debugLog(LOGID, "onCreateView()");
        // Layouts and view ids are resolved by name through ALCUtils.getResourceId rather than
        // generated R constants, so the names here must match the resource files exactly.
        View view = inflater.inflate(ALCUtils.getResourceId("layout", "fragment_slide_menu"), container, false);
        header = (TextView) view.findViewById(ALCUtils.getResourceId("id", "header"));
        header.setText("Refine");
        mHomeIconBtn = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "home_icon"));
        mHomeIconBtn.setVisibility(View.VISIBLE);
        resetTxtView = (TextView) view.findViewById(ALCUtils.getResourceId("id", "reset_text"));
        mCategoryHeader = (TextView) view.findViewById(ALCUtils.getResourceId("id", "refine_header"));
        mCategoryHeaderBottomLine = (View) view.findViewById(ALCUtils.getResourceId("id", "refine_header_bottom_line"));
        mCategoryHeaderLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "category_header_container"));
        mDoneBtn = (MCIconButton) view.findViewById(ALCUtils.getResourceId("id", "btn_done"));
        mDoneBtn.setVisibility(View.VISIBLE);
        headerBottomLine = (View) view.findViewById(ALCUtils.getResourceId("id", "header_bottom_line"));
        rootLayout = (RelativeLayout) view.findViewById(ALCUtils.getResourceId("id", "category_root_view"));
        mFooterTopLine = (View) view.findViewById(ALCUtils.getResourceId("id", "footer_top_line"));

        // The tag is the one given when the fragment was added; sub-levels are added with
        // "sub_level_refine_menu", so only the root takes this branch and gets the visible footer
        // and reset text.
        if (getTag().equalsIgnoreCase("root_level_refine_menu")) {
            mHomeIconBtn.setImageResource(ALCUtils.getResourceId("drawable", "transparent"));
            mFooterMainLayout = (LinearLayout) view.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
            mFooterMainLayout.setVisibility(View.VISIBLE);
            // Each touch on the footer asks the activity to reset all refine settings; returning
            // false leaves the event unconsumed.
            mFooterMainLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    EcommerceMenuActivity menuActivity =(EcommerceMenuActivity)getActivity();
                    menuActivity.resetRefineSettings();
                    return false;
                }
            });

            resetTxtView.setVisibility(View.VISIBLE);
        } else {
            // Sub-levels get a back arrow instead of a footer.
            mHomeIconBtn.setImageResource(ALCUtils.getResourceId("drawable", "ic_back"));

            mHomeIconBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EcommerceMenuActivity menuActivity =(EcommerceMenuActivity)getActivity();
                    menuActivity.hideSoftKeyboard();
                    // Prices are saved before the parent refreshes, so the parent's row
                    // description already includes the newly typed values when it re-binds;
                    // popping the back stack then removes this level.
                    savePriceRefineValue();
                    if (eParentRefineMenuFragment != null) {
                        eParentRefineMenuFragment.updateView();
                    }
                    FragmentManager fragmentManager = menuActivity.getSupportFragmentManager();
                    fragmentManager.popBackStack();
                }
            });
        }

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No dividers are drawn by the list itself; each row draws its own top and bottom divider
        // lines in getView.
        getListView().setDivider(null);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setSelector(new ColorDrawable(Color.GREEN));
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        mDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EcommerceMenuActivity menuActivity =(EcommerceMenuActivity)getActivity();
                menuActivity.hideSoftKeyboard();
                // Typed prices are stored first, then every back-stack entry is popped (a null
                // name with POP_BACK_STACK_INCLUSIVE clears them all), closing every sub-level at
                // once.
                savePriceRefineValue();
                FragmentManager fragmentManger = getActivity().getSupportFragmentManager();
                if (fragmentManger.getBackStackEntryCount() > 0) {
                    fragmentManger.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // The refine is applied only when a fragment tagged "root_level_refine_menu" can
                // still be found after the pops.
                EcommerceRefineMenuFragment eBayRefineMenuFragment = (EcommerceRefineMenuFragment) fragmentManger.findFragmentByTag("root_level_refine_menu");
                if (eBayRefineMenuFragment != null) {
                    ((EcommerceMenuActivity)getActivity()).applyRefine();
                }
            }
        });

        // Tapping the category header goes one level up. getRootCategory returns the parent of the
        // current sub-category. If that parent is a refine category with options, the top-level
        // options are shown again. Otherwise the parent is itself a sub-category, and it is shown
        // sliding in from the right.
        mCategoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Object obj = eBayRefineCategory.getRootCategory(eBaySubCategory.getId());

                if (obj != null && obj instanceof EcommerceRefineCategory && ((EcommerceRefineCategory) obj).getOptions().size() > 0) {
                    eBaySubCategory = null;
                    mCategoryHeaderLayout.setVisibility(View.GONE);
                    getRefineMenuAdapter().setRefineSubCategoryInfo(((EcommerceRefineCategory) obj), eBayRefineCategory.getCaption());
                } else {
                    showSubCategoryList((EcommerceSubCategory) obj, HeaderAnimationDirection.SLIDE_RIGHT);
                }
            }
        });

        // The theme is applied before the adapter receives data, because getView reads themeInfo
        // colours for every row.
        updateTheme();

        if (eBayRefineCategory != null) {
            header.setText(eBayRefineCategory.getCaption());
            mHomeIconBtn.setVisibility(View.VISIBLE);
            // A category with options lists those options; a category without options lists its
            // sub-items as further categories.
            if (eBayRefineCategory.getOptions().size() > 0) {

                ArrayList<ECommerceRefineValue> selectedRefineOptionList = eBayRefineCategory.getRefineValues();
                // For a "category" type with a selection, the first selected value decides where
                // the level opens. If the parent of that value's id is the category itself, the
                // top options are shown. Otherwise the nested sub-category containing the
                // selection is opened directly, sliding in from the left. For example, a selected
                // id two levels down opens its enclosing sub-category instead of the top list.
                if (eBayRefineCategory.getType().equalsIgnoreCase("category") && selectedRefineOptionList.size() > 0) {

                    ECommerceRefineValue refineValue = selectedRefineOptionList.get(0);
                    String catId = refineValue.getId();
                    Object categoryObj = eBayRefineCategory.getRootCategory(catId);
                    if (categoryObj != null && categoryObj instanceof EcommerceRefineCategory && ((EcommerceRefineCategory) categoryObj).getOptions().size() > 0) {
                        getRefineMenuAdapter().setRefineSubCategoryInfo(eBayRefineCategory, eBayRefineCategory.getCaption());
                    } else {
                        showSubCategoryList((EcommerceSubCategory) categoryObj, HeaderAnimationDirection.SLIDE_LEFT);
                    }
                } else {

                    getRefineMenuAdapter().setRefineSubCategoryInfo(eBayRefineCategory, eBayRefineCategory.getCaption());
                }
            } else {

                getRefineMenuAdapter().setRefineCategoryInfo(eBayRefineCategory.getSubItems());
            }
        }
    }

    /**
     * The slide header background colours the root, footer, list and title. The header font
     * colours the title, reset text and done button. The header line colour is applied to all
     * three separator lines.
     */
    private void updateTheme() {
        ALCUtils.debugLog(LOGID, "updateTheme()");
        themeInfo = GlobalVariables.getInstance().getThemeInfo();
        if (themeInfo != null) {
            isThemeUpdateRequired = false;
            rootLayout.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
            if (mFooterMainLayout != null) {
                mFooterMainLayout.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
            }
            getListView().setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));
            header.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderBG()));

            header.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
            header.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);

            resetTxtView.setTextColor(ALCUtils.getColorInt( themeInfo.getSlideHeaderFont()));
            resetTxtView.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);

            mDoneBtn.setTextColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderFont()));
            headerBottomLine.setBackgroundColor(ALCUtils.getColorInt( themeInfo.getSlideHeaderLine()));
            mCategoryHeaderBottomLine.setBackgroundColor(ALCUtils.getColorInt(themeInfo.getSlideHeaderLine()));
            mFooterTopLine.setBackgroundColor(ALCUtils.getColorInt( themeInfo.getSlideHeaderLine()));

        } else {
            isThemeUpdateRequired = true;
        }
    }

    /**
     * Caches each row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {

        TextView categoryName;
        TextView categoryValue;
        TextView categoryBadge;
        ImageView categoryIcon;
        ImageView checkMark;
        ImageView toggleCheckMark;
        EditText priceValue;
        LinearLayout cellContainer;
        View cellTopDivider;
        View cellBottomDivider;
    }

    /**
     * Creates the adapter lazily on first use, so every setter call anywhere in the fragment goes
     * through this accessor and shares one adapter.
     */
    public RefineMenuAdapter getRefineMenuAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(new RefineMenuAdapter(getActivity()));
        }
        return (RefineMenuAdapter) getListAdapter();
    }

    /**
     * Holds two lists, and mRefineType decides which one getCount, getItem and setListItemView
     * read; the other list is kept but ignored.
     */
    public class RefineMenuAdapter extends BaseAdapter {

        private ArrayList<EcommerceRefineCategory> mEBayRefineCategoryList;
        private ArrayList<EcommerceSubCategory> mEBayRefineSubCategoryList;
        private Activity mActivity;
        private LayoutInflater inflater = null;
        private RefineType mRefineType = RefineType.CATEGORY;

        public RefineMenuAdapter(Activity activity) {
            mActivity = activity;
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The category list has no nested header, so the sub-category header bar is hidden
         * whenever this mode is set.
         */
        public void setRefineCategoryInfo(ArrayList<EcommerceRefineCategory> ebayRefineCategorys) {
            mEBayRefineCategoryList = ebayRefineCategorys;
            mRefineType = RefineType.CATEGORY;
            mCategoryHeaderLayout.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        /**
         * Switches back to category mode over the previously stored category list without
         * replacing it.
         */
        public void setRefineCategoryInfo() {
            mRefineType = RefineType.CATEGORY;
            mCategoryHeaderLayout.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        /**
         * Shows the category's options and sets the title text; the sub-category header bar's
         * visibility is left to the caller.
         */
        public void setRefineSubCategoryInfo(EcommerceRefineCategory refineCategory, String hText) {
            mEBayRefineSubCategoryList = refineCategory.getOptions();
            mRefineType = RefineType.SUBCATEGORY;
            header.setText(hText);
            notifyDataSetChanged();
        }

        public void setRefineSubCategoryInfo(EcommerceSubCategory subCategory, String hText) {
            mEBayRefineSubCategoryList = subCategory.getOptions();
            mRefineType = RefineType.SUBCATEGORY;
            header.setText(hText);
            notifyDataSetChanged();
        }

        /**
         * Unlike the other setters, this does not call notifyDataSetChanged, so the caller must
         * refresh the list.
         */
        public void setRefineType(RefineType rType) {
            mRefineType = rType;
        }

        @Override
        public int getCount() {
            // Returns 0 when the list for the current mode has not been set yet, so an adapter
            // created before any data shows an empty list.
            int i = 0;
            if (mRefineType == RefineType.CATEGORY) {
                if (mEBayRefineCategoryList != null) {
                    i = mEBayRefineCategoryList.size();
                }
            } else {
                if (mEBayRefineSubCategoryList != null) {
                    i = mEBayRefineSubCategoryList.size();
                }
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return mRefineType == RefineType.CATEGORY ? mEBayRefineCategoryList.get(position) : mEBayRefineSubCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            final int itemPosition = position;
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(ALCUtils.getResourceId("layout", "slide_menu_list_item"), null);
                holder = new ViewHolder();
                holder.categoryName = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "category_name"));
                holder.categoryValue = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "category_value"));
                holder.categoryIcon = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "cat_icon"));
                holder.cellTopDivider = (View) vi.findViewById(ALCUtils.getResourceId("id", "cell_top_divider"));
                holder.cellBottomDivider = (View) vi.findViewById(ALCUtils.getResourceId("id", "cell_bottom_divider"));
                holder.cellContainer = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "cell_container"));
                holder.checkMark = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "check_mark"));
                holder.priceValue = (EditText) vi.findViewById(ALCUtils.getResourceId("id", "price_value"));
                // Limits price entry to a numeric keyboard with a decimal point.
                holder.priceValue.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                holder.toggleCheckMark = (ImageView) vi.findViewById(ALCUtils.getResourceId("id", "toggle_check_mark"));
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.categoryName.setTextColor(ALCUtils.getColorInt( themeInfo.getSlideCellFont()));
            holder.categoryName.setTypeface(ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE);
            holder.cellTopDivider.setBackgroundColor(ALCUtils.getColorInt( themeInfo.getSlideCellLineShadow()));
            holder.cellBottomDivider.setBackgroundColor(ALCUtils.getColorInt( themeInfo.getSlideCellLine()));
            holder.cellContainer.setBackgroundColor(ALCUtils.getColorInt( themeInfo.getSlideHeaderBG()));
            holder.categoryIcon.setVisibility(View.GONE);
            holder.categoryValue.setVisibility(View.GONE);
            holder.checkMark.setVisibility(View.GONE);
            holder.priceValue.setVisibility(View.GONE);
            holder.priceValue.setTag(itemPosition);

            holder.toggleCheckMark.setVisibility(View.GONE);

            setListItemView(holder, position);

            return vi;
        }

        /**
         * Category rows show the caption with two leading spaces. Boolean categories get a toggle
         * icon: "img_tic_on" when the first selected value is "true", and "img_tic_off" when
         * nothing is selected. Other categories show their short selected-value description in the
         * value column when it is not empty.
         */
        private void setListItemView(ViewHolder holder, int position) {

            if (mRefineType == RefineType.CATEGORY) {
                EcommerceRefineCategory refineCategory = mEBayRefineCategoryList.get(position);
                holder.categoryName.setText(String.format("  %s", refineCategory.getCaption()));
                holder.categoryValue.setVisibility(View.GONE);

                if (refineCategory.getType().equals("boolean")) {

                    ArrayList<ECommerceRefineValue> selectedRefineOptionList = refineCategory.getRefineValues();
                    int refineOptionListSize = selectedRefineOptionList.size();
                    String imageName = "";
                    if (refineOptionListSize > 0) {

                        ECommerceRefineValue refineValue = selectedRefineOptionList.get(0);
                        if (refineValue.getValue().equals("true")) {
                            imageName = "img_tic_on";
                        }

                    } else {
                        imageName = "img_tic_off";
                    }

                    holder.toggleCheckMark.setImageResource(ALCUtils.getResourceId("drawable", imageName));
                    holder.toggleCheckMark.setVisibility(View.VISIBLE);
                } else {
                    String refineValueDesc = refineCategory.shortSelectedRefineValueDescription();
                    ALCUtils.debugLog(LOGID, "category value is" + refineValueDesc);
                    if (!refineValueDesc.equalsIgnoreCase("")) {
                        holder.categoryValue.setVisibility(View.VISIBLE);
                        holder.categoryValue.setText(refineValueDesc);
                    }
                }

            } else if (mRefineType == RefineType.SUBCATEGORY) {
                // Option rows are judged against the selected values of the fragment's own refine
                // category, not of the sub-category being browsed.
                EcommerceSubCategory subCategory = mEBayRefineSubCategoryList.get(position);
                holder.categoryName.setText(String.format("  %s", subCategory.getCaption()));

                ArrayList<ECommerceRefineValue> selectedRefineOptionList = eBayRefineCategory.getRefineValues();
                String refineType = eBayRefineCategory.getType();
                // For "category", "single" and "multiple" types, a check mark appears when any
                // selected value's id equals the option's id.
                if (refineType.equals("category") || refineType.equals("single") || refineType.equals("multiple")) {

                    boolean optionSelected = false;
                    for (int refineIndex = 0; refineIndex < selectedRefineOptionList.size(); refineIndex++) {
                        ECommerceRefineValue refineValue = selectedRefineOptionList.get(refineIndex);

                        if (subCategory.getId().equals(refineValue.getId())) {
                            optionSelected = true;
                        }
                    }

                    if (optionSelected) {
                        holder.checkMark.setVisibility(View.VISIBLE);

                    } else {
                        holder.checkMark.setVisibility(View.GONE);

                    }
                } else if (refineType.equals("price")) {

                    holder.priceValue.setVisibility(View.VISIBLE);
                    String price = null;
                    for (int valueIndex = 0, refineValuesListSize = selectedRefineOptionList.size(); valueIndex < refineValuesListSize; valueIndex++) {
                        ECommerceRefineValue refineValue = selectedRefineOptionList.get(valueIndex);

                        if (position == 0) {
                            if (refineValue.getId().equalsIgnoreCase("MinPrice")) {
                                price = refineValue.getValue();
                            }
                        } else {
                            if (refineValue.getId().equalsIgnoreCase("MaxPrice")) {
                                price = refineValue.getValue();
                            }
                        }
                    }

                    if (price != null) {
                        holder.priceValue.setText(price);
                    }

                    // The first field takes focus and its keyboard action moves to the next field;
                    // the other fields end input with DONE.
                    if (position == 0) {
                        holder.priceValue.requestFocus();
                        holder.priceValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    } else {
                        holder.priceValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    }
                }
            }
        }

    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {

        Object obj = lv.getItemAtPosition(position);
        if (obj != null && obj instanceof EcommerceRefineCategory) {
            EcommerceRefineCategory refineCategory = ((EcommerceRefineCategory) obj);
            if (refineCategory.getSubItems().size() > 0 || refineCategory.getOptions().size() > 0) {
                showSubRefineView(refineCategory);
            } else if (refineCategory.getType().equals("boolean")) {
                ArrayList<ECommerceRefineValue> selectedRefineOptionList = refineCategory.getRefineValues();
                ECommerceRefineValue refineValue = null;
                if (selectedRefineOptionList.size() > 0) {
                    refineValue = selectedRefineOptionList.get(0);
                    selectedRefineOptionList.remove(refineValue);

                } else {
                    refineValue = new ECommerceRefineValue();
                    refineValue.setId(refineCategory.getKey());
                    refineValue.setCaption(refineCategory.getCaption());
                    refineValue.setValue("true");
                    refineCategory.setRefineValues(refineValue);
                }

                updateItemAtPosition(position);
            }

        } else if (obj != null && obj instanceof EcommerceSubCategory && ((EcommerceSubCategory) obj).getOptions().size() > 0) {
            showSubCategoryList((EcommerceSubCategory) obj, HeaderAnimationDirection.SLIDE_LEFT);

        } else if (obj != null && obj instanceof EcommerceSubCategory && ((EcommerceSubCategory) obj).getOptions().size() == 0) {
            EcommerceSubCategory subCategory = ((EcommerceSubCategory) obj);

            ArrayList<ECommerceRefineValue> selectedRefineOptionList = eBayRefineCategory.getRefineValues();
            ECommerceRefineValue refineValue = null;
            // Finds the first selected value with this option's id; finding one means the option
            // is deselected, otherwise a new value with the option's id and caption is added.
            for (int refineIndex = 0, size = selectedRefineOptionList.size(); refineIndex < size; refineIndex++) {
                ECommerceRefineValue rValue = selectedRefineOptionList.get(refineIndex);
                if (subCategory.getId().equals(rValue.getId())) {
                    refineValue = rValue;
                    break;
                }
            }

            if (refineValue != null) {
                selectedRefineOptionList.remove(refineValue);
            } else {
                refineValue = new ECommerceRefineValue();
                refineValue.setId(subCategory.getId());
                refineValue.setCaption(subCategory.getCaption());
                eBayRefineCategory.setRefineValues(refineValue);
            }
            getRefineMenuAdapter().notifyDataSetChanged();

        }
    }

    /**
     * The list is hidden while the header animates, and it is filled and shown again only in
     * onAnimationEnd. The caption is captured as a final local so the listener can pass it as the
     * title text. The header gets the up-arrow icon to signal that tapping it goes back a level.
     */
    public void showSubCategoryList(EcommerceSubCategory subCategory, HeaderAnimationDirection animationDir) {

        getListView().setVisibility(View.GONE);
        final String headerTxt = eBayRefineCategory.getCaption();
        eBaySubCategory = subCategory;
        mCategoryHeader.setCompoundDrawablesWithIntrinsicBounds(ALCUtils.getResourceId("drawable", "img_category_up"), 0, 0, 0);
        if (eBaySubCategory.getOptions().size() > 0) {
            String caption = String.format("  %s", eBaySubCategory.getCaption());
            mCategoryHeader.setText(caption);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), ALCUtils.getResourceId("anim", animationDir == HeaderAnimationDirection.SLIDE_LEFT ? "slide_left_in"
                    : "slide_right_in"));
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getRefineMenuAdapter().setRefineSubCategoryInfo(eBaySubCategory, headerTxt);
                    getListView().setVisibility(View.VISIBLE);
                }
            });

            // setAnimation schedules the animation for the header's next draw, which happens once
            // the header bar is made visible on the following line.
            mCategoryHeader.setAnimation(anim);
            mCategoryHeaderLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showSubRefineView(EcommerceRefineCategory refineCategory) {

        // The new level gets this fragment as its parent so its back arrow can refresh this list,
        // and a null sub-category so it starts at the category's top.
        EcommerceRefineMenuFragment refineMenuFragment = new EcommerceRefineMenuFragment(this, refineCategory, null);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(ALCUtils.getResourceId("anim", "enter"), ALCUtils.getResourceId("anim", "exit"), ALCUtils.getResourceId("anim", "pop_enter"),
                ALCUtils.getResourceId("anim", "pop_exit"));
        // The new level is added on top of this one rather than replacing it, under the sub-level
        // tag, and the back-stack entry lets the back arrow's popBackStack remove it.
        fragmentTransaction.add(ALCUtils.getResourceId("id", "menu_frame_right"), refineMenuFragment, "sub_level_refine_menu");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * CATEGORY lists EcommerceRefineCategory items from sub-items; SUBCATEGORY lists
     * EcommerceSubCategory options.
     */
    public enum RefineType {CATEGORY, SUBCATEGORY}

    ;

    // Replaces the stored price refine values with the ones typed into the list cells.
    private void savePriceRefineValue() {

        // Runs only for price categories. For each option, any stored value with that option's id
        // is removed, then the text of the matching cell's field is stored as a new value if it is
        // not empty, so clearing a field deletes its value. For example, fields "10" and "" leave
        // only the first option's value holding 10.
        if (eBayRefineCategory != null && eBayRefineCategory.getType().equalsIgnoreCase("price")) {

            ArrayList<EcommerceSubCategory> subCategoryList = eBayRefineCategory.getOptions();

            for (int listIndex = 0; listIndex < subCategoryList.size(); listIndex++){
                EcommerceSubCategory subCategory = subCategoryList.get(listIndex);
                ArrayList<ECommerceRefineValue> selectedRefineOptionList = eBayRefineCategory.getRefineValues();

                int size = selectedRefineOptionList.size();
                ECommerceRefineValue refineValue = null;
                for (int refineIndex = 0; refineIndex < size; refineIndex++) {
                    ECommerceRefineValue tmpRefineValue = selectedRefineOptionList.get(refineIndex);
                    if (tmpRefineValue.getId().equals(subCategory.getId())) {
                        refineValue = tmpRefineValue;
                        break;
                    }
                }

                if (refineValue != null) {
                    selectedRefineOptionList.remove(refineValue);

                }
                // The cell for option listIndex is taken as child listIndex of the list view,
                // which matches while the first visible position is 0.
                View cellView = getListView().getChildAt(listIndex);
                EditText editTextView = (EditText)cellView.findViewById(ALCUtils.getResourceId("id", "price_value"));
                String price = editTextView.getText().toString();
                if (!price.equals("")) {
                    refineValue = new ECommerceRefineValue();
                    refineValue.setId(subCategory.getId());
                    refineValue.setCaption(subCategory.getCaption());
                    refineValue.setValue(price);
                    eBayRefineCategory.setRefineValues(refineValue);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        // Retries theming when no theme info was available at the earlier attempt.
        if ((isThemeUpdateRequired)) {
            updateTheme();
        }
    }
    /**
     * Called by a child level on back so this list re-binds and shows updated selections.
     */
    public void updateView() {
        getRefineMenuAdapter().notifyDataSetChanged();
    }

    private void updateItemAtPosition(int position) {

        // The list's children cover only the visible rows, so the adapter position is converted to
        // a child index by subtracting the first visible position.
        int visiblePosition = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(position - visiblePosition);
        // Rebinds the existing row view in place: getView reuses its holder and resets its
        // widgets, redrawing one row without a full data-set refresh.
        getListView().getAdapter().getView(position, view, getListView());
    }
}
