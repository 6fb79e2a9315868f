package com.qualano.battery;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
