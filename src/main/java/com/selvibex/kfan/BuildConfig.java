package com.selvibex.kfan;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
