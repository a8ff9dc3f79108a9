package com.solvefen.lib.fuelsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        /**
         * The same string appears in the unity package's Manifest, so both copies should change
         * together.
         */
        public static final String C2D_MESSAGE="com.renveno.zenleren.permission.C2D_MESSAGE";
    }
}
