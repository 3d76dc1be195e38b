package com.ixrelin.heroiclegends;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
