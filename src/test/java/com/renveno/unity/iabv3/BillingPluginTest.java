/*
 * Checks BillingPlugin's store flow as Unity sees it: init, purchases, a second purchase while one
 * is running, and restoring. Before each test, IabHelper is reset to two products, noads at $1.99
 * and coins at $0.99, and the Unity activity is built. The helpers bind BillingService, drive the
 * BillingActivity that a purchase starts, and read back and then clear the messages sent to Unity.
 */
package com.renveno.unity.iabv3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BillingPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void store() {
        IabHelper.reset();
        IabHelper.addProduct("noads", "No ads", "$1.99");
        IabHelper.addProduct("coins", "100 coins", "$0.99");
        Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();
    }

    /** The messages that reached Unity since the last call, each as "method message". */
    private static List<String> unity() {
        List<String> got = UnityPlayer.messages.stream().map(m -> m[1] + " " + m[2]).collect(Collectors.toList());
        UnityPlayer.messages.clear();
        return got;
    }

    /** Unity's init, with Android binding BillingService; returns what reached Unity. */
    private List<String> init() {
        // Maps BillingService's component to its binder, so that the bindService call made during
        // init connects to a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BillingService.class),
                Robolectric.setupService(BillingService.class).onBind(new Intent()));
        // Drains earlier messages so the returned list holds only init's messages.
        unity();
        // levels has no store entry, so it is left out of the details; noads, from the first
        // array, is listed before coins, from the second.
        BillingPlugin.instance().init("key", "Billing", new String[] {"levels", "noads"}, new String[] {"coins"});
        // The service connection is delivered through the main looper, so the looper is run until
        // idle before the messages are read.
        shadowOf(Looper.getMainLooper()).idle();
        return unity();
    }

    /** Unity's purchase call; Android builds the billing activity that the service started. */
    private ActivityController<BillingService.BillingActivity> start(String id) {
        // Cleared so that the next started activity is the one this purchase starts.
        shadowOf(app).clearNextStartedActivities();
        BillingPlugin.instance().purchaseProduct(id);
        return Robolectric.buildActivity(BillingService.BillingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    /** A whole purchase: the store's purchase screen, if started, answers RESULT_OK. */
    private void buy(String id) {
        ActivityController<BillingService.BillingActivity> c = start(id);
        ShadowActivity.IntentForResult store = shadowOf(c.get()).getNextStartedActivityForResult();
        // When no store screen was started there is nothing to answer, and the activity is simply
        // closed.
        if (store != null) {
            shadowOf(c.get()).receiveResult(store.intent, Activity.RESULT_OK, null);
        }
        c.pause().stop().destroy();
    }

    @Test
    public void initSendsKnownProductsManagedFirstThenBillingSupported() {
        // Each init reports the known products as JSON and then whether billing is supported; an
        // empty store gives an empty list, and a failure gives the error and then false.
        assertEquals(List.of("onProductDetails [{\"productId\":\"noads\",\"title\":\"No ads\",\"price\":\"$1.99\"},"
                + "{\"productId\":\"coins\",\"title\":\"100 coins\",\"price\":\"$0.99\"}]", "billingSupported true"), init());
        IabHelper.reset();
        assertEquals(List.of("onProductDetails []", "billingSupported true"), init());
        IabHelper.setFailure("Billing unavailable");
        assertEquals(List.of("OnError Billing unavailable", "billingSupported false"), init());
    }

    @Test
    public void purchaseAnswersUnpaidPaidAndOwned() {
        init();
        // The first coins purchase fails as unpaid. Once paid, coins succeeds every time, while
        // the second noads purchase is reported as already owned.
        buy("coins");
        IabHelper.setPaid("coins");
        IabHelper.setPaid("noads");
        buy("coins");
        buy("coins");
        buy("noads");
        buy("noads");
        assertEquals(List.of("purchaseFailed Purchase of coins was not paid", "purchaseSucceeded coins",
                "purchaseSucceeded coins", "purchaseSucceeded noads", "purchaseAlreadySucceeded noads"), unity());
    }

    @Test
    public void secondPurchaseAndClosedBillingActivityFail() {
        init();
        ActivityController<BillingService.BillingActivity> running = start("coins");
        // A purchase started while the first BillingActivity is still running fails at once;
        // destroying that activity then fails the first purchase.
        BillingPlugin.instance().purchaseProduct("noads");
        running.pause().stop().destroy();
        assertEquals(List.of("purchaseFailed Purchase already in progress",
                "purchaseFailed Activity destroyed during purchase."), unity());
    }

    @Test
    public void restoreReportsOwnedManagedThenRestoredThenConsumesConsumables() {
        IabHelper.addPurchase("coins");
        IabHelper.addPurchase("noads");
        init();
        // The first restore reports the owned noads, then the restored message, then consumes
        // coins and reports it. The second restore sees only noads, because coins was consumed.
        // With a failure set, the third restore reports only the error.
        BillingPlugin.instance().restorePurchases();
        BillingPlugin.instance().restorePurchases();
        IabHelper.setFailure("Store unreachable");
        BillingPlugin.instance().restorePurchases();
        assertEquals(List.of("purchaseAlreadySucceeded noads", "transactionsRestored ", "purchaseSucceeded coins",
                "purchaseAlreadySucceeded noads", "transactionsRestored ",
                "transactionRestoreFailed Store unreachable"), unity());
    }
}
