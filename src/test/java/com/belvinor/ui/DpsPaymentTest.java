/*
 * Robolectric tests for the card payment screen from com.belrinix.dps. It is reached either
 * through the ordering flow (OrderFlow) or by calling DPSPayment.makePayment from a bare activity.
 * pay fills the card fields and taps Pay. message waits for the resulting alert, returns its
 * "title: message" text and dismisses it, so the next alert can be told apart. The tests cover a
 * declined card that leaves the order awaiting payment and then canceled, the screen's own field
 * checks, which leave the stub server without orders, and an accepted remembered card that places
 * the order and is offered again on the card-select screen.
 */
package com.belvinor.ui;

import static com.belvinor.ui.OrderFlow.giveBack;
import static com.belvinor.ui.OrderFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.belrinix.dps.DPSPayment;
import com.belrinix.dps.DPSPaymentActivity;
import com.belrinix.dps.DPSSelectCardActivity;
import com.belrinix.dpspayment.R;
import com.belvinor.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The DPS card screen (com.belrinix.dps) as ordering's card payment opens it, against the stub server's gateway. */
@RunWith(RobolectricTestRunner.class)
public class DpsPaymentTest {
    /**
     * Stays null until a test creates it, which is why tearDown checks for null.
     */
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** Picks the card type at this position (the spinner's hint "Card Type" stays when none is), types the card and taps Pay. */
    private static void pay(Activity dps, int cardType, String number, String expiry, String cvv) {
        // A negative cardType leaves the spinner untouched on its hint; for example pay(dps, -1,
        // ...) leads to "No card type selected". Any other value is a spinner position.
        if (cardType >= 0) ((Spinner) dps.findViewById(R.id.dps_payment_SpinnerCardType)).setSelection(cardType);
        ((EditText) dps.findViewById(R.id.dps_payment_TxtCardNumber)).setText(number);
        ((EditText) dps.findViewById(R.id.dps_payment_TxtExpires)).setText(expiry);
        ((EditText) dps.findViewById(R.id.dps_payment_TxtCVV)).setText(cvv);
        dps.findViewById(R.id.dps_payment_BtnPayNow).performClick();
        // Idling lets the Pay click's handlers run before message() looks for a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's message dialog (not the progress dialog) and returns its title and message. */
    private String message() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly. Requiring isShowing
        // skips an earlier dialog that message() has already dismissed.
        run.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
        d.dismiss();
        return text;
    }

    /** The card screen as DPSPayment.makePayment opens it for the sample business's gateway account. */
    private Activity cardScreen(Activity caller) {
        // makePayment only asks the caller to start an activity. The started intent is read back
        // from the shadow and used to build DPSPaymentActivity directly.
        DPSPayment.makePayment(caller, "HarbourKitchen_Dev", "dps-test-pass", "20.50", "NZD", "2501-1001", new String[] {"Visa", "MasterCard"});
        Intent next = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(DPSPaymentActivity.class, next).setup().get();
    }

    /**
     * Returns MMYY for the month this many months from now. Calendar.MONTH counts from 0, hence
     * the +1: month index 2 gives "03". The year keeps two digits, so expiry(12) is a future date
     * and expiry(-1) is last month.
     */
    private static String expiry(int monthsFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        return String.format("%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
    }

    @Test
    public void theGatewaysDeclineShowsAndTheOrderStaysUnpaid() throws Exception {
        run = new AppRun();
        OrderFlow f = new OrderFlow(run);
        Activity payment = f.pickupPayment("Harbour Quay");
        OrderFlow.tap(payment, "Credit card");
        OrderFlow.click(payment, "btn_center");
        // The credit card choice and the centre button lead to the DPS screen, which settle
        // returns as the activity in front.
        Activity dps = run.settle();
        assertTrue(dps instanceof DPSPaymentActivity);
        // The screen shows the order reference and the formatted amount passed from the ordering
        // flow.
        assertTrue(texts(dps).toString(), texts(dps).containsAll(java.util.Arrays.asList("2501-1001", "NZ$20.50 NZD")));
        pay(dps, 0, "4111111111111111", expiry(12), "123");
        assertEquals("Payment Failed: The transaction was declined by the bank.", message());
        // A declined payment leaves the order's status on the stub server unchanged.
        assertEquals("Awaiting payment", run.server.getOrders().get("2501-1001").get("status"));
        dps.finish();
        // Handing the finished screen's result back to the payment activity leads to the order
        // being canceled, which the test waits for on the server.
        giveBack(payment, dps);
        run.waitFor(() -> "Canceled".equals(run.server.getOrders().get("2501-1001").get("status")));
    }

    @Test
    public void theScreenChecksTheCardBeforeSendingIt() throws Exception {
        run = new AppRun();
        Activity dps = cardScreen(Robolectric.buildActivity(Activity.class).setup().get());
        pay(dps, -1, "4111111111111111", expiry(12), "123");
        assertEquals("Invalid Card Type: No card type selected", message());
        pay(dps, 0, "411111111111", expiry(12), "123");
        assertEquals("Invalid Card Number: Card number must be 16 digits long", message());
        // "1330" has month 13, so the month check rejects it before the date is compared.
        pay(dps, 0, "4111111111111111", "1330", "123");
        assertEquals("Invalid Expiry Date: Month must be between 0-12", message());
        // expiry(-1) passes the month check but lies in the past.
        pay(dps, 0, "4111111111111111", expiry(-1), "123");
        assertEquals("Invalid Expiry Date: Entered date has expired", message());
        pay(dps, 0, "4111111111111111", expiry(12), "12");
        assertEquals("Invalid Cvv: Card Cvv must be at least 3 digits long", message());
        // None of the rejected attempts created an order on the stub server.
        assertTrue(run.server.getOrders().isEmpty());
    }

    @Test
    public void anAcceptedCardPlacesTheOrderAndIsOfferedNextTime() throws Exception {
        run = new AppRun();
        run.server.setPaymentsAccepted(true);
        OrderFlow f = new OrderFlow(run);
        Activity payment = f.pickupPayment("Harbour Quay");
        OrderFlow.tap(payment, "Credit card");
        OrderFlow.click(payment, "btn_center");
        Activity dps = run.settle();
        ((CompoundButton) dps.findViewById(R.id.dps_payment_Remember)).setChecked(true);
        pay(dps, 0, "4111111111111111", expiry(12), "123");
        run.waitFor(dps::isFinishing);
        // The screen finishes with RESULT_OK, which giveBack passes to the payment activity before
        // the order confirmation appears.
        assertEquals(Activity.RESULT_OK, shadowOf(dps).getResultCode());
        giveBack(payment, dps);
        assertEquals("Thank you, your order has been placed.", f.okDialog());
        assertEquals("Unserved", run.server.getOrders().get("2501-1001").get("status"));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A second payment from a fresh caller, with only Visa allowed.
        DPSPayment.makePayment(caller, "HarbourKitchen_Dev", "dps-test-pass", "9.00", "NZD", "2501-1002", new String[] {"Visa"});
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(DPSSelectCardActivity.class.getName(), next.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(DPSSelectCardActivity.class, next).setup().get();
        ListView cards = select.findViewById(R.id.dps_card_select_ListView);
        // The one remembered card is the only row, shown as "VISA" and "x-1111".
        assertEquals(1, cards.getAdapter().getCount());
        assertTrue(texts(select).toString(), texts(select).containsAll(java.util.Arrays.asList("VISA", "x-1111")));
    }
}
