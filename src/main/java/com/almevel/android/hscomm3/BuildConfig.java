package com.almevel.android.hscomm3;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
