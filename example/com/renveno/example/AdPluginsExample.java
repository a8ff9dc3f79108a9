/*
 * Drives BrandBoostPlugin and VunglePlugin as Unity would, after the Unity player activity is set
 * up, and prints each answer. The BrandBoost half calls init before any item key is retrieved or
 * allowed. It then asks serveCampaign once for an allowed key and once for a key never allowed.
 * The Vungle half sets how much of a video was watched before each incentivized advert, so the two
 * display calls differ only in that amount.
 */
package com.renveno.example;

import static com.renveno.example.UnityExample.show;

import com.oblario.brandboost.BrandBoost;
import com.renveno.BrandBoostPlugin;
import com.renveno.VunglePlugin;
import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.vungle.sdk.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdPluginsExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();

        BrandBoostPlugin bb = BrandBoostPlugin.instance();
        bb.init("player-42", "partner", "site", "ZenleRen");
        bb.retrieveItemKey();
        bb.allowItemKey("gold-pack");
        show("ad server: campaign for gold-pack, plug-in answers", BrandBoost.serveCampaign("gold-pack"));
        bb.launch();
        bb.retrieveItemKey();
        show("ad server: campaign for never-allowed, plug-in answers", BrandBoost.serveCampaign("never-allowed"));

        VunglePlugin vungle = VunglePlugin.instance();
        vungle.init("zenleren-app");
        show("VunglePlugin.isVideoAvailable()", vungle.isVideoAvailable());
        // 27 of 30 seconds here and 10 of 30 below, so the plug-in's answer is shown both near a
        // full view and well short of one.
        VunglePub.setView(27, 30);
        System.out.println("VunglePlugin.displayIncentivizedAdvert(player-42, true), 27 of 30 s watched");
        vungle.displayIncentivizedAdvert("player-42", true);
        VunglePub.setView(10, 30);
        System.out.println("VunglePlugin.displayIncentivizedAdvert(player-42, true), 10 of 30 s watched");
        vungle.displayIncentivizedAdvert("player-42", true);
    }
}
