package com.belvinor.ui.widget.slidemenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView puts the screen into the
 * menu's sliding content, setBehindContentView puts the left menu behind it, and the secondary
 * menu is set on getSlidingMenu(). Views of the content and of both menus are all found by
 * findViewById, so fragments can be placed into the menu frames.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingMenuAttached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	private void attachSlidingMenu() {
		if (!mSlidingMenuAttached) {
			mSlidingMenuAttached = true;
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		FrameLayout frame = mSlidingMenu.getContentFrame();
		frame.removeAllViews();
		getLayoutInflater().inflate(layoutResID, frame, true);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
		attachSlidingMenu();
	}

	/**
	 * Sets the left menu, the view behind the content.
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
		attachSlidingMenu();
	}

	/**
	 * Closes an open menu, or opens the left menu.
	 */
	public void toggle() {
		mSlidingMenu.toggle();
	}
}
