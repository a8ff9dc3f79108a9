/*
 * Checks the messages that VunglePlugin sends to the Unity object "Vungle" for two incentivised
 * adverts: each reports a start, whether it counts as viewed, and an end.
 */
package com.renveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.vungle.sdk.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VunglePluginTest {
    @Test
    public void advertReportsStartViewAndEndWithTheEightyPercentRule() {
        Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();
        VunglePlugin plugin = VunglePlugin.instance();
        plugin.init("app1");
        assertTrue(plugin.isVideoAvailable());
        // Cleared after init and the availability check so that only the two adverts' messages are
        // compared.
        UnityPlayer.messages.clear();
        // 24 of 30 is exactly 80 percent and reports true; 23.9 of 30 is just under and reports
        // false, so the boundary itself counts as viewed.
        VunglePub.setView(24, 30);
        plugin.displayIncentivizedAdvert("user1", true);
        VunglePub.setView(23.9, 30);
        plugin.displayIncentivizedAdvert("user1", true);
        assertEquals(List.of("onVungleAdStart ", "onVungleAdView true", "onVungleAdEnd ",
                "onVungleAdStart ", "onVungleAdView false", "onVungleAdEnd "),
                UnityPlayer.messages.stream().filter(m -> m[0].equals("Vungle"))
                        .map(m -> m[1] + " " + m[2]).collect(Collectors.toList()));
    }
}
