package com.bridania.uu.fitness;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
