package com.dranonex.huoyuntong;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
