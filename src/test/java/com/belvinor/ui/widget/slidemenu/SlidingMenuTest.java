/*
 * Tests SlidingMenu through a SlidingFragmentActivity whose content is a TextView and whose behind
 * offset is 60 px. Listeners append event names to events, so tests compare the exact order of
 * callbacks. settle advances the main looper by one second so that animations and posted callbacks
 * finish. The tests cover toggling, the secondary menu's dependence on LEFT_RIGHT mode, and touch
 * modes for dragging.
 */
package com.belvinor.ui.widget.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/**
	 * Keeps its content view in a field so tests can read the translation of the view that holds
	 * it.
	 */
	public static class MenuActivity extends SlidingFragmentActivity {
		TextView content;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			content = new TextView(this);
			content.setText("content");
			setContentView(content);
			// When the menu is open, 60 px of the content stays in view.
			getSlidingMenu().setBehindOffset(60);
		}
	}

	private MenuActivity activity;
	private SlidingMenu menu;
	/**
	 * The order of entries matters: tests compare the whole list as a string.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu = activity.getSlidingMenu();
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				events.add("open");
			}
		});
		// The setter's name is spelled as the SlidingMenu API has it.
		menu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				events.add("secondary open");
			}
		});
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				events.add("close");
			}
		});
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				events.add("closed");
			}
		});
		settle();
	}

	private void settle() {
		// Advancing the clock by one second lets scroll animations and the callbacks posted after
		// them run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Sends a down event, then ten evenly spaced moves 40 ms apart, then an up event at t + 500.
	 * Each drag settles afterwards.
	 */
	private void drag(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 10; i++) {
			// For fromX 10 and toX 400, the moves go 49, 88, and so on up to 400.
			float x = fromX + (toX - fromX) * i / 10f;
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, toX, 200, 0));
		settle();
	}

	@Test
	public void toggleOpensTheLeftMenuAndClosesItAgain() {
		activity.toggle();
		settle();

		assertTrue(menu.isMenuShowing());
		assertFalse(menu.isSecondaryMenuShowing());
		// The content has moved aside, leaving the behind offset of it in view.
		assertEquals(menu.getWidth() - 60, ((View) activity.content.getParent()).getTranslationX(), 0.5f);

		activity.toggle();
		settle();

		assertFalse(menu.isMenuShowing());
		// Closed, the content returns exactly to 0.
		assertEquals(0f, ((View) activity.content.getParent()).getTranslationX(), 0f);
		// The close callback fires before the closed callback, and opening fires only once.
		assertEquals("[open, close, closed]", events.toString());
	}

	@Test
	public void theSecondaryMenuOpensOnlyInLeftRightMode() {
		// In the default mode showSecondaryMenu has no effect, and the left menu doesn't open
		// either.
		menu.showSecondaryMenu();
		settle();
		assertFalse(menu.isMenuShowing());

		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.showSecondaryMenu();
		settle();

		assertTrue(menu.isSecondaryMenuShowing());
		// Only the second call fired a callback.
		assertEquals("[secondary open]", events.toString());
	}

	@Test
	public void draggingTheContentOpensTheMenuUnlessTouchIsOff() {
		// With TOUCHMODE_NONE, a 390 px drag of the content is ignored.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		drag(10, 400);
		assertFalse(menu.isMenuShowing());

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		drag(10, 400);
		assertTrue(menu.isMenuShowing());
		// Only the drag made in FULLSCREEN mode opened the menu.
		assertEquals("[open]", events.toString());
	}
}
