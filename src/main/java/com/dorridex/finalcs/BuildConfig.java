package com.dorridex.finalcs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
