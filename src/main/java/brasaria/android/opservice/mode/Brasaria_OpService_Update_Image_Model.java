/*
 * Serves a JS-bridge request to upload an image. setUpdateImageInfo stores the upload URL and the
 * bridge callback, and updateGameImage opens the picker through Brasaria_OpService_Update_Image.
 * On a pick, toUpdateImage shows a loading dialog on the UI thread and posts the file through
 * Brasaria_OpService_Net. Results reach the bridge as a JSON string: status "0" with localurl and
 * the server response, or status "1" with empty fields. setUpdateImageInfo must run first, because
 * every outcome calls mCallBackFunction.
 */
package brasaria.android.opservice.mode;

import com.android.uitls.jsbridge.CallBackFunction;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;
import brasaria.android.view.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Update_Image_Model {

	private static Brasaria_OpService_Update_Image_Model mUpdate_Image_Model;

	private String mUpImageUrl;
	/**
	 * Static, so it survives cleanUpdateImageModel and is replaced only by setUpdateImageInfo.
	 */
	private static CallBackFunction mCallBackFunction;
	private String mFileSize;

	/**
	 * Static busy flag; it is reset when a new instance is created, on cleanup, and once a pick
	 * result arrives.
	 */
	public static boolean OpServiceActFlag = false;//上传图片中

	public static Brasaria_OpService_Update_Image_Model getInstance() {
		if (mUpdate_Image_Model == null) {
			OpServiceActFlag = false;
			mUpdate_Image_Model = new Brasaria_OpService_Update_Image_Model();
		}
		return mUpdate_Image_Model;
	}

	public void updateGameImage() {
		Brasaria_OpService_Update_Image.getInstance().updateGameImage(new Brasaria_OpServiceCallBack() {
			@Override
			public void Brasaria_Success(JSONObject data) {
				// If imagepath is absent or starting the upload throws, nothing is sent to the
				// bridge, but the flag is still cleared.
				try {
					String imagepath = data.getString("imagepath");
					toUpdateImage(mUpImageUrl, imagepath);
				} catch (Exception e) {
				}
				// Cleared when the pick finishes, before the upload has completed.
				Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(false);
			}

			@Override
			public void Brasaria_Fail(JSONObject data) {
				// A cancelled or unresolved pick answers the bridge with status "1" and empty
				// localurl and data.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("status", "1");
					jsonObject.put("localurl", "");
					jsonObject.put("data", "");
					mCallBackFunction.onCallBack(jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(false);
			}
		});
	}

	public boolean getOpServiceActFlag(){
		return OpServiceActFlag;
	}
	
	public void setOpServiceActFlag(boolean flag){
		OpServiceActFlag = flag;
	}

	public void cleanUpdateImageModel() {
		mUpdate_Image_Model = null;
		OpServiceActFlag = false;
	}

	/**
	 * The network callbacks post back through runOnUiThread so the bridge callback and
	 * stop_Loading run on the UI thread, in that order.
	 */
	private void toUpdateImage(final String url, final String imagePath) {
		Logs.i("info", "toUpdateImage imagePath ="+imagePath);
		Brasaria_OpService_Entry_Model.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Brasaria_Loading.show_Loading(Brasaria_OpService_Entry_Model.mActivity, Brasaria_OpService_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_OpService_Entry_Model.mActivity, "brasaria_tip_loading", "string")), false);
				Brasaria_OpService_Net.getInstance(Brasaria_OpService_Entry_Model.mActivity).toUpdateImage(url, imagePath, new Brasaria_OpServiceCallBack() {

					@Override
					public void Brasaria_Success(final JSONObject response) {
						Logs.i("info", "toUpdateImage postImageFile Brasaria_Success");
						Brasaria_OpService_Entry_Model.mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JSONObject jsonObject = new JSONObject();
								try {
									// Status "0" marks success; data carries the server's JSON
									// response and localurl the picked file path.
									jsonObject.put("status", "0");
									jsonObject.put("localurl", imagePath);
									jsonObject.put("data", response);
									Logs.i("info", "toUpdateImage res =" + jsonObject);
									mCallBackFunction.onCallBack(jsonObject.toString());
								} catch (Exception e) {
									e.printStackTrace();
									Logs.e("info", "toUpdateImage e =" + e);
								}
								Brasaria_Loading.stop_Loading();
							}
						});
					}

					@Override
					public void Brasaria_Fail(final JSONObject data) {
						Logs.i("info", "toSubmitQuestion postImageFile Brasaria_Fail");
						Brasaria_OpService_Entry_Model.mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("status", "1");
									jsonObject.put("localurl", "");
									// A failure with no server body sends an empty string as data.
									if (data == null) {
										jsonObject.put("data", "");
									} else {
										jsonObject.put("data", data);
									}
									mCallBackFunction.onCallBack(jsonObject.toString());

								} catch (Exception e) {
									e.printStackTrace();
								}
								Brasaria_Loading.stop_Loading();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Uses available() as the size; a missing file is created empty and 0 is returned.
	 */
	public static long getFileSize(File f) throws Exception {

		FileInputStream fis = null;
		long size = 0;

		if (f.exists()) {
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			f.createNewFile();
		}
		return size;
	}

	/**
	 * Must be called before updateGameImage; the URL is read when the upload starts.
	 */
	public void setUpdateImageInfo(String mUpImageUrl, String mFileSize, CallBackFunction callBack) {
		this.mUpImageUrl = mUpImageUrl;
		this.mFileSize = mFileSize;
		mCallBackFunction = callBack;
	}
}
