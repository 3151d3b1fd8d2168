/*
 * Extends Toolbar so that every navigation icon, title, subtitle, button and search field is
 * tinted with ALCSettings.HEADER_COLOR. It keeps up to four right-hand buttons plus a cart button
 * as menu items, keyed by the fixed ids 0 to 4. It can also swap the title text for a header image
 * loaded through ImageLoader. Menu clicks go through the single listener set in the two-argument
 * constructor, which dispatches by item id to the per-button listener fields. Action-view buttons
 * attach their own click listeners that read those same fields. Only the attribute constructor
 * inflates the menu and creates mHeaderImageView, so the image methods and collapseActionView need
 * that constructor.
 */
package com.belvinor.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.R;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.cache.UIUtils;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

@SuppressLint("NewApi")
public class ALCToolbar extends Toolbar {

	/**
	 * Added as a child of the toolbar and kept GONE until showHeaderImageView(true), which also
	 * hides the title text.
	 */
	private ImageView mHeaderImageView;
	
	private Context mContext;
	
	/**
	 * Each listener is stored under a public constant that serves both as the menu item id and as
	 * the case in the click dispatcher.
	 */
	private OnMenuItemClickListener mRightButton0OnClickListener;
	public static final int RIGHT_BUTTON0 = 0;
	private OnMenuItemClickListener mRightButton1OnClickListener;
	public static final int RIGHT_BUTTON1 = 1;
	private OnMenuItemClickListener mRightButton2OnClickListener;
	public static final int RIGHT_BUTTON2 = 2;
	private OnMenuItemClickListener mRightButton3OnClickListener;
	public static final int RIGHT_BUTTON3 = 3;
	private OnMenuItemClickListener mCartButtonOnClickListener;
	public static final int RIGHT_BUTTON_CART = 4;
	
	/**
	 * Last text given through setHeaderTitle and setHeaderSubTitle, kept so that
	 * showToolbarText(true) can restore it after the header image has blanked the title.
	 */
	private String mCurrentTitle;
	private String mCurrentSubtitle;
	/**
	 * Non-null only while the cart is shown with the badge layout; updateCartNumber uses it to
	 * decide whether a text change is enough or the cart must be rebuilt.
	 */
	private TextView headerCartBadge;
	private MenuItem mCartItem;
	
	public ALCToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        mContext = context;
        
        // Assign empty strings
        mCurrentTitle = "";
        // Empty rather than null, so that showToolbarText(true) before any header title is set
        // shows nothing instead of passing null.
        mCurrentSubtitle = "";
        
        // Inflate the menu
        inflateMenu(ALCUtils.getResourceId("menu", "menu"));
        
        // Handle menu item clicks
		setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                
            	boolean handled = false;
            	
