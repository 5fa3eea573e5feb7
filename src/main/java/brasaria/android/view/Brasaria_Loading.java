/*
 * Shows one modal loading spinner built from resources looked up by name, and hides it again. The
 * dialog is kept in a static field. show_Loading dismisses any previous dialog before creating the
 * next, and stop_Loading dismisses and clears it. Both are synchronized on the class, so they
 * never interleave.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Loading {
	private static Dialog mDialog;

	private static Dialog createLoadingDialog(Context context, String msg, boolean cancel) {
		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(Brasaria_GetResId.GetId(context, "brasaria_loading", "layout"), null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loading", "id"));
		// 页面中的ImageView
		ImageView loadingImage = (ImageView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingimg", "id"));
		// 页面中显示文本
		TextView tipTextView = (TextView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingmsg", "id"));// 提示文字
		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, Brasaria_GetResId.GetId(context, "brasaria_loading_anim", "anim"));
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
		// A null message hides the text line so only the spinner shows; an empty string leaves a
		// visible but empty line.
		if (msg == null) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);// 设置加载信息
		}
		Dialog loadingDialog = new Dialog(context, Brasaria_GetResId.GetId(context, "brasaria_loading_style", "style"));// 创建自定义样式dialog
		loadingDialog.setCancelable(cancel);// 是否可以用“返回键”取消
		// Outside touches never close it; only the back key can, and only when cancel is true.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

		return loadingDialog;
	}

	synchronized public static void show_Loading(Context con, String msg, boolean cancel) {
		// Replacing the dialog instead of stacking keeps at most one spinner on screen, so one
		// stop_Loading call clears it.
		if(mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}
			
		Logs.i("info", "msg == " + msg + ", con == " + con);
		mDialog = createLoadingDialog(con, msg, cancel);
		mDialog.show();
	}

	synchronized public static void stop_Loading() {
		if(mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
