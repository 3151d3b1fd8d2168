package com.belvinor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.AppRun;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshListView;
import com.belvinor.util.ALCUtils;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The taps of the menu ordering screens, shared by the ordering and card payment tests. */
final class OrderFlow {
    final AppRun run;
    Activity home;

    OrderFlow(AppRun run) {
        this.run = run;
    }

    static View view(Activity a, String id) {
        return a.findViewById(ALCUtils.getResourceId("id", id));
    }

    /** Taps a button of a screen (an MCIconButton takes its taps on its inner frame). */
    static void click(Activity a, String id) {
        View b = view(a, id);
        if (b instanceof MCIconButton) b = b.findViewById(ALCUtils.getResourceId("id", "button_mc_container"));
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, String text, boolean choice) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)
                && (!choice || root instanceof android.widget.CompoundButton)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, choice);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the visible text (an option, a radio button, a field) that starts with the given text. */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text, true);
        if (v == null) v = find(a.getWindow().getDecorView(), text, false);
        if (v == null) throw new AssertionError("no " + text + " in " + AppRun.visibleTexts(a.getWindow().getDecorView()));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(Activity a) {
        return AppRun.visibleTexts(a.getWindow().getDecorView());
    }

    /** Hands a finished screen's result to the screen that started it for a result, as the system does. */
    static void giveBack(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message dialog in front (not a progress dialog), once it shows. */
    AlertDialog dialog() {
        run.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps OK on the message dialog in front and returns its message. */
    String okDialog() {
        AlertDialog d = dialog();
        String message = String.valueOf(shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** From the app's start: Pizzas, Margherita, Buy now; returns the options screen once loaded. */
    Activity openOptions() {
        home = run.start();
        GridView grid = ((PullToRefreshGridView) view(home, "category_grid")).getRefreshableView();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity pizzas = run.settle();
        ListView list = ((PullToRefreshListView) view(pizzas, "pull_to_refresh_list")).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof SubMenu && "Margherita".equals(((SubMenu) row).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Activity detail = run.settle();
        click(detail, "btn_buy_now");
        Activity options = run.settle();
        run.waitFor(() -> view(options, "btn_center").isEnabled());
        return options;
    }

    /** Orders a large Margherita with olives on a gluten-free crust and opens the bag from the menu's cart button. */
    Activity fillBag() {
        Activity options = openOptions();
        tap(options, "Large");
        tap(options, "Olives");
        tap(options, "Gluten free");
        click(options, "btn_center");
        run.current = home;
        Tabs.tapToolbar(home, ALCToolbar.RIGHT_BUTTON_CART);
        return run.settle();
    }

    /** Taps the order at this row of the order history list. */
    Activity openOrder(Activity history, int row) {
        ListView list = ((BaseListActivity) history).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.belvinor.parse.OrderHistoryItem && row-- == 0) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return run.settle();
            }
        }
        throw new AssertionError("no order row");
    }

    /** Types into the text fields of a screen, by id. */
    static void type(Activity a, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) ((TextView) view(a, idsAndTexts[i])).setText(idsAndTexts[i + 1]);
    }

    /** From the bag through the instructions to the delivery screen. */
    Activity checkout(Activity bag) {
        click(bag, "btn_right");
        Activity instructions = run.settle();
        if (!(instructions instanceof PaymentInstructionActivity)) throw new AssertionError(instructions);
        click(instructions, "btn_center");
        return run.settle();
    }

    /** On the payment screen: enters billing details through the details screen. */
    void billing(Activity payment) {
        tap(payment, "Choose");
        Activity details = run.settle();
        type(details, "fname", "Ann", "lname", "Lee", "phone", "021 555 0101", "email", "ann@example.com", "address", "5 Quay St");
        click(details, "btn_center");
        giveBack(payment, details);
        run.current = payment;
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the bag and goes on to the payment screen, with pickup at the given branch and billing details entered. */
    Activity pickupPayment(String branch) {
        Activity delivery = checkout(fillBag());
        tap(delivery, "Pick up");
        tap(delivery, branch);
        click(delivery, "btn_center");
        Activity payment = run.settle();
        billing(payment);
        return payment;
    }
}
