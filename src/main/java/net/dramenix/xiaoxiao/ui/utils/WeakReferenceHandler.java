/*
 * A Handler that forwards each message to a Handler.Callback held only through a WeakReference, so
 * the handler alone does not keep the callback reachable. Once the callback is collected, messages
 * are dropped.
 */
package net.dramenix.xiaoxiao.ui.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T extends Handler.Callback> extends Handler {
	private final WeakReference<T> reference;

	
	public WeakReferenceHandler(T callback) {
		this.reference = new WeakReference<T>(callback);
	}

	@Override
	public void handleMessage(Message msg) {    
	    super.handleMessage(msg);
	    T callback = reference.get();
	    if (callback != null) {  
	        callback.handleMessage(msg);
	    }  
	}
}
