package brasaria.android.opservice.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import brasaria.android.opservice.mode.Brasaria_OpService_Update_Image;
import brasaria.android.opservice.mode.Brasaria_OpService_Update_Image_Model;

/**
 * The (translucent) activity that the service page's image upload opens: it starts the image
 * picker and hands the picked image on, then finishes.
 */
public class Brasaria_OpService_Activity extends Activity {
	public static Activity mOpService_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOpService_Activity = this;
		Brasaria_OpService_Update_Image_Model.getInstance().updateGameImage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Brasaria_OpService_Update_Image.getInstance().serviceActivityResult(requestCode, resultCode, data);
		finish();
	}
}
