package com.oblario.wtads;

/**
 * Provides an interface for access to initialized BrandBoost modules.
 * 
 * You may use the methods in this interface to launch BrandBoosts and configure 
 * scenario runtime behavior.
 */
public interface BrandBoost {
    /**
     * Indicates the position of the BrandBoost hover on the screen. 
     */
    public enum Position {
        /**
         * Anchors for setHoverPosition: four edges, four corners and Center. Adding or reordering
         * constants changes their ordinal values, so keep the order wherever ordinals are stored
         * or passed on.
         */
        North, Northeast, East, Southeast, 
        South, Southwest, West, Northwest, Center
    }
    
    /**
     * Launches a BrandBoost if one is loaded. 
     */
    public void launch();
    
    /**
     * Shuts down the BrandBoost system.
     */
    public void shutdown();

    /**
     * Returns true if a campaign is ready and a launch call would succeed.
     * @return True if a campaign is loaded and ready, otherwise false;
     */
    public boolean isCampaignAvailable();
    
    /**
     * Retrieves an item key from a completed BrandBoost scenario.
     * 
     * @see BrandBoostCallbacks 
     * @return Item key string for the completed BrandBoost.
     */
    public String retrieveItemKey();
    
    /**
     * Instructs the BrandBoost module that your application has successfully
     * consumed the item (granted the player the appropriate in-app content). 
     * 
     * @param itemKey The item key associated with the BrandBoost just granted.
     */
    public void itemGranted(String itemKey);

    /** 
     * Tells the module how the hover should be positioned on the screen.  
     * @param position - One of the anchor positions specified in the 
     *    BrandBoost.Position enum.
     */
    public void setHoverPosition(Position position);
    
    /**
     * Instructs whether the hover content should be displayed automatically
     * when the BB hover is shown.
     * 
     * @param autoHover If true, display the BB web content automatically
     * when the hover element is displayed. If false, the content must be shown
     * programatically.
     */
    public void setAutoHover(boolean autoHover);
    
    /**
     * Manually shows or hides the BrandBoost hover.
     * @param show indicates when the hover should be brought on screen or to hide it
     */
    public void showHover(boolean show);
    
}
