// Stand-in for the BrandBoost ad SDK (an ad service, not rebuilt): no server and no overlay. A
// campaign arrives only through serveCampaign, the ad server's part, which the example or a test
// calls; the callbacks accept or refuse it, and launch() completes an accepted one at once.
package com.oblario.brandboost;

import android.app.Activity;
import android.util.Log;

import com.oblario.wtads.BrandBoostCallbacks;

public class BrandBoost implements com.oblario.wtads.BrandBoost {
    private static final String TAG = "BrandBoost";
    private static BrandBoost latest;

    private BrandBoostCallbacks callbacks;
    private String campaign;
    private String completed;

    public BrandBoost(Activity activity, GameSpecification game, String userId, boolean autoHover,
            BrandBoostCallbacks callbacks) {
        this.callbacks = callbacks;
        Log.i(TAG, "campaigns for " + game.partnerName + "/" + game.siteName + "/" + game.gameName
                + ", user " + userId + ", autoHover " + autoHover);
        latest = this;
    }

    /**
     * The ad server's part: offers a campaign for {@code itemKey} to the BrandBoost built last and
     * returns its callbacks' answer. An accepted campaign is the one that launch() shows.
     */
    public static boolean serveCampaign(String itemKey) {
        BrandBoost bb = latest;
        if (bb == null || bb.callbacks == null) return false;
        boolean accepted = bb.callbacks.onBrandBoostCampaignReady(itemKey);
        bb.campaign = accepted ? itemKey : null;
        return accepted;
    }

    @Override
    public void launch() {
        if (campaign == null || callbacks == null) return;
        String itemKey = campaign;
        campaign = null;
        completed = itemKey;
        callbacks.onBrandBoostItemReady(itemKey);
        callbacks.onBrandBoostClosed(BrandBoostCallbacks.ClosedReason.Success);
    }

    @Override
    public void shutdown() {
        campaign = null;
        callbacks = null;
    }

    @Override
    public boolean isCampaignAvailable() {
        return campaign != null;
    }

    @Override
    public String retrieveItemKey() {
        return completed;
    }

    @Override
    public void itemGranted(String itemKey) {
        Log.i(TAG, "itemGranted " + itemKey);
    }

    @Override
    public void setHoverPosition(Position position) {
        // No hover is drawn here.
    }

    @Override
    public void setAutoHover(boolean autoHover) {
        // No hover is drawn here.
    }

    @Override
    public void showHover(boolean show) {
        // No hover is drawn here.
    }
}
