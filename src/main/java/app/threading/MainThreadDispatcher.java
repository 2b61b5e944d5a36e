package app.threading;

import base.ComponentBase;
import config.ThreadPoolConfig;
import android.os.Handler;
import android.os.Looper;

/**
 * Shared instance that posts work to the main thread through the
 * {@link android.os.Handler} held by its {@link DispatcherState}, creating
 * that handler on first use of {@link #postToMainThread(Runnable)}.
 *
 */
public final class MainThreadDispatcher extends ComponentBase {
	public DispatcherState dispatcher;
	public static final ThreadPoolConfig threadConfig = new ThreadPoolConfig(1);
	public static volatile MainThreadDispatcher instance;
	
	/**
	 * Returns the application-wide instance, creating it with its own
	 * {@link DispatcherState} on first call.
	 * 
	 */
	public static MainThreadDispatcher getInstance() {
		// Fast path without locking. instance is volatile, so a non-null read sees a fully set-up
		// object.
		if(instance!=null) {
			return instance;
		}
		synchronized (MainThreadDispatcher.class) {
			if(instance == null) {
				MainThreadDispatcher newInstance = new MainThreadDispatcher();
				// dispatcher is set before instance is published, so no caller sees an instance
				// with a null dispatcher.
				newInstance.dispatcher = new DispatcherState();
				instance = newInstance;
			}
		}
		return instance;
	}
	
	public final void postToMainThread(Runnable action) {
		
		DispatcherState state = dispatcher;
		// Create the main-thread handler once, under the state's lock
		if(state.mainHandler == null) {
			synchronized (state.lock) {
				if(state.mainHandler == null) {
					// An async handler's messages are not held back by synchronization barriers on
					// the main looper.
					state.mainHandler = Handler.createAsync(Looper.getMainLooper());
				}
			}
		}
		Handler handler = state.mainHandler;
		
		handler.post(action);
	}
}
