package com.oblario.wtadssdkpi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
