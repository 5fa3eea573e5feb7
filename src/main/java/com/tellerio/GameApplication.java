/*
 * Application entry that prepares configuration and the channel adapter before any activity
 * starts. attachBaseContext loads AppConfig and ExCollector before the parent class runs, then
 * installs MultiDex. onCreate initialises the adapter and plugins before calling the parent's
 * onCreate, then loads an optional native library.
 */
package com.tellerio;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.tellerio.apiadapter.IAdapterFactory;
import com.tellerio.apiadapter.xiaomi.ChannelApplication;
import com.tellerio.ex.ExCollector;
import com.tellerio.plugin.PluginManager;
import com.tellerio.plugin.PluginNode;
import com.tellerio.plugin.PluginStatus;
import com.tellerio.utility.AppConfig;
import com.tellerio.utility.a;

import java.io.File;

public class GameApplication extends ChannelApplication {
	private IAdapterFactory adapterFactory = null;

	@Override
	protected void attachBaseContext(Context newBase) {
		Log.d("BaseLib", "QuickSdkApplication attachBaseContext");
		// AppConfig is initialised before super so that configuration is available to the code
		// that runs afterwards.
		AppConfig.getInstance().init(newBase);
		ExCollector.a(newBase);
		super.attachBaseContext(newBase);
		try {
			MultiDex.install(this);
		}catch (Exception ex){
			ex.printStackTrace();
			Log.e("BaseLib","QuickSdkApplication attachBaseContext");
		}
	}

	@Override
	public void onCreate() {
		Log.d("BaseLib", "QuickSdkApplication onCreate");

		adapterFactory = a.a();
		adapterFactory.adtActivity().onApplicationInit(this);
		// Plugins are registered with the application before they are notified of the onCreate
		// stage.
		PluginManager.a().a(this);
		PluginManager.a().a(PluginNode.ONAPPLICATION_ONCREATE, this, PluginStatus.ONAPPLICATION_ONCREATE);
		super.onCreate();
		loadLib();
	}

	public void loadLib() {//存在时加载qkcheck本地库
		// Checking the file first avoids the UnsatisfiedLinkError that loadLibrary throws when the
		// library is not packaged.
		File lib = new File(getApplicationInfo().nativeLibraryDir+File.separator+"libqkcheck.so");
		if(lib.exists()){

			System.loadLibrary("qkcheck");
		}
	}
}
