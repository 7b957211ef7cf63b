package com.telbevel.grzybiarzekspert;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
