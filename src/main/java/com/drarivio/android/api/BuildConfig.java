package com.drarivio.android.api;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
