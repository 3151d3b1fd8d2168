/*
 * Checks PullToRefreshListView's pull gesture on a three-row list in a bare Activity, using
 * hand-made touch sequences. Each refresh the listener reports is recorded, and tests compare the
 * recorded calls with isRefreshing and the header height. A short pull or a DISABLED mode must
 * record nothing. The last test uses a grid with a two-way listener and starts a refresh by code.
 */
package com.belvinor.ui.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private Activity activity;
	private PullToRefreshListView pullView;
	/**
	 * Each onRefresh adds the view that refreshed, so tests check both the count and the identity.
	 */
	private final List<PullToRefreshBase<ListView>> refreshes = new ArrayList<PullToRefreshBase<ListView>>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pullView = new PullToRefreshListView(activity);
		pullView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "one", "two", "three" }));
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshes.add(refreshView);
			}
		});
		activity.setContentView(pullView);
		// Runs posted main-thread work, such as layout, before any test touches the view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag down from the top of the list to toY, then release. */
	private void pull(float toY) {
		// All events share down time t and x = 100; y goes 20, 40, then toY, and the finger is
		// released at toY. For toY = 500 the finger travels 480 px, for 60 only 40 px.
		long t = SystemClock.uptimeMillis();
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 40, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullingPastTheHeaderRefreshesUntilTheRefreshIsComplete() {
		// A 480 px drag goes well past the header and must start exactly one refresh.
		pull(500);

		assertEquals(1, refreshes.size());
		assertTrue(refreshes.get(0) == pullView);
		assertTrue(pullView.isRefreshing());
		// While refreshing, the header stays shown at a positive height.
		assertTrue(pullView.getHeaderHeight() > 0);

		// Ending the refresh must clear the flag and collapse the header to 0.
		pullView.onRefreshComplete();

		assertFalse(pullView.isRefreshing());
		assertEquals(0, pullView.getHeaderHeight());
	}

	@Test
	public void aShortPullSpringsBackWithoutRefreshing() {
		// A 40 px drag is too short, so the header springs back with no refresh.
		pull(60);

		assertTrue(refreshes.isEmpty());
		assertFalse(pullView.isRefreshing());
		assertEquals(0, pullView.getHeaderHeight());
	}

	@Test
	public void aDisabledViewDoesNotRefreshWhenPulled() {
		// In DISABLED mode the same 480 px pull is ignored.
		pullView.setMode(PullToRefreshBase.Mode.DISABLED);

		pull(500);

		assertTrue(refreshes.isEmpty());
		assertFalse(pullView.isRefreshing());
	}

	@Test
	public void setRefreshingTellsATwoWayListenerOfAPullDown() {
		PullToRefreshGridView grid = new PullToRefreshGridView(activity);
		final List<String> calls = new ArrayList<String>();
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				calls.add("up");
			}
		});

		// The second call, made while already refreshing, must not notify again, and only the
		// pull-down callback fires.
		grid.setRefreshing();
		grid.setRefreshing();

		assertEquals("[down]", calls.toString());
		assertTrue(grid.isRefreshing());
	}
}
