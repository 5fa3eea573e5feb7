/*
 * Lazily created singleton that routes extension features to two places: the plugin manager,
 * notified under PluginNode.AT_CALL_EXTEND_FUNCTION, and the adapter factory's extend adapter,
 * which performs calls and answers support queries. The callFunction methods notify plugins first
 * and then call the adapter, while the callPlugin and callAD methods only reach the plugin
 * manager. Channel and configuration values are read from the AppConfig singleton.
 */
package com.tellerio;

import android.app.Activity;
import android.util.Log;

import com.tellerio.apiadapter.IAdapterFactory;
import com.tellerio.plugin.PluginManager;
import com.tellerio.plugin.PluginNode;
import com.tellerio.utility.AppConfig;
import com.tellerio.utility.a;
import com.tellerio.utility.f;
import com.tellerio.utility.k;

public class Extend {
  private IAdapterFactory adapterFactory;
  private static Extend instance = null;

  private Extend() {
    // The factory is fetched once, when the singleton is first created, and every later call
    // reuses it.
    this.adapterFactory = a.a();
  }

  public static Extend getInstance() {
    if (instance == null)
      instance = new Extend();
    return instance;
  }

  public int getChannelType() {
    return AppConfig.getInstance().getCheckChannelType();
  }

  /**
   * An empty parent_channelcode falls back to the channel type. Otherwise the string is parsed, so
   * "12" gives 12.
   */
  public int getParentChannelType() {
    return AppConfig.getInstance().getConfigValue("parent_channelcode").equals("") ?
        AppConfig.getInstance().getChannelType()
        : Integer.valueOf(AppConfig.getInstance().getConfigValue("parent_channelcode"));
  }

  public String getExtrasConfig(String key) {
    return AppConfig.getInstance().getConfigValue(key);
  }

  /**
   * Any exception while reading the id is logged, and an empty string is returned instead.
   */
  public String getDeviceID(Activity activity) {
    String deviceId = "";
    try {
      deviceId = f.a(activity).a();
      return deviceId;
    } catch (Exception e) {
      Log.e("quick", "getDeviceID erro" + e.toString());
    }
    return deviceId;
  }

  public String getOAID(Activity activity) {
    String oaid = "";
    try {
      oaid = AppConfig.getInstance().getOaid();
      return oaid;
    } catch (Exception e) {
      Log.e("quick", "getOaid erro" + e.toString());
    }
    return oaid;
  }

  /**
   * REAL_NAME_REGISTER is reported as supported whatever the adapter says. Every other code is
   * asked of the adapter.
   */
  public boolean isFunctionSupported(int funcType) {
    if (funcType == FuncType.REAL_NAME_REGISTER)
      return true;
    return adapterFactory.adtExtend().isFunctionSupported(funcType);
  }

  /**
   * Same as the four-argument form, with a null device id.
   */
  public void uploadNode(Activity activity, String eventCode, String eventParams) {
    k.a(activity, eventCode, eventParams, null);
  }

  public void uploadNode(Activity activity, String eventCode, String eventParams, String deviceID) {
    k.a(activity, eventCode, eventParams, deviceID);
  }

  public void callPlugin(Activity activity, int funcType, Object... infos) {
    Log.d("BaseLib1", "callPlugin  funcType : " + funcType);
    PluginManager.a().a(PluginNode.AT_CALL_EXTEND_FUNCTION, activity, funcType, infos);
  }

  public void callPlugin(Activity activity, int funcType, BaseCallBack callBack, Object... infos) {
    Log.d("BaseLib2", "callPlugin  funcType : " + funcType);
    // Unlike the overload above, the activity, code and arguments are wrapped into one array and
    // passed together with the callback.
    PluginManager.a().a(PluginNode.AT_CALL_EXTEND_FUNCTION, callBack, new Object[]{activity, funcType, infos});
  }

  public void callPluginAD(Activity activity, int funcType, BaseCallBack callBack, Object... infos) {
    Log.d("BaseLib3", "callPlugin  funcType : " + funcType);
    PluginManager.a().a(PluginNode.AT_CALL_EXTEND_FUNCTION, callBack, new Object[]{activity, funcType, infos});
  }

  /**
   * Goes to the CALL_AD node instead. The activity comes first and the ad parameter string is
   * passed separately.
   */
  public void callAD(Activity activity, int funcType, String adParams, BaseCallBack callBack, Object... infos) {
    Log.d("BaseLib3", "callPlugin  funcType : " + funcType);
    PluginManager.a().a(activity, PluginNode.CALL_AD, funcType, adParams, callBack, infos);
  }

  /**
   * Plugins see the call before the adapter runs, and the returned string comes only from the
   * adapter.
   */
  public String callFunction(Activity activity, int funcType) {
    PluginManager.a().a(PluginNode.AT_CALL_EXTEND_FUNCTION, activity, funcType);
    return this.adapterFactory.adtExtend().callFunction(activity, funcType);
  }

  public void callFunctionWithParams(Activity activity, int funcType, Object... infos) {
    PluginManager.a().a(PluginNode.AT_CALL_EXTEND_FUNCTION, activity, funcType, infos);
    this.adapterFactory.adtExtend().callFunctionWithParams(activity, funcType, infos);
  }

  public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack, Object... infos) {
    PluginManager.a().a(PluginNode.AT_CALL_EXTEND_FUNCTION, activity, funcType, infos);
    // For REAL_NAME_REGISTER the plugins are also called with function 10087 and the current user info, before
    // the adapter call.
    if (funcType == FuncType.REAL_NAME_REGISTER) {
      PluginManager.a().a(PluginNode.AT_CALL_EXTEND_FUNCTION, activity, 10087, new Object[]{User.getInstance().getUserInfo()});
    }
    this.adapterFactory.adtExtend().callFunctionWithParamsCallBack(activity, funcType, callBack, infos);
  }
}
