package com.privifen.mho;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
