/*
 * Checks Android runtime permissions for an activity and, if any are missing, asks the system for
 * them in one prompt. checkPermission filters out the granted ones and passes the rest to
 * RequestPermissions. That request is made either by the rationale helper or by RequestPermissions
 * itself, so each call raises the prompt once.
 */
package brasaria.android.uitls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Permission {
	private static final String Log_tag = "Brasaria_Permission >> ";
	/**
	 * Passed with every request so that a result callback can tell these answers apart from
	 * others.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 1101101;

	public static boolean checkPermission(Activity activity, String... permissions){
		// Below Android 6.0 (API 23), permissions are granted at install time, so there is nothing
		// to ask for.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){return true;}
		int size = 0;
		List<String> nopermission = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
				nopermission.add(permission);
			}
		}
		
		String[] strings = new String[nopermission.size()];
		for (String string : nopermission) {
			strings[size] = string;
			size++;
		}
		
		Logs.i("info", Log_tag+" size = "+size);
		// False means the user is being asked now, and the caller should wait for the result
		// callback instead of going on. With no permissions passed, size stays 0 and true is
		// returned.
		if (size > 0){RequestPermissions(activity, strings); return false;}
		return true;
	}
	
	private static boolean RequestPermissions(Activity activity, String... permissions){
		// When a rationale applies, the helper has already sent the request, so returning here
		// avoids a second prompt.
		if (shouldShowRequestPermissionRationale(activity, permissions)) {return true;}
		activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
		Logs.i("info", Log_tag+" ShowRequest = ");
		return false;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
		boolean showRationale = false;
		for (String permission : permissions) {
			if (activity.shouldShowRequestPermissionRationale(permission)) {
				showRationale = true;
			}
		}
		if (showRationale) {
			activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
		}
		return showRationale;
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			for (int i = 0; i < permissions.length; i++) {
				int grantResult = grantResults[i];
			}
			break;
		default:
			break;
		}
	}
}
