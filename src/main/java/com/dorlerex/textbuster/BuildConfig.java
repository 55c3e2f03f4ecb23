package com.dorlerex.textbuster;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
