/*
 * Delivers a result on a Handler's thread: setResult stores it and posts this runnable, and run
 * then calls onResponse, or onError when the stored result is null.
 */
package com.ixrelin.heroiclegends.network;

import android.os.Handler;

public class ResultHandler<T> implements Runnable {
	private T mResponse;
	private Handler mHandler;

	public ResultHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void run() {
		if (this.mResponse != null) {
			onResponse(this.mResponse);
		} else {
			onError();
		}
	}

	public void setResult(T response) {
		this.mResponse = response;
		this.mHandler.post(this);
	}

	public void onResponse(T response) {

	}

	public void onError() {

	}
}
