/*
 * Runs the SkyNetZenleRenPluginActivity bridge end to end. PaymentAPI and DGC are given items,
 * offer points and failures before each call, and the activity's answers, toasts and started
 * activities are printed. Sign-in goes through DGC after initSkyNetSDK, followed by the show,
 * report and social calls. Offer points are then spent and read at several balances, and the run
 * ends with a purchase, the quit dialog, the network check and file reads. Many calls answer on
 * the main thread, so idle runs before their toast or started activity is read.
 */
package com.renveno.example;

import static com.renveno.example.UnityExample.show;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;
import com.zenleren.SkyNetZenleRenPluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SkyNetExample {
    /** Lets the main thread run what is posted to it, and the service's round trips of one second. */
    private static Item item(String identifier, int count) {
        // Builds an item holding only its product's identifier and a count; nothing else on the
        // product is set.
        Item item = new Item();
        item.product = new Product();
        item.product.identifier = identifier;
        item.itemCount = count;
        return item;
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void showToast() {
        show("  toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void run() throws IOException {
        ShadowLog.stream = System.out;
        // Counts of 1 and 0, with 350 offer points to spend further down.
        PaymentAPI.setItems(item("ZenleRen_Sword", 1), item("ZenleRen_Shield", 0));
        PaymentAPI.setOffersPoints(350);
        ActivityController<SkyNetZenleRenPluginActivity> c =
                Robolectric.buildActivity(SkyNetZenleRenPluginActivity.class).setup();
        SkyNetZenleRenPluginActivity a = c.get();
        a.initSkyNetSDK("game-key", "game-secret");
        idle();
        show("isPlayerAuthenticated()", a.isPlayerAuthenticated());
        DGC.signIn();
        show("isPlayerAuthenticated() after the guest signs in", a.isPlayerAuthenticated());
        // A second sign-in runs with the sync refused so its toast is printed, and the failure is
        // cleared right after.
        PaymentAPI.setSyncFailure("sync refused");
        DGC.signIn();
        showToast();
        PaymentAPI.setSyncFailure(null);

        a.showAchievements();
        a.showDashboard();
        a.showLeaderboards();
        a.showLeaderboard("weekly");
        a.showProductMall();
        a.showAboutUs();
        a.showAdOffers();
        a.reportScore(120, "weekly");
        a.updateAchievement(50f, "first-win");
        a.updateAchievement(0f, "first-win");
        a.logEvent("level", "3");
        show("getSystemVersion()", a.getSystemVersion());
        a.updateSinaStatus("hello");
        idle();
        showToast();
        DGC.setSinaFailure("token expired");
        a.updateSinaStatus("hello");
        idle();
        showToast();
        // An 8 by 8 PNG is written to the app's files, so postSnSMessage and readFileData each get
        // one real path and one missing path.
        File shot = new File(a.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.postSnSMessage(1, "my score", shot.getPath());
        a.postSnSMessage(1, "no file", "/no/such.png");

        // Pausing and resuming runs the activity's lifecycle callbacks before any offer points are
        // spent.
        c.pause().resume();
        idle();
        a.spendOffersPoints();
        idle();
        a.offerPointsOperatingToast(1, 200, 20);
        idle();
        showToast();
        a.offerPointsOperatingToast(2, 200, 20);
        idle();
        showToast();
        // Balances of 350, then 100, then 0 show the spend and read calls at each level.
        PaymentAPI.setOffersPoints(100);
        a.spendOffersPoints();
        idle();
        PaymentAPI.setOffersPoints(0);
        a.getOffersPoints();
        idle();
        a.spendOffersPoints();
        idle();

        a.purchaseProduct("ZenleRen_Gold");
        idle();
        // getNextStartedActivity takes the intent off the queue, so it is read only once.
        Intent purchase = shadowOf(a).getNextStartedActivity();
        show("purchaseProduct(\"ZenleRen_Gold\") starts", purchase.getComponent().getClassName()
                + " identifier=" + purchase.getStringExtra("identifier"));

        show("isMusicEnable()", a.isMusicEnable());
        a.viewMoreGames();
        idle();
        a.quitGame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        show("quitGame(), exit cancelled: finishing", a.isFinishing());
        show("checkNetwork()", a.checkNetwork());
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        show("checkNetwork() with no network", a.checkNetwork());
        // The PNG's length in bytes; for the missing path, the answer is printed exactly as
        // returned.
        show("readFileData(shot.png) bytes", a.readFileData(shot.getPath()).length);
        show("readFileData(\"/no/such.png\")", a.readFileData("/no/such.png"));
        c.pause().stop().destroy();
    }
}
