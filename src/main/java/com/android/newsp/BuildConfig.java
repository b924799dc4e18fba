package com.android.newsp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
