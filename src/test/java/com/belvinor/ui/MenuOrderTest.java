/*
 * Runs the ordering flow from the menu through to the order history, using OrderFlow helpers to
 * move between screens and AppRun's test server to hold the orders. Each test creates a new run
 * and OrderFlow; f keeps state such as the home screen between helper calls. Results are checked
 * both on screen and in run.server.getOrders(), keyed by order numbers that start at 2501-1001 in
 * each run and count up. Screens that finish are handed back to the screen below them through
 * giveBack. run.current is set again whenever a test returns focus to an earlier screen by hand.
 */
package com.belvinor.ui;

import static com.belvinor.ui.OrderFlow.click;
import static com.belvinor.ui.OrderFlow.giveBack;
import static com.belvinor.ui.OrderFlow.tap;
import static com.belvinor.ui.OrderFlow.texts;
import static com.belvinor.ui.OrderFlow.toast;
import static com.belvinor.ui.OrderFlow.type;
import static com.belvinor.ui.OrderFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvinor.AppRun;
import com.belvinor.ui.widget.ALCToolbar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuOrderTest {
    private AppRun run;
    private OrderFlow f;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** From the confirmation: the order history lists the order, and its detail shows it. */
    private List<String> historyAndDetail(Activity confirm, String listed) {
        // The confirmation's centre button opens the history; the first order in it is then opened
        // to read its detail.
        click(confirm, "btn_center");
        Activity history = run.settle();
        assertTrue(texts(history).toString(), texts(history).contains(listed));
        return texts(f.openOrder(history, 0));
    }

    /**
     * If the order has no status field this gives the string "null".
     */
    private String status(String orderNumber) {
        return String.valueOf(run.server.getOrders().get(orderNumber).get("status"));
    }

    @Test
    public void pickupOrderPaidByCashShowsInTheOrderHistory() throws Exception {
        run = new AppRun();
        f = new OrderFlow(run);
        Activity bag = f.fillBag();
        // The bag totals $20.50, and the item's options are listed under it, one per line.
        assertTrue(texts(bag).containsAll(Arrays.asList("Total : $20.50", "Margherita", "- Olives\n- Gluten free")));
        Activity delivery = f.checkout(bag);
        tap(delivery, "Pick up");
        tap(delivery, "Harbour Quay");
        click(delivery, "btn_center");
        Activity payment = run.settle();
        f.billing(payment);
        tap(payment, "Cash");
        click(payment, "btn_center");
        assertEquals("Thank you, your order has been placed.", f.okDialog());
        Activity confirm = run.settle();
        assertTrue(confirm instanceof OrderPaymentConfirmationActivity);
        // The first order in a fresh run is numbered 2501-1001.
        assertTrue(texts(confirm).containsAll(Arrays.asList("2501-1001", "NZD 20.50", "Harbour Quay")));
        List<String> detail = historyAndDetail(confirm, "1 x Margherita");
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("2501-1001", "Unserved", "NZD 20.50", "Harbour Quay")));
    }

    @Test
    public void deliveryOrderAddsTheFeeAndTakesItsAddressFromTheMap() throws Exception {
        // The phone knows where it is, so the map opens there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Grants location access and sets a last known network fix at the harbour, so the map
        // opens there.
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-41.2865);
        here.setLongitude(174.7762);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        run = new AppRun();
        f = new OrderFlow(run);
        Activity delivery = f.checkout(f.fillBag());
        tap(delivery, "Delivery");
        tap(delivery, "City");
        tap(delivery, "Choose");
        Activity details = run.settle();
        // type takes field id and value in pairs.
        type(details, "sfname", "Ann", "slname", "Lee", "sphone", "021 555 0101", "semail", "ann@example.com");
        view(details, "saddress").performClick();
        Activity map = run.settle();
        // A pin the user drags stays where it is across a pause.
        GoogleMap pin = ((MapView) view(map, "mapview")).getMap();
        // Moves the pin away from the phone's fix, then pauses and resumes the screen to check
        // that the position is kept.
        pin.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-41.2901, 174.7795), 15));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
        assertEquals(-41.2901, pin.getCameraPosition().target.latitude, 1e-6);
        // A search the geocoder cannot place.
        MenuItem search = ((ALCToolbar) view(map, "toolbar_base")).getMenu().findItem(ALCToolbar.RIGHT_BUTTON3);
        search.expandActionView();
        // Submitting has to return within 5 s, well under the geocoder's 15 s wait.
        long submitted = System.currentTimeMillis();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("Nowhere Lane", true);
        // The platform geocoder, which waits 15 s for an answer here, runs off the main thread.
        assertTrue(System.currentTimeMillis() - submitted < 5000);
        run.waitFor(() -> "Cannot find address".equals(toast()));
        assertTrue(texts(map).contains("Tap here to manually enter address"));
        view(map, "annotation_frame").performClick();
        Activity address = run.settle();
        type(address, "address_field", "12 Harbour Quay");
        click(address, "btn_center");
        // The address screen finishes itself once it is confirmed; its result is then passed back
        // by hand.
        run.waitFor(address::isFinishing);
        // Results go back innermost first: address to map, then map to details.
        giveBack(map, address);
        giveBack(details, map);
        tap(details, "Same as");
        click(details, "btn_center");
        giveBack(delivery, details);
        // Focus is back on the delivery screen, so run.current is pointed at it before the click.
        run.current = delivery;
        click(delivery, "btn_center");
        Activity payment = run.settle();
        // $20.50 of food plus a $5.00 delivery fee gives $25.50.
        assertTrue(texts(payment).containsAll(Arrays.asList("$20.50", "$5.00", "NZD $25.50")));
        tap(payment, "Cash");
        click(payment, "btn_center");
        f.okDialog();
        Activity confirm = run.settle();
        assertTrue(texts(confirm).containsAll(Arrays.asList("NZD 25.50", "12 Harbour Quay")));
        // The saved shipping latitude is the phone's fix, -41.2865, not the dragged pin's
        // -41.2901.
        Map<?, ?> shipTo = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) run.server.getOrders().get("2501-1001").get("bag")).get("shippingInfo")).get("shipTo");
        assertEquals(-41.2865, ((Number) shipTo.get("la")).doubleValue(), 1e-6);
        List<String> detail = historyAndDetail(confirm, "NZD $25.50");
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("NZD 25.50", "12 Harbour Quay")));
    }

    @Test
    public void judoAndPaypalPaymentsEndUnpaidAndTheOrderIsCanceled() throws Exception {
        run = new AppRun();
        f = new OrderFlow(run);
        // pickupPayment brings a pick-up order at Cuba Street to the payment screen.
        Activity payment = f.pickupPayment("Cuba Street");
        tap(payment, "Card (Judo)");
        click(payment, "btn_center");
        Activity judo = run.settle();
        tap(judo, "Pay");
        // The card is declined and the Judo screen finishes; after its result is passed back, the
        // server marks order 2501-1001 Canceled.
        assertEquals("Card declined", f.okDialog());
        assertTrue(judo.isFinishing());
        giveBack(payment, judo);
        run.waitFor(() -> "Canceled".equals(status("2501-1001")));

        tap(payment, "PayPal");
        click(payment, "btn_center");
        Activity paypal = run.settle();
        // PayPal finishes at once, and the second order, 2501-1002, is canceled the same way.
        assertTrue(paypal.isFinishing());
        giveBack(payment, paypal);
        run.waitFor(() -> "Canceled".equals(status("2501-1002")));
        run.current = payment;
        // After both failures, the payment screen is still the one in front.
        assertEquals(payment, run.settle());
    }

    @Test
    public void missingChoicesGiveTheScreensMessages() throws Exception {
        run = new AppRun();
        f = new OrderFlow(run);
        Activity options = f.openOptions();
        click(options, "btn_center");
        // Without a crust choice, the options screen refuses and stays open.
        assertEquals("Please select Crust", toast());
        assertTrue(!options.isFinishing());
        tap(options, "Classic");
        click(options, "btn_center");
        // Back on the home screen, the cart button opens the bag holding the item just added.
        run.current = f.home;
        Tabs.tapToolbar(f.home, ALCToolbar.RIGHT_BUTTON_CART);
        Activity delivery = f.checkout(run.settle());
        click(delivery, "btn_center");
        assertEquals("Please choose one of the delivery options", toast());
        tap(delivery, "Pick up");
        click(delivery, "btn_center");
        assertEquals("Please choose one of the branches", toast());
        tap(delivery, "Harbour Quay");
        click(delivery, "btn_center");
        Activity payment = run.settle();
        click(payment, "btn_center");
        assertEquals("Please choose a payment method", toast());
        tap(payment, "Cash");
        click(payment, "btn_center");
        assertEquals("Please enter your billing details", toast());
        tap(payment, "Choose");
        Activity details = run.settle();
        // The first try has every field filled but a bad email; the second empties the phone and
        // fixes the email, which gives the all-fields message.
        type(details, "fname", "Ann", "lname", "Lee", "phone", "021 555 0101", "address", "5 Quay St", "email", "ann@");
        click(details, "btn_center");
        assertEquals("Please enter valid email", toast());
        type(details, "phone", "", "email", "ann@example.com");
        click(details, "btn_center");
        assertEquals("Please enter all fields", toast());
        assertTrue(!details.isFinishing());
        // No order reached the server, because every screen refused before sending.
        assertTrue(run.server.getOrders().isEmpty());
    }

    @Test
    public void anEmptyBagSaysSoAndOffersNoCheckout() throws Exception {
        run = new AppRun();
        f = new OrderFlow(run);
        // Starts on the home screen with nothing added to the bag.
        f.home = run.start();
        Tabs.tapToolbar(f.home, ALCToolbar.RIGHT_BUTTON_CART);
        Activity bag = run.settle();
        assertTrue(texts(bag).contains("Your shopping cart is empty."));
        // The right button is hidden, so the empty bag offers no checkout.
        assertEquals(View.GONE, view(bag, "btn_right").getVisibility());
    }
}
