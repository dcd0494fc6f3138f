package com.telrilin.digger.free;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
