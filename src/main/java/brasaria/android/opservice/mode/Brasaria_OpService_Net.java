/*
 * Sends customer-service requests. One path uploads a profile image: it shrinks the picture,
 * encodes it as JPEG, gzips it into a temp file and posts it as multipart form data on a new
 * thread. The other path fetches new replies through an AsyncTask. Both paths keep the caller's
 * callback and the target URL in static fields set just before each request, and report through
 * Brasaria_Success or Brasaria_Fail depending on whether the JSON "status" equals the string "0".
 * A second request started before the first finishes replaces both shared values.
 */
package brasaria.android.opservice.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Net {
	/**
	 * Eager singleton; its state lives in the static fields below, not in the instance.
	 */
	private static final  Brasaria_OpService_Net INSTANCE = new Brasaria_OpService_Net();
	private static Brasaria_OpServiceCallBack mServiceCallback;
	private static Context mContext;
	
	private static String mHttpUrl;
	
	

	private Brasaria_OpService_Net() {}
	
	 /**
	  * Each call overwrites the shared context with the one passed in, and later requests use the
	  * most recent context.
	  */
	 public static Brasaria_OpService_Net getInstance(Context context) 
	 {
		  mContext = context;
		  return INSTANCE;
	 }
	 
	
	 /**
	  * 创角上传头像 
	  */
	 public void toUpdateImage(String url,final String imagePath,Brasaria_OpServiceCallBack Callback) {
		 
		 // With a null callback the method does nothing: no compression and no request.
		 if(Callback!=null){
			 mServiceCallback = Callback;
			 try {
				 // The work runs on a plain new thread, so the callback is invoked off the main
				 // thread.
				 new Thread(new Runnable() {	
					@Override
					public void run() {
						// Upload name is the Unix time in seconds plus the source extension. For
						// example, at time 123 "a/pic.png" becomes "123.png".
						String times = Long.toString(System.currentTimeMillis() / 1000L);
						String type = getImageType(imagePath);
						String imageName = times + "." + type;
						File imageFile = new File(imagePath);
						
						String imageZipPath = getImageZipPath(imageFile, imageName);
						Logs.i("info", "toUpdateImage imageZipPath ="+imageZipPath);
						long FileSizes = 0;
						try {
							// If compression or the size lookup fails, the method reports failure
							// with null and returns before any network call.
							compressFile(imageFile, imageZipPath);
							FileSizes = Brasaria_OpService_Update_Image_Model.getFileSize(new File(imageZipPath));
						} catch (Exception e1) {
							e1.printStackTrace();
							if(mServiceCallback!=null){
								mServiceCallback.Brasaria_Fail(null);
							}
							return;
						}
					
						// The request key is the file name followed by the compressed size. For
						// example, "123.png" and 5120 bytes give "123.png5120", which is then
						// DES-encrypted through JNI with the configured secret key.
						String reqkey = imageName+Long.toString(FileSizes);
						Logs.i("info", "toUpdateImage reqkey ="+reqkey);
						String encryptKey = brasaria_android_SdkJni.EncryptToDESFromKey(reqkey,Brasaria_Statics.SecretKey);
						// Writes the shared static URL; postImageFile reads it back through
						// getInstance, so this step must come before the post.
						setServiceHttpUrl(url);
						postImageFile(encryptKey, imageName, imageZipPath, Long.toString(FileSizes));
							
					}
				 }).start();
				 	
			} catch (Exception e) {
				if(mServiceCallback!=null){
					mServiceCallback.Brasaria_Fail(null);
				}
			}	
		 }

	}
	 
	 
	 
	 
	 /**
	  * 获取客服消息
	  * @param Callback
	  */
	 public void getNewReplyInfo(Brasaria_OpServiceCallBack Callback)
	 {
		 // A null callback skips the request. The URL comes from the "opServiceReplyUrl" config
		 // value.
		 if(Callback!=null){
			 mServiceCallback = Callback;
			 setServiceHttpUrl(Brasaria_Statics.get_cfg_value("opServiceReplyUrl"));
			 Logs.i("info", "getNewReplyInfo http");
			 try {
				 JSONObject data = new JSONObject();
				 ExecuteTask	mtask = new ExecuteTask();
				 // Params are passed as [url, "{}"]; the empty JSON object is what doInBackground
				 // sends.
				 mtask.execute(mHttpUrl,data.toString());
			} catch (Exception e) {
				e.printStackTrace();
				if(mServiceCallback!=null){
					mServiceCallback.Brasaria_Fail(null);
				}
			}
			
		 }
	 }
	 
	 
	 public String getServiceHttpUrl() {
		 return mHttpUrl;
	 }

	 
	 public void setServiceHttpUrl(String urlServer) {
		 mHttpUrl = urlServer;
	 }

	 
	 
	 public static HashMap<String, String> getHeader() {
		
		 return Brasaria_Statics.getHeader();
	}

	 
	 
	 
	 
	 private String getImageType(String imagePath)
	 {
		// Returns the text after the last dot: "/a/b.jpg" gives "jpg". With no dot, lastIndexOf is
		// -1 and the whole path is returned.
		int index = imagePath.lastIndexOf(".");
		String type = imagePath.substring(index+1);
		Logs.i("info", "getImageType ="+type);
		return type;
	 }
	 
	 
	 
	/**
	 * Builds a multipart body by hand: a "jsonStr" part holding the encrypted key, then an
	 * "uploadFile" part with the gzipped bytes, then the closing boundary. It reports the outcome
	 * once and then clears the shared callback.
	 */
	private static void postImageFile(String encryptKey,String imageKey,String imagePath,String fileSize){
		try {
	        JSONObject data = new JSONObject();
			data.put("encryptKey", encryptKey);
			
			
	  
			String url = getInstance(mContext).getServiceHttpUrl();
			Logs.i("info", "postImageFile url  == "+url);
			boolean result = false;
			URL httpUrl = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) httpUrl.openConnection();
			//设置读取超时
			httpConn.setReadTimeout(30000);
			//设置接受参数
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			// 不缓存 
			httpConn.setUseCaches(false); 
			// 维持长连接
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("connection", "keep-alive");	
			httpConn.setRequestProperty("Charset", "UTF-8");
			// The boundary declared here must match the delimiters written into the body below.
			httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY); 
			HashMap<String, String> headerMap = getHeader(); 
			if (null != headerMap && headerMap.size() > 0) {
				for (String key : headerMap.keySet()) {
					// 循环添加请求头
					httpConn.setRequestProperty(key, headerMap.get(key));
				}
			}
			
			// Opening the output stream starts the request, so every header has to be set before
			// this line.
			DataOutputStream outstream = new DataOutputStream(httpConn.getOutputStream());
			StringBuffer sb = new StringBuffer(); 
			//头尾一样必须添加
			sb.append(PREFIX); 		 
			sb.append(BOUNDARY);
			sb.append(LINE_END); 
				
			sb.append("Content-Disposition: form-data; name=\"").append("jsonStr").append("\"").append(LINE_END) ;
			sb.append(LINE_END); 
			sb.append(data.toString());
			sb.append(LINE_END); 
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			// getBytes() without an argument encodes with the platform default charset.
			outstream.write(sb.toString().getBytes()); 

	
			sb = new StringBuffer();
			// 每个post参数之间的分隔。随意设定，只要不会和其他的字符串重复即可。
		    String endboundary = PREFIX + BOUNDARY + LINE_END;
		    //参数名：uploadFile；参数值：文件名
		    sb.append(LINE_END); 
		    sb.append(endboundary); 
		    sb.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + imageKey + "\"" + LINE_END); 
		    sb.append("Content-Type: " + "application/octet-stream" + "; charset=" + "UTF-8" + LINE_END); 
		    sb.append(LINE_END);
		    outstream.write(sb.toString().getBytes()); 
			//把需要传递的文件转化成字节
		    
		    InputStream is = new FileInputStream(imagePath);
		    Logs.i("info", "postImageFile getResponseCode InputStream len ="+(is.available()));
			int len = 0; 
			byte[] buffer = new byte[BUFFER]; 
			try {
				while ((len = is.read(buffer)) != -1) { 
				    outstream.write(buffer, 0, len); 
				} 
			} finally {
				is.close(); 
			}
			// The temp .gz file is deleted as soon as its bytes are copied, before the response
			// arrives, so it is gone whatever the outcome.
			File file = new File(imagePath);   //删除临时文件
			if(file.exists())  
				file.delete(); 
			
			outstream.write(LINE_END.getBytes()); 
			// Writes the closing delimiter "--itcast--\r\n", which ends the multipart body.
			byte[] end_data = (PREFIX + BOUNDARY +PREFIX+LINE_END).getBytes(); 
			//写入结束分隔后 flush 发送
			outstream.write(end_data); 
			outstream.flush(); 
	
			
			Logs.i("info", "postImageFile getResponseCode outstream ="+(outstream.toString()));
			// This sends the request and blocks for the status line; reads time out after 30 s.
			int code = httpConn.getResponseCode();
			Logs.i("info", "postImageFile code  == "+code);
			// HttpURLConnection throws here for error statuses such as 404, which lands in the
			// catch block and reports Fail(null).
			InputStream in = httpConn.getInputStream();
			if(code == 200){
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				//一个字节一个字节得从输入流里读数据；
				int ch;
				while((ch = in.read()) != -1){
					responseBytes.write(ch);
				}	
				//json返回的消息；
				String respon = responseBytes.toString("UTF-8");
				Logs.i("info", "postImageFile respon ="+(respon));	
				
				
				if(respon!=null){
					data = new JSONObject(respon);	
					// A missing "status" key makes get() throw and reach the catch block. A
					// numeric 0 parses as an Integer and does not equal "0", so it counts as
					// failure.
					if(data.get("status")!=null && data.get("status").equals("0")){
						result = true;
					}else if(data.get("status")!=null && data.get("status").equals("1")){
						result = false;
					}
				}
		
				
				
				if(!result){	//失败
					if(mServiceCallback!=null){
						mServiceCallback.Brasaria_Fail(data);
						// The upload clears the callback after reporting; the reply query leaves
						// its callback set.
						mServiceCallback = null;
					}
				}else{	//成功
					
					if(mServiceCallback!=null){
						mServiceCallback.Brasaria_Success(data);
						mServiceCallback = null;
					}
				}
	
			}else{
				if(mServiceCallback!=null){
					mServiceCallback.Brasaria_Fail(null);
					mServiceCallback = null;
				}
			}

			// The stream is closed and the connection released only on this normal path; the catch
			// block skips both.
			outstream.close();
			httpConn.disconnect();
			
				
		} catch (Exception e) {
			// Any exception deletes the temp file and reports Fail(null).
			Logs.i("info", "postImageFile e  == "+e);
			File file = new File(imagePath);   //删除临时文件
			if(file.exists())  
				file.delete();
			if(mServiceCallback!=null){
				mServiceCallback.Brasaria_Fail(null);
				mServiceCallback = null;
			}
		}
			
	}
     
	
	
    /**
     * Temp directory under the SD card root, used by getImageZipPath.
     */
    public static final String ImagePath = "/DCIM/data/o_our/tempImage/";	
   	public static final String EXT = ".gz";
   	public static final int BUFFER = 1024;
    private static String PREFIX = "--";
    private static String BOUNDARY = "itcast"; // 可以设置任意字符串
    private final static String LINE_END = "\r\n";
    
   	/**
	 * 压缩图片并以 gzip 格式写入 dest
	 * 
	 * @param file
	 * @param dest
	 * @throws Exception
	 */
	private static void compressFile(File file, String dest) throws Exception {
		// Gzips the re-encoded JPEG bytes from getImageInputStream, not the original file, into
		// dest.
		InputStream is = getImageInputStream(file.getPath());
	    FileOutputStream out = new FileOutputStream(dest);
	    GZIPOutputStream gzout = new GZIPOutputStream(out);
	    byte[] buf = new byte[BUFFER];
	    int len;
	    while((len = is.read(buf, 0, BUFFER)) != -1){
	        gzout.write(buf, 0, len);
	    }
	    gzout.flush();
	    gzout.close();
	    out.flush();
	    out.close();
	}
	
	
	
	private static InputStream getImageInputStream(String path) throws Exception{
			// Target bounds are 480x800 pixels and at most 200 KB of JPEG.
			int outWidth = 480;
			int outHeight = 800;
			int batSize = 200;
			
		    BitmapFactory.Options options= new BitmapFactory.Options(); 
		    // First decode pass reads only the dimensions into options, without allocating pixels.
		    options.inJustDecodeBounds = true; 
		    BitmapFactory.decodeFile(path, options);
		    //设置采样率，解码时一般以2的次幂为准
		    options.inSampleSize = calculateInSampleSize(options,outWidth,outHeight); 
	        options.inJustDecodeBounds = false; 
	        Bitmap temp = BitmapFactory.decodeFile(path, options); 
	       
	        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	        int bmoptions = 100; 
	        temp.compress(Bitmap.CompressFormat.JPEG, bmoptions, baos); 
	        //逐步降低质量，直到不超过 batSize KB
	        while(baos.toByteArray().length / 1024>batSize) {    
	            baos.reset();//重置baos即清空baos 
	            bmoptions -= 5; 
	            temp.compress(Bitmap.CompressFormat.JPEG, bmoptions, baos);     
	        } 
	        
	        
	    
            byte[] array = baos.toByteArray();
            Logs.i("info", "op getImageInputStream size ="+(array.length/1024)+", bmoptions ="+bmoptions);
			return new ByteArrayInputStream(array);
	}
	
	
	/**
	 * Takes the smaller of the rounded height and width ratios. For 1440x2560, round(3.2)=3 and
	 * round(3.0)=3 give 3; for 1000x1000, round(1.25)=1 and round(2.08)=2 give 1, which means no
	 * downscaling.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;
		    
		    
		    if (height > reqHeight || width > reqWidth) {
		    	int heightRatio = Math.round((float) height / (float) reqHeight);
		    	int widthRatio = Math.round((float) width / (float) reqWidth);
		        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		    }
		    return inSampleSize;
	}
	
	
	/**
	 * The default is the source path plus ".gz" beside the original. When an SD card path exists,
	 * it becomes that directory, created if missing, plus name and ".gz", for example
	 * ".../tempImage/123.png.gz".
	 */
	private static String getImageZipPath(File file,String name){
		String SDCardRoot = Brasaria_Statics.GetSDCardPath();
		String imageZipPath = file.getPath()+EXT;
		if(SDCardRoot!=null){
			try {
				String DataFilePath = SDCardRoot+ImagePath; 
				File mFile = new File(DataFilePath);
				if(!mFile.exists()){
					Logs.i("info", "create DataFilePath");
					mFile.mkdirs();
				}
				imageZipPath = DataFilePath+name+EXT;
			} catch (Exception e) {
				Logs.i("info", "SaveDataToSD is err,e == "+e);
				imageZipPath = file.getPath()+EXT;
			}
		}
			return imageZipPath;
	}
	
	
	
	/**
	 * doInBackground runs on a worker thread; onPostExecute delivers the callback on the main
	 * thread.
	 */
	private static class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
		    
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				String Response = "";
				Logs.i("info", "doInBackground res="+(params[1]));
				// A non-empty payload is sent as "jsonStr=<json>"; otherwise the request carries
				// no parameters.
				if(!Brasaria_Statics.IsNull(params[1]))
					Response = http.Get_HttpString(params[0], "jsonStr="+params[1], false, true, getHeader(), 0);
				else
					Response = http.Get_HttpString(params[0], "", false, true, getHeader(), 0);
				return Response;	
			} catch (Exception e) {
				// Any failure returns "". In onPostExecute, new JSONObject("") then throws, which
				// leads to Fail(null).
				return "";
			}

		}

		@Override
		protected void onPostExecute(String res) {
			try {
				if (res != null) {
					Logs.i("info", "onPostExecute res="+res);
					JSONObject json = new JSONObject(res);
					// A missing "status" key throws and is reported as Fail(null); any value other
					// than the string "0" is reported as Fail(json).
					if(json.get("status")!=null &&json.get("status").equals("0")){
						if(mServiceCallback!=null){
							mServiceCallback.Brasaria_Success(json);
						}	
					}else if( json.get("status")!=null &&json.get("status").equals("1")){
						if(mServiceCallback!=null){
							mServiceCallback.Brasaria_Fail(json);
						}
					}else{
						if(mServiceCallback!=null){
							mServiceCallback.Brasaria_Fail(json);
						}
					}

				}else{
					if(mServiceCallback!=null){
						mServiceCallback.Brasaria_Fail(null);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if(mServiceCallback!=null){
					mServiceCallback.Brasaria_Fail(null);
				}
			}
		}
		
		
	}
	
	
}
