/*
 * Holds the app's custom permission name as a string constant.
 */
package com.renveno.zenleren;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renveno.zenleren.permission.C2D_MESSAGE";
    }
}
