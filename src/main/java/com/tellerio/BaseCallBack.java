/*
 * Result callback whose success and failure values arrive as untyped variable arguments.
 */
package com.tellerio;

public interface BaseCallBack {

	public void onFailed(Object... params);

	public void onSuccess(Object... params);

}
