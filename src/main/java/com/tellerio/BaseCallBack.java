package com.tellerio;

/**
 * The number and meaning of params are set by whoever invokes the callback.
 */
public abstract interface BaseCallBack {

	public abstract void onFailed(Object... params);

	public abstract void onSuccess(Object... params);

}
