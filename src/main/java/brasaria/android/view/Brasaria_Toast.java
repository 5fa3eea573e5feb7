package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;

public class Brasaria_Toast {
	public static Context mContext;
	public static int mDuration;
	public static String mText;
	public static boolean showToast = true;
	/**
	 * Toast needs a Looper on the calling thread, so each call starts a new thread that prepares
	 * one and loops until the toast has had its time (Toast's 3.5 s or 2 s, and a second more).
	 */
	private static Runnable run = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();

			Toast toast = Toast.makeText(mContext, mText, mDuration);
			toast.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quitSafely();
				}
			}, toast.getDuration() == Toast.LENGTH_LONG ? 4500 : 3000);
			Looper.loop();
			
		}
	};
	/**
	 * Does nothing when showToast is false.
	 */
	public static void makeText(Context context, String text, int duration) {
		if (showToast) {
			mContext = context;
			mText = text;
			mDuration = duration;
			new Thread(run).start();
		}
	}
	/**
	 * Uses the activity stored in Brasaria_OpService_Entry_Model as context.
	 */
	public static void makeText_ex(String text, int duration){
		if(showToast){
			mContext = Brasaria_OpService_Entry_Model.mActivity;
			mText = text;
			mDuration = duration;
			new Thread(run).start();
		}
	}
}