            	// Ids outside 0 to 4 fall through and return false, leaving the click unhandled.
            	switch(item.getItemId()) {
                	case RIGHT_BUTTON0:
                		// A missing listener still counts as handled; otherwise the listener's own
                		// return value decides.
                		if(mRightButton0OnClickListener == null || mRightButton0OnClickListener.onMenuItemClick(item)) {
                			handled = true;
                		}
                		break;
                    case RIGHT_BUTTON1:
                    	if(mRightButton1OnClickListener == null || mRightButton1OnClickListener.onMenuItemClick(item)) {
                    		handled = true;
                        }
                    	break;
                    case RIGHT_BUTTON2:
                    	if(mRightButton2OnClickListener == null || mRightButton2OnClickListener.onMenuItemClick(item)) {
                    		handled = true;
                        }
                		break;
                    case RIGHT_BUTTON3:
                    	if(mRightButton3OnClickListener == null || mRightButton3OnClickListener.onMenuItemClick(item)) {
                    		handled = true;
                        }
                		break;
                    case RIGHT_BUTTON_CART:
                    	if(mCartButtonOnClickListener == null || mCartButtonOnClickListener.onMenuItemClick(item)) {
                    		handled = true;
                        }
                		break;
                }
            	return handled;
            }
        });
		
		
		// Setup header image view
        
        int paddingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        // The 4dp padding is converted to pixels by screen density, for example 8 px at density
        // 2.0.
        mHeaderImageView = new ImageView(context);
        mHeaderImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT));
        mHeaderImageView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
        // FIT_CENTER with adjusted bounds keeps the image's aspect ratio inside the full-size
        // toolbar area.
        mHeaderImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mHeaderImageView.setAdjustViewBounds(true);
        mHeaderImageView.setVisibility(View.GONE);

        addView(mHeaderImageView);
	}
	
	public ALCToolbar(Context context) {
		super(context);
		
		// This constructor sets no title strings, no menu and no header image view.
		mContext = context;
	}
	
	@Override
	public void setNavigationIcon(Drawable icon) {
		super.setNavigationIcon(icon);
		
		// Set the drawable's color and add to toolbar
        Drawable leftIcon = super.getNavigationIcon();
        if(leftIcon != null) {
	        // Mutating first lets the color filter change only this drawable's state, not other
	        // drawables loaded from the same resource; the tinted drawable is then set back.
	        leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
	        super.setNavigationIcon(leftIcon);
        }
        
        // Without an icon the title starts 16dp from the edge; with one it starts at the 72dp
        // keyline.
        clearContentInsets(icon == null);
	}
	
	@Override
	public void setNavigationIcon(int resId) {
		super.setNavigationIcon(resId);
		
		// Set the drawable's color and add to toolbar
        Drawable leftIcon = super.getNavigationIcon();
        if(leftIcon != null) {
	        leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
	        super.setNavigationIcon(leftIcon);
        }
        
        // The resource form always keeps the 72dp start inset, whatever the id.
        clearContentInsets(false);
	}
	
	private void clearContentInsets(boolean noNavigationIcon) {
		// Both values scale with density; at 3.0 the keyline is 216 px and the offset 48 px, while
		// the end inset is always the keyline.
		int keyLineInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
		int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()); 
		
		if(noNavigationIcon) {
			setContentInsetsRelative(offset, keyLineInPixels);
		} else {
			setContentInsetsRelative(keyLineInPixels, keyLineInPixels);
		}
	}
	
    // Show toolbar
	
	public void showToolbar(boolean value) {
        // GONE rather than INVISIBLE, so the toolbar gives up its layout space when hidden.
        int visibility = value ? View.VISIBLE : View.GONE;
        
        this.setVisibility(visibility);
    }
	
	public void showToolbarText(boolean value) {
		if(value) {
			// Restores the stored strings; the false branch blanks the shown text without clearing
			// what is stored.
			setTitle(mCurrentTitle);
			setSubtitle(mCurrentSubtitle);
		} else {
			setTitle("");
			setSubtitle("");
		}
    }
	
	/**
	 * Shows the image view and hides the text first, then loads the header URL with a blank
	 * drawable as the stub. Success stores the bitmap in GlobalVariables; failure or cancellation
	 * puts the blank drawable back.
	 */
	public void showDefaultImage(Activity activity) {
		
		// Special case: display default image while loading
    	showHeaderImageView(true);
		String imageName = GlobalVariables.getInstance().getHeaderImageName();
		ImageLoader.getInstance().setDefualtStub(ALCUtils.getResourceId("drawable", "ic_blank_img"));
		mHeaderImageView.setTag(imageName);

		// Load the header image
		
		ImageLoader.getInstance().DisplayImage(GlobalVariables.getInstance().getHeaderImageURL(),
				activity, mHeaderImageView, imageName, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						GlobalVariables.getInstance().setHeaderBitmap(loadedImage);
					}

					@Override
					public void onLoadingFailed() {
						mHeaderImageView.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
					}

					@Override
					public void onLoadingCancelled() {
						mHeaderImageView.setImageResource(ALCUtils.getResourceId("drawable", "ic_blank_img"));
					}

				});
	}
	
	public void showHeaderImageView(boolean value) {
		// Text and image are shown alternately: showing the image clears the title, and hiding it
		// restores the stored title.
		showToolbarText(!value);
		mHeaderImageView.setVisibility(value ? View.VISIBLE : View.GONE);
    }
	
	// Set title
	
	public void setHeaderTitle(String title) {
        // Unlike plain setTitle, this call also records the text, so it survives
        // showHeaderImageView(true) followed by showHeaderImageView(false).
        mCurrentTitle = title;
        setTitle(mCurrentTitle);
	}
	public void setHeaderSubTitle(String title) {
    	mCurrentSubtitle = title;
    	setSubtitle(mCurrentSubtitle);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The color is reapplied on every call, so any text set through the base API is tinted as
		// well.
		super.setTitleTextColor(ALCSettings.HEADER_COLOR);
	}
	
	@Override
	public void setSubtitle(CharSequence title) {
		super.setSubtitle(title);
		super.setSubtitleTextColor(ALCSettings.HEADER_COLOR);
	}
	
	// Toolbar buttons
	
	private MenuItem addToolbarButton(int order, int itemId, int resId, String title) {
    	
    	// Removing the old item first makes repeated calls replace a button rather than add a
    	// second one. With resId 0 and a null title the button is only removed and null is
    	// returned.
    	getMenu().removeItem(itemId);
    	
    	MenuItem button = null;
    	
    	if(resId != 0 || title != null) {
			// Lower order values sit further left, so from left to right the buttons run: button 3
			// (order 1), button 2, button 1, cart (order 4), button 0 (order 5).
			button = getMenu().add(1, itemId, order, title);
			
			// Configure button's icon and color
			if (resId != 0) {
				button.setIcon(resId);
				Drawable icon = button.getIcon();
				if (icon != null) {
					icon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
					button.setIcon(icon);
				}
			} else {
				// A text-only button uses a TextView action view. That view receives the clicks
				// itself, so it maps the id to a listener here. Any id other than 0, 2 or 3 goes
				// to button 1's listener, and the listener's return value is ignored.
				final MenuItem item = button;
				MenuItemCompat.setActionView(button, ALCUtils.getResourceId("layout", "actionview_text"));
				TextView buttonText = (TextView) MenuItemCompat.getActionView(button);
				buttonText.setText(button.getTitle());
				buttonText.setTextColor(ALCSettings.HEADER_COLOR);
				buttonText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = item.getItemId();
						OnMenuItemClickListener listener = id == RIGHT_BUTTON0 ? mRightButton0OnClickListener
								: id == RIGHT_BUTTON2 ? mRightButton2OnClickListener
								: id == RIGHT_BUTTON3 ? mRightButton3OnClickListener
								: mRightButton1OnClickListener;
						if (listener != null) {
							listener.onMenuItemClick(item);
						}
					}
				});
			}
			
			MenuItemCompat.setShowAsAction(button, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
        return button;
    }
    
	public void removeCartButton() {
		getMenu().removeItem(RIGHT_BUTTON_CART);
    }
	
	public void updateCartNumber(int cartCount) {
		// Negative counts are clamped to zero.
		cartCount = Math.max(0, cartCount);
		// The badge text is updated in place only when a badge exists and the count is non-zero.
		// Otherwise the cart is rebuilt with the stored listener: a count of 0 while a badge is
		// shown switches to the plain icon, and a count of 3 with no badge switches to the badge
		// layout on Honeycomb and later.
		if (headerCartBadge != null && cartCount != 0) {
			headerCartBadge.setText(String.valueOf(cartCount));
		} else {
			showCartButton(mCartButtonOnClickListener, cartCount);
		}
	}
    
    public void showCartButton(final OnMenuItemClickListener onClickListener, int cartCount) {
    	
    	// Removing the item first keeps a single cart item, which always has order 4.
    	removeCartButton();
    	mCartItem = getMenu().add(1, RIGHT_BUTTON_CART, 4, "Cart");
    	mCartButtonOnClickListener = onClickListener;
    	
    	// From Honeycomb on, a non-empty cart uses an action layout with a badge
        if (UIUtils.hasHoneycomb() && cartCount > 0) {
        	
            // The action layout supplies the badge TextView and an MCIconButton, both found by
            // resource id.
            mCartItem.setActionView(ALCUtils.getResourceId("layout", "toolbar_cart"));

            // Get button text view and icon

        	headerCartBadge = (TextView) mCartItem.getActionView().findViewById(ALCUtils.getResourceId("id", "cart_badge"));
        	headerCartBadge.setText(String.valueOf(cartCount));
        	
            MCIconButton btnIcon = (MCIconButton) mCartItem.getActionView().findViewById(ALCUtils.getResourceId("id", "btn_cart"));
            btnIcon.setIconTintColor(ALCSettings.HEADER_COLOR);
            btnIcon.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart_new"));

            // Handle clicks with our own code
            mCartItem.getActionView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mCartButtonOnClickListener != null) {
                		mCartButtonOnClickListener.onMenuItemClick(mCartItem);
                	}
                }
            });
        } else {
        	
        	// Plain tinted icon, no badge
        	headerCartBadge = null;
        	
        	// The drawable is mutated before tinting, as with the navigation icon.
        	Drawable icon = ContextCompat.getDrawable(getContext(), ALCUtils.getResourceId("drawable", "btn_cart_new"));
	        icon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
	        mCartItem.setIcon(icon);
        }
        
		MenuItemCompat.setShowAsAction(mCartItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
	
	// Set any right toolbar button
	
	public MenuItem setToolbarRightButton0(int resId, String title, OnMenuItemClickListener onClickListener) {
        // The order values passed here fix each button's left-to-right position, independent of
        // the order in which the buttons are set.
        MenuItem item = addToolbarButton(5, RIGHT_BUTTON0, resId, title);
        mRightButton0OnClickListener = onClickListener;
        return item;
	}
	
	public MenuItem setToolbarRightButton1(int resId, String title, OnMenuItemClickListener onClickListener) {
		MenuItem item = addToolbarButton(3, RIGHT_BUTTON1, resId, title);
		mRightButton1OnClickListener = onClickListener;
		return item;
	}
	
	public MenuItem setToolbarRightButton2(int resId, String title, OnMenuItemClickListener onClickListener) {
		MenuItem item = addToolbarButton(2, RIGHT_BUTTON2, resId, title);
		mRightButton2OnClickListener = onClickListener;
		return item;
	}
	
	public MenuItem setToolbarRightButton3(int resId, String title, OnMenuItemClickListener onClickListener) {
		MenuItem item = addToolbarButton(1, RIGHT_BUTTON3, resId, title);
		mRightButton3OnClickListener = onClickListener;
		return item;
	}
    
    // Get Image View
    
    public ImageView getHeaderImageView() {
    	return mHeaderImageView;
	}
    
    // Search View
    
    public SearchView formatSearchItem(MenuItem item, SearchView.OnQueryTextListener onQueryTextListener) {
    	
    	// The item's action view is replaced with the search layout, which must inflate to a
    	// SearchView for the cast below to succeed.
    	MenuItemCompat.setActionView(item, ALCUtils.getResourceId("layout", "actionview_search"));
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setOnQueryTextListener(onQueryTextListener);
		return searchView;
    }
    
    /**
     * Looks up the AppCompat search sub-views by id and tints each one it finds. The magnifier is
     * replaced with the menu item's own icon, so menuItem must have an icon.
     */
    public static void tintHeaderSearchView(MenuItem menuItem) {
    	
    	SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        if (searchCloseIcon != null) {
        	searchCloseIcon.setColorFilter(ALCSettings.HEADER_COLOR);
        }
        
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        if (searchButton != null) {
        	searchButton.setColorFilter(ALCSettings.HEADER_COLOR);
        }

        ImageView searchVoiceButton = (ImageView) searchView.findViewById(R.id.search_voice_btn);
        if (searchVoiceButton != null) {
        	searchVoiceButton.setColorFilter(ALCSettings.HEADER_COLOR);
        }

        ImageView searchHint = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        if (searchHint != null) {
        	searchHint.setImageDrawable(menuItem.getIcon());
        	searchHint.setColorFilter(ALCSettings.HEADER_COLOR);
        }

        // Change the color of the text and the hint

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // The hint begins with three spaces, and the ImageSpan over index 1 to 2 turns the middle
        // space into the icon, so the hint reads as space, icon, space, then the text. A hint that
        // is null or at most one character long is replaced with "Search".
        SpannableStringBuilder hintSpannableStringBuilder = new SpannableStringBuilder("   ");
        CharSequence hintText = searchView.getQueryHint();
        if (hintText == null || hintText.length() <= 1) {
            hintText = "Search";
        }
        hintSpannableStringBuilder.append(hintText);
        Drawable searchIcon = menuItem.getIcon();
        searchIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
        // The icon is sized at 1.25 times the text size, for example a 20 px square for 16 px
        // text.
        int iconTextSize = (int) (searchAutoComplete.getTextSize() * 1.25);
        searchIcon.setBounds(0, 0, iconTextSize, iconTextSize);
        hintSpannableStringBuilder.setSpan(new ImageSpan(searchIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        searchAutoComplete.setHint(hintSpannableStringBuilder);
        searchAutoComplete.setTextColor(ALCSettings.HEADER_COLOR);
        searchAutoComplete.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // The hint color is the header color with saturation scaled by 0.6 and brightness by 1.4,
        // for example a brightness of 0.5 becomes 0.7.
        float[] hsvColor = new float[3];
		Color.colorToHSV(ALCSettings.HEADER_COLOR, hsvColor);
		hsvColor[1] *= 0.6f; 	// Lower the saturation
		hsvColor[2] *= 1.4f; 	// Lighter
		// Set the hint as 80% alpha
		searchAutoComplete.setHintTextColor(Color.HSVToColor(204, hsvColor));
    }
    
    @Override
    public void collapseActionView() {
    	// The header image's visibility is saved before the base collapse and restored afterwards,
    	// so collapsing a search view leaves the image as it was.
    	int visibility = mHeaderImageView.getVisibility();
    	super.collapseActionView();
    	mHeaderImageView.setVisibility(visibility);
    }
	
}
