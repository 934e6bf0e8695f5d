/*
 * Drives the billing flow through a started app and a scripted store. Each test registers three
 * products, starts requests on the PurchaseCenter, lets the game thread run, answers any screen
 * the activity opened and compares the engine calls that result. buy ties these steps together for
 * one purchase: it expects the pay screen at request code 7552, answers it, and returns the new
 * engine calls. Expected lines show the product, state and payload arrays and then the callback
 * address the request was given.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evriren.billing.PurchaseCenter;
import com.huawei.hms.iap.IapStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private AppRun run;
    private PurchaseCenter billing;

    @Before
    public void start() {
        // A fresh app per test; the products are added after it has started.
        run = AppRun.start();
        billing = run.activity.getPurchaseCenter();
        IapStore.addProduct("gems", "Gems", "0.99", 0);
        IapStore.addProduct("coins", "Coins", "1.99", 0);
        // The last argument 2 for "vip" is what the subscription test later finds as the pay
        // screen's priceType.
        IapStore.addProduct("vip", "VIP", "4.99", 2);
    }

    private static List<String> lines(String... lines) {
        return Arrays.asList(lines);
    }

    /** Starts a purchase, and lets the pay screen answer it. */
    private List<String> buy(String product, long address) throws Exception {
        billing.startPurchase(product, "consumable", address);
        run.idle();
        final ShadowActivity.IntentForResult payScreen = run.nextScreen();
        assertEquals(7552, payScreen.requestCode);
        run.answer(payScreen, Activity.RESULT_OK, IapStore.finishPayScreen(payScreen.intent));
        return run.engine();
    }

    private static boolean billingInitialized() {
        // Billing readiness is seen only through the log line that AMTActivity's init callback
        // writes under its own tag.
        return ShadowLog.getLogsForTag("AMTActivity").stream().anyMatch(l -> l.msg.equals("Billing is initialized"));
    }

    @Test
    public void signedOutStoreInitializesAfterTheSignInScreen() {
        ShadowLog.clear();
        // With the store signed out before create, billing init waits for the sign-in screen at
        // request code 2000; answering it RESULT_OK lets init finish and write its log line.
        run = AppRun.start(BFGActivity.class, () -> IapStore.setSignedIn(false));
        assertFalse(billingInitialized());
        final ShadowActivity.IntentForResult signIn = run.nextScreen();
        assertEquals(2000, signIn.requestCode);
        run.answer(signIn, Activity.RESULT_OK, IapStore.finishSignInScreen());
        assertTrue(billingInitialized());
    }

    @Test
    public void productInfoListsTheKnownProducts() {
        billing.requestProductInfo(new String[] {"gems", "unknown", "coins"}, new String[0], 11);
        // Worked example: "unknown" is missing from the reply, and the two known products report
        // not owned.
        assertEquals(lines("onPurchaseRequestProductInfoFinish [gems,coins] [Gems,Coins] [0.99,1.99] [false,false] 11"), run.engine());
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        // The unpaid purchase is reported with state 0.
        assertEquals(lines("onPurchaseFinish [gems] [0] [consumable] 1 12"), buy("gems", 12));
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
        IapStore.setPaying(true);
        assertEquals(lines("onPurchaseFinish [gems] [1] [consumable] 1 12"), buy("gems", 12));
        // The first consume succeeds and the second one, with nothing left to consume, reports
        // false; after that the same product can be bought again.
        billing.consumePurchase("gems", "r1", 13);
        assertEquals(lines("onPurchaseConsumed gems true r1 13"), run.engine());
        billing.consumePurchase("gems", "r2", 14);
        assertEquals(lines("onPurchaseConsumed gems false r2 14"), run.engine());
        assertEquals(lines("onPurchaseFinish [gems] [1] [consumable] 1 15"), buy("gems", 15));
    }

    @Test
    public void alreadyOwnedPurchaseReportsTheOwnedOnes() throws Exception {
        IapStore.setPaying(true);
        buy("gems", 12);
        // A second purchase of owned gems still passes through the pay screen and reports them
        // with state 1 at the new address.
        assertEquals(lines("onPurchaseFinish [gems] [1] [consumable] 1 16"), buy("gems", 16));
    }

    @Test
    public void restoreAndCollectForgottenReportOwnedItems() throws Exception {
        IapStore.setPaying(true);
        buy("gems", 12);
        billing.restorePurchases(17);
        // Restore reports the owned gems with state 2 and an empty payload array; collectForgotten
        // reports them with state 1.
        assertEquals(lines("onPurchaseFinish [gems] [2] [] 1 17"), run.engine());
        billing.collectForgotten(18);
        assertEquals(lines("onPurchaseFinish [gems] [1] [] 1 18"), run.engine());
    }

    @Test
    public void newSubscriptionPurchasesWithSubscriptionPriceType() throws Exception {
        IapStore.setPaying(true);
        billing.startSubscribe("vip", "", "subs", 19);
        run.idle();
        final ShadowActivity.IntentForResult payScreen = run.nextScreen();
        // The subscription reaches the pay screen with priceType 2 and the given payload.
        assertEquals(2, payScreen.intent.getIntExtra("priceType", -1));
        assertEquals("subs", payScreen.intent.getStringExtra("developerPayload"));
        run.answer(payScreen, Activity.RESULT_OK, IapStore.finishPayScreen(payScreen.intent));
        assertEquals(lines("onPurchaseFinish [vip] [1] [subs] 1 19"), run.engine());
    }

    @Test
    public void subscriptionFeaturesAreUnsupportedAndWarningDialogOnlyDismisses() {
        assertFalse(billing.isSubscriptionSupported());
        assertFalse(billing.isSubscriptionUpdateSupported());
        assertFalse(billing.openSubscriptionSettings());

        final AlertDialog dialog = (AlertDialog) PurchaseCenter.createDialog(android.R.string.dialog_alert_title, android.R.string.cancel);
        dialog.show();
        dialog.onBackPressed();
        // A back press must leave the dialog open; only the positive button closes it, and the
        // negative one is hidden.
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Three cases in which requests are answered at once instead of starting: a zero address,
     * another request in progress, and an init that has not succeeded.
     */
    @Test
    public void requestsAnswerAtOnceWhenTheyCannotStart() throws Exception {
        // no callback address
        billing.requestProductInfo(new String[] {"gems"}, new String[0], 0);
        billing.consumePurchase("gems", "r", 0);
        assertEquals(lines("onPurchaseRequestProductInfoFinish [] [] [] [] 0", "onPurchaseConsumed gems false r 0"), run.engine());

        // another request in progress: the pay screen is still open
        billing.startPurchase("gems", "consumable", 20);
        run.idle();
        assertNotNull(run.nextScreen());
        // Drains the calls seen so far, so the next assertion sees only the immediate answers.
        run.engine();
        billing.requestProductInfo(new String[] {"gems"}, new String[0], 21);
        billing.restorePurchases(22);
        billing.collectForgotten(23);
        billing.startPurchase("coins", "consumable", 24);
        // While the pay screen is open, each request gets an empty answer, and the second purchase
        // is answered as cancelled with state 0.
        assertEquals(lines("onPurchaseRequestProductInfoFinish [] [] [] [] 21", "onPurchaseFinish [] [] [] 0 22",
                "onPurchaseFinish [] [] [] 0 23", "onPurchaseFinish [coins] [0] [consumable] 1 24"), run.engine());

        // init has not succeeded: the store's account is signed out and nobody signed in
        run = AppRun.start(BFGActivity.class, () -> IapStore.setSignedIn(false));
        billing = run.activity.getPurchaseCenter();
        billing.requestProductInfo(new String[] {"gems"}, new String[0], 25);
        billing.consumePurchase("gems", "r", 26);
        billing.startPurchase("gems", "consumable", 27);
        assertEquals(lines("onPurchaseRequestProductInfoFinish [] [] [] [] 25", "onPurchaseConsumed gems false r 26",
                "onPurchaseFinish [gems] [0] [consumable] 1 27"), run.engine());
        // Only the sign-in screen was started; the refused purchase opened no pay screen.
        assertEquals(2000, run.nextScreen().requestCode);
        assertNull(run.nextScreen());
    }
}
