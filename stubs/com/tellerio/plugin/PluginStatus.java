/*
 * Stand-in for the channel SDK's plugin states (the SDK's plugin code can't be had).
 */
package com.tellerio.plugin;

public enum PluginStatus {
	ONAPPLICATION_ONCREATE
}
