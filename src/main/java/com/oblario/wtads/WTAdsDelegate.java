package com.oblario.wtads;

/**
 * Used to let the game know when it should pause and resume while
 * content is shown to the user, and when ads are ready.
 */
public interface WTAdsDelegate {

    /**
     * Content will be presented, and your app's main window will soon be occluded.
     */
    void appShouldPause();
    
    /**
     * The content presented after appShouldPause has been dismissed.
     */
    void appShouldResume();

    /**
     * Indicates whether WTAds is ready.
     * 
     * @param isReady has value <b>true</b> if WTAds is ready,
     *                otherwise false.
     */
    void wtadsReady(boolean isReady);
}
