/*
 * Resolves resource ids by name at runtime within the app's own package, then reads strings and
 * drawables through those ids.
 */
package brasaria.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;

public class Brasaria_GetResId {
	public static int GetId(Context context, String var, String type) {
		String packageName = context.getPackageName();
		// getIdentifier returns 0 for an unknown name or type, and the getters below then throw
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(var, type.toString(), packageName);
	}
	public static String GetString(Context context, String var) {
		return context.getResources().getString(GetId(context, var, "string"));
	}
	public static Drawable GetDrawable(Context context, String var) {
		return context.getResources().getDrawable(GetId(context, var, "drawable"));
	}
	/**
	 * Needs the activity in Brasaria_OpService_Entry_Model to be set first.
	 */
	public static String GetString(String var) {
		return Brasaria_OpService_Entry_Model.mActivity.getResources().getString(GetId(Brasaria_OpService_Entry_Model.mActivity, var, "string"));
	}
}
