package com.landevik.qqhr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
