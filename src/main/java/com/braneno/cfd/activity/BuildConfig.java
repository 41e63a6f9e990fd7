package com.braneno.cfd.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
