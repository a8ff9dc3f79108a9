package com.oblario.wtads;

/**
 * Callbacks for receiving event notifications from the BrandBoost module.
 */
public interface BrandBoostCallbacks {
    /**
     * How the BrandBoost scenario ended.
     */
    public enum ClosedReason {
        /**
         * The three outcomes passed to onBrandBoostClosed. Only Success is described as leading to
         * onBrandBoostItemReady with an item to grant.
         */
        Success,    // Completed Boost
        Abandoned,  // User left Boost
        Error       // An error occurred
    }
    
    /**
     * Invoked when a new campaign is ready.  The implementing application
     * must indicate whether or not to proceed with the BrandBoost.
     * 
     * @return A boolean response indicating whether or not the implementing
     *         application wants to proceed with the BrandBoost scenario.
     * @param vexCode the vex code for the campaign
     */
    public boolean onBrandBoostCampaignReady(String vexCode);

    
    /**
     * Invoked when the player exits the BrandBoost in one of the ways
     * defined in ClosedReason.
     * 
     * @param reason how the BrandBoost scenario ended
     */
    public void onBrandBoostClosed(ClosedReason reason);
    
    /**
     * Invoked when an item is available after a successful
     * campaign completion.
     * 
     * @param vexCode the vex code for the item
     */
    public void onBrandBoostItemReady(String vexCode);
    
    /**
     * Invoked when the user has tapped the hover element.
     */
    public void onBrandBoostHoverTapped();
}
