package com.taldario.android.compatible;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
