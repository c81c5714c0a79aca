package ru.dorvania.irealtor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
