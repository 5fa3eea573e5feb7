/*
 * Lets the user pick an image with the system picker, turns the returned content URI into a file
 * path, records it, and can later decode recorded images at reduced size onto ImageViews.
 * updateGameImage keeps the callback and launches the picker from the shared service activity.
 * That activity must pass its result to serviceActivityResult, which tries several path resolvers
 * in turn, appends the path to the static list and reports {"imagepath": path} or a failure.
 * displayLargeImage reads that list by index, decodes on a pool thread and hands the bitmap to
 * mHandler, which sets it on the view.
 */
package brasaria.android.opservice.mode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.opservice.entry.Brasaria_OpService_Activity;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_GetImagePath;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Update_Image {

	/**
	 * Request code that serviceActivityResult matches to recognise the picker's result.
	 */
	private static final int SELECT_PICTURE = 99998;

	/* 图片本地路径集合 */
	private static List<String> updateImgList;

	private static Brasaria_OpService_Update_Image mBrasaria_Service_Update_Image;

	private Brasaria_OpServiceCallBack mCallBack;

	/**
	 * The path list is created only together with the instance, so after clearImageData the next
	 * call starts a new empty list, and earlier positions no longer index anything.
	 */
	public static Brasaria_OpService_Update_Image getInstance() {
		if (mBrasaria_Service_Update_Image == null) {
			updateImgList = new ArrayList<String>();
			mBrasaria_Service_Update_Image = new Brasaria_OpService_Update_Image();
		}
		return mBrasaria_Service_Update_Image;
	}

	private Brasaria_OpService_Update_Image() {

	}

	/**
	 * A null callback is ignored and no picker opens; each call replaces mCallBack, so only the
	 * latest caller hears the result.
	 */
	public void updateGameImage(Brasaria_OpServiceCallBack callBack) {
		if (callBack == null) {
			return;
		}
		Logs.i("info", "enter updateGameImage");
		mCallBack = callBack;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		Brasaria_OpService_Activity.mOpService_Activity.startActivityForResult(intent, SELECT_PICTURE);
	}

	@SuppressLint("NewApi")
	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				try {
					String tempPath;
					Uri uri = data.getData();
					
					// Before KitKat the URI is queried through a CursorLoader; from KitKat the
					// document id is looked up in the media store.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
						tempPath = getRealPathFromURI_API11to18(Brasaria_OpService_Activity.mOpService_Activity,uri);
					}else{
						tempPath = getRealPathFromURI_API19(Brasaria_OpService_Activity.mOpService_Activity,uri);
					}

					// A resolver that yields no path passes the URI on, first to a direct
					// ContentResolver query and then to Brasaria_GetImagePath.
					if (Brasaria_Statics.IsNull(tempPath)) {
						tempPath = getRealPathFromURI_BelowAPI11(Brasaria_OpService_Activity.mOpService_Activity, uri);
					}
					if (Brasaria_Statics.IsNull(tempPath)) {
						tempPath = Brasaria_GetImagePath.getPath(Brasaria_OpService_Activity.mOpService_Activity, uri);
					}
					
					Log.e("info", "serviceActivityResult path ="+tempPath);
					if (!Brasaria_Statics.IsNull(tempPath)) {
						File mFile = new File(tempPath);
						long fileSize = 0;
						try {
							fileSize = getFileSize(mFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The division is integer before the cast, so a 3670016-byte file logs 3.0
						// and anything under 1048576 bytes logs 0.0.
						Logs.i("info", "serviceActivityResult update image size(MB) =" + (double) (fileSize / (1024 * 1024)));
						// The list index is the order of picking, which is what
						// displayLargeImage's position refers to.
						updateImgList.add(tempPath);
						if (mCallBack != null) {
							JSONObject mData = new JSONObject();
							try {
								mData.put("imagepath", tempPath);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mCallBack.Brasaria_Success(mData);
						}
					} else {
						if (mCallBack != null) {
							mCallBack.Brasaria_Fail(null);
						}
					}
				} catch (Exception e) {
					// Any exception from the resolvers or the file checks ends in a failure
					// report.
					Logs.e("info", "serviceActivityResult e" + e);
					mCallBack.Brasaria_Fail(null);
				}
			}
		} else if (requestCode == SELECT_PICTURE && mCallBack != null) {
			mCallBack.Brasaria_Fail(null);
		}
	}

	/**
	 * Only the instance reference is dropped; the path list is replaced on the next getInstance.
	 */
	public void clearImageData() {
		mBrasaria_Service_Update_Image = null;
	}

	@SuppressLint("NewApi")
	private String getRealPathFromURI_API19(Context context, Uri uri) {
		String filePath = "";
		String wholeID = "";
		try {
			// Called by reflection; any failure, such as a URI that is not a document URI, returns
			// the empty path so the next resolver runs.
			wholeID = (String) Class.forName("android.provider.DocumentsContract").getMethod("getDocumentId", Uri.class).invoke(null, uri);
		} catch (Exception e1) {
			return filePath;
		}
		Logs.i("info", "getRealPathFromURI_API19 wholeID=" + wholeID);

		// This expects an id of the form "type:number", for example "image:42", which gives "42"
		// as the _ID to look up. An id with no ':' returns the empty filePath, so the caller moves
		// on to the next resolver.
		if (!wholeID.contains(":")) return filePath;
		String id = wholeID.split(":")[1];
		String[] column = { Images.Media.DATA };

		String sel = Images.Media._ID + "=?";
		Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}

		return filePath;
	}

	/**
	 * loadInBackground runs the query right away on the calling thread; a missing DATA column or
	 * an empty cursor gives null.
	 */
	private String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;

		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}

			cursor.close();
		}
		return result;
	}

	/**
	 * Queries the content URI directly for the DATA column; null when the column is absent or no
	 * row is found.
	 */
	private String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			if (column_index >= 0 && cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Decode job for one image; it sends message 1001 with {view, bitmap} so the view is updated
	 * on the handler's thread.
	 */
	class PhotosLoader implements Runnable {
		String mPhotopath;
		int mREQUIRED_SIZE;
		ImageView mImageView;

		PhotosLoader(String mPhotopath, int mREQUIRED_SIZE, ImageView mImageView) {
			this.mPhotopath = mPhotopath;
			this.mREQUIRED_SIZE = mREQUIRED_SIZE;
			this.mImageView = mImageView;
		}

		@Override
		public void run() {
			Bitmap mBitmap = getBitmap(mPhotopath, mREQUIRED_SIZE);
			Message message = new Message();
			message.what = 1001;
			message.obj = new Object[] { mImageView, mBitmap };
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Uses available() as the size; a missing file is created empty and reported as 0.
	 */
	private static long getFileSize(File f) throws Exception {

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

	private ExecutorService executorService;

	/**
	 * position must be a valid index into updateImgList, the picked paths in the order picked.
	 * Each loader's bitmap lands in the ImageView passed with it.
	 */
	public void displayLargeImage(ImageView imageView,int position, int REQUIRED_SIZE) {
		// The pool of five threads is created on first use and shared by every later call.
		if (executorService == null) executorService = Executors.newFixedThreadPool(5);

		String photoPath = updateImgList.get(position);

		executorService.submit(new PhotosLoader(photoPath, REQUIRED_SIZE, imageView));
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				Object[] loaded = (Object[]) msg.obj;
				// A null bitmap (decode failed) leaves the view unchanged.
				if (loaded[1] != null) {
					((ImageView) loaded[0]).setImageBitmap((Bitmap) loaded[1]);
				}
				break;
			}
		}
	};

	/**
	 * Two passes: read only the dimensions, then decode with a power-of-two sample size.
	 */
	private Bitmap getBitmap(String path, int REQUIRED_SIZE) {

		File f = new File(path);
		Bitmap mBitmap = null;

		try {
			FileInputStream fis = null;
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			fis = new FileInputStream(f);
			// With inJustDecodeBounds no pixels are decoded; only outWidth and outHeight are
			// filled.
			mBitmap = BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;

			int scale = 1;
			// Halves while both halved sides stay at least REQUIRED_SIZE. For 4000x3000 and 700:
			// 2000x1500 gives scale 2, 1000x750 gives scale 4, then 500 < 700 stops, so the result
			// is about 1000x750.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			mBitmap = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		// An IOException returns null, because the bounds pass never yields a bitmap.
		return mBitmap;
	}
}
