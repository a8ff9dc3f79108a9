/*
 * Robolectric tests for the Unity-facing plugin activity. They check that initialisation starts
 * the service, that owned products sync to Unity on sign-in, and that game-center calls are passed
 * on with their values. They also cover Sina status toasts, the offers-points flow, the purchase
 * screen and its results, and the billing, network and file helpers. start builds and initialises
 * the activity, lets its posted work run, and clears Unity's messages. unity() and log() turn
 * Unity messages and log lines into strings, so each test compares one ordered list.
 */
package com.zenleren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SkyNetZenleRenPluginActivityTest {
    /**
     * Kept so that a test can pause and resume the activity that start built.
     */
    private ActivityController<SkyNetZenleRenPluginActivity> controller;

    /** Starts the activity and initialises the service, as Unity does, with Unity's messages cleared. */
    private SkyNetZenleRenPluginActivity start() {
        controller = Robolectric.buildActivity(SkyNetZenleRenPluginActivity.class).setup();
        controller.get().initSkyNetSDK("key", "secret");
        idle(1);
        // Clearing after init leaves only the messages that the test's own calls cause.
        UnityPlayer.messages.clear();
        return controller.get();
    }

    private static void idle(long seconds) {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Item item(String identifier, int count) {
        // Only the identifier and count are set, which is all that the product sync reads in these
        // tests.
        Item item = new Item();
        item.product = new Product();
        item.product.identifier = identifier;
        item.itemCount = count;
        return item;
    }

    private static List<String> unity() {
        // Renders each message as object.method argument, for example
        // "SkyNetSDKController.OnOffersPointsGot 350".
        return UnityPlayer.messages.stream().map(m -> m[0] + "." + m[1] + " " + m[2]).collect(Collectors.toList());
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void initStartsTheServiceAndSyncsOwnedProductsOnSignIn() {
        DGC.signOut();
        PaymentAPI.setSyncFailure(null);
        PaymentAPI.setItems(item("sword", 1), item("shield", 0));
        start();
        // The only DGC log line after start is the initialize call with its key and secret.
        assertEquals(List.of("initialize key secret"), log("DGC"));
        DGC.signIn();
        // shield has itemCount 0 and is not reported; the old data is cleared before the owned
        // products are sent.
        assertEquals(List.of("SkyNetSDKController.ProductsDataClear null",
                "SkyNetSDKController.ProductsSyncedSuccess sword"), unity());
        PaymentAPI.setSyncFailure("sync refused");
        DGC.signIn();
        // A failed sync shows its message as a toast.
        assertEquals("sync refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameCenterCallsReachTheServiceWithTheirValues() throws Exception {
        DGC.signOut();
        SkyNetZenleRenPluginActivity a = start();
        assertFalse(a.isPlayerAuthenticated());
        DGC.signIn();
        assertTrue(a.isPlayerAuthenticated());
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
        a.updateAchievement(50f, null);
        a.logEvent("level", "3");
        idle(0);
        File shot = new File(a.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.postSnSMessage(1, "hi", shot.getPath());
        a.postSnSMessage(1, "lost", "/no/such.png");
        File torn = new File(a.getFilesDir(), "torn.png");
        Files.write(torn.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // With invalid data refused, Robolectric's BitmapFactory gives null for the four bytes
        // instead of a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        a.postSnSMessage(1, "torn", torn.getPath());
        List<String> calls = log("DGC");
        // Entry 0 is initialize. showMall, showAboutUs and showAdOffers appear after logEvent, so
        // they log only when idle(0) runs queued work. Only updateAchievement with 50 and an id is
        // logged; 0 and a null id are not.
        assertEquals(List.of("showAchievements", "showDashboard", "showLeaderboards", "showLeaderboard weekly",
                "reportScore 120 weekly", "logEvent level {level=3}", "showMall", "showAboutUs", "showAdOffers",
                "updateAchievement 50.0 first-win"), calls.subList(1, 11));
        // Only the post with a readable image is passed on, as image/jpeg. The missing file and
        // the torn one are dropped, which makes 12 lines in all.
        assertTrue(calls.get(11), calls.get(11).startsWith("postSnsMessage 1 hi image/jpeg "));
        assertEquals(12, calls.size());
        assertEquals("15", a.getSystemVersion());
    }

    @Test
    public void sinaStatusOutcomesShowAsToasts() {
        SkyNetZenleRenPluginActivity a = start();
        DGC.setSinaFailure(null);
        a.updateSinaStatus("hello");
        idle(0);
        // With no Sina failure set, a success toast is shown; a failure shows its own message as
        // the toast.
        assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
        DGC.setSinaFailure("token expired");
        a.updateSinaStatus("hello");
        idle(0);
        assertEquals("token expired", ShadowToast.getTextOfLatestToast());
        // Cleared because the DGC stub's failure setting is static and would reach later tests.
        DGC.setSinaFailure(null);
    }

    @Test
    public void offersPointsAreAskedOnResumeAndSpentAtMost200AtATime() {
        DGC.signIn();
        PaymentAPI.setOffersPoints(350);
        SkyNetZenleRenPluginActivity a = start();
        // Pausing and resuming makes the activity ask for the points, and the one-second idle lets
        // the answer arrive.
        controller.pause().resume();
        idle(1);
        assertEquals(List.of("SkyNetSDKController.OnOffersPointsGot 350"), unity());
        UnityPlayer.messages.clear();
        a.spendOffersPoints();
        idle(1);
        // 350 points are spent at most 200 at a time: 200 are spent, and the next query reports
        // 350 - 200 = 150.
        assertEquals(List.of("SkyNetSDKController.OnPointsSpentOnCustomProduct 200",
                "SkyNetSDKController.OnOffersPointsGot 150"), unity());
    }

    @Test
    public void spendingFailsForAnUnknownOrEmptyBalanceOrARefusal() {
        DGC.signOut();
        SkyNetZenleRenPluginActivity a = start();
        a.spendOffersPoints();
        idle(1);
        // While signed out, the balance is unknown, and both the spend and the query it triggers
        // fail with -1.
        assertEquals(List.of("SkyNetSDKController.OnPointsSpentOnCustomProductFailed -1",
                "SkyNetSDKController.OnOffersPointsGotFailed -1"), unity());
        DGC.signIn();
        PaymentAPI.setOffersPoints(150);
        // After sign-in, this idle lets the activity take in the balance of 150.
        idle(1);
        PaymentAPI.setOffersPoints(100);
        UnityPlayer.messages.clear();
        a.spendOffersPoints();
        idle(0);
        // The activity still holds 150 when the store has 100, so it asks for the product named
        // from 150 and is refused with that name.
        assertEquals(List.of("SkyNetSDKController.OnPointsSpentOnCustomProductFailed ZenleRen_PointsExchangeGold_Product_150_10"), unity());
        PaymentAPI.setOffersPoints(0);
        a.getOffersPoints();
        idle(1);
        UnityPlayer.messages.clear();
        a.spendOffersPoints();
        idle(0);
        // A known balance of 0 fails the spend with 0 and never asks the store.
        assertEquals(List.of("SkyNetSDKController.OnPointsSpentOnCustomProductFailed 0"), unity());
    }

    @Test
    public void offerPointsToastShowsOnlyForTypes1And2() {
        SkyNetZenleRenPluginActivity a = start();
        int before = ShadowToast.shownToastCount();
        a.offerPointsOperatingToast(1, 200, 20);
        idle(0);
        assertEquals("恭喜您！成功兑换200积分,获得20金币加成!", ShadowToast.getTextOfLatestToast());
        a.offerPointsOperatingToast(2, 200, 20);
        a.offerPointsOperatingToast(3, 200, 20);
        idle(0);
        // Type 3 shows no toast, so three calls add only two toasts; type 2's failure text is the
        // latest.
        assertEquals(before + 2, ShadowToast.shownToastCount());
        assertEquals("很遗憾!兑换失败,没有获得金币加成！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseStartsThePaymentScreenAndItsAnswersReachUnity() {
        SkyNetZenleRenPluginActivity a = start();
        a.purchaseProduct("gold");
        idle(0);
        Intent started = shadowOf(a).getNextStartedActivity();
        // purchaseProduct starts PurchageActivity, after a posted step, with the identifier as an
        // extra.
        assertEquals("com.talvetro.gamecenter.ui.PurchageActivity", started.getComponent().getClassName());
        assertEquals("gold", started.getStringExtra("identifier"));
        PayableProduct gold = new PayableProduct("gold", true);
        PaymentAPI.getInstance(a).getDelegate().onProductPurchased(gold);
        PaymentAPI.getInstance(a).getDelegate().onProductPurchaseFailed(gold, new PaymentError(19, "cancelled"));
        // The delegate that the plugin installed sends a success as the product identifier and a
        // failure as the error's text.
        assertEquals(List.of("SkyNetSDKController.OnPurchasedSuccess gold",
                "SkyNetSDKController.OnPurchasedFail PaymentError 19: cancelled"), unity());
    }

    @Test
    public void billingNetworkAndFileCalls() throws Exception {
        SkyNetZenleRenPluginActivity a = start();
        GameInterface.setMusicEnabled(false);
        assertFalse(a.isMusicEnable());
        // Music is turned back on because GameInterface keeps the setting in a static field.
        GameInterface.setMusicEnabled(true);
        a.viewMoreGames();
        idle(0);
        // viewMoreGames runs in posted work, hence the idle before the log is checked.
        assertEquals(List.of("viewMoreGames"), log("GameInterface"));
        // quitGame shows GameInterface's exit dialog. Cancel leaves the activity running.
        a.quitGame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(a.isFinishing());
        assertTrue(a.checkNetwork());
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // checkNetwork follows the active network info and is false once it is null.
        assertFalse(a.checkNetwork());
        File f = new File(a.getFilesDir(), "data.bin");
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, a.readFileData(f.getPath()));
        // readFileData returns the file's bytes, or null when the file cannot be read.
        assertNull(a.readFileData("/no/such.bin"));
    }
}
