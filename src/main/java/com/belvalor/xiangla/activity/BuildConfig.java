package com.belvalor.xiangla.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
