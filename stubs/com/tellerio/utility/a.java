/*
 * Stand-in for the channel SDK's adapter lookup: the one channel adapter of this build.
 */
package com.tellerio.utility;

import com.tellerio.apiadapter.IAdapterFactory;

public class a {
	private static IAdapterFactory factory = null;

	public static IAdapterFactory a() {
		if (factory == null)
			factory = new IAdapterFactory();
		return factory;
	}
}
