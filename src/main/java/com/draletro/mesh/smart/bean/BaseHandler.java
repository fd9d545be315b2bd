/*
 * A Handler that holds its target only weakly, so getTarget returns null once the target is
 * collected and callers must check for it.
 */
package com.draletro.mesh.smart.bean;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseHandler<T> extends Handler {
	private final WeakReference<T> reference;

	public BaseHandler(T t) {
		super();
		reference = new WeakReference<>(t);
	}

	protected T getTarget() {
		return reference.get();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
