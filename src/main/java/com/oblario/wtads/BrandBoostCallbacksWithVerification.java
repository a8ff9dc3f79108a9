package com.oblario.wtads;

/**
 * This interface adds a mechanism for being able to verify a VEX code.
 */
public interface BrandBoostCallbacksWithVerification extends BrandBoostCallbacks {
    /**
     * Called when a vex code is ready to be verified or recorded.
     * @param vexCode the vex code to verify or record
     */
    void verifyVexCode(String vexCode);
}
