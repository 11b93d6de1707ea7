package com.galvarex;

/**
 * Flags are boxed Boolean, so they are not compile-time constants and code that tests them is not
 * compiled out.
 */
public class MabDefines { // build-time feature flags
	
	// Debug flag
	public static final Boolean DEBUG = false;
	// Logging enabled flag
	public static final Boolean LOGGING_ENABLED = true;

	// Store switches
	public static final Boolean ENABLE_GOOGLE_STORE = false;
	public static final Boolean ENABLE_AMAZON_STORE = false;
	
	// Feature switches
	public static final Boolean ENABLE_APK_EXPANSION_FILES = true;
	public static final Boolean ENABLE_OMNITURE_ANDROID = true;
	public static final Boolean ENABLE_OMNITURE_DEV_MODE_ANDROID = false;
}
