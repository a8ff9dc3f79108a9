/*
 * Runs every example class through JUnit, prints each failure with its trace, and exits with 0
 * only when all passed, otherwise 1.
 */
package com.renveno.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plays Unity's part: under Robolectric, each class below starts an activity as Android would,
 * calls the plug-ins as Unity's scripts would, and prints what each call returns and each
 * message that reaches Unity.
 */
public class UnityExample {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(
                GameServicesExample.class,
                AdPluginsExample.class,
                BillingExample.class,
                SponsorPayExample.class,
                SkyNetExample.class,
                PaymentScreensExample.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED " + f.getTestHeader() + ": " + f.getTrace());
        }
        // The nonzero status lets a calling script tell that an example failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Prints the call and its answer as "call -> answer"; a null answer prints as null.
     */
    static void show(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }
}
