package com.solvefen.lib.fuelsdk.unity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        /**
         * Identical to the fuelsdk package's Manifest value, so both copies should change
         * together.
         */
        public static final String C2D_MESSAGE="com.renveno.zenleren.permission.C2D_MESSAGE";
    }
}
