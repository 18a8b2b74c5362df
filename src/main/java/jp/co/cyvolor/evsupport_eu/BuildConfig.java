package jp.co.cyvolor.evsupport_eu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "jp.co.cyvolor.evsupport_eu";
	public static final String BUILD_TYPE = "release";
	public static final String VERSION_NAME = "1.0.6.8125.0";
	public static final int VERSION_CODE = 8125;
}
