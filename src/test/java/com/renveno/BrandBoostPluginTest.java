/*
 * Checks the messages that BrandBoostPlugin sends to the Unity object "BrandBoost" as campaigns
 * are served, launched and closed. Each test starts with a built activity, a plugin initialised
 * with fixed ids and an empty message list. It then compares each message's method and argument in
 * order.
 */
package com.renveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.oblario.brandboost.BrandBoost;
import com.oblario.wtads.BrandBoostCallbacks.ClosedReason;
import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BrandBoostPluginTest {
    private BrandBoostPlugin plugin;

    @Before
    public void start() {
        Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();
        plugin = BrandBoostPlugin.instance();
        plugin.init("user1", "partner", "site", "game");
        // Cleared after init so that setup messages do not count in any test.
        UnityPlayer.messages.clear();
    }

    private static List<String> unity() {
        // Keeps only messages to the BrandBoost object and turns each into "method argument", so
        // an empty argument leaves a trailing space.
        return UnityPlayer.messages.stream().filter(m -> m[0].equals("BrandBoost"))
                .map(m -> m[1] + " " + m[2]).collect(Collectors.toList());
    }

    @Test
    public void allowedCampaignLaunchesAndItsKeyIsRetrieved() {
        assertNotNull(plugin._bb);
        // Before any campaign the retrieved key is empty; after the launch it is the allowed key,
        // "gem".
        plugin.retrieveItemKey();
        plugin.allowItemKey("gem");
        assertTrue(BrandBoost.serveCampaign("gem"));
        plugin.launch();
        plugin.retrieveItemKey();
        assertEquals(List.of("onBrandBoostRetrievedItemKey ", "onBrandBoostCampaignReady gem",
                "onBrandBoostItemReady gem", "onBrandBoostClosed Success",
                "onBrandBoostRetrievedItemKey gem"), unity());
    }

    @Test
    public void refusedCampaignIsReportedButNotLaunched() {
        // A key that was never allowed makes serveCampaign false. The ready message is still sent,
        // but launch produces no item or close message.
        assertFalse(BrandBoost.serveCampaign("never-allowed"));
        plugin.launch();
        assertEquals(List.of("onBrandBoostCampaignReady never-allowed"), unity());
    }

    @Test
    public void theItemIsSentOnlyOnceAcrossCloses() {
        plugin.allowItemKey("coin");
        BrandBoost.serveCampaign("coin");
        plugin.launch();
        // A later close still reports its reason, but the item-ready message is not sent a second
        // time.
        plugin.onBrandBoostClosed(ClosedReason.Abandoned);
        assertEquals(List.of("onBrandBoostCampaignReady coin", "onBrandBoostItemReady coin",
                "onBrandBoostClosed Success", "onBrandBoostClosed Abandoned"), unity());
    }
}
