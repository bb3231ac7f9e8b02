package com.almero.app.TDMBTestPlayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
