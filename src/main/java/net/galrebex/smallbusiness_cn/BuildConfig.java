package net.galrebex.smallbusiness_cn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
