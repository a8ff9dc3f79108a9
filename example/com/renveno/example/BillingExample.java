/*
 * Runs the in-app billing plug-in through its service and activity as Android and Unity would.
 * IabHelper is reset and given two products before any init. Its failure message decides how setup
 * goes, so init runs once with a failure set and once with it cleared. Each purchase goes from the
 * Unity call, to the activity BillingService started, to the store screen's result. The later
 * steps cover a purchase while another runs, a billing activity closed with no result, and a
 * restore while the store is unreachable.
 */
package com.renveno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.renveno.unity.iabv3.BillingPlugin;
import com.renveno.unity.iabv3.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingExample {
    /**
     * The application Robolectric runs; bindService on it is answered with the binder that init
     * registers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() {
        Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();
        IabHelper.reset();
        IabHelper.addProduct("noads", "No ads", "$1.99");
        IabHelper.addProduct("coins", "100 coins", "$0.99");
        String[] managed = {"noads", "levels"};
        String[] consumables = {"coins"};

        IabHelper.setFailure("Billing service unavailable on device.");
        init(managed, consumables);
        // Clearing the failure lets the second init succeed; each init binds a freshly set-up
        // service.
        IabHelper.setFailure(null);
        init(managed, consumables);

        purchase("coins");
        System.out.println("Unity -> restorePurchases() (nothing owned)");
        BillingPlugin.instance().restorePurchases();

        // The controller is kept so this billing activity can be torn down later without any
        // result having been delivered to it.
        ActivityController<BillingService.BillingActivity> running = startPurchase("coins");
        System.out.println("Unity -> purchaseProduct(\"coins\") while one runs");
        BillingPlugin.instance().purchaseProduct("coins");
        System.out.println("Android: the billing activity is closed without a result");
        // Tearing down skips the store result, so the plug-in's answer for a billing activity that
        // closes unanswered is what gets printed.
        running.pause().stop().destroy();

        IabHelper.setFailure("Store unreachable.");
        System.out.println("Unity -> restorePurchases() with the store unreachable");
        BillingPlugin.instance().restorePurchases();
    }

    /** Android binds BillingService for the plug-in: Robolectric is handed the service's binder. */
    private void init(String[] managed, String[] consumables) {
        BillingService service = Robolectric.setupService(BillingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BillingService.class),
                service.onBind(new Intent(app, BillingService.class)));
        System.out.println("Unity -> BillingPlugin.instance().init(key, \"Billing\", managed, consumables)");
        BillingPlugin.instance().init("public-key", "Billing", managed, consumables);
        // Runs what the bind and init posted to the main thread, so the setup answer is printed
        // before this helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity's call, then Android builds the billing activity that the service started. */
    private ActivityController<BillingService.BillingActivity> startPurchase(String id) {
        System.out.println("Unity -> purchaseProduct(\"" + id + "\")");
        // Clearing first makes getNextStartedActivity return the intent this purchase started, not
        // one left by an earlier call.
        shadowOf(app).clearNextStartedActivities();
        BillingPlugin.instance().purchaseProduct(id);
        return Robolectric.buildActivity(BillingService.BillingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    /** A whole purchase: the store's purchase screen, if it was started, answers RESULT_OK. */
    private void purchase(String id) {
        ActivityController<BillingService.BillingActivity> c = startPurchase(id);
        ShadowActivity.IntentForResult store = shadowOf(c.get()).getNextStartedActivityForResult();
        // A null here means the billing activity started no store screen; it is then only
        // destroyed.
        if (store != null) {
            shadowOf(c.get()).receiveResult(store.intent, Activity.RESULT_OK, null);
        }
        c.pause().stop().destroy();
    }
}
