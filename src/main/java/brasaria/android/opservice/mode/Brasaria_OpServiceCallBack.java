package brasaria.android.opservice.mode;

import org.json.JSONObject;

/**
 * The answer of a customer-service request: the server's reply on success, the reply or null on
 * failure.
 */
public interface Brasaria_OpServiceCallBack {
	public void Brasaria_Success(JSONObject data);

	public void Brasaria_Fail(JSONObject data);
}
