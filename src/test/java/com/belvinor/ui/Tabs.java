package com.belvinor.ui;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.AppRun;
import com.belvinor.parse.Rss;
import com.belvinor.parse.Tab;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Taps on the app's menus as a user does, for the tests of the tab screens. */
final class Tabs {
    private Tabs() {
    }

    /** Taps a toolbar button of a screen (ALCToolbar.RIGHT_BUTTON1 ...), as a user's tap does. */
    static void tapToolbar(Activity screen, int button) {
        ALCToolbar toolbar = screen instanceof BaseActivity ? ((BaseActivity) screen).getToolbar() : ((BaseHeaderActivity) screen).getToolbar();
        toolbar.getMenu().performIdentifierAction(button, 0);
    }

    /** The rows of a list screen's list that are of the given type, in order. */
    static <T> List<T> rows(Activity screen, Class<T> type) {
        return rows(((BaseListActivity) screen).getListView(), type);
    }

    /** The rows of a list that are of the given type, in order (header and footer rows left out). */
    static <T> List<T> rows(ListView list, Class<T> type) {
        ListAdapter adapter = list.getAdapter();
        List<T> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                rows.add(type.cast(adapter.getItem(i)));
            }
        }
        return rows;
    }

    /** The "show more" footer row of a list screen. */
    static View footer(Activity screen) {
        ListView list = ((BaseListActivity) screen).getListView();
        int last = list.getAdapter().getCount() - 1;
        return list.getAdapter().getView(last, null, list);
    }

    /** The footer's text as it shows: empty when the footer or its text is hidden. */
    static String footerText(Activity screen) {
        View footer = footer(screen);
        TextView text = footer.findViewById(ALCUtils.getResourceId("id", "footer_text"));
        return footer.getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Taps the entry of a menu list (left menu tabs, right menu feeds or blog categories) that shows this text. */
    static Activity tap(AppRun run, ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String label = item instanceof Tab ? ((Tab) item).getTitle()
                    : item instanceof Rss ? ((Rss) item).getCaption()
                    : item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("categoryName")) : null;
            if (text.equals(label)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return run.settle();
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Opens the right slide menu with the screen's toolbar button and taps the entry that shows this text. */
    static Activity tapRightMenu(AppRun run, String text) {
        BaseActivity screen = (BaseActivity) run.current;
        tapToolbar(screen, ALCToolbar.RIGHT_BUTTON1);
        ListView menu = ((ListFragment) screen.getSupportFragmentManager().findFragmentByTag("right_menu")).getListView();
        return tap(run, menu, text);
    }
}
