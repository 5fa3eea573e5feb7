package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import brasaria.tools.android.logs.Logs;

/**
 * POSTs a request body and hands back the reply.
 */
public class Brasaria_Go_Http {
	private static final int DEFAULT_TIMEOUT = 15000;

	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * POSTs req to url with the given headers, as a form body ("jsonStr=...") when isForm, else as
	 * JSON. The first flag is false at every caller and changes nothing. timeout is in ms, 0 for
	 * the default. Returns the body of a 200 reply, null otherwise.
	 */
	public String Get_HttpString(String url, String req, boolean flag, boolean isForm,
			HashMap<String, String> header, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
			conn.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", isForm ? "application/x-www-form-urlencoded; charset=UTF-8"
					: "application/json; charset=UTF-8");
			if (header != null) {
				for (String key : header.keySet()) {
					conn.setRequestProperty(key, header.get(key));
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write((req == null ? "" : req).getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != 200) {
				Logs.i("info", "Get_HttpString " + url + " code = " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logs.i("info", "Get_HttpString " + url + " e = " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
