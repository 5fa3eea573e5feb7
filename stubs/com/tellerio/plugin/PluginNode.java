/*
 * Stand-in for the channel SDK's plugin call points (the SDK's plugin code can't be had).
 */
package com.tellerio.plugin;

public class PluginNode {
	public static final String ONAPPLICATION_ONCREATE = "onApplicationOnCreate";
	public static final String AT_CALL_EXTEND_FUNCTION = "atCallExtendFunction";
	public static final String CALL_AD = "callAD";
}
