package com.oblario.wtads;

/** 
 * An extension of the BrandBoostCallbacksWithVerification interface with
 * an additional callback for app installations.
 */

public interface GamesAppBrandBoostCallbacksWithVerification extends BrandBoostCallbacksWithVerification {
    /** 
     * Indicates that an offer tied to an app installation was completed.
     */
    public void appInstall(String entryRewardToken);
}
