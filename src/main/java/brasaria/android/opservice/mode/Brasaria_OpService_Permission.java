/*
 * Reports whether the app holds a runtime permission. Below Android M it returns true; otherwise
 * it asks the package manager using the package name of the entry model's stored activity. If that
 * lookup throws, it also returns true.
 */
package brasaria.android.opservice.mode;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;

public class Brasaria_OpService_Permission {
	
	/**
	 * 
	 * @param activity
	 * @param permission 需要权限
	 * @return true 已具备这个权限 
	 * @return false 未添加这个权限
	 */
	public static  boolean checkPermission(Activity activity,String permission) {
		boolean per = false;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return  true;
		}
		try { 	
			String packname = 	Brasaria_OpService_Entry_Model.mActivity.getPackageName();
			per = activity.getPackageManager().checkPermission(permission, packname) == PackageManager.PERMISSION_GRANTED;
			
		} catch (Exception e) {
			return true;
		}
		return  per;
	}
	
	
	


}
