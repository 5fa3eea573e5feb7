package brasaria.android.view;

import android.content.Context;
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
	 * one and loops.
	 */
	private static Runnable run = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();

			Toast.makeText(mContext, mText, mDuration).show();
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
