package net.velraro.dbm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
