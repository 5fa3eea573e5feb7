package com.tellerio.plugin;

/**
 * Stand-in for the channel SDK's plugin states (the SDK's plugin code can't be had).
 */
public enum PluginStatus {
	ONAPPLICATION_ONCREATE
}
